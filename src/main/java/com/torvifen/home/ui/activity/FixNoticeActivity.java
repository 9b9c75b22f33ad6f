/*
 * Shows the new-message, sound and vibration notice flags from the local database and saves
 * changes to the server. A save click turns the three checkboxes into 1/0 ints and starts
 * RequestThread, which posts them together with uid, aid, advid and menuid. UIHandler writes the
 * flags to the local database only when the server answers ret 100, so the local copy changes only
 * after the server accepted it.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.CSTUserSetting;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTHttpUrls;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 消息提醒设置：是否接收新消息推送、提醒时是否响铃和震动。保存到服务器后记入本机的用户设置。
 */
public class FixNoticeActivity extends Activity implements View.OnClickListener {

	private View gobackButton;
	private CheckBox newMessageCheckBox;
	private CheckBox soundCheckBox;
	private CheckBox shakeCheckBox;
	private ProgressBar progressBar;

	private RequestThread requestThread;
	private UIHandler handler;
	private boolean busy;
	private SendFeedBackReturn sendFeedBackReturn;
	private MainReturn returnResult;
	private String userid;
	private String roleCode;
	/**
	 * 1 means on and 0 off; set from the checkboxes on each save click.
	 */
	private int isnewMessage;
	private int issound;
	private int isshake;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fix_notice);
		initView();
		initData();
	}

	private void initView() {
		gobackButton = findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		newMessageCheckBox = (CheckBox) findViewById(R.id.notice_newmessage_cb);
		soundCheckBox = (CheckBox) findViewById(R.id.notice_sound_cb);
		shakeCheckBox = (CheckBox) findViewById(R.id.notice_shake_cb);
		findViewById(R.id.notice_save_btn).setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}

	private void initData() {
		// When the "id" extra is absent, the id stored in default preferences is used, or an empty
		// string if none is stored.
		userid = getIntent().getExtras().getString("id");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Sent as menuid; empty when no rolecode was ever stored.
		roleCode = sprefs.getString("rolecode", "");
		if (userid == null) {
			userid = sprefs.getString("id", "");
		}
		// A stored flag equal to 1 checks its box; any other value shows it unchecked.
		CSTUserSetting setting = CSTSQLiteDateBaseService.getInstance(getApplicationContext()).getUserNotice(userid);
		newMessageCheckBox.setChecked(setting.getIsnewMessage() == 1);
		soundCheckBox.setChecked(setting.getIssound() == 1);
		shakeCheckBox.setChecked(setting.getIsshake() == 1);
		handler = new UIHandler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBackPressed();
			break;
		case R.id.notice_save_btn:
			isnewMessage = newMessageCheckBox.isChecked() ? 1 : 0;
			issound = soundCheckBox.isChecked() ? 1 : 0;
			isshake = shakeCheckBox.isChecked() ? 1 : 0;
			// Type 0 means no network, so nothing is sent and the stored settings stay unchanged.
			if (CSTNet.getNetType(getApplicationContext()) != 0) {
				// While a save is in flight, further clicks start no new request.
				if (!busy) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else {
				Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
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
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	class RequestThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("uid", userid));
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("menuid", roleCode));
				// String concatenation sends the ints as the text "1" or "0".
				parames.add(new BasicNameValuePair("isnewmessage", isnewMessage + ""));
				parames.add(new BasicNameValuePair("issound", issound + ""));
				parames.add(new BasicNameValuePair("isshake", isshake + ""));
				String temp = Netlibrary.PostData2Url(CSTHttpUrls.noticeset, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Posted from finally so busy is always cleared: code 4 after a parsed reply, 30
				// on any exception.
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
				// Only ret 100 stores the flags locally. On any other reply the checkboxes keep
				// the user's choice but the database keeps the old values, which is what the
				// screen shows when reopened.
				if (sendFeedBackReturn.getSys() != null && 100 == sendFeedBackReturn.getSys().getRet()) {
					CSTSQLiteDateBaseService.getInstance(getApplicationContext()).updateUserNotice(userid,
							isnewMessage, issound, isshake);
					Toast.makeText(getApplicationContext(), "设置已保存", Toast.LENGTH_SHORT).show();
				} else if (sendFeedBackReturn.getMsg() != null) {
					Toast.makeText(getApplicationContext(), sendFeedBackReturn.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
