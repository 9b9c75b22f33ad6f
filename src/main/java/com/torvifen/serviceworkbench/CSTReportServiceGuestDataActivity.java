/*
 * Shows one guest's service-report profile. initData reads the guest uid and a MainReturn from the
 * launching intent. A RequestThread then posts aid, advid and uid on a background thread and
 * stores the parsed GuestDataReturn in a field, then sends message 4, or 30 on failure, to
 * UIHandler, which fills every view on the main thread. The busy flag keeps only one fetch in
 * flight. gotoNext is set whenever a click opens another screen or places a call, so onResume
 * fetches again on return and onPause picks the forward slide. onClick routes each row to a
 * detail, edit, chat or call screen, passing uid, returnResult and often the loaded guest data.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

import com.torvifen.chat.ReportChatPersonalActivity;
import com.torvifen.guest.GuestDataReportTheWinnersActivity;
import com.torvifen.imageutils.CSTAsyncImageLoader;
import com.torvifen.imageutils.CSTPictureUtil;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.ChatMessageItem;
import com.torvifen.model.GuestDataReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTFileManager;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CSTReportServiceGuestDataActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Made visible whenever a fetch starts and hidden again by the handler case that ends it.
	 */
	private ProgressBar progressBar;
	/**
	 * Kept so onResume can reuse the same Runnable for later fetches; each start wraps it in a new
	 * Thread, because a Thread object can only be started once.
	 */
	private RequestThread requestThread;
	private UIHandler handler;
	/**
	 * True from the start of a fetch until message 4 or 30 clears it; both initData and onResume
	 * check it, so a resume while a request is running does not start a second one.
	 */
	private boolean busy;
	/**
	 * uid is the guest id from the intent extras and goes into every request and every child
	 * screen; editname and editphone are what UpdateThread posts and what case 5 copies into the
	 * views and the model on success.
	 */
	private String uid,editname,editphone;
	
	private ImageButton wenxinButton,callButton;	
	private TextView guestphoneTextView,guestnameTextView,guestcityTextView,
	vinhao,chepai,chexing,status,registertime,guestbeizhuTextView,buycartime,
	baoyangtixing,xubaotixing,nianjiantixing,jiazhaonianjian,yangxiuyuyue,xubaoxunjia,
	zhongjiang,uidtv,weixinnameTextView,licheng,wechatTextView;
	
	private View layoutView,baoyangtixing_ll,xubaotixing_ll,yangxiuyuyueView,jiazhaonianjian_ll,
	cheliangnianjiantixing_ll,guestbeizhuView,zhongjiangView,callView,weixinView,xubaoxunjiaView,cardataView;
	
	private ImageView yangxiuyuyueIV,xubaoxunjiaIV,zhongjiangIV;
	
	/**
	 * Written by RequestThread on its worker thread and read by UIHandler and onClick on the main
	 * thread; it stays null until the first fetch completes, which is why several click cases
	 * check it before acting.
	 */
	private GuestDataReturn guestDataReturn;
	/**
	 * Parsed reply of UpdateThread; case 5 reads its sys block to decide between the success and
	 * failure toast.
	 */
	private SendFeedBackReturn sendFeedBackReturn;
	/**
	 * Supplies aid and advid for both requests and is handed on unchanged to every screen this one
	 * opens.
	 */
	private MainReturn returnResult;
	
	/**
	 * Set by any click that leaves for another screen or confirms a call; onResume reloads the
	 * profile when it is true, and onPause uses it to choose the forward transition instead of the
	 * back one.
	 */
	private boolean gotoNext = false;
	private Button sendMessageButton,editButton;
	private ImageButton goback;
	
	private TextView editPhoneIV;
	
	private ImageView personIcon;
	
	private int position;
	

	/**
	 * Right after onCreate gotoNext is still false, so only the fetch started by initData runs;
	 * after returning from a screen opened by onClick the profile is requested again, subject to
	 * the same network and busy checks as initData.
	 */
	protected void onResume() {
		super.onResume();
		if(gotoNext){
			// A network type of 0 is treated as offline: no request is made and only the error
			// toast is shown.
			if(CSTNet.getNetType(getApplicationContext())!=0){
				if(!busy){
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					if(requestThread == null)
						requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			}else{
				Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
		}
		// Cleared unconditionally, even when the reload was skipped for being offline or busy, so
		// a later resume without a new navigation does not fetch.
		gotoNext = false;
	 	MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// gotoNext is still true here when a click just started another screen, so that case gets
		// the same forward slide onClick applies; a plain back or home leaves it false and gets
		// the push-right pair.
		if(gotoNext)
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		else
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * initView must run before initData, because initData shows progressBar and the fetch result
	 * is bound to the views looked up here.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_reportserviceguestdata);
		initView();
		initData();
	}
	
	/**
	 * Looks up every view and registers this activity as the one click listener for all tappable
	 * rows and buttons; onClick tells them apart by view id, and several ids share a case there,
	 * so the top area, avatar, name, WeChat name and phone all open the same edit screen.
	 */
	private void initView(){
		findViewById(R.id.layout_guesttop).setOnClickListener(this);
		findViewById(R.id.peopleicon).setOnClickListener(this);
		findViewById(R.id.layout_guestname).setOnClickListener(this);
		findViewById(R.id.guestphone).setOnClickListener(this);
		findViewById(R.id.weixinname).setOnClickListener(this);
		findViewById(R.id.guestname).setOnClickListener(this);
		
		weixinView = findViewById(R.id.fanslayout);
		weixinView.setOnClickListener(this);
		callView = findViewById(R.id.guestlayout);
		callView.setOnClickListener(this);
		
		layoutView = findViewById(R.id.guestdata_ll);
		baoyangtixing_ll = findViewById(R.id.baoyangtixing_ll);
		xubaotixing_ll = findViewById(R.id.xubaotixing_ll);
		yangxiuyuyueView = findViewById(R.id.yangxiuyuyue_ll);
		cheliangnianjiantixing_ll = findViewById(R.id.cheliangnianjiantixing_ll);
		jiazhaonianjian_ll = findViewById(R.id.jiazhaonianjian_ll);
		guestbeizhuView = findViewById(R.id.beizhu_ll);
		zhongjiangView = findViewById(R.id.zhongjiang_ll);
		xubaoxunjiaView = findViewById(R.id.xubaoxunjialayout);
		
		baoyangtixing_ll.setOnClickListener(this);
		xubaotixing_ll.setOnClickListener(this);
		cheliangnianjiantixing_ll.setOnClickListener(this);
		jiazhaonianjian_ll.setOnClickListener(this);
		guestbeizhuView.setOnClickListener(this);
		yangxiuyuyueView.setOnClickListener(this);
		zhongjiangView.setOnClickListener(this);
		xubaoxunjiaView.setOnClickListener(this);
		
		
		guestnameTextView = (TextView) findViewById(R.id.guestname);
		weixinnameTextView = (TextView)findViewById(R.id.weixinname);
		guestcityTextView = (TextView) findViewById(R.id.guestcity);
		
		guestphoneTextView = (TextView) findViewById(R.id.guestphone);
		wechatTextView = (TextView) findViewById(R.id.company_item_fans);
		
		vinhao = (TextView) findViewById(R.id.vinhao);
		uidtv = (TextView) findViewById(R.id.uid);
		chepai = (TextView) findViewById(R.id.chepai);
		chexing = (TextView) findViewById(R.id.chexing);
		buycartime = (TextView) findViewById(R.id.buycartime);
		licheng = (TextView) findViewById(R.id.licheng);
		
		
		status = (TextView) findViewById(R.id.status);
		registertime = (TextView) findViewById(R.id.registertime);
		baoyangtixing = (TextView) findViewById(R.id.baoyangtixing);
		xubaotixing = (TextView) findViewById(R.id.xubaotixing);
		nianjiantixing = (TextView) findViewById(R.id.nianjiantixing);
		jiazhaonianjian = (TextView) findViewById(R.id.jiazhaonianjian);
		yangxiuyuyue = (TextView) findViewById(R.id.yangxiuyuyue);
		xubaoxunjia = (TextView) findViewById(R.id.xubaoxunjia);
		zhongjiang = (TextView) findViewById(R.id.zhongjiang);
		guestbeizhuTextView= (TextView) findViewById(R.id.guestbeizhu);
		
		sendMessageButton = (Button) findViewById(R.id.sendmessagebutton);
		sendMessageButton.setOnClickListener(this);
		
		editButton = (Button) findViewById(R.id.addbutton);
		editButton.setOnClickListener(this);
		guestphoneTextView.setOnClickListener(this);
		
		goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		goback.setOnClickListener(this);
		
		
		wenxinButton = (ImageButton)findViewById(R.id.wenxin);
		callButton = (ImageButton)findViewById(R.id.call);
		wenxinButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
		
		personIcon = (ImageView)findViewById(R.id.peopleicon);
		yangxiuyuyueIV = (ImageView) findViewById(R.id.yangxiuyuyueicon);
		xubaoxunjiaIV = (ImageView) findViewById(R.id.xubaoxunjiaicon);
		zhongjiangIV = (ImageView) findViewById(R.id.zhongjiangicon);
		editPhoneIV = (TextView)findViewById(R.id.editphone);
		editPhoneIV.setOnClickListener(this);
		
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		
		// The three note rows and their gap views are shown by case 4 one by one, depending on how
		// many items the response holds.
		oneView=findViewById(R.id.guestbeizhu_one);
		twoView=findViewById(R.id.guestbeizhu_two);
		threeView=findViewById(R.id.guestbeizhu_three);
		
		gaponeView=findViewById(R.id.gapviewone);
		gaptwoView=findViewById(R.id.gapviewtwo);
		gapthreeView=findViewById(R.id.gapviewthree);
		
		
		cardataView=findViewById(R.id.onelevel_ll);
		cardataView.setOnClickListener(this);
		
		nameOne=(TextView)findViewById(R.id.nameone);
		nameTwo=(TextView)findViewById(R.id.nametwo);
		nameThree=(TextView)findViewById(R.id.namethree);
		
		
		timeOne=(TextView)findViewById(R.id.timeone);
		timeTwo=(TextView)findViewById(R.id.timetwo);
		timeThree=(TextView)findViewById(R.id.timethree);
		
		
		contentOne=(TextView)findViewById(R.id.contentone);
		contentTwo=(TextView)findViewById(R.id.contenttwo);
		contentThree=(TextView)findViewById(R.id.contentthree);
		
		
		// Role code from the default shared preferences, empty when never stored; roles "4" and
		// "1" show the three action icons, and any other role leaves them with the visibility the
		// layout gives them.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		String rolecode = settings.getString("rolecode", "");
		if(rolecode.equals("4")){
			yangxiuyuyueIV.setVisibility(View.VISIBLE);
			xubaoxunjiaIV.setVisibility(View.VISIBLE);
			zhongjiangIV.setVisibility(View.VISIBLE);
		}else if(rolecode.equals("1")){
			yangxiuyuyueIV.setVisibility(View.VISIBLE);
			xubaoxunjiaIV.setVisibility(View.VISIBLE);
			zhongjiangIV.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * getExtras is dereferenced directly, so the launching intent must carry extras with uid and
	 * returnResult. The first fetch starts here when online; otherwise only the network error
	 * toast is shown.
	 */
	private void initData(){
		uid = this.getIntent().getExtras().getString("uid");
		returnResult = (MainReturn) this.getIntent().getExtras().getSerializable("returnResult");
		if(CSTNet.getNetType(getApplicationContext())!=0){
			if(!busy){
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
		// The handler is created on the main thread here, so its no-argument constructor binds it
		// to the main looper and all results are handled on the UI thread.
		handler = new UIHandler();
	}

	/**
	 * Fetches the guest profile. It posts aid and advid from returnResult plus the guest uid,
	 * stores the parsed result in guestDataReturn and signals the handler with what 4. Any
	 * exception from the post or the parse becomes what 30 with the exception message in obj.
	 */
	class RequestThread implements Runnable{
		public void run() {
			Message msg = new Message();
			try{
				String api = "http://203.0.113.10/5/index.php?mod=user&code=ainfo";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("uid", uid));
				// Blocking network call, which is why this runs on a worker thread rather than on
				// the main thread.
				String temp = Netlibrary.PostData2Url(api, parames);
				// The result is stored in the shared field before the message is sent, so when
				// case 4 runs it reads this response.
				guestDataReturn = JsonHelper.toGuestDataReturn(temp);
				msg.what = 4;	
			}catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;	
			}finally
			{
				// The finally block sends exactly one message per run, whether the request
				// succeeded or threw, provided a handler exists.
				if( handler != null )
                  handler.sendMessage( msg );
			}
		}
	}
	
	/**
	 * Saves an edited guest name and phone. It posts aid, advid, uid, phone and uname, plus a
	 * menuid for some roles, and stores the parsed reply in sendFeedBackReturn. It reports through
	 * the same handler with what 5 when the request completes and what 3 when it throws.
	 */
	class UpdateThread implements Runnable{
		public void run() {
			Message msg = new Message();
			try{
				String api = "http://203.0.113.10/5/index.php?mod=user&code=aupdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String rolecode = settings.getString("rolecode", "");
				// Only roles "4", "15", "9" and "10" add their role code as menuid; every other
				// role, including an empty one, posts without that parameter.
				if(rolecode.equals("4")||rolecode.equals("15")||rolecode.equals("9")||rolecode.equals("10")){
					parames.add(new BasicNameValuePair("menuid", rolecode));
				}
				parames.add(new BasicNameValuePair("uid", uid));
				parames.add(new BasicNameValuePair("phone", editphone));
				parames.add(new BasicNameValuePair("uname", editname));
				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 5;	
			}catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 3;	
				// Returning inside catch does not skip finally, so the message with what 3 is
				// still sent to the handler.
				return;
			}finally
			{
				if( handler != null )
                  handler.sendMessage( msg );
			}
		}
	}
	
	/**
	 * Name, time and content views of the three note rows, filled in order from the first three
	 * response items.
	 */
	private TextView nameOne,nameTwo,nameThree,timeOne,timeTwo,timeThree,contentOne,
	contentTwo,contentThree;
	
	
	
	
	/**
	 * Row containers and the gap views after them, shown together per row by case 4.
	 */
	private View oneView,twoView,threeView,gaponeView,gaptwoView,gapthreeView;
	
	/**
	 * Applies both request results to the views; because it runs on the looper that created it,
	 * every view change here happens on the main thread even though the data comes from worker
	 * threads.
	 */
	class UIHandler extends Handler{
		
      public UIHandler() {
		}
      @SuppressLint("HandlerLeak")
	public UIHandler(Looper looper) {
		super(looper);
	}

	public void handleMessage(Message msg) {
         switch (msg.what) {
         
         // UpdateThread threw; shows the centred edit-failed toast, the same one case 5 shows when
         // the server rejects the edit.
         case 3:
        	 Toast toast1 = Toast.makeText(getApplicationContext(), "资料修改失败，请重试", Toast.LENGTH_SHORT);
        	 toast1.setGravity(Gravity.CENTER, 0, 0);
        	 toast1.show();
        	 break;
         case 4:
           // busy is cleared before the result is checked, so a rejected response still allows the
           // next fetch.
           busy =false;
           progressBar.setVisibility(View.GONE);
           // Only a sys block whose ret is 100 counts as success; anything else shows the request
           // error toast and leaves the data layout as it was.
           if(guestDataReturn.getSys() != null && 100 == guestDataReturn.getSys().getRet()){
        	   layoutView.setVisibility(View.VISIBLE);
        	   
        	   // A phone counts as present only when it is not null, not empty and not the literal
        	   // string "null", the same test onClick applies before offering the call dialog;
        	   // without one the call button and row are disabled and get the other background.
        	   if(guestDataReturn.getPhone() != null && !guestDataReturn.getPhone().equals("")&&!guestDataReturn.getPhone().equals("null")){
        		   callView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed));
        	   }else{
        		   callButton.setEnabled(false);
        		   callView.setEnabled(false);
        		   callView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night));
        	   }
        	   
        	   
        	   // When the hour distance between lastInterflow and CSTDateUtil.getSeconds() is
        	   // under 48, wenxinButton is made clickable; otherwise its clickability is left
        	   // alone. Text and background are the same either way. A null or non-numeric
        	   // lastInterflow makes Long.valueOf throw inside this try, so the error is only
        	   // printed and the rest of the binding still runs.
        	   try {
				long timedistance=CSTDateUtil.getDistanceHours(Long.valueOf(guestDataReturn.getLastInterflow()), CSTDateUtil.getSeconds());
				if(timedistance<48){
					wechatTextView.setText("微信消息");	
					wenxinButton.setClickable(true);
					weixinView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_ar));
				}else{
					wechatTextView.setText("微信消息");	
					weixinView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_ar));
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
        	   
      
        		// Name and WeChat name are combined as name(wxname), with "--" standing in for a
        		// missing part. For example, name "Li" and wxname "Wei" give "Li(Wei)". An empty
        		// name with wxname "--" gives "--(--)", because "--" counts as missing for the
        		// WeChat name.
        		if (guestDataReturn.getName() != null
    					&& !guestDataReturn.getName().equals("null")
    					&& !guestDataReturn.getName().equals("")) {
    				if (guestDataReturn.getWxname() != null
        					&& !guestDataReturn.getWxname().equals("null")
        					&& !guestDataReturn.getWxname().equals("")
        					&&!guestDataReturn.getWxname().equals("--")) {
    					guestnameTextView.setText(guestDataReturn.getName() + "("
        							+ guestDataReturn.getWxname() + ")");
    				} else {
    					guestnameTextView.setText(guestDataReturn.getName() + "(--"
        							+ ")");
    				}
    			} else {
    				if (guestDataReturn.getWxname() != null
        					&& !guestDataReturn.getWxname().equals("null")
        					&& !guestDataReturn.getWxname().equals("")&&!guestDataReturn.getWxname().equals("--")) {
    					guestnameTextView.setText("--(" + guestDataReturn.getWxname()
        							+ ")");
    				} else {
    					guestnameTextView.setText("--(--)");
    				}
    			}	
				
				// Registration date and type are joined with three spaces; when regdate is null or
				// the string "null" the view keeps whatever it showed before.
				if (guestDataReturn.getRegdate() != null
    					&& !guestDataReturn.getRegdate().equals("null")) {
    				guestcityTextView.setText(guestDataReturn.getRegdate()
    						+ "   " + guestDataReturn.getRegtype());
    			}
				
				// Only null and the string "null" fall back to "--"; an empty phone is shown as
				// empty text.
				if (guestDataReturn.getPhone() != null
    					&& !guestDataReturn.getPhone().equals("null")) {
    				guestphoneTextView.setText(guestDataReturn.getPhone());
    			} else {
    				guestphoneTextView.setText("--");
    			}
				
				// These fields are set straight from the getters, without the "null" filtering
				// applied to the fields around them.
				vinhao.setText(guestDataReturn.getChepai());
    			uidtv.setText(guestDataReturn.getUid());
    			chepai.setText(guestDataReturn.getChepai());
    			chexing.setText(guestDataReturn.getModelname());
    			status.setText(guestDataReturn.getRegtype());
    			registertime.setText(guestDataReturn.getRegdate());
    			
    			
    			// Each reminder count gets the day suffix only when it is present, not "null" and
    			// not empty. The value must then parse as an integer, and a negative one such as
    			// "-3" is shown as "-3天" and recoloured; the same pattern repeats for the next
    			// three counts.
    			if (guestDataReturn.getBaoyang() != null
    					&& !guestDataReturn.getBaoyang().equals("null")&&!guestDataReturn.getBaoyang().equals("")) {
    				baoyangtixing.setText(guestDataReturn.getBaoyang() + "天");
    				if (Integer.valueOf(guestDataReturn.getBaoyang()) < 0) {
        				baoyangtixing.setTextColor(getResources().getColor(
        						com.baidu.navisdk.R.id.mainView ));
        			}
    				
    			}
    			if (guestDataReturn.getXubao() != null
    					&& !guestDataReturn.getXubao().equals("null")&&!guestDataReturn.getXubao().equals("")) {
    				xubaotixing.setText(guestDataReturn.getXubao() + "天");
    				if (Integer.valueOf(guestDataReturn.getXubao()) < 0) {
        				xubaotixing.setTextColor(getResources().getColor(
        						com.baidu.navisdk.R.id.mainView ));
        			}
    			}
    			if (guestDataReturn.getNianjian() != null
    					&& !guestDataReturn.getNianjian().equals("null")&&!guestDataReturn.getNianjian().equals("")) {
    				nianjiantixing.setText(guestDataReturn.getNianjian()
    						+ "天");
    				if (Integer.valueOf(guestDataReturn.getNianjian()) < 0) {
        				nianjiantixing.setTextColor(getResources().getColor(
        						com.baidu.navisdk.R.id.mainView ));
        			}
    			}
    			if (guestDataReturn.getJiazhao() != null
    					&& !guestDataReturn.getJiazhao().equals("null")&&!guestDataReturn.getJiazhao().equals("")) {
    				jiazhaonianjian.setText(guestDataReturn.getJiazhao()
    						+ "天");
    				if (Integer.valueOf(guestDataReturn.getJiazhao()) < 0) {
        				jiazhaonianjian.setTextColor(getResources().getColor(
        						com.baidu.navisdk.R.id.mainView ));
        			}
    			}
    			
    			// Count fields get the times suffix when present; unlike the day counts above, an
    			// empty string is still shown, as the suffix alone.
    			if (guestDataReturn.getYxcount() != null
    					&& !guestDataReturn.getYxcount().equals("null")) {
    				yangxiuyuyue.setText(guestDataReturn.getYxcount()
    						+ "次");
    				if (!guestDataReturn.getYxcount().equals("")
        					&& guestDataReturn.getYxcount().equals("0")) {
    					
        			} else {
        			}
    			}
    			if (guestDataReturn.getXbcount() != null
    					&& !guestDataReturn.getXbcount().equals("null")) {
    				xubaoxunjia.setText(guestDataReturn.getXbcount()
    						+ "次");
    				if (!guestDataReturn.getXbcount().equals("")
        					&& guestDataReturn.getXbcount().equals("0")) {
    					
        			} else {
        			}
    			}
    			// The prize count is shown without a suffix; for example, "2" shows as "2", while
    			// an empty string or "0" both show the placeholder text instead.
    			if (guestDataReturn.getPzcount() != null
    					&& !guestDataReturn.getPzcount().equals("null")) {
    				if (!guestDataReturn.getPzcount().equals("")
        					&& !guestDataReturn.getPzcount().equals("0")) {
    					zhongjiang.setText(guestDataReturn.getPzcount());
        			} else {
        				zhongjiang.setText("无");
        			}
    			}
    			
    			
    			// Purchase time is shown only when present; otherwise the view keeps its previous
    			// text.
    			if (guestDataReturn.getBuytime() != null
    					&& !guestDataReturn.getBuytime().equals("null")) {
    				buycartime.setText(guestDataReturn.getBuytime());
    			}
    			
    			// The log count gets the entries suffix, for example "5" becomes "5条".
    			if (guestDataReturn.getLogcount() != null
    					&& !guestDataReturn.getLogcount().equals("null")) {
    				guestbeizhuTextView.setText(guestDataReturn.getLogcount()
    						+ "条");
    			}
    			
    			// getItems must not be null. The first three items in list order fill the three
    			// note rows, and each row and its gap view are made visible only if that item
    			// exists, so two items show rows one and two. Any "<br/>" in an item's content
    			// becomes a full-width semicolon and is written back into the item, so "a<br/>b"
    			// turns into "a；b" in the stored guestDataReturn that later screens receive.
    			if (guestDataReturn.getItems().size() >0 ) {
    				oneView.setVisibility(View.VISIBLE);
    				gaponeView.setVisibility(View.VISIBLE);
    				nameOne.setText(guestDataReturn.getItems().get(0).getName());
    				timeOne.setText(guestDataReturn.getItems().get(0).getTime());
    				if((guestDataReturn.getItems().get(0).getContent()).contains("<br/>")){
    					guestDataReturn.getItems().get(0).setContent(guestDataReturn.getItems().get(0).getContent().replace("<br/>", "；"));
    					
    				}
    				contentOne.setText(guestDataReturn.getItems().get(0).getContent());
					if (guestDataReturn.getItems().size() > 1) {
						twoView.setVisibility(View.VISIBLE);
						gaptwoView.setVisibility(View.VISIBLE);
						nameTwo.setText(guestDataReturn.getItems().get(1).getName());
						timeTwo.setText(guestDataReturn.getItems().get(1).getTime());
						if((guestDataReturn.getItems().get(1).getContent()).contains("<br/>")){
	    					guestDataReturn.getItems().get(1).setContent(guestDataReturn.getItems().get(1).getContent().replace("<br/>", "；"));
	    				}
						contentTwo.setText(guestDataReturn.getItems().get(1).getContent());
					}

					if (guestDataReturn.getItems().size() > 2) {
						threeView.setVisibility(View.VISIBLE);
						gapthreeView.setVisibility(View.VISIBLE);
						nameThree.setText(guestDataReturn.getItems().get(2).getName());
						timeThree.setText( guestDataReturn.getItems().get(2).getTime());
						if((guestDataReturn.getItems().get(2).getContent()).contains("<br/>")){
	    					guestDataReturn.getItems().get(2).setContent(guestDataReturn.getItems().get(2).getContent().replace("<br/>", "；"));
	    					
	    				}
						contentThree.setText(guestDataReturn.getItems().get(2).getContent());
					}
    			}
    			
    			// Mileage is shown as the raw string when present and not "null".
    			if (guestDataReturn.getTotalrun() != null
    					&& !guestDataReturn.getTotalrun().equals("null")) {
    				licheng.setText(guestDataReturn.getTotalrun()
    						);
    			}
    			
    			// The avatar is first looked up in local storage under the logged-in user id and
    			// the guest uid; only on a miss is faceurl loaded from the network.
    			Bitmap bmpDefaultPics = CSTFileManager.getInstance().loadBitmapFromLocal(String.valueOf(CSTNet.getUserID(CSTReportServiceGuestDataActivity.this.getApplicationContext())), String.valueOf(uid));
            	if(bmpDefaultPics != null){
            		personIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bmpDefaultPics));
            	}else{
            		CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(CSTReportServiceGuestDataActivity.this.getApplicationContext());
    				// loadDrawable returns a drawable at once when it has one; otherwise the
    				// placeholder is shown now and imageLoaded replaces it later. Both paths round
    				// the corners and save the bitmap under the same user and guest keys, so the
    				// next visit takes the local branch. The casts assume the loader hands back
    				// BitmapDrawable instances.
    				Drawable cachedImage = asyncImageLoader
    						.loadDrawable(guestDataReturn.getFaceurl(), 
    								new CSTAsyncImageLoader.ImageCallback() {
    							public void imageLoaded(
    									Drawable imageDrawable,
    									String imageUrl) {
    								if (imageDrawable != null) {
    									personIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(imageDrawable)));
    									BitmapDrawable bd = (BitmapDrawable) imageDrawable;
    				    				Bitmap bm = bd.getBitmap();
    				    				CSTFileManager.getInstance().saveHeadBitmap(bm, String.valueOf(CSTNet.getUserID(CSTReportServiceGuestDataActivity.this.getApplicationContext())), String.valueOf(uid));
    								} else {
    									personIcon
    											.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
    								}
    							}
    						});
    				if (cachedImage == null) {
    					personIcon
    							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
    				} else {
    					personIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil.drawableToBitmap(cachedImage)));
    					BitmapDrawable bd = (BitmapDrawable) cachedImage;
	    				Bitmap bm = bd.getBitmap();
	    				CSTFileManager.getInstance().saveHeadBitmap(bm, String.valueOf(CSTNet.getUserID(CSTReportServiceGuestDataActivity.this.getApplicationContext())), String.valueOf(uid));
    				}
            	}
           }else{
        	   Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
           }
        	 break;
         // On success the edited name and phone go into both the views and guestDataReturn, so
         // later clicks pass the updated model. The call controls are re-enabled, which undoes the
         // disabled state case 4 sets when no phone was present.
         case 5:
        	 progressBar.setVisibility(View.GONE);
             if(sendFeedBackReturn.getSys() != null && 100 == sendFeedBackReturn.getSys().getRet()){
            	   Toast toast11 = Toast.makeText(getApplicationContext(), "资料修改成功", Toast.LENGTH_SHORT);
            	   toast11.setGravity(Gravity.CENTER, 0, 0);
            	   toast11.show();
            	   guestnameTextView.setText(editname);
            	   guestDataReturn.setName(editname);
            	   guestphoneTextView.setText(editphone);
            	   guestDataReturn.setPhone(editphone);
            	   
            	   
            	   callButton.setEnabled(true);
       			 	callView.setEnabled(true);
       			 	callView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed));
             }else{
            	 Toast toast12 = Toast.makeText(getApplicationContext(), "资料修改失败，请重试", Toast.LENGTH_SHORT);
            	 toast12.setGravity(Gravity.CENTER, 0, 0);
            	 toast12.show();
             }
        	 break;
         case 30:
        	 // release the request lock so a later resume can retry
        	 busy = false;
        	 progressBar.setVisibility(View.GONE);
        	 Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();	
        	 break;
         }
     }
	}

	/**
	 * Every tappable view funnels here and is told apart by id. Cases that open a screen set
	 * gotoNext first, so onResume reloads on return, then pass uid and returnResult and apply the
	 * forward slide. Some cases act only once guestDataReturn has loaded, while the reminder,
	 * note, repair and insurance rows open even before the first fetch.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBackPressed();
			break;
		
		case R.id.fanslayout:
		case R.id.wenxin:
		case R.id.sendmessagebutton:
			// Chat opens only when the guest has a WeChat name that is neither empty nor "null";
			// uid must parse as an integer for the chat item.
			if(guestDataReturn!=null&&guestDataReturn.getWxname()!=null&&!guestDataReturn.getWxname().equals("")&&!guestDataReturn.getWxname().equals("null")){
				gotoNext = true;
				ChatMessageItem chatMessageItem = new ChatMessageItem();
				chatMessageItem.setSuid(Integer.valueOf(uid));
				chatMessageItem.setName(guestDataReturn.getName());
				chatMessageItem.setLastInterflow(guestDataReturn.getLastInterflow());
				Intent intent = new Intent(getApplicationContext(),ReportChatPersonalActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("chatMessageItem",chatMessageItem);
				bundle.putSerializable("returnResult", returnResult);
				bundle.putInt("utype", 2);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			}				
			break;
			
		case R.id.guestlayout:
		case R.id.call:
			// The call is offered only for a present phone, using the same test as case 4.
			// gotoNext is set only when the dialog is confirmed, so cancelling does not trigger a
			// reload. The confirmed action places the call directly instead of opening the dialer,
			// and on Android that action needs the CALL_PHONE permission.
			if(guestDataReturn!=null&&guestDataReturn.getPhone()!=null&&!guestDataReturn.getPhone().equals("")&&!guestDataReturn.getPhone().equals("null")){
				MobclickAgent.onEvent(CSTReportServiceGuestDataActivity.this,"CSTServiceGuestDataActivity_callclick");
				DialogTips dialog= new DialogTips(CSTReportServiceGuestDataActivity.this,"亲，是否拨打："+guestDataReturn.getPhone(),"确定","取消","提示",true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialogInterface, int i) {  
						gotoNext = true;
						dialogInterface.dismiss();  
						String str_uri="tel:" + guestDataReturn.getPhone();
						Intent callintent=new Intent("android.intent.action.CALL",Uri.parse(str_uri));
						startActivity(callintent);
	               }  
	           });  
	           dialog.show(); 
			}
			break;
		// Opens the notes screen with an empty id and pricetype -1; remarks are added only when
		// the profile has loaded, so before that the key is simply absent.
		case R.id.beizhu_ll:
			gotoNext = true;
			Intent intent = new Intent(getApplicationContext(),ReportServiceGuestBeiZhuActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("reporttype", "shouhou");
			bundle.putString("uid", uid);
			bundle.putString("id", "");
			bundle.putInt("pricetype", -1);
			if(guestDataReturn!=null){
				bundle.putString("remarks", guestDataReturn.getLog());
			}
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		// The car data screen receives the whole loaded profile under the guestDataReturn key, so
		// it opens only after a successful fetch.
		case R.id.onelevel_ll:
			if(guestDataReturn!=null){
				gotoNext = true;
				Intent intent4 = new Intent(getApplicationContext(),CSTReportServiceGuestCarDataActivity.class);
				Bundle bundle4 = new Bundle();
				bundle4.putString("uid", uid);
				bundle4.putSerializable("guestDataReturn", guestDataReturn);
				bundle4.putSerializable("returnResult", returnResult);
				intent4.putExtras(bundle4);
				startActivity(intent4);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			} 
			break;
		// All of these ids lead to the edit screen, which gets the loaded profile; the edited
		// values return through a reload on resume, because gotoNext is set here.
		case R.id.layout_guesttop:
		case R.id.peopleicon:
		case R.id.layout_guestname:
		case R.id.guestname:
		case R.id.weixinname:
		case R.id.guestphone:
			if(guestDataReturn!=null){
				gotoNext = true;
				Intent intent1 = new Intent(getApplicationContext(),CSTReportServiceGuestDataEditActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("uid", uid);
				bundle1.putSerializable("returnResult", returnResult);
				bundle1.putSerializable("guestDataReturn", guestDataReturn);
				intent1.putExtras(bundle1);
				startActivity(intent1);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			}
			break;
			
		// The four reminder rows pass the profile under the guestData key, not guestDataReturn as
		// the edit and car screens do, and may pass null if the fetch has not finished.
		case R.id.baoyangtixing_ll:
			gotoNext = true;
			Intent intent2 = new Intent(getApplicationContext(),BaoYangTiXingActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("reporttype", "shouhou");
			bundle2.putString("uid", uid);
			bundle2.putSerializable("guestData", guestDataReturn);
			bundle2.putSerializable("returnResult", returnResult);
			intent2.putExtras(bundle2);
			startActivity(intent2);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.xubaotixing_ll:
			gotoNext = true;
			Intent intent3 = new Intent(getApplicationContext(),XuBaoTiXingActivity.class);
			Bundle bundle3 = new Bundle();
			bundle3.putString("reporttype", "shouhou");
			bundle3.putString("uid", uid);
			bundle3.putSerializable("guestData", guestDataReturn);
			bundle3.putSerializable("returnResult", returnResult);
			intent3.putExtras(bundle3);
			startActivity(intent3);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.cheliangnianjiantixing_ll:
			gotoNext = true;
			Intent intent4 = new Intent(getApplicationContext(),CheLiangNianJianTiXingActivity.class);
			Bundle bundle4 = new Bundle();
			bundle4.putString("reporttype", "shouhou");
			bundle4.putString("uid", uid);
			bundle4.putSerializable("guestData", guestDataReturn);
			bundle4.putSerializable("returnResult", returnResult);
			intent4.putExtras(bundle4);
			startActivity(intent4);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.jiazhaonianjian_ll:
			gotoNext = true;
			Intent intent5 = new Intent(getApplicationContext(),JiaZhaoNianJianTiXingActivity.class);
			Bundle bundle5 = new Bundle();
			bundle5.putString("reporttype", "shouhou");
			bundle5.putString("uid", uid);
			bundle5.putSerializable("guestData", guestDataReturn);
			bundle5.putSerializable("returnResult", returnResult);
			intent5.putExtras(bundle5);
			startActivity(intent5);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		
			
		// The repair appointment screen receives the position field rather than a literal.
		case R.id.yangxiuyuyue_ll:
			gotoNext = true;
			Intent intent51 = new Intent(getApplicationContext(),ServiceDataServiceWorkBenchRepairAppointActivity.class);
			Bundle bundle51 = new Bundle();
			bundle51.putString("reporttype", "shouhou");
			bundle51.putString("uid", uid);
			bundle51.putInt("position", position);
			bundle51.putSerializable("returnResult", returnResult);
			intent51.putExtras(bundle51);
			startActivity(intent51);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		// The insurance screen is opened with position 0 and an explicit null item, without the
		// guest profile.
		case R.id.xubaoxunjialayout:
			gotoNext = true;
			Intent intent52 = new Intent(getApplicationContext(),ServiceDataServiceWorkBenchPriceInsuranceActivity.class);
			Bundle bundle52 = new Bundle();
			bundle52.putString("reporttype", "shouhou");
			bundle52.putSerializable("returnResult", returnResult);
			bundle52.putString("uid", uid);
			bundle52.putInt("position", 0);
			bundle52.putSerializable("saleReportUserReportItem",null);
			intent52.putExtras(bundle52);
			startActivity(intent52);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		// The winners screen is started with FLAG_ACTIVITY_NEW_TASK and rtype "add", and only
		// after the profile has loaded, although the profile itself is not passed.
		case R.id.zhongjiang_ll:
			if(guestDataReturn!=null){
				gotoNext = true;
				Intent intent53 = new Intent(getApplicationContext(),GuestDataReportTheWinnersActivity.class);
				Bundle bundle53 = new Bundle();
				bundle53.putString("reporttype", "shouhou");
				bundle53.putString("indexreport", "shouhoureport");
				bundle53.putSerializable("saleReportUserReportItem",null);
				bundle53.putSerializable("returnResult", returnResult);
				bundle53.putString("uid", uid);
				bundle53.putString("rtype", "add");
				intent53.putExtras(bundle53);
				intent53.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent53);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);	
			}
			break;
		}
	}
	
	


}
