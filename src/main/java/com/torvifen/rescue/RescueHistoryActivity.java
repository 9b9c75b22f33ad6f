/*
 * Shows one rescue record taken from the launching intent's "returnResult" and "listitem" extras,
 * and relabels or hides sections according to its status. RequestThread posts the account aid to
 * the server and reports to UIHandler with message 4 or 30; the handler releases busy, hides the
 * progress bar and shows a toast on failure. The back key and the back button both go through
 * onBackPressed, and onPause picks the exit animation from gotoNext.
 */
package com.torvifen.rescue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.RescueListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RescueHistoryActivity extends Activity implements View.OnClickListener {

	private ImageButton goback;
	private TextView fixtime;
	private TextView fixtype_tv;
	private TextView name_tv;
	private TextView receiver_tv;
	private TextView fixtime_tv;
	private TextView arrive_tv;
	private TextView yettime;
	private TextView yettime_tv;
	private TextView guzhang;
	private TextView guzhang_tv;
	private View arriveView;
	private View yetView;
	private View guzhangView;
	private ProgressBar progressBar;
	private boolean busy = false;
	private boolean gotoNext = false;

	private MainReturn returnResult;
	private UIHandler handler;
	private RequestThread requestThread;
	private SendFeedBackReturn sendFeedBackReturn;
	private RescueListItem item;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rescue_history);
		// initView must come first, because initData writes into the views it looks up.
		initView();
		initData();
	}

	public void initView() {
		// The back button is found with the same constant that onClick switches on, so the two
		// must change together.
		goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		goback.setOnClickListener(this);
		fixtime = (TextView) findViewById(R.id.fixtime);
		fixtype_tv = (TextView) findViewById(R.id.fixtype_tv);
		name_tv = (TextView) findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		receiver_tv = (TextView) findViewById(R.id.receiver_tv);
		fixtime_tv = (TextView) findViewById(R.id.fixtime_tv);
		arrive_tv = (TextView) findViewById(R.id.arrive_tv);
		yettime = (TextView) findViewById(R.id.yettime);
		yettime_tv = (TextView) findViewById(R.id.yettime_tv);
		guzhang = (TextView) findViewById(R.id.guzhang);
		guzhang_tv = (TextView) findViewById(R.id.guzhang_tv);
		arriveView = findViewById(R.id.arrive_ll);
		yetView = findViewById(R.id.yet_ll);
		guzhangView = findViewById(R.id.guzhang_ll);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}

	public void initData() {
		// Requires the intent to carry extras with a "listitem" entry; without extras, getExtras()
		// is null and this call throws.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		item = (RescueListItem) getIntent().getExtras().getSerializable(
				"listitem");
		fixtime.setText(item.getDateline());
		fixtype_tv.setText(item.getStatus());
		name_tv.setText(item.getAdvname());
		receiver_tv.setText(item.getDateline());

		fixtime_tv.setText(item.getConfirm());
		arrive_tv.setText(item.getEstimate());
		yettime_tv.setText(item.getDone());
		guzhang_tv.setText(item.getTrouble());

		// For the first status, the arrival and done rows are hidden and the trouble row is
		// relabelled to show the refusal reason. For the cancel status, the done row shows the
		// cancel time and the trouble row is hidden. Other statuses keep the values set above.
		if (item.getStatus().equals("不处理")) {
			arriveView.setVisibility(View.GONE);
			yetView.setVisibility(View.GONE);
			guzhang.setText("拒绝原因");
			guzhang_tv.setText(item.getRefuse());
		} else if (item.getStatus().equals("用户取消")) {
			yettime.setText("取消时间");
			yettime_tv.setText(item.getCancel());
			guzhangView.setVisibility(View.GONE);
		}

		// Offline only produces a toast; the screen is still filled from the intent data.
		if (CSTNet.getNetType(getApplicationContext()) == 0) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}

		// Created last, on the main thread; RequestThread checks it for null before sending.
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

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// The back key is routed through onBackPressed so the exit transition in onPause applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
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
		// gotoNext selects the forward slide, otherwise the backward slide is used. It is reset so
		// each later pause uses the backward slide unless it is set again.
		if (gotoNext) {
			overridePendingTransition(
					com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		gotoNext = false;
	}

	class RequestThread implements Runnable {
		public void run() {
			Message msg = new Message();
			String temp = "";

			try {

				String api = "http://203.0.113.10/5/index.php?mod=op&code=xjupdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();

				// A null returnResult throws here, and the catch turns that into message 30.
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));

				temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				return;
			} finally {
				// Without a handler, the message is dropped and the worker ends silently.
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

		public void handleMessage(Message msg) {
			switch (msg.what) {

			// busy is released and the progress bar hidden; a ret of 100 ends silently, and any
			// other reply or a missing sys block shows a request-error toast.
			case 4:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				if (sendFeedBackReturn.getSys() != null) {
					if (100 == sendFeedBackReturn.getSys().getRet()) {
						break;
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.requesterror),
								Toast.LENGTH_SHORT).show();
						break;
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					break;
				}

			case 30:
				// Failure message from RequestThread: only a connection-error toast is shown.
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
