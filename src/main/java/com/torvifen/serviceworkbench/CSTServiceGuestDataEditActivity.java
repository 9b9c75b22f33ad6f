/*
 * Shows a guest's profile for editing, filling the views from the serialized GuestDataReturn
 * passed in the Intent. Three Runnable workers post form fields to the server and return results
 * to UIHandler as Message codes: 4 for a fetched profile, 5 for a saved name and phone, 24 for a
 * saved car model, and 3 or 30 for failures. Each worker writes a shared field (guestDataReturn or
 * sendFeedBackReturn) before sending its message, and handleMessage reads that field on the main
 * thread. The busy flags mark a request in flight and are cleared when its result code arrives.
 * The two navigation clicks start the next screen with the same uid and returnResult extras and
 * then finish this one.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class CSTServiceGuestDataEditActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Seeded from the Intent extras and replaced by RequestThread's parsed response. Case 5 writes
	 * the edited name and phone back into it, so a later navigation carries the new values.
	 */
	private GuestDataReturn guestDataReturn;
	
	private ProgressBar progressBar;
	
	private ImageButton goback;
	
    private String uid;
    
	private String userid;
	
	/**
	 * Set in initData when a network is present and cleared by message 4.
	 */
	private boolean busy;
	
	/**
	 * Cleared by message 5, the result of UpdateThread.
	 */
	private boolean updatebusy;
	
	/**
	 * Cleared by message 24, the result of CreatCodeThread.
	 */
	private boolean sendbusy;
	
	private View layoutView;
	
	/**
	 * Passed through every Intent this screen starts or receives; its getAid supplies the "aid"
	 * field of every request.
	 */
	private MainReturn returnResult;
	
	private RequestThread requestThread;

	/**
	 * Created at the end of initData. RequestThread and UpdateThread check it for null before
	 * sending; CreatCodeThread does not, so it must only run after initData.
	 */
	private UIHandler handler;
	
	private TextView guestnameTextView;
	
	private TextView guestphoneTextView;
	
	private TextView guestcityTextView;
	
	private TextView guestlevelTextView;
	
	private TextView guestcarstyleTextView;
	
	private TextView guestyouhuiTextView;
	
	private TextView guestregistertimeTextView;
	
	private TextView guestbeizhuTextView;
	
	private TextView weixinnameTextView;
	
	private TextView wechatTextView;
	
	private TextView guestcarstatusTextView;
	
	private ImageView newversionIV;
	
	private ImageButton callButton;
	
	private Button sendMessageButton;

	private Button editButton;

    /**
     * editphone and editname are the values UpdateThread sends; on success, case 5 copies them
     * into the views and into guestDataReturn.
     */
    private String editphone;

	private String editname;

	private CSTSQLiteDateBaseService cstsqLiteDateBaseService;
	
	private ImageButton wenxinButton;
	
	private ImageView codeIV;
	
	private ImageView carstyleIV;
	
	private ImageView personIcon;
	
	private TextView revisittimeTV;
	
	private ImageView rankIV;
	
	private View carstyleView;
	
	private View weixinView;
	
	private View gcxjView;
	
	private View sjyyView;
	
	private View fwdpView;
	
	private View callView;
	
	private ImageView hasbuycarIV;
	
	private TextView gcxjTextView;
	
	private ImageView gcxjIV;
	
	private TextView sjyyTextView;
	
	private ImageView sjyyIV;
	
	private TextView fwdpTextView;
	
	private ImageView fwdpIV;
	
	private ImageView youhuiIV;

	private View guestyouhuiView;
	
	private View guestcarView;
	
	private TextView editPhoneIV;
	
	private View guestlevelView;

	private View revisittimeView;
	
	/**
	 * The car fields below are sent as-is by CreatCodeThread, and carname is shown once case 24
	 * reports success.
	 */
	private String model;
	
	private String carname;
	
	private String brand;
	
	private String bname;
	
	private String mname;
	
	private String carid;

	private View guestbeizhuView;
	
	/**
	 * Chooses the transition onPause applies: true for forward navigation from onClick, false for
	 * any other pause.
	 */
	private boolean gotoNext = false;

	/**
	 * Shared by UpdateThread and CreatCodeThread and read by cases 5 and 24, so it only holds the
	 * result of whichever request finished last.
	 */
	private SendFeedBackReturn sendFeedBackReturn;
	
	private UpdateThread updateThread;
	
	private String roleCode;

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the analytics call in onPause so each visible period is counted once.
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
		// Forward navigation slides out to the left; any other pause uses the push-right pair.
		if (gotoNext) {
			
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, com.torvifen.managerclient.R.anim.push_left_out);
			
		} else {
			
			overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in, com.torvifen.managerclient.R.anim.push_right_out);

		}
		
		// Reset so a later pause that is not caused by navigation gets the default animation.
		gotoNext = false;

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, otherwise every findViewById there returns null.
		setContentView(com.torvifen.managerclient.R.layout.layout_serviceguestdata_edit);
		
		// initView runs first because initData writes text into the views it looks up.
		initView();
		initData();
	}
	
	
	private void initView(){
		
		goback = (ImageButton) findViewById(R.style.ListView_defListItem);
		goback.setOnClickListener(this);
		
		guestbeizhuView = findViewById(com.torvifen.managerclient.R.id.guestbeizhu_ll);
		guestbeizhuView.setOnClickListener(this);
		
		revisittimeView = findViewById(com.torvifen.managerclient.R.id.revisittimelayout);
		// The revisit and level rows start hidden, but they still get the click listener.
		revisittimeView.setVisibility(View.GONE);
		revisittimeView.setOnClickListener(this);
		
		guestlevelView = findViewById(com.torvifen.managerclient.R.id.guestlevellayout);
		guestlevelView.setVisibility(View.GONE);
		guestlevelView.setOnClickListener(this);
		
		guestbeizhuTextView = (TextView) findViewById(com.torvifen.managerclient.R.id.guestbeizhu);

		revisittimeTV = (TextView) findViewById(com.torvifen.managerclient.R.id.revisittime);

		guestlevelTextView = (TextView) findViewById(com.torvifen.managerclient.R.id.guestlevel);
		
		progressBar = (ProgressBar) findViewById(com.torvifen.managerclient.R.id.login_processbar);

	}
	
	private void initData(){
		
		// Assumes the caller put extras in the Intent; a missing guestDataReturn would throw at
		// the getName call below.
		uid = getIntent().getExtras().getString("uid");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		guestDataReturn = (GuestDataReturn) getIntent().getExtras().getSerializable("guestDataReturn");
		
		// Each setText is guarded, so a null field keeps the layout's default text.
		if (guestDataReturn.getName() != null) {
			guestbeizhuTextView.setText(guestDataReturn.getName());
		}

		if (guestDataReturn.getSaname() != null) {
			revisittimeTV.setText(guestDataReturn.getSaname());
		}

		if (guestDataReturn.getAdvidname() != null) {
			guestlevelTextView.setText(guestDataReturn.getAdvidname());
		}

		// A network type of 0 is treated as no connection, and the user gets the neterror toast
		// instead.
		if(CSTNet.getNetType(getApplicationContext()) != 0){		
			if (!busy) {
				busy = true;

			}
		}else {
			
			Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
			
		}
		// The no-argument Handler binds to the calling thread's Looper, here the main thread, so
		// handleMessage can touch views. Messages sent before this line are dropped by the
		// workers' null checks.
		handler = new UIHandler();

	}
	
	
	
	@Override
	public void onClick(View v){
		
		switch (v.getId()) {
		case R.style.ListView_defListItem:
			// Makes onPause use the forward animation for this exit.
			gotoNext = true;
			Intent intent = new Intent(getApplicationContext(), CSTServiceGuestDataActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("uid", uid);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, com.torvifen.managerclient.R.anim.push_left_out);
			// Finishing keeps the edit screen off the back stack, since the started screen is
			// rebuilt from uid and returnResult.
			finish();
			break;
			
		case com.torvifen.managerclient.R.id.guestbeizhu_ll:
			// With no profile loaded, the click is ignored.
			if (guestDataReturn != null) {
				gotoNext = true;
				Intent intent_beizhu = new Intent(getApplicationContext(), AddServiceGuestDataActivity.class);
				Bundle bundle_beizhu = new Bundle();
				// Passes the report type "xiaoshou" to the add screen, together with the current
				// profile.
				bundle_beizhu.putString("reporttype", "xiaoshou");
				bundle_beizhu.putString("uid", uid);
				bundle_beizhu.putSerializable("returnResult", returnResult);
				bundle_beizhu.putSerializable("guestDataReturn", guestDataReturn);
				intent_beizhu.putExtras(bundle_beizhu);
				startActivity(intent_beizhu);
				overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, com.torvifen.managerclient.R.anim.push_left_out);
				finish();
			}
			
			break;


		default:
			break;
		}	
	}
	
	/**
	 * Fetches the full profile: it posts aid and uid, parses the reply into guestDataReturn and
	 * sends 4. Any exception, including a parse failure, sends 30 with the exception message as
	 * obj.
	 */
	class RequestThread implements Runnable{
		
		public void run() {
			
			// Created before the try so that finally always sends exactly one result, whichever
			// path ran.
			Message msg = new Message();
			
			try {
                String api = "http://203.0.113.10/5/index.php?mod=user&code=sinfo";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("uid", uid));	
				SharedPreferences config =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		        // Uses the local rolecode from default preferences, "" if absent. Only "6" adds
		        // menuid; for example, "3" sends just aid and uid.
		        String roleCode = config.getString("rolecode", "");
        		if (roleCode.equals("6")) {
        			parames.add(new BasicNameValuePair("menuid", roleCode));	

        		}
                String temp = Netlibrary.PostData2Url(api, parames);
				// Written on the worker thread before sendMessage, and read only after case 4
				// receives the message.
				guestDataReturn = JsonHelper.toGuestDataReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally{
				if (handler!=null) 
					handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 更新物主资料修改
	 *  */
	class UpdateThread implements Runnable{
		
		/**
		 * Posts the edited tel and name for this uid, with aid and advid from returnResult. It
		 * sends 5 after parsing the reply and 3 on any exception.
		 */
		public void run() {
			
			Message msg = new Message();
			
			try {
                String api = "http://203.0.113.10/5/index.php?mod=user&code=supdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				SharedPreferences config =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		        String roleCode = config.getString("rolecode", "");
        		// Unlike RequestThread, here both role "3" and role "6" add menuid.
        		if (roleCode.equals("3") || roleCode.equals("6")) {
        			parames.add(new BasicNameValuePair("menuid", roleCode));	

        		}
				parames.add(new BasicNameValuePair("uid", uid));	
				parames.add(new BasicNameValuePair("tel", editphone));
				parames.add(new BasicNameValuePair("name", editname));
                String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 5;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				// Code 3, not 30, so the failure shows the update-specific toast instead of the
				// generic link error.
				msg.what = 3;
			}finally{
				if (handler!=null)   handler.sendMessage(msg);

			}
		}
	}

	class CreatCodeThread implements Runnable{
		
		/**
		 * Posts the chosen car brand and model ids and names; sends 24 after parsing the reply, or
		 * 30 with the exception message.
		 */
		public void run() {

			Message msg = new Message();
			
			try {
                String api = "http://203.0.113.10/5/index.php?mod=user&code=scarupdate";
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
			}finally{
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Runs every result on the Looper it was built with, which for the no-argument constructor is
	 * the thread that created it.
	 */
	class UIHandler extends Handler{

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
				// Clears busy and hides the spinner before checking the result, so the spinner
				// also stops when the server reports an error.
				busy = false;
				progressBar.setVisibility(View.GONE);

				// A ret of 100 counts as success; anything else, or a missing sys block, shows the
				// requesterror toast.
				if (guestDataReturn.getSys()!=null && 100 == guestDataReturn.getSys().getRet()){
				
					// A customer type containing "O" or "F" hides the rank icon.
					if (guestDataReturn.getCustomerType() != null && (guestDataReturn.getCustomerType().contains("O") || guestDataReturn.getCustomerType().contains("F"))) {
						
						rankIV.setVisibility(View.GONE);
					}

		        	if (roleCode.equals("6") && guestDataReturn.getQrcode() != null) {
		        		
		        		if (!guestDataReturn.getQrcode().equals("")) {
						}
		        		
					}
							
					layoutView.setVisibility(View.VISIBLE);
					editPhoneIV.setVisibility(View.VISIBLE);
					// Shows the type with a level suffix; for example, type "A" becomes "A级>>".
					editPhoneIV.setText(guestDataReturn.getCustomerType()+ "级>>");
					
					// A missing or empty number, or the literal text "null", disables the call
					// button and row and greys its background.
					if(guestDataReturn.getTel() ==null || guestDataReturn.getTel().equals("")
							|| guestDataReturn.getTel().equals("null")){
						
						callButton.setEnabled(false);
						callView.setEnabled(false);
						callView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night));
						
					}else {
						callView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed));

					}
						
					// WeChat messages can only be sent within 48 hours of the last interaction
					try {
						// lastInterflow is parsed as a long; a non-numeric value throws, is caught
						// below, and leaves the WeChat row unchanged. Under 48 hours the button
						// becomes clickable; otherwise the label reads "微信消息" (WeChat message).
						if(CSTDateUtil.getDistanceHours(Long.valueOf(guestDataReturn.getLastInterflow()), CSTDateUtil.getSeconds()) < 48){
							wenxinButton.setClickable(true);
							weixinView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_ar));
						}else{
							wechatTextView.setText("微信消息");
							weixinView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_ar));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
		
					// For each count (bcnum, dynum, comnum), "" or "0" disables the row and hides
					// its arrow, and any non-null count is shown with the suffix "次"; for example,
					// "3" becomes "3次".
					if (guestDataReturn.getBcnum() != null) {
						if (guestDataReturn.getBcnum().equals("") || guestDataReturn.getBcnum().equals("0")) {
							gcxjView.setEnabled(false);
							gcxjIV.setVisibility(View.GONE);
						}
					}
					
					if (guestDataReturn.getBcnum() != null) {
						gcxjTextView.setText(guestDataReturn.getBcnum()+"次");
					}
					
					if (guestDataReturn.getDynum() != null) {
						if (guestDataReturn.getDynum().equals("") || guestDataReturn.getDynum().equals("0")) {
							sjyyView.setEnabled(false);
							sjyyIV.setVisibility(View.GONE);
						}
					}
					
					if (guestDataReturn.getDynum() != null) {
						sjyyTextView.setText(guestDataReturn.getDynum()+"次");
					}
					
					if (guestDataReturn.getComnum() != null) {
						if (guestDataReturn.getComnum().equals("") || guestDataReturn.getComnum().equals("0")) {
							fwdpView.setEnabled(false);
							fwdpIV.setVisibility(View.GONE);
						}
					}
					
					if (guestDataReturn.getComnum() != null) {
						fwdpTextView.setText(guestDataReturn.getComnum()+"次");
					}
					
					//判断是否显示微信用户名
					
					if (guestDataReturn.getName() != null && !guestDataReturn.getName().equals("null") && !guestDataReturn.getName().equals("")) {
		
						// The name is shown as name(wxname). A wxname that is null, "null", "" or
						// "--" counts as absent; for example, name "A" with wxname "B" gives
						// "A(B)", "A" alone gives "A(--)", and neither gives "--(--)".
						if (guestDataReturn.getWxname() != null && !guestDataReturn.getWxname().equals("null") && !guestDataReturn.getWxname().equals("")
								&& !guestDataReturn.getWxname().equals("--")) {
								
							//相当于物主已经加过了系统微信
								guestnameTextView.setText(guestDataReturn.getName() + "("+guestDataReturn.getWxname()+")");
	
								} else{
								//相当于物主没有加系统微信，用户名为客户名加（--）
								guestnameTextView.setText(guestDataReturn.getName() + "(--)");
								}
							} else{
								if (guestDataReturn.getWxname() != null && !guestDataReturn.getWxname().equals("null") && !guestDataReturn.getWxname().equals("")
										&& !guestDataReturn.getWxname().equals("--")) {
								
								//相当于物主已经加过了系统微信
									guestnameTextView.setText("--"+ "("+guestDataReturn.getWxname()+")");
	
								} else{
								//相当于物主没有加系统微信，用户名为客户名加（--）
									guestnameTextView.setText("--(--)");	
								}
							}									
	
					// The add time and the source are joined by three spaces.
					if (guestDataReturn.getAddtime() != null && !guestDataReturn.getAddtime().equals("null")) {
						guestcityTextView.setText(guestDataReturn.getAddtime() +"   "+ guestDataReturn.getSource());
					}
					
					
					
					// A null number, or the text "null", shows "--"; an empty string is shown as
					// it is.
					if (guestDataReturn.getTel() != null && !guestDataReturn.getTel().equals("null")) {
						guestphoneTextView.setText(guestDataReturn.getTel());
					} else{
						guestphoneTextView.setText("--");
					}
					
					
					
					guestcarstyleTextView.setText(guestDataReturn.getModelname());
					
					if (guestDataReturn.getCouponcount() != null) {
						
						// A count of "" or "0" shows "无" (none), disables the coupon row and hides
						// its arrow.
						if (!guestDataReturn.getCouponcount().equals("") && !guestDataReturn.getCouponcount().equals("0")) {
							guestyouhuiTextView.setText(String.valueOf(guestDataReturn.getCouponcount()));
						} else{
							
							guestyouhuiTextView.setText("无");
							guestyouhuiView.setEnabled(false);
							youhuiIV.setVisibility(View.GONE);
						}
						
					}
		
					// Status "0" shows not bought, "1" bought and "2" lost; "1" and "2" lock the
					// car row. Any other value leaves the text unchanged.
					if (guestDataReturn.getStatus() != null && guestDataReturn.getStatus().equals("0")) {
						guestcarstatusTextView.setText("未购车");
						
					} else if (guestDataReturn.getStatus() != null && guestDataReturn.getStatus().equals("1")) {
						guestcarstatusTextView.setText("已购车");
						guestcarView.setEnabled(false);
						hasbuycarIV.setVisibility(View.GONE);
						
					} else if (guestDataReturn.getStatus() != null && guestDataReturn.getStatus().equals("2")) {
						guestcarstatusTextView.setText("战败");
						guestcarView.setEnabled(false);
						hasbuycarIV.setVisibility(View.GONE);
					}
					
					guestregistertimeTextView.setText(guestDataReturn.getAddtime());

					if (guestDataReturn.getLog() != null && !guestDataReturn.getLog().equals("null") && !guestDataReturn.getLog().equals("")) {
						// Both <br/> and <br /> become newlines, and the result is stored back in
						// the model, so the next screen gets the converted text.
						if (guestDataReturn.getLog().contains("<br/>")) {
							guestDataReturn.setLog(guestDataReturn.getLog().replace("<br/>", "\n"));
						}
						if (guestDataReturn.getLog().contains("<br />")) {
							guestDataReturn.setLog(guestDataReturn.getLog().replace("<br />", "\n"));
						}
						guestbeizhuTextView.setText(guestDataReturn.getLog());
					} else{
						// With no log, the row shows the prompt "添加跟进记录" (add follow-up record).
						guestbeizhuTextView.setText("添加跟进记录");

					}

					if (guestDataReturn.getRevisitTime() != null && !guestDataReturn.getRevisitTime().equals("null")) {
						revisittimeTV.setText(guestDataReturn.getRevisitTime());
					}


					// The types "无", null and "null" all show the "添加客户等级" (add customer level)
					// prompt. The null cases are also stored as "无", so later readers never see
					// null.
					if (guestDataReturn.getCustomerType() != null && !guestDataReturn.getCustomerType().equals("null")) {
						if (guestDataReturn.getCustomerType().equals("无")) {
							guestlevelTextView.setText("添加客户等级");

						} else {
							guestlevelTextView.setText(guestDataReturn.getCustomerType());
						}
					} else {
						guestlevelTextView.setText("添加客户等级");
						guestDataReturn.setCustomerType("无");
					}

					//显示头像
					
					Bitmap bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(String.valueOf(CSTNet.getUserID(getApplicationContext())),String.valueOf(uid));
					
					if (bmpDefaultPics != null) {
						personIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bmpDefaultPics));
					}else {
						
						CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(getApplicationContext());
						Drawable cachedImage = asyncImageLoader.loadDrawable(guestDataReturn.getFaceurl(), new CSTAsyncImageLoader.ImageCallback() {
							
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								
								if (imageDrawable != null) {
									
									// Rounds the corners and saves the bitmap under the same key,
									// so the next visit loads it from the cache.
									personIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(imageDrawable)));
									
										//保存到本地缓存文件
										
											BitmapDrawable bd = (BitmapDrawable) imageDrawable;
											Bitmap bm = bd.getBitmap();
											CSTFileManager.getInstance().saveHeadBitmap(bm
													,String.valueOf(CSTNet.getUserID(getApplicationContext())),
													String.valueOf(uid));
								} else{
									personIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_view);
								}
								
							}
						});
						
						// A non-null return is handled the same way as a callback result. A null
						// return sets the default icon, and the callback handles its own result.
						if (cachedImage != null) {
							
							personIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(cachedImage)));
							
								//保存到本地缓存文件
								
									BitmapDrawable bd = (BitmapDrawable) cachedImage;
									Bitmap bm = bd.getBitmap();
									CSTFileManager.getInstance().saveHeadBitmap(bm
											,String.valueOf(CSTNet.getUserID(getApplicationContext())),
											String.valueOf(uid));
						} else {
							
							personIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_view);

						}
					
					}

				} else {
					
					Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.requesterror), Toast.LENGTH_SHORT).show();	

				}
				
				break;
				
			case 3:
				// Centered toast: "资料修改失败，请重试" (profile update failed, please retry).
				Toast toast = Toast.makeText(getApplicationContext(), "资料修改失败，请重试", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			
			case 5:
				// Clears updatebusy and hides the spinner before checking the reply.
				updatebusy = false;
				progressBar.setVisibility(View.GONE);

				if (sendFeedBackReturn.getSys()!=null && 100 == sendFeedBackReturn.getSys().getRet()){

					
					Toast toasts = Toast.makeText(getApplicationContext(), "资料修改成功", Toast.LENGTH_SHORT);
					toasts.setGravity(Gravity.CENTER, 0, 0);
					toasts.show();
					
					// On success the edited values go into both the views and the model, so a
					// later navigation passes them on.
					guestnameTextView.setText(editname);
					guestDataReturn.setName(editname);

					guestphoneTextView.setText(editphone);
					guestDataReturn.setTel(editphone);
					
					// A number was just saved, so calling is re-enabled even if it was disabled
					// when the profile loaded.
					callButton.setEnabled(true);
					callView.setEnabled(true);
					callView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed));

				}else{
					
					Toast resulttoast = Toast.makeText(getApplicationContext(), "资料修改失败，请重试", Toast.LENGTH_SHORT);
					resulttoast.setGravity(Gravity.CENTER, 0, 0);
					resulttoast.show();

				}
				break;

			case 30:
					
				// The generic link-error toast, shared by RequestThread and CreatCodeThread
				// failures.
				Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.linkerror), Toast.LENGTH_SHORT).show();
					
				break;

			case 24:
				// Clears sendbusy and hides the spinner; on success the new car name replaces the
				// old one on screen.
				sendbusy = false;
				progressBar.setVisibility(View.GONE);

				if (sendFeedBackReturn.getSys()!=null && 100 == sendFeedBackReturn.getSys().getRet()){
					
					guestcarstyleTextView.setText(carname);
					Toast toasts = Toast.makeText(getApplicationContext(), "意向车款修改成功", Toast.LENGTH_SHORT);
					toasts.setGravity(Gravity.CENTER, 0, 0);
					toasts.show();

				}else{

					Toast toasts = Toast.makeText(getApplicationContext(), "意向车款修改失败，请重试", Toast.LENGTH_SHORT);
					toasts.setGravity(Gravity.CENTER, 0, 0);
					toasts.show();
				
				}
				break;

			default:
				break;
			}
		}
	}


}
