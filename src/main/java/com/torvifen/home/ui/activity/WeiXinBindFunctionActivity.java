/*
 * Shows a WeChat binding and sign-in reminder screen built from the UpdateReturn passed in as
 * bindReturn. When bind is "0" it reports no binding; when bound but remind is "0" it reports no
 * sign-in today. In both cases the sign view is shown, and otherwise both views keep their layout
 * state. The back button returns through onBackPressed.
 */
package com.torvifen.home.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvifen.managerclient.R;
import com.torvifen.model.UpdateReturn;
import com.umeng.analytics.MobclickAgent;

public class WeiXinBindFunctionActivity extends Activity implements View.OnClickListener {

	private ImageButton gobackButton;
	private View signView;
	private UpdateReturn bindReturn;
	private TextView historytv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.weixinbindfunction);
		initView();
		initData();
	}

	private void initView() {
		gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		signView = findViewById(R.id.layout_sign);
		historytv = (TextView) findViewById(R.id.history_text);
		
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		bindReturn = (UpdateReturn) bundle.getSerializable("bindReturn");
		// Both flags are compared as strings against "0"; any other value counts as set.
		if (bindReturn.getBind().equals("0")){
			historytv.setText("未绑定微信");
			signView.setVisibility(View.VISIBLE);
		}else {
			if (bindReturn.getRemind().equals("0")){
				historytv.setText("今天未签到");
				signView.setVisibility(View.VISIBLE);
			}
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
		// The transition is applied in onPause, so it takes effect whenever this screen is paused,
		// whether by going back or by another screen opening.
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			goBack();
			break;

		default:
			break;
		}
	}

	private void goBack() {
		onBackPressed();
	}

}
