/*
 * Shows a form for a guest's name and phone number, checks both on the save button, then posts
 * them with the user id and account ids on a background thread. The two text watchers keep
 * guestname and telphone in step with the fields, so validation reads those fields rather than the
 * views. The worker stores the parsed reply in guestCodeListReturn and sends a message code to
 * UIHandler, which runs on the main thread. On a success reply the handler opens
 * CSTReportGuestDataActivity and closes this screen. The busy flag lets only one save request run
 * at a time.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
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

public class AddReportGuestDataActivity extends Activity implements OnClickListener {
	
	private View carguestView;
	private ImageButton gobackButton;
	private Button btn_clear;
	private ImageButton creatCodeButton;
	private EditText nameEditText;
	private EditText telEditText;
	
	private String guestname;
	private String telphone;
	private String userid;
	private CreatCodeThread creatCodeThread;
	private UIHandler handler;
	private GuestDataReturn guestDataReturn;
	/**
	 * Starts as "", so any non-empty name typed differs from it and enables the phone field in the
	 * name watcher.
	 */
	private String tempguestname = "";
	private Button namebtn_clear;
	private SendFeedBackReturn guestCodeListReturn;
	private MainReturn returnResult ;

	private ProgressBar progressBar;
	/**
	 * Set before a save thread starts and cleared by both UIHandler branches, so repeated taps
	 * while a request is running are ignored.
	 */
	private boolean busy = false;
	
	private InputMethodManager imm;
	private ProgressDialog prg;
	
	/**
	 * Picks the exit animation in onPause; it is reset there after each pause.
	 */
	private boolean gotoNext = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.addguestdata);
		initview();
		initData();
	}
	public void initview(){
		
		 //显示或者隐藏输入法
        Timer timer = new Timer();  
        // The task runs on the Timer's own thread after 500 ms; nameEditText is assigned just
        // after scheduling, so it is set by then. imm is only assigned here, which is why the
        // clear buttons and handler check it for null.
        timer.schedule(new TimerTask(){  
            @Override  
            public void run() {  
            	imm = (InputMethodManager) nameEditText.getContext().getSystemService(Service.INPUT_METHOD_SERVICE); 
                imm.showSoftInput(nameEditText,0);
            }      
        }, 500);  
        nameEditText =  (EditText)findViewById(R.id.editTextName);	
      //获取焦点，弹出键盘
        nameEditText.requestFocus();
		
		
        // The watcher field is built when the activity instance is created, so it already exists
        // when onCreate attaches it here.
        nameEditText.addTextChangedListener(watcher);  

		telEditText = (EditText)findViewById(R.id.carguestName);
		
		
		namebtn_clear =  (Button)findViewById(R.id.namebtn_clear);
		// Clears the phone field; the phone watcher then hides this button and sets telphone to
		// "".
		namebtn_clear.setOnClickListener(new OnClickListener()
	     {

			@Override
			public void onClick(View v) {
				// 显示或者隐藏输入法
			     if (imm != null && imm.isActive()) { 
			    	 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			     }
			     telEditText.setText("");				
			}
	    });
		/*
		 * 客户电话输入框监听
		 * */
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
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}			
			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so a phone entry of spaces only counts as empty when saving.
				telphone = s.toString().trim();
				if (guestname != null && !guestname.equals("")
						&& telphone != null && !telphone.equals("")) {
				}
			}
		});
		
		carguestView = findViewById(R.id.carguest_ll);
		carguestView.setOnClickListener(this);
		
		gobackButton = (ImageButton)findViewById(R.id.RL_start_goal);
		gobackButton.setOnClickListener(this);

		btn_clear = (Button) findViewById(R.id.btn_clear);
		// Clears the name field; the name watcher then hides this button and sets guestname to "".
		btn_clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				    // 显示或者隐藏输入法
				     if (imm != null && imm.isActive()) { 
				    	 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				     }
					 nameEditText.setText("");
				
			}
		});
		
		creatCodeButton = (ImageButton)findViewById(R.id.saveguestdata);
		creatCodeButton.setOnClickListener(this);
				
		progressBar = (ProgressBar)findViewById(R.id.login_processbar);
		
		
	}
	/**
	 * Runs after initview, so the setText calls below fire the watchers already attached and fill
	 * guestname and telphone from the passed-in guest data. The extras must hold "uid",
	 * "returnResult" and a non-null "guestDataReturn".
	 */
	public void initData(){
		
		Bundle b = getIntent().getExtras();
		userid    = b.getString("uid");
		returnResult = (MainReturn)b.getSerializable("returnResult");
		guestDataReturn = (GuestDataReturn)b.getSerializable("guestDataReturn");
		if(guestDataReturn.getName() != null)
		{
			nameEditText.setText(guestDataReturn.getName());
		}
		if(guestDataReturn.getTel() != null)
		{
			telEditText.setText(guestDataReturn.getTel());
		}
		// Built on the main thread in onCreate, so its no-argument constructor ties it to the main
		// looper and handleMessage can touch views.
		handler = new UIHandler();
	}	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this) ;

	}	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// When gotoNext is false, as it is after the reset below, the right-slide pair is used.
		if (gotoNext) {	
	    	overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
	     }else {	
	    	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	     }
		gotoNext = false;	
	     	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {				
		case R.id.RL_start_goal:
			// 显示或者隐藏输入法
		     if (imm != null && imm.isActive()) { 
		    	 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		     }
			goBack();
			break;
		case R.id.saveguestdata:
			// Checks run in this order: name present, phone present, phone format, no special
			// characters in the name. Only the first failing check shows its toast, so with an
			// empty name and a bad phone, only the empty-name message appears.
			if(guestname != null && !guestname.equals("")){
				if(telphone != null && !telphone.equals("")){
					if (CSTStringUtil.checkCellPhone(telphone)) {
						if (CSTStringUtil.contains(guestname)) {
							Toast.makeText(this, "亲，名字不能含特殊字符",Toast.LENGTH_SHORT).show();
						} else {
							// A return of 0 from getNetType leads to the network-error toast and
							// no request is sent.
							if(CSTNet.getNetType(this) != 0)
							{
								// A tap during a running save is dropped silently; the progress
								// bar already shows.
								if (!busy) {
									busy = true;
									progressBar.setVisibility(View.VISIBLE);
									this.creatCodeThread = new CreatCodeThread();
									new Thread(creatCodeThread).start();
								}
							}else{
								Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						Toast.makeText(this, "亲，电话格式不正确，11位数", Toast.LENGTH_SHORT).show();
					}
						
				}else{
					Toast.makeText(this, "亲，电话不能为空", Toast.LENGTH_SHORT).show();
				}				
			}else{
				Toast.makeText(this, "亲，姓名不能为空", Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}
	/**
	 * Keeps guestname up to date and shows the clear button only while the name field holds text.
	 */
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
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			guestname = s.toString().trim();
			// For example, typing "Li" gives "Li", which differs from "", so the phone field is
			// enabled.
			if(!tempguestname.equals(guestname)){
				telEditText.setEnabled(true);
			}
			
			if (guestname != null && !guestname.equals("")
					&& telphone != null && !telphone.equals("")) {
			}
		}
	};	
	private void goBack(){
		onBackPressed();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Runs off the main thread. It reads guestname, telphone, userid and returnResult as they were
	 * when the thread started, and hands its result back only through handler.
	 */
	class CreatCodeThread implements Runnable{

		public void run() {

			// 获取返回数据，显示
			Message msg = new Message();
			try {
	            String api = "http://203.0.113.10/5/index.php?mod=user&code=supdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));			
				SharedPreferences mySharedPreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());   
				String roleCode = mySharedPreferences.getString("rolecode", "");
				// Only the role codes "3" and "6" from default preferences add a menuid parameter;
				// any other value, including a missing one read as "", sends none.
				if (roleCode.equals("3")||roleCode.equals("6")) {
					parames.add(new BasicNameValuePair("menuid", roleCode));	
				}

				parames.add(new BasicNameValuePair("uid", userid));
				parames.add(new BasicNameValuePair("tel", telphone));
				parames.add(new BasicNameValuePair("name", guestname));
				
                String temp =   Netlibrary.PostData2Url(api, parames);
				// This field is written here on the worker thread and read in UIHandler after
				// message 24 arrives.
				guestCodeListReturn = JsonHelper.toSendFeedBackReturn(temp);
				
				// Code 24 means the post and parse finished without an exception; the reply may
				// still report failure.
				msg.what=24;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what=30;
			}
			finally{
				// Sent in finally, so the handler always gets either 24 or 30 and busy is always
				// cleared.
				handler.sendMessage(msg);// 执行Handler的sendMessage(msg)方法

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
		/**
		 * 接收处理返回的消息
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 24:
				
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				
				// A reply counts as saved only when it has a sys part whose ret is 100. Any other
				// value, or no sys part, keeps the user on the form with a retry toast.
				if (guestCodeListReturn.getSys() == null
					|| 100 != guestCodeListReturn.getSys().getRet()) {
					Toast t = Toast.makeText(getApplicationContext(),"资料保存失败，请重试", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				} else {
					// 显示或者隐藏输入法
				     if (imm != null && imm.isActive()) { 
				    	 imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				     }
					Intent mIntent = new Intent(getApplicationContext(),CSTReportGuestDataActivity.class);
					Bundle  bundle = new Bundle();
					bundle.putString("uid", userid);
					bundle.putSerializable("returnResult", returnResult);
					mIntent.putExtras(bundle);
	                startActivity(mIntent);
	                // Finishing removes the form from the back stack, so Back from the report
	                // screen skips it.
	                finish();

				}
				break;		
			// Code 30 carries the exception message in msg.obj, but only the generic link-error
			// string is shown.
			case 30:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();			
				break;				 
			default:
				break;
			}
		}
	}
}
