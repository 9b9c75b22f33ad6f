/*
 * Shows one guest's profile and sends edits to it. onCreate builds the views, then initData takes
 * the uid, MainReturn and GuestDataReturn passed in the launching Intent and shows the follow-up
 * note, advisor name and customer type at once. Three Runnables post form data over HTTP on a
 * worker thread, store the parsed reply in shared fields and send a Message whose what code tells
 * UIHandler which reply arrived. UIHandler then updates the views on the thread that built it.
 * Taps on the note row or the level row pass the same data to another screen and finish this one,
 * and gotoNext tells onPause which slide transition to play.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.imageutils.CSTAsyncImageLoader;
import com.torvifen.imageutils.CSTPictureUtil;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.GuestDataReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTFileManager;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CSTGuestDataEditActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Session data from the Intent; its aid goes into each of the three requests, and its advid
	 * goes into the update request.
	 */
	private MainReturn returnResult;
	private ImageView newversionIV;
	private ImageView personIcon;
	private TextView guestnameTextView, guestcityTextView, guestphoneTextView, guestcarstyleTextView;
	private TextView guestregistertimeTextView, guestcarstatusTextView, weixinnameTextView, wechatTextView, 
	guestyouhuiTextView, guestbeizhuTextView,guestlevelTextView,gcxjTextView,sjyyTextView,fwdpTextView, revisittimeTV;
	private ImageView youhuiIV, gcxjIV,fwdpIV,sjyyIV, hasbuycarIV, rankIV, carstyleIV, codeIV;
	private ImageButton wenxinButton,callButton,goback;
	private Button editButton, sendMessageButton;
	private View guestbeizhuView, layoutView,guestlevelView,callView,weixinView, revisittimeView,
	guestcarView,sjyyView,gcxjView,fwdpView,carstyleView, guestyouhuiView;
	private TextView editPhoneIV;
	private ProgressBar progressBar;
	/**
	 * Parsed reply shared by CreatCodeThread and UpdateThread; the handler reads it for codes 24
	 * and 5, so it holds whichever of the two replies came last.
	 */
	private SendFeedBackReturn sendFeedBackReturn;
	/**
	 * Guest record, first from the Intent and then replaced by RequestThread's parsed reply. The
	 * handler edits it in place (name, tel, log, customer type) before onClick passes it on to the
	 * next screen.
	 */
	private GuestDataReturn guestDataReturn;
	/**
	 * Guest id, sent as uid in each request and used with the user id to name the cached avatar
	 * file.
	 */
	private String uid;
	private RequestThread requestThread;
	private UIHandler handler;
	private UpdateThread updateThread;
	/**
	 * Each flag marks one request as in flight and is cleared by that request's handler case: busy
	 * for code 4, sendbusy for 24, updatebusy for 5.
	 */
	private boolean busy, sendbusy, updatebusy;
	private CSTSQLiteDateBaseService cstsqLiteDateBaseService;

	/**
	 * editname and editphone are sent by UpdateThread; on success, handler case 5 shows them and
	 * writes them into guestDataReturn.
	 */
	private String editname;
	private String editphone;
	/**
	 * carid, mname, brand, bname, model and carname are posted by CreatCodeThread, and carname is
	 * shown by handler case 24 on success.
	 */
	private String carid;
	private String mname;
	private String userid;
	/**
	 * Written by RequestThread from the rolecode preference and read by handler case 4; code 4
	 * comes only from RequestThread, which sets it before sending.
	 */
	private String roleCode;
	private String brand;
	private String bname;
	private String model;
	private String carname;
	/**
	 * Must run after setContentView, since findViewById searches the loaded layout. The back
	 * button and the three rows report their clicks to onClick.
	 */
	private void initView(){
		
		goback = (ImageButton) findViewById(R.style.ListView_defListItem);
		goback.setOnClickListener(this);
		guestbeizhuView = findViewById(com.torvifen.managerclient.R.id.guestbeizhu_ll);
		guestbeizhuView.setOnClickListener(this);
		revisittimeView = findViewById(com.torvifen.managerclient.R.id.revisittimelayout);
		revisittimeView.setOnClickListener(this);
		guestlevelView = findViewById(com.torvifen.managerclient.R.id.guestlevellayout);
		guestlevelView.setOnClickListener(this);
        guestbeizhuTextView = (TextView) findViewById(com.torvifen.managerclient.R.id.guestbeizhu);
		revisittimeTV = (TextView) findViewById(com.torvifen.managerclient.R.id.revisittime);
		guestlevelTextView = (TextView) findViewById(com.torvifen.managerclient.R.id.guestlevel);
	    progressBar = (ProgressBar)findViewById(com.torvifen.managerclient.R.id.login_processbar);
	    
	}
	
	/**
	 * Needs the Intent extras to carry uid, returnResult and a non-null guestDataReturn, because
	 * getName() is called on it directly.
	 */
	private void initData(){
		uid = getIntent().getExtras().getString("uid");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		guestDataReturn = (GuestDataReturn) getIntent().getExtras().getSerializable("guestDataReturn");
        // Fills the three rows from the passed record before any server reply; a row keeps its
        // layout text when its field is null.
        if (guestDataReturn.getName() != null){
    		guestbeizhuTextView.setText(guestDataReturn.getName());
        }
        if (guestDataReturn.getAdvisorname() != null){
        	revisittimeTV.setText(guestDataReturn.getAdvisorname());
        }
        if (guestDataReturn.getCustomerType() != null){
        	guestlevelTextView.setText(guestDataReturn.getCustomerType());
        }
        
		// A getNetType result of 0 means no network and shows the error toast; with a network,
		// this step only marks busy.
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (!busy) {
				busy = true;
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}
		// Created on the main thread, so the no-argument constructor binds it to the main Looper
		// and handleMessage can touch views. RequestThread and UpdateThread skip sending while it
		// is still null.
		handler = new UIHandler();
	}
	
	/**
	 * Reports the screen to the Umeng analytics session; this call is paired with the one in
	 * onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// gotoNext true means a forward move to another screen, so the left slide plays; otherwise
		// leaving counts as going back. The flag is reset so the next pause uses the back
		// transition unless a click sets it again.
		if(gotoNext){
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					com.torvifen.managerclient.R.anim.push_left_out);
		}else{
			overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in,
					com.torvifen.managerclient.R.anim.push_right_out);
		}
		gotoNext = false;
	}
	
	/**
	 * Set by onClick just before it starts another screen, then read and cleared in onPause.
	 */
	private boolean gotoNext = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views, and initView must run before
		// initData fills them.
		setContentView(com.torvifen.managerclient.R.layout.layout_guestdata_edit);
		initView();
		initData();
		
	}
	  
	/**
	 * Dispatches by view id. The revisit-time row has a listener but no case here, so its taps do
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.style.ListView_defListItem:
			onBackPressed();
			break;
		case com.torvifen.managerclient.R.id.guestbeizhu_ll:
			// Hands the record, uid and session data to AddGuestDataActivity with reporttype
			// xiaoshou, then finishes, so going back from there does not return here.
			if (guestDataReturn != null){
				gotoNext = true;
				 Intent intent = new  Intent (getApplicationContext(), AddGuestDataActivity. class );
				 Bundle bundle = new  Bundle();
				 bundle.putString("reporttype", "xiaoshou");
				 bundle.putString("uid", uid);
				 bundle.putSerializable("returnResult", returnResult) ;
				 bundle.putSerializable("guestDataReturn", guestDataReturn) ;
				 intent.putExtras(bundle );
				 startActivity(intent);
				 overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
						 com.torvifen.managerclient.R.anim.push_left_out);  
				 finish();
			}
			break;
		case com.torvifen.managerclient.R.id.guestlevellayout:
			// Only customer types containing neither O nor F open the rank screen. For example,
			// type H opens it, while O or F leaves the tap ignored; this matches case 4, which
			// hides the rank icon for those types.
			if (guestDataReturn != null && guestDataReturn.getCustomerType() != null && !guestDataReturn.getCustomerType().contains("O")  && !guestDataReturn.getCustomerType().contains("F")){
				gotoNext = true;
				 Intent intent = new  Intent (getApplicationContext(), CSTGuestRankFixActivity. class );
				 Bundle bundle = new  Bundle();
				 bundle.putString("reporttype", "shouhou");
				 bundle.putString("rank", guestDataReturn.getCustomerType());
				 bundle.putString("uid", uid);
				 bundle.putInt("wuid", guestDataReturn.getWuid());
				 bundle.putSerializable("returnResult", returnResult) ;
				 intent.putExtras(bundle );
				 startActivity(intent);
				 overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
						 com.torvifen.managerclient.R.anim.push_left_out);  
				 finish();
			}
			break;
		}
	}
	
	/**
	 * Posts the intended car model (brand, model, car id and names) for this guest. It reports
	 * code 24 with the parsed reply stored in sendFeedBackReturn, or code 30 with the exception
	 * message.
	 */
	class CreatCodeThread implements Runnable{

		@Override
		public void run() {
			Message msg;
			msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=scarupdate";
				// 此网络请求由于是同步的，所以访问网络需放在子线程中
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("uid", uid));
				parames.add(new BasicNameValuePair("brand", brand));
				parames.add(new BasicNameValuePair("bname", bname));
				parames.add(new BasicNameValuePair("model", model));
				parames.add(new BasicNameValuePair("mname", mname));
				parames.add(new BasicNameValuePair("carid", carid));
				parames.add(new BasicNameValuePair("carname", carname));

				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 24;

			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Sent in finally, so every outcome, parse errors included, reaches the handler.
				handler.sendMessage(msg);

			}
		}
		
	}
	
	/**
	 * Fetches the guest's full record and reports code 4 once the reply is parsed, or code 30 with
	 * the exception message.
	 */
	class RequestThread implements Runnable{

		@Override
		public void run() {
			Message msg;
			msg = new Message();
			try{
				String api = "http://203.0.113.10/5/index.php?mod=user&code=sinfo";
	             //此网络请求由于是同步的，所以访问网络需放在子线程中
				 List<NameValuePair> parames = new ArrayList<NameValuePair>();  
				 parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				 parames.add(new BasicNameValuePair("uid", uid)); 
				 // Stored in the field because handler case 4 reads it; only role 6 adds the
				 // menuid parameter.
				 roleCode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rolecode", "");
				 if (roleCode.equals("6")){
					 parames.add(new BasicNameValuePair("menuid", roleCode));
				 }
                 String temp = Netlibrary.PostData2Url(api, parames);
                 // Replaces the Intent's record from this worker thread; the handler reads it only
                 // after message 4 arrives.
                 guestDataReturn = JsonHelper.toGuestDataReturn(temp);
                 msg.what = 4;
                 	
			} catch (Exception e){
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null){
					handler.sendMessage(msg);
				}
				
			}
		}
		
	}
	
	/**
	 * Posts the edited name and phone for this guest, reporting code 5 on a parsed reply and code
	 * 3 on any exception.
	 */
	class UpdateThread implements Runnable{

		@Override
		public void run() {
			Message msg;
			msg = new Message();
			try{
				String api = "http://203.0.113.10/5/index.php?mod=user&code=supdate";
				 List<NameValuePair> parames = new ArrayList<NameValuePair>();
				 parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				 parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				 String roleCode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rolecode", "");
                 // Roles 3 and 6 add menuid here, while RequestThread adds it only for role 6.
                 if (roleCode.equals("3") || roleCode.equals("6")){
                	 parames.add(new BasicNameValuePair("menuid", roleCode));
                 }                 
                 parames.add(new BasicNameValuePair("uid", uid));
  				 parames.add(new BasicNameValuePair("tel", editphone));
  				 parames.add(new BasicNameValuePair("name", editname));
                 String temp = Netlibrary.PostData2Url(api, parames);
                 sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
                 msg.what = 5;
                 	
			} catch (Exception e){
				msg.obj = e.getMessage();
				msg.what = 3;
			} finally {
				if (handler != null){
					handler.sendMessage(msg);
				}
				
			}
		}
		
	}
	
	/**
	 * Each what code maps to one request outcome: 4 profile loaded, 5 update replied, 24 car model
	 * replied, 3 update failed, 30 another request failed.
	 */
	class UIHandler extends Handler{
		public UIHandler(){
			
		}
		
		/**
		 * Binds the handler to the given Looper, so handleMessage runs on that Looper's thread.
		 */
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L){
			super(L);
		}
		
		public void handleMessage (Message msg){
			switch (msg.what){
				case 5:
					updatebusy = false;
					progressBar.setVisibility(View.GONE);
					// A reply counts as success only when its sys block exists and its ret is 100;
					// anything else, a missing sys included, shows the retry toast.
					if(sendFeedBackReturn.getSys() != null && 100 == sendFeedBackReturn.getSys().getRet()){
						//提示发送成功
						Toast toast=Toast.makeText(getApplicationContext(), "资料修改成功",Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0) ;
						toast.show();
						// Keeps the view and the record in step, so the edited name and phone
						// travel with the record when it is passed on. A phone now exists, so
						// calling is enabled.
						guestnameTextView.setText( editname );
						guestDataReturn.setName(editname);
        				guestphoneTextView.setText(editphone);
        				guestDataReturn.setTel(editphone);
        				callButton.setEnabled(true);
   					    callView.setEnabled(true);
   				        callView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed));
					}else{
						Toast toast=Toast.makeText(getApplicationContext(), "资料修改失败，请重试",Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0) ;
						toast.show();
					}
					break;
				case 24:
					// Code 24 comes only from CreatCodeThread; on success, the new carname
					// replaces the shown intended model.
					sendbusy = false;
					progressBar.setVisibility(View.GONE);
					//根据请求验证是否成功
					if(sendFeedBackReturn.getSys() != null && 100 == sendFeedBackReturn.getSys().getRet()){
						//修改车型
						guestcarstyleTextView.setText(carname);
						//提示发送成功
						Toast toasts=Toast.makeText(getApplicationContext(), "意向车款修改成功",Toast.LENGTH_SHORT);
						toasts.setGravity(Gravity.CENTER, 0, 0) ;
						toasts.show();
					}else{
						Toast toasts=Toast.makeText(getApplicationContext(), "意向车款修改失败，请重试",Toast.LENGTH_SHORT);
				         	toasts.setGravity(Gravity.CENTER, 0, 0) ;
				         	toasts.show();
					}
					break;
				// Code 3 comes only from an exception in UpdateThread and shows the same text as
				// case 5's failure toast.
				case 3:
					Toast toast=Toast.makeText(getApplicationContext(), "资料修改失败，请重试",Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0) ;
					toast.show();
					break;
				case 4:
					busy = false;
					progressBar.setVisibility(View.GONE);
					// Same success rule as the other replies: sys present and ret equal to 100.
					if(guestDataReturn.getSys() != null && 100 == guestDataReturn.getSys().getRet()){
						//如果客户等级为O或F, 移除等级标志
						   if (guestDataReturn.getCustomerType() != null &&
								   (guestDataReturn.getCustomerType().contains("O")  || guestDataReturn.getCustomerType().contains("F"))){
							   rankIV.setVisibility(View.GONE);
						   }
							
					   if (roleCode.equals("6")){
						   if (guestDataReturn.getQrcode() != null && !guestDataReturn.getQrcode().equals("")){
							   
						   }
					   }
					   layoutView.setVisibility(View.VISIBLE);
	        				
	        				editPhoneIV.setVisibility(View.VISIBLE);
	        				// Shows the level as, for example, "A级>>" for type A; a null type
	        				// prints as "null级>>", because Java string concatenation writes null
	        				// as text.
	        				editPhoneIV.setText(guestDataReturn.getCustomerType() + "级>>");
	        				
	        				// A phone counts as present only when it is non-null, non-empty and
	        				// not the literal text "null". Without one, the call button and row
	        				// are disabled and given the other background.
	        				if (guestDataReturn.getTel() != null && !guestDataReturn.getTel().equals("") && ! guestDataReturn.getTel().equals("null")){
	        					callView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed));
	        				}  else {
	        					callButton.setEnabled(false);
	        					callView.setEnabled(false);
	        					callView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night));
	        				}
	        				
	        				// The last-contact value is parsed with Long.valueOf and compared
	        				// against CSTDateUtil.getSeconds(). Under 48 hours makes the WeChat
	        				// button clickable; otherwise the label reads 微信消息. A null or
	        				// non-numeric value throws there, and only this block is skipped.
	        				try {
	        					if (CSTDateUtil.getDistanceHours(Long.valueOf(guestDataReturn.getLastInterflow()), CSTDateUtil.getSeconds()) < 48){
	        						wenxinButton.setClickable(true);
	        						weixinView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_ar));
	        					} else {
	        						wechatTextView.setText("微信消息");
	        						weixinView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_ar));
	        					}
	        				}catch(Exception e){
	        					e.printStackTrace();
	        				}
	        				
	        				// A count of "" or "0" disables its row and hides its arrow. Any
	        				// non-null count is shown with 次, so "3" gives "3次" and "" gives just
	        				// "次".
	        				if (guestDataReturn.getBcnum() != null && (guestDataReturn.getBcnum().equals("")  || guestDataReturn.getBcnum().equals("0"))){
	        					gcxjView.setEnabled(false);
	        					gcxjIV.setVisibility(View.GONE);
	        				}
	        				if (guestDataReturn.getBcnum() != null){
	        				gcxjTextView.setText(guestDataReturn.getBcnum() + "次");
	        				}
	        				if (guestDataReturn.getDynum() != null && (guestDataReturn.getDynum().equals("")  || guestDataReturn.getDynum().equals("0"))){
	        					sjyyView.setEnabled(false);
	        					sjyyIV.setVisibility(View.GONE);
	        				}
	        				if (guestDataReturn.getDynum() != null){
	        				sjyyTextView.setText(guestDataReturn.getDynum() + "次");
	        				}
	        				if (guestDataReturn.getComnum() != null && (guestDataReturn.getComnum().equals("")  || guestDataReturn.getComnum().equals("0"))){
	        					fwdpView.setEnabled(false);
	        					fwdpIV.setVisibility(View.GONE);
	        				}
	        				if (guestDataReturn.getComnum() != null){
	        				fwdpTextView.setText(guestDataReturn.getComnum() + "次");
	        				}
	        				// Shows name(wxname), with "--" for a part that is null, "null" or
	        				// empty; a wxname of "--" also counts as empty. For example, name
	        				// "abc" with a null wxname shows "abc(--)".
	        				if (guestDataReturn.getName() != null && !guestDataReturn.getName().equals("null") && !guestDataReturn.getName().equals("")){
	        					if(guestDataReturn.getWxname() == null || guestDataReturn.getWxname().equals("null") || guestDataReturn.getWxname().equals("") || guestDataReturn.getWxname().equals("--")){
	        						guestnameTextView.setText(guestDataReturn.getName() + "(" + "--"+")");
	    	        			}else{
	    	        				guestnameTextView.setText(guestDataReturn.getName() + "(" + guestDataReturn.getWxname()+")");
	    	        			}
	        				} else {
	        					if(guestDataReturn.getWxname() == null || guestDataReturn.getWxname().equals("null") || guestDataReturn.getWxname().equals("") || guestDataReturn.getWxname().equals("--")){
	        						guestnameTextView.setText("--"+"(" + "--"+")");
	    	        			}else{
	    	        				guestnameTextView.setText("--"+"(" + guestDataReturn.getWxname()+")");
	    	        			}
	        				}

	                			// Shows registration time and source joined by three spaces,
	                			// skipped when addtime is null or "null"; the registration row
	                			// below uses addtime without that check.
	                			if (guestDataReturn.getAddtime() != null && !guestDataReturn.getAddtime().equals("null")){
	                				guestcityTextView.setText( guestDataReturn.getAddtime() + "   " +guestDataReturn.getSource());
	                			}
	                		
	                			if (guestDataReturn.getTel() != null && !guestDataReturn.getTel().equals("null")){
	        			    		guestphoneTextView.setText(guestDataReturn.getTel());
	        			    	} else {
	        			    		guestphoneTextView.setText("--" );
	        			    	}
	                	
	                			guestcarstyleTextView.setText(guestDataReturn.getModelname());
	                	
	                			// A null coupon count leaves the row as is; "" or "0" shows 无 and
	                			// disables the coupon row.
	                			if (guestDataReturn.getCouponcount() != null){
	                				if (guestDataReturn.getCouponcount().equals("") || guestDataReturn.getCouponcount().equals("0")){
		                				guestyouhuiTextView.setText("无");
		                				guestyouhuiView.setEnabled(false);
		                				youhuiIV.setVisibility(View.GONE);
		                			}else{
		                				guestyouhuiTextView.setText( guestDataReturn.getCouponcount() );
		                			}
	                			}
	                		
	                			// Status 0 is not bought, 1 bought, 2 defeated. Statuses 1 and 2
	                			// disable the car row and hide its arrow, and any other value
	                			// leaves the text unchanged.
	                			if (guestDataReturn.getStatus() != null && guestDataReturn.getStatus().equals("0")){
	                				guestcarstatusTextView.setText("未购车");
	                			} else if(guestDataReturn.getStatus() != null && guestDataReturn.getStatus().equals("1")) {
	                				guestcarstatusTextView.setText("已购车");
	                				guestcarView.setEnabled(false);
	                				hasbuycarIV.setVisibility(View.GONE);
	                			} else if(guestDataReturn.getStatus() != null && guestDataReturn.getStatus().equals("2")) {
	                				guestcarstatusTextView.setText("战败");
	                				guestcarView.setEnabled(false);
	                				hasbuycarIV.setVisibility(View.GONE);
	                			}
	                	
	                			guestregistertimeTextView.setText(guestDataReturn.getAddtime());
	                		
	                			// Both forms of HTML break, <br/> and <br />, become newlines. The
	                			// cleaned text is written back into the record, so it travels on
	                			// to AddGuestDataActivity.
	                			if (guestDataReturn.getLog() != null && !guestDataReturn.getLog().equals("null") && !guestDataReturn.getLog().equals("")){
	                				if (guestDataReturn.getLog().contains("<br/>")){
	                					guestDataReturn.setLog(guestDataReturn.getLog().replace("<br/>", "\n"));
	                				}
	                				if (guestDataReturn.getLog().contains("<br />")){
	                					guestDataReturn.setLog(guestDataReturn.getLog().replace("<br />", "\n"));
	                				}
	                					guestbeizhuTextView.setText(guestDataReturn.getLog());
	                			} else {
	                					guestbeizhuTextView.setText("添加跟进记录");
	                			}
	                		if (guestDataReturn.getRevisitTime() != null && !guestDataReturn.getRevisitTime().equals("null")){
		                		revisittimeTV.setText(guestDataReturn.getRevisitTime());
		                	}
		                		
		                	// Null and the text "null" both fall to the else branch, which also
		                	// stores 无 in the record. A type of 无 shows the add-level prompt.
		                	if (guestDataReturn.getCustomerType() != null && !guestDataReturn.getCustomerType().equals("null")){
		                			if (guestDataReturn.getCustomerType().equals("无")){
		                				guestlevelTextView.setText("添加客户等级");
		                			}else{
		                				guestlevelTextView.setText(guestDataReturn.getCustomerType());
		                			}
		                	}else{
		                			guestlevelTextView.setText("添加客户等级");
		                			guestDataReturn.setCustomerType("无");
		                	}
	                				// The cached avatar file is keyed by the logged-in user id and
	                				// the guest uid; a hit skips the download.
	                				Bitmap bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(String.valueOf(CSTNet.getUserID(getApplicationContext())), String.valueOf(uid));
	                                if (bmpDefaultPics != null){
	                                	personIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bmpDefaultPics));
	                                } else {
	      							CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(getApplicationContext());
	      						    // loadDrawable may return a drawable at once; otherwise the
	      						    // callback fires when the download ends. Both paths round the
	      						    // corners and save the bitmap under the same key, and both
	      						    // casts need the loader to hand back BitmapDrawable instances.
	      						    Drawable cachedImage = asyncImageLoader.loadDrawable(guestDataReturn.getFaceurl(), new CSTAsyncImageLoader.ImageCallback() {
	      								// 请参见实现：如果第一次加载url时下面方法会执行
	      								public void imageLoaded(Drawable imageDrawable, String imageUrl) {
	      										if (imageDrawable != null){
	      									    personIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(imageDrawable)));
	      									    BitmapDrawable bd = (BitmapDrawable) imageDrawable;  
	      									    Bitmap bm = bd.getBitmap();
	      									    CSTFileManager.getInstance().saveHeadBitmap(bm, String.valueOf(CSTNet.getUserID(getApplicationContext())), String.valueOf(uid));
	      									} else {
	      							    		 personIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_view);
	      									}
	      								    
	      								
	      							    }
	      						    
	      						     });
	      							 if (cachedImage != null){
	      								personIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(cachedImage)));
								    	BitmapDrawable bd = (BitmapDrawable) cachedImage;  
								    	Bitmap bm = bd.getBitmap();
								    	CSTFileManager.getInstance().saveHeadBitmap(bm, String.valueOf(CSTNet.getUserID(getApplicationContext())), String.valueOf(uid));
								    } else {
								    	// The default icon stays until the callback replaces it,
								    	// if the download later succeeds.
								    	personIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_view);
								    }
	      						}
					} else {
						// The request went through, but the reply's sys was missing or its ret was
						// not 100.
						Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.requesterror),
								Toast.LENGTH_SHORT).show();
					}
					
					break;
				// Code 30 comes from an exception in RequestThread or CreatCodeThread, such as a
				// network or JSON failure; the message text in obj is not shown.
				case 30:
					Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.linkerror),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					
					break;
			}
			
		}
	}
}
