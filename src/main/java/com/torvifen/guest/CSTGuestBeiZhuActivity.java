/*
 * Collects a follow-up note for one customer item, posts it to a server and shows a paged list of
 * earlier follow-up records for the same item. onCreate builds the views, and initData reads the
 * intent extras and starts FixRecordThread to fetch page index. The send button starts
 * RequestThread to post the note. Each worker stores its parsed reply in a field and posts a
 * message to UIHandler on the main thread: code 4 for the post, 16 for a records page, 30 for any
 * exception. The handler then updates the views or navigates to a detail screen chosen by
 * reporttype and the stored role code; onBack picks its target the same way.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.SameGenJinJiLuListViewAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.FixRecord;
import com.torvifen.model.FixRecordReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.saleworkbench.AppointAndEnquiryDetailActivity;
import com.torvifen.saleworkbench.ReportAppointAndEnquiryDetailActivity;
import com.torvifen.saleworkbench.SuperAppointAndEnquiryDetailActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CSTGuestBeiZhuActivity extends Activity implements View.OnClickListener{

	private ImageButton goback;
	private Button sendbeizhuButton;
	private ScrollView scroll_sv;
	
	/**
	 * Trimmed note text, captured in onClick before RequestThread starts and read by that thread
	 * as the content parameter.
	 */
	private String beizhu;
	private EditText beizhuEditText;
	
	private com.torvifen.view.CustomListView jiluListView;
	private ProgressBar progressBar;
 	
	/**
	 * Set while a note post is in flight so repeated taps start no second request; cleared by the
	 * handler on message 4 or 30.
	 */
	private boolean busy=false;
	private String uid,id;
	
	private SaleWorkBenchPriceEnquiryListItem saleWorkBenchPriceEnquiryListItem;
	
	private SaleWorkBenchDriveAppointListItem saleWorkBenchDriveAppointListItem;
	
	private SendFeedBackReturn sendFeedBackReturn; 
	
	private UIHandler handler; 
	private RequestThread requestThread;
	private FixRecordThread fixRecordThread;
	
	/**
	 * reporttype selects the request type, which item extra is read and which screen onBack and a
	 * successful post go to; remarks is the value saveGuestBeiZhu writes to preferences.
	 */
	private String reporttype,remarks;
	
	private SaleReportUserReportItem reportListItem;
	private String roleCode,count,rtype,stype;
	
	/**
	 * Written by FixRecordThread on its worker thread and read only in the handler after message
	 * 16 arrives, so the message hand-off orders the write before the read.
	 */
	private FixRecordReturn fixRecordReturn;
	private TextView genjitv;
	private SameGenJinJiLuListViewAdapter genJinJiLuListViewAdapter;
	/**
	 * Every record fetched so far, in page order; load-more pages are appended here and shown
	 * through a new adapter.
	 */
	private ArrayList<FixRecord> allitemsList= new ArrayList<FixRecord>();
	/**
	 * One-based page number sent as the page parameter; raised before each load-more fetch and
	 * lowered again when that fetch fails.
	 */
	private int index=1;
	private boolean fixbusy;
	/**
	 * onbottomrefresh marks the current fetch as a load-more, which changes the adapter source and
	 * list position in the handler.
	 */
	private boolean ontoprefresh,onbottomrefresh;
	private MainReturn returnResult; 
	
	private boolean gotoNext = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.cstguestbeizhu);
		 initView();
		 initData();
	}
	
	private void initView() {
		goback=(ImageButton)findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		sendbeizhuButton=(Button)findViewById(R.id.sendbeizhu_btn);
		
		goback.setOnClickListener(this);
		sendbeizhuButton.setOnClickListener(this);
		
		sendbeizhuButton.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night);
		sendbeizhuButton.setEnabled(false);
		
		scroll_sv=(ScrollView)findViewById(R.id.scroll_sv);
		genjitv=(TextView)findViewById(R.id.genjinjilu);
		beizhuEditText=(EditText)findViewById(R.id.beizhu_et);

		jiluListView=(com.torvifen.view.CustomListView)findViewById(R.id.jilulistView);
		jiluListView.setCanRefresh(false);

		progressBar=(ProgressBar)findViewById(R.id.login_processbar);
	}
	
	
	/**
	 * Gives the list a fixed height so it can sit inside the ScrollView: height is count × 150 ×
	 * density / 2. For example 5 rows at density 2.0 give 5 × 150 × 1 = 750 px, and at density 3.0
	 * give 1125 px.
	 */
	private void addListView() {
		int size = jiluListView.getCount();
		
		DisplayMetrics metric=new DisplayMetrics();  
		WindowManager manager=(WindowManager)getSystemService(WINDOW_SERVICE);  
		Display display = manager.getDefaultDisplay();
		display.getMetrics(metric);
		
		float densityd = metric.density;
		int newheight ;
		
		double d = densityd/2;
		newheight =(int) (size*150*d);
		
		ViewGroup.LayoutParams params = jiluListView.getLayoutParams();
		params.height = newheight;//只要自己设定父窗口的高就行了
		
		jiluListView.setLayoutParams(params);
		// On touch-down the parent ScrollView is told not to intercept, so drags scroll the list;
		// ACTION_CANCEL hands interception back, and other actions leave it unchanged. Returning
		// false lets the list still handle the event.
		jiluListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setParentScrollAble(false);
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
	
	private void setParentScrollAble(boolean flag) {
		scroll_sv.requestDisallowInterceptTouchEvent(!flag);// 这里的parentView是listview的父view
	}
	
	/**
	 * Needs an intent with extras and a non-null reporttype, or the equals calls below throw.
	 * Reads the keys, picks the item type, wires the text watcher and creates the workers and
	 * handler before the first fetch starts.
	 */
	public void initData() {
		uid=getIntent().getExtras().getString("uid");
		id=getIntent().getExtras().getString("id");
		reporttype=getIntent().getExtras().getString("reporttype");
		
		returnResult=(MainReturn) getIntent().getExtras().getSerializable("returnResult");
		
		// Role code comes from default preferences, falling back to an empty string, so a missing
		// value takes the non-"3" paths here and in onBack.
		roleCode=PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("rolecode", "");
		
		if(roleCode.equals("3")){
			reportListItem=(SaleReportUserReportItem) getIntent().getExtras().getSerializable("saleReportUserReportItem");
			count=getIntent().getExtras().getString("count");
			
			rtype=getIntent().getExtras().getString("rtype");
			stype=getIntent().getExtras().getString("stype");
		}
		
		
		// Both enquiry types read the price-enquiry item; every other reporttype reads a
		// drive-appointment item from the same extra key.
		if(reporttype.equals("priceenquiry") || reporttype.equals("superpriceenquiry")){
			saleWorkBenchPriceEnquiryListItem=(SaleWorkBenchPriceEnquiryListItem) getIntent().getExtras().getSerializable("saleWorkBenchPriceEnquiryListItem");
		}else {
			saleWorkBenchDriveAppointListItem=(SaleWorkBenchDriveAppointListItem) getIntent().getExtras().getSerializable("saleWorkBenchPriceEnquiryListItem");
		}
		
		remarks=getIntent().getExtras().getString("remarks");
		if(remarks != null && !remarks.equals("null")){
		}
		
		// Puts the cursor after any existing text in the field.
		beizhuEditText.setSelection(beizhuEditText.length());
		
		beizhuEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Enables the button once the trimmed text is non-empty; clearing the text later
				// does not disable it again, so onClick repeats the empty check.
				if(s.toString().trim()!=null && !s.toString().trim().equals("")){
					sendbeizhuButton.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_enlargeroadmap_road_name);
					sendbeizhuButton.setEnabled(true);
				}
			}
		});
		
		
		requestThread=new RequestThread();
		fixRecordThread=new FixRecordThread();
		// Created here on the main thread, so the no-argument constructor binds it to the main
		// looper and handleMessage can touch views.
		handler=new UIHandler(); 
		
		// A zero network type shows the neterror toast and no fetch starts; otherwise fixbusy
		// stops a second concurrent first-page fetch.
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if(!fixbusy){
				fixbusy=true;
				progressBar.setVisibility(View.VISIBLE);
				new Thread(fixRecordThread).start();
			}
		}else {
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			
			 onBack();
			
		
			break;
		case R.id.sendbeizhu_btn:
			
			// Text is trimmed here, so a note of only spaces counts as empty and shows the
			// inputerror toast.
			beizhu=beizhuEditText.getText().toString().trim();
			if(beizhu==null||beizhu.equals("")){
				Toast.makeText(getApplicationContext(), getString(R.string.inputerror), Toast.LENGTH_SHORT).show();
			}else {
				postBeiZhuToServer();
			}
			
			break;

		}
	}
	
	/**
	 * Posts the note as form fields aid, uid, prefix, id, type, content and name. type is 0 for
	 * xiaoshou, 1 for the two enquiry kinds, 2 for the two appointment kinds, and stays -1 for
	 * anything else.
	 */
	class RequestThread implements Runnable{
		public void run() {
			Message msg=new Message();
			
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=saddlog";

				int type=-1;
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				parames.add(new BasicNameValuePair("uid",uid));
				
				// xiaoshou sends no id. For example reporttype "superdriveappoint" with status
				// string "3" adds the prefix, the id and type 2; a status outside the listed
				// values adds no prefix.
				if(reporttype.equals("xiaoshou")){
					type=0;
					parames.add(new BasicNameValuePair("prefix","【跟进】"));
				}else if(reporttype.equals("priceenquiry")){
					type=1;
					// Plain types test getStatus while the super types below test getStatusString;
					// each listed status adds the same prefix.
					if(saleWorkBenchPriceEnquiryListItem.getStatus().equals("0")){
						parames.add(new BasicNameValuePair("prefix","【跟进】"));
					}else if(saleWorkBenchPriceEnquiryListItem.getStatus().equals("1")){
						parames.add(new BasicNameValuePair("prefix","【跟进】"));
					}else if(saleWorkBenchPriceEnquiryListItem.getStatus().equals("2")){
						parames.add(new BasicNameValuePair("prefix","【跟进】"));
					}
					
					parames.add(new BasicNameValuePair("id",id));
				}else if(reporttype.equals("superpriceenquiry")){
					type=1;
					if(saleWorkBenchPriceEnquiryListItem.getStatusString().equals("0")){
						parames.add(new BasicNameValuePair("prefix","【跟进】"));
					}else if(saleWorkBenchPriceEnquiryListItem.getStatusString().equals("1")){
						parames.add(new BasicNameValuePair("prefix","【跟进】"));
					}else if(saleWorkBenchPriceEnquiryListItem.getStatusString().equals("2")){
						parames.add(new BasicNameValuePair("prefix","【跟进】"));
					}
					
					parames.add(new BasicNameValuePair("id",id));
				}
				else if(reporttype.equals("superdriveappoint")){
					type=2;
					
					if(saleWorkBenchDriveAppointListItem.getStatusString().equals("0")){
						parames.add(new BasicNameValuePair("prefix","【跟进】"));
					}else if(saleWorkBenchDriveAppointListItem.getStatusString().equals("1")){
						parames.add(new BasicNameValuePair("prefix","【跟进】"));
					}else if(saleWorkBenchDriveAppointListItem.getStatusString().equals("2")){
						parames.add(new BasicNameValuePair("prefix","【跟进】"));
					}else if(saleWorkBenchDriveAppointListItem.getStatusString().equals("3")){
						parames.add(new BasicNameValuePair("prefix","【跟进】"));
					}else if(saleWorkBenchDriveAppointListItem.getStatusString().equals("4")){
						parames.add(new BasicNameValuePair("prefix","【跟进】"));
					}
					
					parames.add(new BasicNameValuePair("id",id));
				}else if(reporttype.equals("driveappoint")){
					type=2;
					
					if(saleWorkBenchDriveAppointListItem.getStatus().equals("0")){
						parames.add(new BasicNameValuePair("prefix","【跟进】"));
					}else if(saleWorkBenchDriveAppointListItem.getStatus().equals("1")){
						parames.add(new BasicNameValuePair("prefix","【跟进】"));
					}else if(saleWorkBenchDriveAppointListItem.getStatus().equals("2")){
						parames.add(new BasicNameValuePair("prefix","【跟进】"));
					}else if(saleWorkBenchDriveAppointListItem.getStatus().equals("3")){
						parames.add(new BasicNameValuePair("prefix","【跟进】"));
					}else if(saleWorkBenchDriveAppointListItem.getStatus().equals("4")){
						parames.add(new BasicNameValuePair("prefix","【跟进】"));
					}
					
					parames.add(new BasicNameValuePair("id",id));
				}
				
				parames.add(new BasicNameValuePair("type",type+""));
				parames.add(new BasicNameValuePair("content",beizhu));
				String userName=PreferenceManager.getDefaultSharedPreferences(
						getApplicationContext()).getString("name", "");
				parames.add(new BasicNameValuePair("name",userName));
				String temp=Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what=4;
			} catch (Exception cttce) {
				msg.obj=cttce.getMessage();
				msg.what=30;
				return;
			}finally{
				if(handler!=null){
				handler.sendMessage(msg);}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through onBack and consumed by returning true, so the default finish does
		// not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				
			onBack();
			
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Saves remarks, then opens the screen that matches reporttype and the role code and finishes
	 * this one. The pricetype values parse the item status with Integer.valueOf, so a non-numeric
	 * status throws NumberFormatException here.
	 */
	private void onBack(){
		
		
		saveGuestBeiZhu();
		
		Intent intent ;
		Bundle bundle ;
		
		if(reporttype.equals("xiaoshou")){
			intent = new Intent(getApplicationContext(),CSTGuestDataActivity.class);
			
			bundle =new Bundle();
			bundle.putString("uid",uid);
			
			bundle.putSerializable("returnResult",returnResult);
		} else if(reporttype.equals("superpriceenquiry")){
			intent = new Intent(getApplicationContext(),SuperAppointAndEnquiryDetailActivity.class);
			bundle =new Bundle();
			bundle.putInt("pricetype", Integer.valueOf(saleWorkBenchPriceEnquiryListItem.getStatusString()));
			bundle.putSerializable("saleWorkBenchPriceEnquiryListItem",saleWorkBenchPriceEnquiryListItem);
			bundle.putSerializable("returnResult",returnResult);
			bundle.putString("reporttype","priceenquiry");
			bundle.putInt("position", 0);
			bundle.putString("remarks", "");
		} else if(reporttype.equals("superdriveappoint")){
			intent = new Intent(getApplicationContext(),SuperAppointAndEnquiryDetailActivity.class);
			bundle =new Bundle();
			bundle.putInt("pricetype", Integer.valueOf(saleWorkBenchDriveAppointListItem.getStatusString()));
			// The drive-appointment item is stored under the same extra key initData reads it
			// from.
			bundle.putSerializable("saleWorkBenchPriceEnquiryListItem",saleWorkBenchDriveAppointListItem);
			bundle.putSerializable("returnResult",returnResult);
			bundle.putString("reporttype","driveappoint");
			bundle.putInt("position", 0);
			bundle.putString("remarks", "");
		}else {
			 bundle =new Bundle();
			 
			 // Role "3" goes to the report detail screen and carries the report extras read in
			 // initData; other roles go to the plain detail screen with a pricetype.
			 if(roleCode.equals("3")){
				 intent = new Intent(getApplicationContext(),ReportAppointAndEnquiryDetailActivity.class);
				 
				 bundle.putString("stype",stype);
				 bundle.putString("rtype",rtype);
				bundle.putSerializable("saleReportUserReportItem", reportListItem);
				bundle.putString("count",count);
			 }else {
				 intent = new Intent(getApplicationContext(),AppointAndEnquiryDetailActivity.class);
			 }
			if(reporttype.equals("priceenquiry")){
				if(!roleCode.equals("3")){
					bundle.putInt("pricetype", Integer.valueOf(saleWorkBenchPriceEnquiryListItem.getStatus()));
				}
				bundle.putSerializable("saleWorkBenchPriceEnquiryListItem",saleWorkBenchPriceEnquiryListItem);
				bundle.putSerializable("returnResult",returnResult);
			}else {
				if(!roleCode.equals("3")){
					bundle.putInt("pricetype", Integer.valueOf(saleWorkBenchDriveAppointListItem.getStatus()));
				}
				bundle.putSerializable("saleWorkBenchPriceEnquiryListItem",saleWorkBenchDriveAppointListItem);
				bundle.putSerializable("returnResult",returnResult);
			}
			bundle.putString("reporttype",reporttype);
		}
		
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Writes remarks to default preferences under "remarks"; commit writes synchronously on the
	 * calling thread.
	 */
	private void saveGuestBeiZhu(){
		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sprefs.edit();
		editor.putString("remarks", remarks);
		editor.commit();
		
	}
	
	
	/**
	 * Fetches one page of follow-up records for uid and aid. Non-xiaoshou types add type 1 for
	 * enquiries or 2 for appointments plus the item id, and page carries the current index.
	 */
	class FixRecordThread implements Runnable{
		public void run() {
			Message msg=new Message();
			
			try {
				String api="http://203.0.113.10/5/index.php?mod=user&code=slog";
				
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("uid",uid));
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				if(!reporttype.equals("xiaoshou")){
				if(reporttype.equals("priceenquiry")||reporttype.equals("superpriceenquiry")){
					parames.add(new BasicNameValuePair("type","1"));
					parames.add(new BasicNameValuePair("id",id));
				}else {
					parames.add(new BasicNameValuePair("type","2"));
					parames.add(new BasicNameValuePair("id",id));
				}
				}
				
				parames.add(new BasicNameValuePair("page",index+""));
				
				String temp=Netlibrary.PostData2Url(api, parames);
				fixRecordReturn= JsonHelper.toFixRecordReturn(temp);
				msg.what=16;
			} catch (Exception cttce) {
				msg.obj=cttce.getMessage();
				msg.what=30;
				return;
			}finally{
				if(handler!=null){
				handler.sendMessage(msg);}
			}
		}
	}

	
	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler {
		public UIHandler() {}
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		/**
		 * Runs on the main thread for each worker message. Codes 4 and 16 read the reply field the
		 * matching worker just wrote; 30 reports any failure.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy=false;
				progressBar.setVisibility(View.GONE);
				
				// A reply counts as success only when its sys part is present and its ret equals
				// 100; anything else shows requesterror and clears busy so the user can send
				// again.
				if(sendFeedBackReturn.getSys() !=null && 100 == sendFeedBackReturn.getSys().getRet()){
					if(reporttype.equals("xiaoshou")){
						Intent intent = new Intent(getApplicationContext(),CSTGuestDataActivity.class);
						Bundle bundle =new Bundle();
						
							bundle.putString("uid",uid);
							bundle.putSerializable("returnResult",returnResult);
						
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						break;
					}else if(reporttype.equals("superpriceenquiry")){
						
						// The sent note becomes the saved remarks before this screen finishes.
						remarks=beizhu;
						saveGuestBeiZhu();
						
						Intent intent = new Intent(getApplicationContext(),SuperAppointAndEnquiryDetailActivity.class);
						Bundle bundle =new Bundle();
						bundle.putInt("pricetype", Integer.valueOf(saleWorkBenchPriceEnquiryListItem.getStatusString()));
						bundle.putSerializable("saleWorkBenchPriceEnquiryListItem",saleWorkBenchPriceEnquiryListItem);
						bundle.putSerializable("returnResult",returnResult);
						bundle.putString("reporttype","priceenquiry");
						bundle.putInt("position", 0);
						bundle.putString("remarks", remarks);
						
						finish();
						break;
					}
					else if(reporttype.equals("superdriveappoint")){
						
						remarks=beizhu;
						saveGuestBeiZhu();
						
						Intent intent = new Intent(getApplicationContext(),SuperAppointAndEnquiryDetailActivity.class);
						Bundle bundle =new Bundle();
						bundle.putInt("pricetype", Integer.valueOf(saleWorkBenchDriveAppointListItem.getStatusString()));
						bundle.putSerializable("saleWorkBenchPriceEnquiryListItem",saleWorkBenchDriveAppointListItem);
						bundle.putSerializable("returnResult",returnResult);
						bundle.putString("reporttype","driveappoint");
						bundle.putInt("position", 0);
						bundle.putString("remarks", remarks);
						
						finish();
						break;
					}
					else {
						
						// On this path the detail screen gets pricetype 1 and an empty string in
						// place of the item, with reporttype passed through unchanged.
						remarks=beizhu;
						saveGuestBeiZhu();
						
						Intent intent;
						Bundle bundle =new Bundle();
						if(roleCode.equals("3")){
							intent = new Intent(getApplicationContext(),ReportAppointAndEnquiryDetailActivity.class);
							bundle.putString("stype",stype);
							bundle.putString("rtype",rtype);
							bundle.putSerializable("saleReportUserReportItem", reportListItem);
							bundle.putString("count",count);
						}else {
							 intent = new Intent(getApplicationContext(),AppointAndEnquiryDetailActivity.class);
						}
							if(reporttype.equals("priceenquiry")){
								bundle.putInt("pricetype", 1);
								bundle.putSerializable("saleWorkBenchPriceEnquiryListItem","");
								bundle.putSerializable("returnResult",returnResult);
							}else {
								bundle.putInt("pricetype", 1);
								bundle.putSerializable("saleWorkBenchPriceEnquiryListItem","");
								bundle.putSerializable("returnResult",returnResult);
							}
							
							bundle.putString("reporttype",reporttype);
							
							
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						break;
					}
					
				}else {
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				
				
			break;
			
		case 16:
			fixbusy=false;
			progressBar.setVisibility(View.GONE);
			
			// The same ret-100 rule decides success for a records page.
			if(fixRecordReturn.getSys() !=null && 100 == fixRecordReturn.getSys().getRet()){
				
				 // The placeholder text shows only when the first page is empty; an empty later
				 // page leaves it hidden.
				 if (fixRecordReturn.getItems().size() == 0 && index == 1) {
				    	genjitv.setText("暂无跟进记录");
				    	
				    } else {
				    	genjitv.setVisibility(View.GONE);
				    }
				
				for(int i= 0;i<fixRecordReturn.getItems().size();i++){
					allitemsList.add(fixRecordReturn.getItems().get(i));
				}
				
            	// A total under 20 turns load-more off; otherwise a listener is set that fetches
            	// the next page with a fresh worker and handler.
            	if (fixRecordReturn.getTotal() < 20) {
            		jiluListView.setCanLoadMore(false);
            	}else {
            		jiluListView.setCanLoadMore(true);
            		jiluListView.setOnLoadListener(new com.torvifen.view.CustomListView.OnLoadMoreListener() {
        				public void onLoadMore() {
        					
        					// The fixbusy check drops a load-more request while a fetch is still
        					// running.
        					if (CSTNet.getNetType(getApplicationContext()) != 0) {
        						if(!fixbusy){
        							fixbusy=true;
        							
        							fixRecordThread=new FixRecordThread();
        							
        							handler=new UIHandler(); 
        							
        							ontoprefresh=false;
        							onbottomrefresh=true;
        							
        							// The page number is raised here, before the fetch thread
        							// starts.
        							index++;
        							new Thread(fixRecordThread).start();
        						}
        					}else {
        						Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
        					}
        					
        				}
        			});
            	}
				
            	// A load-more shows all accumulated records and moves to allitemsList.size() minus
            	// total; with 40 records and a total of 20 it goes to position 20. A first load
            	// shows only this page's items from the top.
            	if(onbottomrefresh){
            		genJinJiLuListViewAdapter=new SameGenJinJiLuListViewAdapter(CSTGuestBeiZhuActivity.this, allitemsList);
                	jiluListView.setAdapter(genJinJiLuListViewAdapter);
            		
            		addListView();
            		jiluListView.setSelection(allitemsList.size()-fixRecordReturn.getTotal());
            	}else{
            		genJinJiLuListViewAdapter=new SameGenJinJiLuListViewAdapter(CSTGuestBeiZhuActivity.this, fixRecordReturn.getItems());
            		jiluListView.setAdapter(genJinJiLuListViewAdapter);
            		
            		
            		addListView();
            		jiluListView.setSelection(0);
            	}
				
				
            	if(ontoprefresh){
            		genJinJiLuListViewAdapter.notifyDataSetChanged();
            		jiluListView.onRefreshComplete();
            	}
            	
            	
            	if(onbottomrefresh){
                	genJinJiLuListViewAdapter.notifyDataSetChanged();
                	jiluListView.onLoadMoreComplete();
                }
				
				
			}else {
				Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				// Lowering index on a failed load-more makes the next attempt ask for the same
				// page again.
				if(onbottomrefresh){
					index--;
					jiluListView.onLoadMoreComplete();
				}
			}

			break;

			// Any exception in either worker ends up here. busy and fixbusy are cleared on
			// this path.
			case 30:
				// Index is rolled back only when a load-more fetch was pending, so a failed note
				// post leaves paging alone. For example a failed fetch of page 3 sets index back
				// to 2.
				if(fixbusy && onbottomrefresh){
					index--;
					jiluListView.onLoadMoreComplete();
				}
				busy=false;
				fixbusy=false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
			break;
			}
		}


	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the analytics call in onPause so the agent sees each visible span of this
		// screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
		// Picks the exit animation by gotoNext, then resets the flag so each pause starts from the
		// default transition.
		if(gotoNext ){
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		}else{
			 overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		gotoNext = false;
	}
	
	
	/**
	 * Needs a network connection and no post already in flight; the same requestThread Runnable is
	 * reused for every new Thread.
	 */
	private void postBeiZhuToServer(){
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if(!busy){
				busy=true;
				
				progressBar.setVisibility(View.VISIBLE);
				new Thread(requestThread).start();
			}
		}else {
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
		
	}

}
