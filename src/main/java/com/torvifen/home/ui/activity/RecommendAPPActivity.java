/*
 * Screen with a back control and one share button. The button sends a plain-text subject and
 * message through the system chooser, and the user picks any app that accepts ACTION_SEND.
 * Analytics pause and resume are reported with the activity's lifecycle.
 */
package com.torvifen.home.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvifen.managerclient.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 推荐应用：把本应用推荐给同事，通过系统分享发出。
 */
public class RecommendAPPActivity extends Activity implements View.OnClickListener {

	private View gobackButton;
	private View shareButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_app);
		gobackButton = findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		shareButton = findViewById(R.id.recommend_share_btn);
		shareButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBackPressed();
			break;
		case R.id.recommend_share_btn:
			// The text/plain type matches apps that accept plain text, and createChooser shows the
			// picker every time instead of a remembered default.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			intent.putExtra(Intent.EXTRA_TEXT, "推荐你使用" + getString(R.string.app_name) + "，客户、询价、预约和报表随时掌握。");
			startActivity(Intent.createChooser(intent, "推荐给同事"));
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
	}
}
