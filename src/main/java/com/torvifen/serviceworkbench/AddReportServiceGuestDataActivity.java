/*
 * Edits a guest's name and phone number, prefilled from the launching intent, and saves them to
 * the server. Text watchers keep the trimmed field values in guestname and telphone, and the clear
 * buttons show only while a field has text. A save tap validates those values and sets busy, then
 * runs CreatCodeThread on a new thread. That thread stores the parsed reply in guestCodeListReturn
 * and posts what 24 or 30 to UIHandler. On the UI thread, the handler clears busy and then either
 * opens CSTReportServiceGuestDataActivity or shows a toast.
 */
package com.torvifen.serviceworkbench;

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
import android.view.View;
import android.view.View.OnClickListener;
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

public class AddReportServiceGuestDataActivity extends Activity implements OnClickListener {

	private EditText nameEditText;
	private EditText telEditText;
	private ProgressBar progressBar;
	private InputMethodManager imm;
	/**
	 * Set on the UI thread before the request thread starts and cleared only in UIHandler, so
	 * repeated save taps start no second request while one is pending.
	 */
	private boolean busy = false;
	/**
	 * Nothing in the shown code reassigns this, so any non-empty trimmed name differs from it and
	 * re-enables the phone field.
	 */
	private String tempguestname = "";

	private String userid;
	/**
	 * Both stay null until their field's text changes, because only the afterTextChanged watchers
	 * assign them.
	 */
	private String guestname;
	private String telphone;

	/**
	 * Written by the request thread before it sends message 24 and read by the handler after that
	 * message arrives, so the read sees the new reply.
	 */
	private SendFeedBackReturn guestCodeListReturn;
	private ProgressDialog prg;
	private UIHandler handler;

	private MainReturn returnResult;
	private Button btn_clear;
	private ImageButton gobackButton;
	private ImageButton creatCodeButton;
	private Button namebtn_clear;
	private CreatCodeThread creatCodeThread;
	private GuestDataReturn guestDataReturn;
	private View carguestView;
	/**
	 * Only its declaration and onPause assign it, and onPause resets it to false after choosing a
	 * transition.
	 */
	private boolean gotoNext = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addguestdata);
		// The watchers are attached in initview, so the setText calls in initData fire them and
		// fill guestname and telphone from the prefilled values.
		initview();
		initData();

	}

	public void initview() {
		nameEditText = (EditText) findViewById(R.id.editTextName);
		nameEditText.requestFocus();
		// 延迟0.5s显示输入法
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer runs on its own thread, so imm stays null for the first 500 ms and the
				// clear buttons skip hiding the keyboard until then.
				imm = (InputMethodManager) nameEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(nameEditText, 0);
			}

		}, 500);

		nameEditText.addTextChangedListener(watcher);
		telEditText = (EditText) findViewById(R.id.carguestName);

		namebtn_clear= (Button) findViewById(R.id.namebtn_clear);
		namebtn_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					if (imm != null && imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				// The phone watcher then hides this button and sets telphone to an empty string.
				telEditText.setText("");
			}
		});

		carguestView = findViewById(R.id.carguest_ll);
		carguestView.setOnClickListener(this);

		gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		btn_clear = (Button) findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				nameEditText.setText("");
			}
		});
		creatCodeButton = (ImageButton) findViewById(R.id.saveguestdata);
		creatCodeButton.setOnClickListener(this);
		telEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					namebtn_clear.setVisibility(View.VISIBLE);
				} else {
					namebtn_clear.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Trimming turns an all-space entry such as "  " into "", which the save check
				// rejects as empty.
				telphone = s.toString().trim();
				if (guestname != null && !guestname.equals("") && telphone != null && !telphone.equals("")) {
				}
			}
		});


		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}

	public void initData() {
		// Assumes the intent carries extras and a guestDataReturn, because both are dereferenced
		// without a null check.
		userid = getIntent().getExtras().getString("uid");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		guestDataReturn = (GuestDataReturn) getIntent().getExtras().getSerializable("guestDataReturn");
		// Only non-null values are copied, so a missing name or phone leaves that field empty.
		if(guestDataReturn.getName()!=null){
			nameEditText.setText(guestDataReturn.getName());
		}
		if(guestDataReturn.getPhone()!=null){
			telEditText.setText(guestDataReturn.getPhone());
		}

		handler = new UIHandler();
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
		// gotoNext selects the forward slide transition; otherwise the backward push-right pair is
		// used.
		if (gotoNext) {
			this.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
		} else {
			this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		gotoNext = false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case com.baidu.navisdk.R.style.ListView_defListItem:
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				goBack();
				break;
			case R.id.saveguestdata:
				// The checks run in order, and the first one that fails shows its toast and stops:
				// name present, phone present, name free of special characters, valid phone,
				// network available, not busy. For example, name "Li" with phone "123" passes the
				// first three and stops at the phone format toast.
				if (guestname != null && !guestname.equals("")) {
					if (telphone == null || telphone.equals("")) {
						Toast toast=	Toast.makeText(this,"亲，电话不能为空",Toast.LENGTH_SHORT);
						toast.show();
					}else{
						if(CSTStringUtil.contains(guestname)){
							Toast toast=	Toast.makeText(this,"亲，名字不能含特殊字符",Toast.LENGTH_SHORT);
							toast.show();

						}else {
							if(CSTStringUtil.checkCellPhone(telphone)){
								// A network type of 0 is treated as having no connection.
								if (CSTNet.getNetType(this) != 0) {
									if(!busy){
										busy = true;
										progressBar.setVisibility(View.VISIBLE);
										creatCodeThread = new CreatCodeThread();
										// 网络请求在子线程中进行，避免阻塞UI线程
										new Thread(creatCodeThread).start();
									}
								}else{
									Toast.makeText(this,getString(R.string.neterror), Toast.LENGTH_SHORT).show();
								}

							}else{
								Toast.makeText(this,"亲，电话格式不正确，11位数",Toast.LENGTH_SHORT).show();
							}
						}
					}
				}else{
					Toast toast=	Toast.makeText(this,"亲，姓名不能为空",Toast.LENGTH_SHORT);
					toast.show();
				}

				break;
		}
	}

	private void goBack() {
		// Leaves the screen through the normal back handling.
		onBackPressed();  
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0) {
				btn_clear.setVisibility(View.VISIBLE);
			} else {
				btn_clear.setVisibility(View.INVISIBLE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			guestname = s.toString().trim();
			// Any name that differs from tempguestname, after trimming, enables the phone field.
			if(!tempguestname.equals(guestname)){
				telEditText.setEnabled(true);
			}
			if (guestname != null && !guestname.equals("") && telphone != null && !telphone.equals("")) {
			}

		}
	};


	class CreatCodeThread implements Runnable {
		public void run() {
			// Created before the try so that the finally block sends exactly one message, 24 on
			// success or 30 on any exception.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=aupdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String roleCode=preferences.getString("rolecode", "");
				// menuid is sent only for role codes 4, 15, 9 and 10; a missing preference reads
				// as "" and omits it.
				if(roleCode.equals("4")||roleCode.equals("15")||roleCode.equals("9")||roleCode.equals("10")){
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}
				parames.add(new BasicNameValuePair("uid", userid));
				parames.add(new BasicNameValuePair("phone", telphone));
				parames.add(new BasicNameValuePair("uname", guestname));

				// A failure in either the post or the JSON parse lands in the catch, and the
				// exception text goes into msg.obj.
				String temp = Netlibrary.PostData2Url(api, parames);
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
	 * initData builds this with the no-argument constructor on the UI thread, so messages are
	 * handled on the main looper and views can be touched here.
	 */
	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 24:
					// Cleared before the reply is checked, so a rejected save can be retried at
					// once.
					busy = false;
					progressBar.setVisibility(View.INVISIBLE);
					// The save counts as successful only when the sys block is present and its ret
					// equals 100; a null sys also shows the failure toast and leaves the form as
					// it was.
					if (guestCodeListReturn.getSys() != null && 100 == guestCodeListReturn.getSys().getRet()) {
						if (imm != null && imm.isActive()) {
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						}
						// Passes on uid and returnResult but not guestDataReturn, then finishes,
						// so back navigation from the next screen skips this form.
						Intent intent = new Intent(getApplicationContext(), CSTReportServiceGuestDataActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("uid", userid);
						bundle.putSerializable("returnResult", returnResult);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					} else {
						Toast toast = Toast.makeText(getApplicationContext(), "资料保存失败，请重试", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					break;

				case 30:// 联网失败
					// Network and parse failures both end here, and they also clear busy so that
					// the user can try again.
					busy = false;
					progressBar.setVisibility(View.INVISIBLE);
					Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

}
