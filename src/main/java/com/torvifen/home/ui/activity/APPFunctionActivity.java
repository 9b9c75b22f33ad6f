/*
 * Shows the static app_function layout with a back control and reports page resume and pause to
 * MobclickAgent.
 */
package com.torvifen.home.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torvifen.managerclient.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能介绍：按工作台说明本应用的主要功能。
 */
public class APPFunctionActivity extends Activity implements View.OnClickListener {

	private View gobackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_function);
		gobackButton = findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			// Leaves the screen the same way as the system back key, so onPause plays the back
			// transition.
			onBackPressed();
			break;
		default:
			break;
		}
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
		// The back transition is set on every pause, whichever way the screen is left.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
