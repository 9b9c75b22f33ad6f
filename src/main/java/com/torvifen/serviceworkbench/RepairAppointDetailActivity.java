/*
 * Shows one after-sales repair appointment handed over in the intent, lets staff move it through
 * its statuses, and posts each change to the server. initView binds the widgets, and initData
 * fills them from the extras and builds the two worker runnables and the handler. A status button
 * chooses appointStatus and opens a popup; its send button calls postStatusToServer, which runs
 * RequestThread (status update) and FixRecordThread (follow-up log) on background threads. Both
 * threads report to UIHandler with message codes 4, 16 or 30, and the handler changes labels and
 * buttons on the main thread, using the shared fields priceType, appointStatus, noType, beizhu and
 * the busy flags.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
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

import com.torvifen.chat.ReportChatPersonalActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.ChatMessageItem;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 售后维修预约详情
 */

public class RepairAppointDetailActivity extends Activity implements OnClickListener{	
	private MainReturn returnResult;		//用于传递登录验证信息的类变量
	private SaleWorkBenchDriveAppointListItem saleWorkBenchDriveAppointListItem;
	/**
	 * Tab the item was opened from. initData labels 0 pending, 1 following up, 2 invalid, 3 not
	 * arrived and 4 arrived. It never changes on this screen.
	 */
	private int priceType;					
	/**
	 * Created in initData. The worker threads post to it only when it is non-null.
	 */
	private UIHandler handler;
	private RequestThread requestThread;	//更新预约状态的请求线程
	/**
	 * Written by RequestThread before it sends message 4, and read only when UIHandler handles
	 * that message.
	 */
	private SendFeedBackReturn sendFeedBackReturn;
	/**
	 * Written by FixRecordThread before it sends message 16, and read only in that handler case.
	 */
	private SendFeedBackReturn fixBackReturn;
	private PopupWindow mPopupWindow;
	private TextView titletv,guestcityTextView;
	private ImageButton goback,close;					
	private Button cancelButton,okButton,sendpriceButton,userpicButton;
	private ImageView callButton,wxButton;
	private TextView order,chepai_tv,chexing_tv,arrivetime_tv,serviceproject_tv,licheng,name_tv,fix_tv,beizhu_tv;
	private EditText baojiaEditText;
	private String beizhu;
	private View beizhu_ll,fix_ll,arriveshopstatus_ll;
	private ProgressBar progressBar;
	/**
	 * The value 1000 means an extra report item and dtype came with the intent; onBack sends them
	 * back to the list screen.
	 */
	private int position;
	/**
	 * Each flag blocks a second run of its request while one is in flight. UIHandler clears it
	 * when the reply or the failure message arrives.
	 */
	private boolean busy = false,fixbusy = false;
	/**
	 * Set before leaving for a screen that may edit the remark. onResume reloads the remark from
	 * the local database only when this is true.
	 */
	private boolean gotoNext = false;
	private String remarks;
	private FixRecordThread fixRecordThread;
	private SaleReportUserReportItem reportListItem;
	private String dtype;
	/**
	 * Status code sent to the server: 1 accept, 2 invalid, 3 not arrived, 4 arrived. onClick sets
	 * it before the popup opens, and both threads read it when they run.
	 */
	private int appointStatus;
	/**
	 * Stays 0 until a pending item is accepted on this screen. UIHandler then sets it to 100, and
	 * the two buttons from then on send arrival statuses.
	 */
	private int noType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repairappointdetail);
		
		// initView must run first, because initData sets text and visibility on the views it
		// binds.
		initView();
		initData();
	}
	
	/**
	 * 初始化view
	 * @Title: initView
	 * @Return void 返回类型 
	 */
	public void initView(){
		guestcityTextView = (TextView)findViewById(R.id.guestcity);
		goback = (ImageButton)findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		callButton = (ImageView)findViewById(R.id.callphoneicon);
		wxButton = (ImageView)findViewById(R.id.wxicon);
		userpicButton = (Button)findViewById(R.id.userpic);
		cancelButton = (Button)findViewById(R.id.cancelbutton);
		okButton = (Button)findViewById(R.id.okbutton);
		order = (TextView)findViewById(R.id.order);
		chepai_tv = (TextView)findViewById(R.id.chepai_tv);
		chexing_tv = (TextView)findViewById(R.id.chexing_tv);
		arrivetime_tv = (TextView)findViewById(R.id.arrivetime_tv);
		serviceproject_tv = (TextView)findViewById(R.id.serviceproject_tv);
		licheng = (TextView)findViewById(R.id.licheng);
		name_tv = (TextView)findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		fix_tv = (TextView)findViewById(R.id.fix_tv);
		beizhu_tv = (TextView)findViewById(R.id.beizhu_tv);
		 arriveshopstatus_ll = findViewById(R.id.arriveshopstatus_ll);
		beizhu_ll = findViewById(R.id.beizhu_ll);
		fix_ll = findViewById(R.id.fix_ll);
		goback.setOnClickListener(this);
		callButton.setOnClickListener(this);
		wxButton.setOnClickListener(this);
		userpicButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		beizhu_ll.setOnClickListener(this);
		
		progressBar = (ProgressBar)findViewById(R.id.login_processbar);
	}
	
	/**
	 * 初始化intent和传值
	 * @Title: initData
	 * @Return void 返回类型
	 */
	public void initData(){
		// Assumes the intent carries extras; every read below goes through getExtras().
		returnResult = (MainReturn)getIntent().getExtras().getSerializable("returnResult");	
		priceType = getIntent().getExtras().getInt("pricetype");
		position = getIntent().getExtras().getInt("position");
		// Only list entries opened from a user report pass 1000 together with the report item and
		// dtype.
		if(position == 1000){
			reportListItem = (SaleReportUserReportItem)getIntent().getExtras().getSerializable("saleReportUserReportItem");
			dtype = getIntent().getExtras().getString("dtype");
		}
		// The appointment item is required, since every later step reads it.
		saleWorkBenchDriveAppointListItem = (SaleWorkBenchDriveAppointListItem)getIntent().getExtras().getSerializable("saleWorkBenchPriceEnquiryListItem");			//从上一页传递过来的
	 	// lastInterflow is in seconds, as it is compared with currentTimeMillis()/1000.
	 	long lastInterflow = saleWorkBenchDriveAppointListItem.getLastInterflow();
		if(lastInterflow>0){
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd HH:mm:ss");    
			Date curDate = new Date(System.currentTimeMillis());  
			long xiangGeShiJian = (curDate.getTime() / 1000) - lastInterflow;
			// Integer hours since the last exchange. Example: 172800 s gives 172800/60/60 = 48, so
			// the chat icon shows; 49 hours or more leaves it hidden.
			if(xiangGeShiJian/60/60 <=48){
				wxButton.setVisibility(View.VISIBLE);
			}
		}
	 	
	 	// The phone can arrive as null, as empty or as the literal text "null"; all three hide the
	 	// call icon.
	 	if(saleWorkBenchDriveAppointListItem.getPhone() == null||saleWorkBenchDriveAppointListItem.getPhone().equals("")||saleWorkBenchDriveAppointListItem.getPhone().equals("null")){
	 		callButton.setVisibility(View.GONE);
	 	}
	 	
	 	// Each field replaces the layout's default text only when the item has a value.
	 	if(saleWorkBenchDriveAppointListItem.getChepai()!=null){
	 		chepai_tv.setText(saleWorkBenchDriveAppointListItem.getChepai());
	 	}
	 	if(saleWorkBenchDriveAppointListItem.getTotime()!=null){
	 		arrivetime_tv.setText(saleWorkBenchDriveAppointListItem.getTotime());
	 	}
	 	if(saleWorkBenchDriveAppointListItem.getName()!=null){
	 		name_tv.setText(saleWorkBenchDriveAppointListItem.getName());
	 	}
	 	
	 	if(saleWorkBenchDriveAppointListItem.getYuyuedate()!=null){
	 		order.setText(saleWorkBenchDriveAppointListItem.getYuyuedate());
	 	}
	 	if(saleWorkBenchDriveAppointListItem.getModel()!=null){
	 		chexing_tv.setText(saleWorkBenchDriveAppointListItem.getModel());
	 	}
	 	if(saleWorkBenchDriveAppointListItem.getProject()!=null){
	 		serviceproject_tv.setText(saleWorkBenchDriveAppointListItem.getProject());
	 	}
	 	if(saleWorkBenchDriveAppointListItem.getMil()!=null){
	 		licheng.setText(saleWorkBenchDriveAppointListItem.getMil()+"公里");
	 	}
	 	
	 	// For 0 and 1 the action row is shown and the two buttons get labels for that stage. For 2
	 	// to 4 only the status text is set, and the row keeps its layout visibility.
	 	if(priceType == 0){//待处理
	 		fix_tv.setText("待处理");
	 		beizhu_ll.setVisibility(View.GONE);
	 		fix_ll.setVisibility(View.VISIBLE);
	 		cancelButton.setText("设为无效");
	 		okButton.setText("确认受理");
	 	}else if(priceType == 1){//跟进中
	 		fix_ll.setVisibility(View.VISIBLE);
	 		fix_tv.setText("已确认");
	 		cancelButton.setText("未到店");
	 		okButton.setText("已到店");
	 	}else if(priceType == 2){//无效预约
	 		fix_tv.setText("无效预约");
	 	}else if(priceType == 3){
	 		fix_tv.setText("未到店");
	 	}else if(priceType == 4){
	 		fix_tv.setText("已到店");
	 	}
	 	
	 	// Kept in remarks so the notes screen opens with the current text.
	 	if(saleWorkBenchDriveAppointListItem.getRemarks()!=null&&!saleWorkBenchDriveAppointListItem.getRemarks().equals("null")&&!saleWorkBenchDriveAppointListItem.getRemarks().equals("")){
			remarks = saleWorkBenchDriveAppointListItem.getRemarks();
			beizhu_tv.setText(saleWorkBenchDriveAppointListItem.getRemarks());
		}
		
		// Built once; postStatusToServer wraps the same runnables in a new Thread on every send.
		requestThread = new RequestThread();
		fixRecordThread = new FixRecordThread();
		handler = new UIHandler();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBack();
			break;
		case R.id.cancelbutton:
			// Pending and not yet accepted here, cancel marks the item invalid (2). After
			// acceptance on this screen, or on the following-up tab, cancel means not arrived (3).
			// Example: pending item, OK sends 1, success sets noType 100, then cancel sends 3.
			if(priceType == 0&&noType==0){
				appointStatus = 2;
				initPopupWindow(this,goback, "cancel",priceType,appointStatus);
			}else{
				if(appointStatus==1||noType==100){
					appointStatus = 3;
					initPopupWindow(this,goback, "cancel",priceType,appointStatus);
				}else{
					if(priceType == 1){//跟进中
						appointStatus = 3;
						initPopupWindow(this,goback, "cancel",priceType,appointStatus);
					}
				}
			}
			break;
		case R.id.okbutton:
			// Same rule as cancel: a pending item is accepted (1); after acceptance or on the
			// following-up tab, OK means arrived (4).
			if(priceType == 0&&noType==0){
				appointStatus = 1;
				initPopupWindow(this,goback, "ok",priceType,appointStatus);
			}else if(appointStatus==1||noType==100){
				appointStatus = 4;
				initPopupWindow(this,goback, "ok",priceType,appointStatus);
			}else if(priceType == 1){//跟进中
				appointStatus = 4;
				initPopupWindow(this,goback, "ok",priceType,appointStatus);
			}
			break;
		case R.id.callphoneicon:
			// Set before the dialog is confirmed, so returning from the dialer or from a cancelled
			// dialog still reloads the remark.
			gotoNext = true;
			if(saleWorkBenchDriveAppointListItem.getPhone() != null&&!saleWorkBenchDriveAppointListItem.getPhone().equals("")&&!saleWorkBenchDriveAppointListItem.getPhone().equals("null")){
				MobclickAgent.onEvent(RepairAppointDetailActivity.this, "RepairAppointDetailActivity_callclick");
				DialogTips dialog;
				if(saleWorkBenchDriveAppointListItem.getName()!=null){
					dialog = new DialogTips(RepairAppointDetailActivity.this, "亲，是否拨打"+saleWorkBenchDriveAppointListItem.getName()+"的手机号："+saleWorkBenchDriveAppointListItem.getPhone(), "确定", "取消", "提示", true);
				}else{
					dialog = new DialogTips(RepairAppointDetailActivity.this, "亲，是否拨打手机号："+saleWorkBenchDriveAppointListItem.getPhone(), "确定", "取消", "提示", true);
				}
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialogInterface, int i) {
			            dialogInterface.dismiss();
			            // ACTION_CALL dials at once without a dialer step, which needs the
			            // call-phone permission.
			            final String str_uri = "tel:" + saleWorkBenchDriveAppointListItem.getPhone();  
			        	gotoNext = true;
					    final Intent callintent = new Intent(Intent.ACTION_CALL, Uri.parse(str_uri));  
					    startActivity(callintent);
			        }
				});												
				
				dialog.show();
			}
			break;
		case R.id.userpic:
			MobclickAgent.onEvent(RepairAppointDetailActivity.this, "RepairAppointDetailActivity_userpicclick");
			// This path leaves gotoNext false, so the remark is not reloaded on return.
			Intent intent2 = new Intent(getApplicationContext(),CSTServiceGuestDataActivity.class);					//跳转至客户资料界面
			Bundle bundle2 = new Bundle();
			bundle2.putString("reporttype", "shouhou");
			bundle2.putString("uid", saleWorkBenchDriveAppointListItem.getUid());
			bundle2.putSerializable("returnResult", returnResult);
			intent2.putExtras(bundle2);
			startActivity(intent2);
			RepairAppointDetailActivity.this.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.beizhu_ll:
			// The notes screen saves to the local database, and onResume reads the result back
			// because of this flag.
			gotoNext = true;
			Intent intent3 = new Intent(getApplicationContext(),ServiceGuestBeiZhuActivity.class);					//跳转至客户备注界面
			Bundle bundle3 = new Bundle();
			bundle3.putString("remarks", remarks);
			bundle3.putInt("pricetype", priceType);
			bundle3.putString("uid",saleWorkBenchDriveAppointListItem.getUid());
			bundle3.putString("id", saleWorkBenchDriveAppointListItem.getId());
			bundle3.putString("reporttype", "repairappoint");
			bundle3.putSerializable("returnResult", returnResult);
			intent3.putExtras(bundle3);
			startActivity(intent3);
			RepairAppointDetailActivity.this.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.wxicon:
			if(saleWorkBenchDriveAppointListItem!=null){
				// Chat opens only when the customer has a WeChat name that is not empty and not
				// the text "null".
				if(saleWorkBenchDriveAppointListItem.getWxname() != null&&!saleWorkBenchDriveAppointListItem.getWxname().equals("")&&!saleWorkBenchDriveAppointListItem.getWxname().equals("null")){
					MobclickAgent.onEvent(RepairAppointDetailActivity.this, "CSTServiceGuestDataActivity_wenxinclick");
					ChatMessageItem chatMessageItem1 = new ChatMessageItem();
					// Integer.valueOf throws NumberFormatException if uid is not numeric.
					chatMessageItem1.setSuid(Integer.valueOf(saleWorkBenchDriveAppointListItem.getUid()));
					chatMessageItem1.setName(saleWorkBenchDriveAppointListItem.getName());
					chatMessageItem1.setLastInterflow(saleWorkBenchDriveAppointListItem.getLastInterflow());
					Intent intent4 = new Intent(getApplicationContext(),ReportChatPersonalActivity.class);
					Bundle bundle4 = new Bundle();
					bundle4.putSerializable("chatMessageItem", chatMessageItem1);
					bundle4.putSerializable("returnResult", returnResult);
					bundle4.putSerializable("utype", 2);
					intent4.putExtras(bundle4);
					startActivity(intent4);
					RepairAppointDetailActivity.this.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean super_result;
		// Back is consumed and routed to onBack, so the list screen is restarted with its context
		// instead of the activity simply being popped.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBack();
			super_result = true;
		}else{
			super_result =  super.onKeyDown(keyCode, event);
		}
		return super_result;
	}
	
	private void onBack(){
		// Rebuilds the list screen with the same login data and position, so it can restore its
		// own state.
		Intent intent1 = new Intent(getApplicationContext(),ServiceWorkBenchRepairAppointActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("reporttype", "shouhou");
		bundle.putSerializable("returnResult", returnResult);
		bundle.putInt("position", position);
		// Hands the report context back unchanged when this screen was opened from a user report.
		if(position == 1000){
			bundle.putString("dtype",dtype);
			bundle.putSerializable("saleReportUserReportItem", reportListItem);
		}
		bundle.putString("uid", "");
		intent1.putExtras(bundle);
		startActivity(intent1);
		RepairAppointDetailActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		// Finishing keeps this detail screen out of the back stack.
		RepairAppointDetailActivity.this.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(gotoNext){
			// The remark is keyed by the logged-in user's id from preferences plus the customer
			// uid. An empty result or the text "null" shows the placeholder.
			String userID = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("id", "");
			CSTSQLiteDateBaseService dateBaseService = CSTSQLiteDateBaseService.getInstance(getApplicationContext());
			remarks = dateBaseService.getSerivceUserRemark(userID, saleWorkBenchDriveAppointListItem.getUid());
			if(remarks!=null&&!remarks.equals("")&&!remarks.equals("null")){
				beizhu_tv.setText(remarks);
				beizhu_tv.setTextColor(getApplicationContext().getResources().getColor(com.baidu.navisdk.R.id.title_bar));
			}else{
				beizhu_tv.setText("添加跟进记录");
				beizhu_tv.setTextColor(getApplicationContext().getResources().getColor(com.baidu.navisdk.R.id.content_message));
			}
			// Copies the fresh remark into the item so it matches the label.
			saleWorkBenchDriveAppointListItem.setRemarks(remarks);
		}
		// Always reset, so an ordinary resume after a pause does not read the database again.
		gotoNext = false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 出现PopupWindow
	 * @Title: initPopupWindow
	 * @param context
	 * @param x
	 * @Return void 返回类型
	 */
	private void initPopupWindow(Context context, View x, String selectionType,int priceType,int appointStatus) {
		// Full-screen popup holding the optional note field and the send button, anchored to the
		// back button.
		final View view = LayoutInflater.from(context).inflate(R.layout.cstguestaskpriceenquiry, null);
		 mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		 mPopupWindow.setOutsideTouchable(true); 
		 mPopupWindow.setAnimationStyle(R.style.AnimTop);
		 // A background drawable lets the window react to outside touches; colour 0 keeps it
		 // transparent.
		 ColorDrawable dw = new ColorDrawable(0);
		 mPopupWindow.setBackgroundDrawable(dw);
		 mPopupWindow.update();
		 mPopupWindow.setTouchable(true);
		 mPopupWindow.setFocusable(true);
		 mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		 if (!mPopupWindow.isShowing()) {
			 mPopupWindow.showAtLocation(x, Gravity.TOP, 0, 0);
			 mPopupWindow.setFocusable(false);
	     }
		 
		 view.setFocusable(true);
		
		 // An empty listener on the popup's root consumes taps on its background, so they do not
		 // reach views underneath.
		 view.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
				}
			});
		 titletv = (TextView) view.findViewById(R.id.titlename);
		 close = (ImageButton) view.findViewById(R.id.close);
		 sendpriceButton = (Button)view.findViewById(R.id.sendprice_btn);
		 close.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				 mPopupWindow.dismiss();
			}});
		 // The note is read when send is tapped and kept in beizhu. FixRecordThread posts it, and
		 // UIHandler shows it as the remark.
		 sendpriceButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				beizhu = baojiaEditText.getText().toString().trim();
				postStatusToServer();			
			}});
		 baojiaEditText =(EditText)view.findViewById(R.id.baojia_et);
		 baojiaEditText.setHint("(选填)为此客户添加备注");
		 // Uses the same pending, not-yet-accepted test as onClick, so the title matches the
		 // status that will be sent.
		 if(selectionType.equals("cancel")){
			 if(priceType == 0&&noType==0){
				 titletv.setText("设为无效");
			 }else{
				 titletv.setText("确认未到店");
			 }
		 }else{
			 if(priceType == 0&&noType==0){
				 titletv.setText("确认受理");
			 }else{
				 titletv.setText("确认已到店");
			 }
		 }
	
	}
	private void postStatusToServer(){
		// A network type of 0 means no connection; in that case only a toast is shown and nothing
		// is sent.
		if(CSTNet.getNetType(getApplicationContext())!=0){
			// The two requests run in parallel, each guarded by its own flag. Whichever reply
			// arrives first hides the progress bar.
			if(!busy){
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				new Thread(requestThread).start();
			}
			if(!fixbusy){
				fixbusy = true;
				progressBar.setVisibility(View.VISIBLE);
				new Thread(fixRecordThread).start();
			}
			
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show(); 
		}
	}
	
	/**
	 * 提交预约状态更新请求的处理线程
	 */
	class RequestThread implements Runnable{
		@Override
		public void run() {
			// Built before the try so the finally block always sends exactly one message: 4 when
			// the reply parsed, 30 with the exception text otherwise.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=op&code=yyupdate";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("id", saleWorkBenchDriveAppointListItem.getId()));
				// Reads appointStatus when the thread runs, which is the value chosen by the last
				// button click.
				parames.add(new BasicNameValuePair("type", String.valueOf(appointStatus)));
				String temp = Netlibrary.PostData2Url(api,parames);

				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				
			} finally{
				if(handler != null)
					handler.sendMessage(msg);
			}
		}
	}
	
	class FixRecordThread implements Runnable{
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=aaddlog";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("id", saleWorkBenchDriveAppointListItem.getId()));
				parames.add(new BasicNameValuePair("uid", saleWorkBenchDriveAppointListItem.getUid()));
				// The log type is always "2" for entries posted from this screen.
				parames.add(new BasicNameValuePair("type", "2"));
				// An empty or blank note is sent as "无备注" so the log entry always has content.
				if (beizhu == null || beizhu.trim().equals("")) {//判断跟进记录内容是否为空
					parames.add(new BasicNameValuePair("content", "无备注"));
				} else {
					parames.add(new BasicNameValuePair("content", beizhu));
				}
				// The prefix tags the log entry with the status being sent. A status outside 1 to
				// 4 adds no prefix.
				if(appointStatus == 1){
					parames.add(new BasicNameValuePair("prefix", "【确认预约】"));
				}else if(appointStatus == 2){
					parames.add(new BasicNameValuePair("prefix", "【无效预约】"));
				}else if(appointStatus == 3){
					parames.add(new BasicNameValuePair("prefix", "【未到店】"));
				}else if(appointStatus == 4){
					parames.add(new BasicNameValuePair("prefix", "【已到店】"));
				}
				
				// Staff name from preferences; it is sent as an empty string when not stored.
				String name = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("name", "");
				parames.add(new BasicNameValuePair("name", name));
				
				String temp = Netlibrary.PostData2Url(api,parames);

				fixBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 16;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				
			} finally{
				if(handler != null)
					handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 处理请求结果的Handler
	 */
	class UIHandler extends Handler{
		/**
		 * The no-argument constructor binds to the looper of the creating thread, which is the
		 * main thread because initData runs from onCreate.
		 */
		public UIHandler(){}
		@SuppressLint("HandlerLeak") 
		public UIHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			// Message 4 is the status reply, 16 the log reply, and 30 a failure from either
			// thread.
			switch(msg.what){
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				// A return code of 100 counts as success; anything else, including a missing sys
				// block, shows the request-error toast.
				if(sendFeedBackReturn.getSys()!=null && 100 == sendFeedBackReturn.getSys().getRet()){
					if(mPopupWindow!=null){
						mPopupWindow.dismiss();
					}
					
					fix_ll.setVisibility(View.GONE);
					// Uses the tab the item came from. Accepting a pending item switches the
					// buttons to arrival actions and sets noType to 100. Marking it invalid hides
					// the action row. Later arrival statuses update only the status label.
					if(priceType == 0){//待处理
						if(appointStatus==1){
							arriveshopstatus_ll.setVisibility(View.VISIBLE);
							beizhu_ll.setVisibility(View.VISIBLE);
							beizhu_tv.setText(beizhu);
							fix_ll.setVisibility(View.VISIBLE);
							 fix_tv.setText("已受理");
							 noType=100;
							 cancelButton.setText("未到店");
							 okButton.setText("已到店");
						}else if(appointStatus==2){
							arriveshopstatus_ll.setVisibility(View.VISIBLE);
							 beizhu_ll.setVisibility(View.VISIBLE);
							 beizhu_tv.setText(beizhu);
							 fix_tv.setText("无效预约");
							 fix_ll.setVisibility(View.GONE);
						}else{
							// Reached only for status 3 or 4 after the item was accepted on this
							// screen.
							if(noType==100){
								if(appointStatus==3){
									fix_tv.setText("未到店");
								 }else if(appointStatus==4){
									fix_tv.setText("已到店");
								 }
								 beizhu_tv.setText(beizhu);
								 fix_ll.setVisibility(View.GONE);
							}
						}
						
					}else if(priceType == 1){//跟进中
						if(appointStatus==3){
							 fix_tv.setText("未到店");
						 }else if(appointStatus==4){
							 fix_tv.setText("已到店");
						 }
						beizhu_tv.setText(beizhu);
						fix_ll.setVisibility(View.GONE);
					}
					
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show(); 
				}
				break;
			case 16:
				fixbusy = false;
				progressBar.setVisibility(View.GONE);
				// A successful log only closes the popup; the labels are changed only by the
				// status reply.
				if(fixBackReturn.getSys()!=null && 100 == fixBackReturn.getSys().getRet()){
					if(mPopupWindow!=null){
						mPopupWindow.dismiss();
					}
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show(); 
				}
				break;
			// The message does not say which thread failed, so both busy flags are cleared.
			case 30:
				busy = false;
				fixbusy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show(); 
				break;
			}
		}
		
	}
}
