/*
 * Shows a dealer's test-drive appointment list, fetched page by page from a server, with a popup
 * filter that switches between all items and five status buckets. initData and the list's
 * pull-to-refresh and load-more callbacks each start a RequestThread on a background thread. That
 * thread posts the request and hands the parsed reply back through UIHandler, which sorts the
 * items into six lists and rebinds the adapter. The busy flag lets only one request run at a time.
 * The fields index, ontoprefresh and onbottomrefresh are set before each start and tell the
 * handler whether to clear the lists, append to them or roll back. Tapping a row opens a detail
 * screen with the tapped item and the intent extras this screen received.
 */
package com.torvifen.dealerreport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.adapter.DealerReportDriveAppointAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SaleWorkBenchDriveAppointListReturn;
import com.torvifen.saleworkbench.GuestDataReportAppointAndEnquiryDetailActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own click listener, so the back button, the selection bar and the six popup options
 * all reach onClick and are told apart by view id.
 */
public class GuestDataDealerReportDriveAppointActivity extends Activity
		implements View.OnClickListener {
	private CustomListView mCustomListView;
	private DealerReportDriveAppointAdapter adapter;
	private ImageButton gobackButton;
	/**
	 * True from the moment a request thread starts until UIHandler handles its reply, whether it
	 * succeeded or failed. Every entry point checks it, so a pull or scroll during a request
	 * starts nothing.
	 */
	private boolean busy;
	/**
	 * Set when a row is tapped so that onPause plays the forward transition; onPause clears it
	 * again.
	 */
	private boolean gotoNext;
	private String rtype,stype;
	private TextView title,noData,historytv;
	private ProgressBar progressBar;
	private View listview_header_title_view;
	private TextView allcomment,notfix,hadsure,hadnotin,hadin,hadcancel;
	/**
	 * This flag and ontoprefresh below tell UIHandler which gesture started the pending request.
	 * Load-more sets ontoprefresh false and this flag true, pull-to-refresh sets only
	 * ontoprefresh, and the initial load leaves both false.
	 */
	private boolean onbottomrefresh;

	private boolean ontoprefresh;
	/**
	 * Holds the most recent parsed reply, which is one page of items. It is written on the worker
	 * thread and read only in UIHandler after the message arrives.
	 */
	private SaleWorkBenchDriveAppointListReturn ir;;
	/**
	 * Recreated before each pull-refresh or load-more start. RequestThread reads this field when
	 * it finishes, so the reply goes to whichever handler is current at that moment.
	 */
	private UIHandler handler;
	private RequestThread requestThread;
	private PopupWindow mPopupWindow;
	private RelativeLayout topselectionType;
	/**
	 * One-based page number sent as the "page" parameter. Pull-to-refresh resets it to 1,
	 * load-more increments it, and a failed load-more steps it back.
	 */
	private int index=1;
	private View nodataView;

	/**
	 * Chooses which list the adapter shows: 0 is every item, and 1 to 5 are the status buckets in
	 * popup order. It is set in onClick and read by UIHandler when it rebinds.
	 */
	private int selectionType=0;

	private String uid;
	private MainReturn returnResult;
	private SaleReportUserReportItem reportListItem;
	private String count;
	private String reportType;

	/**
	 * These lists accumulate items across pages. allitemsList takes every item, and each of the
	 * others takes only items whose status string matches its bucket, so an item sits in the full
	 * list and in at most one bucket.
	 */
	public ArrayList<SaleWorkBenchDriveAppointListItem> allitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();

	public ArrayList<SaleWorkBenchDriveAppointListItem> notfixitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();

	public ArrayList<SaleWorkBenchDriveAppointListItem> hadsureitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();

	public ArrayList<SaleWorkBenchDriveAppointListItem> hadnotinitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();

	public ArrayList<SaleWorkBenchDriveAppointListItem> hadinitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();

	public ArrayList<SaleWorkBenchDriveAppointListItem> hadcanceitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// By precedence this reads (adapter present and its flag set) or gotoNext, and either case
		// picks the forward slide. Any other pause, such as going back, gets the push-right pair.
		// Both flags are then cleared so the next pause starts from the default.
		if( adapter!=null && adapter.getGoToNext() || this.gotoNext ){
			this.overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					com.torvifen.managerclient.R.anim.push_left_out);
		}else{
			this.overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in,
					com.torvifen.managerclient.R.anim.push_right_out);
		}
		if( adapter!=null )
			adapter.setGoToNext(false);
		this.gotoNext = false;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(com.torvifen.managerclient.R.layout.dealerreportdriveappoint);
		// initView must run first, because initData shows progressBar and the worker reads
		// returnResult and uid, all of which initView sets.
		this.initView();
		this.initData();

	}

	/**
	 * 初始化试图
	 */
	
	private void initView() {

		// getExtras is used without a null check, so the launching intent must carry an extras
		// bundle. uid and returnResult feed the request, and along with the report item and count
		// they are passed on to the detail screen.
		uid = this.getIntent().getExtras().getString("uid");

		returnResult = (MainReturn) this.getIntent().getExtras()
				.getSerializable("returnResult");
		
		reportListItem =  (SaleReportUserReportItem) this.getIntent().getExtras()
				.getSerializable("saleReportUserReportItem");
		
		count= this.getIntent().getExtras()
				.getString("count");
		reportType = getIntent().getExtras().getString("reporttype");

		
		gobackButton = (ImageButton) findViewById(com.torvifen.managerclient.R.id.reply_back);
		gobackButton.setOnClickListener(this);
		nodataView=findViewById(com.torvifen.managerclient.R.id.nodata_view);
		progressBar = (ProgressBar) findViewById(com.torvifen.managerclient.R.id.login_processbar);
		
		topselectionType=(RelativeLayout)findViewById(com.torvifen.managerclient.R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
		title = (TextView) findViewById(com.torvifen.managerclient.R.id.reply_title);
		noData=(TextView) findViewById(com.torvifen.managerclient.R.id.reply_item_empty);

		listview_header_title_view = LayoutInflater.from(getApplicationContext()).inflate(com.torvifen.managerclient.R.layout.listview_header_titleview,null);
		historytv=(TextView) listview_header_title_view.findViewById(com.torvifen.managerclient.R.id.history_text);

		mCustomListView = (CustomListView) findViewById(com.torvifen.managerclient.R.id.callListView);
		// Pull-to-refresh restarts from page 1 with ontoprefresh set, so UIHandler empties all six
		// lists before adding the new page. When the network check returns 0 it only shows the
		// network-error toast.
		this.mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				// 判断网络情况
				if (CSTNet.getNetType(GuestDataDealerReportDriveAppointActivity.this
						.getApplicationContext()) != 0) {

					if (!GuestDataDealerReportDriveAppointActivity.this.busy) {
						GuestDataDealerReportDriveAppointActivity.this.busy = true;
						// Each request gets a fresh Runnable and handler. Unlike the initial load,
						// the progress bar is not shown here.
						GuestDataDealerReportDriveAppointActivity.this.requestThread = new RequestThread();
						GuestDataDealerReportDriveAppointActivity.this.handler = new UIHandler();
						GuestDataDealerReportDriveAppointActivity.this.ontoprefresh = true;
						GuestDataDealerReportDriveAppointActivity.this.index = 1;
						new Thread(GuestDataDealerReportDriveAppointActivity.this.requestThread)
								.start();

					}
				} else {

					Toast.makeText(
							GuestDataDealerReportDriveAppointActivity.this.getApplicationContext(),
							GuestDataDealerReportDriveAppointActivity.this.getString(com.torvifen.managerclient.R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		
		
		this.mCustomListView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long id) {
				// Adapter indices are the list position minus one, so position 0 is ignored; for
				// example, a tap at position 3 opens adapter item 2.
				if (position - 1 > 0 || position - 1 == 0) {
					gotoNext = true;
					SaleWorkBenchDriveAppointListItem contact = (SaleWorkBenchDriveAppointListItem) adapter
							.getItem(position - 1);

					Intent intent = new Intent(
							GuestDataDealerReportDriveAppointActivity.this,
							GuestDataReportAppointAndEnquiryDetailActivity.class);
					Bundle bundle = new Bundle();
					// The detail screen receives a fixed "driveappoint" type and position 0, plus
					// the tapped item and the values this screen was started with.
					bundle.putString("reporttype", "driveappoint");
					bundle.putString("remarks", "");
					bundle.putString("uid", uid);
					bundle.putInt("position", 0);
					bundle.putSerializable(
							"saleWorkBenchPriceEnquiryListItem",
							contact);
					bundle.putSerializable("returnResult",
							returnResult);
					bundle.putString("stype", stype);
					bundle.putString("rtype", rtype);
					bundle.putSerializable("saleReportUserReportItem",
							reportListItem);
					bundle.putString("count", count);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					// With any stored rolecode other than "1", this screen closes once the detail
					// screen opens; with "1" it stays on the back stack underneath.
					if (preferences.getString("rolecode", "").equals("1") == false) {
						finish();
					}
				}
			}
		});
	}
	

	
	
	// 初始化数据
	
	public void initData() {

		// 判断网络情况
		this.handler = new UIHandler();
		// A network type of 0 leads to the network-error toast, the same test the refresh and
		// load-more callbacks use.
		if (CSTNet.getNetType(this) != 0) {
			// The progress bar is shown only for this first load; UIHandler hides it on every
			// reply.
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}

		} else {
			Toast.makeText(this,
					this.getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case com.torvifen.managerclient.R.id.xiaoshou_top_selection_type:
			// Each tap builds a new popup whose six options call back into this method.
			initPopWindow(getApplicationContext(), v);
			break;
			
		// The options only update the title and rebind the adapter to the list already loaded for
		// that status. No request is made, so a bucket holds only items from the pages fetched so
		// far.
		case com.torvifen.managerclient.R.id.selection_one:
			title.setText("试驾预约");
			// mPopupWindow is always set by the time these ids arrive, because the option views
			// exist only inside the popup that initPopWindow builds.
			mPopupWindow.dismiss();
			selectionType = 0;
			adapter = new DealerReportDriveAppointAdapter(this, allitemsList);
			mCustomListView.setAdapter(adapter);
			break;
			
		case com.torvifen.managerclient.R.id.selection_two:
			title.setText("待处理");
			mPopupWindow.dismiss();
			selectionType = 1;
			adapter = new DealerReportDriveAppointAdapter(this, notfixitemsList);
			mCustomListView.setAdapter(adapter);
			break;
			
		case com.torvifen.managerclient.R.id.selection_three:
			title.setText("已确认");
			mPopupWindow.dismiss();
			selectionType = 2;
			adapter = new DealerReportDriveAppointAdapter(this, hadsureitemsList);
			mCustomListView.setAdapter(adapter);
			break;
			
		case com.torvifen.managerclient.R.id.selection_four:
			title.setText("未到店");
			mPopupWindow.dismiss();
			selectionType = 3;
			adapter = new DealerReportDriveAppointAdapter(this, hadnotinitemsList);
			mCustomListView.setAdapter(adapter);
			break;
			
		case com.torvifen.managerclient.R.id.selection_five:
			title.setText("已到店");
			mPopupWindow.dismiss();
			selectionType = 4;
			adapter = new DealerReportDriveAppointAdapter(this, hadinitemsList);
			mCustomListView.setAdapter(adapter);
			break;
			
		case com.torvifen.managerclient.R.id.selection_six:
			title.setText("无效预约");
			mPopupWindow.dismiss();
			selectionType = 5;
			adapter = new DealerReportDriveAppointAdapter(this, hadcanceitemsList);
			mCustomListView.setAdapter(adapter);
			break;
			
		case com.torvifen.managerclient.R.id.reply_back:
			goBack();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The hardware back key is consumed here and takes the same goBack path as the on-screen
		// back button. Returning true skips the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();

			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		this.onBackPressed();
	}

	
	private void initPopWindow(Context context, View x) {
		// Inflated with the context passed in, which onClick supplies as the application context.
		View v = LayoutInflater.from(context).inflate(
				com.torvifen.managerclient.R.layout.driveappoint_selection_pop, null);

		mPopupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The popup gets a fully transparent background, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopupWindow.setBackgroundDrawable(dw);

		mPopupWindow.setAnimationStyle(com.torvifen.managerclient.R.style.popwin_anim_style);

		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);

		mPopupWindow.update();
		// The popup was just created, so it is never already showing here. It drops down under the
		// tapped selection bar with no offset.
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(x, 0, 0);
			mPopupWindow.setFocusable(false);
		}
		// The listeners are bound after the popup is shown, and each option id is matched in
		// onClick.
		allcomment = (TextView) v.findViewById(com.torvifen.managerclient.R.id.selection_one);
		allcomment.setOnClickListener(this);
		
		notfix= (TextView) v.findViewById(com.torvifen.managerclient.R.id.selection_two);
		notfix.setOnClickListener(this);
		
		hadsure= (TextView) v.findViewById(com.torvifen.managerclient.R.id.selection_three);
		hadsure.setOnClickListener(this);
		
		hadnotin= (TextView) v.findViewById(com.torvifen.managerclient.R.id.selection_four);
		hadnotin.setOnClickListener(this);
		
		hadin= (TextView) v.findViewById(com.torvifen.managerclient.R.id.selection_five);
		hadin.setOnClickListener(this);
		
		hadcancel= (TextView) v.findViewById(com.torvifen.managerclient.R.id.selection_six);
		hadcancel.setOnClickListener(this);

	}

	// 在线程中请求列表数据
	class RequestThread implements Runnable {
		@Override
		public void run() {

			// One Message carries either outcome: what 4, with the parsed reply left in ir, or
			// what 30, with the exception text in obj.
			Message msg = new Message();
			try {

				// stype is always "2", and page comes from index as read when the thread runs, so
				// callers must set index before starting the thread.
				String api = "http://203.0.113.10/5/index.php?mod=prom&code=list";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				parames.add(new BasicNameValuePair("uid", uid));
				parames.add(new BasicNameValuePair("stype", "2"));
				parames.add(new BasicNameValuePair("page", index+""));
				String temp = Netlibrary.PostData2Url(api,
						parames);

				// Any failure while posting or parsing lands in the catch below. Returning from
				// there still runs finally, so the handler gets exactly one message per run.
				ir = JsonHelper.toSaleWorkBenchDriveAppointListReturn(temp);
				msg.what = 4;

			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;// 失败
				return;
			}

			finally {
				// handler is read now, not when the thread started. It was created on the main
				// thread, so handleMessage runs there and may touch views.
				handler.sendMessage(msg);
			}

		}
	}

	/**
	 * Runs on the thread that created it, which is the main thread. It is the only place that
	 * clears busy and rebinds the list after a request.
	 */
	class UIHandler extends Handler {
		public UIHandler() {

		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			// 此处可以更新UI

			switch (msg.what) {
		
			
			// what 4 only means the request and parse completed; the server status is still
			// checked below.
			case 4:
				busy = false;

				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);

				// Only a sys return code of 100 counts as a good reply. Anything else closes the
				// refresh indicators and shows a request-error toast.
				if (ir.getSys() != null
						&& ir.getSys().getRet() == 100) {
					

					// A pull-to-refresh starts over, so all six lists are emptied before the new
					// page is added. On the initial load both flags are false and nothing is
					// cleared.
					if (ontoprefresh) {
						allitemsList.clear();
						notfixitemsList.clear();
						hadsureitemsList.clear();
						hadnotinitemsList.clear();
						hadinitemsList.clear();
						hadcanceitemsList.clear();

					}
					
					// The empty view appears only when page 1 comes back empty; an empty later
					// page keeps the loaded rows visible.
					if(ir.getItems().size()==0&&index==1)
						nodataView.setVisibility(View.VISIBLE);
					else
						nodataView.setVisibility(View.GONE);
					

					// Every item goes into the full list and is copied into at most one status
					// list by exact string match. An item with any other status appears only in
					// the full list. getStatus is dereferenced, so each item needs a status.
					for (int i = 0; i < ir.getItems().size(); i++) {

						allitemsList.add(ir.getItems().get(i));
						if(ir.getItems().get(i).getStatus().equals("待处理"))
							notfixitemsList.add(ir.getItems().get(i));
						if(ir.getItems().get(i).getStatus().equals("已确认"))
							hadsureitemsList.add(ir.getItems().get(i));
						if(ir.getItems().get(i).getStatus().equals("未到店"))
							hadnotinitemsList.add(ir.getItems().get(i));
						if(ir.getItems().get(i).getStatus().equals("已到店"))
							hadinitemsList.add(ir.getItems().get(i));
						if(ir.getItems().get(i).getStatus().equals("无效预约"))
							hadcanceitemsList.add(ir.getItems().get(i));
						
						

					}

					// Load-more is switched off when the reply's total is under 20, for example a
					// total of 12. With 20 or more, a new load-more listener is attached after
					// each good reply.
					if (ir.getTotal()< 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						

						mCustomListView.setCanLoadMore(true);
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

									@Override
									public void onLoadMore() {

										// 判断网络情况
										if (CSTNet
												.getNetType(GuestDataDealerReportDriveAppointActivity.this
														.getApplicationContext()) != 0) {
											// Uses the same guard as pull-to-refresh, but keeps
											// the lists, clears ontoprefresh, marks
											// onbottomrefresh and asks for the next page; for
											// example, index 2 becomes 3.
											if (!GuestDataDealerReportDriveAppointActivity.this.busy) {
												GuestDataDealerReportDriveAppointActivity.this.busy = true;
												GuestDataDealerReportDriveAppointActivity.this.requestThread = new RequestThread();
												GuestDataDealerReportDriveAppointActivity.this.handler = new UIHandler();
												GuestDataDealerReportDriveAppointActivity.this.ontoprefresh = false;
												GuestDataDealerReportDriveAppointActivity.this.onbottomrefresh = true;
												GuestDataDealerReportDriveAppointActivity.this.index++;
												new Thread(
														GuestDataDealerReportDriveAppointActivity.this.requestThread)
														.start();

											}
										} else {

											Toast.makeText(
													GuestDataDealerReportDriveAppointActivity.this.getApplicationContext(),
													GuestDataDealerReportDriveAppointActivity.this.getString(com.torvifen.managerclient.R.string.neterror),
													Toast.LENGTH_SHORT).show();
										}

									}
								});
					}
					// After load-more, the adapter is rebuilt on the accumulated list for the
					// current filter. The selection is set to that list's size minus the reply's
					// total; for example, 40 loaded items and a total of 20 give position 20.
					if (onbottomrefresh) {
						
						
							if(selectionType==0){
								adapter = new DealerReportDriveAppointAdapter(GuestDataDealerReportDriveAppointActivity.this,allitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(allitemsList.size() - ir.getTotal());
							}else if(selectionType==1){
								adapter = new DealerReportDriveAppointAdapter(GuestDataDealerReportDriveAppointActivity.this,notfixitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(notfixitemsList.size() - ir.getTotal());
							}else if(selectionType==2){
								adapter = new DealerReportDriveAppointAdapter(GuestDataDealerReportDriveAppointActivity.this,hadsureitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(hadsureitemsList.size() - ir.getTotal());
							}else if(selectionType==3){
								adapter = new DealerReportDriveAppointAdapter(GuestDataDealerReportDriveAppointActivity.this,hadnotinitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(hadnotinitemsList.size() - ir.getTotal());
							}else if(selectionType==4){
								adapter = new DealerReportDriveAppointAdapter(GuestDataDealerReportDriveAppointActivity.this,hadinitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(hadinitemsList.size() - ir.getTotal());
							}else if(selectionType==5){
								adapter = new DealerReportDriveAppointAdapter(GuestDataDealerReportDriveAppointActivity.this,hadcanceitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(hadcanceitemsList.size() - ir.getTotal());
							}

						
							
					} else {
						
						
							// Here the full view binds only the page just received, ir.getItems(),
							// while the bucket views bind their accumulated lists; each scrolls
							// back to the top.
							if(selectionType==0){
								adapter = new DealerReportDriveAppointAdapter(GuestDataDealerReportDriveAppointActivity.this,ir.getItems());
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(0);
							}else if(selectionType==1){
								adapter = new DealerReportDriveAppointAdapter(GuestDataDealerReportDriveAppointActivity.this,notfixitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(0);
							}else if(selectionType==2){
								adapter = new DealerReportDriveAppointAdapter(GuestDataDealerReportDriveAppointActivity.this,hadsureitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(0);
							}else if(selectionType==3){
								adapter = new DealerReportDriveAppointAdapter(GuestDataDealerReportDriveAppointActivity.this,hadnotinitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(0);
							}else if(selectionType==4){
								adapter = new DealerReportDriveAppointAdapter(GuestDataDealerReportDriveAppointActivity.this,hadinitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(0);
							}else if(selectionType==5){
								adapter = new DealerReportDriveAppointAdapter(GuestDataDealerReportDriveAppointActivity.this,hadcanceitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(0);
							}

					}

					// Tells the list view that its refresh or load-more has finished so the
					// matching indicator ends. When both flags are set, both completion calls run.
					if (ontoprefresh) {
						GuestDataDealerReportDriveAppointActivity.this.adapter.notifyDataSetChanged();
						GuestDataDealerReportDriveAppointActivity.this.mCustomListView.onRefreshComplete();
					}

					if (onbottomrefresh) {
						GuestDataDealerReportDriveAppointActivity.this.adapter.notifyDataSetChanged();
						GuestDataDealerReportDriveAppointActivity.this.mCustomListView.onLoadMoreComplete();

					}

					

				} else {
					// On a bad status the indicators are closed, and a failed load-more undoes its
					// index step, for example from 3 back to 2, so the next scroll asks for the
					// same page again.
					if (ontoprefresh)
						mCustomListView.onRefreshComplete();
					if (onbottomrefresh)
						mCustomListView.onLoadMoreComplete();
					if (onbottomrefresh && !ontoprefresh)
						index--;
					Toast.makeText(GuestDataDealerReportDriveAppointActivity.this.getApplicationContext(),
							GuestDataDealerReportDriveAppointActivity.this.getString(com.torvifen.managerclient.R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}

				break;
		
			// Failure path for network or parse errors. It does the same cleanup as a bad status,
			// including clearing busy so a retry can start, but shows a link-error toast.
			case 30:
				busy = false;
				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				if (ontoprefresh)
					mCustomListView.onRefreshComplete();
				if (onbottomrefresh)
					mCustomListView.onLoadMoreComplete();
				if (onbottomrefresh && !ontoprefresh)
					index--;
				Toast.makeText(GuestDataDealerReportDriveAppointActivity.this.getApplicationContext(),
						GuestDataDealerReportDriveAppointActivity.this.getString(com.torvifen.managerclient.R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	}

	

}
