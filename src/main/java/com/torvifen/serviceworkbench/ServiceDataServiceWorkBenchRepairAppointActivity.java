/*
 * Shows a paged list of repair appointments fetched from a server and lets the user filter it by
 * status through a drop-down popup. onCreate reads the launching intent's extras and wires the
 * list, then initData starts a background RequestThread. That thread posts the request, parses the
 * reply into the shared field ir and sends one message to UIHandler on the main thread. UIHandler
 * splits the items into per-status lists and rebinds the adapter. The busy flag keeps to one
 * request at a time, index holds the page number, and ontoprefresh/onbottomrefresh tell the
 * handler whether a pull-to-refresh or a load-more produced the reply; tapping a row opens the
 * detail screen and finishes this one.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.managerclient.R;
import com.torvifen.adapter.ServiceWorkBenchRepairAppointAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SaleWorkBenchDriveAppointListReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.torvifen.view.CustomListView.OnLoadMoreListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServiceDataServiceWorkBenchRepairAppointActivity extends Activity implements OnClickListener{
	/**
	 * Set true when a row is tapped; onPause uses it to choose the forward transition animation
	 * instead of the backward one.
	 */
	private boolean gotoNext = false;
	/**
	 * Static, so other classes can read it without an instance; true only between onResume and
	 * onPause.
	 */
	public static boolean isForeground = false;
	/**
	 * Page number sent as "page": reset to 1 on pull-to-refresh, incremented on load-more, and
	 * decremented again when a load-more fails.
	 */
	private int index = 1;
	/**
	 * Values 0 to 5 choose which of the six lists feeds the adapter; popup clicks set it and the
	 * handler reads it when rebinding.
	 */
	private int selectionType = 0;
	private ProgressBar progressBar;
	private ImageButton gobackButton;
	private TextView noData;
	private View nodataView;
	private CustomListView mCustomListView;
	private ServiceWorkBenchRepairAppointAdapter adapter;
	/**
	 * Holds every loaded item; the five lists below hold subsets by status label and are filled in
	 * the same loop in handleMessage, so every subset item is also in this list.
	 */
	public ArrayList<SaleWorkBenchDriveAppointListItem> allitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();
	public ArrayList<SaleWorkBenchDriveAppointListItem> notfixitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();
	public ArrayList<SaleWorkBenchDriveAppointListItem> hadsureitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();
	public ArrayList<SaleWorkBenchDriveAppointListItem> hadnotinitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();
	public ArrayList<SaleWorkBenchDriveAppointListItem> hadinitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();
	public ArrayList<SaleWorkBenchDriveAppointListItem> hadcanceitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();
	/**
	 * Last parsed reply, written on the worker thread and read by UIHandler only after the
	 * thread's message arrives.
	 */
	private SaleWorkBenchDriveAppointListReturn ir;
	
	private PopupWindow mPopupWindow;
	/**
	 * True while a request is in flight; every trigger checks it, and both handler outcomes clear
	 * it.
	 */
	private boolean busy;
	private RequestThread requestThread;
	private UIHandler handler;
	/**
	 * Read from the extras; the value 1000 makes initView read the report item and dtype, and adds
	 * them to the request and to the detail intent.
	 */
	private int position;
	private SaleReportUserReportItem reportListItem;
	private String dtype;
	private String aid;
	private RelativeLayout topselectionType;
	private TextView allcomment;
	private TextView notfix;
	private TextView hadsure;
	private TextView hadnotin;
	private TextView hadin;
	private TextView hadcancel;
	private TextView title;
	private MainReturn returnResult;
	/**
	 * Set by the refresh and load-more listeners; the first load leaves both false, so the handler
	 * neither clears the lists nor calls the list's completion callbacks.
	 */
	private boolean ontoprefresh;
	private boolean onbottomrefresh;
	private String userid;
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isForeground = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isForeground = false;
		if(adapter!=null)
		{
			if(adapter.getGoToNext()||gotoNext)
			{
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			}
			else {
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
		else {
			if(gotoNext)
			{
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			}
			else {
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
		// Clears the adapter's flag so a later pause does not reuse a stale forward choice.
		if(adapter!=null)
		{
			adapter.setGoToNext(false);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serviceworkbenchrepairappoint);
		initView();
		initData();
	}
	private void initView() {
		// getExtras() must be non-null here, so the caller has to pass returnResult, position and
		// uid; outside the 1000 case reportListItem and dtype stay null.
		returnResult = (MainReturn) this.getIntent().getExtras().getSerializable("returnResult");
		position = this.getIntent().getExtras().getInt("position");
		userid = this.getIntent().getExtras().getString("uid");
		if(position==1000)
		{
			reportListItem = (SaleReportUserReportItem)this.getIntent().getExtras().getSerializable("saleReportUserReportItem");
		dtype = this.getIntent().getExtras().getString("dtype");
		}
		gobackButton=(ImageButton)this.findViewById(R.id.reply_back);
		gobackButton.setOnClickListener(this);
		progressBar=(ProgressBar)this.findViewById(R.id.login_processbar);
		topselectionType= (RelativeLayout) this.findViewById(R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
		title = (TextView) this.findViewById(R.id.reply_title);
		
		nodataView=this.findViewById(R.id.nodata_view);
		noData=(TextView)this.findViewById(R.id.reply_item_empty);
		
		mCustomListView = (CustomListView)findViewById(R.id.callListView);
		// Pull-to-refresh restarts from page 1 when getNetType reports a connection and no request
		// is running; ontoprefresh makes the handler clear the lists before appending.
		mCustomListView
		.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {

				//下拉刷新方法
				if(CSTNet.getNetType(ServiceDataServiceWorkBenchRepairAppointActivity.this)!=0)
				{
					if (!busy) {
						busy = true;
						index = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
						handler = new UIHandler();
						ontoprefresh = true;
					}
				}
				else {
					Toast.makeText(ServiceDataServiceWorkBenchRepairAppointActivity.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
				}
			}
		});
		mCustomListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The list's position is one more than the adapter index, so position 0 maps to -1
				// and is ignored; any position of 1 or more opens that item.
				if(arg2-1>0||arg2-1==0)
				{
					gotoNext = true;
					SaleWorkBenchDriveAppointListItem contact = (SaleWorkBenchDriveAppointListItem) adapter.getItem(arg2-1);

					Intent intent = new Intent(ServiceDataServiceWorkBenchRepairAppointActivity.this,ServiceDataRepairAppointDetailActivity.class);
					Bundle bundle = new Bundle();
					// The status string is parsed as an int, so a non-numeric status throws
					// NumberFormatException here.
					bundle.putInt("pricetype", Integer.valueOf(contact.getStatus()));
					bundle.putString("remarks", "");
					bundle.putInt("position", position);
					if(position==1000)
					{
						bundle.putString("dtype", dtype);
						bundle.putSerializable("saleReportUserReportItem", reportListItem);
					}
					bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", contact);
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					// This screen is closed once the detail screen is started, so it is removed
					// from the back stack.
					finish();
				}
			}
		});
	}
	
	public void initData() {
		// The handler is created before the thread starts so the thread's final sendMessage has a
		// target; the first load shows the progress bar instead of a list indicator.
		handler = new UIHandler();
		if(CSTNet.getNetType(ServiceDataServiceWorkBenchRepairAppointActivity.this)!=0)
		{
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		}
		else {
			Toast.makeText(ServiceDataServiceWorkBenchRepairAppointActivity.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onClick(View v) {
		// Each status option sets the title, closes the popup, records selectionType and rebinds
		// the adapter to a list already loaded; no new request is made.
		switch (v.getId()) {
		case R.id.reply_back:
			goBack();
			break;
		case R.id.xiaoshou_top_selection_type:
			
				initPopWindow(getApplicationContext(), v);
			
			break;
		case R.id.selection_one:
			title.setText("养修预约");
			mPopupWindow.dismiss();
			selectionType = 0;
			adapter = new ServiceWorkBenchRepairAppointAdapter(ServiceDataServiceWorkBenchRepairAppointActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_two:
			title.setText("待处理");
			mPopupWindow.dismiss();
			selectionType = 1;
			adapter = new ServiceWorkBenchRepairAppointAdapter(ServiceDataServiceWorkBenchRepairAppointActivity.this, notfixitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_three:
			title.setText("已确认");
			mPopupWindow.dismiss();
			selectionType = 2;
			adapter = new ServiceWorkBenchRepairAppointAdapter(ServiceDataServiceWorkBenchRepairAppointActivity.this, hadsureitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_four:
			title.setText("未到店");
			mPopupWindow.dismiss();
			selectionType = 3;
			adapter = new ServiceWorkBenchRepairAppointAdapter(ServiceDataServiceWorkBenchRepairAppointActivity.this, hadnotinitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_five:
			title.setText("已到店");
			mPopupWindow.dismiss();
			selectionType = 4;
			adapter = new ServiceWorkBenchRepairAppointAdapter(ServiceDataServiceWorkBenchRepairAppointActivity.this, hadinitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_six:
			title.setText("无效预约");
			mPopupWindow.dismiss();
			selectionType = 5;
			adapter = new ServiceWorkBenchRepairAppointAdapter(ServiceDataServiceWorkBenchRepairAppointActivity.this, hadcanceitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key is routed through goBack and consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	private void goBack()
	{
		onBackPressed();
	}
	class RequestThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=op&code=yy";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ServiceDataServiceWorkBenchRepairAppointActivity.this.getApplicationContext());
				String roleCode = sharedPreferences.getString("rolecode", "");
				// advid is sent unless the role code is in an exempt set, and the set is larger
				// when a uid is sent: with uid "x", role "9" sends no advid, while with an empty
				// uid role "9" does send it.
				if(!userid.equals(""))
				{
					parames.add(new BasicNameValuePair("uid",userid));
					if(roleCode.equals("16")||roleCode.equals("10")||roleCode.equals("9")||roleCode.equals("4")||roleCode.equals("1"))
					{
					}
					else {
						parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
					}
				}
				else {
					if(roleCode.equals("16")||roleCode.equals("4")||roleCode.equals("1"))
					{
					}
					else {
						parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
					}
				}
				
				// Report mode adds stype, the report item's date when that item is present, and
				// dtype.
				if(position==1000)
				{
					parames.add(new BasicNameValuePair("stype","1"));
					if(reportListItem!=null)
					{
						parames.add(new BasicNameValuePair("time", reportListItem.getDate()));
					}
					parames.add(new BasicNameValuePair("dtype", dtype));
				}
				// Role codes "9" and "10" also send their own code as menuid.
				if(roleCode.equals("9")||roleCode.equals("10"))
				{
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}
				// The page travels as text; index 3 gives "3".
				parames.add(new BasicNameValuePair("page", index+""));
				
				String temp = Netlibrary.PostData2Url(api, parames);

				ir = JsonHelper.toSaleWorkBenchDriveAppointListReturn(temp);

				msg.what = 4;

			} catch (Exception e) {//与服务器建立连接发生错误错
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Sending in finally guarantees the handler runs and clears busy even when the
				// request or the parse throws.
				handler.sendMessage(msg);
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

		@Override
		public void handleMessage(Message msg) {
			// The no-argument constructor binds to the creating thread's Looper, so this runs on
			// the main thread and may touch views; code 4 means a reply was parsed, and only ret
			// 100 counts as success.
			switch (msg.what) {
			case 4:
				busy = false;
				if(progressBar!=null)
				{
					progressBar.setVisibility(View.INVISIBLE);
				}
				if(ir.getSys()!=null&&(100==ir.getSys().getRet()))
				{
					if(ontoprefresh)
					{
						// On pull-to-refresh the lists are emptied before page 1 is appended, so
						// items are not duplicated.
						allitemsList.clear();
						notfixitemsList.clear();
						hadsureitemsList.clear();
						hadnotinitemsList.clear();
						hadinitemsList.clear();
						hadcanceitemsList.clear();
					}
					
					// The no-data view shows only when the first page is empty; an empty later
					// page keeps the rows already shown.
					if(ir.getItems().size()==0&&index==1)
					{
						nodataView.setVisibility(View.VISIBLE);
					}else {
						nodataView.setVisibility(View.GONE);
					}
					
					// Each item goes into allitemsList and into whichever status list has the
					// matching label; an item whose label matches none stays only in allitemsList.
					for(int i=0;i<ir.getItems().size();i++)
					{
						allitemsList.add(ir.getItems().get(i));
						if(ir.getItems().get(i).getStatusString().equals("待处理"))
						{
							notfixitemsList.add(ir.getItems().get(i));
						}
						if(ir.getItems().get(i).getStatusString().equals("已确认"))
						{
							hadsureitemsList.add(ir.getItems().get(i));
						}
						if(ir.getItems().get(i).getStatusString().equals("未到店"))
						{
							hadnotinitemsList.add(ir.getItems().get(i));
						}
						if(ir.getItems().get(i).getStatusString().equals("已到店"))
						{
							hadinitemsList.add(ir.getItems().get(i));
						}
						if(ir.getItems().get(i).getStatusString().equals("无效预约"))
						{
							hadcanceitemsList.add(ir.getItems().get(i));
						}
					}

					// Load-more is enabled only when getTotal() is at least 20: a total of 20
					// enables it, and 19 disables it.
					if(ir.getTotal()<20)
					{
						//20条显示不足再隐藏
						mCustomListView.setCanLoadMore(false);
					}
					else
					{
						//20条显示不足再隐藏
						mCustomListView.setCanLoadMore(true);
						// The listener fetches the next page with ontoprefresh false, so the
						// handler appends to the lists instead of clearing them.
						mCustomListView.setOnLoadListener(new OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								if(CSTNet.getNetType(getApplicationContext())!=0)
								{
									if (!busy) {
										busy = true;
										index++;
										requestThread = new RequestThread();
										new Thread(requestThread).start();
										handler = new UIHandler();
										ontoprefresh = false;
										onbottomrefresh = true;
									}
								}
								
								
								else {
									Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
								}
							}							
						});						
					}
					
					// After load-more the selected list is rebound and scrolled to size minus
					// total: 40 items with a total of 20 gives row 20.
					if (onbottomrefresh) {
						if (selectionType == 0) {
							adapter = new ServiceWorkBenchRepairAppointAdapter(ServiceDataServiceWorkBenchRepairAppointActivity.this, allitemsList);
							mCustomListView.setAdapter(adapter);
							//定位到加载前最后一条记录位置
							mCustomListView.setSelection(allitemsList.size()-ir.getTotal());
						} else if (selectionType == 1) {
							adapter = new ServiceWorkBenchRepairAppointAdapter(ServiceDataServiceWorkBenchRepairAppointActivity.this, notfixitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(notfixitemsList.size()-ir.getTotal());
						} else if (selectionType == 2) {
							adapter = new ServiceWorkBenchRepairAppointAdapter(ServiceDataServiceWorkBenchRepairAppointActivity.this, hadsureitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(hadsureitemsList.size()-ir.getTotal());
						} else if (selectionType == 3) {
							adapter = new ServiceWorkBenchRepairAppointAdapter(ServiceDataServiceWorkBenchRepairAppointActivity.this, hadnotinitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(hadnotinitemsList.size()-ir.getTotal());
						} else if (selectionType == 4) {
							adapter = new ServiceWorkBenchRepairAppointAdapter(ServiceDataServiceWorkBenchRepairAppointActivity.this, hadinitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(hadinitemsList.size()-ir.getTotal());
						} else if (selectionType == 5) {
							adapter = new ServiceWorkBenchRepairAppointAdapter(ServiceDataServiceWorkBenchRepairAppointActivity.this, hadcanceitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(hadcanceitemsList.size()-ir.getTotal());
						}
					} else {
						// After the first load or a pull-to-refresh the selected list is rebound
						// and scrolled to the top; type 0 binds the reply's own item list.
						if (selectionType == 0) {
							adapter = new ServiceWorkBenchRepairAppointAdapter(ServiceDataServiceWorkBenchRepairAppointActivity.this, ir.getItems());
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 1) {
							adapter = new ServiceWorkBenchRepairAppointAdapter(ServiceDataServiceWorkBenchRepairAppointActivity.this, notfixitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 2) {
							adapter = new ServiceWorkBenchRepairAppointAdapter(ServiceDataServiceWorkBenchRepairAppointActivity.this, hadsureitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 3) {
							adapter = new ServiceWorkBenchRepairAppointAdapter(ServiceDataServiceWorkBenchRepairAppointActivity.this, hadnotinitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 4) {
							adapter = new ServiceWorkBenchRepairAppointAdapter(ServiceDataServiceWorkBenchRepairAppointActivity.this, hadinitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 5) {
							adapter = new ServiceWorkBenchRepairAppointAdapter(ServiceDataServiceWorkBenchRepairAppointActivity.this, hadcanceitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}
					}
					
					// The completion calls stop the list's header and footer indicators for
					// whichever gesture started the request.
					if (ontoprefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					//刷新加载更多的logo
					if (onbottomrefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}
					
				}
				else {
					// A reply without ret 100 stops the indicators and, after a load-more, steps
					// index back so a retry asks for the same page again: index 3 becomes 2.
					if(ontoprefresh)
						mCustomListView.onRefreshComplete();
					if(onbottomrefresh)
					{
						mCustomListView.onLoadMoreComplete();
						if(index > 1)
							index--;
					}
					Toast.makeText(ServiceDataServiceWorkBenchRepairAppointActivity.this.getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			// Code 30 comes from an exception in the thread; it gets the same cleanup and index
			// rollback as a failed reply, with a link-error toast.
			case 30:
				busy = false;
				if(progressBar!=null)
				{
					progressBar.setVisibility(View.INVISIBLE);
				}
				if(ontoprefresh)
					mCustomListView.onRefreshComplete();
				if(onbottomrefresh)
				{
					mCustomListView.onLoadMoreComplete();
					if(index > 1)
						index--;
				}
				Toast.makeText(ServiceDataServiceWorkBenchRepairAppointActivity.this.getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Builds a new popup on every call, so mPopupWindow always holds the latest one, and onClick
	 * dismisses that one.
	 */
	private void initPopWindow(Context c, View x) {

		View contentView = LayoutInflater.from(c).inflate(R.layout.driveappoint_selection_pop, null);
		mPopupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A fully transparent background drawable, together with outside-touchable, lets a touch
		// outside the popup dismiss it.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		if(!mPopupWindow.isShowing())
		{
			// The popup drops down below the tapped header view with no offset.
			mPopupWindow.showAsDropDown(x, 0, 0);
		    mPopupWindow.setFocusable(false);
		}
		// Each of the six options routes its click back to onClick, which maps the option's id to
		// a title, a selectionType and a list.
		allcomment = (TextView) contentView.findViewById(R.id.selection_one);
		allcomment.setOnClickListener(this);
		notfix = (TextView) contentView.findViewById(R.id.selection_two);
		notfix.setOnClickListener(this);
		hadsure = (TextView) contentView.findViewById(R.id.selection_three);
		hadsure.setOnClickListener(this);
		hadnotin = (TextView) contentView.findViewById(R.id.selection_four);
		hadnotin.setOnClickListener(this);
		hadin = (TextView) contentView.findViewById(R.id.selection_five);
		hadin.setOnClickListener(this);
		hadcancel = (TextView) contentView.findViewById(R.id.selection_six);
		hadcancel.setOnClickListener(this);
	}
}
