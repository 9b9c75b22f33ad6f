/*
 * Shows a paged list of price enquiries and lets the user filter it by status and open one in a
 * detail screen. Each request runs a RequestThread on a new thread; the thread stores the parsed
 * reply in ir and posts message 4 or 30 to the current UIHandler. On the UI thread, the handler
 * sorts the items into one full list and three status lists, then binds an adapter for whichever
 * filter selectionType names. The busy flag, the page index and the two refresh flags are shared
 * state that the listeners set before a request and the handler reads afterwards. A handler must
 * exist before any thread starts, because the thread always sends its result to it.
 */
package com.torvifen.dealerreport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.adapter.DealerReportPriceEnquiryAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListReturn;
import com.torvifen.saleworkbench.GuestDataReportAppointAndEnquiryDetailActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 线索数据 经销商报表  明细界面
 *
 */
public class GuestDataDealerReportPriceEnquiryActivity extends Activity implements View.OnClickListener {
	/**
	 * Comes from the intent extras; it is sent as a request parameter and forwarded to the detail
	 * screen.
	 */
	private String uid;
	private String count;
	private String reportType;
	/**
	 * Supplies the aid request parameter and is forwarded to the detail screen.
	 */
	private MainReturn returnResult;
	
	//下一界面的标示
	private boolean gotoNext ;
	/**
	 * A new popup is built on each top-bar tap; the filter cases in onClick dismiss it, and they
	 * can only be reached through that popup's own views.
	 */
	private PopupWindow mPopupWindow;
	
	
	private TextView allcomment;
	private TextView goodcomment;
	private TextView midcomment;
	private TextView badcomment;
	
	/**
	 * Replaced on every request; each instance reads index and uid when it runs, not when it is
	 * created.
	 */
	RequestThread requestThread;
	/**
	 * The 1-based page number sent to the server: pull refresh resets it to 1, load-more adds 1,
	 * and a failed load-more subtracts that 1 again.
	 */
	private int index=1;
	/**
	 * Keeps only one request in flight: it is set before a thread starts and cleared by the
	 * handler on both outcomes, so taps during a request are ignored.
	 */
	private boolean busy;
	
	/**
	 * The handler that RequestThread posts its result to.
	 */
	UIHandler handler;
	/**
	 * Written on the worker thread and read by the handler only after message 4 arrives.
	 */
	private SaleWorkBenchPriceEnquiryListReturn ir;
	
	private TextView noData;
	private ProgressBar progressBar;
	private String stype,rtype;
	
	//顾客列表界面元素
	private CustomListView mCustomListView;
	private DealerReportPriceEnquiryAdapter adapter;
	
	/**
	 * The top bar; tapping it opens the status filter popup.
	 */
	private RelativeLayout topselectionType;
	//顶部改变类型标志
	private int selectionType = 0;

	/**
	 * Shown only when the first page comes back with no items.
	 */
	private View nodataView;
	
	//所有列表数据和按状态分类的列表数据
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> allitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> notfixitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();//待处理
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> hadsureitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();//已报价
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> hadcanceitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();//无效询价
	
	/**
	 * Inflated but never added to the list in this class.
	 */
	private View listview_header_title_view;
	private TextView historytv;
	private SaleReportUserReportItem reportListItem ;
	//返回按钮
	private ImageButton gobackButton;
	
	/**
	 * Set by pull refresh; tells the handler to clear the lists and finish the refresh animation.
	 */
	private boolean ontoprefresh;
	/**
	 * Set by load-more; tells the handler to keep the accumulated rows and finish the load-more
	 * animation.
	 */
	private boolean onbottomrefresh;
	
	private TextView title;
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Because && binds tighter than ||, the forward animation is used when either the
		// adapter's flag or gotoNext is set; both are then reset so the next pause plays the back
		// animation.
		if(adapter!=null && adapter.getGoToNext()|| gotoNext){
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, com.torvifen.managerclient.R.anim.push_left_out);	
		}else{
			overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in, com.torvifen.managerclient.R.anim.push_right_out);
		}
		if(adapter != null){
			adapter.setGoToNext(false);
		}
		gotoNext = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.torvifen.managerclient.R.layout.dealerreportpriceenquiry);
		
		// initView must run first, because initData uses progressBar and the request reads the
		// extras that initView stores.
		initView();
		initData();
				
	}
	//初始化控件
	private void initView(){
		// Every extra is read from getExtras(), so the activity expects to be started with a
		// bundle.
		uid = getIntent().getExtras().getString("uid");
		returnResult =  (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		reportListItem = (SaleReportUserReportItem) getIntent().getExtras().getSerializable("saleReportUserReportItem");
		count = getIntent().getExtras().getString("count");
		reportType = getIntent().getExtras().getString("reporttype");
		gobackButton = (ImageButton)findViewById(com.torvifen.managerclient.R.id.reply_back);
		gobackButton.setOnClickListener(this);
		nodataView = findViewById(com.torvifen.managerclient.R.id.nodata_view);
		progressBar = (ProgressBar)findViewById(com.torvifen.managerclient.R.id.login_processbar);
		topselectionType = (RelativeLayout)findViewById(com.torvifen.managerclient.R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
		
		title = (TextView)findViewById(com.torvifen.managerclient.R.id.reply_title);

		noData = (TextView)findViewById(com.torvifen.managerclient.R.id.reply_item_empty);
		
		listview_header_title_view =  LayoutInflater.from(getApplicationContext()).inflate(com.torvifen.managerclient.R.layout.listview_header_titleview, null);
		historytv = (TextView)listview_header_title_view.findViewById(com.torvifen.managerclient.R.id.history_text);
		
		mCustomListView = (CustomListView) findViewById(com.torvifen.managerclient.R.id.callListView);
		//listview下拉刷新
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener(){

			@Override
			public void onRefresh() {
				// A network type of 0 is treated as no connection, so no request is made.
				if(CSTNet.getNetType(GuestDataDealerReportPriceEnquiryActivity.this.getApplicationContext()) == 0){
					Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
				}else{
					if(!busy){
						busy=true;
						handler=new UIHandler();
						ontoprefresh=true;
						// Resetting to page 1 together with ontoprefresh makes the handler clear
						// all lists before adding the new rows.
						index=1;
						requestThread=new RequestThread();
						new Thread(requestThread).start();
					}
				}
			}
			
		});
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {		
				// The list's row 0 is its header, so only positions of 1 or more open a detail;
				// for example, position 3 maps to adapter item 2.
				if (position-1 > 0 || position-1 == 0) {
					gotoNext = true;
					SaleWorkBenchPriceEnquiryListItem itemClick = (SaleWorkBenchPriceEnquiryListItem) adapter.getItem(position-1);
					Intent intent = new Intent(GuestDataDealerReportPriceEnquiryActivity.this,GuestDataReportAppointAndEnquiryDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype", "priceenquiry");
					bundle.putString("remarks", "");
					bundle.putString("uid", uid);
					bundle.putInt("position", 0);
					bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", itemClick);
					bundle.putSerializable("returnResult", returnResult);
					bundle.putString("stype", stype);
					bundle.putString("rtype", rtype);
					bundle.putSerializable("saleReportUserReportItem", reportListItem);
					bundle.putString("count", count);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					// Reads a preference and discards the result.
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rolecode", "").equals("1");
				}
			}
			
		});
		
	}
	//数据
	public void initData() {
		// Created before any thread starts, so the thread's sendMessage in finally always has a
		// target.
		handler=new UIHandler();
		if(CSTNet.getNetType(this) == 0){
			Toast.makeText(this, getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
		}else{
			if(!busy){
				busy=true;
				// The progress bar is shown only for the first load; the handler hides it on both
				// outcomes.
				progressBar.setVisibility(View.VISIBLE);
				requestThread=new RequestThread();
				new Thread(requestThread).start();
			}
		}
	}
	@Override
	public void onClick(View v) {
		// One listener serves the back button, the top bar and the four popup options.
		switch(v.getId()){
		case com.torvifen.managerclient.R.id.xiaoshou_top_selection_type:
			Context context =this.getApplicationContext();
			initPopWindow(context,v);
			break;
		//全部
		case com.torvifen.managerclient.R.id.selection_one:
			title.setText("购车询价");
			mPopupWindow.dismiss();
			selectionType = 0;
			// Switching the filter only rebinds an existing list; no request is made.
			adapter = new DealerReportPriceEnquiryAdapter(GuestDataDealerReportPriceEnquiryActivity.this,allitemsList);
			mCustomListView.setAdapter(adapter);
			break;
			//待处理
		case com.torvifen.managerclient.R.id.selection_two:
			title.setText("待处理");
			mPopupWindow.dismiss();
			selectionType = 1;
			adapter = new DealerReportPriceEnquiryAdapter(GuestDataDealerReportPriceEnquiryActivity.this,notfixitemsList);
			mCustomListView.setAdapter(adapter);
			break;
			//已报价
		case com.torvifen.managerclient.R.id.selection_three:
			title.setText("已报价");
			mPopupWindow.dismiss();
			selectionType = 2;
			adapter = new DealerReportPriceEnquiryAdapter(GuestDataDealerReportPriceEnquiryActivity.this,hadsureitemsList);
			mCustomListView.setAdapter(adapter);
			break;
			//无效询价
		case com.torvifen.managerclient.R.id.selection_four:
			title.setText("无效询价");
			mPopupWindow.dismiss();
			selectionType = 3;
			adapter = new DealerReportPriceEnquiryAdapter(GuestDataDealerReportPriceEnquiryActivity.this,hadcanceitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		//返回按钮
		case com.torvifen.managerclient.R.id.reply_back:
			goBack();
			break;	
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is consumed and routed through goBack; every other key goes to the default
		// handling.
		boolean handle = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			break;
		default:
			handle = super.onKeyDown(keyCode, event);
			break;
		}

		return handle;
	}

	private void goBack() {
		onBackPressed();
	}
	
	//顶部选图弹出菜单
	private void initPopWindow(Context context, View view) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View popUpView = layoutInflater.inflate(
				com.torvifen.managerclient.R.layout.comment_selection_pop, null); // 引入弹窗布局

		mPopupWindow = new PopupWindow(popUpView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		ColorDrawable dw = new ColorDrawable(0000000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(com.torvifen.managerclient.R.style.popwin_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		// A freshly built popup is not yet showing, so this always shows it below the top bar.
		if (!mPopupWindow.isShowing()) {
			// 在控件下方显示
			mPopupWindow.showAsDropDown(view, 0, 0);
			mPopupWindow.setFocusable(false);
		}
		

		// 状态选择
		allcomment = (TextView) popUpView.findViewById(com.torvifen.managerclient.R.id.selection_one);
		// The popup labels are set here; each option routes back to onClick by its view id.
		allcomment.setText("全部");
		allcomment.setOnClickListener(this);
		goodcomment = (TextView) popUpView.findViewById(com.torvifen.managerclient.R.id.selection_two);
		goodcomment.setText("待处理");
		goodcomment.setOnClickListener(this);
		midcomment = (TextView) popUpView.findViewById(com.torvifen.managerclient.R.id.selection_three);
		midcomment.setText("已报价");
		midcomment.setOnClickListener(this);
		badcomment = (TextView) popUpView.findViewById(com.torvifen.managerclient.R.id.selection_four);
		badcomment.setText("无效询价");
		badcomment.setOnClickListener(this);
	}
	//线程处理
	class RequestThread implements Runnable{
		@Override
		public void run() {
			// The message is filled in the try or the catch and always sent from finally: what 4
			// means success, and what 30 means failure with the exception text in obj.
			Message msg=new Message();
			try {
				String api="http://203.0.113.10/5/index.php?mod=ask&code=list";
				List<NameValuePair> parames=new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				parames.add(new BasicNameValuePair("uid",uid));
				// The stype sent to the server is always "2"; the stype field is not used here.
				parames.add(new BasicNameValuePair("stype","2"));
				parames.add(new BasicNameValuePair("page",index+""));
				String temp=Netlibrary.PostData2Url(api,parames);
				// A parse failure also throws, so it ends up as message 30 like a network error.
				ir= JsonHelper.toSaleWorkBenchPriceEnquiryListReturn(temp);
				msg.what=4;
			} catch (Exception e) {
				msg.obj=e.getMessage();
				msg.what=30;
			}finally{
				handler.sendMessage(msg);
			}
		}
	}
	//列表加载
	class UIHandler extends Handler{

		public UIHandler(){
			super();
		}
		
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Runs on the UI thread, because the handler is built on that thread with the
			// no-argument constructor.
			switch(msg.what) {
			case 4:
				busy=false;
							
				if(progressBar!=null){
					progressBar.setVisibility(View.INVISIBLE);
				}
				// Only ret 100 counts as success; any other value, or a missing sys, finishes the
				// animations, rolls back a load-more page and shows a request error.
				if (ir.getSys() != null && ir.getSys().getRet() == 100) {
					if (ontoprefresh) {
						allitemsList.clear();
						notfixitemsList.clear();
						hadsureitemsList.clear();
						hadcanceitemsList.clear();

					}
					// An empty later page keeps the no-data view hidden, so rows already loaded
					// stay visible.
					if (ir.getItems().size() == 0 && index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					
					for (int i = 0; i < ir.getItems().size(); i++) {
						allitemsList.add(ir.getItems().get(i));
						// Status is matched against three fixed strings; an item with any other
						// status appears only in the full list.
						if (ir.getItems().get(i).getStatus().equals("待处理")) {
							notfixitemsList.add(ir.getItems().get(i));
						}
						if (ir.getItems().get(i).getStatus().equals("已报价")) {
							hadsureitemsList.add(ir.getItems().get(i));
						}
						if (ir.getItems().get(i).getStatus().equals("无效询价")) {
							hadcanceitemsList.add(ir.getItems().get(i));
						}
					}

					// With a total below 20 paging stops; for example, 12 disables load-more,
					// while 20 enables it and installs a new load-more listener after each
					// success.
					if(ir.getTotal() < 20){
						mCustomListView.setCanLoadMore(false);
					}else{
						//添加listview加载更多
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener(){
							@Override
							public void onLoadMore() {
								if(CSTNet.getNetType(GuestDataDealerReportPriceEnquiryActivity.this.getApplicationContext()) == 0){
									Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
								}else{
									if(!busy){
										busy=true;
										handler=new UIHandler();
										ontoprefresh=false;
										onbottomrefresh=true;
										// Advanced before the thread starts; a failure rolls it
										// back so the next try asks for the same page again.
										index=index+1;	
										requestThread=new RequestThread();
										new Thread(requestThread).start();
									}
								}
							}
						});
					}
					// After load-more the adapter is rebuilt over the accumulated list and
					// scrolled by size minus total; for example, 40 rows with a total of 20
					// selects row 20, the first row of the new page.
					if (onbottomrefresh) {
						if (selectionType ==0) {
							adapter=new DealerReportPriceEnquiryAdapter(GuestDataDealerReportPriceEnquiryActivity.this,allitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(allitemsList.size()-ir.getTotal());
						}else if(selectionType ==1){
							adapter=new DealerReportPriceEnquiryAdapter(GuestDataDealerReportPriceEnquiryActivity.this,notfixitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(notfixitemsList.size()-ir.getTotal());
						}else if(selectionType ==2){
							adapter=new DealerReportPriceEnquiryAdapter(GuestDataDealerReportPriceEnquiryActivity.this,hadsureitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(hadsureitemsList.size()-ir.getTotal());
						}else if(selectionType ==3){
							adapter=new DealerReportPriceEnquiryAdapter(GuestDataDealerReportPriceEnquiryActivity.this,hadcanceitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(hadcanceitemsList.size()-ir.getTotal());
						}
						
					} else {
						// After the first load or a refresh, the view returns to the top; the
						// "all" filter binds this response's items directly.
						if (selectionType ==0) {
							adapter=new DealerReportPriceEnquiryAdapter(GuestDataDealerReportPriceEnquiryActivity.this,ir.getItems());
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}else if(selectionType ==1){
							adapter=new DealerReportPriceEnquiryAdapter(GuestDataDealerReportPriceEnquiryActivity.this,notfixitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}else if(selectionType ==2){
							adapter=new DealerReportPriceEnquiryAdapter(GuestDataDealerReportPriceEnquiryActivity.this,hadsureitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}else if(selectionType ==3){
							adapter=new DealerReportPriceEnquiryAdapter(GuestDataDealerReportPriceEnquiryActivity.this,hadcanceitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}
					}
					
					//刷新
					if(ontoprefresh){
						// The refresh animation is finished only after the new adapter is bound.
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					//加载更多
					if(onbottomrefresh){
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}
				}else {
					if(ontoprefresh){
						mCustomListView.onRefreshComplete();
					}
					if(onbottomrefresh){
						mCustomListView.onLoadMoreComplete();
					}
					// Undoes only a load-more increment; a pull refresh already set the page back
					// to 1.
					if(onbottomrefresh && !ontoprefresh){
						index--;
					}
					Toast.makeText(GuestDataDealerReportPriceEnquiryActivity.this.getApplicationContext(), GuestDataDealerReportPriceEnquiryActivity.this.getString(com.torvifen.managerclient.R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
			 break;
			// Reached when the request or the parse throws; it clears busy and unwinds the UI
			// state like the failure branch above, but shows a connection error.
			case 30:
				busy=false;
				if(progressBar!=null){
					progressBar.setVisibility(View.INVISIBLE);
				}
				if(ontoprefresh){
					mCustomListView.onRefreshComplete();
				}
				if(onbottomrefresh){
					mCustomListView.onLoadMoreComplete();
				}
				if(onbottomrefresh && !ontoprefresh){
					index--;
				}
			      	//网络异常
					Toast.makeText(GuestDataDealerReportPriceEnquiryActivity.this.getApplicationContext(), GuestDataDealerReportPriceEnquiryActivity.this.getString(com.torvifen.managerclient.R.string.linkerror), Toast.LENGTH_SHORT).show();
				    break;
			}
		}
		
	}


}
