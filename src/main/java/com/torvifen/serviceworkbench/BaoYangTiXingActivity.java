/*
 * Shows a customer's maintenance reminder (baoyang, baoyangtime and baoyangkm of a GuestDataReturn
 * passed in the Intent) in three text views. It also sets up a RequestThread that posts a status
 * update and a UIHandler that receives the result. postTiXingToServer starts that thread when the
 * network is up and no request is pending. On a successful reply, UIHandler moves on to
 * CSTGuestDataActivity with the same uid and MainReturn. The back button defers to onBackPressed.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class BaoYangTiXingActivity extends Activity implements View.OnClickListener {
	private ImageButton goback;
	private TextView baoyangday;
	private TextView time;
	private TextView licheng;
	private ProgressBar progressBar;
	private RequestThread requestThread;
	private UIHandler handler;
	private SendFeedBackReturn sendFeedBackReturn;
	private MainReturn returnResult;
	private GuestDataReturn guestDataReturn;
	private String uid;
	/**
	 * Sent as the status parameter of the update request.
	 */
	private String status;
	/**
	 * Set while a request thread runs; cleared when UIHandler receives what 4.
	 */
	private boolean busy = false;
	/**
	 * 是否过度到下一页面
	 */
	private boolean gotoNext = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baoyangtixing);
		initView();
		initData();
	}

	// 初始化控件
	private void initView() {
		goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		goback.setOnClickListener(this);
		baoyangday = (TextView) findViewById(R.id.baoyangday);
		time = (TextView) findViewById(R.id.time);
		licheng = (TextView) findViewById(R.id.licheng);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		uid = getIntent().getExtras().getString("uid");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		// 数据类
		guestDataReturn = (GuestDataReturn) getIntent().getExtras()
				.getSerializable("guestData");
		// Read from the extra key "guestData"; if it is missing, the three views keep their layout
		// text.
		if (guestDataReturn != null) {
			baoyangday.setText(guestDataReturn.getBaoyang());
			time.setText(guestDataReturn.getBaoyangtime());
			if (guestDataReturn.getBaoyangkm() != null
					&& !guestDataReturn.getBaoyangkm().trim().equals("")) {
				// Mileage is shown with a unit suffix only when non-blank, e.g. "5000" becomes
				// "5000公里"; a blank value leaves the view untouched.
				licheng.setText(guestDataReturn.getBaoyangkm() + "公里");
			}
		}
		/*
		 * 请求数据
		 */
		requestThread = new RequestThread();
		// Created during setup so the worker's finally block has a target; its null check there
		// skips the send if no handler exists yet.
		handler = new UIHandler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			// Leaves through onBackPressed, so onPause still picks the exit animation.
			onBackPressed();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// UMeng
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// UMeng
		MobclickAgent.onPause(this);

		// gotoNext is true only after a successful update, which selects the forward animation; it
		// is reset so the next pause starts from the default.
		if (gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		gotoNext = false;

	}

	/**
	 * 提交意向服务状态
	 * 
	 * mod=user&code=supdate
	 */
	private void postTiXingToServer() {
		// 网络可用判断，0 表示无网络
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			// The busy flag keeps a second request thread from starting while one is pending.
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 联网处理类
	 */
	class RequestThread implements Runnable {
		@Override
		public void run() {
			// Sent in finally when a handler exists: what 4 after a parsed reply, or 30 with the
			// exception message on failure.
			Message msg = new Message();
			try {
				// 联网的URL
				String api = "http://203.0.113.1/5/index.php?mod=user&code=supdate";
				// 封装请求参数
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String roleCode = settings.getString("rolecode", "");
				// Only the stored role codes 3 and 6 add a menuid parameter, a different set from
				// the save-customer request.
				if (roleCode.equals("3") || roleCode.equals("6")) {
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}
				parames.add(new BasicNameValuePair("uid", uid));
				parames.add(new BasicNameValuePair("status", status));
				// 联网得到数据
				String temp = Netlibrary.PostData2Url(api, parames);
				// The parsed reply goes into a field, which UIHandler reads once it receives what
				// 4.
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 处理联网返回信息
	 */
	class UIHandler extends Handler {
		public UIHandler() {
			super();
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		// Handler自带接口，接收各种返回的信息
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				// Success requires sys to be present with ret equal to 100; otherwise a
				// request-error toast is shown and the page stays open.
				if (sendFeedBackReturn.getSys() != null
						&& 100 == sendFeedBackReturn.getSys()
								.getRet()) {
					gotoNext = true;

					Intent intent = new Intent(getApplicationContext(),
							CSTGuestDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", uid);
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 30:
				// A failed request only shows the connection-error toast.
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}
}
