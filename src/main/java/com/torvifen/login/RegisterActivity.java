/*
 * Registration landing screen with three controls: a back button, a start button that opens
 * RegisterDetailActivity with a slide-left transition, and a view that places a phone call. The
 * analytics agent is told of each resume and pause. Every pause applies the right-push transition.
 */
package com.torvifen.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.torvifen.managerclient.R;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends Activity implements View.OnClickListener{

	private ImageButton gobackButton;
	private Button startButton;
	private View callView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initview();
		initData();
	}

	public void initview(){
		// The same constant serves as this button's id in onClick's switch, so the lookup and the
		// case must change together.
		gobackButton=(ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		startButton= (Button) findViewById(R.id.app_start);
		startButton.setOnClickListener(this);
		callView=findViewById(R.id.callphoneview);
		callView.setOnClickListener(this);
	}
	public void initData(){
		
	}
	 @Override  
     protected void onResume() {  
         super.onResume();
         // The analytics agent needs this call paired with the one in onPause to measure time on
         // screen.
         MobclickAgent.onResume(this);
     }  
	
     @Override  
     protected void onPause() {  
            super.onPause();
            MobclickAgent.onPause(this);
            overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
     } 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			goBack();
			break;
		case R.id.app_start:
			Intent intent = new Intent(getApplicationContext(),
					RegisterDetailActivity.class);
			startActivity(intent);
			// Called right after startActivity so that the transition applies to this launch.
			overridePendingTransition(
					com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.callphoneview :
			String str_uri = "tel:" +"4000000000" ;
            // ACTION_CALL dials without a confirmation screen and needs the CALL_PHONE permission;
            // without it startActivity throws a SecurityException.
            Intent callIntent =     new Intent("android.intent.action.CALL",Uri.parse(str_uri));
            startActivity(callIntent);
            break;
		}
	}
	
	private void goBack(){
		onBackPressed();
	}
}
