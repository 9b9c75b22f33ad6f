/*
 * Hosts the guest list screen: a radio tab group swaps three child fragments into one container,
 * and a header button shows revisit counts loaded from the network. onCreateView calls initView,
 * which reads preferences and the local SQLite setting, wires the buttons and tabs, and shows the
 * first child. It then calls initData, which starts RequestThread off the main thread. That thread
 * posts aid and advid, parses the reply into visitReturn, and hands what 4 or 30 to UIHandler.
 * Clicks open the search, revisit or add-guest screens, and the last two set gotoNext so that
 * onResume puts a fresh first child in place on return.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.CSTUserSetting;
import com.torvifen.model.GuestVisitItem;
import com.torvifen.model.GuestVisitReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CSTGuestListFragment2 extends Fragment implements View.OnClickListener {
	protected View view;
	protected Context mContext;
	protected Activity mActivity;

	/**
	 * Each child is created the first time its tab is selected and reused on later switches, so
	 * each tab keeps a single instance.
	 */
	private CSTGuestListChildFragment childFragment;
	private CSTGuestListChildFragment2 childFragment1, childFragment2;
	private FragmentManager fm;
	private View searchView;
	private MainReturn returnResult;
	private Button noticeuserButton, contentClear;
	private RequestThread requestThread;
	/**
	 * Guards initData against overlapping requests; it is cleared when the handler processes
	 * result 4.
	 */
	private boolean busy = false;
	private GuestVisitReturn visitReturn;
	/**
	 * Set before opening the revisit or add-guest screen and consumed by onResume, which then
	 * rebuilds the first tab's child.
	 */
	private boolean gotoNext;
	/**
	 * Name reported to the analytics page start and end calls in onResume and onPause.
	 */
	private final String mPageName = "CSTGuestListFragment2";
	private CSTUserSetting cstUserSetting;
	private CSTSQLiteDateBaseService cstsqLiteDateBaseService;
	private ImageView newversionIV;
	private View signView;
	/**
	 * Key for the per-user setting row; it comes from the constructor, or from the preference "id"
	 * when the empty constructor was used.
	 */
	private String userid;

	@SuppressLint("ValidFragment")
	public CSTGuestListFragment2(Context mContext, String uid,
			MainReturn returnResult) {

		super();
		this.mActivity = getActivity();
		this.mContext = mContext;
		this.returnResult = returnResult;
		this.userid = uid;
	}

	/**
	 * Used when the platform re-creates the fragment; initView then takes the context and userid
	 * from the activity and its preferences, and returnResult stays null, so requests fall back to
	 * the stored aid and advid.
	 */
	public CSTGuestListFragment2() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.cstguestlist2, container, false);
		initView();
		initData();
		return view;
	}

	private void initView() {
		SharedPreferences sprefs = null;
		// With a supplied context, userid came from the constructor; otherwise both are taken from
		// the activity.
		if (mContext != null) {
			sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		} else {
			mContext = getActivity();
			sprefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			userid = sprefs.getString("id", "");
		}
		signView = view.findViewById(R.id.layout_sign);
		contentClear = (Button) this.view.findViewById(R.id.clearcontent);
		contentClear.setOnClickListener(this);
		// The sign hint shows until the user dismisses it through clearcontent, which stores
		// saleguestfirst as true.
		if (!sprefs.getBoolean("saleguestfirst", false)) {
			signView.setVisibility(View.VISIBLE);
		}

		this.newversionIV = (ImageView) this.view
				.findViewById(R.id.newfeedbackicon);
		this.cstsqLiteDateBaseService = CSTSQLiteDateBaseService
				.getInstance(this.mContext);
		this.cstUserSetting = this.cstsqLiteDateBaseService
				.getNewfunction(this.userid);
		// The new-feature marker shows only when a setting row exists for this user and its
		// guestrevisit flag is 0; tapping noticeuserbutton writes 1 there, so the marker is hidden
		// the next time initView runs.
		if (this.cstUserSetting != null
				&& this.cstUserSetting.getGuestrevisit() == 0) {
			this.newversionIV.setVisibility(View.VISIBLE);

		} else {
			this.newversionIV.setVisibility(View.GONE);
		}
		searchView = view.findViewById(R.id.searchlayout);
		searchView.setOnClickListener(this);
 
		Button addButton = (Button) this.view.findViewById(R.id.addbutton);
		addButton.setOnClickListener(this);
		// The add button is shown only for a non-null appversion other than "0"; otherwise it
		// keeps its layout visibility.
		if (returnResult != null && null != returnResult.getAppversion()
				&& !returnResult.getAppversion().equals("0")) {
			addButton.setVisibility(View.VISIBLE);
		}

		final RadioGroup group = (RadioGroup) this.view
				.findViewById(R.id.main_tab_group);
		// Child transactions use the child manager, so they follow this fragment's lifecycle.
		fm = getChildFragmentManager();
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab replaces whatever child sits in salereport_content; the two
				// CSTGuestListChildFragment2 tabs differ only in check type, "车型" or "等级".
				switch (checkedId) {
				case R.id.main_tab_tel:
					if (childFragment == null) {
						childFragment = new CSTGuestListChildFragment(
								returnResult, mContext);
					}
					fm.beginTransaction().replace(R.id.salereport_content,
							childFragment).commit();
					break;
				case R.id.main_tab_time:
					if (childFragment1 == null) {
						childFragment1 = new CSTGuestListChildFragment2(
								returnResult, mContext, "车型");
					}
					fm.beginTransaction().replace(R.id.salereport_content,
							childFragment1).commit();
					break;
				case R.id.main_tab_rank:
					if (childFragment2 == null) {
						childFragment2 = new CSTGuestListChildFragment2(
								returnResult, mContext, "等级");
					}
					fm.beginTransaction().replace(R.id.salereport_content,
							childFragment2).commit();
					break;
				}
			}
		});

		noticeuserButton = (Button) view.findViewById(R.id.noticeuserbutton);
		noticeuserButton.setOnClickListener(this);
		// Puts the first child in the container at startup; the tab listener reacts only to later
		// selection changes.
		if (childFragment == null) {
			childFragment = new CSTGuestListChildFragment(returnResult, mContext);
		}

		fm.beginTransaction()
				.replace(R.id.salereport_content, childFragment).commit();
	}

	public void initData() {
		// Shows only a toast when CSTNet reports network type 0; otherwise it starts a request
		// unless one is already running.
		if (CSTNet.getNetType(mContext) != 0) {
			if (!busy) {
				busy = true;
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}

	}

	private class RequestThread implements Runnable {

		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=index&code=revisit";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// Account ids come from returnResult when present, otherwise from default
				// preferences with empty-string defaults; getActivity() supplies the preferences
				// when there is no context.
				if (returnResult != null) {
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
					Log.e("", "aid-->" + returnResult.getAid());
					parames.add(new BasicNameValuePair("advid", returnResult
							.getAdvid()));
					Log.e("", "advid-->" + returnResult.getAdvid());
				} else {
					SharedPreferences sprefs = null;
					if (mContext != null) {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(mContext);
					} else {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
					}
					parames.add(new BasicNameValuePair("aid", sprefs.getString(
							"aid", "")));
					parames.add(new BasicNameValuePair("advid", sprefs
							.getString("advid", "")));
				}
				// This is a blocking network call, which is why run executes on its own thread.
				String temp = Netlibrary.PostData2Url(api, parames);
				visitReturn = JsonHelper.toGuestVisitReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				// The finally block still runs after this return, so the handler gets what 30 with
				// the exception message in obj.
				msg.what = 30;
				return;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}

	}

	class UIHandler extends Handler {

		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				// The button shows the sum of the first two items' counts only when at least two
				// items came back; for example, counts 3 and 5 give "今/8". Fewer items leave the
				// text unchanged.
				if (visitReturn != null && visitReturn.getItems() != null
						&& visitReturn.getItems().size() >= 2) {
					noticeuserButton.setText("今/"
							+ (visitReturn.getItems().get(0).getCount() + visitReturn
									.getItems().get(1).getCount()));
				}
				break;
			case 30:
				Toast.makeText(mContext, mContext.getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Initialised when the fragment is constructed, like any instance field, so it is bound to the
	 * looper of the constructing thread before any request starts.
	 */
	private UIHandler handler = new UIHandler();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchlayout:
			Intent intent = new Intent(mContext, CSTSearchGuestActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.noticeuserbutton:
			// Marks the revisit feature as seen for this user before leaving, which hides
			// newversionIV the next time initView runs.
			this.cstsqLiteDateBaseService.updateNewfunction(this.userid, "guestrevisit", 1);
			gotoNext = true;
			Intent intent1 = new Intent(mContext, GuestReturnVisitActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("returnResult", returnResult);
			intent1.putExtras(bundle1);
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent1);
			((Activity) mContext).overridePendingTransition(
					com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.addbutton:
			gotoNext = true;
			Intent intent2 = new Intent(mContext, AddGuestActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("returnResult", returnResult);
			bundle2.putString("uid", userid);
			intent2.putExtras(bundle2);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent2);
			((Activity) mContext).overridePendingTransition(
					com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.clearcontent:
			signView.setVisibility(View.GONE);
			// Falls back to the activity before reading preferences if no context is set.
			if (mContext == null) {
				mContext = getActivity();
			}
			SharedPreferences sprefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor e = sprefs.edit();
			// Persisting the flag keeps the sign hint hidden on later creations of this screen.
			e.putBoolean("saleguestfirst", true);
			e.commit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		// After returning from the add or revisit screen, a new CSTGuestListChildFragment replaces
		// the container content, so the first tab's child is built afresh. This local instance is
		// separate from the cached childFragment field.
		if (gotoNext) {
			gotoNext = false;
			CSTGuestListChildFragment childFragment = new CSTGuestListChildFragment(returnResult, mContext);
			fm.beginTransaction().replace(R.id.salereport_content,
					childFragment).commit();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the page start reported in onResume.
		MobclickAgent.onPageEnd(mPageName);
	}
}
