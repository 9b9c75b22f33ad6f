/*
 * Collects a licence plate, an owner name and a car model, then asks a server to create a code for
 * that car and opens GuestCodeActivity. Editing the plate clears any earlier owner lookup.
 * Focusing or tapping the owner row runs SearchCarNOThread, which fills in and locks the owner
 * name when the server knows it. The model comes back from CarStyleSelectionActivity through
 * default shared preferences, read in onResume only after gotoNext was set. Worker threads post
 * results to UIHandler by message code (4 search, 24 create, 30 failure), and the shared busy flag
 * keeps only one request running at a time.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.GuestCodeListReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SearchCarNOReturn;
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

public class AddGuestCodeActivity extends Activity implements View.OnClickListener{
	private EditText carnoEditText;
	/**
	 * Plate for which an owner name was last found and locked. It starts empty, so the first plate
	 * text differs from it and re-enables the name field.
	 */
	private String tempcarno = "";
	private EditText carguesEditText;
	private TextView noticeTextView;
	private EditText carStyleEditText;
	private ProgressBar progressBar;
	private InputMethodManager imm;
	private Button btn_clear;
	private Button creatCodeButton;
	private ImageButton gobackButton;
	private View carguestView;
	private View carstyleView;
	private String carnoheader;
	/**
	 * Trimmed plate text kept current by watcher, including the prefill that initData sets. Both
	 * worker threads read it.
	 */
	private String carno;
	private String userid;
	private UIHandler handler;
	/**
	 * Supplied by the caller and forwarded to the next activities. Its aid goes into both server
	 * requests.
	 */
	private MainReturn returnResult;
	private SearchCarNOThread searchCarNOThread;
	private CreatCodeThread creatCodeThread;
	/**
	 * Written on the search worker thread and read on the main thread after message 4. Creating a
	 * code requires it to be non-null, so a lookup must have finished first.
	 */
	private SearchCarNOReturn searchCarNOReturn;
	private GuestCodeListReturn guestCodeListReturn;
	private String caruserName;
	private String carStyle;
	/**
	 * Set only from shared preferences when returning from model selection, together with brand,
	 * bname and model. While it is empty, the create button stays disabled.
	 */
	private String mname;
	private Button namebtn_clear;
	private ProgressDialog prg; 
	/**
	 * Set before either worker starts and cleared in every UIHandler case, so extra taps while a
	 * request runs do nothing.
	 */
	private boolean busy = false;
	/**
	 * True only between tapping the model row and the next onResume. It picks the pause transition
	 * and gates the preference read.
	 */
	private boolean gotoNext = false;
	private String brand;
	private String bname;
	private String model;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.torvifen.managerclient.R.layout.addguestcode);
		// initview must run first: the prefill set in initData fires watcher, which uses the clear
		// and create buttons found in initview.
		initview();
		initData();
	}
	
	/**
	 * 设置控件
	 */
	public void initview(){
		carnoEditText = (EditText)findViewById(com.torvifen.managerclient.R.id.editTextName);
		carnoEditText.requestFocus();		
		// Shows the keyboard for the plate field 500 ms later from a Timer thread. imm is first
		// assigned there, which is why the clear handlers check it for null.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				imm = (InputMethodManager) carnoEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(carnoEditText, 0);
			}
		}, 500);
		carnoEditText.addTextChangedListener(watcher);
		
		carStyleEditText = (EditText)findViewById(com.torvifen.managerclient.R.id.carstyle_tv);
		noticeTextView = (TextView)findViewById(com.torvifen.managerclient.R.id.notice_tv);
		carguesEditText = (EditText)findViewById(com.torvifen.managerclient.R.id.carguestName);
		namebtn_clear = (Button)findViewById(com.torvifen.managerclient.R.id.namebtn_clear);
		namebtn_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(imm != null && imm.isActive()){
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				carguesEditText.setText("");
			}
		});
		carguestView = findViewById(com.torvifen.managerclient.R.id.carguest_ll);
		carguestView.setOnClickListener(this);
		// The back control is looked up with R.style.ListView_defListItem, and onClick switches on
		// the same constant.
		gobackButton = (ImageButton)findViewById(R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		btn_clear = (Button)findViewById(com.torvifen.managerclient.R.id.btn_clear);
		btn_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(imm != null && imm.isActive()){
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				carnoEditText.setText("");
				noticeTextView.setVisibility(View.GONE);
			}
		});
		creatCodeButton = (Button)findViewById(com.torvifen.managerclient.R.id.creatcodebutton);
		creatCodeButton.setOnClickListener(this);
		creatCodeButton.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
		// The create button starts disabled. Each text watcher re-enables it only when plate,
		// owner name and model name are all non-empty, swapping between the two drawables.
		creatCodeButton.setEnabled(false);
		carguesEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus repeats the lookup from tapping the owner row. An empty plate does
				// nothing. A plate that fails all seven CSTStringUtil checks shows a notice.
				// Otherwise a cancelable spinner shows while SearchCarNOThread runs.
				if(hasFocus){
					if(carno == null || carno.equals("")){
						return;
					}
					if(!CSTStringUtil.checkCarNO(carno) && !CSTStringUtil.checkOneCarNO(carno) && !CSTStringUtil.checkTwoCarNO(carno) &&
							!CSTStringUtil.checkThreeCarNO(carno) && !CSTStringUtil.checkFourCarNO(carno) && !CSTStringUtil.checkFiveCarNO(carno) && !CSTStringUtil.checkSixCarNO(carno)){
						noticeTextView.setVisibility(View.VISIBLE);
						noticeTextView.setText("亲，车牌格式不正确！");
						return;
					}else{
						noticeTextView.setText("");
					}
					// A network type of 0 is treated as offline and only shows a toast.
					if(CSTNet.getNetType(getApplicationContext()) != 0){
						if(!busy){
							busy = true;
							prg = new ProgressDialog(AddGuestCodeActivity.this);
							prg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							prg.setMessage("正在查找对应车主，请稍候");
							prg.setCancelable(true);
							prg.show();
							
							searchCarNOThread = new SearchCarNOThread();
							new Thread(searchCarNOThread).start();
						}
					}else{
						Toast.makeText(
								getApplicationContext(), getString(com.torvifen.managerclient.R.string.neterror),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		carguesEditText.addTextChangedListener(new TextWatcher() {
			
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
				// Recomputes the create button from plate, this name and mname. For example, with
				// a plate entered, name "A" and mname empty, the button stays disabled.
				caruserName = s.toString().trim();
				if(carno == null || carno.equals("")){
					creatCodeButton.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
					creatCodeButton.setEnabled(false);
				}else{
					if(caruserName == null || caruserName.equals("")){
						creatCodeButton.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
						creatCodeButton.setEnabled(false);
					}else{
						if(mname == null || mname.equals("")){
							creatCodeButton.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
							creatCodeButton.setEnabled(false);
						}else{
							creatCodeButton.setBackgroundResource(R.drawable.nsdk_drawable_rg_line_vertical_night);
							creatCodeButton.setEnabled(true);
						}
					}
				}
			}
		});
		carstyleView = findViewById(com.torvifen.managerclient.R.id.carstyle_ll);
		carstyleView.setOnClickListener(this);
		progressBar = (ProgressBar)findViewById(com.torvifen.managerclient.R.id.login_processbar);
		carStyleEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Same gating as the name field, except that an empty model text also disables the
				// button. The create click itself checks mname, not carStyle.
				carStyle = s.toString().trim();
				if(carStyle == null || carStyle.equals("")){
					creatCodeButton.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
					creatCodeButton.setEnabled(false);
				}else{
					if(caruserName == null || caruserName.equals("")){
						creatCodeButton.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
						creatCodeButton.setEnabled(false);
					}else{
						if(mname == null || mname.equals("")){
							creatCodeButton.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
							creatCodeButton.setEnabled(false);
						}else{
							creatCodeButton.setBackgroundResource(R.drawable.nsdk_drawable_rg_line_vertical_night);
							creatCodeButton.setEnabled(true);
						}
					}
				}
			}
		});
	}
	
	/**
	 * 初始化
	 */
	public void initData(){
		// Assumes the starting intent carries extras with id, carnoheader and returnResult; a
		// missing bundle throws here.
		userid = getIntent().getExtras().getString("id");
		carnoheader = getIntent().getExtras().getString("carnoheader");
		// Setting the prefix fires watcher: carno becomes the trimmed prefix, and since tempcarno
		// is still empty the name field is enabled and cleared. The cursor then moves to the end
		// of the prefix.
		carnoEditText.setText(carnoheader);
		carnoEditText.setSelection(carnoEditText.getText().toString().trim().length());
		returnResult = (MainReturn)getIntent().getExtras().getSerializable("returnResult");
		// Built here on the main thread, so it uses the main Looper and worker messages are
		// handled on the UI thread.
		handler = new UIHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs only after returning from the model row. These keys are not written in this class.
		// Setting the text fires the model watcher, which re-evaluates the create button.
		if(gotoNext){
			SharedPreferences sprefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			brand = sprefs.getString("brand", "");
			bname = sprefs.getString("bname", "");
			model = sprefs.getString("model", "");
			mname = sprefs.getString("mname", "");
			carStyleEditText.setText(mname);
		}
		// Reset so that later resumes, for example from the background, keep the current model.
		gotoNext = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The forward transition is used while opening model selection; any other pause uses the
		// right-side pair.
		if(gotoNext){
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, com.torvifen.managerclient.R.anim.push_left_out);
		}else{
			overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in, com.torvifen.managerclient.R.anim.push_right_out);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.style.ListView_defListItem:
			if(imm != null && imm.isActive()){
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			goBack();
			break;
		case com.torvifen.managerclient.R.id.carguest_ll:
			// Same checks as the owner field's focus listener: an empty plate returns silently and
			// a plate failing every format check shows the notice.
			if(carno == null || carno.equals("")){
				return;
			}
			if(!CSTStringUtil.checkCarNO(carno) && !CSTStringUtil.checkOneCarNO(carno) && !CSTStringUtil.checkTwoCarNO(carno) &&
					!CSTStringUtil.checkThreeCarNO(carno) && !CSTStringUtil.checkFourCarNO(carno) && !CSTStringUtil.checkFiveCarNO(carno) && !CSTStringUtil.checkSixCarNO(carno)){
				noticeTextView.setVisibility(View.VISIBLE);
				noticeTextView.setText("亲，车牌格式不正确！");
				return;
			}else{
				noticeTextView.setText("");
			}
			if(CSTNet.getNetType(this) != 0){
				if(!busy){
					busy = true;
					prg = new ProgressDialog(this);
					prg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					prg.setMessage("正在查找对应车主，请稍候");
					prg.setCancelable(true);
					prg.show();
					
					searchCarNOThread = new SearchCarNOThread();
					new Thread(searchCarNOThread).start();
				}
			}else{
				Toast.makeText(
						this, getString(com.torvifen.managerclient.R.string.neterror),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case com.torvifen.managerclient.R.id.carstyle_ll:
			// Set before startActivity so that onPause plays the forward transition and the next
			// onResume reloads the model.
			gotoNext = true;
			Intent intent = new Intent(getApplicationContext(),CarStyleSelectionActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("returnResult", returnResult);
			bundle.putString("id", userid);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case com.torvifen.managerclient.R.id.creatcodebutton:
			// Checks run in the order plate, name, model, and each one stops with its own toast.
			if(carno == null || carno.equals("")){
				Toast.makeText(this, "亲，车牌号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(caruserName == null || caruserName.equals("")){
				Toast.makeText(this, "亲，车主名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(mname == null || mname.equals("")){
				Toast.makeText(this, "亲，车型不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Before any lookup has finished, searchCarNOReturn is null and the tap does nothing.
			// CreatCodeThread reads its frame and name.
			if(searchCarNOReturn != null){
				if(CSTNet.getNetType(this) != 0){
					if(!busy){
						busy = true;
						// Uses the inline progress bar instead of a dialog; cases 24 and 30 hide
						// it again.
						progressBar.setVisibility(View.VISIBLE);
						creatCodeThread = new CreatCodeThread();
						new Thread(creatCodeThread).start();
					}
				}else{
					Toast.makeText(
							this, getString(com.torvifen.managerclient.R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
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
	
	/**
	 * Attached to the plate field in initview. It drives the plate clear button, the owner reset
	 * and the create button state.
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
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Every plate edit refreshes carno, which both worker threads read.
			carno = s.toString().trim();
			
			// A plate that differs from the one last matched unlocks and empties the name field.
			// For example, with tempcarno "X1" set by a lookup, typing "X12" re-enables the name
			// field, clears it and hides the notice.
			if(!tempcarno.equals(carno)){
				carguesEditText.setEnabled(true);
				carguesEditText.setText("");
				noticeTextView.setVisibility(View.INVISIBLE);
			}
			
			// Only a plate passing checkCarNO clears the notice text here; other formats leave it
			// as is.
			if(CSTStringUtil.checkCarNO(carno)){
			
				noticeTextView.setText("");
			}
			// Same three-way gating as the other watchers. Because a plate change above also
			// clears the name, the button ends up disabled after such a change.
			if(carno == null || carno.equals("")){
				creatCodeButton.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
				creatCodeButton.setEnabled(false);
			}else{
				if(caruserName == null || caruserName.equals("")){
					creatCodeButton.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
					creatCodeButton.setEnabled(false);
				}else{
					if(mname == null || mname.equals("")){
						creatCodeButton.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
						creatCodeButton.setEnabled(false);
					}else{
						creatCodeButton.setBackgroundResource(R.drawable.nsdk_drawable_rg_line_vertical_night);
						creatCodeButton.setEnabled(true);
					}
				}
			}
			
		}
	};
	
	/**
	 * 重新添加访客码
	 */
	class CreatCodeThread implements Runnable{

		/**
		 * Runs off the main thread and reads fields set on the UI thread. Any exception, such as a
		 * parse failure, becomes message 30 carrying its text. The finally block always posts
		 * exactly one message.
		 */
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=account&code=createcode";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				parames.add(new BasicNameValuePair("frame",searchCarNOReturn.getFrame()));
				// When the lookup found an owner name, sends rtype 2 with that name; otherwise it
				// sends rtype 1 with the name typed by the user.
				if(searchCarNOReturn.getUname() != null){
					parames.add(new BasicNameValuePair("rtype","2"));
					parames.add(new BasicNameValuePair("uname",searchCarNOReturn.getUname()));	
				}else{
					parames.add(new BasicNameValuePair("rtype","1"));
					parames.add(new BasicNameValuePair("uname",caruserName));
				}
				parames.add(new BasicNameValuePair("chepai",carno));
				parames.add(new BasicNameValuePair("brand",brand));
				parames.add(new BasicNameValuePair("bname",bname));
				parames.add(new BasicNameValuePair("model",model));
				parames.add(new BasicNameValuePair("mname",mname));
				parames.add(new BasicNameValuePair("uid",userid));
				Log.e("", "uid "+userid);
				String temp = Netlibrary.PostData2Url(api, parames);
				Log.e("", "json "+temp);
				// Stored in a field instead of the message; case 24 reads it after the message
				// arrives.
				guestCodeListReturn = JsonHelper.toReCreatGuestCodeReturn(temp);
				msg.what = 24;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			}		
			finally{
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 根据车牌查找用户名
	 *
	 */
	class SearchCarNOThread implements Runnable{
		
		@Override
		public void run() {
			Message msg = new Message();
			try {
				// Sends only aid and the current plate. If the plate changes while this runs, the
				// request uses whatever carno held when the parameter was built.
				String api = "http://203.0.113.10/5/index.php?mod=account&code=suser";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				parames.add(new BasicNameValuePair("chepai",carno));
				String temp = Netlibrary.PostData2Url(api, parames);
				// Stored in a field that the create step later depends on; case 4 reads it on the
				// main thread.
				searchCarNOReturn = JsonHelper.toSearchCarNOReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			}		
			finally{
				handler.sendMessage(msg);
			}
		}
	}
	/**
	 * handler 处理
	 *
	 */
	class UIHandler extends Handler{

		/**
		 * The no-argument form binds to the calling thread's Looper; initData calls it on the main
		 * thread.
		 */
		public UIHandler() {
        }
        
        @SuppressLint("HandlerLeak") 
		public UIHandler(Looper L){ 
        	super(L); 
        } 

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Search finished: clears busy and dismisses the dialog. A sys ret of 100 counts as
			// success. A returned name is filled in, locked and recorded in tempcarno, so later
			// edits that leave the same plate text keep it.
			case 4:
				busy = false;
				prg.dismiss();
				if(searchCarNOReturn.getSys() != null && 100 == searchCarNOReturn.getSys().getRet()){
					if(searchCarNOReturn.getUname() != null){
						noticeTextView.setVisibility(View.VISIBLE);
						noticeTextView.setText("已找到对应车主名");
						caruserName = searchCarNOReturn.getUname();
						carguesEditText.setText(searchCarNOReturn.getUname());
						carguesEditText.setSelection(carguesEditText.getText().length());
						carguesEditText.setEnabled(false);
						namebtn_clear.setVisibility(View.INVISIBLE);
						tempcarno = carnoEditText.getText().toString().trim();
					}else{
						noticeTextView.setVisibility(View.VISIBLE);
						noticeTextView.setText("未找到对应车主名，请自行填写");
					}
				}else{
					// On a non-success ret, the server's msg is shown in the notice.
					noticeTextView.setVisibility(View.VISIBLE);
					noticeTextView.setText(searchCarNOReturn.getMsg());
				}
				break;
			// Create finished. On ret 100 it hides the keyboard, opens GuestCodeActivity at
			// position 0 with the same id and returnResult, and finishes so that Back does not
			// return here.
			case 24:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if(guestCodeListReturn.getSys() != null && 100 == guestCodeListReturn.getSys().getRet()){
					if(imm != null && imm.isActive()){
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
					Intent intent = new Intent(getApplicationContext(),GuestCodeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", userid);
					bundle.putInt("position", 0);
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}else{
					// A failed create without a msg shows nothing, and the button stays usable for
					// another try.
					if(guestCodeListReturn.getMsg() != null){
						Toast toast = Toast.makeText(getApplicationContext(), guestCodeListReturn.getMsg(), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				break;
			// Any worker exception clears busy, hides whichever indicator was in use and shows a
			// generic link error. msg.obj is not read here.
			case 30:
				busy = false;
				if(prg != null && prg.isShowing()){
					prg.dismiss();
				}
				progressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(
						getApplicationContext(), getString(com.torvifen.managerclient.R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	}

}
