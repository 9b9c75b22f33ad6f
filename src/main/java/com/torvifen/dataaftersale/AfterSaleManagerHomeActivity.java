/*
 * Hosts two tab activities, a user report and a business report, for a chosen report type, and
 * lets the user switch type through a popup. initView reads the position, id, reportType and
 * returnResult extras and passes id, reportType and returnResult on to both tabs. position chooses
 * the starting tab and the checked radio button, and the radio buttons switch tabs by tag. Picking
 * a type in the popup starts this activity again with the new reportType and the current tab
 * index, then finishes the old one, so both tabs load again with that type.
 */
package com.torvifen.dataaftersale;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.torvifen.dealerreport.AfterDealerReportBusinessReportActivity;
import com.torvifen.dealerreport.AfterDealerReportUserReportActivity;
import com.torvifen.model.MainReturn;
import com.umeng.analytics.MobclickAgent;

@SuppressWarnings("deprecation")
public class AfterSaleManagerHomeActivity extends TabActivity implements
		View.OnClickListener {

	private TabHost tabHost;
	private int position;
	private RadioGroup radioGroup;
	private RadioButton userReport;
	private RadioButton businessReport;
	private MainReturn returnResult;
	private String userid;
	private TextView title;
	/**
	 * "1" shows the daily title and "2" the monthly one; any other value shows the quarterly
	 * title.
	 */
	private String reportType = "1";
	private RelativeLayout topselectionType;
	private PopupWindow mPopupWindow;
	private View mPopView;
	private TextView dayreport;
	private TextView monthreport;
	private TextView seasonreport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nsdk_layout_message_dialog);
		initView();
	}

	private void initView() {
		// getInt gives 0 when "position" is missing. reportType has to be present, because equals
		// is called on it below.
		position = getIntent().getExtras().getInt("position");
		userid = getIntent().getExtras().getString("id");
		reportType = getIntent().getExtras().getString("reportType");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");

		mPopView = LayoutInflater.from(this).inflate(
				com.torvifen.managerclient.R.layout.fragment_news_pop, null);
		// The popup is built once and shown again each time the type selector is tapped. Passing
		// true makes it focusable.
		mPopupWindow = new PopupWindow(mPopView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);

		topselectionType = (RelativeLayout) findViewById(com.torvifen.managerclient.R.id.shouhou_top_selection_type);
		topselectionType.setOnClickListener(this);

		title = (TextView) findViewById(R.style.AppBaseTheme);
		if (reportType.equals("1"))
			title.setText("售后日报");
		else if (reportType.equals("2"))
			title.setText("售后月报");
		else
			title.setText("售后季报");
		findViewById(com.torvifen.managerclient.R.id.salereport_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		tabHost = getTabHost(); // 获取标签主机

		// 第一张标签，用户报告
		Intent intent = new Intent().setClass(this,
				AfterDealerReportUserReportActivity.class);
		// The tab tags "用户报告" and "业务报告" are also used by the radio listener, so renaming one
		// means changing both places.
		TabHost.TabSpec spec = tabHost.newTabSpec("用户报告")
				.setIndicator("用户报告") // 标签文本
				.setContent(intent); // tab中的内容
		// Each tab intent gets its own Bundle carrying the same three extras.
		Bundle bundle = new Bundle();
		bundle.putSerializable("returnResult", returnResult);
		bundle.putString("reportType", reportType);
		bundle.putString("id", userid);
		intent.putExtras(bundle);
		tabHost.addTab(spec);

		// 第二张标签，业务报告
		intent = new Intent().setClass(this,
				AfterDealerReportBusinessReportActivity.class);
		spec = tabHost.newTabSpec("业务报告").setIndicator("业务报告").setContent(intent);
		bundle = new Bundle();
		bundle.putSerializable("returnResult", returnResult);
		bundle.putString("reportType", reportType);
		bundle.putString("id", userid);
		intent.putExtras(bundle);
		tabHost.addTab(spec);

		// 设置当前显示的标签
		tabHost.setCurrentTab(position);

		radioGroup = (RadioGroup) findViewById(com.torvifen.managerclient.R.id.salereport_radiogroup);
		userReport = (RadioButton) findViewById(com.torvifen.managerclient.R.id.dayreport);
		businessReport = (RadioButton) findViewById(com.torvifen.managerclient.R.id.seasonreport);
		// Only position 0 checks the first button; any other value checks the second.
		if (position == 0) {
			userReport.setChecked(true);
		} else {
			businessReport.setChecked(true);
		}

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any unknown id falls back to the user report tab and logs the day-click event.
				switch (checkedId) {
				case com.torvifen.managerclient.R.id.dayreport:
					MobclickAgent.onEvent(AfterSaleManagerHomeActivity.this,
							"AfterSaleManagerHomeActivity_dayclick");
					tabHost.setCurrentTabByTag("用户报告");
					break;
				case com.torvifen.managerclient.R.id.seasonreport:
					MobclickAgent.onEvent(AfterSaleManagerHomeActivity.this,
							"AfterSaleManagerHomeActivity_seasonclick");
					tabHost.setCurrentTabByTag("业务报告");
					break;
				default:
					MobclickAgent.onEvent(AfterSaleManagerHomeActivity.this,
							"AfterSaleManagerHomeActivity_dayclick");
					tabHost.setCurrentTabByTag("用户报告");
					break;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Handles both the title-bar selector and the three popup entries, because initPopWindow
		// registers this activity as their click listener.
		tabHost = getTabHost(); // 获取标签主机
		switch (v.getId()) {
		case com.torvifen.managerclient.R.id.shouhou_top_selection_type:
			initPopWindow(mPopupWindow, v);
			break;
		case com.torvifen.managerclient.R.id.selection_one:
			reportType = "1";
			title.setText("售后日报");
			mPopupWindow.dismiss();
			Intent intent;
			// The two branches differ only in the position extra: tab 0 restarts on tab 0, and any
			// other tab restarts on tab 1.
			if (tabHost.getCurrentTab() == 0) {
				intent = new Intent(this, AfterSaleManagerHomeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				bundle.putString("reportType", reportType);
				bundle.putString("id", userid);
				bundle.putInt("position", 0);
				intent.putExtras(bundle);
			} else {
				intent = new Intent(this, AfterSaleManagerHomeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				bundle.putString("reportType", reportType);
				bundle.putString("id", userid);
				bundle.putInt("position", 1);
				intent.putExtras(bundle);
			}
			// The activity restarts instead of updating in place. finish() removes the old
			// instance, so Back does not return to the previous type.
			startActivity(intent);
			finish();
			break;
		case com.torvifen.managerclient.R.id.selection_two:
			reportType = "2";
			title.setText("售后月报");
			mPopupWindow.dismiss();
			if (tabHost.getCurrentTab() == 0) {
				intent = new Intent(this, AfterSaleManagerHomeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				bundle.putString("reportType", reportType);
				bundle.putString("id", userid);
				bundle.putInt("position", 0);
				intent.putExtras(bundle);
			} else {
				intent = new Intent().setClass(this,
						AfterSaleManagerHomeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				bundle.putString("reportType", reportType);
				bundle.putString("id", userid);
				bundle.putInt("position", 1);
				intent.putExtras(bundle);
			}
			startActivity(intent);
			finish();
			break;
		case com.torvifen.managerclient.R.id.selection_three:
			reportType = "3";
			title.setText("售后季报");
			mPopupWindow.dismiss();
			if (tabHost.getCurrentTab() == 0) {
				intent = new Intent(this, AfterSaleManagerHomeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				bundle.putString("reportType", reportType);
				bundle.putString("id", userid);
				bundle.putInt("position", 0);
				intent.putExtras(bundle);
			} else {
				intent = new Intent(this, AfterSaleManagerHomeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				bundle.putString("reportType", reportType);
				bundle.putString("id", userid);
				bundle.putInt("position", 1);
				intent.putExtras(bundle);
			}
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 初始化popwindow
	 * 
	 */
	private void initPopWindow(PopupWindow mPopWindow, View TitleBaarView) {
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
			}
		});

		ColorDrawable dw = new ColorDrawable(0000000);
		mPopWindow.setBackgroundDrawable(dw);// 设置透明背景
		// The popup is shown before the animation, focus and outside-touch settings are applied,
		// and update() then applies them to the window already on screen.
		mPopWindow.showAsDropDown(TitleBaarView, 0, 0); // 设置弹窗位置

		mPopWindow.setAnimationStyle(com.torvifen.managerclient.R.style.popwin_anim_style);// 设置动画
		mPopWindow.setFocusable(true);// 设置可获取焦点
		mPopWindow.setOutsideTouchable(true); // 设置外部可触摸
		mPopWindow.update();

		// The entry texts and listeners are set again on every open; each entry routes to onClick
		// with its own id.
		dayreport = (TextView) mPopView.findViewById(com.torvifen.managerclient.R.id.selection_one);
		dayreport.setText("售后日报");
		dayreport.setOnClickListener(this);
		monthreport = (TextView) mPopView.findViewById(com.torvifen.managerclient.R.id.selection_two);
		monthreport.setText("售后月报");
		monthreport.setOnClickListener(this);
		seasonreport = (TextView) mPopView.findViewById(com.torvifen.managerclient.R.id.selection_three);
		seasonreport.setText("售后季报");
		seasonreport.setOnClickListener(this);

	}

	/**
	 * 开启页面统计的接口
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Pairs with onResume so MobclickAgent sees where each session starts and ends.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
