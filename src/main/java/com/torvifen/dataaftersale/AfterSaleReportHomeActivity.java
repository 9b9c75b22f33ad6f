/*
 * Hosts three report tabs ("日报", "月报", "季报") in a TabHost, each an embedded activity that gets the
 * same "returnResult" and "position" extras this activity received. A RadioGroup drives tab
 * switching. Each checked change logs an analytics event, switches the tab by tag and slides the
 * tab_top_select indicator under the chosen button through moveTopSelect. mCurSelectTabIndex is
 * shared between the listener and moveTopSelect as the indicator's current slot. The first
 * placement is posted with a DELAY_TIME delay, so button positions are read after layout instead
 * of during onCreate, when they are still zero.
 */
package com.torvifen.dataaftersale;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.umeng.analytics.MobclickAgent;

public class AfterSaleReportHomeActivity extends TabActivity {

	private TabHost tabHost;
	/**
	 * Index of the radio button the indicator sits under. moveTopSelect reads it as the animation
	 * start and overwrites it when done.
	 */
	private int mCurSelectTabIndex = 0;
	private RadioGroup radioGroup;
	private final int INIT_SELECT = 0;
	private final int DELAY_TIME = 200;
	private MainReturn returnResult;
	/**
	 * Static, so any class can read it without a reference. It is true only between onResume and
	 * onPause.
	 */
	public static boolean isForeground = false;

	@SuppressLint("HandlerLeak")
	private Handler initSelectTabHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case INIT_SELECT:
				moveTopSelect(0);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Centers the indicator under radio child selectIndex. Example: button 0 at left 0 with width
	 * 120 and an indicator 40 wide gives start x 40; button 1 at left 120 gives end x 160, and the
	 * toX passed is 160 minus v.getLeft(). Needs radioGroup assigned and a valid child index.
	 */
	public void moveTopSelect(int selectIndex) {
		View v = findViewById(R.id.tab_top_select);
		v.setVisibility(View.VISIBLE);
		int frist_radio_center = radioGroup.getChildAt(mCurSelectTabIndex)
				.getLeft()
				+ radioGroup.getChildAt(mCurSelectTabIndex).getWidth() / 2;
		int frist_top_select_start = frist_radio_center - v.getWidth() / 2;
		int second_radio_center = radioGroup.getChildAt(selectIndex)
				.getLeft()
				+ radioGroup.getChildAt(selectIndex).getWidth() / 2;
		int second_top_select_end = second_radio_center - v.getWidth() / 2;
		TranslateAnimation animation = new TranslateAnimation(
				frist_top_select_start, second_top_select_end - v.getLeft(),
				0f, 0f);
		animation.setDuration(200);
		// fillAfter keeps the indicator drawn at its end offset after the 200 ms run, because the
		// animation does not change the view's layout position.
		animation.setFillAfter(true);
		// Brought to front so the moving indicator draws over the radio buttons.
		v.bringToFront();
		v.startAnimation(animation);
		// Recorded last, so the next call animates from this slot.
		mCurSelectTabIndex = selectIndex;
	}

	/**
	 * Posts the message instead of calling moveTopSelect directly, so placement runs later on the
	 * main thread.
	 */
	public void initCurSelectTab() {
		Message m = new Message();
		m.what = INIT_SELECT;
		initSelectTabHandle.sendMessageDelayed(m, DELAY_TIME);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salereport_home);

		initView();
	}

	private void initView() {
		// The intent must carry extras, since getExtras() returns null otherwise. Both values are
		// forwarded unchanged to every tab below.
		returnResult = (MainReturn) this.getIntent().getExtras()
				.getSerializable("returnResult");
		int position = getIntent().getExtras().getInt("position");
		findViewById(R.id.salereport_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.salereport_title)).setText("售后汇报");
		Intent intent_result = null;
		Bundle bundle_result = null;
		TabHost.TabSpec spec = null;
		// 准备创建每个菜单视图所使用的Intent对象
		tabHost = getTabHost();
		// 设置第一个Tab页的相关参数
		intent_result = new Intent().setClass(this,
				AfterSaleDayReportActivity.class);

		// These tag strings must match those passed to setCurrentTabByTag in the radio listener.
		spec = tabHost.newTabSpec("日报").setIndicator("日报")
				.setContent(intent_result);

		// 传值开始

		bundle_result = new Bundle();
		bundle_result.putSerializable("returnResult", returnResult);
		bundle_result.putInt("position", position);
		intent_result.putExtras(bundle_result);
		// 传值结束

		// 把第一个页面加入到视图中
		tabHost.addTab(spec);
		// 设置第二个Tab页的相关参数
		intent_result = new Intent().setClass(this,
				AfterSaleMonthReportActivity.class);

		spec = tabHost.newTabSpec("月报").setIndicator("月报")
				.setContent(intent_result);
		// 传值开始

		bundle_result = new Bundle();
		bundle_result.putSerializable("returnResult", returnResult);
		bundle_result.putInt("position", position);
		intent_result.putExtras(bundle_result);
		// 传值结束
		// 把第二个页面加入到视图中
		tabHost.addTab(spec);

		// 设置第三个Tab页的相关参数
		intent_result = new Intent().setClass(this,
				AfterSaleSeasonReportActivity.class);

		spec = tabHost.newTabSpec("季报").setIndicator("季报")
				.setContent(intent_result);
		// 传值开始

		bundle_result = new Bundle();
		bundle_result.putSerializable("returnResult", returnResult);
		bundle_result.putInt("position", position);
		intent_result.putExtras(bundle_result);
		// 传值结束
		// 把第三个页面加入到视图中
		tabHost.addTab(spec);
		// 设置起始Tab页
		tabHost.setCurrentTab(0);

		radioGroup = (RadioGroup) findViewById(R.id.salereport_radiogroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.dayreport:
							MobclickAgent.onEvent(AfterSaleReportHomeActivity.this, "AfterSaleReportHomeActivity_dayclick");
							tabHost.setCurrentTabByTag("日报");
							// The index is set before moveTopSelect runs, so the animation's start
							// is computed from the newly chosen button.
							mCurSelectTabIndex = 0;
							moveTopSelect(0);
							break;
						case R.id.monthreport:
							MobclickAgent.onEvent(AfterSaleReportHomeActivity.this, "AfterSaleReportHomeActivity_monthclick");
							tabHost.setCurrentTabByTag("月报");
							mCurSelectTabIndex = 1;
							moveTopSelect(1);
							break;
						case R.id.seasonreport:
							MobclickAgent.onEvent(AfterSaleReportHomeActivity.this, "AfterSaleReportHomeActivity_seasonclick");
							tabHost.setCurrentTabByTag("季报");
							mCurSelectTabIndex = 2;
							moveTopSelect(2);
							break;
						// Unknown ids fall back to the daily tab and slot 0.
						default:
							MobclickAgent.onEvent(AfterSaleReportHomeActivity.this, "AfterSaleReportHomeActivity_dayclick");
							tabHost.setCurrentTabByTag("日报");
							mCurSelectTabIndex = 0;
							moveTopSelect(0);
							break;
						}
					}
				});
		// Must come after radioGroup is assigned, because the delayed moveTopSelect reads it.
		initCurSelectTab();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(AfterSaleReportHomeActivity.this);
		isForeground = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(AfterSaleReportHomeActivity.this);
		isForeground = false;
	}
}
