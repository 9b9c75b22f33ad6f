/*
 * Shows a form for editing a guest's name and phone, prefilled from the launching intent, and
 * submits them to a server. Tapping save checks the input on the UI thread, then starts a
 * background Runnable that posts the fields along with ids from the passed MainReturn and a stored
 * role code. The result comes back through UIHandler as message 24 or 30. The busy flag is set
 * before the thread starts and cleared in the handler, so a second submission cannot start while
 * one is running. Both a successful save and going back start CSTGuestDataActivity with the same
 * uid and returnResult extras, then finish this screen.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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

public class AddGuestDataActivity extends Activity implements View.OnClickListener {
	// 返回按钮
	private ImageButton gobackButton;
	private ImageButton creatCodeButton;
	private Button namebtn_clear;
	private Button btn_clear;
	/**
	 * The text watchers keep trimmed copies of both fields here, and save validates and sends
	 * these copies rather than reading the EditTexts.
	 */
	private String telphone;
	private String guestname;
	private EditText nameEditText;
	private EditText telEditText;
	private View carguestView;
	private String userid;

	private CreatCodeThread creatCodeThread;
	private SendFeedBackReturn guestCodeListReturn;
	private UIHandler handler;

	private InputMethodManager imm;
	
	/**
	 * Each new name is compared against this value. While it holds "", any non-empty name
	 * re-enables the phone field.
	 */
	private String tempguestname="";//原姓名
	private GuestDataReturn guestDataReturn;
	private boolean busy = false;
	private ProgressDialog prg;

	private MainReturn returnResult;
	private ProgressBar progressBar;
	
	/**
	 * Read in onPause to pick the transition animation, then reset there so only the next pause
	 * uses it.
	 */
	private boolean gotoNext=false;//是否是要进入下个页面，用于调回页面时的动画


	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addguestdata);
		initview();
		initData();
	}

	public void initview() {

		nameEditText = (EditText) findViewById(R.id.editTextName);
		nameEditText.requestFocus();
		// The keyboard request waits 500 ms on a Timer. imm is assigned only when that task runs,
		// so the clear buttons check it for null first.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				imm = (InputMethodManager) nameEditText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(nameEditText, 0);
			}
		}, 500);

		// The watcher field is declared below, but field initializers run before onCreate, so it
		// is already non-null here.
		nameEditText.addTextChangedListener(watcher);

		telEditText = (EditText) findViewById(R.id.carguestName);
		namebtn_clear = (Button) findViewById(R.id.namebtn_clear);
		namebtn_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imm != null && imm.isActive())
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// namebtn_clear empties the phone field, not the name field; its visibility
				// follows the phone text.
				telEditText.setText("");
			}

		});
		carguestView = findViewById(R.id.carguest_ll);
		carguestView.setOnClickListener(this);
		gobackButton = (ImageButton) findViewById(R.id.back);
		gobackButton.setOnClickListener(this);

		btn_clear = (Button) findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imm != null && imm.isActive())
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				nameEditText.setText("");
			}

		});

		creatCodeButton = (ImageButton) findViewById(R.id.saveguestdata);
		creatCodeButton.setOnClickListener(this);
		telEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					namebtn_clear.setVisibility(View.VISIBLE);
				} else {
					namebtn_clear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Updates the phone value that the save branch of onClick checks and that the
				// worker thread sends.
				telphone = s.toString().trim();
				if (guestname != null && !guestname.equals("")
						&& telphone != null && !telphone.equals("")) {
				}
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}

	public void initData() {

		// 获取登陆id
		userid = getIntent().getExtras().getString("uid");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");

		// 获取保存信息
		guestDataReturn = (GuestDataReturn) getIntent().getExtras()
				.getSerializable("guestDataReturn");

		// guestDataReturn must be present. setText fires the watchers, which fill guestname and
		// telphone, so prefilled values can be saved without retyping.
		if (this.guestDataReturn.getName() != null)
			nameEditText.setText(this.guestDataReturn.getName());
		if (this.guestDataReturn.getTel() != null)
			telEditText.setText(this.guestDataReturn.getTel());

		// Constructed on the main thread, so messages posted from the worker are handled on that
		// thread and may touch views.
		handler = new UIHandler();

	}

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				btn_clear.setVisibility(View.VISIBLE);
			} else {
				btn_clear.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			guestname = s.toString().trim();
			// Unlike the phone watcher, this one also sets the name field's clear-button
			// visibility and can re-enable the phone field.
			if(!tempguestname.equals(guestname))
				telEditText.setEnabled(true);
			if (guestname != null && !guestname.equals("") && telphone != null
					&& !telphone.equals("")) {

			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟数据统计
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 友盟数据统计
		MobclickAgent.onPause(this);
		// Runs on every pause. Without gotoNext set, the right-push pair is used, which is what
		// goBack and a successful save trigger.
		if(gotoNext){
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
		}else{
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		gotoNext=false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (imm != null && imm.isActive())
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			goBack();
			break;
		case R.id.saveguestdata:
			// Checks run in order: name present, phone present, phone format, special characters
			// in the name, then network. Only the first failure shows a toast; for example, an
			// empty name with a valid phone shows only the name message.
			if (guestname != null && !guestname.equals("")) {
				if (telphone != null && !telphone.equals("")) {
					if (CSTStringUtil.checkCellPhone(telphone)) {
						if (CSTStringUtil.contains(guestname)) {
							Toast.makeText(this, "亲，名字不能含特殊字符",
									Toast.LENGTH_SHORT).show();
						} else {
							// A network type of 0 is treated as no connection, and no request is
							// made.
							if (CSTNet.getNetType(this) != 0) {
								// Ignores repeat taps while a request is pending; busy is cleared
								// only in UIHandler.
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
					} else {
						Toast.makeText(this, "亲，电话格式不正确，11位数",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "亲，电话不能为空", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "亲，姓名不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 内部类实现Runnable运行联网程序
	 * 
	 */
	class CreatCodeThread implements Runnable {
		@Override
		public void run() {
			String temp = "";
			// Created before the try so the finally block can always send it, whatever happens.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=supdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();

				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				SharedPreferences auth = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String roleCode = auth.getString("rolecode", "");
				// menuid is added only for role codes "3" or "6"; the default "" adds nothing.
				if (roleCode.equals("3") || roleCode.equals("6"))
					parames.add(new BasicNameValuePair("menuid", roleCode));

				parames.add(new BasicNameValuePair("uid", userid));
				parames.add(new BasicNameValuePair("tel", telphone));
				parames.add(new BasicNameValuePair("name", guestname));

				temp = Netlibrary.PostData2Url(api, parames);
				// The parsed reply is stored in a field that UIHandler reads after receiving
				// message 24. The message is sent only after this assignment.
				guestCodeListReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 24;

			} catch (Exception ex) {
				// The return below still runs the finally block, so message 30 carrying the
				// exception text is always delivered and clears busy.
				msg.obj = ex.getMessage();
				msg.what = 30;
				return;
			} finally {
				handler.sendMessage(msg);
			}

		}
	}

	class UIHandler extends Handler {
		public UIHandler() {
			super();
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msgs) {
			switch (msgs.what) {
			case 24:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// Counts as success only when sys is present and ret equals 100. Any other parsed
				// reply shows the save-failed toast and keeps the form open for a retry.
				if (guestCodeListReturn.getSys() != null
						&& 100 == guestCodeListReturn.getSys().getRet()) {
					if (imm != null && imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
					}
					Intent intent = new Intent(getApplicationContext(),
							CSTGuestDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", userid);
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					startActivity(intent);
					AddGuestDataActivity.this.finish();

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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through goBack, so the previous screen is restarted
		// with its extras instead of just popping this one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Builds the same uid and returnResult bundle as the success path, so the list screen gets
	 * identical input whichever way this screen closes.
	 */
	private void goBack() {
		Intent intent = new Intent(getApplicationContext(),
				CSTGuestDataActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("uid", userid);
		bundle.putSerializable("returnResult", returnResult);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
