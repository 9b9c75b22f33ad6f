/*
 * Shows the details of one rescue comment handed over in the starting intent: its level with a
 * matching icon, the comment text, and the vehicle and contact fields. initView must run before
 * initData, because initData writes into the views that initView looks up. The back button and the
 * hardware back key both go through onBack, which reopens RescueMainActivity with the original
 * returnResult and the user id stored in default preferences. RequestThread runs off the main
 * thread and posts its outcome to UIHandler, which runs on the main thread and shows a toast when
 * the request fails.
 */
package com.torvifen.rescue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.AfterDealerReportSatisficeItem;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/* 救援评价详情界面 */
public class RescueCommentDetailActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Created at the end of initData; RequestThread posts its result only when this is non-null.
	 */
	private UIHandler handler;
	private boolean busy = false; // 忙状态

	private ImageView commenttypeIcon;
	private TextView commmenttype;
	private TextView commentcontent;

	/* 车辆信息 */
	private TextView name_tv;
	private TextView carstyle_tv;
	private TextView chepai_tv;
	private TextView buytime_tv;

	/* 联系方式 */
	private TextView phone_tv; // 电话号码
	private TextView place_tv; // 所在地点
	private TextView guzhang_tv; // 故障描述
	private ProgressBar progressBar;

	/**
	 * Chooses the forward or backward transition in onPause and is reset there, so every pause
	 * falls back to the backward animation unless it is set again.
	 */
	private boolean gotoNext = false; // 进入下一个页面

	/**
	 * Received from the intent and passed back unchanged in onBack; its aid is the only parameter
	 * the request sends.
	 */
	private MainReturn returnResult;
	private AfterDealerReportSatisficeItem item;
	private ImageButton goback;
	private SendFeedBackReturn sendFeedBackReturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rescuecomment_detail);
		initView();
		initData();
	}

	public void initView() {

		goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		goback.setOnClickListener(this);

		commenttypeIcon = (ImageView) findViewById(R.id.rescuecomment_icon);
		commmenttype = (TextView) findViewById(R.id.rescuecomment_type); // 评价
		commentcontent = (TextView) findViewById(R.id.rescuecomment_content); // 评价内容

		// 车辆信息
		name_tv = (TextView) findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		carstyle_tv = (TextView) findViewById(R.id.carstyle_tv);
		chepai_tv = (TextView) findViewById(R.id.chepai_tv);

		// 联系方式
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		place_tv = (TextView) findViewById(R.id.place_tv);
		guzhang_tv = (TextView) findViewById(R.id.guzhang_tv);

		progressBar = (ProgressBar) findViewById(R.id.login_processbar); // 进度条
	}

	public void initData() {
		Bundle bundle = this.getIntent().getExtras();
		// Both extras are required: a missing "listitem" leaves item null, and the level checks
		// below would then throw.
		returnResult = (MainReturn) bundle.getSerializable("returnResult");
		item = (AfterDealerReportSatisficeItem) bundle
				.getSerializable("listitem");

		// The level is compared against three fixed strings. Any other value, including null,
		// keeps the layout's default icon, while the text view below still shows the raw level.
		if (item.getLevel() != null && item.getLevel().equals("好评")) {
			commenttypeIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speed_1);
		}
		if (item.getLevel() != null && item.getLevel().equals("中评")) {
			commenttypeIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_tollgate);
		}
		if (item.getLevel() != null && item.getLevel().equals("差评")) {
			commenttypeIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_accident);
		}

		commmenttype.setText(item.getLevel()); // 评价
		commentcontent.setText(item.getContent()); // 评价内容

		// 车辆信息
		name_tv.setText(item.getUname());
		carstyle_tv.setText(item.getModelname());
		chepai_tv.setText(item.getChepai());

		// 联系方式
		phone_tv.setText(item.getPhone()); // 电话号码
		place_tv.setText((item.getAddress())); // 所在地点
		guzhang_tv.setText(item.getTrouble()); // 故障描述
		// The network check only warns the user; the fields above are already filled from the
		// intent and need no connection.
		if (CSTNet.getNetType(getApplicationContext()) == 0) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
		// The handler is created on the main thread, so its no-argument constructor binds it to
		// the main looper.
		handler = new UIHandler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem: // 回退
			onBack();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Returning true consumes the back key, so the default finish never runs and navigation
		// always goes through onBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void onBack() {
		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		Intent it = new Intent(this, RescueMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("returnResult", returnResult);

		bundle.putInt("position", 20); // 当前选中的页面
		// An empty string is sent when no id has ever been stored in preferences.
		bundle.putString("id", sprefs.getString("id", ""));
		it.putExtras(bundle);
		// The calling activity is not reused: a new RescueMainActivity is started and this screen
		// finishes right after.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		RescueCommentDetailActivity.this.startActivity(it);
		RescueCommentDetailActivity.this.finish();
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

		if (gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		gotoNext = false;
	}

	class RequestThread implements Runnable {

		@Override
		public void run() {
			// Exactly one message is sent per run, from the finally block: what 4 after a parsed
			// response, 30 after any exception.
			Message msg = new Message();
			try {

				// 请求网址地址
				String api = "http://203.0.113.10/5/index.php?mod=op&code=xjupdate";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));

				String temp = Netlibrary.PostData2Url(api, parames);

				// The parsed result reaches the UI thread through this field, which is written
				// before sendMessage; case 4 of the handler reads it.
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

	class UIHandler extends Handler {

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		public UIHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 4:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				// The request counts as successful only when sys is present and ret equals 100. On
				// success nothing happens beyond hiding the progress bar; any other response shows
				// the requesterror toast.
				if (null != sendFeedBackReturn.getSys()
						&& 100 == sendFeedBackReturn.getSys().getRet()) {

				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
				}

				break;

			// The exception message stored in obj is not shown; the user sees only the generic
			// linkerror text.
			case 30: // 网络请求异常提示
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
