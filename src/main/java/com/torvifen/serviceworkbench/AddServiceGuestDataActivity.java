/*
 * Collects a customer's name and mobile number, prefilled from the GuestDataReturn passed in the
 * launching Intent, and saves them to the server. Two TextWatchers keep the guestname and telphone
 * fields in step with the edit boxes and show or hide each box's clear button. A save click checks
 * both values in order, then runs a CreatCodeThread on a background thread, guarded by the busy
 * flag. The thread reports back through UIHandler, which on success returns to
 * CSTServiceGuestDataActivity with the same uid and MainReturn. The back key and the back button
 * both take the same route through goBack.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.GuestDataReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.CSTStringUtil;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddServiceGuestDataActivity extends Activity implements
		View.OnClickListener {

	/**
	 * 返回按键
	 */
	private ImageButton gobackButton;
	/**
	 * 保存资料按钮
	 */
	private ImageButton creatCodeButton;
	/**
	 * 联网处理类
	 */
	private CreatCodeThread creatCodeThread;
	/**
	 * 是否处于联网状态
	 */
	private boolean busy = false;
	/**
	 * 处理返回数据
	 */
	private UIHandler handler;
	/**
	 * Session data from the Intent; its aid and advid go into the save request, and it is handed
	 * back unchanged when this page returns to the list page.
	 */
	private MainReturn returnResult;
	private GuestDataReturn guestDataReturn;
	private EditText nameEditText;
	private EditText telEditText;
	private View carguestView;
	/**
	 * 保存资料返回实体
	 */
	private SendFeedBackReturn guestCodeListReturn;
	/**
	 * 当前绑定用户登录帐户
	 */
	private String userid;
	/**
	 * Assigned only when the delayed keyboard task runs, so every hide-keyboard call checks it for
	 * null first.
	 */
	private InputMethodManager imm;
	/**
	 * 客户姓名
	 */
	private String guestname;
	/**
	 * 客户电话
	 */
	private String telphone;
	private Button btn_clear;
	private ProgressBar progressBar;
	private Button namebtn_clear;
	/**
	 * 是否过度到下一页面
	 */
	private boolean gotoNext = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addguestdata);
		// initview must run before initData, because initData writes into the edit boxes that
		// initview looks up and wires to watchers.
		initview();
		initData();
	}

	/**
	 * 初始化视图
	 */
	public void initview() {
		nameEditText = (EditText) findViewById(R.id.editTextName);
		nameEditText.requestFocus();
		// Shows the soft keyboard for the name box 500 ms later on a Timer thread; that task is
		// also the only place imm is set.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// 弹出软键盘

				imm = (InputMethodManager) nameEditText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(nameEditText, 0);
			}
		}, 500);
		// Registered before initData fills the box, so a prefilled name also passes through the
		// watcher and ends up in guestname.
		nameEditText.addTextChangedListener(watcher);
		telEditText = (EditText) findViewById(R.id.carguestName);
		namebtn_clear = (Button) findViewById(R.id.namebtn_clear);
		// Hides the keyboard if it is open, then empties the phone box; the phone watcher then
		// hides this button again.
		namebtn_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消软键盘
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}

				telEditText.setText("");
			}
		});
		carguestView = findViewById(R.id.carguest_ll);
		carguestView.setOnClickListener(this);
		gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		btn_clear = (Button) findViewById(R.id.btn_clear);
		// Hides the keyboard if it is open, then empties the name box; the name watcher then
		// clears guestname and hides this button.
		btn_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消软键盘
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}

				nameEditText.setText("");
			}
		});
		creatCodeButton = (ImageButton) findViewById(R.id.saveguestdata);
		creatCodeButton.setOnClickListener(this);
		// Phone box watcher: shows namebtn_clear only while the box has text and stores the
		// trimmed text in telphone, so a prefilled phone from initData also reaches telphone.
		telEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if (arg0.length() > 0) {
					namebtn_clear.setVisibility(View.VISIBLE);
				} else {
					namebtn_clear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				telphone = arg0.toString().trim();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);

	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// 获取用户ID
		userid = getIntent().getExtras().getString("uid");
		// 主实体类
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		// 客户数据类
		guestDataReturn = (GuestDataReturn) getIntent().getExtras()
				.getSerializable("guestDataReturn");

		// The guestDataReturn extra must be present; only non-null name and phone are copied in,
		// and the watchers then set guestname and telphone from them.
		if (guestDataReturn.getName() != null) {
			nameEditText.setText(guestDataReturn.getName());
		}
		if (guestDataReturn.getPhone() != null) {
			telEditText.setText(guestDataReturn.getPhone());
		}
		// 处理返回数据
		handler = new UIHandler();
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

		// Picks the exit animation from gotoNext, then resets the flag so the next pause starts
		// from the default.
		if (gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		gotoNext = false;

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:

			// 取消软键盘
			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}

			goBack();
			break;
		case R.id.saveguestdata:

			// Checks run in order and stop at the first failure: empty name, empty phone, phone
			// format per CSTStringUtil.checkCellPhone, then special characters in the name. For
			// example, a name with phone "123" shows the format toast and sends no request.
			if (guestname == null || guestname.equals("")) {
				Toast.makeText(this, "亲，姓名不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (telphone == null || telphone.equals("")) {
					Toast.makeText(this, "亲，电话不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!CSTStringUtil.checkCellPhone(telphone)) {
						Toast.makeText(this, "亲，电话格式不正确，11位数",
								Toast.LENGTH_SHORT).show();
					} else {
						if (CSTStringUtil.contains(guestname)) {
							Toast.makeText(this, "亲，名字不能含特殊字符",
									Toast.LENGTH_SHORT).show();
						} else {
							// 0 表示无网络
							if (CSTNet.getNetType(this) != 0) {
								// busy stays true until UIHandler handles the reply, so repeated
								// taps while a save is in flight start no second thread.
								if (!busy) {
									busy = true;
									progressBar.setVisibility(View.VISIBLE);
									creatCodeThread = new CreatCodeThread();
									new Thread(creatCodeThread).start();
								}
							} else {
								Toast.makeText(this,
										getString(R.string.neterror),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * 点击返回键触发事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回上一级页面
	 */
	private void goBack() {
		// Rebuilds the Intent for CSTServiceGuestDataActivity with only uid and returnResult, then
		// finishes so this page leaves the back stack.
		gotoNext = false;
		Intent intent = new Intent(getApplicationContext(),
				CSTServiceGuestDataActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("uid", userid);
		bundle.putSerializable("returnResult", returnResult);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 联网保存客户资料 mod=user&code=aupdate
	 */
	class CreatCodeThread implements Runnable {
		@Override
		public void run() {
			// The Message is sent in finally, so the UI always hears back: what 24 after a parsed
			// reply, or 30 with the exception message on any failure.
			Message msg = new Message();
			try {
				// 联网的URL
				String api = "http://203.0.113.1/5/index.php?mod=user&code=aupdate";
				// 封装请求参数
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String roleCode = settings.getString("rolecode", "");
				// Only the stored role codes 4, 15, 9 and 10 add a menuid parameter; any other
				// value, including the empty default, leaves it out.
				if (roleCode.equals("4") || roleCode.equals("15")
						|| roleCode.equals("9") || roleCode.equals("10")) {
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}
				parames.add(new BasicNameValuePair("uid", userid));
				// telphone and guestname are read on the worker thread as they stand when the
				// thread runs, not as they were at the click.
				parames.add(new BasicNameValuePair("phone", telphone));
				parames.add(new BasicNameValuePair("uname", guestname));

				// 联网得到数据
				String temp = Netlibrary.PostData2Url(api, parames);
				// The parsed reply goes into a field rather than the Message, so UIHandler reads
				// guestCodeListReturn once it receives what 24.
				guestCodeListReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 24;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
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
			case 24:
				// Both cases clear busy and hide the progress bar, so the save button works again
				// after any reply.
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// Success requires sys to be present and its ret to equal 100; anything else,
				// including a missing sys, shows a centred retry toast and stays on the page.
				if (guestCodeListReturn.getSys() != null
						&& 100 == guestCodeListReturn
								.getSys().getRet()) {
					// 取消软键盘
					if (imm != null && imm.isActive()) {
						// Hides the keyboard using the window token of whichever view has focus.
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
					}
					Intent intent = new Intent(getApplicationContext(),
							CSTServiceGuestDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", userid);
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"资料保存失败，请重试", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;
			case 30:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

	/**
	 * Name box watcher: shows btn_clear only while the box has text and stores the trimmed text in
	 * guestname, which both the save checks and the request read.
	 */
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable edt) {
			// 取出当前编辑框内容
			guestname = edt.toString().trim();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			if (arg0.length() > 0) {
				btn_clear.setVisibility(View.VISIBLE);
			} else {
				btn_clear.setVisibility(View.INVISIBLE);

			}
		}
	};

}
