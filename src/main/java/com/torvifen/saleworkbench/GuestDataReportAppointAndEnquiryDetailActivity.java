/*
 * Shows one sales-workbench record, either a price enquiry or a test-drive appointment depending
 * on the "reporttype" extra, and lets the salesperson move it to a new status with an optional
 * remark. initData fills the screen from Intent extras and derives priceType from the record's
 * status text. The bottom buttons set priceStatus or appointStatus and open a full-screen popup
 * where a quote or remark is typed and, when a pending appointment is confirmed, a visit time is
 * picked on wheels. Sending starts RequestThread (status update) and FixRecordThread (follow-up
 * log) on background threads. Both report to UIHandler through message codes, and UIHandler clears
 * the busy flags, updates labels and dismisses the popup; the threads read fields such as price,
 * priceStatus and appointStatus that the UI thread wrote before starting them.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.torvifen.guest.CSTGuestBeiZhuActivity;
import com.torvifen.guest.CSTReportGuestBeiZhuActivity;
import com.torvifen.guest.CSTReportGuestDataActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.FixRecord;
import com.torvifen.model.FixRecordReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @Description: 销售工作台-预约记录-询价记录详情页面
 */

public class GuestDataReportAppointAndEnquiryDetailActivity extends Activity implements View.OnClickListener{
	
	private TextView source_tv,drivetime_tv;
	private TextView title_tv,carstyle_tv,timedatetv,station,name_tv,station_tv,namestyle_tv,weibaojia_tv,fix_tv,status_tv,beizhu_tv,timedatetv_tv,fixname_tv;
	private Button cancelButton,okButton,sendpriceButton,baojiahuayuButton;
	private View drivetime_ll,beizhu_ll,fix_ll,gueststatus_ll,guest_ll,source_ll;
	private Button userpicButton;
	private ImageButton goback;//返回
	private ImageView callButton;
	/**
	 * Created once in initData and reused: every send wraps the same Runnable in a new Thread, so
	 * per-request data travels only through activity fields.
	 */
	private RequestThread requestThread;
	private FixRecordThread fixRecordThread;
	/**
	 * Created in initData on the UI thread, so messages from the worker threads are handled on
	 * that thread's looper.
	 */
	private UIHandler handler;
	private View baojia_ll;//报价
	private ProgressBar progressBar;
	/**
	 * Passed in by the caller and forwarded to other screens; every request takes its "aid" from
	 * here and the appointment update also takes "advid".
	 */
	private MainReturn returnResult;//主体返回
	private SaleReportUserReportItem reportListItem;//报备客户信息
	private SaleWorkBenchDriveAppointListItem saleWorkBenchDriveAppointListItem;
	private SaleWorkBenchPriceEnquiryListItem saleWorkBenchPriceEnquiryListItem;//询价单个客户信息
	
	/**
	 * Result of the quote-phrase request, written by BaoJiaHuaYuThread and read by UIHandler once
	 * message 19 arrives.
	 */
	private FixRecordReturn saleWorkBenchPriceEnquiryDialogListReturn;//报价下拉列表
	/**
	 * Holds the remark text that onResume reads back from shared preferences after the remark
	 * screen closes.
	 */
	private String reporttype,remarks;
	/**
	 * price holds the text typed in the popup at send time; it is sent as the quote, as the
	 * follow-up log content and is stored as the record's remark on success. rtype, stype and uid
	 * come from the Intent and are only forwarded.
	 */
	private String price,rtype,stype,uid;//报价
	private String roleCode;
	/**
	 * busy, fixbusy and baojiahuayubusy stop a second start of the same request while one is
	 * running, and UIHandler resets them. gotoNext is set just before the remark screen opens so
	 * that onResume knows to reload the remark.
	 */
	private boolean busy = false,fixbusy = false,baojiahuayubusy=false,gotoNext = false;
	private String count;
	/**
	 * priceType records the status at load time: 0 pending, 1 quoted enquiry or invalid
	 * appointment, 2 confirmed, 3 not arrived, 4 arrived. noType becomes 100 after a pending
	 * appointment is confirmed in this session, so the same buttons then mean not arrived and
	 * arrived.
	 */
	private int priceType,priceStatus,position,appointStatus,noType;
	/**
	 * sendFeedBackReturn holds the status-update reply and fixBackReturn the follow-up log reply;
	 * each is read only after its own success message.
	 */
	private SendFeedBackReturn sendFeedBackReturn,fixBackReturn;
	//报价话术 相关变量
	private View genjinView,huayuView;
	private BaoJiaHuaYuListViewAdapter genJinhuayuListViewAdapter;
	private BaoJiaHuaYuThread baoJiaHuaYuThread;
	private ListView huayuListView;
	/**
	 * Tracks whether the quote-phrase list in the popup is expanded, so the phrase button can
	 * toggle it.
	 */
	private boolean listviewshow = false;
	private InputMethodManager imm;
	/**
	 * Input box inside the popup; it is rebound each time a popup is built, and the send button
	 * reads it.
	 */
	private EditText baojiaEditText;
	
	
	private TextView titletv,yuyuetime_tv;
	private ImageButton close;
	private Button cancel;
	private Button ok;
	/**
	 * Replaced on each initPopupWindow call; UIHandler dismisses whichever popup this field holds
	 * when a request succeeds.
	 */
	private PopupWindow mPopupWindow;
	private ScrollView scroll_sv;
	private View yuyuetimeView;
	private View selectionview,selectiontimeview;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private WheelView hours;
	private WheelView mins;
	// Time changed flag	
	private boolean timeChanged = false;
	// Time scrolled flag
	private boolean timeScrolled = false;
	/**
	 * Date part "yyyy-MM-dd" of the chosen visit time, set by updateDays and reused when the hour
	 * or minute wheels change.
	 */
	String ymd;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_appointdetail);
		// initView must run first, because initData writes into the views found here and would hit
		// null fields otherwise.
		initView();
		initData();
	}
	public void initView(){
		// Used later to hide the soft keyboard when the visit-time row in the popup is tapped.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		carstyletvTextView = (TextView) findViewById(R.id.carstyletv);
		goback = (ImageButton) findViewById(R.id.ab_back_btn);
		callButton = (ImageView) findViewById(R.id.callphoneicon);
		userpicButton = (Button) findViewById(R.id.userpic);
		cancelButton = (Button) findViewById(R.id.cancelbutton);
		okButton = (Button) findViewById(R.id.okbutton);
		title_tv = (TextView) findViewById(R.id.titlename);
		carstyle_tv = (TextView) findViewById(R.id.carstyle);
		timedatetv = (TextView) findViewById(R.id.timedate);
		timedatetv_tv = (TextView) findViewById(R.id.timedate_tv);
		fixname_tv = (TextView) findViewById(R.id.fixname_tv);//经销商名称
		name_tv = (TextView) findViewById(R.id.name);//姓名
		station_tv = (TextView) findViewById(R.id.station);//备注
		station = (TextView) findViewById(R.id.stationtv);//备注
		drivetime_tv = (TextView) findViewById(R.id.drivetime_tv);
		namestyle_tv = (TextView) findViewById(R.id.namestyletv);
		weibaojia_tv = (TextView) findViewById(R.id.weibaojia_tv);//未报价
		fix_tv = (TextView) findViewById(R.id.fix_tv);
		status_tv = (TextView) findViewById(R.id.status_tv);
		beizhu_tv = (TextView) findViewById(R.id.beizhu_tv);//备注
		baojia_ll = findViewById(R.id.baojia_ll);
		guest_ll = findViewById(R.id.guest_ll);
		gueststatus_ll = findViewById(R.id.gueststatus_ll);
		//报价话术
		genjinView = findViewById(R.id.genjin_ll);
		//客户来源
		source_ll = findViewById(R.id.source_ll);
		source_tv = (TextView) findViewById(R.id.source_tv);
		//试驾预约
		drivetime_ll = findViewById(R.id.drivetime_ll);
		beizhu_ll = findViewById(R.id.beizhu_ll);
		fix_ll = findViewById(R.id.fix_ll);
		// All these views route to this activity's onClick, which tells them apart by view id.
		goback.setOnClickListener(this);
		callButton.setOnClickListener(this);
		userpicButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		baojia_ll.setOnClickListener(this);
		guest_ll.setOnClickListener(this);
		gueststatus_ll.setOnClickListener(this);
		beizhu_ll.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
	}
	private TextView carstyletvTextView;
	/**
	 * Reads every extra from the Intent, so getExtras() must be non-null and "reporttype" must be
	 * present, because equals is called on it directly.
	 */
	public void initData(){
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		reporttype = getIntent().getExtras().getString("reporttype");
		reportListItem = (SaleReportUserReportItem) getIntent().getExtras().getSerializable("saleReportUserReportItem");
		count = getIntent().getExtras().getString("count");
		rtype = getIntent().getExtras().getString("rtype");
		stype = getIntent().getExtras().getString("stype");
		position = getIntent().getExtras().getInt("position");
		uid = getIntent().getExtras().getString("uid");
		// Defaults to an empty string, so when no role is stored every role comparison below is
		// false instead of throwing.
		roleCode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rolecode", "");
		// Any value other than "priceenquiry" is treated as an appointment.
		if(reporttype.equals("priceenquiry")){
			//询价
			drivetime_ll.setVisibility(View.GONE);
			namestyle_tv.setText("询价人");
			carstyletvTextView.setText("询价车款");
			title_tv.setText("购车询价详情");
			timedatetv.setText("询价时间");
			saleWorkBenchPriceEnquiryListItem = (SaleWorkBenchPriceEnquiryListItem) getIntent().getExtras().getSerializable("saleWorkBenchPriceEnquiryListItem");
			carstyle_tv.setText(saleWorkBenchPriceEnquiryListItem.getCar_name());
			timedatetv_tv.setText(saleWorkBenchPriceEnquiryListItem.getAddtime());
			name_tv.setText(saleWorkBenchPriceEnquiryListItem.getAsk_user_name());
				// The source row is shown only when a non-empty source exists, and the remark
				// label text is switched at the same time.
				if(saleWorkBenchPriceEnquiryListItem.getSource() != null && !saleWorkBenchPriceEnquiryListItem.getSource().equals("")){
					source_ll.setVisibility(View.VISIBLE);
					source_tv.setText(saleWorkBenchPriceEnquiryListItem.getSource());
					station.setText("客户备注");
				}
			
			if(saleWorkBenchPriceEnquiryListItem.getAdvidname() != null){
				fixname_tv.setText(saleWorkBenchPriceEnquiryListItem.getAdvidname());
			}
			// The server can send the literal text "null", so it is checked alongside null and
			// empty before the call icon is hidden.
			if(saleWorkBenchPriceEnquiryListItem.getAsk_user_tel() == null || saleWorkBenchPriceEnquiryListItem.getAsk_user_tel().equals("") || saleWorkBenchPriceEnquiryListItem.getAsk_user_tel().equals("null")){
				callButton.setVisibility(View.GONE);
			}
			// Status text decides priceType. A status other than the two matched here leaves
			// priceType at its default of 0.
			if(saleWorkBenchPriceEnquiryListItem.getStatus().equals("待处理")){
				priceType = 0;
				if(roleCode.equals("1")){
					
				}
				genjinView.setVisibility(View.GONE);
			}else if(saleWorkBenchPriceEnquiryListItem.getStatus().equals("已报价")){
				priceType = 1;
				fix_tv.setText("已报价");
				baojia_ll.setVisibility(View.VISIBLE);
				if(saleWorkBenchPriceEnquiryListItem.getPrice() != null && !saleWorkBenchPriceEnquiryListItem.getPrice().equals("null")){
					weibaojia_tv.setText(saleWorkBenchPriceEnquiryListItem.getPrice());
				}
			}
			// This second chain sets the status label and shows the status row for the non-quoted
			// cases, independently of the priceType chain above.
			if(saleWorkBenchPriceEnquiryListItem.getStatus().equals("已报价")){
				fix_tv.setText("已报价");
			}else if(saleWorkBenchPriceEnquiryListItem.getStatus().equals("无效询价")){
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_tv.setText("无效询价");
			}else{
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_tv.setText("待处理");
			}
			
			if(saleWorkBenchPriceEnquiryListItem.getMark() !=null && !saleWorkBenchPriceEnquiryListItem.getMark().equals("null")){
				// Both spellings of the HTML line break are converted to newlines so the TextView
				// shows real line breaks; each check covers one spelling.
				if(saleWorkBenchPriceEnquiryListItem.getMark().contains("<br/>")){
					saleWorkBenchPriceEnquiryListItem.setMark(saleWorkBenchPriceEnquiryListItem.getMark().replace("<br/>", "\n"));
				}
				if(saleWorkBenchPriceEnquiryListItem.getMark().contains("<br />")){
					saleWorkBenchPriceEnquiryListItem.setMark(saleWorkBenchPriceEnquiryListItem.getMark().replace("<br />", "\n"));
				}
				beizhu_tv.setText(saleWorkBenchPriceEnquiryListItem.getMark());
			}
			if(saleWorkBenchPriceEnquiryListItem.getDes() !=null && !saleWorkBenchPriceEnquiryListItem.getDes().equals("null")){
				station_tv.setText(saleWorkBenchPriceEnquiryListItem.getDes());
			}
		}else{
			//预约
			title_tv.setText("试驾预约详情");
			timedatetv.setText("预约时间");
			// The appointment item is stored under the same key as the enquiry item but cast to
			// the appointment type.
			saleWorkBenchDriveAppointListItem = (SaleWorkBenchDriveAppointListItem) getIntent().getExtras().getSerializable("saleWorkBenchPriceEnquiryListItem");
			carstyle_tv.setText(saleWorkBenchDriveAppointListItem.getStyle());
			timedatetv_tv.setText(saleWorkBenchDriveAppointListItem.getAddtime());
			name_tv.setText(saleWorkBenchDriveAppointListItem.getProusername());
			if(saleWorkBenchDriveAppointListItem.getAdvidname() !=null){
				fixname_tv.setText(saleWorkBenchDriveAppointListItem.getAdvidname());
			}
			if(saleWorkBenchDriveAppointListItem.getProusertel() == null || saleWorkBenchDriveAppointListItem.getProusertel().equals("") || saleWorkBenchDriveAppointListItem.getProusertel().equals("null")){
				callButton.setVisibility(View.GONE);
			}
			// Each appointment status sets priceType, visibility and button captions. Pending
			// appointments relabel the buttons to invalidate or accept, and confirmed ones to not
			// arrived or arrived.
			if(saleWorkBenchDriveAppointListItem.getStatus().equals("待处理")){
				priceType = 0;
				drivetime_ll.setVisibility(View.GONE);
				genjinView.setVisibility(View.GONE);
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_tv.setText("待处理");
				if(roleCode.equals("1")){
					
				}
				cancelButton.setText("设为无效");
				okButton.setText("确认受理");
			}else if(saleWorkBenchDriveAppointListItem.getStatus().equals("已确认")){
				priceType = 2;
				drivetime_tv.setText(saleWorkBenchDriveAppointListItem.getYuyueday());
				gueststatus_ll.setVisibility(View.VISIBLE);
				
				if(roleCode.equals("1")){
					
				}
				cancelButton.setText("未到店");
				okButton.setText("已到店");
				fix_tv.setText("已确认");
			}else if(saleWorkBenchDriveAppointListItem.getStatus().equals("未到店")){
				priceType = 3;
				drivetime_tv.setText(saleWorkBenchDriveAppointListItem.getYuyueday());
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_tv.setText("未到店");
			}else if(saleWorkBenchDriveAppointListItem.getStatus().equals("已到店")){
				priceType = 4;
				drivetime_tv.setText(saleWorkBenchDriveAppointListItem.getYuyueday());
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_tv.setText("已到店");
			}else if(saleWorkBenchDriveAppointListItem.getStatus().equals("无效预约")){
				// An invalid appointment reuses priceType 1, which none of the appointment
				// branches in onClick or the send handler match.
				priceType = 1;
				drivetime_ll.setVisibility(View.GONE);
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_tv.setText("无效预约");
			}
			
			// The appointment's description fills the quote field, or the fixed placeholder when
			// it is absent or "null".
			if(saleWorkBenchDriveAppointListItem.getDes() !=null && !saleWorkBenchDriveAppointListItem.getDes().equals("null")){
				weibaojia_tv.setText(saleWorkBenchDriveAppointListItem.getDes());
			}else{
				weibaojia_tv.setText("未报价");
			}
			
			if(saleWorkBenchDriveAppointListItem.getRemarks() !=null && !saleWorkBenchDriveAppointListItem.getRemarks().equals("null")){
				if(saleWorkBenchDriveAppointListItem.getRemarks().contains("<br/>")){
					saleWorkBenchDriveAppointListItem.setRemarks(saleWorkBenchDriveAppointListItem.getRemarks().replace("<br/>", "\n"));
				}
				if(saleWorkBenchDriveAppointListItem.getRemarks().contains("<br />")){
					saleWorkBenchDriveAppointListItem.setRemarks(saleWorkBenchDriveAppointListItem.getRemarks().replace("<br />", "\n"));
				}
				beizhu_tv.setText(saleWorkBenchDriveAppointListItem.getRemarks());
			}
			if(saleWorkBenchDriveAppointListItem.getDes() !=null && !saleWorkBenchDriveAppointListItem.getDes().equals("null")){
				station_tv.setText(saleWorkBenchDriveAppointListItem.getDes());
			}
		}
		// Runnables and handler are created after the views are filled; the threads only read
		// their inputs from fields when they run.
		requestThread = new RequestThread();
		fixRecordThread = new FixRecordThread();
		handler = new UIHandler();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_back_btn:
			onBack();
			break;
		case R.id.cancelbutton:
			// For an enquiry, cancel means invalid enquiry (2). For an appointment the status
			// follows state: pending and not yet confirmed gives invalid (1), and confirmed at
			// load or confirmed in this session (noType 100) gives not arrived (3).
			if(reporttype.equals("priceenquiry")){
				priceStatus = 2;//无效询价
				// The back button only serves as the anchor whose window hosts the popup.
				initPopupWindow(GuestDataReportAppointAndEnquiryDetailActivity.this, goback,reporttype,"cancel",priceType,priceStatus);
			}else{
				if(priceType == 0 && noType == 0){
					appointStatus = 1;//无效预约
				}else if(priceType == 2){
					appointStatus = 3;//未到店
				}else if(noType == 100){
					appointStatus = 3;//未到店
				}
				
				// If no branch matched, appointStatus keeps whatever value it held from an earlier
				// click.
				initPopupWindow(GuestDataReportAppointAndEnquiryDetailActivity.this, goback,reporttype,"cancel",priceType,appointStatus);
			}
			break;
		case R.id.okbutton:
			if(reporttype.equals("priceenquiry")){
				priceStatus = 1;//已报价
				initPopupWindow(GuestDataReportAppointAndEnquiryDetailActivity.this, goback,reporttype,"ok",priceType,priceStatus);
			}else{
				// Mirrors the cancel case. Pending gives 2 (confirm), while confirmed at load or
				// in this session gives 4 (arrived).
				if(priceType == 0 && noType == 0){
					appointStatus = 2;
				}else if(priceType == 2){
					appointStatus = 4;//已到店
				}else if(noType == 100){
					appointStatus = 4;//已到店
				}
				
				initPopupWindow(GuestDataReportAppointAndEnquiryDetailActivity.this, goback,reporttype,"ok",priceType,appointStatus);
			}
			break;
		case R.id.callphoneicon:
			// The dialog is built only when a phone number is present.
			DialogTips dialog = null;
			if(reporttype.equals("priceenquiry")){
				if(saleWorkBenchPriceEnquiryListItem.getAsk_user_tel() == null || saleWorkBenchPriceEnquiryListItem.getAsk_user_tel().equals("") || saleWorkBenchPriceEnquiryListItem.getAsk_user_tel().equals("null")){
					
				}else{
					if(saleWorkBenchPriceEnquiryListItem.getAsk_user_name() != null){
						dialog = new DialogTips(GuestDataReportAppointAndEnquiryDetailActivity.this,"亲，是否拨打"+saleWorkBenchPriceEnquiryListItem.getAsk_user_name()+"的手机号："+saleWorkBenchPriceEnquiryListItem.getAsk_user_tel(),"确定","取消","提示",true);
					}else{
						dialog = new DialogTips(GuestDataReportAppointAndEnquiryDetailActivity.this,"亲，是否拨打手机号："+saleWorkBenchPriceEnquiryListItem.getAsk_user_tel(),"确定","取消","提示",true);
					}
					
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface,
								int userId) {
							dialogInterface.dismiss();
							// Records an analytics event before dialling.
							MobclickAgent.onEvent(GuestDataReportAppointAndEnquiryDetailActivity.this,"AppointAndEnquiryDetailActivity_priceenquirycallclick");
							String str_uri = "tel:" + saleWorkBenchPriceEnquiryListItem.getAsk_user_tel();
							// ACTION_CALL dials immediately without showing the dialer, which
							// needs the CALL_PHONE permission.
							Intent callintent = new Intent(Intent.ACTION_CALL, Uri.parse(str_uri));
							startActivity(callintent);
						}
					});
				}
			}else{
				if(saleWorkBenchDriveAppointListItem.getProusertel() == null || saleWorkBenchDriveAppointListItem.getProusertel().equals("") || saleWorkBenchDriveAppointListItem.getProusertel().equals("null")){
					
				}else{
					if(saleWorkBenchDriveAppointListItem.getProusername() !=null){
						dialog = new DialogTips(GuestDataReportAppointAndEnquiryDetailActivity.this,"亲，是否拨打"+saleWorkBenchDriveAppointListItem.getProusername()+"的手机号："+saleWorkBenchDriveAppointListItem.getProusertel(),"确定","取消","提示",true);
					}else{
						dialog = new DialogTips(GuestDataReportAppointAndEnquiryDetailActivity.this,"亲，是否拨打手机号："+saleWorkBenchDriveAppointListItem.getProusertel(),"确定","取消","提示",true);
					}
					
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface,
								int userId) {
							dialogInterface.dismiss();
							MobclickAgent.onEvent(GuestDataReportAppointAndEnquiryDetailActivity.this,"AppointAndEnquiryDetailActivity_appointcallclick");
							String str_uri = "tel:" + saleWorkBenchDriveAppointListItem.getProusertel();
							Intent callintent = new Intent(Intent.ACTION_CALL, Uri.parse(str_uri));
							startActivity(callintent);
						}
					});
				}
			}
			
			dialog.show();
			// Plays custom enter and exit animations after the dialog is shown.
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			break;
		case R.id.userpic:
			Intent intent;
			// Both role branches open the same profile screen.
			if(roleCode.equals("1")){
				intent = new Intent(getApplicationContext(),
						CSTReportGuestDataActivity.class);
			}else{
				intent = new Intent(getApplicationContext(),
						CSTReportGuestDataActivity.class);
			}
			Bundle bundle = new Bundle();
			// The profile screen always receives "shouhou" as its report type, whichever record
			// type is shown here.
			bundle.putString("reporttype", "shouhou");
			if(reporttype.equals("priceenquiry")){
				bundle.putString("uid", uid);
				MobclickAgent.onEvent(GuestDataReportAppointAndEnquiryDetailActivity.this,"AppointAndEnquiryDetailActivity_priceenquiryuserpicclick");
			}else{
				bundle.putString("uid", uid);
				MobclickAgent.onEvent(GuestDataReportAppointAndEnquiryDetailActivity.this,"AppointAndEnquiryDetailActivity_appointuserpicclick");
			}
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			break;
		case R.id.beizhu_ll:
			// Set before leaving so onResume reloads the edited remark from shared preferences on
			// return.
			gotoNext = true;
			// Role "1" gets the report-remark screen and other roles get the plain guest-remark
			// screen.
			if(roleCode.equals("1")){
				intent = new Intent(getApplicationContext(), CSTReportGuestBeiZhuActivity.class);
			}else{
				intent = new Intent(getApplicationContext(), CSTGuestBeiZhuActivity.class);
			}
			bundle = new Bundle();
			if(reporttype.equals("priceenquiry")){
				bundle.putString("remarks",saleWorkBenchPriceEnquiryListItem.getMark());
				bundle.putString("uid", saleWorkBenchPriceEnquiryListItem.getUid());
				bundle.putString("id", saleWorkBenchPriceEnquiryListItem.getId());
				bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", saleWorkBenchPriceEnquiryListItem);
			}else{
				bundle.putString("remarks",saleWorkBenchDriveAppointListItem.getRemarks());
				bundle.putString("uid", saleWorkBenchDriveAppointListItem.getUid());
				bundle.putString("id", saleWorkBenchDriveAppointListItem.getId());
				// The appointment is passed under the enquiry key, the same key initData reads it
				// from.
				bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", saleWorkBenchDriveAppointListItem);
			}
			bundle.putString("reporttype", reporttype);
			bundle.putSerializable("returnResult", returnResult);
			bundle.putString("stype", stype);
			bundle.putString("rtype", rtype);
			bundle.putSerializable("saleReportUserReportItem", reportListItem);
			bundle.putString("count", count);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed here and routed through onBack, which still calls onBackPressed, so the
		// activity finishes as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	private void onBack() {
		onBackPressed();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Only runs after returning from the remark screen, and reads the "remarks" preference,
		// which falls back to an empty string.
		if(gotoNext){
			remarks = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("remarks", "");
			beizhu_tv.setText(remarks);
			if(reporttype.equals("priceenquiry")){
				saleWorkBenchPriceEnquiryListItem.setRemarks(remarks);
			}else{
				saleWorkBenchDriveAppointListItem.setRemarks(remarks);
			}
			
		}
		// Cleared on every resume so later returns, for example after a phone call, do not
		// overwrite the remark again.
		gotoNext = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 询价回复popupWindow
	 * @param context
	 * @param x
	 */
	@SuppressWarnings("deprecation")
	private void initPopupWindow(Context context, View x,final String reportType,final String selectionType,int priceType,final int priceStatus) {
			// Inflated anew on each call, so the widget fields below always point at the views of
			// the newest popup.
			View view = LayoutInflater.from(context).inflate(R.layout.cstguestaskpriceenquiry, null);
			mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			ColorDrawable dw = new ColorDrawable(0);
			// 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
			mPopupWindow.setBackgroundDrawable(dw);
			// 设置popupwindow外部可点击
			mPopupWindow.setOutsideTouchable(true);
			// 设置 弹出和关闭的动画
			mPopupWindow.setAnimationStyle(R.style.AnimTop);
			mPopupWindow.update();
			mPopupWindow.setTouchable(true);
			mPopupWindow.setFocusable(true);
			// 自动调节大小
			mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// 显示将 popupWindow
			if (!mPopupWindow.isShowing()){
				mPopupWindow.showAtLocation(x, Gravity.TOP, 0, 0);
				mPopupWindow.setFocusable(false);
			}
			view.setFocusable(true);
			// The root view takes taps on empty areas and does nothing with them.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			
			titletv = (TextView) view.findViewById(R.id.titlename);//标题头
			close = (ImageButton) view.findViewById(R.id.close);//关闭
			sendpriceButton = (Button) view.findViewById(R.id.sendprice_btn);//发送报价
			baojiahuayuButton = (Button) view.findViewById(R.id.baojiahuayu_btn);//报价话术
			scroll_sv = (ScrollView) view.findViewById(R.id.scrollhuayu_sv);
			huayuView = view.findViewById(R.id.huayuView);
			huayuListView = (ListView) view.findViewById(R.id.huayulistView);
			
			// 关闭popUpWindow
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
			//预约时间
			yuyuetimeView = view.findViewById(R.id.yuyuetime_ll);
			cancel = (Button) view.findViewById(R.id.btn_schedual_remind_cancle);
			ok = (Button) view.findViewById(R.id.btn_schedual_remind_sure);
			// The visit-time row appears only when confirming a pending appointment that was not
			// already confirmed in this session.
			if(priceType == 0 && noType == 0 && !reportType.equals("priceenquiry") &&!selectionType.equals("cancel")){
				yuyuetimeView.setVisibility(View.VISIBLE);
			}
			//显示话术
			if(priceType == 0 && reportType.equals("priceenquiry") && selectionType.equals("ok")){
				baojiahuayuButton.setVisibility(View.VISIBLE);
				// A network type of 0 leads to the network error toast instead of a request.
				if (CSTNet.getNetType(getApplicationContext()) != 0) {
					if (!baojiahuayubusy) {
						baojiahuayubusy = true;
						baoJiaHuaYuThread = new BaoJiaHuaYuThread();
						new Thread(baoJiaHuaYuThread).start();
					}
				} else {
					Toast.makeText(getApplicationContext(),getString(R.string.neterror), Toast.LENGTH_SHORT)
							.show();
				}
			}
			
			selectionview = view.findViewById(R.id.selectionview);
			selectiontimeview = view.findViewById(R.id.selectiontimeview);
			// Tapping the time row shows the picker overlay and hides the keyboard so the wheels
			// are not covered.
			yuyuetimeView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectionview.setVisibility(View.VISIBLE);
					selectiontimeview.setVisibility(View.VISIBLE);
					if (imm != null && imm.isActive()) {
			            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			        }
				}
			});
			yuyuetime_tv = (TextView) view.findViewById(R.id.yuyuetime_tv);
			// The picker's OK and cancel buttons only hide the overlay, because the wheel
			// listeners have already written the chosen time into the text.
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					selectionview.setVisibility(View.GONE);
					selectiontimeview.setVisibility(View.GONE);
				}

			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					selectionview.setVisibility(View.GONE);
					selectiontimeview.setVisibility(View.GONE);
				}

			});
			//选择时间
			Calendar calendar = Calendar.getInstance();
			// Year
			year = (WheelView) view.findViewById(R.id.year);
			month = (WheelView)view.findViewById(R.id.month);
			day = (WheelView) view.findViewById(R.id.day);
			hours = (WheelView) view.findViewById(R.id.hour);
			mins = (WheelView) view.findViewById(R.id.mins);
			
	        // Any change of year, month or day rebuilds the day wheel so it has as many days as
	        // the selected month.
	        OnWheelChangedListener listener = new OnWheelChangedListener() {
	            public void onChanged(WheelView wheel, int oldValue, int newValue) {
	                updateDays(year, month, day);
	            }
	        };
	        int curYear = calendar.get(Calendar.YEAR);
	        // The year wheel covers this year and next: item 0 is this year and item 1 is next
	        // year, because updateDays adds the item index to the current year.
	        year.setViewAdapter(new DateNumericAdapter(this, curYear, curYear + 1, 0));
	        year.setCurrentItem(curYear);
	        year.addChangingListener(listener);

	        // Month
	        int curMonth = calendar.get(Calendar.MONTH);
	        String months[] = new String[] {"1月", "2月", "3月", "4月", "5月","6月", "7月", "8月", "9月", "10月", "11月", "12月" };
	        // Month items are 0-based, the same as Calendar.MONTH, so updateDays can pass the
	        // index straight to Calendar.set.
	        month.setViewAdapter(new DateArrayAdapter(GuestDataReportAppointAndEnquiryDetailActivity.this, months, curMonth));
	        month.setCurrentItem(curMonth);
	        month.addChangingListener(listener);

	        // Day
	        int curDay = calendar.get(Calendar.DAY_OF_MONTH)-1;
	        day.addChangingListener(listener);
	        // Runs before the current day is set, so the day adapter already matches the month's
	        // length.
	        updateDays(year, month, day);
	        day.setCurrentItem(curDay);

	        //hours
	        SimpleDateFormat shortSdf =   new SimpleDateFormat("yyyy-MM-dd");
	        // Hours run 0–23 and are shown unpadded; minutes run 0–59, zero-padded and cyclic.
	        hours.setViewAdapter(new NumericWheelAppointAdapter(this, 0, 23));
	        //mins
	        mins.setViewAdapter(new NumericWheelAppointAdapter(this, 0, 59, "%02d"));
	        mins.setCyclic(true);
	        // set current time
	        Calendar c = Calendar.getInstance();
	        int curHours = c.get(Calendar.HOUR_OF_DAY);
	        int curMinutes = c.get(Calendar.MINUTE);
	        hours.setCurrentItem(curHours);
            mins.setCurrentItem(curMinutes);
	        // Initial text is the date, an unpadded hour and a two-digit minute; hour 9 and minute
	        // 5 give "… 9:05". The send handler's parsing depends on this layout.
	        yuyuetime_tv.setText(shortSdf.format(calendar.getTime())+" "+hours.getCurrentItem()+":"+String.format("%02d",mins.getCurrentItem()));
	        addChangingListener(mins, "min");
	        addChangingListener(hours, "hour");

	        // Added changing listener
	        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
	            public void onChanged(WheelView wheel, int oldValue, int newValue) {
	                if (!timeScrolled) {
	                    timeChanged = true;
	                    // Uses ymd from the last updateDays call, so date and time stay together
	                    // in one string.
	                    yuyuetime_tv.setText(ymd +" "+hours.getCurrentItem()+":"+String.format("%02d",mins.getCurrentItem()));
	                    timeChanged = false;
	                }
	            }
	        };
	        hours.addChangingListener(wheelListener);
	        mins.addChangingListener(wheelListener);

	        // Добавление обработчика прижатия окна времени
	        OnWheelClickedListener click = new OnWheelClickedListener() {
	            public void onItemClicked(WheelView wheel, int itemIndex) {
	                wheel.setCurrentItem(itemIndex, true);
	            }
	        };
	        hours.addClickingListener(click);
	        mins.addClickingListener(click);

	        // timeScrolled suppresses updates on each step during a drag. When scrolling ends, the
	        // time text is written once.
	        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
	            public void onScrollingStarted(WheelView wheel) {
	                timeScrolled = true;
	            }

	            public void onScrollingFinished(WheelView wheel) {
	                timeScrolled = false;
	                timeChanged = true;
	                yuyuetime_tv.setText(ymd +" "+hours.getCurrentItem()+":"+String.format("%02d",mins.getCurrentItem()));
	                timeChanged = false;

	            }
	        };

	        hours.addScrollingListener(scrollListener);
	        mins.addScrollingListener(scrollListener);
			sendpriceButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The trimmed input is stored in a field because the worker threads read price
					// after this handler returns.
					price = baojiaEditText.getText().toString().trim();
					// For an enquiry, both the quote and the cancel path post the status chosen
					// when the popup opened.
					if(reportType.equals("priceenquiry")){
						if(selectionType.equals("ok")){
							postStatusToServer(reportType,selectionType,priceStatus);
						}else{
							postStatusToServer(reportType,selectionType,priceStatus);
						}
					}else{
						if(selectionType.equals("ok")){
							// Confirming a pending appointment first checks that the chosen visit
							// time is later than now, comparing one field at a time.
							if(priceType == 0 && noType == 0){
								appointStatus = 2;//确认预约
								// The current time uses a two-digit hour, so this string is always
								// 16 characters long.
								SimpleDateFormat shortSdf =   new SimpleDateFormat("yyyy-MM-dd HH:mm");
								Calendar calendar = Calendar.getInstance();
								String currentTime = shortSdf.format(calendar.getTime());
								String setTime = yuyuetime_tv.getText().toString();
								int setYear,setMonth,setDay,setHour,setMinute,currentYear,currentMonth,currentDay,currentHour,currentMinute;
								// The chosen text has 16 characters when the hour has two digits.
								// With a one-digit hour it has 15, so the hour is one character at
								// index 11 and the minute moves to index 13; "… 9:05" yields hour
								// 9 and minute 5.
								if(setTime.length() == 16){
									setYear = Integer.valueOf(setTime.substring(0, 4));
									// Months 10–12 are read from both digits, and other months
									// from the single digit after the leading zero.
									if(setTime.substring(5, 7).equals("10") || setTime.substring(5, 7).equals("11") || setTime.substring(5, 7).equals("12")){
										setMonth = Integer.valueOf(setTime.substring(5, 7));
									}else{
										setMonth = Integer.valueOf(setTime.substring(6, 7));
									}
									// Days 01–09 are read from their last digit and others from
									// both digits; minutes below use the same rule.
									if(setTime.substring(8, 10).equals("01") || setTime.substring(8, 10).equals("02") || setTime.substring(8, 10).equals("03") || setTime.substring(8, 10).equals("04") || setTime.substring(8, 10).equals("05") || setTime.substring(8, 10).equals("06") || setTime.substring(8, 10).equals("07") || setTime.substring(8, 10).equals("08") || setTime.substring(8, 10).equals("09")){
										setDay = Integer.valueOf(setTime.substring(9, 10));
									}else{
										setDay = Integer.valueOf(setTime.substring(8, 10));
									}
									setHour = Integer.valueOf(setTime.substring(11, 13));
									if(setTime.substring(14, 16).equals("01") || setTime.substring(14, 16).equals("02") || setTime.substring(14, 16).equals("03") || setTime.substring(14, 16).equals("04") || setTime.substring(14, 16).equals("05") || setTime.substring(14, 16).equals("06") || setTime.substring(14, 16).equals("07") || setTime.substring(14, 16).equals("08") || setTime.substring(14, 16).equals("09")){
										setMinute = Integer.valueOf(setTime.substring(15, 16));
									}else{
										setMinute = Integer.valueOf(setTime.substring(14, 16));
									}
								}else{
									//<16的情况
									setYear = Integer.valueOf(setTime.substring(0, 4));
									if(setTime.substring(5, 7).equals("10") || setTime.substring(5, 7).equals("11") || setTime.substring(5, 7).equals("12")){
										setMonth = Integer.valueOf(setTime.substring(5, 7));
									}else{
										setMonth = Integer.valueOf(setTime.substring(6, 7));
									}
									if(setTime.substring(8, 10).equals("01") || setTime.substring(8, 10).equals("02") || setTime.substring(8, 10).equals("03") || setTime.substring(8, 10).equals("04") || setTime.substring(8, 10).equals("05") || setTime.substring(8, 10).equals("06") || setTime.substring(8, 10).equals("07") || setTime.substring(8, 10).equals("08") || setTime.substring(8, 10).equals("09")){
										setDay = Integer.valueOf(setTime.substring(9, 10));
									}else{
										setDay = Integer.valueOf(setTime.substring(8, 10));
									}
									setHour = Integer.valueOf(setTime.substring(11, 12));
									if(setTime.substring(13, 15).equals("00") || setTime.substring(13, 15).equals("01") || setTime.substring(13, 15).equals("02") || setTime.substring(13, 15).equals("03") || setTime.substring(13, 15).equals("04") || setTime.substring(13, 15).equals("05") || setTime.substring(13, 15).equals("06") || setTime.substring(13, 15).equals("07") || setTime.substring(13, 15).equals("08") || setTime.substring(13, 15).equals("09")){
										setMinute = Integer.valueOf(setTime.substring(14, 15));
									}else{
										setMinute = Integer.valueOf(setTime.substring(13, 15));
									}
								}
							
								
								currentYear = Integer.valueOf(currentTime.substring(0, 4));
								if(currentTime.substring(5, 7).equals("10") || currentTime.substring(5, 7).equals("11") || currentTime.substring(5, 7).equals("12")){
									currentMonth = Integer.valueOf(currentTime.substring(5, 7));
								}else{
									currentMonth = Integer.valueOf(currentTime.substring(6, 7));
								}
								if(currentTime.substring(8, 10).equals("01") || currentTime.substring(8, 10).equals("02") || currentTime.substring(8, 10).equals("03") || currentTime.substring(8, 10).equals("04") || currentTime.substring(8, 10).equals("05") || currentTime.substring(8, 10).equals("06") || currentTime.substring(8, 10).equals("07") || currentTime.substring(8, 10).equals("08") || currentTime.substring(8, 10).equals("09")){
									currentDay = Integer.valueOf(currentTime.substring(9, 10));
								}else{
									currentDay = Integer.valueOf(currentTime.substring(8, 10));
								}
								currentHour = Integer.valueOf(currentTime.substring(11, 13));
								if(currentTime.substring(14, 16).equals("00") || currentTime.substring(14, 16).equals("01") || currentTime.substring(14, 16).equals("02") || currentTime.substring(14, 16).equals("03") || currentTime.substring(14, 16).equals("04") || currentTime.substring(14, 16).equals("05") || currentTime.substring(14, 16).equals("06") || currentTime.substring(14, 16).equals("07") || currentTime.substring(14, 16).equals("08") || currentTime.substring(14, 16).equals("09")){
									currentMinute = Integer.valueOf(currentTime.substring(15, 16));
								}else{
									currentMinute = Integer.valueOf(currentTime.substring(14, 16));
								}
								
								// Compares year, month, day, hour and minute in order and posts
								// only when the chosen time is strictly later. With now 14:30 on
								// the same day, 14:30 gets the toast and 14:31 is posted.
								if(setYear > currentYear){
									postStatusToServer(reportType,selectionType,appointStatus);
								}else if(setYear == currentYear){
									if(setMonth > currentMonth){
										postStatusToServer(reportType,selectionType,appointStatus);
									}else if(setMonth == currentMonth){
										if(setDay > currentDay){
											postStatusToServer(reportType,selectionType,appointStatus);
										}else if(setDay == currentDay){
											if(setHour > currentHour){
												postStatusToServer(reportType,selectionType,appointStatus);
											}else if(setHour == currentHour){
												if(setMinute > currentMinute){
													postStatusToServer(reportType,selectionType,appointStatus);
												}else{
													Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();
												}
											}else{
												//小于入的时间
												Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();
											}
										}else{
											//小于入的时间
											Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();
										}
									}else{
										//小于入的时间
										Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();
									}
								}else{
									//小于入的时间
									Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();
								}
							}else if(priceType == 2){
								appointStatus = 4;//已到店
								postStatusToServer(reportType,selectionType,appointStatus);
							}else if(noType == 100){
								appointStatus = 4;//已到店
								postStatusToServer(reportType,selectionType,appointStatus);
							}
						}else{
							// The cancel path uses the same status mapping as onClick and posts
							// without validation.
							if(priceType == 0 && noType == 0){
								appointStatus = 1;//无效预约
							}else if(priceType == 2){
								appointStatus = 3;//未到店
							}else if(noType == 100){
								appointStatus = 3;//未到店
							}
							postStatusToServer(reportType,selectionType,appointStatus);
						}
					}
				}
			});
			// Bound after the send listener is set but before any click can reach it, so price is
			// read from this popup's box.
			baojiaEditText = (EditText) view.findViewById(R.id.baojia_et);
			// Hint and title depend on the action. A quote on an enquiry keeps the layout's own
			// hint and title.
			if(reportType.equals("priceenquiry")){
				if(selectionType.equals("cancel")){
					baojiaEditText.setHint("(选填)为此客户添加备注");
					//已取消报价
					titletv.setText("取消报价");
				}
			}else{
				baojiaEditText.setHint("(选填)为此客户添加备注");
				if(selectionType.equals("cancel")){
					if(priceType == 2){
						titletv.setText("设为未到店");
					}else{
						titletv.setText("设为无效");
					}
					
				}else{
					if(priceType == 2){
						titletv.setText("设为已到店");
					}else{
						titletv.setText("确认受理");
					}
				}
			}
			// Picking a phrase copies its content into the box, moves the cursor to the end and
			// collapses the list.
			huayuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					FixRecord fix = (FixRecord) genJinhuayuListViewAdapter.getItem(arg2);
					baojiaEditText.setText(fix.getContent());
					baojiaEditText.setSelection(baojiaEditText.getText().toString().length());
					huayuListView.setVisibility(View.GONE);
					listviewshow = false;
				}
			});
			// Toggles the phrase list and its container together, keeping listviewshow in step
			// with what is visible.
			baojiahuayuButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(listviewshow){
						huayuView.setVisibility(View.GONE);
						huayuListView.setVisibility(View.GONE);
						listviewshow = false;
					}else{
						huayuView.setVisibility(View.VISIBLE);
						huayuListView.setVisibility(View.VISIBLE);
						listviewshow = true;
					}
					
				}
				
			});
	}
	private void addChangingListener(final WheelView wheel, final String label) {
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }
        });
    }
	/**
	 * Rebuilds the day wheel for the chosen year and month, keeps the chosen day within range and
	 * refreshes ymd and the visit-time text.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before changing year and month. Otherwise, on the 31st, moving to a
        // 30-day month would roll the calendar into the following month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        // The length of the selected month, for example 29 for February in a leap year.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Clamps the day; day index 30 (the 31st) in a 30-day month becomes day 30.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(maxDays, day.getCurrentItem() + 1));
        // The new adapter highlights the clamped day.
        day.setViewAdapter(new DayNumericAdapter(this, 1, maxDays,calendar.get(Calendar.DAY_OF_MONTH) - 1));
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);

        SimpleDateFormat shortSdf =   new SimpleDateFormat("yyyy-MM-dd");
        // Stored for the hour and minute listeners, which only rebuild the time part.
        ymd = shortSdf.format(calendar.getTime());

        yuyuetime_tv.setText(shortSdf.format(calendar.getTime()) +" "+hours.getCurrentItem()+":"+ String.format("%02d",mins.getCurrentItem()));
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.format(calendar.getTime());
    }
	//询价发出报价
	private void postStatusToServer(String reportType, String selectionType,int priceType2){
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			//请求接口
			if (!busy) {
				busy = true;
				// Whichever request finishes first hides the progress bar in UIHandler.
				progressBar.setVisibility(View.VISIBLE);
				new Thread(requestThread).start();
			}
			//发送备注
			if(reportType.equals("priceenquiry")){
				if (!fixbusy) {
					fixbusy = true;
					progressBar.setVisibility(View.VISIBLE);
					new Thread(fixRecordThread).start();
				}
			}else{
				if (!fixbusy) {
					fixbusy = true;
					progressBar.setVisibility(View.VISIBLE);
					new Thread(fixRecordThread).start();
				}
			}
		
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT)
					.show();
		}
	}
	//按条目数设置话术ListView高度
	private void addListView(){
		int size = huayuListView.getCount();
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		manager.getDefaultDisplay().getMetrics(metric); // 获取屏幕高宽
		
		float densityd = metric.density; //dp转换
		double dp = densityd/2.0; 
		int totalHeight = (int) ((size*150*dp));  
		ViewGroup.LayoutParams params = huayuListView.getLayoutParams();
		params.height = totalHeight;
		huayuListView.setLayoutParams(params);
		
		huayuListView.setOnTouchListener(new View.OnTouchListener() {
        	    
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // On touch-down the list asks the parent ScrollView not to intercept, so drags
                    // scroll the list. Returning false keeps the list's own handling.
                    setParentScrollAble(false);//当手指按到listview的时候，让父ScrollView交出ontouch权限，也就是让他不能滚动
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setParentScrollAble(true);//手势取消时，让父ScrollView重新拿到onTouch权限
                    break;
                default:
                    break;
                }
                
                return false;
            }

            
            
        });
	}
	private void setParentScrollAble(boolean flag) {
		 // The flag is inverted: allowing parent scrolling means not disallowing interception.
		 scroll_sv.requestDisallowInterceptTouchEvent(!flag);
	}
	/**
	 * Year wheel adapter that records the index being built in getItem. configureTextView then
	 * colours and styles the entry whose index equals the one given at construction.
	 */
	private class DateNumericAdapter extends NumericWheelAppointAdapter {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;
        /**
         * Constructor
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(16);
        }

        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Stored before the superclass builds the view so configureTextView can compare it
            // with currentValue.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
	/**
	 * Month wheel adapter with the same highlight logic, backed by the month name array.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;
        /**
         * Constructor
         */

        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValue = current;
            setTextSize(16);
        }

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
	 * Day wheel adapter with the same highlight logic. updateDays recreates it whenever the month
	 * length or chosen day changes.
	 */
	private class DayNumericAdapter extends DayNumericWheelAdapter {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;
        /**
         * Constructor
         */

        public DayNumericAdapter(Context context, int minValue, int maxValue, int current) {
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
	 * Sends the status update on a worker thread and always posts one message: 4 on success, or 30
	 * with the exception message on any failure.
	 */
	class RequestThread implements Runnable{

		@Override
		public void run() {
			Message msg = new Message();
			try {
				
				// An enquiry posts aid, record id, the typed quote and priceStatus (1 quoted, 2
				// invalid).
				if(reporttype.equals("priceenquiry")){
					String api = "http://203.0.113.10/5/index.php?mod=ask&code=update";
					List<NameValuePair> parames = new ArrayList<NameValuePair>();
					parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
					parames.add(new BasicNameValuePair("id", saleWorkBenchPriceEnquiryListItem.getId()));
					parames.add(new BasicNameValuePair("baojia", price));
					parames.add(new BasicNameValuePair("status", String.valueOf(priceStatus)));
					String temp = Netlibrary.PostData2Url(api, parames);
					sendFeedBackReturn = JsonHelper
							.toSendFeedBackReturn(temp);
				}else{
					//预约试驾
					String api = "http://203.0.113.10/5/index.php?mod=prom&code=update";
					List<NameValuePair> parames = new ArrayList<NameValuePair>();
					parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
					parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
					// Reads the role again into a local variable. Only roles "3" and "6" add
					// "menuid" to the request.
					String roleCode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rolecode", "");
					if(roleCode.equals("3") || roleCode.equals("6")){
						parames.add(new BasicNameValuePair("menuid", roleCode));
					}
					parames.add(new BasicNameValuePair("id", saleWorkBenchDriveAppointListItem.getId()));
					parames.add(new BasicNameValuePair("status", String.valueOf(appointStatus)));
					// The visit time is sent only when a pending appointment is being confirmed,
					// the same case in which the time row was shown.
					if(priceType == 0 && noType == 0){
						parames.add(new BasicNameValuePair("yuyueday", yuyuetime_tv.getText().toString()));
					}
					String temp = Netlibrary.PostData2Url(api, parames);
					sendFeedBackReturn = JsonHelper
							.toSendFeedBackReturn(temp);
				}
				
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Runs in finally, so a message is sent whether the request succeeded or threw.
				if (handler != null){
					handler.sendMessage(msg);
				}
			}	
			
		}
		
	}
	
	/**
	 * 报价回复
	 */
	class FixRecordThread implements Runnable {

		/**
		 * Posts a follow-up log entry for the record and reports message 16 on success or 30 on
		 * failure.
		 */
		@Override
		public void run() {
			Message msg = new Message();
			try {
				
				String api = "http://203.0.113.10/5/index.php?mod=user&code=saddlog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				if(reporttype.equals("priceenquiry")){
					parames.add(new BasicNameValuePair("id", saleWorkBenchPriceEnquiryListItem.getId()));
					parames.add(new BasicNameValuePair("uid", saleWorkBenchPriceEnquiryListItem.getUid()));
					// The prefix names the action: enquiries use priceStatus 1 or 2 and
					// appointments use appointStatus 1–4; any other value sends no prefix. Type is
					// "1" for enquiries and "2" for appointments.
					if(priceStatus == 1){
						parames.add(new BasicNameValuePair("prefix", "【已报价】"));
					}else if(priceStatus == 2){
						parames.add(new BasicNameValuePair("prefix", "【无效询价】"));
					}
					parames.add(new BasicNameValuePair("type", "1"));
				}else{
					parames.add(new BasicNameValuePair("id", saleWorkBenchDriveAppointListItem.getId()));
					parames.add(new BasicNameValuePair("uid", saleWorkBenchDriveAppointListItem.getUid()));
					if(appointStatus == 1){
						parames.add(new BasicNameValuePair("prefix", "【无效预约】"));
					}else if(appointStatus == 2){
						parames.add(new BasicNameValuePair("prefix", "【确认预约】"));
					}else if(appointStatus == 3){
						parames.add(new BasicNameValuePair("prefix", "【未到店】"));
					}else if(appointStatus == 4){
						parames.add(new BasicNameValuePair("prefix", "【已到店】"));
					}
					parames.add(new BasicNameValuePair("type", "2"));
				}
				// Blank input is logged as the fixed "无备注" text, so the content parameter is
				// always present.
				if(price != null && !price.trim().equals("")){
					parames.add(new BasicNameValuePair("content", price));
				}else{
					parames.add(new BasicNameValuePair("content", "无备注"));
				}
				// The author name comes from the "name" preference, or an empty string when unset.
				String userName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("name", "");
				parames.add(new BasicNameValuePair("name", userName));
				String temp = Netlibrary.PostData2Url(api, parames);
				fixBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 16;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null)
					handler.sendMessage(msg);
			}

		}

	}
	/**
	 * Fetches the quote phrases for this account and reports message 19, or 30 on failure.
	 */
	class BaoJiaHuaYuThread implements Runnable{

		@Override
		public void run() {
			Message msg = new Message();
			try {
				
				String api = "http://203.0.113.10/5/index.php?mod=ask&code=speech";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				String temp = Netlibrary.PostData2Url(api, parames);
				saleWorkBenchPriceEnquiryDialogListReturn = JsonHelper
						.toSaleWorkBenchPriceEnquiryDialogListReturn(temp);
				msg.what = 19;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				// The return does not skip finally, so the failure message is still sent.
				return;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}

	}
	/**
	 * Handles worker-thread results by message code: 4 status update, 16 follow-up log, 19 quote
	 * phrases and 30 any failure. A server reply counts as success only when its sys ret is 100.
	 */
	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler {
		/**
		 * With no Looper argument the handler binds to the creating thread; initData creates it on
		 * the UI thread.
		 */
		public UIHandler() {
		}
		public UIHandler(Looper L){
			super(L);
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 4:
					busy = false;
					progressBar.setVisibility(View.GONE);
					// A successful status update hides the fix row and mirrors the new status in
					// the labels without reloading the record.
					if (null != sendFeedBackReturn.getSys() && 100 == sendFeedBackReturn.getSys().getRet()) {
						fix_ll.setVisibility(View.GONE);
						if(reporttype.equals("priceenquiry")){
							if(mPopupWindow !=null){
								mPopupWindow.dismiss();
							}
							saleWorkBenchPriceEnquiryListItem.setRemarks(price);
							// The follow-up row is shown only when a pending enquiry is marked
							// invalid. A quote shows the entered price in the quote field.
							if(priceType == 0 && priceStatus == 2){
								genjinView.setVisibility(View.VISIBLE);
								beizhu_tv.setText(price);
								fix_tv.setText("无效询价");
							}
							if(priceStatus == 1){
								baojia_ll.setVisibility(View.VISIBLE);
								weibaojia_tv.setText(price);
								fix_tv.setText("已报价");
							}
						}else{
							if(priceType == 0){
								// For a pending appointment, 1 shows it as cancelled and 2 shows
								// it as accepted. Accepting also sets noType to 100 and relabels
								// the buttons, so the next popup offers not arrived or arrived.
								if(appointStatus == 1){
									gueststatus_ll.setVisibility(View.VISIBLE);
									fix_tv.setText("已取消");
								}else if(appointStatus == 2){
									gueststatus_ll.setVisibility(View.VISIBLE);
									fix_tv.setText("已受理");
									noType = 100;
									cancelButton.setText("未到店");
									okButton.setText("已到店");
								}else{
									// After an acceptance in this session, priceType is still 0,
									// so results 3 and 4 are shown through this noType branch.
									if(noType == 100){
										if(appointStatus == 3){
											gueststatus_ll.setVisibility(View.VISIBLE);
											fix_tv.setText("未到店");
										}else if(appointStatus == 4){
											gueststatus_ll.setVisibility(View.VISIBLE);
											fix_tv.setText("已到店");
										}
									}
								}
								saleWorkBenchDriveAppointListItem.setRemarks(price);
								beizhu_tv.setText(price);
							}else if(priceType == 2){
								if(appointStatus == 3){
									gueststatus_ll.setVisibility(View.VISIBLE);
									fix_tv.setText("未到店");
								}else if(appointStatus == 4){
									gueststatus_ll.setVisibility(View.VISIBLE);
									fix_tv.setText("已到店");
								}
								saleWorkBenchDriveAppointListItem.setRemarks(price);
								beizhu_tv.setText(price);
							}
						}
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.requesterror),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 30:
					// All three flags are cleared, because this code does not say which request
					// failed; any request can then be retried.
					busy = false;
					fixbusy = false;
					baojiahuayubusy = false;
					progressBar.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(),
							getString(R.string.linkerror), Toast.LENGTH_SHORT)
							.show();
					break;
				case 16:
					fixbusy = false;
					progressBar.setVisibility(View.GONE);
					// Only a successful log reply dismisses the popup; a failure leaves it open
					// with a toast.
					if (null != fixBackReturn.getSys() && 100 == fixBackReturn.getSys().getRet()) {
						if(mPopupWindow !=null){
							mPopupWindow.dismiss();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.requesterror),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 19:
					baojiahuayubusy = false;
					if (null != saleWorkBenchPriceEnquiryDialogListReturn.getSys() && 100 == saleWorkBenchPriceEnquiryDialogListReturn.getSys().getRet()) {
						// A non-empty list fills the phrase adapter and sizes the list view. An
						// empty list shows a toast saying no phrases exist yet.
						if(saleWorkBenchPriceEnquiryDialogListReturn.getItems().size()>0){
							
							genJinhuayuListViewAdapter = new BaoJiaHuaYuListViewAdapter(getApplicationContext(), saleWorkBenchPriceEnquiryDialogListReturn.getItems());
							huayuListView.setAdapter(genJinhuayuListViewAdapter);
							addListView();
						}else{
							Toast.makeText(getApplicationContext(),
									"亲，还没有报价话术，快去后台添加吧！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.requesterror),
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}
	}
}
