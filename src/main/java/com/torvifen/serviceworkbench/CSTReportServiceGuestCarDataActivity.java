/*
 * Shows a guest's vehicle record that arrives as a serialized GuestDataReturn in the launching
 * intent. onCreate runs initView before initData, because initData writes into the views that
 * initView looks up. A nested RequestThread posts aid and uid to a user-info endpoint and parses
 * the reply back into the shared guestDataReturn field. UIHandler, built on the main thread, turns
 * the thread's result codes into progress and toast updates, and onPause reads and resets gotoNext
 * to pick the exit animation.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.baidu.navisdk.R;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.GuestDataReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CSTReportServiceGuestCarDataActivity extends Activity implements
		View.OnClickListener {
	private TextView vinhao;
	private TextView uidtv;
	private TextView chepai;
	private TextView chexing;
	private TextView buycartime;
	private TextView status;
	private TextView registertime;
	private TextView licheng;

	private ImageButton goback;

	private ProgressBar progressBar;

	/**
	 * Set in initData when a connection is present and cleared by UIHandler on result code 4, so
	 * it marks a request as pending.
	 */
	private boolean busy;
	private boolean gotoNext = false;

	private MainReturn returnResult = null;
	private GuestDataReturn guestDataReturn = null;

	private String uid;
	private String roleCode;

	private UIHandler handler;

	private RequestThread requestThread;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// When gotoNext is true the forward slide pair plays, otherwise the push-right pair plays.
		// It is reset here so a later pause falls back to the backward pair unless it is set
		// again.
		if (gotoNext) {
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					com.torvifen.managerclient.R.anim.push_left_out);
		} else {
			overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in,
					com.torvifen.managerclient.R.anim.push_right_out);
		}
		gotoNext = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.torvifen.managerclient.R.layout.layout_serviceguestcardata);
		initView();
		initData();
	}

	private void initView() {
		vinhao = (TextView) this.findViewById(com.torvifen.managerclient.R.id.vinhao);
		uidtv = (TextView) this.findViewById(com.torvifen.managerclient.R.id.uid);
		chepai = (TextView) this.findViewById(com.torvifen.managerclient.R.id.chepai);
		chexing = (TextView) this.findViewById(com.torvifen.managerclient.R.id.chexing);
		buycartime = (TextView) this.findViewById(com.torvifen.managerclient.R.id.buycartime);
		licheng = (TextView) this.findViewById(com.torvifen.managerclient.R.id.licheng);
		status = (TextView) this.findViewById(com.torvifen.managerclient.R.id.status);
		registertime = (TextView) this.findViewById(com.torvifen.managerclient.R.id.registertime);

		goback = (ImageButton) this.findViewById(R.style.ListView_defListItem);
		goback.setOnClickListener(this);

		progressBar = (ProgressBar) this
				.findViewById(com.torvifen.managerclient.R.id.login_processbar);
	}

	private void initData() {
		uid = getIntent().getExtras().getString("uid");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");

		guestDataReturn = (GuestDataReturn) getIntent().getExtras()
				.getSerializable("guestDataReturn");

		vinhao.setText(guestDataReturn.getFrame());
		uidtv.setText(guestDataReturn.getUid());
		chepai.setText(guestDataReturn.getChepai());
		chexing.setText(guestDataReturn.getModelname());
		status.setText(guestDataReturn.getRegtype());
		registertime.setText(guestDataReturn.getRegdate());

		// A value that is missing or serialized as the literal text "null" leaves the view with
		// its layout text. A real total such as "15000" is shown as is.
		if (guestDataReturn.getBuytime() != null
				&& !guestDataReturn.getBuytime().equals("null"))
			buycartime.setText(guestDataReturn.getBuytime());

		if (guestDataReturn.getTotalrun() != null
				&& !guestDataReturn.getTotalrun().equals("null"))
			licheng.setText(guestDataReturn.getTotalrun());

		// A getNetType of 0 is treated as no connection and only shows the neterror toast; any
		// other value marks the screen busy.
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (!busy) {
				busy = true;
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
		}

		// Built here on the main thread, so the no-argument constructor binds it to the main
		// looper and handleMessage may touch views. RequestThread skips posting while this field
		// is still null.
		handler = new UIHandler();

		roleCode = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("rolecode", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.style.ListView_defListItem:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	class RequestThread implements Runnable {
		@Override
		public void run() {
			// One Message is filled by whichever branch runs and is posted from finally. what is 4
			// after a parsed reply, or 30 with the exception text in obj when posting or parsing
			// throws.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=ainfo";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("uid", uid));
				String roleCode = PreferenceManager.getDefaultSharedPreferences(
						getApplicationContext()).getString("rolecode", "");
				// Only role "10" adds menuid. A stored rolecode of "10" sends aid, uid and
				// menuid=10, while any other value, including the empty default, sends just aid
				// and uid.
				if (roleCode.equals("10")) {
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}
				String temp = Netlibrary.PostData2Url(api, parames);
				guestDataReturn = JsonHelper.toGuestDataReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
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

				// A reply counts as successful only when it has a sys block whose ret is 100. A
				// missing block, or for example a ret of 0, shows the requesterror toast.
				if (guestDataReturn.getSys() == null
						|| 100 != guestDataReturn.getSys().getRet()) {
					Toast.makeText(
							getApplicationContext(),
							getString(com.torvifen.managerclient.R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 30:
				Toast.makeText(getApplicationContext(),
						getString(com.torvifen.managerclient.R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	}
}
