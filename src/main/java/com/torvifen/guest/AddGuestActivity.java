/*
 * Collects a new customer's name, phone, remarks, rank and chosen car model, submits them to a
 * server, and on success opens the sales workbench. Text watchers on the name and phone fields,
 * plus the car choice read in onResume, each recompute whether the submit button is enabled; it
 * needs name, phone and model name to be non-empty. Picking a model sets gotoNext and starts the
 * selection screen, and on return onResume reads the choice from the default shared preferences.
 * Submitting runs CreatCodeThread on a worker thread, which posts the form and always sends
 * exactly one message to UIHandler. UIHandler runs on the main thread, clears the busy flag and
 * acts on the reply.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.home.SaleWorkBenchMainActivity;
import com.torvifen.home.ui.activity.SaleCarStyleSelectionActivity;
import com.torvifen.json.JsonHelper;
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

public class AddGuestActivity extends Activity implements View.OnClickListener {

	private InputMethodManager imm;
	private EditText nameEditText, telEditText, beizhuEditText;
	private Button btn_clear, namebtn_clear;
	private ImageButton gobackButton;
	/**
	 * Compared with the trimmed name after each edit; while it stays empty, the phone-reset branch
	 * in the name watcher does not run.
	 */
	private String tempguestname="";
	private Button creatCodeButton;
	private UIHandler handler;
	private String userid, guestname, telphone;
	private CreatCodeThread creatCodeThread;
	private ProgressDialog prg;
	/**
	 * The parsed server reply is written by the worker thread and read by UIHandler only after
	 * message 24 arrives.
	 */
	private SendFeedBackReturn guestCodeListReturn;
	private ProgressBar progressBar;
	/**
	 * busy blocks a second submission while a request is in flight and is cleared only by
	 * UIHandler. gotoNext is true from opening the car-model screen until the next onResume, and
	 * it also picks the transition in onPause.
	 */
	private boolean busy = false,gotoNext=false;
	private MainReturn returnResult;
	private View carguestView, carstyleView;
	private String carStyle;
	private TextView carStyleTextView;
	/**
	 * The car selection is read back from preferences in onResume and sent with the request. rank
	 * is sent as ctype and stays "4" until another rank tab is checked.
	 */
	private String brand, bname, model, mname, carid, carname,rank="4";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.torvifen.managerclient.R.layout.addguest);
		// initview runs first so every view exists before a listener can touch it; initData then
		// reads the intent extras and creates the handler that the submit thread posts to.
		initview();
		initData();
	}
	
	TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Shows the name clear button only while the field holds at least one character,
			// untrimmed.
			if (s.length() > 0) {
				btn_clear.setVisibility(View.VISIBLE);
			} else {
				btn_clear.setVisibility(View.INVISIBLE);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			// Stores the trimmed name, so a name made only of spaces counts as empty and keeps
			// submit disabled.
			guestname = s.toString().trim();
			
			// If a previous name was recorded and the name now differs, the phone field is
			// re-enabled and emptied, which in turn clears telphone through the phone watcher.
			if(!tempguestname.equals("") && !tempguestname.equals(guestname)){
				telEditText.setEnabled(true);
				telEditText.setText("");
			}
			// Submit is enabled only when name, phone and model name are all non-empty. For
			// example, a name and phone with no model chosen yet leave it disabled with the dimmed
			// background.
			if(guestname==null||guestname.equals("")){
				creatCodeButton
						.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
				creatCodeButton.setEnabled(false);
			}else{
				if(telphone==null||telphone.equals("")){
					creatCodeButton
							.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
					creatCodeButton.setEnabled(false);
				}else{
					if(mname==null||mname.equals("")){
						creatCodeButton
						.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
						creatCodeButton.setEnabled(false);
					}else{
						creatCodeButton
						.setBackgroundResource(R.drawable.nsdk_drawable_rg_line_vertical_night);
						creatCodeButton.setEnabled(true);
					}
				}
			}
		}
	};


	public void initview() {

		// 车型选择——车辆卡片
		carStyleTextView = (TextView) findViewById(com.torvifen.managerclient.R.id.carstyle_tv);

		// 客户姓名
		nameEditText = (EditText) findViewById(com.torvifen.managerclient.R.id.editTextName);
		nameEditText.requestFocus();
		
		// Schedules a one-shot task 500 ms later that fetches the input method manager and asks it
		// to show the keyboard for the name field. imm stays null until then, which is why every
		// keyboard-hiding call first checks it for null.
		Timer timer = new Timer();  
	    timer.schedule(new TimerTask()  
	     {  
	         public void run()  
	         {  
	             imm = (InputMethodManager) nameEditText.getContext().getSystemService(  
	                     Context.INPUT_METHOD_SERVICE);  
	             imm.showSoftInput(nameEditText, 0);  
	         }  
	     }, 500);    //延时500毫秒弹出软键盘  
		
		nameEditText.addTextChangedListener(watcher);
		
		// 客户电话
		telEditText = (EditText) findViewById(com.torvifen.managerclient.R.id.carguestName);
		//备注
		beizhuEditText = (EditText) findViewById(com.torvifen.managerclient.R.id.beizhu_et);
		
		//电话清除
		namebtn_clear=(Button)findViewById(com.torvifen.managerclient.R.id.namebtn_clear);
		// Clearing the phone text fires the phone watcher, so telphone becomes empty and submit is
		// disabled again.
		namebtn_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				telEditText.setText("");
			}
		});
		carguestView = findViewById(com.torvifen.managerclient.R.id.carguest_ll);
		carguestView.setOnClickListener(this);

		gobackButton = (ImageButton) findViewById(R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		
		btn_clear = (Button) findViewById(com.torvifen.managerclient.R.id.btn_clear);
		// Clearing the name fires the name watcher, which empties guestname and disables submit.
		btn_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				nameEditText.setText("");
			}
		});

		// 创建邀请码按钮
		creatCodeButton = (Button) findViewById(com.torvifen.managerclient.R.id.creatcodebutton);
		creatCodeButton.setOnClickListener(this);
		//初始为不可点击
		creatCodeButton
				.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
		// Starts disabled because no field is filled when the screen opens.
		creatCodeButton.setEnabled(false);
		
		
		//设置电话文字变化监听,主要用于清除按钮的显示
		telEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() > 0) {
					namebtn_clear.setVisibility(View.VISIBLE);
				} else {
					namebtn_clear.setVisibility(View.INVISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Same three-field gate as the name watcher, run from the phone side so that whichever
			// field is filled last can enable submit.
			public void afterTextChanged(Editable s) {
				telphone = s.toString().trim();

				if(guestname==null||guestname.equals("")){
					creatCodeButton
							.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
					creatCodeButton.setEnabled(false);
				}else{
					if(telphone==null||telphone.equals("")){
						creatCodeButton
								.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
						creatCodeButton.setEnabled(false);
					}else{
						if(mname==null||mname.equals("")){
							creatCodeButton
							.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
							creatCodeButton.setEnabled(false);
						}else{
							creatCodeButton
							.setBackgroundResource(R.drawable.nsdk_drawable_rg_line_vertical_night);
							creatCodeButton.setEnabled(true);
						}
					}
				}
			}
		});

		//跳转到车型选择页面
		carstyleView = findViewById(com.torvifen.managerclient.R.id.carstyle_ll);
		carstyleView.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(com.torvifen.managerclient.R.id.login_processbar);
		
		
		RadioGroup group = (RadioGroup) this.findViewById(com.torvifen.managerclient.R.id.main_tab_group);
        // Maps the checked tab to the rank string sent as ctype; for example, checking main_tab_b
        // sets rank to "3". An id outside the four cases leaves rank unchanged.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup p1, int p2) {
            	switch (p2) {
				case com.torvifen.managerclient.R.id.main_tab_h:
					rank="1";
					break;
				case com.torvifen.managerclient.R.id.main_tab_a:
					rank="2";
					break;
				case com.torvifen.managerclient.R.id.main_tab_b:
					rank="3";
					break;
				case com.torvifen.managerclient.R.id.main_tab_c:
					rank="4";
					break;
				}
            }
        });
	}

	public void initData() {
		// 从前一个界面获取userid
		userid = getIntent().getExtras().getString("uid");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		// The no-argument Handler constructor binds to the current thread's Looper; because this
		// runs from onCreate, messages are handled on the main thread, where touching views is
		// allowed.
		handler = new UIHandler();
	}

	//重新获得焦点后,读取选择的车型
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reads the selection only after returning from the car-model screen; each key defaults to
		// an empty string, so a missing choice leaves submit disabled.
		if(gotoNext){
			SharedPreferences sprefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			
			brand = sprefs.getString("addbrand", "");
	           bname = sprefs.getString("addbname", "");
	           model = sprefs.getString("addmodel", "");
	           mname = sprefs.getString("addmname", "");
	           carid = sprefs.getString("addcarid", "");
	           carname = sprefs.getString("addcarname", "");
			carStyleTextView.setText(carname);
			// This gate checks carname, telphone and mname, so a chosen model can enable submit
			// only once a phone number is also present.
			if(carname==null||carname.equals("")){
				creatCodeButton
						.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
				creatCodeButton.setEnabled(false);
			}else{
				if(telphone==null||telphone.equals("")){
					creatCodeButton
							.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
					creatCodeButton.setEnabled(false);
				}else{
					if(mname==null||mname.equals("")){
						creatCodeButton
						.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
						creatCodeButton.setEnabled(false);
					}else{
						creatCodeButton
						.setBackgroundResource(R.drawable.nsdk_drawable_rg_line_vertical_night);
						creatCodeButton.setEnabled(true);
					}
				}
			}
			
		}
		// Reset on every resume so that later resumes do not reread the preferences.
		gotoNext=false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Chooses the slide animation: forward when leaving for the car-model screen, the other
		// pair otherwise.
		if(gotoNext){
			// 添加页面转换效果
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, com.torvifen.managerclient.R.anim.push_left_out);
		}else{
			// 添加页面转换效果
			overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in, com.torvifen.managerclient.R.anim.push_right_out);
		}
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.style.ListView_defListItem:
			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			goBack();
			break;

		case com.torvifen.managerclient.R.id.carstyle_ll:
			// Set before starting the activity so that onPause, which runs next, already sees it.
			gotoNext=true;
			Intent carListIntent = new Intent(getApplicationContext(),SaleCarStyleSelectionActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("returnResult", returnResult);
			bundle2.putString("from", "addguest");
			bundle2.putString("uid", userid);
			carListIntent.putExtras(bundle2);
			startActivity(carListIntent);
			break;

		case com.torvifen.managerclient.R.id.carguest_ll:
			if (guestname != null) {
				guestname.equals("");
			}

			break;

		case com.torvifen.managerclient.R.id.creatcodebutton:
			// 添加字段验证，客户姓名
			if (guestname == null || guestname.equals("")) {
				Toast.makeText(this, "\u4eb2\uff0c\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a",
						Toast.LENGTH_SHORT).show();
			} else {
				if (telphone == null || telphone.equals("")) {
					Toast.makeText(this, "\u4eb2\uff0c\u7535\u8bdd\u4e0d\u80fd\u4e3a\u7a7a",
							Toast.LENGTH_SHORT).show();
				} else if (!CSTStringUtil.checkCellPhone(telphone)) {
					Toast.makeText(this,"\u4eb2\uff0c\u7535\u8bdd\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c11\u4f4d\u6570",Toast.LENGTH_SHORT).show();
				} else {
					if (mname == null || mname.equals("")) {
						Toast.makeText(this, "亲，车型不能为空",Toast.LENGTH_SHORT).show();
					}else{
						// A network type of 0 is treated as no connection. The busy flag means
						// repeated taps while a request is running start no extra thread.
						if (CSTNet.getNetType(this) != 0) {
							if (!busy) {
								busy = true;
								progressBar.setVisibility(View.VISIBLE);
								creatCodeThread = new CreatCodeThread();
								// 创建子线程
								new Thread(creatCodeThread).start();
							}
						} else {
							Toast.makeText(this, getString(com.torvifen.managerclient.R.string.neterror),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			break;
		}

	}

	private void goBack() {
		onBackPressed();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	// 创建邀请码线程
	class CreatCodeThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=adduser";
	            // Builds the form fields from the activity's current values; these are read on the
	            // worker thread at the moment it runs.
	            List<NameValuePair> parames = new ArrayList<NameValuePair>();
	            parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
	            parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
	            // The adviser name comes from the default preferences key "name" and is empty if
	            // that key was never stored.
	            String userName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("name","");
	            parames.add(new BasicNameValuePair("advname",userName));
	            parames.add(new BasicNameValuePair("name", guestname));
	            parames.add(new BasicNameValuePair("phone", telphone));
	            parames.add(new BasicNameValuePair("brand", brand));
	            parames.add(new BasicNameValuePair("bname", bname));
	            parames.add(new BasicNameValuePair("model", model));
	            parames.add(new BasicNameValuePair("mname", mname));
	            parames.add(new BasicNameValuePair("carid", carid));
	            parames.add(new BasicNameValuePair("carname", carname));
	            parames.add(new BasicNameValuePair("ctype", rank));
	            // Remarks are sent trimmed, or as an empty string when the field has no text.
	            if(beizhuEditText.getText()!=null){
	            parames.add(new BasicNameValuePair("content",beizhuEditText.getText().toString().trim()));
				}else{
					parames.add(new BasicNameValuePair("content",""));
				}
				// Posting and parsing both sit inside the try, so a network error or a reply that
				// cannot be parsed ends in message 30 carrying the exception message.
				String temp =Netlibrary.PostData2Url(api, parames);
				guestCodeListReturn = JsonHelper.toSendFeedBackReturn(temp);
					msg.what = 24;

			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Sending in finally means exactly one message always reaches UIHandler, so busy
				// and the progress bar are always reset.
				handler.sendMessage(msg);
			}
		}
	}

	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {
			// 30 means the request failed locally and 24 means a reply was parsed; both first
			// clear busy so another submission can be made.
			switch (msg.what) {
			case 30:
				// 出错
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(),getString(com.torvifen.managerclient.R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;

			case 24:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// A sys block with ret 100 counts as success; any other reply is treated as a
				// rejection.
				if (null != guestCodeListReturn.getSys() && 100 == guestCodeListReturn.getSys().getRet()) {

					if (imm != null && imm.isActive()) {
						// Hides the keyboard using the focused view's window token before leaving
						// the screen.
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
					// Opens the workbench with the user id, position 2 and the same MainReturn.
					// Finishing this screen means back does not return to the filled form.
					Intent msgIntent = new Intent(getApplicationContext(),SaleWorkBenchMainActivity.class);
					Bundle msgBundle = new Bundle();
					msgBundle.putString("id", userid);
					msgBundle.putInt("position", 2);
					msgBundle.putSerializable("returnResult", returnResult);
					msgIntent.putExtras(msgBundle);
					startActivity(msgIntent);
					AddGuestActivity.this.finish();

				} else {
					// Shows the server's message centered when one was returned; otherwise the
					// rejection is silent.
					if (null != guestCodeListReturn.getMsg()) {
						Toast toast = Toast.makeText(getApplicationContext(),guestCodeListReturn.getMsg(),Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				break;

			}
		}
	}

}
