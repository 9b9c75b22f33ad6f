/*
 * Lets the user record how a guest's purchase ended and posts that level to the server. A click
 * picks the level: "0" (not bought) posts at once, "8" (lost) posts after a confirmation dialog,
 * and "7" (bought) either confirms in a dialog or opens a full-screen form for owner name, plate
 * and frame number. postGuestLevelToServer checks the network and the busy flag, then runs the
 * shared RequestThread on a new thread. That thread reads the status and form fields, stores the
 * parsed reply in sendFeedBackReturn and sends code 4 or 30 to UIHandler. On the main thread,
 * UIHandler clears the busy flag and, on success, returns to CSTGuestDataActivity.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.CSTStringUtil;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CSTGuestBuyCarStatusActivity extends Activity implements OnClickListener{

	private ImageButton goback; 
	private View notbuy_llView;
	private View buyed_llView;
	private View notwinnerView;
	private EditText caruserEditText;
	private EditText carnumberEditText;
	private EditText carnoEditText;
	
	private Button sendpriceButton;
	private String price;
	private String carusername;
	private String carnumber;
	private String carno;
	private PopupWindow mPopupWindow;
	private ImageButton close;
	private ImageView clearcarusernameImageView;
	private ImageView clearcarnumberImageView;
	private ImageView clearcarnoImageView;
	private RequestThread requestthread;
	private UIHandler handler;
	
	private String uid; // 用户id
	/**
	 * Level code sent as "level": set to "0", "7" or "8" in onClick and read later by
	 * RequestThread on its worker thread.
	 */
	private String status; 
	
	private SendFeedBackReturn sendFeedBackReturn;
	
	private MainReturn returnResult;
	/**
	 * Read from the intent's int extra, which defaults to 0 when absent. When it is above zero,
	 * "bought" only asks for confirmation; otherwise the owner form is shown and its fields are
	 * sent too.
	 */
	private int wuid;

	/**
	 * Set before a request starts and cleared by UIHandler on either reply code, so taps made
	 * while a request is running start no second request.
	 */
	private boolean busy = false;
	private ProgressBar progressBar;
    private TextView titletv;
    /**
     * onPause picks the exit animation by this flag and then resets it to false.
     */
    private boolean gotoNext = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cstguestbuycarstatus);
		initView();
		initData();
	}
	private void initView(){
		goback = (ImageButton)findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		goback.setOnClickListener(this);
		notbuy_llView = findViewById(R.id.notbuy_ll);
		buyed_llView = findViewById(R.id.buyed_ll);
		notwinnerView = findViewById(R.id.notwinner_ll);
		notbuy_llView.setOnClickListener(this);
		buyed_llView.setOnClickListener(this);
		notwinnerView.setOnClickListener(this);

        progressBar=(android.widget.ProgressBar)findViewById(R.id.login_processbar);
	}
	
	/**
	 * The intent must carry extras, since getExtras() returns null without them; "uid", "wuid" and
	 * "returnResult" are read from them.
	 */
	public void initData(){
		uid  = getIntent().getExtras().getString("uid");
		wuid = getIntent().getExtras().getInt("wuid");
		returnResult=(MainReturn)getIntent().getExtras().getSerializable("returnResult");
	    // One Runnable instance serves every request, each started on its own Thread. The
	    // no-argument Handler binds to the Looper of the thread creating it, here the UI thread.
	    requestthread = new RequestThread();
	    handler = new UIHandler();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBack();
			break;
		case R.id.notbuy_ll:
			// Not bought posts straight away, with no confirmation.
			status = "0";
			postGuestLevelToServer();
			break;
		case R.id.buyed_ll:
			// Status is set before the branch, so the popup path also sends "7", with the owner
			// fields of its form.
			status = "7";
			if(wuid > 0){
				DialogTips dialog = new DialogTips(this,"亲，确定选择已购车么？","确定", "取消","提示",true);
				DialogInterface.OnClickListener clickListenerInterface = new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which){
						postGuestLevelToServer();
						dialog.dismiss();
					}
			    };
			    dialog.SetOnSuccessListener(clickListenerInterface);
			    dialog.show();
			} else {
				// goback serves only as the anchor view for showAtLocation, since the popup fills
				// the screen.
				initPopupWindow(this,goback);
			}
			break;
		case R.id.notwinner_ll:
			DialogTips dialog = new DialogTips(this,"亲，确定选择战败么？","确定", "取消","提示",true);
			DialogInterface.OnClickListener clickListenerInterface = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					// The status is set only inside the confirm callback, so cancelling the dialog
					// leaves the previous status unchanged.
					status = "8";
					postGuestLevelToServer();
					dialog.dismiss();
				}

		    };
			    dialog.SetOnSuccessListener(clickListenerInterface);
			    dialog.show();
			break;
		}
	}
	/**
	 * Builds a fresh popup and wires all its views on every call, so the EditText and clear-icon
	 * fields always refer to the latest form.
	 */
	private void initPopupWindow(Context mContext,View x){
		View view= LayoutInflater.from(mContext).inflate(R.layout.guestbuycarstatus_popwindow, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
	    // Colour 0 gives a fully transparent background drawable.
	    ColorDrawable dw = new ColorDrawable(0);   
	    mPopupWindow.setBackgroundDrawable(dw);
	    mPopupWindow.setOutsideTouchable(false);
	    mPopupWindow.setAnimationStyle(R.style.AnimTop);
	    mPopupWindow.update();
	    mPopupWindow.setTouchable(true);
	    mPopupWindow.setFocusable(true);
	    mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The popup was just created, so it is not showing yet. It is shown at the top of the
        // window and its focusable flag is then cleared.
        if (!mPopupWindow.isShowing()) {  
            mPopupWindow.showAtLocation(x, Gravity.TOP, 0, 0);  
    	    mPopupWindow.setFocusable(false);
        } 
        view.setFocusable(true);
        // An empty listener makes the root view clickable, so taps on blank parts of the form are
        // consumed there.
        view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        
		close = (ImageButton)view.findViewById(R.id.close);
		caruserEditText =  (EditText)view.findViewById(R.id.carusername);
		carnumberEditText =  (EditText)view.findViewById(R.id.carnumber);
		carnoEditText =  (EditText)view.findViewById(R.id.carno);
		clearcarusernameImageView =  (ImageView)view.findViewById(R.id.clearcarusernameimage);
		clearcarnumberImageView =  (ImageView)view.findViewById(R.id.clearcarnumberimage);
		clearcarnoImageView = (ImageView)view.findViewById(R.id.clearcarnoimage);
		// Each of the three watchers shows its field's clear icon only while that field holds
		// text, and hides it again when the field is emptied.
		caruserEditText.addTextChangedListener(new TextWatcher() { //输入框发生改变时候监听 
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				
				if(s.length() > 0){
					clearcarusernameImageView.setVisibility(View.VISIBLE);
				}else{
					clearcarusernameImageView.setVisibility(View.INVISIBLE);
				}
			}
		});
		carnumberEditText.addTextChangedListener(new TextWatcher() { //输入框发生改变时候监听 
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				
				if(s.length() > 0){
					clearcarnumberImageView.setVisibility(View.VISIBLE);
				}else{
					clearcarnumberImageView.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		carnoEditText.addTextChangedListener(new TextWatcher() { //输入框发生改变时候监听 
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				
				if(s.length() > 0){
					clearcarnoImageView.setVisibility(View.VISIBLE);
				}else{
					clearcarnoImageView.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		clearcarusernameImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				caruserEditText.setText("");
			}
		});
		clearcarnumberImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				carnumberEditText.setText("");
			}
		});
		
		clearcarnoImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				carnoEditText.setText("");
			}
		});
		sendpriceButton = (Button)view.findViewById(R.id.sendprice_btn);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		sendpriceButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimmed values are kept in fields because RequestThread sends them as uname,
				// chepai and frame on this path.
				carusername = caruserEditText.getText().toString().trim();
				carnumber = carnumberEditText.getText().toString().trim();
				carno = carnoEditText.getText().toString().trim();
				
				if(carusername == null || carusername.equals("") ){
					Toast toast=Toast.makeText(getApplicationContext(), "亲，还没有填写车主姓名", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				
				// Sends when the plate is non-empty and passes any of the seven CSTStringUtil
				// checks, or when the frame number is non-empty. Example: plate "" and frame "X1"
				// sends; plate "bad" and frame "" reaches the format-error toast; both empty show
				// the plate prompt and then the frame prompt.
				if((carnumber != null && !carnumber.equals("")) && (CSTStringUtil.checkCarNO(carnumber) || CSTStringUtil.checkOneCarNO(carnumber) || CSTStringUtil.checkTwoCarNO(carnumber) || CSTStringUtil.checkThreeCarNO(carnumber) || CSTStringUtil.checkFourCarNO(carnumber) || CSTStringUtil.checkFiveCarNO(carnumber) || CSTStringUtil.checkSixCarNO(carnumber)) || (carno != null && !carno.equals(""))){
					postGuestLevelToServer();
				}else if(carnumber != null && !carnumber.equals("")){
				    if(CSTStringUtil.checkCarNO(carnumber) || CSTStringUtil.checkOneCarNO(carnumber) || CSTStringUtil.checkTwoCarNO(carnumber) || CSTStringUtil.checkThreeCarNO(carnumber) || CSTStringUtil.checkFourCarNO(carnumber) || CSTStringUtil.checkFiveCarNO(carnumber) || CSTStringUtil.checkSixCarNO(carnumber)){
						if(carno != null && !carno.equals("")){
							postGuestLevelToServer();
						}else{
							Toast toast=Toast.makeText(getApplicationContext(), "亲，还没有填写车架号", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						
					}else{
						Toast toast=Toast.makeText(getApplicationContext(), "亲，第二项车牌号格式不正确！", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}else{
					Toast toast=Toast.makeText(getApplicationContext(), "亲，还没有填写车牌号", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					if(carno != null && !carno.equals("")){
						postGuestLevelToServer();
					}else{
						toast = Toast.makeText(getApplicationContext(), "亲，还没有填写车架号", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}
		});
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
		// Chooses the slide animation for leaving this screen. The flag is then reset so the next
		// pause uses the default pair.
		if(gotoNext){
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,  R.anim.push_left_out);
		}else{
			overridePendingTransition(R.anim.push_right_in,  R.anim.push_right_out);
		}
		gotoNext = false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and routed to onBack, so the default finish does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts a new CSTGuestDataActivity with uid and returnResult and finishes this one, rather
	 * than popping back to an earlier instance.
	 */
	private void onBack(){
		   Intent intent = new Intent(getApplicationContext(),CSTGuestDataActivity.class);
		   Bundle bundle = new Bundle();
		   bundle.putString("uid",uid);
		   bundle.putSerializable("returnResult",returnResult);
		   intent.putExtras(bundle);
		   startActivity(intent);
		   finish();
	}
	
	private void postGuestLevelToServer() {
		// A network type of 0 is treated as offline and only shows a toast. While busy, further
		// calls do nothing.
		if(CSTNet.getNetType(this.getApplicationContext()) != 0){
			if (!busy) {
				busy=true;
				progressBar.setVisibility(View.VISIBLE);
				new Thread(requestthread).start();
			}
		}else{
			Toast.makeText(this.getApplicationContext(),getString(R.string.neterror) , Toast.LENGTH_SHORT).show();
		}
	}
	
	
	class RequestThread implements Runnable {

		@Override
		public void run() {
			// The finally block hands this message to the handler whether the post succeeds (what
			// 4) or throws (what 30), so busy gets cleared either way.
			Message msg = new Message();
			try {

			    String api="http://203.0.113.10/5/index.php?mod=user&code=supdate";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// returnResult must be non-null; aid and advid come from it.
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid",returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("uid",uid));
				parames.add(new BasicNameValuePair("level",status));
				
				// Owner fields are sent only from the form path. Example: with wuid 0 and status
				// "7", uname, chepai and frame are added; with wuid 5, only the four base pairs
				// are sent.
				if(status.equals("7") && wuid <= 0){
					parames.add(new BasicNameValuePair("uname",carusername));
					parames.add(new BasicNameValuePair("chepai",carnumber));
					parames.add(new BasicNameValuePair("frame",carno));
				}
				
				SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// Reads rolecode from the default preferences, with "" when absent. Only "3" and
				// "6" add a menuid pair.
				String rolecode= preferences.getString("rolecode","");
				if(rolecode.equals("3") || rolecode.equals("6")){
					parames.add(new BasicNameValuePair("menuid",rolecode));
				}				

				String temp = Netlibrary.PostData2Url(api, parames);
				// The reply is kept in a field rather than the message. The handler reads it after
				// receiving code 4.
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
	
	/**
	 * Runs on the Looper it was built on. For the instance from initData that is the UI thread, so
	 * views can be changed here.
	 */
	class UIHandler extends Handler {
		
		public UIHandler(){}
		
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper){
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy=false;
				progressBar.setVisibility(View.GONE);
				// A reply whose sys ret is 100 counts as success: any open form is dismissed and
				// the user returns to the guest data screen. Otherwise the server's msg is shown,
				// or a generic error when msg is null.
				if(sendFeedBackReturn.getSys() != null && 100 == sendFeedBackReturn.getSys().getRet()){
					if(mPopupWindow != null){
					    mPopupWindow.dismiss();
					}

					Intent intent = new Intent(getApplicationContext(),CSTGuestDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid",uid);
					bundle.putSerializable("returnResult",returnResult);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else {
					if(sendFeedBackReturn.getMsg() != null){
						Toast toast=Toast.makeText(getApplicationContext(), sendFeedBackReturn.getMsg(), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else {
						Toast.makeText(getApplicationContext(),getString(R.string.requesterror) , Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Code 30 comes from an exception in RequestThread and shows a fixed link-error text.
			case 30:
				busy=false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
