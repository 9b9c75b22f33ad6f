/*
 * Shows one repair appointment passed in through the starting intent, and lets staff move it
 * through its states: a pending one (priceType 0) can be accepted or set invalid, and an accepted
 * one can be marked arrived or not arrived. Each action opens a popup for an optional note.
 * Sending it starts RequestThread, which posts the status code held in appointStatus, and
 * FixRecordThread, which posts a follow-up log entry with the same note. Both threads report to
 * UIHandler on the main thread, which updates labels and buttons. The remark is reloaded from the
 * local database on resume after the call or note screens.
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
import android.view.ViewGroup.LayoutParams;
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
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 服务>维修预约详情页
 *
 */
public class ServiceDataRepairAppointDetailActivity extends Activity implements OnClickListener{

	private TextView name_tv,fix_tv,beizhu_tv;
	private ImageButton goback;
	private ImageView callButton;
	private Button userpicButton;
	private Button cancelButton,okButton;
	private TextView order;
	private TextView chepai_tv;
	private TextView chexing_tv;
	private TextView licheng;
	private TextView arrivetime_tv;
	private TextView serviceproject_tv;
	private View arriveshopstatus_ll,beizhu_ll,fix_ll;
	private Button sendpriceButton;
	private ImageButton close;
	private PopupWindow mPopupWindow;
	private EditText baojiaEditText;
	private String beizhu;
	private MainReturn returnResult;
	private SaleReportUserReportItem reportListItem;
	private RequestThread requestThread;
	private FixRecordThread fixRecordThread;
	private UIHandler handler;
	/**
	 * Guards RequestThread so repeated taps don't start a second status post while one is running;
	 * only handler codes 4 and 30 clear it.
	 */
	private boolean busy = false;
	/**
	 * Same guard for FixRecordThread; only handler codes 16 and 30 clear it.
	 */
	private boolean fixbusy = false;
	private SendFeedBackReturn sendFeedBackReturn;
	private SendFeedBackReturn fixBackReturn;
	/**
	 * Status code sent as "type": 1 accept, 2 invalid, 3 not arrived, 4 arrived. onClick sets it
	 * before opening the popup, and both threads and the handler read it later.
	 */
	private int appointStatus;
	/**
	 * Comes from the intent and is never reassigned, so after a pending appointment is accepted
	 * here it stays 0 and noType records the new state instead.
	 */
	private int priceType;
	private TextView guestcityTextView;
	/**
	 * The value 1000 makes initData also read the report item and dtype extras.
	 */
	private int position;
	private String dtype;
	private ProgressBar progressBar;
	private TextView titletv;
	/**
	 * Starts at 0; the handler sets it to 100 after a pending appointment is accepted, which
	 * switches the two buttons to the arrival codes 3 and 4.
	 */
	private int noType;
	private String remarks;
	/**
	 * Set before leaving for the call or note screen so that onResume reloads the remark; onResume
	 * resets it each time.
	 */
	private boolean gotoNext = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repairappointdetail);
		initView();
		initData();
	}
	
	/**
	 * Must run before initData, which writes into these views. The activity itself handles clicks
	 * for back, call, profile, both action buttons and the note row.
	 */
	public void initView(){
		guestcityTextView = (TextView)findViewById(R.id.guestcity);
		goback = (ImageButton)findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		callButton = (ImageView)findViewById(R.id.callphoneicon);
		userpicButton = (Button)findViewById(R.id.userpic);
		cancelButton = (Button)findViewById(R.id.cancelbutton);
		okButton = (Button)findViewById(R.id.okbutton);
		order = (TextView)findViewById(R.id.order);
		chepai_tv = (TextView)findViewById(R.id.chepai_tv);
		chexing_tv = (TextView)findViewById(R.id.chexing_tv);
		arrivetime_tv = (TextView)findViewById(R.id.arrivetime_tv);
		serviceproject_tv = (TextView)findViewById(R.id.serviceproject_tv);
		licheng = (TextView)findViewById(R.id.licheng);
		name_tv = (TextView) findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		fix_tv = (TextView) findViewById(R.id.fix_tv);
		beizhu_tv = (TextView) findViewById(R.id.beizhu_tv);
		arriveshopstatus_ll = findViewById(R.id.arriveshopstatus_ll);
		beizhu_ll = findViewById(R.id.beizhu_ll);
		fix_ll = findViewById(R.id.fix_ll);
		
		goback.setOnClickListener(this);
		callButton.setOnClickListener(this);
		userpicButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		beizhu_ll.setOnClickListener(this);
		progressBar = (ProgressBar)findViewById(R.id.login_processbar);
	}
	
	/**
	 * The intent must carry extras, since getExtras() is dereferenced directly on each read.
	 */
	public void initData(){
		returnResult = (MainReturn)getIntent().getExtras().getSerializable("returnResult");
		priceType = getIntent().getExtras().getInt("pricetype");
		position = getIntent().getExtras().getInt("position");
		if(position == 1000){
			reportListItem = (SaleReportUserReportItem)getIntent().getExtras().getSerializable("saleReportUserReportItem");
			dtype = getIntent().getExtras().getString("dtype");
		}
		// The item is read under the "saleWorkBenchPriceEnquiryListItem" key and must be present:
		// every later use dereferences it without a null check.
		saleWorkBenchDriveAppointListItem = (SaleWorkBenchDriveAppointListItem)getIntent().getExtras().getSerializable("saleWorkBenchPriceEnquiryListItem");
	
		// A missing phone is null, empty or the literal string "null"; onClick repeats the same
		// test before dialling.
		if(saleWorkBenchDriveAppointListItem.getPhone() == null
				|| saleWorkBenchDriveAppointListItem.getPhone().equals("")
				|| saleWorkBenchDriveAppointListItem.getPhone().equals("null")){
			callButton.setVisibility(View.GONE);
		}
		
		if(saleWorkBenchDriveAppointListItem.getChepai() != null){
			chepai_tv.setText(saleWorkBenchDriveAppointListItem.getChepai());
		}
		if(saleWorkBenchDriveAppointListItem.getTotime() != null){
			arrivetime_tv.setText(saleWorkBenchDriveAppointListItem.getTotime());
		}
		if(saleWorkBenchDriveAppointListItem.getName() != null){
			name_tv.setText(saleWorkBenchDriveAppointListItem.getName());
		}
		if(saleWorkBenchDriveAppointListItem.getYuyuedate() != null){
			order.setText(saleWorkBenchDriveAppointListItem.getYuyuedate());
		}
		if(saleWorkBenchDriveAppointListItem.getModel() != null){
			chexing_tv.setText(saleWorkBenchDriveAppointListItem.getModel());
			
		}
		if(saleWorkBenchDriveAppointListItem.getProject() != null){
			serviceproject_tv.setText(saleWorkBenchDriveAppointListItem.getProject());
		}
		if(saleWorkBenchDriveAppointListItem.getMil() != null){
			licheng.setText(saleWorkBenchDriveAppointListItem.getMil()+"公里");
		}
		
		// Only states 0 and 1 relabel the buttons; for 2, 3 and 4 just the status text changes.
		if(priceType == 0){
			fix_tv.setText("待处理");
			beizhu_ll.setVisibility(View.GONE);
			cancelButton.setText("设为无效");
			okButton.setText("确认受理");
		}else if(priceType == 1){
			fix_tv.setText("已确认");
			cancelButton.setText("未到店");
			okButton.setText("已到店");
		}else if(priceType == 2){
			fix_tv.setText("无效预约");
		}else if(priceType == 3){
			fix_tv.setText("未到店");
		}else if(priceType == 4){
			fix_tv.setText("已到店");
		}
		
		// Remarks are kept only when non-empty and not "null"; otherwise the field stays null and
		// is passed to the note screen as such.
		if(saleWorkBenchDriveAppointListItem.getRemarks() != null && 
				!saleWorkBenchDriveAppointListItem.getRemarks().equals("null") &&
				!saleWorkBenchDriveAppointListItem.getRemarks().equals("")){
			remarks = saleWorkBenchDriveAppointListItem.getRemarks();
			beizhu_tv.setText(saleWorkBenchDriveAppointListItem.getRemarks());
		}
		
		// Each runnable is created once; every send wraps the same instance in a new Thread, so
		// runs share the activity's fields.
		requestThread = new RequestThread();
		fixRecordThread = new FixRecordThread();
		handler = new UIHandler();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBack();
			break;
		case R.id.cancelbutton:
			// Trace for a pending item: the first tap gives 2 here, or 1 on the ok button. Once
			// acceptance succeeds, noType is 100 and appointStatus is still 1, so the next tap
			// takes the second branch and gives 3. An item opened with priceType 1 starts with
			// appointStatus 0 and noType 0, so the last branch supplies 3.
			if(priceType == 0 && noType == 0){//如果是等待受理状态
				appointStatus = 2;
				initPopupWindow(ServiceDataRepairAppointDetailActivity.this, goback, "cancel",priceType,appointStatus);
			}else if(appointStatus == 1 || noType == 100){//如果是已确认状态并且是未到店
				appointStatus = 3;
				initPopupWindow(ServiceDataRepairAppointDetailActivity.this, goback, "cancel",priceType,appointStatus);
			}else{
				if(priceType == 1){//如果是已确认状态并且是未到店
					appointStatus = 3;
					initPopupWindow(ServiceDataRepairAppointDetailActivity.this, goback, "cancel",priceType,appointStatus);
				}
			}
			break;
		case R.id.okbutton:
			// Mirrors the cancel button: 1 to accept while pending, 4 for arrived afterwards.
			if(priceType == 0 && noType == 0){//如果是等待受理状态
				appointStatus = 1;
				initPopupWindow(ServiceDataRepairAppointDetailActivity.this, goback, "ok",priceType,appointStatus);
			}else if(appointStatus == 1 || noType == 100){//如果是已确认状态并且是已到店
				appointStatus = 4;
				initPopupWindow(ServiceDataRepairAppointDetailActivity.this, goback, "ok",priceType,appointStatus);
			}else{
				if(priceType == 1){//如果是已确认状态并且是已到店
					appointStatus = 4;
					initPopupWindow(ServiceDataRepairAppointDetailActivity.this, goback, "ok",priceType,appointStatus);
				}
			}
			break;
		case R.id.callphoneicon://拨打电话
			gotoNext = true;
			if(saleWorkBenchDriveAppointListItem.getPhone() == null
			|| saleWorkBenchDriveAppointListItem.getPhone().equals("")
			|| saleWorkBenchDriveAppointListItem.getPhone().equals("null")){
				return;
			}
			// The analytics event is recorded before the confirmation dialog, so it counts taps,
			// not calls made.
			MobclickAgent.onEvent(this, "RepairAppointDetailActivity_callclick");
			
			DialogTips dialog;
			if(saleWorkBenchDriveAppointListItem.getName() != null){
				dialog = new DialogTips(ServiceDataRepairAppointDetailActivity.this, "亲，是否拨打"+saleWorkBenchDriveAppointListItem.getName()+"的手机号："+saleWorkBenchDriveAppointListItem.getPhone(),"确定","取消","提示",true);
			}else{
				dialog = new DialogTips(ServiceDataRepairAppointDetailActivity.this, "亲，是否拨打手机号："+saleWorkBenchDriveAppointListItem.getPhone(),"确定","取消","提示",true);
			}
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String str_uri = "tel:"+saleWorkBenchDriveAppointListItem.getPhone();
					gotoNext = true;
					// ACTION_CALL places the call directly instead of opening the dialer, which
					// requires the CALL_PHONE permission.
					Intent callintent = new Intent(Intent.ACTION_CALL,Uri.parse(str_uri));
					startActivity(callintent);
				}
			});
			dialog.show();
			break;
		case R.id.userpic:
			MobclickAgent.onEvent(this, "RepairAppointDetailActivity_userpicclick");
			// gotoNext is not set on this path, so the remark is not reloaded when returning from
			// the profile.
			Intent intent = new Intent(getApplicationContext(),CSTServiceGuestDataActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("reporttype", "shouhou");
			bundle.putString("uid", saleWorkBenchDriveAppointListItem.getUid());
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		case R.id.beizhu_ll:
			gotoNext = true;
			// The note screen gets the current remark and ids; on return, onResume reads the saved
			// remark back from the database.
			intent = new Intent(getApplicationContext(),ServiceGuestBeiZhuActivity.class);
			bundle = new Bundle();
			bundle.putString("remarks", remarks);
			bundle.putInt("pricetype", priceType);
			bundle.putString("uid", saleWorkBenchDriveAppointListItem.getUid());
			bundle.putString("id", saleWorkBenchDriveAppointListItem.getId());
			bundle.putString("reporttype", "repairappoint");
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean success = true;
		switch (keyCode) {
		
		// The back key is consumed here (success stays true); other keys fall through to the
		// default handling.
		case KeyEvent.KEYCODE_BACK:
			onBack();
			break;
		default:
			success = super.onKeyDown(keyCode, event);
			break;
		}
		return success;
	}
	
	private void onBack(){
		onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(gotoNext){
			// The remark is keyed by the logged-in user's id from default preferences and the
			// customer uid.
			String userID = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("id","");
			CSTSQLiteDateBaseService dateBaseService = CSTSQLiteDateBaseService.getInstance(getApplicationContext());
			remarks = dateBaseService.getSerivceUserRemark(userID,saleWorkBenchDriveAppointListItem.getUid());
			// A blank result shows the placeholder text in a second colour.
			if(remarks != null && !remarks.equals("") && !remarks.equals("null")){
				beizhu_tv.setText(remarks);
				beizhu_tv.setTextColor(getApplicationContext().getResources().getColor(com.baidu.navisdk.R.id.title_bar));
			}else{
				beizhu_tv.setText("添加跟进记录");
				beizhu_tv.setTextColor(getApplicationContext().getResources().getColor(com.baidu.navisdk.R.id.content_message));
			}
			// Written back into the item so later checks see the reloaded remark.
			saleWorkBenchDriveAppointListItem.setRemarks(remarks);
		}
		gotoNext = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initPopupWindow(Context context,View x,String selectionType,int priceType,int priceStatus){
		View view  = LayoutInflater.from(context).inflate(R.layout.cstguestaskpriceenquiry, null); 
		// A new full-screen popup is built on every call and replaces mPopupWindow, which is the
		// one the handler dismisses.
		mPopupWindow = new PopupWindow(view,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		// A transparent background drawable is what lets the outside-touch setting take effect on
		// older platform versions.
		ColorDrawable dw = new ColorDrawable(0);  
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimTop);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		if(!mPopupWindow.isShowing()){
			// Shown at the top of the window that holds goback.
			mPopupWindow.showAtLocation(x, Gravity.TOP, 0, 0);
			mPopupWindow.setFocusable(false);
		}

		view.setFocusable(true);
		// consume clicks on the popup content
		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
		});
		
		titletv = (TextView)view.findViewById(R.id.titlename);
		close = (ImageButton)view.findViewById(R.id.close);
		sendpriceButton = (Button)view.findViewById(R.id.sendprice_btn);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPopupWindow.dismiss();
			}
		});
		// Whatever the user typed is sent when this button is tapped; the close button just
		// dismisses the popup.
		sendpriceButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The note text is stored in beizhu, and both requests and the handler read it from
				// there.
				beizhu = baojiaEditText.getText().toString().trim();
				postStatusToServer();
			}
		});
		// Assigned after the listener is installed, but before any tap can reach it.
		baojiaEditText = (EditText)view.findViewById(R.id.baojia_et);
		baojiaEditText.setHint("(选填)为此客户添加备注");
		
		// Title wording: "cancel" with a still-pending item means setting it invalid; otherwise it
		// confirms not arriving. The ok side likewise chooses between accepting and confirming
		// arrival.
		if(selectionType.equals("cancel")){
			if(priceType == 0 && noType == 0){
				titletv.setText("设为无效");
			}else{
				titletv.setText("确认未到店");
			}
		}else{
			if(priceType == 0 && noType == 0){
				titletv.setText("确认受理");
			}else{
				titletv.setText("确认已到店");
			}
		}
	}
	
	private void postStatusToServer(){
		// A network type of 0 means no connection, and only a toast is shown.
		if(CSTNet.getNetType(getApplicationContext()) != 0){
			// The two flags are checked separately, so a tap while one request is still running
			// starts only the other. Both share one progress bar, and whichever reply comes first
			// hides it.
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
	
	class FixRecordThread implements Runnable{

		@Override
		public void run() {
			// what 16 signals success and 30 failure with the exception message; the finally block
			// makes sure the handler hears back either way.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.1/5/index.php?mod=user&code=aaddlog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("id", saleWorkBenchDriveAppointListItem.getId()));
				parames.add(new BasicNameValuePair("uid", saleWorkBenchDriveAppointListItem.getUid()));
				// The log type is fixed at "2"; empty notes get a placeholder content.
				parames.add(new BasicNameValuePair("type", "2"));
				if(beizhu == null || beizhu.trim().equals("")){
					parames.add(new BasicNameValuePair("content", "无备注"));
				}else{
					parames.add(new BasicNameValuePair("content", beizhu));
				}
				// The prefix follows appointStatus; any other value, such as 0, sends no prefix.
				if(appointStatus == 1){
					parames.add(new BasicNameValuePair("prefix", "【确认预约】"));
				}else if(appointStatus == 2){
					parames.add(new BasicNameValuePair("prefix", "【无效预约】"));
				}else if(appointStatus == 3){
					parames.add(new BasicNameValuePair("prefix", "【未到店】"));
				}else if(appointStatus == 4){
					parames.add(new BasicNameValuePair("prefix", "【已到店】"));
				}
				// The staff name comes from default preferences, or "" if none is stored.
				String userName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("name", "");
				parames.add(new BasicNameValuePair("name", userName));
				String temp = Netlibrary.PostData2Url(api, parames);
				fixBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 16;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally{
				if(handler != null){
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	class RequestThread implements Runnable{

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.1/5/index.php?mod=op&code=yyupdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("id", saleWorkBenchDriveAppointListItem.getId()));
				// appointStatus is sent as decimal text, e.g. 4 becomes "4".
				parames.add(new BasicNameValuePair("type", String.valueOf(appointStatus)));
				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				// 4 marks a parsed reply; the handler checks the result code itself.
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally{
				if(handler != null){
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Created in initData with the no-argument constructor, so it is bound to the main thread's
	 * looper and can touch views.
	 */
	class UIHandler extends Handler{
		public UIHandler(){
		}
		
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				// A result code of 100 counts as success; anything else, including a missing sys
				// block, shows the request error.
				if(sendFeedBackReturn.getSys() != null && 100 == (sendFeedBackReturn.getSys().getRet())){
					if(mPopupWindow != null){
						mPopupWindow.dismiss();
					}
					// Hiding the action row prevents further status changes on this screen after a
					// success.
					fix_ll.setVisibility(View.GONE);
					// Trace: pending, accept succeeds with appointStatus 1, so noType becomes 100
					// and the buttons switch to the arrival pair. A later 3 or 4 still arrives
					// here with priceType 0 and is handled by the noType branch.
					if(priceType == 0){//待处理预约中确认受理(跳转为已受理)或者设为无效(跳转为无效预约)
						if(appointStatus == 1){//确认受理
							arriveshopstatus_ll.setVisibility(View.VISIBLE);
							beizhu_ll.setVisibility(View.VISIBLE);
							beizhu_tv.setText(beizhu);
							fix_tv.setText("已受理");
							noType = 100;
							cancelButton.setText("未到店");
							okButton.setText("已到店");
						}else if(appointStatus == 2){//设为无效
							arriveshopstatus_ll.setVisibility(View.VISIBLE);
							beizhu_ll.setVisibility(View.VISIBLE);
							beizhu_tv.setText(beizhu);
							fix_tv.setText("无效预约");
							fix_ll.setVisibility(View.GONE);						
						}else if(noType == 100){//确认已到店/未到店
							if(appointStatus == 3){
								fix_tv.setText("未到店");
							}else if(appointStatus == 4){
								fix_tv.setText("已到店");
							}
							beizhu_tv.setText(beizhu);
							fix_ll.setVisibility(View.GONE);
						}
					}else if(priceType == 1){//已受理中确认已到店或未到店
						if(appointStatus == 3){
							fix_tv.setText("未到店");
						}else if(appointStatus == 4){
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
				// A successful log post only dismisses the popup; labels are changed by the status
				// reply alone.
				if(fixBackReturn.getSys() != null && 100 == (fixBackReturn.getSys().getRet())){
					if(mPopupWindow != null){
						mPopupWindow.dismiss();
					}
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			// Code 30 clears busy and fixbusy, so the requests can be sent again after a network
			// failure.
			case 30:
				busy = false;
				fixbusy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	/**
	 * Set in initData and read by the click handlers, onResume and both request threads.
	 */
	private SaleWorkBenchDriveAppointListItem saleWorkBenchDriveAppointListItem;
}
