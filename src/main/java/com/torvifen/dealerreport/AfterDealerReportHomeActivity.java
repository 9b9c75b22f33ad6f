/*
 * Hosts three tabs (repair appointments, insurance renewal quotes and satisfaction), each backed
 * by its own activity that receives the same aid extra. The aid must be present in the launching
 * intent's extras. A radio group drives the tab host by tag, and MobclickAgent is notified on
 * resume and pause.
 */
package com.torvifen.dealerreport;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.torvifen.managerclient.R;
import com.umeng.analytics.MobclickAgent;

public class AfterDealerReportHomeActivity extends TabActivity {

	private TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.afterdealerreporthome);
		String aid;
		// getExtras() must be non-null; the same aid is then passed to all three tab activities.
		aid = getIntent().getExtras().getString("aid");
		tabHost = getTabHost();
		Intent schedule_intent = new Intent().setClass(this, DealerReportRepairAppointActivity.class);
		// Tag的名称标识
		TabHost.TabSpec schedule_spec = tabHost.newTabSpec("养修预约").setIndicator("养修预约").setContent(schedule_intent);
		Bundle schedule_activeBundle = new Bundle();
		schedule_activeBundle.putString("aid", aid);
		schedule_intent.putExtras(schedule_activeBundle);
		tabHost.addTab(schedule_spec);

		Intent active_intent = new Intent().setClass(this, DealerReportContinueInsuActivity.class);
		// tag的名称标识
		TabHost.TabSpec activr_spec = tabHost.newTabSpec("续保询价").setIndicator("续保询价").setContent(active_intent);
		Bundle activeBundle = new Bundle();
		activeBundle.putString("aid", aid);
		active_intent.putExtras(activeBundle);
		tabHost.addTab(activr_spec);

		Intent personalcenter_intent = new Intent().setClass(this, AfterDealerReportSatisficeActivity.class);
		// tag的名称标识
		TabHost.TabSpec personalspec = tabHost.newTabSpec("满意度").setIndicator("满意度").setContent(personalcenter_intent);
		Bundle personalcenterBundle = new Bundle();
		personalcenterBundle.putString("aid", aid);
		personalcenter_intent.putExtras(personalcenterBundle);
		tabHost.addTab(personalspec);

		// The first tab, repair appointments, is selected at start to match the default branch
		// below.
		tabHost.setCurrentTab(0);
		RadioGroup radiogroup = (RadioGroup) findViewById(R.id.main_tab_group);
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Each radio button id selects a tab by its tag, and any unknown id falls back to
				// the repair appointment tab.
				switch (arg1) {
				case R.id.main_tab_schedule:
					tabHost.setCurrentTabByTag("养修预约");
					break;
				case R.id.main_tab_active:
					tabHost.setCurrentTabByTag("续保询价");
					break;
				case R.id.main_tab_personalcenter:
					tabHost.setCurrentTabByTag("满意度");
					break;
				default:
					tabHost.setCurrentTabByTag("养修预约");
					break;
				}
			}
		});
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
	}

}
