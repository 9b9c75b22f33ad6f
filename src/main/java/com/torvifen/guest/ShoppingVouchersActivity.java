/*
 * Shows the prize items passed in by the previous screen in a list with refresh and load-more both
 * turned off, titled with the winner's name. Back navigation, from the header button or the back
 * key, depends on reporttype. For shouhoureport and xiaoshoureport it returns normally; for any
 * other type goBack opens a winners screen and finishes this one.
 */
package com.torvifen.guest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvifen.adapter.ShoppingVoucherListViewAdapter;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.WinnerSmallItem;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ShoppingVouchersActivity extends Activity implements
		View.OnClickListener {
	private ShoppingVoucherListViewAdapter ticket_adapter;
	private boolean gotoNext = false;
	private ImageButton goback;
	private String reportType;
	private TextView title;
	private String name;
	private CustomListView mCustomListView;
	private ArrayList<WinnerSmallItem> winnerSmallItem;
	private MainReturn returnResult;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoppingvoucher);
		initView();
		initData();
	}

	private void initView() {
		goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		goback.setOnClickListener(this);
		title = (TextView) findViewById(R.id.teamname);
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		mCustomListView.setCanRefresh(false);
		mCustomListView.setCanLoadMore(false);
	}

	private void initData() {
		reportType = getIntent().getExtras().getString("reporttype");
		name = getIntent().getExtras().getString("name");
		returnResult = (MainReturn)getIntent().getExtras().getSerializable("returnResult");
		// The list is read with getSerializableExtra and cast unchecked, then handed to the
		// adapter together with reportType and returnResult.
		winnerSmallItem = (ArrayList<WinnerSmallItem>) getIntent()
				.getSerializableExtra("winnerSmallItem");
		// The title keeps its layout text when name is null or empty; otherwise a fixed suffix
		// follows the name.
		if (name != null && !name.equals("")) {
			title.setText(name + "的奖品");
		}
		ticket_adapter = new ShoppingVoucherListViewAdapter(
				ShoppingVouchersActivity.this, winnerSmallItem, reportType, returnResult);
		mCustomListView.setAdapter(ticket_adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			if (reportType.equals("shouhoureport") || reportType.equals("xiaoshoureport")) {
				onBackPressed();
			} else {
				goBack();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed with true after the same routing as the header button; other
		// keys go to the default handling.
		boolean isBackKey = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (reportType.equals("shouhoureport") || reportType.equals("xiaoshoureport")) {
				onBackPressed();
			} else {
				goBack();
			}
			isBackKey = true;
		} else {
			isBackKey = super.onKeyDown(keyCode, event);
		}
		return isBackKey;
	}

	/**
	 * superxiaoshouprize reopens SuperTheWinnersActivity and every other type opens
	 * TheWinnersActivity, passing reporttype and returnResult along; finish removes this screen
	 * from the stack.
	 */
	private void goBack() {
		Intent intent;
		if(reportType.equals("superxiaoshouprize")) {
			intent = new Intent(ShoppingVouchersActivity.this,
					SuperTheWinnersActivity.class);
		} else {
		intent = new Intent(ShoppingVouchersActivity.this,
				TheWinnersActivity.class);
		}
		Bundle bundle = new Bundle();
		bundle.putString("reporttype", reportType);
		bundle.putSerializable("returnResult", returnResult);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
				R.anim.push_left_out);
		finish();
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
		// gotoNext picks the slide direction and is reset after each pause.
		if (gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		gotoNext = false;
	}
}
