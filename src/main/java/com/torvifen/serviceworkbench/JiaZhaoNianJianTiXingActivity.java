/*
 * Shows a customer's licence and inspection details taken from the "guestData" extra, and holds a
 * request that posts a status update for that customer. The request runs a single RequestThread
 * instance on a new worker thread and reports back to UIHandler with message 4 or 30. On success,
 * UIHandler opens the customer data screen with the same uid and returnResult, then closes this
 * screen. The gotoNext flag, set on that success path, picks the transition animation in onPause.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.guest.CSTGuestDataActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.GuestDataReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class JiaZhaoNianJianTiXingActivity extends Activity  implements View.OnClickListener{

	private ImageButton goback;
	private String uid;// 用户ID
	private TextView jianzhaoday;
	private TextView time;
	private TextView licheng;
	private String status;
	private RequestThread requestThread;
	private GuestDataReturn guestDataReturn;
	private SendFeedBackReturn sendFeedBackReturn; 

	private ProgressBar progressBar;
	/**
	 * Set when a request starts and cleared when UIHandler handles message 4, so a second request
	 * is not started while one is running.
	 */
	private boolean busy = false;	
	private UIHandler handler;// 接收来自子线程的数据
	/**
	 * Decides in onPause whether the forward or the back transition animation is used.
	 */
	private boolean gotoNext = false; //点击下次提醒,跳转到当前客户资料页面为true	
	private MainReturn returnResult;// 主返回参数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiazhaonianjiantixing);
		initView();	
		initData();
	}

	private void initView() {
		goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		goback.setOnClickListener(this);
		
		jianzhaoday = (TextView) findViewById(R.id.jianzhaoday);
		time = (TextView) findViewById(R.id.time);
		licheng = (TextView) findViewById(R.id.licheng);
		
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);

	}
	
	public void initData() {
		uid = getIntent().getExtras().getString("uid");
		
		returnResult = (MainReturn)getIntent().getExtras().getSerializable("returnResult");
		
		guestDataReturn = (GuestDataReturn) getIntent().getExtras().getSerializable("guestData");
		// Without a "guestData" extra the three text views keep their layout text.
		if(guestDataReturn != null){
			jianzhaoday.setText(guestDataReturn.getJiazhao());
			time.setText(guestDataReturn.getDrivertype());
			licheng.setText(guestDataReturn.getLicenstime());
		}
	
		// A single Runnable is created here and started on a new Thread for each request.
		requestThread = new RequestThread();
		// Created on the main thread, so handleMessage runs there; RequestThread skips posting
		// while handler is still null.
		handler = new UIHandler();
	
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBackPressed();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计时长
		// The flag is reset after use, so only the pause caused by the success navigation gets the
		// forward animation.
		if(gotoNext){
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		}else{
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		gotoNext = false;
	}
	
	private void postTiXingToServer() {
		// A network type of 0 is treated as offline, and a toast is shown instead of starting the
		// request.
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);			
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}
	}

	class RequestThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=supdate";
				// 设置参数
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				// The role code is read again on each request; for "3" or "6" the code itself is
				// sent as menuid.
				String roleCode = PreferenceManager
						.getDefaultSharedPreferences(
								getApplicationContext()).getString(
								"rolecode", "");
				if (roleCode.equals("3") || roleCode.equals("6")) {
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}
				parames.add(new BasicNameValuePair("uid", uid));
				// The current value of the status field is sent as it is.
				parames.add(new BasicNameValuePair("status", status));
				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// The finally block posts the message whether the request succeeded or threw.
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

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			// 此处可以更新UI
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				// Only a non-null sys block with ret equal to 100 counts as success; any other
				// reply shows the request error toast and stays on this screen.
				if (sendFeedBackReturn.getSys() != null
						&& 100 == sendFeedBackReturn.getSys().getRet()) {
					// Set before leaving so that onPause plays the forward animation.
					gotoNext = true;
					Intent intent = new Intent(getApplicationContext(),
							CSTGuestDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", uid);
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
					// This screen is closed after the customer data screen starts, so going back
					// does not return to it.
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}

				break;
			// Sent when the request or parsing threw an exception; only the connection error toast
			// is shown.
			case 30:
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;

			}
		}

	}
}
