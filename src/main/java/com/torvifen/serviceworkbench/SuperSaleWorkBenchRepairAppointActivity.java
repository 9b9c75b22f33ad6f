/*
 * Shows a paged list of repair appointments fetched from a server, sorted into one full list and
 * five status lists, with a drop-down popup to switch between them. The first load,
 * pull-to-refresh and load-more each start a RequestThread on a background thread. That thread
 * posts form parameters, parses the JSON reply into the shared field ir, and sends one Message to
 * UIHandler on the main thread, which refills the lists and rebinds the adapter. The flags busy,
 * ontoprefresh and onbottomrefresh, plus the page counter index, connect each request to how its
 * reply is applied. Tapping a row opens the detail screen and finishes this one.
 */
package com.torvifen.serviceworkbench;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.adapter.SuperSaleWorkBenchRepairAppointAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SaleWorkBenchDriveAppointListReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SuperSaleWorkBenchRepairAppointActivity extends Activity implements View.OnClickListener {

	/**
	 * Set true in onResume and false in onPause, so other classes can read it to tell whether this
	 * screen is currently visible.
	 */
	public static boolean isForeground = false;
	
	private ImageButton gobackButton;
	private TextView title;
	private TextView noData;
	private ProgressBar progressBar;
	private RelativeLayout topselectionType;//顶部选择栏
	private View nodataView;

	//全部,待处理,已确认,未到店,已到店,无效预约
	private TextView allcomment,notfix,hadsure,hadnotin,hadin,hadcancel;
	
	
	
	/* 预约列表LISTVIEW */
	private CustomListView mCustomListView;
	/* 预约列表ADAPTER */
	private SuperSaleWorkBenchRepairAppointAdapter adapter;
	/**
	 * Set when a row tap opens the detail screen; onPause reads it, along with the adapter's own
	 * flag, to play the forward slide instead of the back animation.
	 */
	private boolean gotoNext = false;
	/**
	 * Page number sent as "page". Pull-to-refresh resets it to 1 and load-more increments it. A
	 * failed load-more decrements it again, so the next attempt asks for the same page.
	 */
	private int index = 1;//默认为1
	

	private UIHandler handler;
	private RequestThread requestThread;
	/**
	 * True from the moment a request thread starts until the handler processes its message (what 4
	 * or 30). Every entry point checks it, so two requests never run at once.
	 */
	private boolean busy;
	/**
	 * True for a pull-to-refresh, which makes the handler clear all six lists before adding the
	 * new page; load-more sets it back to false.
	 */
	private boolean ontoprefresh;
	/**
	 * True after a load-more, which makes the handler append, keep the scroll position and roll
	 * back index on failure.
	 */
	private boolean onbottomrefresh;

	private MainReturn returnResult;
	private String userid;
	private String aid;
	
	/**
	 * Values 0 to 5 match popup entries selection_one to selection_six and decide which list the
	 * adapter is rebuilt over after every load.
	 */
	private int selectionType = 0;//选择类型,默认全部=0

	/**
	 * Written by the worker thread and read by UIHandler only after the worker's message arrives.
	 */
	private SaleWorkBenchDriveAppointListReturn  ir;
	
	private PopupWindow mPopupWindow;
	
	//综合LIST
	public ArrayList<SaleWorkBenchDriveAppointListItem> allitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();
	//待处理LIST
	public ArrayList<SaleWorkBenchDriveAppointListItem> notfixitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();
	//已确认LIST
	public ArrayList<SaleWorkBenchDriveAppointListItem> hadsureitemsList =new ArrayList<SaleWorkBenchDriveAppointListItem>();
	//未到店LIST
	public ArrayList<SaleWorkBenchDriveAppointListItem> hadnotinitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();
	//已到店LIST
	public ArrayList<SaleWorkBenchDriveAppointListItem> hadinitemsList =new ArrayList<SaleWorkBenchDriveAppointListItem>();
	//无效预约
	public ArrayList<SaleWorkBenchDriveAppointListItem> hadcanceitemsList =new ArrayList<SaleWorkBenchDriveAppointListItem>();

	@Override
	protected void onResume() {
		super.onResume();
		// 开始页面创建统计
		MobclickAgent.onResume(this);
		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计结束页面停留
		MobclickAgent.onPause(this);
		isForeground = false;

		// Because && binds tighter than ||, the forward animation plays when the adapter reports a
		// pending navigation, or when gotoNext is set.
		if (adapter != null && adapter.getGoToNext() || gotoNext) {
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					com.torvifen.managerclient.R.anim.push_left_out);
		} else {
			overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in,
					com.torvifen.managerclient.R.anim.push_right_out);
		}
		if (adapter != null) {
			// Reset so a later plain pause does not reuse the forward animation.
			adapter.setGoToNext(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.torvifen.managerclient.R.layout.serviceworkbenchrepairappoint);
		initView();
		initData();
	}

	private void initView() {
		// The launching intent must carry extras holding a MainReturn under "returnResult" and a
		// "uid" string. The request thread calls equals on userid and reads the aid from
		// returnResult.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		getIntent().getExtras().getInt("position");
		userid = getIntent().getExtras().getString("uid");
		gobackButton = (ImageButton) findViewById(com.torvifen.managerclient.R.id.reply_back);
		gobackButton.setOnClickListener(this);
		nodataView=findViewById(com.torvifen.managerclient.R.id.nodata_view);
		progressBar = (ProgressBar) findViewById(com.torvifen.managerclient.R.id.login_processbar);
		topselectionType = (RelativeLayout) findViewById(com.torvifen.managerclient.R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
		
		title = (TextView) findViewById(com.torvifen.managerclient.R.id.reply_title);
		
		noData = (TextView) findViewById(com.torvifen.managerclient.R.id.reply_item_empty);
		mCustomListView = (CustomListView) findViewById(com.torvifen.managerclient.R.id.callListView);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A network type of 0 is treated as no connection; the refresh then only
						// shows a toast, and no request starts.
						if(CSTNet.getNetType(SuperSaleWorkBenchRepairAppointActivity.this) != 0){	
							if (!busy) {
								busy = true;
								// Refresh always reloads from the first page.
								index = 1;
								requestThread = new RequestThread();
								new Thread(requestThread).start();
								handler = new UIHandler();
								// Tells the handler to clear the accumulated lists before adding
								// the reply's items.
								ontoprefresh = true;
							}
						}else{
							Toast.makeText(SuperSaleWorkBenchRepairAppointActivity.this, getString(com.torvifen.managerclient.R.string.neterror),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// List positions are one ahead of adapter indexes. Position 0 is ignored,
						// and position 3 opens adapter item 2.
						if (arg2 - 1 > 0 || arg2 - 1 == 0) {
							gotoNext = true;
							SaleWorkBenchDriveAppointListItem contact = (SaleWorkBenchDriveAppointListItem) adapter.getItem(arg2 - 1);
							Intent msgboxIntent = new Intent(SuperSaleWorkBenchRepairAppointActivity.this, 
									                   SuperRepairAppointDetailActivity.class);
							
							Bundle bundle = new Bundle();
							// The detail screen receives the item's status as an int under
							// "pricetype", along with the item itself and returnResult.
							bundle.putInt("pricetype",Integer.valueOf(contact.getStatus()));
							bundle.putString("remarks", "");//查询备注
							bundle.putInt("position", 0);
							bundle.putSerializable("saleWorkBenchPriceEnquiryListItem",contact);
							bundle.putSerializable("returnResult", returnResult);
							msgboxIntent.putExtras(bundle);
							msgboxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(msgboxIntent);
							// Finishing removes this screen from the back stack. With gotoNext
							// already set, onPause plays the forward animation.
							finish();
						}
					}
		});
	}

	public void initData() {
		// The handler is created before the thread starts, so the worker has a handler to post to
		// on the first load.
		handler = new UIHandler();
		if(CSTNet.getNetType(this) != 0){	
			if (!busy) {
				busy = true;
				// The progress bar shows only on the first load; both handler branches hide it
				// again.
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		}else{
			Toast.makeText(SuperSaleWorkBenchRepairAppointActivity.this, getString(com.torvifen.managerclient.R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.torvifen.managerclient.R.id.reply_back:
     		 goBack();
		    break;
		case com.torvifen.managerclient.R.id.xiaoshou_top_selection_type:
			// Each tap inflates a new popup and binds its six entries to this same listener.
			initPopWindow(getApplicationContext(), v);
			break;
		// The filter cases only rebind the adapter over a list that is already loaded, with no
		// network request. The remembered selectionType keeps the same filter after later loads.
		case com.torvifen.managerclient.R.id.selection_one:    
			title.setText("养修预约");
			mPopupWindow.dismiss();
			selectionType = 0;
			adapter = new SuperSaleWorkBenchRepairAppointAdapter(SuperSaleWorkBenchRepairAppointActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case com.torvifen.managerclient.R.id.selection_two:
			title.setText("待处理");
			mPopupWindow.dismiss();
			selectionType = 1;
			adapter = new SuperSaleWorkBenchRepairAppointAdapter(SuperSaleWorkBenchRepairAppointActivity.this, notfixitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case com.torvifen.managerclient.R.id.selection_three:
			title.setText("已确认");
			mPopupWindow.dismiss();
			selectionType = 2;
			adapter = new SuperSaleWorkBenchRepairAppointAdapter(SuperSaleWorkBenchRepairAppointActivity.this, hadsureitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case com.torvifen.managerclient.R.id.selection_four:
			title.setText("未到店");
			mPopupWindow.dismiss();
			selectionType = 3;
			adapter = new SuperSaleWorkBenchRepairAppointAdapter(SuperSaleWorkBenchRepairAppointActivity.this, hadnotinitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case com.torvifen.managerclient.R.id.selection_five:
			title.setText("已到店");
			mPopupWindow.dismiss();
			selectionType = 4;
			adapter = new SuperSaleWorkBenchRepairAppointAdapter(SuperSaleWorkBenchRepairAppointActivity.this, hadinitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case com.torvifen.managerclient.R.id.selection_six:
			title.setText("无效预约");
			mPopupWindow.dismiss();
			selectionType = 5;
			adapter = new SuperSaleWorkBenchRepairAppointAdapter(SuperSaleWorkBenchRepairAppointActivity.this, hadcanceitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes through goBack, and returning true consumes the event.
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void goBack() {
		onBackPressed();
	}
	
	/**
	 * 选择框PopWindow获取
	 * 
	 * @param mContext
	 * @param parent
	 */
	private void initPopWindow(Context mContext, View parent) {
		View view = LayoutInflater.from(mContext).inflate(com.torvifen.managerclient.R.layout.driveappoint_selection_pop, null);
		mPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// The transparent background drawable, together with outside-touchable, lets a touch
		// outside the popup dismiss it.
		ColorDrawable dw = new ColorDrawable(0x00);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(com.torvifen.managerclient.R.style.popwin_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		if(!mPopupWindow.isShowing()){
	          // Shown directly below the tapped top bar with no offset.
	          mPopupWindow.showAsDropDown(parent, 0, 0);//直接弹出
	          mPopupWindow.setFocusable(false);
		}
		allcomment = (TextView) view.findViewById(com.torvifen.managerclient.R.id.selection_one);
		allcomment.setOnClickListener(this);
		notfix = (TextView) view.findViewById(com.torvifen.managerclient.R.id.selection_two);
		notfix.setOnClickListener(this);
		hadsure = (TextView) view.findViewById(com.torvifen.managerclient.R.id.selection_three);
		hadsure.setOnClickListener(this);
		hadnotin = (TextView) view.findViewById(com.torvifen.managerclient.R.id.selection_four);
		hadnotin.setOnClickListener(this);
		hadin = (TextView) view.findViewById(com.torvifen.managerclient.R.id.selection_five);
		hadin.setOnClickListener(this);
		hadcancel = (TextView) view.findViewById(com.torvifen.managerclient.R.id.selection_six);
		hadcancel.setOnClickListener(this);
	}
	
	
	/**
	 * Built with the no-argument constructor on the main thread, it binds to the main looper, so
	 * handleMessage may touch views.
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
			// The worker finished and parsed a reply. Only a sys block with ret 100 counts as
			// success; a missing sys or any other ret takes the failure path.
			case 4:
				busy = false;
				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				if (ir.getSys() == null
						|| 100 != ir.getSys().getRet()) {
					if (ontoprefresh)
						mCustomListView.onRefreshComplete();
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						// For example, a load-more from page 2 to 3 that fails puts index back to
						// 2, so the next load-more requests 3 again.
						if (index > 1)
							index--;
					}
					Toast.makeText(getApplicationContext(),
							getString(com.torvifen.managerclient.R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					
				} else {// 成功返回

					// Only a pull-to-refresh clears the lists; a load-more appends to them.
					if (ontoprefresh) {
						allitemsList.clear();
						notfixitemsList.clear();
						hadsureitemsList.clear();
						hadnotinitemsList.clear();
						hadinitemsList.clear();
						hadcanceitemsList.clear();
					}
					// The no-data view appears only when the first page comes back empty; an empty
					// later page leaves the existing rows visible.
					if (ir.getItems().size() == 0 && index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					
					// Every item goes into allitemsList and, by exact status string match, into at
					// most one status list. Items with any other status appear only in the full
					// list.
					for (int i = 0; i < ir.getItems().size(); i++) {
						allitemsList.add(ir.getItems().get(i));
						if(ir.getItems().get(i).getStatusString().equals("待处理")){
							notfixitemsList.add(ir.getItems().get(i));
						}
						if(ir.getItems().get(i).getStatusString().equals("已确认")){
							hadsureitemsList.add(ir.getItems().get(i));
						}
						if(ir.getItems().get(i).getStatusString().equals("未到店")){
							hadnotinitemsList.add(ir.getItems().get(i));
						}
						if(ir.getItems().get(i).getStatusString().equals("已到店")){
							hadinitemsList.add(ir.getItems().get(i));
						}
						if(ir.getItems().get(i).getStatusString().equals("无效预约")){
							hadcanceitemsList.add(ir.getItems().get(i));
						}
					}

					// When the reply's total is below 20, load-more is turned off. Otherwise the
					// load-more listener is installed again after each successful reply.
					if (ir.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									@Override
									public void onLoadMore() {
										if(CSTNet.getNetType(getApplicationContext()) != 0){	
											if (!busy) {
												busy = true;
												// The page is advanced before the thread reads
												// index, so this request asks for the next page.
												index++;
												requestThread = new RequestThread();
												new Thread(requestThread).start();
												handler = new UIHandler();
												ontoprefresh = false;
												onbottomrefresh = true;
											}
										}else{
											Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.neterror),
													Toast.LENGTH_SHORT).show();
										}
									}
						});
					}

					// After a load-more, the adapter wraps the accumulated list for the current
					// filter and selects list size minus total. For example, 40 rows with a total
					// of 20 selects row 20.
					if (onbottomrefresh) {
						if(selectionType==0){
							adapter = new SuperSaleWorkBenchRepairAppointAdapter(SuperSaleWorkBenchRepairAppointActivity.this, allitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(allitemsList.size()- ir.getTotal());
						}else if(selectionType==1){
							adapter = new SuperSaleWorkBenchRepairAppointAdapter(SuperSaleWorkBenchRepairAppointActivity.this, notfixitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(notfixitemsList.size()- ir.getTotal());
						}else if(selectionType==2){
							adapter = new SuperSaleWorkBenchRepairAppointAdapter(SuperSaleWorkBenchRepairAppointActivity.this, hadsureitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(hadsureitemsList.size()- ir.getTotal());
						}else if(selectionType==3){
							adapter = new SuperSaleWorkBenchRepairAppointAdapter(SuperSaleWorkBenchRepairAppointActivity.this, hadnotinitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(hadnotinitemsList.size()- ir.getTotal());
						}else if(selectionType==4){
							adapter = new SuperSaleWorkBenchRepairAppointAdapter(SuperSaleWorkBenchRepairAppointActivity.this, hadinitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(hadinitemsList.size()- ir.getTotal());
						}else if(selectionType==5){
							adapter = new SuperSaleWorkBenchRepairAppointAdapter(SuperSaleWorkBenchRepairAppointActivity.this, hadcanceitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(hadcanceitemsList.size()- ir.getTotal());
						}
					} else {
						// After a first load or refresh, the list scrolls to the top. Under filter
						// 0, the adapter wraps the reply's own item list instead of allitemsList.
						if(selectionType==0){
							adapter = new SuperSaleWorkBenchRepairAppointAdapter(SuperSaleWorkBenchRepairAppointActivity.this, ir.getItems());
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}else if(selectionType==1){
							adapter = new SuperSaleWorkBenchRepairAppointAdapter(SuperSaleWorkBenchRepairAppointActivity.this, notfixitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}else if(selectionType==2){
							adapter = new SuperSaleWorkBenchRepairAppointAdapter(SuperSaleWorkBenchRepairAppointActivity.this, hadsureitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}else if(selectionType==3){
							adapter = new SuperSaleWorkBenchRepairAppointAdapter(SuperSaleWorkBenchRepairAppointActivity.this, hadnotinitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}else if(selectionType==4){
							adapter = new SuperSaleWorkBenchRepairAppointAdapter(SuperSaleWorkBenchRepairAppointActivity.this, hadinitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}else if(selectionType==5){
							adapter = new SuperSaleWorkBenchRepairAppointAdapter(SuperSaleWorkBenchRepairAppointActivity.this, hadcanceitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}
						
					}

					// Whichever gesture started this load is completed, so the list's refresh or
					// load-more indicator stops.
					if (ontoprefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}
				}
				break;
			// Any exception in the worker arrives here. Cleanup and the index rollback match the
			// failed-reply path, but the toast shows the link error.
			case 30:
				busy = false;
				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				if (ontoprefresh)
					mCustomListView.onRefreshComplete();
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					if (index > 1)
						index--;
				}
				Toast.makeText(getApplicationContext(),
						getString(com.torvifen.managerclient.R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Runs off the main thread. The finally block sends exactly one message whether the request
	 * succeeds or throws, so busy is always cleared by the handler.
	 */
	class RequestThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {

				String api = "http://203.0.113.10/5/index.php?mod=market&code=yxlist";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				
				// The aid is always sent; the uid is added only when it is non-empty.
				parames.add(new BasicNameValuePair("aid", returnResult
						.getAid()));
				if (!userid.equals("")) {
					parames.add(new BasicNameValuePair("uid", userid));
				}
				SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// The role code comes from default shared preferences. Only "9" or "10" is
				// forwarded as menuid, and any other or missing code adds nothing.
				String rolecode = preferences.getString("rolecode", "");
				//判断角色
				if(rolecode.equals("9") 
						|| rolecode.equals("10")){
					parames.add(new BasicNameValuePair("menuid", rolecode));
				}

				// The page is read from index when the thread runs, after the caller has set or
				// advanced it.
				parames.add(new BasicNameValuePair("page", index + ""));

				String temp = Netlibrary.PostData2Url(api, parames);
				// ir is assigned before what is set to 4, so the handler reads the parsed reply
				// only after this assignment.
				ir = JsonHelper.toSaleWorkBenchDriveAppointListReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				// A network, parse or null failure all become message 30, with the exception text
				// placed in obj.
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
			return;
		}
	}
}
