/*
 * Shows one insurance price enquiry passed in through the Intent extras, and lets the user mark it
 * invalid, go on to quote it, call the customer, or open related screens. onCreate inflates the
 * layout, initView binds the views and click handlers, and initData fills them from the
 * ConsultItem according to priceType. Marking the enquiry invalid opens a popup whose send button
 * starts two background requests: a status update and a log entry. Each worker thread stores its
 * parsed reply in a field and posts a message code to UIHandler, which updates the views on the
 * main thread. The gotoNext flag, set before leaving for another screen, chooses the transition
 * animation in onPause.
 */
package com.torvifen.serviceworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.torvifen.model.ConsultItem;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.dialog.DialogTips;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportPriceInsuranceDetailActivity extends Activity implements View.OnClickListener {
	private ImageButton goback, close;
	private Button userpicButton, cancelButton, okButton, sendpriceButton;
	private ProgressBar progressBar;

	private View fix_ll, baojia_ll,gueststatus_ll,beizhu_ll;
	
	
	private TextView fix_tv, baojia_tv, weibaojia_tv,beizhu_tv;
	
	private TextView name_tv, fixname_tv,titletv;
	private PopupWindow mPopupWindow;
	private View buystatus_ll;
	private ImageView buystatusarrow;
	private TextView buy_tv;

	private TextView carstyle_tv, chepai_tv, pricetime,buytime_tv,jiaoqiangxiao_tv,third_tv,chenyuanxian_tv
	,
	chesun_tv,qiangdao_tv,
	boli_tv,buji_tv,ziran_tv,xinzen_tv,jinshen_tv,huaheng_tv,fadongji_tv
			;

	/**
	 * Parsed server replies, written by RequestThread and FixRecordThread and read only in
	 * UIHandler after the matching message arrives.
	 */
	private SendFeedBackReturn sendFeedBackReturn, fixBackReturn;

	private RequestThread requestThread;
	private FixRecordThread fixRecordThread;
	private String remarks;
	private EditText baojiaEditText;
	private String price;

	private MainReturn returnResult;
	private ImageView callButton;

	/**
	 * In-flight guards for the two requests; each is set before its thread starts and cleared by
	 * its success code or by the shared failure code 30, so repeated taps cannot start a
	 * duplicate.
	 */
	private boolean busy = false;
	private boolean fixbusy = false;
	private UIHandler handler;
	/**
	 * Enquiry state from the extras: 0 pending, 1 quoted, 2 invalid, 3 purchased, going by the
	 * status text initData shows for each.
	 */
	private int priceType;
	private int position;
	private ConsultItem saleWorkBenchPriceEnquiryListItem;

	/**
	 * Sent as the "type" field of the status update and checked again when its reply arrives; the
	 * cancel button sets it to 2.
	 */
	private int priceStatus;
	private int noType;

	private int appointStatus;
	/**
	 * True while this screen is being left for a screen it opened, so onPause plays the forward
	 * slide instead of the back slide.
	 */
	private boolean gotoNext = false;
	private String reporttype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_priceinsurancedetail);
		initView();
		initData();
	}

	public void initView() {
		buystatusarrow=(ImageView)findViewById(R.id.buystatusarrow);
		
		goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		callButton = (ImageView) findViewById(R.id.callphoneicon);
		userpicButton = (Button) findViewById(R.id.userpic);
		cancelButton = (Button) findViewById(R.id.cancelbutton);
		okButton = (Button) findViewById(R.id.okbutton);
		
		
		pricetime = (TextView) findViewById(R.id.pricetime);
		carstyle_tv = (TextView) findViewById(R.id.carstyle_tv);
		
		chepai_tv = (TextView) findViewById(R.id.chepai_tv);
		buytime_tv = (TextView) findViewById(R.id.buytime_tv);
		
		jiaoqiangxiao_tv=(TextView)findViewById(R.id.jiaoqiangxiao_tv);
		//商业险种
		third_tv=(TextView)findViewById(R.id.third_tv);
		chenyuanxian_tv=(TextView)findViewById(R.id.chenyuanxian_tv);
		chesun_tv=(TextView)findViewById(R.id.chesun_tv);
		qiangdao_tv=(TextView)findViewById(R.id.qiangdao_tv);
		boli_tv=(TextView)findViewById(R.id.boli_tv);
		buji_tv=(TextView)findViewById(R.id.buji_tv);
		ziran_tv=(TextView)findViewById(R.id.ziran_tv);
		xinzen_tv=(TextView)findViewById(R.id.xinzen_tv);
		jinshen_tv=(TextView)findViewById(R.id.jinshen_tv);
		huaheng_tv=(TextView)findViewById(R.id.huahen_tv);
		fadongji_tv=(TextView)findViewById(R.id.fadongji_tv);
		
		name_tv = (TextView) findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		fixname_tv = (TextView) findViewById(R.id.fixname_tv);
		baojia_tv = (TextView) findViewById(R.id.baojia_tv);
		weibaojia_tv = (TextView) findViewById(R.id.weibaojia_tv);
		
		fix_tv = (TextView) findViewById(R.id.fix_tv);
	
		buy_tv = (TextView) findViewById(R.id.buy_tv);
		
		beizhu_tv=(TextView)findViewById(R.id.beizhu_tv);
		
		baojia_ll = findViewById(R.id.baojia_ll);
		gueststatus_ll= findViewById(R.id.gueststatus_ll);
		beizhu_ll=findViewById(R.id.beizhu_ll);
	
		fix_ll = findViewById(R.id.fix_ll);
		buystatus_ll = findViewById(R.id.buystatus_ll);
	
		goback.setOnClickListener(this);
		callButton.setOnClickListener(this);
		userpicButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		buystatus_ll.setOnClickListener(this);
		beizhu_ll.setOnClickListener(this);

	
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);

	}

	/**
	 * Reads the extras, fills the detail views from the item, and only after that creates the
	 * worker runnables and the handler.
	 */
	public void initData() {
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		priceType = getIntent().getExtras().getInt("pricetype");
		position = getIntent().getExtras().getInt("position");
		saleWorkBenchPriceEnquiryListItem = (ConsultItem) getIntent()
				.getExtras().getSerializable(
						"saleWorkBenchPriceEnquiryListItem");

		if (saleWorkBenchPriceEnquiryListItem.getXunjiadate() != null)
			pricetime.setText(saleWorkBenchPriceEnquiryListItem.getXunjiadate());
		if (saleWorkBenchPriceEnquiryListItem.getModel() != null)
			carstyle_tv.setText(saleWorkBenchPriceEnquiryListItem.getModel());
		if (saleWorkBenchPriceEnquiryListItem.getChepai() != null)
			chepai_tv.setText(saleWorkBenchPriceEnquiryListItem.getChepai());
		if (saleWorkBenchPriceEnquiryListItem.getBuytime() != null)
			buytime_tv.setText(saleWorkBenchPriceEnquiryListItem.getBuytime());
		
		if (saleWorkBenchPriceEnquiryListItem.getContact() != null)
			name_tv.setText(saleWorkBenchPriceEnquiryListItem.getContact());
		if (saleWorkBenchPriceEnquiryListItem.getAdvidname() != null)
			fixname_tv.setText(saleWorkBenchPriceEnquiryListItem.getAdvidname());
				
		// The value is shown with the unit "万" appended, so "50" is displayed as "50万".
		third_tv.setText(saleWorkBenchPriceEnquiryListItem.getSanjian()+"万");
		
		
		// Each coverage flag shows "是" (yes) only when it equals "1"; any other value shows "否"
		// (no) in a different colour.
		if (saleWorkBenchPriceEnquiryListItem.getJiaoqiang().equals("1")) {
			jiaoqiangxiao_tv.setText("是");
		} else {
			jiaoqiangxiao_tv.setText("否");
			jiaoqiangxiao_tv.setTextColor(getApplicationContext().getResources().getColor(com.baidu.navisdk.R.id.mainView));
		}
		
		
		if (saleWorkBenchPriceEnquiryListItem.getChengyuan().equals("1")) {
			chenyuanxian_tv.setText("是");
		} else {
			chenyuanxian_tv.setText("否");
			chenyuanxian_tv.setTextColor(getApplicationContext().getResources().getColor(com.baidu.navisdk.R.id.mainView));
		}
		
		if (saleWorkBenchPriceEnquiryListItem.getChesun().equals("1")) {
			chesun_tv.setText("是");
		} else {
			chesun_tv.setText("否");
			chesun_tv.setTextColor(getApplicationContext().getResources().getColor(com.baidu.navisdk.R.id.mainView));
		}
		
		if (saleWorkBenchPriceEnquiryListItem.getDaoqiang().equals("1")) {
			qiangdao_tv.setText("是");
		} else {
			qiangdao_tv.setText("否");
			qiangdao_tv.setTextColor(getApplicationContext().getResources().getColor(com.baidu.navisdk.R.id.mainView));
		}
		
		if (saleWorkBenchPriceEnquiryListItem.getBoli().equals("1")) {
			boli_tv.setText("是");
		} else {
			boli_tv.setText("否");
			boli_tv.setTextColor(getApplicationContext().getResources().getColor(com.baidu.navisdk.R.id.mainView));
		}
		
		if (saleWorkBenchPriceEnquiryListItem.getBuji().equals("1")) {
			buji_tv.setText("是");
		} else {
			buji_tv.setText("否");
			buji_tv.setTextColor(getApplicationContext().getResources().getColor(com.baidu.navisdk.R.id.mainView));
		}
		
		if (saleWorkBenchPriceEnquiryListItem.getZiran().equals("1")) {
			ziran_tv.setText("是");
		} else {
			ziran_tv.setText("否");
			ziran_tv.setTextColor(getApplicationContext().getResources().getColor(com.baidu.navisdk.R.id.mainView));
		}
		
		if (saleWorkBenchPriceEnquiryListItem.getXinzen().equals("1")) {
			xinzen_tv.setText("是");
		} else {
			xinzen_tv.setText("否");
			xinzen_tv.setTextColor(getApplicationContext().getResources().getColor(com.baidu.navisdk.R.id.mainView));
		}
		
		if (saleWorkBenchPriceEnquiryListItem.getJinshen().equals("1")) {
			jinshen_tv.setText("是");
		} else {
			jinshen_tv.setText("否");
			jinshen_tv.setTextColor(getApplicationContext().getResources().getColor(com.baidu.navisdk.R.id.mainView));
		}
		
		if (saleWorkBenchPriceEnquiryListItem.getHuahen().equals("1")) {
			huaheng_tv.setText("是");
		} else {
			huaheng_tv.setText("否");
			huaheng_tv.setTextColor(getApplicationContext().getResources().getColor(com.baidu.navisdk.R.id.mainView));
		}
		
		if (saleWorkBenchPriceEnquiryListItem.getFadongji().equals("1")) {
			fadongji_tv.setText("是");
		} else {
			fadongji_tv.setText("否");
			fadongji_tv.setTextColor(getApplicationContext().getResources().getColor(com.baidu.navisdk.R.id.mainView));
		}
		

		// A missing phone number can arrive as null, as an empty string, or as the literal text
		// "null"; all three hide the call icon.
		if (saleWorkBenchPriceEnquiryListItem.getPhone() == null
				|| saleWorkBenchPriceEnquiryListItem.getPhone().equals("")
				|| saleWorkBenchPriceEnquiryListItem.getPhone().equals("null")) {
			callButton.setVisibility(View.GONE);
		}

		// priceType decides which sections appear and what status text fix_tv shows; a type
		// outside 0 to 3 leaves the layout's defaults.
		if (priceType == 0) {
				beizhu_ll.setVisibility(View.GONE);
				gueststatus_ll.setVisibility(View.VISIBLE);
				fix_tv.setText("待处理");
		} else if (priceType == 1) {//已经报价
			baojia_ll.setVisibility(View.VISIBLE);
			// Quote content counts as absent when it is null, empty or the text "null"; then "未报价"
			// (not quoted) is shown instead.
			if (saleWorkBenchPriceEnquiryListItem.getNewcontent() != null && !saleWorkBenchPriceEnquiryListItem.getNewcontent().equals("null")&&!saleWorkBenchPriceEnquiryListItem.getNewcontent().equals("")) {
				//系统推送数据，防止数据里面\n过滤掉
				if(saleWorkBenchPriceEnquiryListItem.getNewcontent().contains("<br />")){
					// Both break-tag spellings become newlines, so "A<br />B" shows as two lines.
					// The item itself is changed, so the converted text also goes to any screen
					// the item is passed to later.
					saleWorkBenchPriceEnquiryListItem.setNewcontent(saleWorkBenchPriceEnquiryListItem.getNewcontent().replace("<br />", "\n"));
				}
				
				if(saleWorkBenchPriceEnquiryListItem.getNewcontent().contains("<br/>")){
					saleWorkBenchPriceEnquiryListItem.setNewcontent(saleWorkBenchPriceEnquiryListItem.getNewcontent().replace("<br/>", "\n"));
				}
				weibaojia_tv.setText(saleWorkBenchPriceEnquiryListItem.getNewcontent());
			}else{
				weibaojia_tv.setText("未报价");
			}

			gueststatus_ll.setVisibility(View.VISIBLE);
			fix_tv.setText("已报价");

		} else if (priceType == 3) {//已完成购买
			// Same content handling as the quoted case; only the status text differs.
			baojia_ll.setVisibility(View.VISIBLE);
			if (saleWorkBenchPriceEnquiryListItem.getNewcontent() != null && !saleWorkBenchPriceEnquiryListItem.getNewcontent().equals("null")&&!saleWorkBenchPriceEnquiryListItem.getNewcontent().equals("")) {
				//系统推送数据，防止数据里面\n过滤掉
				if(saleWorkBenchPriceEnquiryListItem.getNewcontent().contains("<br />")){
					saleWorkBenchPriceEnquiryListItem.setNewcontent(saleWorkBenchPriceEnquiryListItem.getNewcontent().replace("<br />", "\n"));
				}
				
				if(saleWorkBenchPriceEnquiryListItem.getNewcontent().contains("<br/>")){
					saleWorkBenchPriceEnquiryListItem.setNewcontent(saleWorkBenchPriceEnquiryListItem.getNewcontent().replace("<br/>", "\n"));
				}
				weibaojia_tv.setText(saleWorkBenchPriceEnquiryListItem.getNewcontent());
			}else{
				weibaojia_tv.setText("未报价");
			}
			
			gueststatus_ll.setVisibility(View.VISIBLE);
			fix_tv.setText("已购买");

		} else if (priceType == 2) {//无效
			gueststatus_ll.setVisibility(View.VISIBLE);
			fix_tv.setText("无效询价");
		}
		
		// A non-empty log is kept in remarks so that the remarks screen opened from beizhu_ll
		// starts with the existing text.
		if (saleWorkBenchPriceEnquiryListItem.getLog() != null && !saleWorkBenchPriceEnquiryListItem.getLog().equals("null")&&!saleWorkBenchPriceEnquiryListItem.getLog().equals("")) {
			remarks=saleWorkBenchPriceEnquiryListItem.getLog();
			beizhu_tv.setText(saleWorkBenchPriceEnquiryListItem.getLog());
		}

		requestThread = new RequestThread();

		fixRecordThread = new FixRecordThread();

		// A network type of 0 is treated as no connection; the screen still opens and only warns.
		if (CSTNet.getNetType(getApplicationContext()) == 0) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}

		// Created without a Looper, so it binds to the thread running onCreate, the main thread;
		// the worker threads check it for null before posting.
		handler = new UIHandler();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBack();
			break;
		case R.id.cancelbutton:
			// Marks the pending change as "invalid enquiry"; the request is sent only when the
			// popup's send button is pressed.
			priceStatus = 2;//无效询价
			initPopupWindow(this, goback);
			break;
		case R.id.okbutton:
			// Every coverage flag equal to "2", including getSan, which is not displayed here,
			// means there is nothing to quote, so the screen stays open and shows a toast.
			if(saleWorkBenchPriceEnquiryListItem.getChengyuan().equals("2")
			&&saleWorkBenchPriceEnquiryListItem.getChesun().equals("2")
			&&saleWorkBenchPriceEnquiryListItem.getDaoqiang().equals("2")
			&&saleWorkBenchPriceEnquiryListItem.getBoli().equals("2")
			&&saleWorkBenchPriceEnquiryListItem.getSan().equals("2")
			&&saleWorkBenchPriceEnquiryListItem.getBuji().equals("2")
			&&saleWorkBenchPriceEnquiryListItem.getZiran().equals("2")
			&&saleWorkBenchPriceEnquiryListItem.getXinzen().equals("2")
			&&saleWorkBenchPriceEnquiryListItem.getJinshen().equals("2")
			&&saleWorkBenchPriceEnquiryListItem.getHuahen().equals("2")
			&&saleWorkBenchPriceEnquiryListItem.getFadongji().equals("2")
			&&saleWorkBenchPriceEnquiryListItem.getJiaoqiang().equals("2")
					){
				Toast.makeText(
						getApplicationContext(),
						"亲，没有险种可报价", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Passes the full item and the account result on, then finishes, so going back from
			// the quote screen does not return here.
			gotoNext = true;
			Intent intent = new Intent(getApplicationContext(),
					PriceInsuranceBaoJiaActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("pricetype", priceType);
			bundle.putInt("position", position);
			bundle.putString("fromin", "reportshouhou");
			bundle.putSerializable("returnResult", returnResult);
			bundle.putSerializable("saleWorkBenchPriceEnquiryListItem",
					saleWorkBenchPriceEnquiryListItem);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			finish();
			break;
		case R.id.callphoneicon:
			gotoNext = true;
			// Uses the same three empty-phone checks as initData; the dialog names the contact
			// only when one is present.
			if (saleWorkBenchPriceEnquiryListItem.getPhone() != null
					&& !saleWorkBenchPriceEnquiryListItem.getPhone().equals("")
					&& !saleWorkBenchPriceEnquiryListItem.getPhone().equals("null")) {
				MobclickAgent.onEvent(this,
						"PriceInsuranceDetailActivity_callclick");
				DialogTips dialog;
				if (saleWorkBenchPriceEnquiryListItem.getContact() != null) {
					dialog = new DialogTips(
							this,
							"亲，是否拨打"
									+ saleWorkBenchPriceEnquiryListItem
											.getContact() + "的手机号："
									+ saleWorkBenchPriceEnquiryListItem.getPhone(),
							"确定", "取消", "提示", true);
				} else {
					dialog = new DialogTips(this, "亲，是否拨打手机号："
							+ saleWorkBenchPriceEnquiryListItem.getPhone(),
							"确定", "取消", "提示", true);
				}
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						String str_uri = "tel:"
								+ saleWorkBenchPriceEnquiryListItem.getPhone();
						// ACTION_CALL dials straight away rather than opening the dialer, and it
						// needs call permission at runtime.
						gotoNext = true;
						Intent callintent = new Intent(Intent.ACTION_CALL, Uri
								.parse(str_uri));
						startActivity(callintent);
					}
				});
				dialog.show();
			}
			break;
		case R.id.userpic:
			MobclickAgent.onEvent(this, "PriceInsuranceDetailActivity_userpicclick");
			gotoNext = true;
			// Opens the customer-data screen for this item's uid; this screen stays in the back
			// stack.
			Intent callintent = new Intent(getApplicationContext(),
					CSTReportServiceGuestDataActivity.class);
			Bundle bundles = new Bundle();
			bundles.putString("reporttype", "shouhou");
			bundles.putString("uid", saleWorkBenchPriceEnquiryListItem.getUid());
			bundles.putSerializable("returnResult", returnResult);
			callintent.putExtras(bundles);
			startActivity(callintent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);

			break;
		case R.id.beizhu_ll:
			gotoNext = true;
			// The remarks screen receives the current remarks together with the item's uid and id.
			Intent beizhuintent = new Intent(getApplicationContext(),
					ReportServiceGuestBeiZhuActivity.class);
			Bundle beizhubundle = new Bundle();
			beizhubundle.putString("remarks", remarks);
			beizhubundle.putInt("pricetype", priceType);
			beizhubundle.putString("uid", saleWorkBenchPriceEnquiryListItem.getUid());
			beizhubundle.putString("id", saleWorkBenchPriceEnquiryListItem.getId());
			beizhubundle.putString("reporttype", "priceinsurance");
			beizhubundle.putSerializable("returnResult", returnResult);
			beizhuintent.putExtras(beizhubundle);
			startActivity(beizhuintent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);

			break;
		case R.id.buystatus_ll:
			gotoNext = true;
			// Like the ok button, this finishes the current screen after opening the purchase-date
			// screen.
			Intent buyintent = new Intent(getApplicationContext(),
					SettingInsuranceDayActivity.class);
			Bundle buybundle = new Bundle();
			buybundle.putInt("pricetype", priceType);
			buybundle.putInt("position", position);
			buybundle.putString("reporttype", "priceinsurance");
			buybundle.putString("fromin", "reportshouhou");
			buybundle.putSerializable("saleWorkBenchPriceEnquiryListItem",
					saleWorkBenchPriceEnquiryListItem);
			buybundle.putSerializable("returnResult", returnResult);
			buyintent.putExtras(buybundle);
			startActivity(buyintent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			finish();

			break;
		}
	}

	/**
	 * Back is routed through onBack, and the true return stops the default key handling from
	 * running a second time.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void onBack() {
		onBackPressed();
	}

	/**
	 * Clears gotoNext so a later pause that is not caused by a click here counts as going back.
	 */
	protected void onResume() {
		super.onResume();
		// 友盟页面初始化
		MobclickAgent.onResume(this);
		gotoNext = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟页面统计
		MobclickAgent.onPause(this);

		// The forward slide plays when a click here opened another screen, and the back slide
		// plays otherwise; the flag is then cleared so it affects only this one pause.
		if (gotoNext)
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		else
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		gotoNext = false;
	}

	/**
	 * Builds a new full-screen popup each time it is called and replaces mPopupWindow, so the send
	 * handlers and the replies act on the newest one.
	 */
	private void initPopupWindow(Context context, View anchor) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.cstguestaskpriceenquiry, null);

		mPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT);
		// Gives the popup a transparent background, so the screen behind it stays visible.
		ColorDrawable dw = new ColorDrawable(0);
		this.mPopupWindow.setBackgroundDrawable(dw);
		// 设置弹出窗体外部可点击
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimTop);
		mPopupWindow.update();

		// 激活点击事件
		mPopupWindow.setTouchable(true);

		// The popup is made focusable before it is shown so its text field can take keyboard
		// input.
		mPopupWindow.setFocusable(true);

		// 输入法弹出时调整窗体大小
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(anchor, Gravity.TOP, 0, 0);
			mPopupWindow.setFocusable(false);
		}

		view.setFocusable(true);

		// 吸收弹窗内容区域的点击，不做处理
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});

		titletv = (TextView) view.findViewById(R.id.titlename);
		close = (ImageButton) view.findViewById(R.id.close);
		sendpriceButton = (Button) view.findViewById(R.id.sendprice_btn);

		close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mPopupWindow.dismiss();

			}
		});

		// The listener reads baojiaEditText only when clicked, after the assignment below has run.
		// The trimmed text becomes both the log content and the remark shown after a successful
		// status update.
		sendpriceButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				price = baojiaEditText.getText().toString().trim();
				postStatusToServer();
			}
		});

		baojiaEditText = (EditText) view.findViewById(R.id.baojia_et);

		
		titletv.setText("设为无效");
		// The hint marking the note as optional is shown only for pending enquiries.
		if(priceType==0)
			baojiaEditText.setHint("(选填)为此用户添加备注");
	}

	/**
	 * Starts the status update and the log entry together, each under its own busy flag. Both
	 * share one progress bar, so whichever reply arrives first hides it.
	 */
	private void postStatusToServer() {
		// 发送到服务器数据
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				new Thread(requestThread).start();
			}

			if (!fixbusy) {
				fixbusy = true;
				progressBar.setVisibility(View.VISIBLE);
				new Thread(fixRecordThread).start();
			}

		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts a log entry with type "1", the "【无效询价】" prefix and the user name read from default
	 * preferences (empty if unset). The message is always sent from finally, with code 16 after a
	 * reply is parsed or 30 with the exception text.
	 */
	class FixRecordThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=aaddlog";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("id",
						saleWorkBenchPriceEnquiryListItem.getId()));
				parames.add(new BasicNameValuePair("uid",
						saleWorkBenchPriceEnquiryListItem.getUid()));
				parames.add(new BasicNameValuePair("type", "1"));

				// An empty or blank note is sent as "无备注" (no remarks), so the log content is
				// never empty.
				if (price == null || price.trim().equals("")) {
					parames.add(new BasicNameValuePair("content", "无备注"));;
				} else {
					parames.add(new BasicNameValuePair("content", price));;
				}

				parames.add(new BasicNameValuePair("prefix", "【无效询价】"));

				SharedPreferences sPreferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String userName = sPreferences.getString("name", "");

				parames.add(new BasicNameValuePair("name", userName));

				String temp = Netlibrary.PostData2Url(api, parames);
				fixBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 16;
				return;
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
	 * Posts the enquiry id with priceStatus as "type". As in the log request, the return inside
	 * try still runs finally, so the handler gets code 4 or code 30.
	 */
	class RequestThread implements Runnable {

		@Override
		public void run() {

			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=op&code=xjupdate";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();

			
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("id",
						saleWorkBenchPriceEnquiryListItem.getId()));
				parames.add(new BasicNameValuePair("type", String
						.valueOf(priceStatus)));

				String temp = Netlibrary.PostData2Url(api, parames);

				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 4;
				return;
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
	 * Runs on the main thread, so both workers' results are turned into view changes here.
	 */
	class UIHandler extends Handler {
		public UIHandler() {

		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {

			// A reply counts as successful only when it has a sys part whose ret is 100; otherwise
			// the request-error toast is shown.
			case 4:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}

				if (sendFeedBackReturn.getSys() != null
						&& 100 == sendFeedBackReturn.getSys().getRet()) {

					fix_ll.setVisibility(View.GONE);

					// For a quote, the quote section shows the entered text. For an invalid
					// enquiry, the popup closes and the status and remarks sections show the new
					// state with the entered note.
					if (priceStatus == 1) {//已报价
						baojia_ll.setVisibility(View.VISIBLE);
						weibaojia_tv.setText(price);
					} else if (priceStatus == 2) {
						if (mPopupWindow != null)
							mPopupWindow.dismiss();
						beizhu_ll.setVisibility(View.VISIBLE);
						gueststatus_ll.setVisibility(View.VISIBLE);
						fix_tv.setText("无效询价");
						beizhu_tv.setText(price);
					}

				} else {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
				}

				break;

			// A successful log reply only closes the popup; the status views are changed only by
			// the reply to code 4.
			case 16:
				fixbusy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}

				if (fixBackReturn.getSys() != null
						&& 100 == fixBackReturn.getSys().getRet()) {
					if (mPopupWindow != null)
						mPopupWindow.dismiss();

				} else {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
				}

				break;

			// Either worker can report failure, and the code does not tell which one, so both busy
			// flags are cleared and the next send retries both requests.
			case 30:
				busy = false;
				fixbusy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;

			}

		}
	}
}
