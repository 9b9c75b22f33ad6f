/*
 * Shows a company list handed over in the launching intent's extras and lets the user pick one
 * company. A search header filters the list by short name as text is typed. A tap stores the
 * chosen company's fields in the default shared preferences and closes the screen. The back button
 * or back key instead blanks the stored company name and id before leaving. Both the list setup
 * and the text watcher read the same companyReturn, and each text change replaces mAdapter, so
 * item clicks always index whichever list is currently shown.
 */
package com.torvifen.home.ui.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.torvifen.adapter.CompanyAdapter;
import com.torvifen.managerclient.R;
import com.torvifen.model.Company;
import com.torvifen.model.CompanyReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CompanySelectionActivity extends Activity implements
		OnClickListener {
	private MainReturn returnResult;
	private ImageButton gobackButton;
	private CustomListView mCustomListView;
	private CompanyAdapter mAdapter;
	private View listview_header_title_view;
	private boolean gotoNext = false;
	private CompanyReturn companyReturn;
	private EditText search;
	private Button btn_clear;
	private View searchView;
	private ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_selection);
		initview();
	}

	public void initview() {
		// Both objects come from serializable extras, so the intent must carry extras. getExtras()
		// returns null when there are none, and the chained call then throws.
		returnResult=(MainReturn) getIntent().getExtras().getSerializable("returnResult");
		companyReturn = (CompanyReturn) getIntent().getExtras().getSerializable(
				"companyReturn");
		gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);

		// The search header is inflated without a parent and added to the list as a header row, so
		// it scrolls with the list.
		listview_header_title_view = LayoutInflater.from(CompanySelectionActivity.this)
				.inflate(R.layout.listview_header_searchview, null);
		searchView=listview_header_title_view.findViewById(R.id.search_view);
		search = (EditText) listview_header_title_view
				.findViewById(R.id.editTextsearch);
		btn_clear = (Button) listview_header_title_view
				.findViewById(R.id.btn_clear);
		search.addTextChangedListener(watcher);
		search.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// hasFocus is never checked, so both gaining and losing focus hide searchView.
				// Only clearing the text shows it again.
				searchView.setVisibility(View.INVISIBLE);
			}
		});
		btn_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher with an empty string, which restores the
				// full list.
				search.setText("");
			}
		});
		mCustomListView = (CustomListView) findViewById(R.id.chatmessagelistview);
		mCustomListView.addHeaderView(listview_header_title_view);
		mCustomListView.setCanRefresh(false);
		mCustomListView.setCanLoadMore(false);
		// companyReturn must be non-null at this point, because its list is read directly here.
		mAdapter = new CompanyAdapter(getApplicationContext(),companyReturn.getCompanies());
		mCustomListView.setAdapter(mAdapter);
		progressBar=(ProgressBar) findViewById(R.id.login_processbar);
		mCustomListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// skip the list's header rows
				Company company=(Company) mAdapter.getItem(position-2);
				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(CompanySelectionActivity.this);
				Editor e = sprefs.edit();
				e.putString("companyshortname", company.getShortname());
				e.putString("companyname", company.getName());
				e.putString("companyid", company.getId());
				e.putString("selldate", company.getSelldate());
				e.putString("afterdate", company.getAfterdate());
				e.putString("startdate", company.getStartdate());
				// commit() writes synchronously, so the values are stored before finish() closes
				// the screen.
				e.commit();
				CompanySelectionActivity.this.finish();
			}
		});
	}


	/**
	 * Scratch list reused by the watcher. It is cleared on every text change and refilled with the
	 * current matches.
	 */
	private ArrayList<Company> tempfriendList = new ArrayList<Company>();
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			tempfriendList.clear();
			String temp = s.toString();
			// Whitespace-only input counts as empty and shows the full list. For example, typing
			// "ab" keeps only companies whose short name contains "ab". The match uses
			// String.contains, so it is case-sensitive, and companies with a null short name are
			// skipped.
			if (temp.trim().length() > 0) {
				btn_clear.setVisibility(View.VISIBLE);
				for (int i = 0; i < companyReturn.getCompanies().size(); i++) {
					if (companyReturn.getCompanies().get(i).getShortname() != null
							&& companyReturn.getCompanies().get(i).getShortname().contains(temp.trim())) {
						tempfriendList.add(companyReturn.getCompanies().get(i));
					}
				}
				// A new adapter is built on every keystroke instead of updating the existing one.
				mAdapter = new CompanyAdapter(
						CompanySelectionActivity.this, tempfriendList);
				mCustomListView.setAdapter(mAdapter);
			} else {
				if (companyReturn != null) {
					mAdapter = new CompanyAdapter(
							CompanySelectionActivity.this, companyReturn.getCompanies());
					mCustomListView.setAdapter(mAdapter);
					btn_clear.setVisibility(View.INVISIBLE);
					searchView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	public void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The transition pair is chosen from gotoNext at pause time, and the flag is reset
		// afterwards so it only affects this one pause.
		if (gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		gotoNext = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBack();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rlt = false;
		// The back key is consumed here and routed through onBack() so the stored selection gets
		// cleared. Every other key falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		} else {
			rlt = super.onKeyDown(keyCode, event);
		}
		return rlt;
	}

	/**
	 * Blanks only the short name, name and id keys. The three date keys keep whatever values a
	 * previous selection stored.
	 */
	private void onBack() {
		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(CompanySelectionActivity.this);
		Editor e = sprefs.edit();
		e.putString("companyshortname", "");
		e.putString("companyname", "");
		e.putString("companyid","");
		e.commit();
		this.onBackPressed();
	}

}
