/*
 * Loads one guest's profile from a server, shows it, and sends taps on its rows to follow-up
 * screens. onCreate builds the views, then initData reads the "uid" and "returnResult" extras and
 * starts RequestThread on a background thread. That thread stores the parsed reply in
 * guestDataReturn and posts a message, and UIHandler fills the views from it on the main thread.
 * Editing the name and phone runs UpdateThread the same way, and a successful reply updates both
 * the views and guestDataReturn. busy and updatebusy allow only one request of each kind at a
 * time, and gotoNext decides whether the profile reloads on return and which transition animation
 * plays.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.guest.CSTSuperGuestPrizeActivity;
import com.torvifen.imageutils.CSTAsyncImageLoader;
import com.torvifen.imageutils.CSTPictureUtil;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.ChatMessageItem;
import com.torvifen.model.GuestDataReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.saleworkbench.SuperSaleWorkBenchCommentActivity;
import com.torvifen.saleworkbench.SuperSaleWorkBenchDriveAppointActivity;
import com.torvifen.saleworkbench.SuperSaleWorkBenchPriceEnquiryActivity;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTFileManager;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.CSTStringUtil;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is its own click listener, so every clickable view registered in initView is routed
 * through the single onClick switch by view id.
 */
public class CSTSuperSaleGuestDataActivity extends Activity implements View.OnClickListener{

	private ImageButton goback,wenxinButton,callButton;
	private View weixinView,callView,shijiaView,yangxiuyuyueView,carView,layoutView,
	baoyangtixing_ll,xubaotixing_ll,cheliangnianjiantixing_ll,jiazhaonianjian_ll,
	guestbeizhuView,dianpingView,zhongjiangView,xubaoxunjiaView,goucheView; 
	private TextView guestnameTextView,guestcityTextView,guestphoneTextView,vinhao,
	uidtv,chepai,status,chexing,buycartime,registertime,baoyangtixing,xubaotixing,nianjiantixing,jiazhaonianjian,
	gouchexunjia,shijiayuyue,yangxiuyuyue,xubaoxunjia,dianping,zhongjiang,licheng,guestbeizhuTextView,weixinnameTextView;
	private ImageView personIcon,gouchexunjiaIV,shijiayuyueIV,yangxiuyuyueIV,xubaoxunjiaIV,dianpingIV,zhongjiangIV;
	
	/**
	 * Receives the worker threads' results: what 4 and 30 end a profile load, and 5 and 3 end a
	 * profile update.
	 */
	private UIHandler handler;
	private RequestThread requestThread;
	/**
	 * True while a RequestThread is running. It is set before the thread starts and cleared only
	 * in handler cases 4 and 30, so a second load cannot start while one is in progress.
	 */
	private boolean busy;
	private String uid,roleCode;
	/**
	 * Written by RequestThread on the worker thread and read on the main thread once the handler
	 * message arrives. It is null until the first load finishes, so several click branches check
	 * it first.
	 */
	private GuestDataReturn guestDataReturn;
	
	private ProgressBar progressBar;
	
	/**
	 * Set just before opening another screen. onResume then reloads the profile, since the other
	 * screen may have changed it, and onPause picks the forward animation instead of the back one.
	 */
	private boolean gotoNext=false;
	private MainReturn returnResult;
	
	/**
	 * Despite its name this is a TextView. Handler case 4 makes it visible once a profile has
	 * loaded.
	 */
	private TextView editPhoneIV;
	
	private UpdateThread updateThread;
	private SendFeedBackReturn sendFeedBackReturn;
	/**
	 * Hold the values from the edit dialog. UpdateThread sends them, and handler case 5 copies
	 * them into the views and guestDataReturn only when the server reports success.
	 */
	private String editphone,editname;
	/**
	 * Works like busy, but for UpdateThread: it is set before the thread starts and cleared in
	 * handler cases 3 and 5.
	 */
	private boolean updatebusy;
	private int position;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when returning from a screen this activity opened. A plain resume, such as
		// after the screen turns back on, keeps the data already shown.
		if(gotoNext){
			// A network type of 0 is treated as no connection, and a toast is shown instead of a
			// request.
			if(CSTNet.getNetType(getApplicationContext())!=0){
				if(!busy){
					busy=true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread=new RequestThread();
					new Thread(requestThread).start();
				}
			}else{
				Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}	
		}
		// Reset on every resume, so only the next navigation from here can trigger another reload.
		gotoNext=false;
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// gotoNext is still true here when this screen is being left for another one, because
		// onResume has not reset it yet.
		if(gotoNext){
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
		}else{
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_super_serviceguestdata);
		// initView must run first, because initData shows progressBar when it starts the request.
		this.initView();
		this.initData();
	}
	private void initView() {
		goback = (ImageButton)findViewById(R.id.goback);
		goback.setOnClickListener(this);
		wenxinButton=(ImageButton)findViewById(R.id.wenxin);
		callButton=(ImageButton)findViewById(R.id.call);
		wenxinButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
		weixinView = findViewById(R.id.fanslayout);
		weixinView.setOnClickListener(this);
		callView=findViewById(R.id.guestlayout);
		callView.setOnClickListener(this);
		carView=findViewById(R.id.type_ll);
		layoutView=findViewById(R.id.guestdata_ll);	
		baoyangtixing_ll=findViewById(R.id.baoyangtixing_ll);
		xubaotixing_ll=findViewById(R.id.xubaotixing_ll);
		yangxiuyuyueView=findViewById(R.id.yangxiuyuyue_ll);
		cheliangnianjiantixing_ll=findViewById(R.id.cheliangnianjiantixing_ll);
		jiazhaonianjian_ll=findViewById(R.id.jiazhaonianjian_ll);		
		guestbeizhuView=findViewById(R.id.guestbeizhu_ll);
		dianpingView=findViewById(R.id.dianping_ll);
		zhongjiangView=findViewById(R.id.zhongjiang_ll);
		xubaoxunjiaView=findViewById(R.id.xubaoxunjialayout);
		goucheView=findViewById(R.id.gouchexunjia_ll);
		shijiaView=findViewById(R.id.shijiayuyue_ll);
		baoyangtixing_ll.setOnClickListener(this);
		xubaotixing_ll.setOnClickListener(this);
		cheliangnianjiantixing_ll.setOnClickListener(this);
		jiazhaonianjian_ll.setOnClickListener(this);
		guestbeizhuView.setOnClickListener(this);
		dianpingView.setOnClickListener(this);
		goucheView.setOnClickListener(this);
		shijiaView.setOnClickListener(this);
		yangxiuyuyueView.setOnClickListener(this);
		zhongjiangView.setOnClickListener(this);
		xubaoxunjiaView.setOnClickListener(this);
		guestnameTextView=(TextView)findViewById(R.id.guestname);
		weixinnameTextView=(TextView)findViewById(R.id.weixinname);
		guestcityTextView=(TextView)findViewById(R.id.guestcity);
		guestphoneTextView=(TextView)findViewById(R.id.guestphone);
		guestphoneTextView.setOnClickListener(this);
		vinhao=(TextView)findViewById(R.id.vinhao);
		uidtv=(TextView)findViewById(R.id.uid);
		chepai=(TextView)findViewById(R.id.chepai);
		chexing=(TextView)findViewById(R.id.chexing);
		buycartime=(TextView)findViewById(R.id.buycartime);
		licheng=(TextView)findViewById(R.id.licheng);
		status=(TextView)findViewById(R.id.status);
		registertime=(TextView)findViewById(R.id.registertime);
		baoyangtixing=(TextView)findViewById(R.id.baoyangtixing);
		xubaotixing=(TextView)findViewById(R.id.xubaotixing);
		nianjiantixing=(TextView)findViewById(R.id.nianjiantixing);
		jiazhaonianjian=(TextView)findViewById(R.id.jiazhaonianjian);
		gouchexunjia=(TextView)findViewById(R.id.gouchexunjia);
		shijiayuyue=(TextView)findViewById(R.id.shijiayuyue);
		yangxiuyuyue=(TextView)findViewById(R.id.yangxiuyuyue);
		xubaoxunjia=(TextView)findViewById(R.id.xubaoxunjia);
		dianping=(TextView)findViewById(R.id.dianping);
		zhongjiang=(TextView)findViewById(R.id.zhongjiang);
		guestbeizhuTextView=(TextView)findViewById(R.id.guestbeizhu);
		personIcon=(ImageView)findViewById(R.id.peopleicon);
		gouchexunjiaIV=(ImageView)findViewById(R.id.gouchexunjiaicon);
		shijiayuyueIV=(ImageView)findViewById(R.id.shijiayuyueicon);
		yangxiuyuyueIV=(ImageView)findViewById(R.id.yangxiuyuyueicon);
		xubaoxunjiaIV=(ImageView)findViewById(R.id.xubaoxunjiaicon);
		dianpingIV=(ImageView)findViewById(R.id.dianpingicon);
		zhongjiangIV=(ImageView)findViewById(R.id.zhongjiangicon);
		editPhoneIV=(TextView)findViewById(R.id.editphone);
		editPhoneIV.setOnClickListener(this);
		progressBar=(ProgressBar)findViewById(R.id.login_processbar);
	}

	private void initData() {
		
		// The caller must supply extras with "uid" and a serializable MainReturn under
		// "returnResult". RequestThread reads aid from returnResult, so a missing extra fails
		// there.
		uid=this.getIntent().getExtras().getString("uid");
		returnResult=(MainReturn)this.getIntent().getExtras().getSerializable("returnResult");
		if(CSTNet.getNetType(getApplicationContext())!=0){
			if(!busy){
				busy=true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread=new RequestThread();
				new Thread(requestThread).start();
			}
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
		handler=new UIHandler();
		
		// Read once here for handler case 4, where any role other than "10" turns the chat entry
		// off.
		roleCode=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rolecode", "");
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.goback:
			onBackPressed();
			break;
		case R.id.fanslayout:
		case R.id.wenxin:
			// The server's literal text "null" counts as missing, the same as null or empty, so
			// chat opens only when a WeChat name is actually present.
			if(guestDataReturn!=null&&guestDataReturn.getWxname()!=null&&!guestDataReturn.getWxname().equals("")&&!guestDataReturn.getWxname().equals("null")){
				MobclickAgent.onEvent(this, "CSTServiceGuestDataActivity_wenxinclick");
				gotoNext=true;
				ChatMessageItem chatMessageItem=new ChatMessageItem();
				// uid must be numeric text, because Integer.valueOf throws NumberFormatException
				// otherwise.
				chatMessageItem.setSuid(Integer.valueOf(uid));
				chatMessageItem.setName(guestDataReturn.getName());
				Intent intent=new Intent(getApplicationContext(), ServiceChatPersonalActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("chatMessageItem", chatMessageItem);
				bundle.putSerializable("returnResult", returnResult);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			}
			break;
		case R.id.guestlayout:
		case R.id.call:
			if(guestDataReturn!=null&&guestDataReturn.getPhone()!=null&&!guestDataReturn.getPhone().equals("")&&!guestDataReturn.getPhone().equals("null")){
				MobclickAgent.onEvent(this, "CSTServiceGuestDataActivity_callclick");
				// Asks for confirmation before dialing. gotoNext is set only in the confirm
				// callback, so cancelling does not trigger a reload.
				DialogTips dialog=new DialogTips(this, "亲，是否拨打："+guestDataReturn.getPhone(), "确定","取消", "提示",true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						gotoNext=true;
						dialogInterface.dismiss();
						String str_uri = "tel:" + guestDataReturn.getPhone();    
						// ACTION_CALL dials at once rather than opening the dialer, and it needs
						// the CALL_PHONE permission.
						Intent callintent = new Intent(Intent.ACTION_CALL, Uri.parse(str_uri) );    
				        startActivity( callintent );    
					}
				});
				dialog.show();
			}
			break;
		case R.id.editphone:
			// Declared final so the confirm callback can read the dialog's name and phone fields.
			final DialogTips editdialog=new DialogTips(this, "", "确定","取消", "修改资料",true);
			editdialog.SetOnSuccessListener(new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					editphone=editdialog.getContent();
					editname=editdialog.getNameContent();
					// Checks run in order: the name must be non-empty, then the phone must pass
					// checkCellPhone. The dialog is dismissed only when both pass, so a bad entry
					// shows a centered toast and leaves the dialog open to be corrected.
					if(editname!=null&&!editname.equals("")){
						if(CSTStringUtil.checkCellPhone(editphone)){
							dialogInterface.dismiss();
							if(CSTNet.getNetType(getApplicationContext())!=0){
								// If an update is already running, the new input is still stored
								// in editphone and editname, but no second thread starts.
								if(!updatebusy){
									updatebusy=true;
									progressBar.setVisibility(View.VISIBLE);
									updateThread=new UpdateThread();
									new Thread(updateThread).start();
								}
							}else{
								Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast toast=Toast.makeText(getApplicationContext(), "手机输入格式有误", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
	 						toast.show();
						}
					}else{
						Toast toast=Toast.makeText(getApplicationContext(), "亲，忘填名字啦", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
 						toast.show();
					}
					
				}
			});
			editdialog.show();
			break;
		case R.id.guestbeizhu_ll:
			// Unlike the other branches, this one calls finish(), so the screen closes instead of
			// reloading when the user comes back.
			gotoNext=true;
			Intent intent=new Intent(getApplicationContext(), SuperSaleGuestBeiZhuActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("reporttype", "shouhou");
			bundle.putString("uid", uid);
			bundle.putString("id", "");
			bundle.putInt("pricetype", -1);
			// The remarks extra is added only after a load. Handler case 4 has already turned its
			// "<br/>" tags into newlines.
			if(guestDataReturn!=null)
				bundle.putString("remarks", guestDataReturn.getLog());
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			finish();
			break;
		// The four reminder rows open even before a profile has loaded. In that case the
		// "guestData" extra carries a null guestDataReturn.
		case R.id.baoyangtixing_ll:
			gotoNext=true;
			Intent baoyangintent=new Intent(getApplicationContext(), BaoYangTiXingActivity.class);
			Bundle baoyangbundle=new Bundle();
			baoyangbundle.putString("reporttype", "shouhou");
			baoyangbundle.putString("uid", uid);
			baoyangbundle.putSerializable("guestData", guestDataReturn);
			baoyangbundle.putSerializable("returnResult", returnResult);
			baoyangintent.putExtras(baoyangbundle);
			startActivity(baoyangintent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			break;
		case R.id.xubaotixing_ll:
			gotoNext=true;
			Intent xubaointent=new Intent(getApplicationContext(), XuBaoTiXingActivity.class);
			Bundle xubaobundle=new Bundle();
			xubaobundle.putString("reporttype", "shouhou");
			xubaobundle.putString("uid", uid);
			xubaobundle.putSerializable("guestData", guestDataReturn);
			xubaobundle.putSerializable("returnResult", returnResult);
			xubaointent.putExtras(xubaobundle);
			startActivity(xubaointent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			break;
		case R.id.cheliangnianjiantixing_ll:
			gotoNext=true;
			Intent nianjianintent=new Intent(getApplicationContext(), CheLiangNianJianTiXingActivity.class);
			Bundle nianjianbundle=new Bundle();
			nianjianbundle.putString("reporttype", "shouhou");
			nianjianbundle.putString("uid", uid);
			nianjianbundle.putSerializable("guestData", guestDataReturn);
			nianjianbundle.putSerializable("returnResult", returnResult);
			nianjianintent.putExtras(nianjianbundle);
			startActivity(nianjianintent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			break;
		case R.id.jiazhaonianjian_ll:
			gotoNext=true;
			Intent jiazhaointent=new Intent(getApplicationContext(), JiaZhaoNianJianTiXingActivity.class);
			Bundle jiazhaobundle=new Bundle();
			jiazhaobundle.putString("reporttype", "shouhou");
			jiazhaobundle.putString("uid", uid);
			jiazhaobundle.putSerializable("guestData", guestDataReturn);
			jiazhaobundle.putSerializable("returnResult", returnResult);
			jiazhaointent.putExtras(jiazhaobundle);
			startActivity(jiazhaointent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			break;
		// The after-sales ("shouhou") screens get the guest's afteruid, while the sales
		// ("xiaoshou") screens below get selluid. Both come from the loaded profile, which is why
		// these branches require guestDataReturn.
		case R.id.yangxiuyuyue_ll:
			if(guestDataReturn!=null){
				gotoNext=true;
				Intent xiuyangintent=new Intent(getApplicationContext(), SuperSaleWorkBenchRepairAppointActivity.class);
				Bundle xiuyangbundle=new Bundle();
				xiuyangbundle.putString("reporttype", "shouhou");
				xiuyangbundle.putString("uid", guestDataReturn.getAfteruid());
				xiuyangbundle.putInt("position", position);
				xiuyangbundle.putSerializable("returnResult", returnResult);
				xiuyangintent.putExtras(xiuyangbundle);
				startActivity(xiuyangintent);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			}
			break;
		case R.id.xubaoxunjialayout:
			if(guestDataReturn!=null){
				gotoNext=true;
				Intent baoxianyuyueintent=new Intent(getApplicationContext(), SuperSaleWorkBenchPriceInsuranceActivity.class);
				Bundle baoxianyuyuebundle=new Bundle();
				baoxianyuyuebundle.putString("reporttype", "shouhou");
				baoxianyuyuebundle.putString("uid", guestDataReturn.getAfteruid());
				baoxianyuyuebundle.putInt("position", position);
				baoxianyuyuebundle.putSerializable("returnResult", returnResult);
				baoxianyuyueintent.putExtras(baoxianyuyuebundle);
				startActivity(baoxianyuyueintent);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			}
			break;
		case R.id.zhongjiang_ll:
			if(guestDataReturn!=null){
				gotoNext=true;
				// The prize screen gets this page's own uid together with the guest's loaded name,
				// not afteruid or selluid.
				Intent ticketintent=new Intent(getApplicationContext(),CSTSuperGuestPrizeActivity.class);
				Bundle ticketbundle=new Bundle();
				ticketbundle.putString("reporttype", "shouhou");
				ticketbundle.putString("uid", uid);
				ticketbundle.putString("name", guestDataReturn.getName());
				ticketbundle.putSerializable("returnResult", returnResult);
				ticketintent.putExtras(ticketbundle);
				startActivity(ticketintent);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			}
			break;
		case R.id.gouchexunjia_ll:
			if(guestDataReturn!=null){
				gotoNext=true;
				Intent gouchexunjiaintent=new Intent(getApplicationContext(),SuperSaleWorkBenchPriceEnquiryActivity.class);
				Bundle gouchexunjiabundle=new Bundle();
				gouchexunjiabundle.putString("reporttype", "xiaoshou");
				gouchexunjiabundle.putString("uid", guestDataReturn.getSelluid());
				gouchexunjiabundle.putInt("position", position);
				gouchexunjiabundle.putSerializable("returnResult", returnResult);
				gouchexunjiaintent.putExtras(gouchexunjiabundle);
				startActivity(gouchexunjiaintent);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			}
			break;
		case R.id.shijiayuyue_ll:
			if(guestDataReturn!=null){
				gotoNext=true;
				Intent shijiayuyueintent=new Intent(getApplicationContext(),SuperSaleWorkBenchDriveAppointActivity.class);
				Bundle shijiayuyuebundle=new Bundle();
				shijiayuyuebundle.putString("reporttype", "xiaoshou");
				shijiayuyuebundle.putString("uid", guestDataReturn.getSelluid());
				shijiayuyuebundle.putInt("position", position);
				shijiayuyuebundle.putSerializable("returnResult", returnResult);
				shijiayuyueintent.putExtras(shijiayuyuebundle);
				startActivity(shijiayuyueintent);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			}
			break;
		case R.id.dianping_ll:
			if(guestDataReturn!=null){
				gotoNext=true;
				Intent dianpingintent=new Intent(getApplicationContext(),SuperSaleWorkBenchCommentActivity.class);
				Bundle dianpingbundle=new Bundle();
				dianpingbundle.putString("reporttype", "xiaoshou");
				dianpingbundle.putString("uid", guestDataReturn.getSelluid());
				dianpingbundle.putSerializable("returnResult", returnResult);
				dianpingintent.putExtras(dianpingbundle);
				startActivity(dianpingintent);
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			}
			break;
		default:
			
			break;
		}
	}
	/**
	 * Posts a profile request on a background thread. The result goes into the shared
	 * guestDataReturn field rather than into msg.obj, and the handler reads it from there.
	 */
	class RequestThread implements Runnable{
		@Override
		public void run() {
			Message msg=new Message();
			try {
				String api="http://203.0.113.10/5/index.php?mod=market&code=faninfo";//请求API
				List<NameValuePair> parames=new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				parames.add(new BasicNameValuePair("wid",uid));
				// Read again here rather than from the field, because initData assigns the field
				// only after this thread has been started.
				String roleCode=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rolecode", "");
				// menuid is sent only for role "10" when loading. UpdateThread sends it for roles
				// "4", "15", "9" and "10".
				if(roleCode.equals("10")){
					parames.add(new BasicNameValuePair("menuid",roleCode));
				}
				String temp=Netlibrary.PostData2Url(api, parames);//请求服务器
				guestDataReturn=JsonHelper.toSuperGuestDataReturn(temp);
				msg.what=4;
			} catch (Exception e) {
				msg.obj=e.getMessage();
				msg.what=30;
			}finally{
				// The message is posted from finally, so both success and failure reach the
				// handler. The handler runs on the main thread, because it was created there
				// without an explicit looper.
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		}
	}
	@SuppressLint("HandlerLeak") 
	class UIHandler extends Handler{
		public UIHandler() {
			super();
		}
		public UIHandler(Looper L) {
			super(L);
		}
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so every view change happens here and none in the worker
			// threads.
			switch(msg.what){
			case 3:
				// The update failed with an exception, so the guard is cleared to let the user
				// retry from the dialog.
				updatebusy=false;
				progressBar.setVisibility(View.GONE);
				Toast toast=Toast.makeText(getApplicationContext(), "资料修改失败，请重试", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				break;
			case 5:
				updatebusy=false;
				progressBar.setVisibility(View.GONE);
				// A sys ret of 100 means the server accepted the change. Any other ret, or a
				// missing sys, shows the failure toast and leaves the view and model unchanged.
				if(sendFeedBackReturn.getSys()!=null&&100==sendFeedBackReturn.getSys().getRet()){
					 Toast t=Toast.makeText(getApplicationContext(), "资料修改成功", Toast.LENGTH_SHORT);
					 t.setGravity(Gravity.CENTER, 0, 0);
					 t.show();
					 guestnameTextView.setText(editname);
					 guestDataReturn.setName(editname);
					 guestphoneTextView.setText(editphone);
					 guestDataReturn.setPhone(editphone);
					 // Saving a phone re-enables calling, undoing case 4's disabling when the
					 // profile had no phone.
					 callButton.setEnabled(true);
					 callView.setEnabled(true);
					 callView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed));
				}else{
					Toast t=Toast.makeText(getApplicationContext(), "资料修改失败，请重试", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
				break;	 
			case 4:
				busy=false;
				progressBar.setVisibility(View.GONE);
				// The profile is applied only when sys ret is 100. Otherwise only a toast appears,
				// and the data layout is left as it was.
				if(guestDataReturn.getSys()!=null&&100==guestDataReturn.getSys().getRet()){
					layoutView.setVisibility(View.VISIBLE);
					editPhoneIV.setVisibility(View.VISIBLE);
					// The car section is shown only when hascar is exactly the text "1".
					if(guestDataReturn.getHascar()!=null&&guestDataReturn.getHascar().equals("1")){
						carView.setVisibility(View.VISIBLE);
					}
					// An empty, null or literal "null" phone disables both call controls and swaps
					// to the dimmed background, which matches the check onClick makes before
					// dialing.
					if(guestDataReturn.getPhone()==null||guestDataReturn.getPhone().equals("")||guestDataReturn.getPhone().equals("null")){
						callButton.setEnabled(false);
						callView.setEnabled(false);
						callView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night));
					}else{
						callView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed));
					}
					try {
						// Chat stays available only if the last contact was under 48 hours ago.
						// For example, 30 hours keeps it on and 50 hours turns it off. If the hour
						// calculation throws, for example on an unreadable timestamp, the trace is
						// printed and the chat controls keep their previous state.
						if(CSTDateUtil.getDistanceHours(guestDataReturn.getLastInterflow(), CSTDateUtil.getSeconds())<48){
							// This branch sets clickable and a background but does not call
							// setEnabled(true). A control disabled on an earlier load therefore
							// stays disabled after a reload.
							wenxinButton.setClickable(true);
							weixinView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_ar));				
						}else{
							wenxinButton.setEnabled(false);
							weixinView.setEnabled(false);
							weixinView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The label is the name with the WeChat name in brackets, and any missing part
					// shows as "--". For example, name "A" with WeChat name "B" gives "A(B)", and
					// name "A" with WeChat name "--" gives "A(--)".
					if(guestDataReturn.getName()!=null&&!guestDataReturn.getName().equals("null")&&!guestDataReturn.getName().equals("")){
						if(guestDataReturn.getWxname()!=null&&!guestDataReturn.getWxname().equals("null")&&!guestDataReturn.getWxname().equals("")&&!guestDataReturn.getWxname().equals("--")){
							guestnameTextView.setText(guestDataReturn.getName()+"("+guestDataReturn.getWxname()+")");
						}else{
							guestnameTextView.setText(guestDataReturn.getName()+"(--)");
						}
					}else{
						if(guestDataReturn.getWxname()!=null&&!guestDataReturn.getWxname().equals("null")&&!guestDataReturn.getWxname().equals("")&&!guestDataReturn.getWxname().equals("--")){
							guestnameTextView.setText("--("+guestDataReturn.getWxname()+")");
						}else{
							guestnameTextView.setText("--(--)");
						}
					}
					
					if(guestDataReturn.getDiqu()!=null&&!guestDataReturn.getDiqu().equals("null")){
						guestcityTextView.setText(guestDataReturn.getDiqu());
					}
					// Only null and the literal "null" fall back to "--". An empty phone is shown
					// as blank.
					if(guestDataReturn.getPhone()!=null&&!guestDataReturn.getPhone().equals("null")){
						guestphoneTextView.setText(guestDataReturn.getPhone());
					}else{
						guestphoneTextView.setText("--");
					}
					// Runs after the 48-hour check and overrides it, so for any role other than
					// "10" the chat entry ends up disabled.
					if(!roleCode.equals("10")){
						wenxinButton.setEnabled(false);
						weixinView.setEnabled(false);
						weixinView.setBackgroundDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night));
					}
					vinhao.setText(guestDataReturn.getFrame());
					uidtv.setText(guestDataReturn.getUid());
					chepai.setText(guestDataReturn.getChepai());
					chexing.setText(guestDataReturn.getModelname());
					status.setText(guestDataReturn.getRegtype());
					registertime.setText(guestDataReturn.getRegdate());
					// The day count gets a day suffix. A negative value, such as "-3", also
					// changes the text colour. The value must be integer text, because
					// Integer.valueOf parses it here without a local catch.
					if(guestDataReturn.getBaoyang()!=null&&!guestDataReturn.getBaoyang().equals("null")&&!guestDataReturn.getBaoyang().equals("")){
						baoyangtixing.setText(guestDataReturn.getBaoyang()+"天");
						if(Integer.valueOf(guestDataReturn.getBaoyang())<0){
							baoyangtixing.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.mainView));
						}
					}
					if(guestDataReturn.getXubao()!=null&&!guestDataReturn.getXubao().equals("null")&&!guestDataReturn.getXubao().equals("")){
						xubaotixing.setText(guestDataReturn.getXubao()+"天");
						if(Integer.valueOf(guestDataReturn.getXubao())<0){
							xubaotixing.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.mainView));
						}
					}
					if(guestDataReturn.getNianjian()!=null&&!guestDataReturn.getNianjian().equals("null")&&!guestDataReturn.getNianjian().equals("")){
						nianjiantixing.setText(guestDataReturn.getNianjian()+"天");
						if(Integer.valueOf(guestDataReturn.getNianjian())<0){
							nianjiantixing.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.mainView));
						}
					}
					if(guestDataReturn.getJiazhao()!=null&&!guestDataReturn.getJiazhao().equals("null")&&!guestDataReturn.getJiazhao().equals("")){
						jiazhaonianjian.setText(guestDataReturn.getJiazhao()+"天");
						if(Integer.valueOf(guestDataReturn.getJiazhao())<0){
							jiazhaonianjian.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.mainView));
						}
					}
					// Counts are shown with a times suffix, for example "2" becomes "2次". An empty
					// or "0" count disables the row and hides its arrow icon, so onClick never
					// fires for a row with nothing to open.
					if(guestDataReturn.getBcnum()!=null&&!guestDataReturn.getBcnum().equals("null")){
						gouchexunjia.setText(guestDataReturn.getBcnum()+"次");
						if(guestDataReturn.getBcnum().equals("")||guestDataReturn.getBcnum().equals("0")){
							goucheView.setEnabled(false);
							gouchexunjiaIV.setVisibility(View.GONE);
						}
					}
					if(guestDataReturn.getDynum()!=null&&!guestDataReturn.getDynum().equals("null")){
						shijiayuyue.setText(guestDataReturn.getDynum()+"次");
						if(guestDataReturn.getDynum().equals("")||guestDataReturn.getDynum().equals("0")){
							shijiaView.setEnabled(false);
							shijiayuyueIV.setVisibility(View.GONE);
						}
					}
					if(guestDataReturn.getYxcount()!=null&&!guestDataReturn.getYxcount().equals("null")){
						yangxiuyuyue.setText(guestDataReturn.getYxcount()+"次");
						if(guestDataReturn.getYxcount().equals("")||guestDataReturn.getYxcount().equals("0")){
							yangxiuyuyueView.setEnabled(false);
							yangxiuyuyueIV.setVisibility(View.GONE);
						}
					}
					if(guestDataReturn.getXbcount()!=null&&!guestDataReturn.getXbcount().equals("null")){
						xubaoxunjia.setText(guestDataReturn.getXbcount()+"次");
						if(guestDataReturn.getXbcount().equals("")||guestDataReturn.getXbcount().equals("0")){
							xubaoxunjiaView.setEnabled(false);
							xubaoxunjiaIV.setVisibility(View.GONE);
						}
					}
					if(guestDataReturn.getComnum()!=null&&!guestDataReturn.getComnum().equals("null")){
						dianping.setText(guestDataReturn.getComnum()+"次");
						if(guestDataReturn.getComnum().equals("")||guestDataReturn.getComnum().equals("0")){
							dianpingView.setEnabled(false);
							dianpingIV.setVisibility(View.GONE);
						}
					}
					// The prize count has no suffix. An empty or "0" count shows a fixed
					// placeholder and disables the row.
					if(guestDataReturn.getPzcount()!=null&&!guestDataReturn.getPzcount().equals("null")){
						if(guestDataReturn.getPzcount().equals("")||guestDataReturn.getPzcount().equals("0")){
							zhongjiangView.setEnabled(false);
							zhongjiangIV.setVisibility(View.GONE);
							zhongjiang.setText("无");
						}else{
							zhongjiang.setText(guestDataReturn.getPzcount());
						}
					}
					if(guestDataReturn.getBuytime()!=null&&!guestDataReturn.getBuytime().equals("null")){
						buycartime.setText(guestDataReturn.getBuytime());
					}
					// Both "<br/>" and "<br />" are turned into newlines. The result is written
					// back into guestDataReturn, so the remarks extra passed to the note screen
					// also has plain line breaks.
					if(guestDataReturn.getLog()!=null&&!guestDataReturn.getLog().equals("null")){
						if(guestDataReturn.getLog().contains("<br/>")){
							guestDataReturn.setLog(guestDataReturn.getLog().replace("<br/>", "\n"));
						}
						if(guestDataReturn.getLog().contains("<br />")){
							guestDataReturn.setLog(guestDataReturn.getLog().replace("<br />", "\n"));
						}
						guestbeizhuTextView.setText(guestDataReturn.getLog());
					}
					if(guestDataReturn.getTotalrun()!=null&&!guestDataReturn.getTotalrun().equals("null")){
						licheng.setText(guestDataReturn.getTotalrun());
					}
					// A saved avatar, stored under the signed-in user's id and this guest's uid,
					// is used first. The network is tried only when none is saved and faceurl is
					// non-null.
					Bitmap bmpDefaultPics=CSTFileManager.getInstance().loadBitmapFromLocal(String.valueOf(CSTNet.getUserID(getApplicationContext())),String.valueOf(uid));
					if(bmpDefaultPics!=null){
						personIcon.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(bmpDefaultPics));
					}else{
						if(guestDataReturn.getFaceurl()!=null){
							CSTAsyncImageLoader asyncImageLoader = new CSTAsyncImageLoader(getApplicationContext());
							// The returned drawable and the callback's drawable get the same
							// treatment: shown rounded and saved locally, or replaced by a
							// placeholder when null.
							Drawable cachedImage = asyncImageLoader.loadDrawable(guestDataReturn.getFaceurl(),
									new CSTAsyncImageLoader.ImageCallback() {
										@Override
										public void imageLoaded(Drawable imageDrawable,
												String imageUrl) {
											if(imageDrawable!=null){
												personIcon
														.setImageBitmap(CSTPictureUtil.getRoundedCornerBitmap(CSTPictureUtil
																.drawableToBitmap(imageDrawable)));
												// The cast assumes the loader delivers a
												// BitmapDrawable. Any other Drawable subtype would
												// throw ClassCastException here.
												BitmapDrawable bd=(BitmapDrawable)imageDrawable;
												Bitmap bm=bd.getBitmap();
												// Saving under the same two ids lets the next visit
												// take the local path above and skip the download.
												CSTFileManager.getInstance().saveHeadBitmap(bm,String.valueOf(CSTNet.getUserID(getApplicationContext())),String.valueOf(uid));
											}else{
												personIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
											}
										}
									});
							if (cachedImage != null) {
								personIcon.setImageBitmap(CSTPictureUtil
										.getRoundedCornerBitmap(CSTPictureUtil
												.drawableToBitmap(cachedImage)));
								BitmapDrawable bd=(BitmapDrawable)cachedImage;
								Bitmap bm=bd.getBitmap();
								CSTFileManager.getInstance().saveHeadBitmap(bm,String.valueOf(CSTNet.getUserID(getApplicationContext())),String.valueOf(uid));
							}else{
								personIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_view);
							}
						}
					}
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;	
			// The profile load failed. busy is cleared so that onResume or a later reopen can try
			// again.
			case 30:
				busy=false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	/**
	 * Posts the edited name and phone for this guest on a background thread. It leaves the parsed
	 * reply in sendFeedBackReturn for handler case 5, or posts what 3 on any exception.
	 */
	class UpdateThread implements Runnable{
		@Override
		public void run() {
			Message msg=new Message();
			try {
				String api="http://203.0.113.10/5/index.php?mod=market&code=fanupdate";//请求API
				List<NameValuePair> parames=new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				String roleCode=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rolecode", "");
				if(roleCode.equals("4")||roleCode.equals("15")||roleCode.equals("9")||roleCode.equals("10")){
					parames.add(new BasicNameValuePair("menuid",roleCode));
				}
				// wid is this page's guest uid, the same key RequestThread uses, so the update
				// targets the profile being shown.
				parames.add(new BasicNameValuePair("wid",uid));
				parames.add(new BasicNameValuePair("tel",editphone));
				parames.add(new BasicNameValuePair("name",editname));
				String temp=Netlibrary.PostData2Url(api, parames);//请求服务器
				// Stored in a shared field, like guestDataReturn. Case 5 reads it only after this
				// message arrives, which follows the assignment on this thread.
				sendFeedBackReturn=JsonHelper.toSendFeedBackReturn(temp);
				msg.what=5;
			} catch (Exception e) {
				msg.obj=e.getMessage();
				msg.what=3;
			}finally{
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		}
	}
}
