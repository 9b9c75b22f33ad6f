/*
 * Shows the detail screen for one sales-workbench record, either a price enquiry or a test-drive
 * appointment, and lets the user change its status. initData reads the record and the report type
 * from the launching intent and fills the labels. The ok and cancel buttons open a popup built by
 * initPopupWindow, where the user enters a price or remark and, for a pending appointment, picks a
 * visit time on date and time wheels. Submitting runs RequestThread (status update) and
 * FixRecordThread (follow-up log) on background threads, and the quote-phrase list is loaded by
 * BaoJiaHuaYuThread. All three report back through UIHandler using message codes 4, 16, 19 and 30,
 * and the handler updates the labels and the status fields that later clicks depend on.
 */
package com.torvifen.saleworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.BaoJiaHuaYuListViewAdapter;
import com.torvifen.chat.ReportChatPersonalActivity;
import com.torvifen.guest.CSTGuestBeiZhuActivity;
import com.torvifen.guest.CSTGuestDataActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.ChatMessageItem;
import com.torvifen.model.FixRecord;
import com.torvifen.model.FixRecordReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.torvifen.widget.wheel.OnWheelChangedListener;
import com.torvifen.widget.wheel.OnWheelClickedListener;
import com.torvifen.widget.wheel.OnWheelScrollListener;
import com.torvifen.widget.wheel.WheelView;
import com.torvifen.widget.wheel.adapters.ArrayWheelAdapter;
import com.torvifen.widget.wheel.adapters.DayNumericWheelAdapter;
import com.torvifen.widget.wheel.adapters.NumericWheelAppointAdapter;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the click listener for every view registered in initView; onClick dispatches on the view
 * id.
 */
public class AppointAndEnquiryDetailActivity extends Activity implements OnClickListener{
	private ImageButton goback;
	private ImageView callButton,wxButton;
	private Button userpicButton,cancelButton,okButton;
	private View guest_ll,gueststatus_ll,genjinView,source_ll,drivetime_ll,beizhu_ll,fix_ll;
	private TextView title_tv,carstyle_tv,timedatetv,timedatetv_tv,name_tv,station_tv,station,drivetime_tv,weibaojia_tv,fix_tv,status_tv,beizhu_tv,source_tv;
	private TextView titletv,namestyle_tv,carstyletvTextView;
	private InputMethodManager imm;
	private PopupWindow mPopupWindow;
	private ImageButton close;
	private Button sendpriceButton,baojiahuayuButton;
	private EditText baojiaEditText;
	private BaoJiaHuaYuListViewAdapter genJinhuayuListViewAdapter;
	private ListView huayuListView;
	private ScrollView scroll_sv;
	private View  baojia_ll;
	/** 报价话语*/
	private View huayuView;
	/**
	 * Runnable that loads the quote phrases; a new instance is created for each fetch started from
	 * initPopupWindow.
	 */
	private BaoJiaHuaYuThread baoJiaHuaYuThread;
	/**
	 * True while the phrase list in the popup is expanded; both the toggle button and picking a
	 * phrase update it.
	 */
	private boolean listviewshow=false;
	/**
	 * Parsed result of the phrase request, written on the worker thread and read by UIHandler case
	 * 19.
	 */
	private FixRecordReturn saleWorkBenchPriceEnquiryDialogListReturn;
	/**
	 * Guards against starting a second phrase request while one is in flight; cleared by handler
	 * cases 19 and 30.
	 */
	private boolean baojiahuayubusy=false;
	private String remarks;
	/**
	 * List position received from the launching screen, passed back unchanged by onBack.
	 */
	private int position;
	/** 预约到店提醒弹出*/
	private View selectionview,selectiontimeview,yuyuetimeView;
	private Button ok,cancel;
	private TextView yuyuetime_tv;
	/**年月日时分*/
	private WheelView year,day,hours,mins;
	private WheelView month;
	private SaleWorkBenchPriceEnquiryListItem saleWorkBenchPriceEnquiryListItem;
	private SaleWorkBenchDriveAppointListItem saleWorkBenchDriveAppointListItem;
	/**
	 * RequestThread and FixRecordThread are each created once in initData and started again on a
	 * new Thread for every submission.
	 */
	private RequestThread requestThread;
	/**
	 * Set before RequestThread starts and cleared by handler case 4 or 30, so repeated taps never
	 * start a second status update.
	 */
	private boolean busy=false;
	private FixRecordThread fixRecordThread;
	private boolean fixbusy=false;//添加curtip接口
	/**
	 * Receives every result message from the three worker Runnables; it is created on the main
	 * thread in initData, so handleMessage runs there.
	 */
	private UIHandler handler;
	/** 提交aid的Returnr*/
	private MainReturn returnResult;
	private SendFeedBackReturn sendFeedBackReturn;
	private String reporttype;
	/** 报价类型*/
	private int priceType;
	/** 年月 由日拼接*/
	private String ymd;
	/** 确认报价为1  取消报价为 2*/
	private int priceStatus;
	/** 预约*/
	private int appointStatus,noType;
	/**
	 * price holds the trimmed popup text and is sent as the quote, the log content and the new
	 * remark; uid is the extra passed back by onBack.
	 */
	private String price,uid;
	/** 是否跳到下一个Activity*/
	private boolean gotoNext=false;
	/** 时间滚轮是否正在滚动*/
	private boolean timeScrolled=false;
	private ProgressBar progressBar;
	/**
	 * Parsed response of FixRecordThread, read by handler case 16.
	 */
	private SendFeedBackReturn fixBackReturn;

	/**
	 * initView must run before initData, because initData writes into the views that initView
	 * looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointdetail);
		initView();
		initData();
	}
	/**
	 * Looks up the views of the appointdetail layout and registers this activity as their click
	 * listener.
	 */
	public void initView(){
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		carstyletvTextView=(TextView)findViewById(R.id.carstyletv);
		goback=(ImageButton)findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		callButton=(ImageView)findViewById(R.id.callphoneicon);
		wxButton=(ImageView)findViewById(R.id.wxicon);
		userpicButton=(Button)findViewById(R.id.userpic);
		cancelButton=(Button)findViewById(R.id.cancelbutton);
		okButton=(Button)findViewById(R.id.okbutton);
		title_tv=(TextView)findViewById(R.id.titlename);
		carstyle_tv=(TextView)findViewById(R.id.carstyle);
		timedatetv=(TextView)findViewById(R.id.timedate);
		timedatetv_tv=(TextView)findViewById(R.id.timedate_tv);
		name_tv=(TextView)findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		station_tv=(TextView)findViewById(R.id.station);
		station=(TextView)findViewById(R.id.stationtv);
		drivetime_tv=(TextView)findViewById(R.id.drivetime_tv);
		namestyle_tv=(TextView)findViewById(R.id.namestyletv);
		weibaojia_tv=(TextView)findViewById(R.id.weibaojia_tv);
		fix_tv=(TextView)findViewById(R.id.fix_tv);
		status_tv=(TextView)findViewById(R.id.status_tv);
		beizhu_tv=(TextView)findViewById(R.id.beizhu_tv);
		baojia_ll=findViewById(R.id.baojia_ll);
		guest_ll=findViewById(R.id.guest_ll);
		gueststatus_ll=findViewById(R.id.gueststatus_ll);
		genjinView=findViewById(R.id.genjin_ll);
		source_ll=findViewById(R.id.source_ll);
		source_tv=(TextView)findViewById(R.id.source_tv);
		drivetime_ll=findViewById(R.id.drivetime_ll);
		beizhu_ll=findViewById(R.id.beizhu_ll);
		fix_ll=findViewById(R.id.fix_ll);
		
		
		// The views registered here are the only ones onClick can receive; a new clickable view
		// also needs a case in onClick.
		goback.setOnClickListener(this);
		callButton.setOnClickListener(this);
		wxButton.setOnClickListener(this);
		userpicButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		baojia_ll.setOnClickListener(this);
		guest_ll.setOnClickListener(this);
		gueststatus_ll.setOnClickListener(this);
		beizhu_ll.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}
	/**
	 * Reads the extras "returnResult", "reporttype", "pricetype", "position" and "uid"; a missing
	 * extras bundle or report type throws NullPointerException. Any report type other than
	 * "priceenquiry" is treated as an appointment.
	 */
	public void initData(){
		returnResult=(MainReturn)this.getIntent().getExtras().getSerializable("returnResult");
		reporttype=getIntent().getExtras().getString("reporttype");
		priceType=getIntent().getExtras().getInt("pricetype");
		position=getIntent().getExtras().getInt("position");
		uid=getIntent().getExtras().getString("uid");
		// Enquiry branch: hides the drive-time row and relabels the shared layout for an enquiry.
		if(reporttype.equals("priceenquiry")){
			drivetime_ll.setVisibility(View.GONE);
			namestyle_tv.setText("询价人");
			carstyletvTextView.setText("询价车款");
			title_tv.setText("购车询价详情");
			timedatetv.setText("询价时间");
			saleWorkBenchPriceEnquiryListItem=(SaleWorkBenchPriceEnquiryListItem)getIntent().getExtras().getSerializable("saleWorkBenchPriceEnquiryListItem");
			long lastInterflow=saleWorkBenchPriceEnquiryListItem.getLastInterflow();//当前时间减去当前列表时间
	        SimpleDateFormat formatter1 = new SimpleDateFormat    ("yyyyMMdd HH:mm:ss");
	        Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间
	        // lastInterflow is in seconds, so the difference from now is truncated to whole hours.
	        // Example: a gap of 176399 s gives 2939 minutes and then 48 hours, so the chat button
	        // is still shown at 48 h 59 min, while 49 full hours hides it.
	        if(((curDate.getTime()/1000-lastInterflow)/60/60)<=48){
	        	wxButton.setVisibility(View.VISIBLE);
	        }
			carstyle_tv.setText(saleWorkBenchPriceEnquiryListItem.getCar_name());
			timedatetv_tv.setText(saleWorkBenchPriceEnquiryListItem.getAddtime());
			name_tv.setText(saleWorkBenchPriceEnquiryListItem.getAsk_user_name());
			// The source row appears only when the source is neither null nor empty, and the
			// station caption is then relabelled.
			if(saleWorkBenchPriceEnquiryListItem.getSource()!=null&&!saleWorkBenchPriceEnquiryListItem.getSource().equals("")){
				source_ll.setVisibility(View.VISIBLE);
				source_tv.setText(saleWorkBenchPriceEnquiryListItem.getSource());
				station.setText("客户备注");
			}
			// Hides the call button when the phone is null, empty or the literal text "null", the
			// same three cases onClick checks before dialling.
			if(saleWorkBenchPriceEnquiryListItem.getAsk_user_tel()==null||saleWorkBenchPriceEnquiryListItem.getAsk_user_tel().equals("")||saleWorkBenchPriceEnquiryListItem.getAsk_user_tel().equals("null")){
				callButton.setVisibility(View.GONE);
			}
			// priceType 0 shows the action buttons and hides the follow-up row; 1 shows the quoted
			// price, or a not-quoted label when the price is null or "null".
			if(priceType==0){
				fix_ll.setVisibility(View.VISIBLE);
				genjinView.setVisibility(View.GONE);
			}
			else if(priceType==1){//已报价
				baojia_ll.setVisibility(View.VISIBLE);
				if(saleWorkBenchPriceEnquiryListItem.getPrice()!=null&&!saleWorkBenchPriceEnquiryListItem.getPrice().equals("null")){
					weibaojia_tv.setText(saleWorkBenchPriceEnquiryListItem.getPrice());
				}
				else{
					weibaojia_tv.setText("未报价");
				}
			}
			// The status field is compared as text: "1" and "2" have their own labels and any
			// other value shows the pending label with the status row visible.
			if(saleWorkBenchPriceEnquiryListItem.getStatus().equals("1")){//已报价
				fix_tv.setText("已报价");
			}
			else if(saleWorkBenchPriceEnquiryListItem.getStatus().equals("2")){
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_tv.setText("无效询价");
			}else{
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_tv.setText("待处理");
			}
			if(saleWorkBenchPriceEnquiryListItem.getMark()!=null&&!saleWorkBenchPriceEnquiryListItem.getMark().equals("null")){
				beizhu_tv.setText(saleWorkBenchPriceEnquiryListItem.getMark());
			}
			if(saleWorkBenchPriceEnquiryListItem.getDes()!=null&&(!saleWorkBenchPriceEnquiryListItem.getDes().equals("null"))){
				station_tv.setText(saleWorkBenchPriceEnquiryListItem.getDes());
			}
		}
		else{
			title_tv.setText("试驾预约详情");
			timedatetv.setText("提交时间");
			// The appointment item is read under the same extra key as the enquiry item and cast
			// to the appointment type.
			saleWorkBenchDriveAppointListItem=(SaleWorkBenchDriveAppointListItem)getIntent().getExtras().getSerializable("saleWorkBenchPriceEnquiryListItem");
			long lastInterflow=saleWorkBenchDriveAppointListItem.getLastInterflow();//当前时间减去当前列表时间
	        SimpleDateFormat formatter1 = new SimpleDateFormat    ("yyyyMMdd HH:mm:ss");
	        Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间
	        if(((curDate.getTime()/1000-lastInterflow)/60/60)<=48){
	        	wxButton.setVisibility(View.VISIBLE);
	        }
			carstyle_tv.setText(saleWorkBenchDriveAppointListItem.getStyle());
			timedatetv_tv.setText(saleWorkBenchDriveAppointListItem.getAddtime());
			name_tv.setText(saleWorkBenchDriveAppointListItem.getProusername());
			if(saleWorkBenchDriveAppointListItem.getProusertel()==null||saleWorkBenchDriveAppointListItem.getProusertel().equals("")||saleWorkBenchDriveAppointListItem.getProusertel().equals("null")){
				callButton.setVisibility(View.GONE);
			}
			// Only priceType 0 (pending) and 2 (accepted) show the action buttons, each with its
			// own button labels; 3, 4 and 1 only show a status label.
			if(priceType==0){//待处理
				drivetime_tv.setText(saleWorkBenchDriveAppointListItem.getYuyueday());
				genjinView.setVisibility(View.GONE);
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_tv.setText("待处理");
				fix_ll.setVisibility(View.VISIBLE);
				cancelButton.setText("设为无效");
				okButton.setText("确认受理");
			}
			else if(priceType==2){//已受理
				drivetime_tv.setText(saleWorkBenchDriveAppointListItem.getYuyueday());
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_ll.setVisibility(View.VISIBLE);
				cancelButton.setText("未到店");
				okButton.setText("已到店");
				fix_tv.setText("已受理");
			}
			else if(priceType==3){//未到店
				drivetime_tv.setText(saleWorkBenchDriveAppointListItem.getYuyueday());
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_tv.setText("未到店");
			}
			else if(priceType==4){//已到店
				drivetime_tv.setText(saleWorkBenchDriveAppointListItem.getYuyueday());
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_tv.setText("已到店");
			}
			else if(priceType==1){//无效预约
				drivetime_tv.setText(saleWorkBenchDriveAppointListItem.getYuyueday());
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_tv.setText("无效预约");
				
			}
			// The price label shows the description here, or the not-quoted text when it is null
			// or "null".
			if(saleWorkBenchDriveAppointListItem.getDes()!=null&&!saleWorkBenchDriveAppointListItem.getDes().equals("null")){
				weibaojia_tv.setText(saleWorkBenchDriveAppointListItem.getDes());
			}
			else{
				weibaojia_tv.setText("未报价");
			}
			if(saleWorkBenchDriveAppointListItem.getRemarks()!=null&&!saleWorkBenchDriveAppointListItem.getRemarks().equals("null")){
				beizhu_tv.setText(saleWorkBenchDriveAppointListItem.getRemarks());
			}
			if(saleWorkBenchDriveAppointListItem.getDes()!=null&&!saleWorkBenchDriveAppointListItem.getDes().equals("null")){
				station_tv.setText(saleWorkBenchDriveAppointListItem.getDes());
			}
		}
		// The handler is created last; the worker threads check it for null before sending.
		requestThread=new RequestThread();
		fixRecordThread=new FixRecordThread();
		handler=new UIHandler();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBack();
			break;
		case R.id.cancelbutton:
			// For an enquiry, cancel always means status 2; for an appointment the status depends
			// on priceType and noType, and if no branch matches appointStatus keeps its previous
			// value.
			if(reporttype.equals("priceenquiry")){//取消
				priceStatus=2;
				initPopupWindow(this,goback,reporttype,"cancel",priceType,priceStatus);
			}else{
				// Pending and not yet accepted here becomes 1 (invalid); already accepted, either
				// from the intent (priceType 2) or in this session (noType 100), becomes 3 (did
				// not arrive).
				if(priceType==0&&noType==0){//预约 待处理 设为无效
					appointStatus=1;
				}
				else if(priceType==2){//以受理 设为未到店
					appointStatus=3;
				}
				else if(noType==100){//未到店 
					appointStatus=3;
				}
				initPopupWindow(this,goback,reporttype,"cancel",priceType,appointStatus);
			}
			break;
		case R.id.okbutton:
			// Mirrors the cancel mapping: an enquiry confirm is status 1, a pending appointment is
			// accepted with 2, and an accepted one is marked arrived with 4.
			if(reporttype.equals("priceenquiry")){//确认报价
				priceStatus=1;
				initPopupWindow(this,goback,reporttype,"ok",priceType,priceStatus);
			}else{
				if(priceType==0&&noType==0){//预约 待处理 确认受理
					appointStatus=2;
				}
				else if(priceType==2){//已受理 已到店
					appointStatus=4;
				}
				else if(noType==100){//未到店 已到店
					appointStatus=4;
				}
				initPopupWindow(this,goback,reporttype,"ok",priceType,appointStatus);
			}
			break;
		case R.id.callphoneicon:
			// Builds a confirmation dialog naming the customer when a name is present; its success
			// listener dials the number with ACTION_CALL, which places the call at once without
			// the dialer's confirmation.
			DialogTips dialog=null;
			if(reporttype.equals("priceenquiry")){
				if(saleWorkBenchPriceEnquiryListItem.getAsk_user_tel()!=null&&!saleWorkBenchPriceEnquiryListItem.getAsk_user_tel().equals("")&&!saleWorkBenchPriceEnquiryListItem.getAsk_user_tel().equals("null")){
					if(saleWorkBenchPriceEnquiryListItem.getAsk_user_name()!=null){
						dialog = new DialogTips(this,"亲，是否拨打"+saleWorkBenchPriceEnquiryListItem.getAsk_user_name()+"的手机号："+saleWorkBenchPriceEnquiryListItem.getAsk_user_tel(),"确定","取消","提示",true);
					}else{
						dialog = new DialogTips(this,"亲，是否拨打手机号："+saleWorkBenchPriceEnquiryListItem.getAsk_user_tel(),"确定","取消","提示",true);
					}
					
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							MobclickAgent.onEvent(AppointAndEnquiryDetailActivity.this, "AppointAndEnquiryDetailActivity_priceenquirycallclick");
							String str_uri = "tel:"+saleWorkBenchPriceEnquiryListItem.getAsk_user_tel();
							Intent callintent = new Intent("android.intent.action.CALL", Uri.parse(str_uri));
							startActivity(callintent);
						}
					});
				}
			}
			else{
				if(saleWorkBenchDriveAppointListItem.getProusertel()!=null&&!saleWorkBenchDriveAppointListItem.getProusertel().equals("")&&!saleWorkBenchDriveAppointListItem.getProusertel().equals("null")){
					if(saleWorkBenchDriveAppointListItem.getProusername()!=null){
						dialog = new DialogTips(this,"亲，是否拨打"+saleWorkBenchDriveAppointListItem.getProusername()+"的手机号："+saleWorkBenchDriveAppointListItem.getProusertel(),"确定","取消","提示",true);
					}else{
						dialog = new DialogTips(this,"亲，是否拨打手机号："+saleWorkBenchDriveAppointListItem.getProusertel(),"确定","取消","提示",true);
					}
					
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							MobclickAgent.onEvent(AppointAndEnquiryDetailActivity.this, "AppointAndEnquiryDetailActivity_appointcallclick");
							String str_uri = "tel:"+saleWorkBenchDriveAppointListItem.getProusertel();
							Intent callintent = new Intent("android.intent.action.CALL", Uri.parse(str_uri));
							startActivity(callintent);
						}
					});
				}
			}
			// dialog stays null when the phone check fails, so this line is reached only when the
			// call button is visible.
			dialog.show();
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.wxicon:
			if(reporttype.equals("priceenquiry")){
				// Opens the personal chat only when the chat name is present and not "null"; the
				// chat screen receives utype 1 and the same login result.
				if(saleWorkBenchPriceEnquiryListItem!=null&&saleWorkBenchPriceEnquiryListItem.getWxname()!=null&&!saleWorkBenchPriceEnquiryListItem.getWxname().equals("")&&!saleWorkBenchPriceEnquiryListItem.getWxname().equals("null")){
					MobclickAgent.onEvent(this, "CSTGuestDataActivity_wenxinclick");
					ChatMessageItem chatMessageItem=new ChatMessageItem();
					// The record uid is parsed as an integer, so a non-numeric uid throws
					// NumberFormatException here.
					chatMessageItem.setSuid(Integer.valueOf(saleWorkBenchPriceEnquiryListItem.getUid()));
					chatMessageItem.setName(saleWorkBenchPriceEnquiryListItem.getWxname());
					chatMessageItem.setLastInterflow(saleWorkBenchPriceEnquiryListItem.getLastInterflow());
					Intent intent = new Intent(getApplicationContext(),ReportChatPersonalActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from", "guestdata");
					bundle.putSerializable("utype", 1);
					bundle.putSerializable("chatMessageItem", chatMessageItem);
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
				}
			}
			else{//appint
				if(saleWorkBenchDriveAppointListItem!=null&&saleWorkBenchDriveAppointListItem.getWxname()!=null&&!saleWorkBenchDriveAppointListItem.getWxname().equals("")&&!saleWorkBenchDriveAppointListItem.getWxname().equals("null")){
					MobclickAgent.onEvent(this, "CSTGuestDataActivity_wenxinclick");
					ChatMessageItem chatMessageItem=new ChatMessageItem();
					chatMessageItem.setSuid(Integer.valueOf(saleWorkBenchDriveAppointListItem.getUid()));
					chatMessageItem.setName(saleWorkBenchDriveAppointListItem.getWxname());
					chatMessageItem.setLastInterflow(saleWorkBenchDriveAppointListItem.getLastInterflow());
					Intent intent = new Intent(getApplicationContext(),ReportChatPersonalActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from", "guestdata");
					bundle.putSerializable("utype", 1);
					bundle.putSerializable("chatMessageItem", chatMessageItem);
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
				}
			}
			break;
		case R.id.userpic:
			// Opens the customer data screen with the record's uid; the reporttype extra passed
			// there is always "shouhou", whatever this screen's type is.
			Intent intent = new Intent(getApplicationContext(),CSTGuestDataActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("reporttype","shouhou");
			if(reporttype.equals("priceenquiry")){
				bundle.putString("uid",saleWorkBenchPriceEnquiryListItem.getUid());
				MobclickAgent.onEvent(this, "AppointAndEnquiryDetailActivity_priceenquiryuserpicclick");
			}
			else{//appoint
				bundle.putString("uid",saleWorkBenchDriveAppointListItem.getUid());
				MobclickAgent.onEvent(this, "AppointAndEnquiryDetailActivity_appointuserpicclick");
			}
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.beizhu_ll:
			// Flags the trip to the remark editor so onResume reloads the edited remark on return.
			gotoNext=true;
			intent = new Intent(getApplicationContext(),CSTGuestBeiZhuActivity.class);
			bundle = new Bundle();
			if(reporttype.equals("priceenquiry")){
				bundle.putString("remarks", saleWorkBenchPriceEnquiryListItem.getMark());
				bundle.putString("uid", saleWorkBenchPriceEnquiryListItem.getUid());
				bundle.putString("id", saleWorkBenchPriceEnquiryListItem.getId());
				bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", saleWorkBenchPriceEnquiryListItem);
			}
			else{
				bundle.putString("remarks", saleWorkBenchDriveAppointListItem.getRemarks());
				bundle.putString("uid", saleWorkBenchDriveAppointListItem.getUid());
				bundle.putString("id", saleWorkBenchDriveAppointListItem.getId());
				bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", saleWorkBenchDriveAppointListItem);
			}
			bundle.putString("reporttype",  reporttype);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	/**
	 * Back is consumed (returns true) and routed to onBack; every other key goes to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBack();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	/**
	 * Starts the matching list screen again with the report type, login result, position and uid,
	 * then finishes this activity, so back never just pops to the previous screen.
	 */
	private void onBack(){
		Intent intent;
		if(reporttype.equals("priceenquiry")){
			intent=new Intent(getApplicationContext(),SaleWorkBenchPriceEnquiryActivity.class);
		}
		else{
			intent=new Intent(getApplicationContext(),SaleWorkBenchDriveAppointActivity.class);
		}
		Bundle bundle=new Bundle();
		bundle.putString("reporttype", reporttype);
		bundle.putSerializable("returnResult", returnResult);
		bundle.putInt("position", position);
		bundle.putString("uid", uid);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		this.finish();
	}
	/**
	 * After returning from the remark editor, the new remark is read from the default shared
	 * preferences under "remarks", shown and stored on the current item; the flag is cleared
	 * either way.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(gotoNext){
			remarks=PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("remarks", "");
			beizhu_tv.setText(remarks);
			if(reporttype.equals("priceenquiry")){
				saleWorkBenchPriceEnquiryListItem.setRemarks(remarks);
			}
			else{
				saleWorkBenchDriveAppointListItem.setRemarks(remarks);
			}
		}
		gotoNext=false;

	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/** 报价/预约操作弹窗*/
	private void initPopupWindow(final Context context,View anchorView,final String reportType,final String selectionType,final int priceType,final int priceStatus){
		View view = LayoutInflater.
				from(context).
				inflate(R.layout.cstguestaskpriceenquiry, null);
		mPopupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The literal 0000 is an octal zero, giving a fully transparent background.
		ColorDrawable dw = new ColorDrawable(0000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimTop);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A newly built popup is never showing, so the else branch always runs and shows it
		// anchored to the top of the screen.
		if (mPopupWindow.isShowing()) {
		} else {
			mPopupWindow.showAtLocation(anchorView, Gravity.TOP, 0, 0);
			mPopupWindow.setFocusable(false);
		}
		view.setFocusable(true);
		// 拦截弹窗内容区的点击
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		titletv=(TextView)view.findViewById(R.id.titlename);
		 close=(ImageButton)view.findViewById(R.id.close);
		 sendpriceButton=(Button)view.findViewById(R.id.sendprice_btn);
		 baojiahuayuButton=(Button)view.findViewById(R.id.baojiahuayu_btn);
		 scroll_sv=(ScrollView)view.findViewById(R.id.scrollhuayu_sv);
		 huayuView=view.findViewById(R.id.huayuView);
		 huayuListView=(ListView)view.findViewById(R.id.huayulistView);
		 close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		 yuyuetimeView=view.findViewById(R.id.yuyuetime_ll);
		 cancel=(Button)view.findViewById(R.id.btn_schedual_remind_cancle);
			ok=(Button)view.findViewById(R.id.btn_schedual_remind_sure);
			// The visit-time row appears only for accepting a still-pending appointment, the same
			// case in which RequestThread sends "yuyueday".
			if(priceType==0&&noType==0){
				if(!(reportType.equals("priceenquiry"))&&!(selectionType.equals("cancel"))){//不是取消报价
					yuyuetimeView.setVisibility(View.VISIBLE);
				}
			}
			// The phrase list is fetched only when confirming a quote on a pending enquiry, and
			// only if a network is available and no fetch is running.
			if(priceType==0){
				if((reportType.equals("priceenquiry"))){//报价换语接口
					if(selectionType.equals("ok")){//确认报价
						baojiahuayuButton.setVisibility(View.VISIBLE);
						if(CSTNet.getNetType(getApplicationContext())!=0){
							if(!baojiahuayubusy){
								baojiahuayubusy=true;
								baoJiaHuaYuThread=new BaoJiaHuaYuThread();
								new Thread(baoJiaHuaYuThread).start();
							}
						}else{
							Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
						}
					}
					
				}
			}
			selectionview = view.findViewById(R.id.selectionview);
			selectiontimeview = view.findViewById(R.id.selectiontimeview);
			baojiaEditText=(EditText)view.findViewById(R.id.baojia_et);
			// Tapping the time row shows the wheel panel and hides the soft keyboard so the wheels
			// are not covered.
			yuyuetimeView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectionview.setVisibility(View.VISIBLE);
					selectiontimeview.setVisibility(View.VISIBLE);
					if(imm!=null&&imm.isActive()){ 
				    	imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
				    }
				}
			});
			yuyuetime_tv=(TextView)view.findViewById(R.id.yuyuetime_tv);
			// Both wheel-panel buttons only hide the panel; the chosen time stays in yuyuetime_tv,
			// which the listeners below keep updated.
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					selectionview.setVisibility(View.GONE);
					selectiontimeview.setVisibility(View.GONE);
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					selectionview.setVisibility(View.GONE);
					selectiontimeview.setVisibility(View.GONE);
				}
			});
		/**初始化预约提醒时间*/
		Calendar calendar = Calendar.getInstance();
		// The wheels start at the current date and time; the year wheel has two entries, this year
		// and next, and updateDays treats its index as an offset from the current year.
		year = (WheelView) view.findViewById(R.id.year);
		month = (WheelView) view.findViewById(R.id.month);
		day = (WheelView) view.findViewById(R.id.day);
		hours=(WheelView) view.findViewById(R.id.hour);
		mins=(WheelView) view.findViewById(R.id.mins);
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
			}
		};
        int curYear = calendar.get(Calendar.YEAR);
        year.setViewAdapter(new DateNumericAdapter(this, curYear, curYear+1, 0));
        year.setCurrentItem(curYear);
        year.addChangingListener(listener);
        
        // month
        int curMonth = calendar.get(Calendar.MONTH);
        String months[] = new String[] {"1月", "2月", "3月", "4月", "5月","6月", "7月", "8月", "9月", "10月", "11月", "12月" };
        month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
        month.setCurrentItem(curMonth);
        month.addChangingListener(listener);
        
        // day
        int curDay = calendar.get(Calendar.DAY_OF_MONTH)-1;
        day.addChangingListener(listener);
        // updateDays runs before the day index is set, so that the day wheel already has an
        // adapter sized to the month; it also sets ymd, which the time listeners below need.
        updateDays(year, month, day);
        day.setCurrentItem(curDay);
        
        SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
        // hours
		hours.setViewAdapter(new NumericWheelAppointAdapter(this, 0, 23));
        mins.setViewAdapter(new NumericWheelAppointAdapter(this, 0, 59, "%02d"));
        mins.setCyclic(true);
        /**获取当前的小时数*/
        Calendar c = Calendar.getInstance();
        int curHours = c.get(Calendar.HOUR_OF_DAY);
        int curMinutes = c.get(Calendar.MINUTE);
        hours.setCurrentItem(curHours);
        mins.setCurrentItem(curMinutes);
        // Initial label is today's date, the unpadded hour and the padded minute; for an
        // appointment that already has a visit day it is overwritten at the end of this method.
        yuyuetime_tv.setText(new StringBuilder().append(shortSdf.format(calendar.getTime())).append(" ").append(hours.getCurrentItem()).append(":").append(String.format("%02d", mins.getCurrentItem())).toString());
        addChangingListener(mins, "min");
		addChangingListener(hours, "hour");
        // While a drag is in progress (timeScrolled) the label is left alone and the scroll
        // listener sets it once scrolling stops.
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!timeScrolled) {
					yuyuetime_tv.setText(new StringBuilder().append(ymd).append(" ").append(hours.getCurrentItem()).append(":").append(String.format("%02d", mins.getCurrentItem())).toString());
				}
			}
		};
		hours.addChangingListener(wheelListener);
		mins.addChangingListener(wheelListener);
		// A tapped item is scrolled into the centre with animation.
		OnWheelClickedListener click = new OnWheelClickedListener() {
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		hours.addClickingListener(click);
		mins.addClickingListener(click);
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				yuyuetime_tv.setText(new StringBuilder().append(ymd).append(" ").append(hours.getCurrentItem()).append(":").append(String.format("%02d", mins.getCurrentItem())).toString());

			}
		};
		hours.addScrollingListener(scrollListener);
		mins.addScrollingListener(scrollListener);
			sendpriceButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Trimmed before any request reads it; FixRecordThread replaces an empty value
					// with a placeholder remark.
					price=baojiaEditText.getText().toString().trim();
					// For an enquiry both branches submit the same way; priceStatus already
					// distinguishes confirm (1) from cancel (2).
					if(reportType.equals("priceenquiry")){//报价提交
						if(selectionType.equals("ok")){
							postStatusToServer(reportType,selectionType,priceStatus);
						}
						else{
							postStatusToServer(reportType,selectionType,priceStatus);
						}
					}
					else{
						if(selectionType.equals("ok")){
							// Accepting a pending appointment is submitted only if the chosen
							// visit time is strictly after the current minute.
							if(priceType==0&&noType==0){//预约确认
								appointStatus=2;
								// Current time as yyyy-MM-dd HH:mm, always 16 characters, so fixed
								// offsets can be used.
								SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								Calendar calendar = Calendar.getInstance();
								String currentTime=shortSdf.format(calendar.getTime()).toString();
								String setTime=yuyuetime_tv.getText().toString().toString();
								int setYear,setMonth,setDay,setHour,setMinute;
								//当前所以需要设置的时间数
								int currentYear,currentMonth,currentDay,currentHour,currentMinute;
								// The label's hour is unpadded, so its length is 16 for hours 10
								// to 23 and 15 for hours 0 to 9; each branch uses the offsets for
								// its layout.
								if(setTime.length()==16){
									setYear=Integer.valueOf(setTime.substring(0,4));
									// Either branch yields the numeric month, e.g. "03" reads
									// index 6 only and gives 3, while "11" gives 11.
									if(setTime.substring(5,7).equals("10")||setTime.substring(5,7).equals("11")||setTime.substring(5,7).equals("12")){
										setMonth=Integer.valueOf(setTime.substring(5,7));
									}else{
										setMonth=Integer.valueOf(setTime.substring(6,7));
									}
									// Days 01 to 09 read only the second digit, other days read
									// both; both give the same number.
									if(setTime.substring(8,10).equals("01")||setTime.substring(8,10).equals("02")
											||setTime.substring(8,10).equals("03")||setTime.substring(8,10).equals("04")
											||setTime.substring(8,10).equals("05")||setTime.substring(8,10).equals("06")
											||setTime.substring(8,10).equals("07")||setTime.substring(8,10).equals("08")
											||setTime.substring(8,10).equals("09")){
										setDay=Integer.valueOf(setTime.substring(9,10));
									}else{
										setDay=Integer.valueOf(setTime.substring(8,10));
									}
									setHour=Integer.valueOf(setTime.substring(11,13));
									// In the 16-character form the minutes sit at indexes 14 to
									// 16; "00" falls to the else branch and still parses to 0.
									if(setTime.substring(14,16).equals("01")||setTime.substring(14,16).equals("02")
											||setTime.substring(14,16).equals("03")||setTime.substring(14,16).equals("04")
											||setTime.substring(14,16).equals("05")||setTime.substring(14,16).equals("06")
											||setTime.substring(14,16).equals("07")||setTime.substring(14,16).equals("08")
											||setTime.substring(14,16).equals("09")){
										setMinute=Integer.valueOf(setTime.substring(15,16));
									}else{
										setMinute=Integer.valueOf(setTime.substring(14,16));
									}
								}else{
									setYear=Integer.valueOf(setTime.substring(0,4));
									if(setTime.substring(5,7).equals("10")||setTime.substring(5,7).equals("11")||setTime.substring(5,7).equals("12")){
										setMonth=Integer.valueOf(setTime.substring(5,7));
									}else{
										setMonth=Integer.valueOf(setTime.substring(6,7));
									}
									if(setTime.substring(8,10).equals("01")||setTime.substring(8,10).equals("02")
											||setTime.substring(8,10).equals("03")||setTime.substring(8,10).equals("04")
											||setTime.substring(8,10).equals("05")||setTime.substring(8,10).equals("06")
											||setTime.substring(8,10).equals("07")||setTime.substring(8,10).equals("08")
											||setTime.substring(8,10).equals("09")){
										setDay=Integer.valueOf(setTime.substring(9,10));
									}else{
										setDay=Integer.valueOf(setTime.substring(8,10));
									}
									// 15-character form: a one-digit hour at index 11 and the
									// minutes at indexes 13 to 15, e.g. "...-dd 9:07" gives hour 9
									// and minute 7.
									setHour=Integer.valueOf(setTime.substring(11,12));
									if(setTime.substring(13,15).equals("00")||setTime.substring(13,15).equals("01")||setTime.substring(13,15).equals("02")
											||setTime.substring(13,15).equals("03")||setTime.substring(13,15).equals("04")
											||setTime.substring(13,15).equals("05")||setTime.substring(13,15).equals("06")
											||setTime.substring(13,15).equals("07")||setTime.substring(13,15).equals("08")
											||setTime.substring(13,15).equals("09")){
										setMinute=Integer.valueOf(setTime.substring(14,15));
									}else{
										setMinute=Integer.valueOf(setTime.substring(13,15));
									}
								}
								// The current time is split the same way, always with the
								// 16-character offsets.
								currentYear=Integer.valueOf(currentTime.substring(0,4));
								if(currentTime.substring(5,7).equals("10")||currentTime.substring(5,7).equals("11")||currentTime.substring(5,7).equals("12")){
									currentMonth=Integer.valueOf(currentTime.substring(5,7));
								}else{
									currentMonth=Integer.valueOf(currentTime.substring(6,7));
								}
								if(currentTime.substring(8,10).equals("01")||currentTime.substring(8,10).equals("02")
										||currentTime.substring(8,10).equals("03")||currentTime.substring(8,10).equals("04")
										||currentTime.substring(8,10).equals("05")||currentTime.substring(8,10).equals("06")
										||currentTime.substring(8,10).equals("07")||currentTime.substring(8,10).equals("08")
										||currentTime.substring(8,10).equals("09")){
									currentDay=Integer.valueOf(currentTime.substring(9,10));
								}else{
									currentDay=Integer.valueOf(currentTime.substring(8,10));
								}
								currentHour=Integer.valueOf(currentTime.substring(11,13));
								if(currentTime.substring(14,16).equals("00")||currentTime.substring(14,16).equals("01")||currentTime.substring(14,16).equals("02")
										||currentTime.substring(14,16).equals("03")||currentTime.substring(14,16).equals("04")
										||currentTime.substring(14,16).equals("05")||currentTime.substring(14,16).equals("06")
										||currentTime.substring(14,16).equals("07")||currentTime.substring(14,16).equals("08")
										||currentTime.substring(14,16).equals("09")){
									currentMinute=Integer.valueOf(currentTime.substring(15,16));
								}else{
									currentMinute=Integer.valueOf(currentTime.substring(14,16));
								}
								// Fields are compared from year down to minute, and the first
								// difference decides. Example: same day, set 10:15 against now
								// 10:15 is rejected with a toast, while 10:16 is submitted.
								if(setYear>currentYear){
									postStatusToServer(reportType,selectionType,appointStatus);
								}else if(setYear==currentYear){
									if(setMonth>currentMonth){
										postStatusToServer(reportType,selectionType,appointStatus);
									}else if(setMonth==currentMonth){
										if(setDay>currentDay){
											postStatusToServer(reportType,selectionType,appointStatus);
										}else if(setDay==currentDay){
											if(setHour>currentHour){
												postStatusToServer(reportType,selectionType,appointStatus);
											}else if(setHour==currentHour){
												if(setMinute>currentMinute){
													postStatusToServer(reportType,selectionType,appointStatus);
												}else{
													Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();
												}
											}else{
												Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();
											}
										}else{
											Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();
										}
									}else{
										Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();
								}
							
							}else if(priceType==2){//已受理 已到店
								// Accepted appointments (from the intent or after acceptance in
								// this session) are marked arrived without a time check.
								appointStatus=4;
								postStatusToServer(reportType,selectionType,appointStatus);
							}
							else if(noType==100){//未到店 已到店
								appointStatus=4;
								postStatusToServer(reportType,selectionType,appointStatus);
							}
						}
						else{
							// Same status mapping as the cancel button in onClick, recomputed here
							// and then submitted.
							if(priceType==0&&noType==0){//预约 待处理 设为无效
								appointStatus=1;
							}
							else if(priceType==2){//以受理 设为未到店
								appointStatus=3;
							}
							else if(noType==100){//未到店 
								appointStatus=3;
							}
							postStatusToServer(reportType,selectionType,appointStatus);
						}
					}
					
				}
			});
		// Only the enquiry cancel popup changes the title and hint; an appointment popup always
		// gets the remark hint and a title chosen by action and priceType.
		if(reportType.equals("priceenquiry")){
			if(selectionType.equals("cancel")){
				baojiaEditText.setHint("(选填)为此客户添加备注");
				titletv.setText("取消报价");
			}
		}
		else{
			baojiaEditText.setHint("(选填)为此客户添加备注");
			if(selectionType.equals("cancel")){
				if(priceType==2){//已受理 点击设为未到店
					titletv.setText("设为未到店");
				}else{
					titletv.setText("设为无效");
				}
			}
			else{
				if(priceType==2){//已受理点击设为已到店
					titletv.setText("设为已到店");
				}else{
					titletv.setText("确认受理");
				}
			}
		}
		// Picking a phrase copies its content into the input, moves the cursor to the end and
		// collapses the list.
		huayuListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				FixRecord fix=(FixRecord)genJinhuayuListViewAdapter.getItem(arg2);
				baojiaEditText.setText(fix.getContent());
				baojiaEditText.setSelection(baojiaEditText.getText().toString().length());
				huayuListView.setVisibility(View.GONE);
				listviewshow=false;
			}
		});
		// Toggles the phrase list together with its container and keeps listviewshow in step.
		baojiahuayuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listviewshow){
					huayuView.setVisibility(View.GONE);
					huayuListView.setVisibility(View.GONE);
					listviewshow=false;
				}else{
					huayuView.setVisibility(View.VISIBLE);
					huayuListView.setVisibility(View.VISIBLE);
					listviewshow=true;
				}
				
			}
		});
		
		// A stored visit day replaces the default time text; the year, month and day characters
		// become hyphens and the day suffix is removed, so the ok handler can parse it by the same
		// offsets.
		if(saleWorkBenchDriveAppointListItem != null && saleWorkBenchDriveAppointListItem.getYuyueday()!=null && !"".equals(saleWorkBenchDriveAppointListItem.getYuyueday())){
			yuyuetime_tv.setText(saleWorkBenchDriveAppointListItem.getYuyueday().replace("年", "-").replace("月", "-").replace("日", ""));
		}
			
	}
	/** 下面是时间控件*/
	private void addChangingListener(final WheelView wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
	}
	/** Updates day wheel. Sets max days according to selected month and year */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		// Year index is an offset from the current year: index 0 is this year and index 1 next
		// year.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		calendar.set(Calendar.DATE, 1);
		// Setting the day to 1 first keeps the month from rolling over while its length is read.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The selected day is clamped to the month length. Example: day index 30 (the 31st) with
		// February of a non-leap year gives min(28, 31) = 28.
		calendar.set(Calendar.DATE, Math.min(maxDays, day.getCurrentItem()+1));
		// Rebuilds the day adapter for 1..maxDays with the clamped day as the highlighted index,
		// then moves the wheel onto it.
		day.setViewAdapter(new DayNumericAdapter(this, 1, maxDays,calendar.get(Calendar.DATE)-1));
		int curDay = Math.min(maxDays, day.getCurrentItem()+1);
		day.setCurrentItem(curDay-1, true);
		SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
		// ymd keeps only the date part; the hour and minute wheel listeners use it to rebuild the
		// label without recomputing the calendar.
		ymd=shortSdf.format(calendar.getTime()).toString();
		yuyuetime_tv.setText(new StringBuilder().append(shortSdf.format(calendar.getTime())).append(" ").append(hours.getCurrentItem()).append(":").append(String.format("%02d", mins.getCurrentItem())).toString());
		 SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
		 String date=df.format(calendar.getTime());
	}
	/** 报价换语处理*/
	
	class BaoJiaHuaYuThread implements Runnable{
		@Override
		public void run() {
			Message msg=new Message();
			String temp;
			try {
				String api ="http://203.0.113.10/5/index.php?mod=ask&code=speech";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				temp = Netlibrary.PostData2Url(api, parames);
				saleWorkBenchPriceEnquiryDialogListReturn = JsonHelper
						.toSaleWorkBenchPriceEnquiryDialogListReturn(temp);
				msg.what = 19;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				// The return does not skip the finally block, so the code-30 message is still sent
				// to the handler.
				return;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
		
	}
	/**
	 * Adapter for string based wheel. Highlights the current value.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		/**
		 * currentValue is the index to highlight; currentItem is the index last passed to getItem.
		 */
		int currentItem;
		int currentValue;

		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// The text turns blue only when the index last requested through getItem equals
			// currentValue.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
	/**
	 * Numeric Wheel adapter.
	 */
	private class DateNumericAdapter extends NumericWheelAppointAdapter {

		/**
		 * Same highlighting scheme as DateArrayAdapter, for the numeric year wheel.
		 */
		int currentItem;
		int currentValue;

		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Numeric Wheel adapter.
	 */
	private class DayNumericAdapter extends DayNumericWheelAdapter {
		/**
		 * Same highlighting scheme, for the day wheel; updateDays passes the clamped day index as
		 * currentValue.
		 */
		int currentItem;
		int currentValue;

		public DayNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
	/**
	 * Posts a follow-up log entry for the record. It reads priceStatus or appointStatus and price
	 * from the activity, so those must be set before the thread starts. Success sends code 16 and
	 * failure code 30.
	 */
	class FixRecordThread implements Runnable{
		@Override
		public void run() {
			Message msg=new Message();
			String temp;
			try {
				String api ="http://203.0.113.10/5/index.php?mod=user&code=saddlog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				if(reporttype.equals("priceenquiry")){
					parames.add(new BasicNameValuePair("id",saleWorkBenchPriceEnquiryListItem.getId()));
					parames.add(new BasicNameValuePair("uid",saleWorkBenchPriceEnquiryListItem.getUid()));
					// The prefix is chosen from the enquiry status; any other status sends no
					// prefix.
					if(priceStatus==1){//已报价添加文字 (已报价)
						parames.add(new BasicNameValuePair("prefix","【已报价】"));
					}else if(priceStatus==2){
						parames.add(new BasicNameValuePair("prefix","【无效询价】"));
					}
					parames.add(new BasicNameValuePair("type","1"));//询价填写为1 预约为2
				}else{
					parames.add(new BasicNameValuePair("id",saleWorkBenchDriveAppointListItem.getId()));
					parames.add(new BasicNameValuePair("uid",saleWorkBenchDriveAppointListItem.getUid()));
					// Appointment prefixes follow appointStatus 1 to 4; type is "1" for an enquiry
					// and "2" for an appointment.
					if(appointStatus==1){//无效预约
						parames.add(new BasicNameValuePair("prefix","【无效预约】"));
					}else if(appointStatus==2){//确认预约
						parames.add(new BasicNameValuePair("prefix","【确认预约】"));
					}else if(appointStatus==3){//未到店
						parames.add(new BasicNameValuePair("prefix","【未到店】"));
					}
					else if(appointStatus==4){//已到店
						parames.add(new BasicNameValuePair("prefix","【已到店】"));
					}
					parames.add(new BasicNameValuePair("type","2"));//询价填写为1 预约为2
				}
				// An empty or null price is logged with a placeholder remark instead of empty
				// content.
				if(price!=null&&!price.trim().equals("")){
					parames.add(new BasicNameValuePair("content",price));				
				}
				else{
					parames.add(new BasicNameValuePair("content","无备注"));
				}
				// The user's display name comes from default shared preferences, empty if not
				// stored.
				String userName=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("name", "");
				parames.add(new BasicNameValuePair("name", userName));
				temp = Netlibrary.PostData2Url(api, parames);
				fixBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 16;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				return;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}	
	}
	/**
	 * Sends the status update to the enquiry or appointment endpoint, chosen by reporttype.
	 * Results go into sendFeedBackReturn with code 4; an exception sends code 30, since finally
	 * still runs after the return.
	 */
	class RequestThread implements Runnable{
		@Override
		public void run() {
			Message msg=new Message();
			String temp;
			try {
				if(reporttype.equals("priceenquiry")){
					String api ="http://203.0.113.10/5/index.php?mod=ask&code=update";
					List<NameValuePair> parames = new ArrayList<NameValuePair>();
					parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
					parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
					String roleCode=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rolecode", "");
			    	// menuid is added only for role codes "3" and "6", read from default shared
			    	// preferences.
			    	if(roleCode.equals("3")||roleCode.equals("6")){
			    		parames.add(new BasicNameValuePair("menuid",roleCode));
			    	}
					parames.add(new BasicNameValuePair("id",saleWorkBenchPriceEnquiryListItem.getId()));
					parames.add(new BasicNameValuePair("baojia",price));
					parames.add(new BasicNameValuePair("status",String.valueOf(priceStatus)));
					temp = Netlibrary.PostData2Url(api, parames);
					sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				}else{
					String api ="http://203.0.113.10/5/index.php?mod=prom&code=update";
					List<NameValuePair> parames = new ArrayList<NameValuePair>();
					parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
					parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
					String roleCode=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rolecode", "");
			    	if(roleCode.equals("3")||roleCode.equals("6")){
			    		parames.add(new BasicNameValuePair("menuid",roleCode));
			    	}
					parames.add(new BasicNameValuePair("id",saleWorkBenchDriveAppointListItem.getId()));
					parames.add(new BasicNameValuePair("status",String.valueOf(appointStatus)));
					// The visit time text is sent only for the accept-pending case, which is also
					// the only case that shows the time row in the popup.
					if(priceType==0&&noType==0){
						parames.add(new BasicNameValuePair("yuyueday",yuyuetime_tv.getText().toString()));
					}
					temp = Netlibrary.PostData2Url(api, parames);
					sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				}
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				return;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}
	/**
	 * Runs on the main thread and turns worker results into UI changes. Both submission threads
	 * hide the shared progress bar, so it disappears when the first of them reports.
	 */
	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Status update result. Only a sys ret of 100 counts as success; otherwise a
			// request-error toast is shown and the popup stays open.
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (sendFeedBackReturn.getSys() != null&& 100 == sendFeedBackReturn.getSys().getRet()) {
					fix_ll.setVisibility(View.GONE);
					if(reporttype.equals("priceenquiry")){
						if(mPopupWindow!=null){
							mPopupWindow.dismiss();
						}
						saleWorkBenchPriceEnquiryListItem.setRemarks(price);
						// A cancelled pending enquiry shows the follow-up row with the entered
						// text and the invalid label; a confirmed quote shows the price row with
						// the new price.
						if(priceType==0&&priceStatus==2){//添加跟进页面 显示跟进記錄 状态
							genjinView.setVisibility(View.VISIBLE);
							beizhu_tv.setText(price);
							fix_tv.setText("无效询价");
						}
						if(priceStatus==1){//报价添加已报价状态及价格	
							baojia_ll.setVisibility(View.VISIBLE);
							weibaojia_tv.setText(price);
							fix_tv.setText("已报价");
						}
					}else{
						// For a pending appointment the outcome depends on the status just sent,
						// and the entered text becomes the remark in every branch.
						if(priceType==0){
							if(appointStatus==1){//无效预约
								gueststatus_ll.setVisibility(View.VISIBLE);
								fix_tv.setText("已取消");
							}
							else if(appointStatus==2){//确认受理
								gueststatus_ll.setVisibility(View.VISIBLE);
								fix_tv.setText("已受理");
								// After acceptance, noType 100 keeps the buttons visible and
								// relabelled, so the next ok or cancel maps to status 4 or 3 in
								// onClick, even though priceType is still 0.
								noType=100;
								fix_ll.setVisibility(View.VISIBLE);
								cancelButton.setText("未到店");
								okButton.setText("已到店");
								
							}else{
								// Reached only when the appointment was accepted in this session
								// and then marked not arrived or arrived; with noType still 0 the
								// label is left unchanged.
								if(noType==100){
									if(appointStatus==3){//未到店
										gueststatus_ll.setVisibility(View.VISIBLE);
										fix_tv.setText("未到店");
									}
									else if(appointStatus==4){//已到店
										gueststatus_ll.setVisibility(View.VISIBLE);
										fix_tv.setText("已到店");
									}
								}
							}
							saleWorkBenchDriveAppointListItem.setRemarks(price);
							beizhu_tv.setText(price);
						}
						else if(priceType==2){//已受理
							if(appointStatus==3){//未到店
								gueststatus_ll.setVisibility(View.VISIBLE);
								fix_tv.setText("未到店");
							}
							else if(appointStatus==4){//已到店
								gueststatus_ll.setVisibility(View.VISIBLE);
								fix_tv.setText("已到店");
							}
							saleWorkBenchDriveAppointListItem.setRemarks(price);
							beizhu_tv.setText(price);
						}
						
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// Log result: on success the popup is dismissed; the status labels are updated only by
			// case 4.
			case 16:
				fixbusy = false;
				progressBar.setVisibility(View.GONE);
				if (fixBackReturn.getSys() != null&& 100 == fixBackReturn.getSys().getRet()) {
					if(mPopupWindow!=null){
						mPopupWindow.dismiss();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// Phrase result: a non-empty list fills the adapter and resizes the list; an empty
			// list shows a toast asking the user to add phrases.
			case 19:
				baojiahuayubusy = false;
				if (saleWorkBenchPriceEnquiryDialogListReturn.getSys() != null&& 100 == saleWorkBenchPriceEnquiryDialogListReturn.getSys().getRet()) {
					if(saleWorkBenchPriceEnquiryDialogListReturn.getItems().size()>0){
						genJinhuayuListViewAdapter = new BaoJiaHuaYuListViewAdapter(getApplicationContext(), saleWorkBenchPriceEnquiryDialogListReturn.getItems());
						huayuListView.setAdapter(genJinhuayuListViewAdapter);
						addListView();
					}else{
						Toast.makeText(getApplicationContext(),
								"亲，还没有报价话术，快去后台添加吧！", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			// Any worker failure clears all three busy flags, so every request can be retried.
			case 30:
				busy = false;
				fixbusy = false;
				baojiahuayubusy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Starts the status update and the log request in parallel when a network is present; each is
	 * skipped while its own busy flag is set. The third parameter is not read; both threads use
	 * the status fields instead.
	 */
	private void postStatusToServer(String reportType,String selectionType,int priceType) {
		if(CSTNet.getNetType(getApplicationContext())!=0){// 判断网络的链接情况
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				new Thread(requestThread).start();
			}
			/**发送curtip信息*/
			if(reportType.equals("priceenquiry")){
				// Both report types start the same log thread.
				if(!fixbusy){
					fixbusy=true;
					progressBar.setVisibility(View.VISIBLE);
					new Thread(fixRecordThread).start();
				}
			}
			else{
				if(!fixbusy){
					fixbusy=true;
					progressBar.setVisibility(View.VISIBLE);
					new Thread(fixRecordThread).start();
				}
			}
			
		}
		else{//网络错误
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Sizes the list so that all rows fit inside the scroll view, and stops the scroll view from
	 * taking the list's touches.
	 */
	private void addListView() {
		int size = huayuListView.getCount();
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metric);
		float densityd = metric.density;
		double dp = densityd/2;
		// size * 75 * 2 * (density / 2) equals 75 density units per row. Example: density 3.0 with
		// 4 rows gives 4 * 75 * 2 * 1.5 = 900 px.
		int totalHeight = (int) (size * 75 * 2 * dp);
		ViewGroup.LayoutParams params = huayuListView.getLayoutParams();
		params.height = totalHeight;
		huayuListView.setLayoutParams(params);
		// On ACTION_DOWN the parent scroll view is told not to intercept, so the list keeps the
		// gesture; ACTION_CANCEL lets the parent intercept again. Returning false lets the list
		// handle the event too.
		huayuListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setParentScrollAble(false);// 屏蔽自己的ScrollView
					break;
				case MotionEvent.ACTION_CANCEL:
					setParentScrollAble(true);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * flag true lets the outer scroll view intercept touches again; false blocks it.
	 */
	private void setParentScrollAble(boolean flag) {
		scroll_sv.requestDisallowInterceptTouchEvent(!flag);
	}
}
