/*
 * Shows two values from the GuestDataReturn passed in the intent and can post a status update for
 * the user on a background thread. postTiXingToServer checks the network type and the busy flag,
 * then starts RequestThread. RequestThread posts the form fields, parses the reply into
 * sendFeedBackReturn, and always sends UIHandler a message: 4 after parsing, 30 on an exception.
 * On the main thread, UIHandler either shows a toast or opens CSTGuestDataActivity and finishes.
 * gotoNext picks the transition animation used in onPause.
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

public class XuBaoTiXingActivity extends Activity implements View.OnClickListener {

	private ImageButton goback;
	private TextView time, xubaoday;
	private String uid;
	private String status;
	private MainReturn returnResult;
	private SendFeedBackReturn sendFeedBackReturn;
	private RequestThread requestThread;
	private UIHandler handler;
	/**
	 * Set when a request thread starts and cleared when message 4 is handled; posts made while it
	 * is set are ignored.
	 */
	private boolean busy = false;
	private ProgressBar progressBar;
	private GuestDataReturn guestDataReturn;
	/**
	 * Set only just before moving on to the guest screen, so onPause plays the forward transition;
	 * it is reset after every pause.
	 */
	private boolean gotoNext = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xubaotixing);
		initView();
		initData();
	}

	private void initView() {
		goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		goback.setOnClickListener(this);
		xubaoday = (TextView) findViewById(R.id.xubaoday);
		time = (TextView) findViewById(R.id.time);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}

	public void initData() {
		// The launching intent must carry extras; uid and returnResult are sent later as request
		// fields and passed on to the next screen.
		uid = getIntent().getExtras().getString("uid");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");

		guestDataReturn = (GuestDataReturn) getIntent().getExtras()
				.getSerializable("guestData");
		// Guest data is optional; without it the two text views keep their layout text.
		if (guestDataReturn != null) {
			xubaoday.setText(guestDataReturn.getXubao());
			time.setText(guestDataReturn.getLastsafetime());
		}
		// One Runnable is reused for every post. The no-argument Handler binds to this thread's
		// looper, so replies are handled on the UI thread.
		requestThread = new RequestThread();
		handler = new UIHandler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		gotoNext = false;
	};


	class RequestThread implements Runnable {

		@Override
		public void run() {

			// Created outside the try so the finally block always delivers exactly one outcome.
			Message msg = new Message();
			try {
				String api_url = "http://203.0.113.10/5/index.php?mod=user&code=supdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				String rolecode = PreferenceManager.getDefaultSharedPreferences(
						getApplicationContext()).getString(
						"rolecode", "");
				// menuid is added only for role "3" or "6"; a missing preference reads as "" and
				// adds nothing.
				if (rolecode.equals("3")
						|| rolecode.equals("6")) {
					parames.add(new BasicNameValuePair("menuid",
							rolecode));
				}
				parames.add(new BasicNameValuePair("uid", uid));
				parames.add(new BasicNameValuePair("status", status));
				String data = Netlibrary.PostData2Url(api_url, parames);
				// Written on the worker thread and read by the handler only after message 4
				// arrives.
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(data);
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

	private void postTiXingToServer() {
		// Network type 0 shows the network-error toast and returns before busy is touched.
		if (CSTNet.getNetType(getApplicationContext()) == 0) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!busy) {
			busy = true;
			progressBar.setVisibility(View.VISIBLE);
			new Thread(requestThread).start();
		}
	}

	class UIHandler extends Handler {

		public UIHandler() {
			super();
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				// Success needs a non-null sys block whose ret is exactly 100; e.g. ret 200 or a
				// missing sys shows the request-error toast instead.
				if (sendFeedBackReturn.getSys() != null
						&& 100 == sendFeedBackReturn
								.getSys().getRet()) {
					gotoNext = true;
					Intent intent = new Intent(getApplicationContext(),
							CSTGuestDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", uid);
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
					// Finishing removes this screen, so going back from the guest screen skips it.
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;

			case 30:
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}
}
