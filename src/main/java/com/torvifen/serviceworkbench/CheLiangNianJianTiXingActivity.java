/*
 * Shows how long remains until a vehicle's annual inspection and its deadline, read from the
 * "guestData" intent extra. It can also post a status update for the guest on a worker thread.
 * postTiXingToServer checks connectivity and the busy flag before starting RequestThread, whose
 * Message reaches UIHandler on the main thread. On a ret of 100 the handler opens
 * CSTGuestDataActivity with the same uid and returnResult and finishes this screen. initData must
 * run before any post, because it creates requestThread and handler.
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

public class CheLiangNianJianTiXingActivity extends Activity implements
		View.OnClickListener {
	private ProgressBar progressBar;

	private ImageButton goback;

	/**
	 * Guards postTiXingToServer so only one post thread starts at a time; UIHandler clears it when
	 * code 4 arrives.
	 */
	private boolean busy = false;
	private boolean gotoNext = false;

	private MainReturn returnResult;
	private GuestDataReturn guestDataReturn;
	private SendFeedBackReturn sendFeedBackReturn;

	private UIHandler handler;
	private RequestThread requestThread;

	private TextView nianjianday, time;

	private String uid, status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cheliangnianjiantixing);

		initView();
		initData();
	}

	private void initView() {

		goback = (ImageButton) this.findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		goback.setOnClickListener(this);
		nianjianday = (TextView) findViewById(R.id.nianjianday);
		time = (TextView) findViewById(R.id.time);
		progressBar = (ProgressBar) this.findViewById(R.id.login_processbar);
	}

	public void initData() {
		uid = getIntent().getExtras().getString("uid");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");

		guestDataReturn = (GuestDataReturn) getIntent().getExtras()
				.getSerializable("guestData");
		// When the extra is absent, both views keep their layout text.
		if (guestDataReturn != null) {

			nianjianday.setText(guestDataReturn.getNianjian());// 距离年检还有
			time.setText(guestDataReturn.getNianjiantime());// 截止时间
		}

		// Only one Runnable is kept, and each post wraps it in a new Thread.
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

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// gotoNext is true only after a successful post, so the forward slide plays; the back
		// button and other pauses get the push-right pair.
		if (gotoNext)
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		else
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		gotoNext = false;
	}

	/**
	 * 执行服务器请求
	 */
	private void postTiXingToServer() {
		// A getNetType of 0 counts as offline and only toasts. Otherwise the post starts only when
		// none is pending, and the progress bar stays visible until UIHandler hides it.
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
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

	class RequestThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=supdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				String roleCode = PreferenceManager.getDefaultSharedPreferences(
						getApplicationContext()).getString("rolecode", "");
				// Roles "3" and "6" add menuid set to the role itself; for example, "6" sends
				// menuid=6. Other roles, or the empty default, omit it.
				if (roleCode.equals("3") || roleCode.equals("6")) {
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}
				parames.add(new BasicNameValuePair("uid", uid));
				parames.add(new BasicNameValuePair("status", status));
				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Sent from finally, so the handler hears back after both success (4) and an
				// exception (30, with the message in obj).
				if (handler != null)
					handler.sendMessage(msg);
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

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);

				// A reply succeeds only with a sys block whose ret is 100; anything else shows
				// requesterror and stays on this screen.
				if (sendFeedBackReturn.getSys() == null
						|| 100 != sendFeedBackReturn.getSys().getRet()) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				} else {
					// Set before startActivity so that the onPause which follows plays the forward
					// slide pair, the same pair passed to overridePendingTransition just below.
					gotoNext = true;
					Intent intent = new Intent(getApplicationContext(),
							CSTGuestDataActivity.class);
					Bundle b = new Bundle();
					b.putString("uid", uid);
					b.putSerializable("returnResult", returnResult);
					intent.putExtras(b);
					startActivity(intent);
					overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
					// Removes this screen, so going back from the guest data screen skips it.
					finish();
				}
				break;
			case 30:
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	}
}
