/*
 * Hosts three tabs, each launching its own list activity with the same "aid" taken from the launch
 * intent. A bottom radio group switches tabs by tag. The first tab is selected at start, and any
 * unrecognised radio id falls back to it.
 */
package com.torvifen.dealerreport;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.torvifen.managerclient.R;
import com.umeng.analytics.MobclickAgent;

@SuppressWarnings("deprecation")
public class DealerReportHomeActivity extends TabActivity {
	private TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
		setContentView(R.layout.dealerreporthome);
		// Assumes the launching intent carries extras, and "aid" is read from them once for all
		// three tabs.
		String aid = getIntent().getExtras().getString("aid");
		tabHost = getTabHost();
		
		Intent intentDriveAppoint = new Intent().setClass(
				DealerReportHomeActivity.this,
				DealerReportDriveAppointActivity.class);
		// Each tab's tag doubles as its indicator text and is also the key the radio listener
		// uses, so the two strings must stay identical.
		TabHost.TabSpec tabSpecDriveAppoint = tabHost
				.newTabSpec("试驾预约")
				.setIndicator("试驾预约")
				.setContent(intentDriveAppoint);
		Bundle driveAppointBundle = new Bundle();
		driveAppointBundle.putString("aid", aid);
		// The extras are attached after the spec is built but before `addTab`, and the tab's
		// activity receives only this "aid".
		intentDriveAppoint.putExtras(driveAppointBundle);
		tabHost.addTab(tabSpecDriveAppoint);

		Intent intentPriceEnquiry = new Intent().setClass(
				DealerReportHomeActivity.this,
				DealerReportPriceEnquiryActivity.class);
		TabHost.TabSpec tabSpecPriceEnquiry = tabHost
				.newTabSpec("购车询价")
				.setIndicator("购车询价")
				.setContent(intentPriceEnquiry);
		Bundle priceEnquiryBundle = new Bundle();
		priceEnquiryBundle.putString("aid", aid);
		intentPriceEnquiry.putExtras(priceEnquiryBundle);
		tabHost.addTab(tabSpecPriceEnquiry);
		
		Intent intentSatisfice = new Intent().setClass(
				DealerReportHomeActivity.this,
				DealerReportSatisficeActivity.class);
		TabHost.TabSpec tabSpecSatisfice = tabHost
				.newTabSpec("满意度")
				.setIndicator("满意度")
				.setContent(intentSatisfice);
		Bundle satisficeBundle = new Bundle();
		satisficeBundle.putString("aid", aid);
		intentSatisfice.putExtras(satisficeBundle);
		tabHost.addTab(tabSpecSatisfice);
		tabHost.setCurrentTab(0);

		RadioGroup radioGroup = (RadioGroup) this
				.findViewById(R.id.main_tab_group);
		RadioButton schedule = (RadioButton) this
				.findViewById(R.id.main_tab_schedule);
		RadioButton active = (RadioButton) this
				.findViewById(R.id.main_tab_active);
		RadioButton personalcenter = (RadioButton) this
				.findViewById(R.id.main_tab_personalcenter);

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.main_tab_schedule:
							tabHost.setCurrentTabByTag("试驾预约");
							break;
						case R.id.main_tab_active:
							tabHost.setCurrentTabByTag("购车询价");
							break;
						case R.id.main_tab_personalcenter:
							tabHost.setCurrentTabByTag("满意度");
							break;
						default:
							// An unknown radio id falls back to the first tab.
							tabHost.setCurrentTabByTag("试驾预约");
							break;
						}
					}
				});
	}

	/**
	 * Pairs with the `onPause` call so the analytics library sees each visible session of this
	 * screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
