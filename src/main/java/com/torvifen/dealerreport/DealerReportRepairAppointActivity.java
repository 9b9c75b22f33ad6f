/*
 * Shows a paged list of repair appointments for one dealer report. The list is fetched on a worker
 * thread and shown in a CustomListView that supports pull-to-refresh and load-more. Intent extras
 * supply the account id, an optional report item, the report and subtype strings, and the mode
 * that picks the header text. A popup sets the status code in type. RequestThread posts the form,
 * stores the parsed reply in ir and sends message 4 or 30 to UIHandler. The handler appends to
 * allitemsList, rebuilds the adapter and clears busy, which lets only one request run at a time.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.managerclient.R;
import com.torvifen.adapter.DealerReportRepairAppointAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.Appointment;
import com.torvifen.model.AppointmentReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.serviceworkbench.ReportRepairAppointDetailActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DealerReportRepairAppointActivity extends Activity implements
		View.OnClickListener {
	
	/**
	 * Reads the activity's fields when it runs, so index, type and the refresh flags must be set
	 * before the thread starts. The finally block always sends exactly one message, so the handler
	 * clears busy on success and on failure alike.
	 */
	class RequestThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=op&code=yy";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				// The time parameter is sent only when a report item came in the intent extras.
				if(reportListItem != null){
					parames.add(new BasicNameValuePair("time", reportListItem.getDate() ));
				}
				parames.add(new BasicNameValuePair("dtype", reportType ));
				parames.add(new BasicNameValuePair("stype", stype ));
				// The value -1 is the initial filter and the one the first popup option restores;
				// the other options send 0 to 4.
				parames.add(new BasicNameValuePair("type", type + ""));
				// Page numbers start at 1.
				parames.add(new BasicNameValuePair("page", index + ""));			
				String temp = Netlibrary.PostData2Url(api,parames);
				// The parsed reply goes into the shared field ir, which the handler reads on the
				// main thread after it receives what 4.
				ir = JsonHelper.toInsuranceReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				// The code 30 sends the handler into its failure branch, which shows a connection
				// toast.
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}
	
	private RelativeLayout topselectionType;
	private CustomListView mCustomListView;
	private TextView historytv;
	private MainReturn returnResult;
	private TextView title;
	private ImageButton gobackButton;
	private ProgressBar progressBar;
	private DealerReportRepairAppointAdapter adapter;
	private View listview_header_title_view;
	/**
	 * One-based page number. Load-more increments it, a failed load-more decrements it, and a
	 * refresh or a filter change resets it to 1.
	 */
	private int index = 1;
	private int type = -1;
	/**
	 * Set when a row opens the detail screen, so onPause plays the forward transition.
	 */
	private boolean gotoNext;
	/**
	 * True while a request is in flight. New refresh, load-more and initData requests are ignored
	 * until the handler clears it.
	 */
	private boolean busy;
	/**
	 * Tells the handler to clear allitemsList before appending and to end the pull-to-refresh
	 * indicator.
	 */
	private boolean ontoprefresh;
	private boolean onbottomrefresh;
	private TextView noData;
	private View nodataView;
	private RequestThread requestThread;
	private UIHandler handler;
	private String reportType;
	private AppointmentReturn ir;
	/**
	 * Holds every page loaded so far. Each successful reply appends to it, and the adapter is
	 * rebuilt over it.
	 */
	public ArrayList<Appointment> allitemsList = new ArrayList<Appointment>();
	private SaleReportUserReportItem reportListItem;
	private String rtype,stype;
	private String count;
	private PopupWindow mPopupWindow;
	private TextView all;
	private TextView notfix;
	private TextView hadsure;
	private TextView hadnotin;
	private TextView hadin;
	private TextView hadcancel;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Because && binds tighter than ||, the forward animation plays when the adapter reports
		// it or when gotoNext is set.
		if (adapter != null && adapter.getGoToNext() || gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		// Both flags are reset so the next pause, if no row was opened, uses the back animation.
		if (adapter != null) {
			adapter.setGoToNext(false);
		}
		gotoNext = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealerreportrepairappoint);
		initView();
		initData();
	}

	private void initView() {
		// Assumes the intent carries extras; getExtras returning null would throw here.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		reportListItem = (SaleReportUserReportItem) getIntent().getExtras()
				.getSerializable("saleReportUserReportItem");
		reportType = getIntent().getExtras().getString("reporttype");
		rtype = getIntent().getExtras().getString("rtype");
		stype = getIntent().getExtras().getString("stype");
		count = getIntent().getExtras().getString("count");
		gobackButton = (ImageButton) findViewById(R.id.reply_back);
		gobackButton.setOnClickListener(this);
		nodataView = findViewById(R.id.nodata_view);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		topselectionType = (RelativeLayout) findViewById(R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
		title = (TextView) findViewById(R.id.reply_title);
		noData = (TextView) findViewById(R.id.reply_item_empty);
		listview_header_title_view = LayoutInflater.from(
				getApplicationContext()).inflate(
				R.layout.listview_header_titleview, null);
		historytv = (TextView) listview_header_title_view
				.findViewById(R.id.history_text);
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		mCustomListView.addHeaderView(listview_header_title_view);
		mCustomListView
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {
					public void onRefresh() {
						if (CSTNet.getNetType(getApplicationContext()) != 0) {
							if (!busy) {
								busy = true;
								// A refresh restarts at page 1, and ontoprefresh makes the handler
								// replace the list rather than append to it.
								index = 1;
								requestThread = new RequestThread();
								new Thread(requestThread).start();
								handler = new UIHandler();
								ontoprefresh = true;
							}
						} else {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.neterror),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// the first two rows are header views
						if(position-2 > 0 || position-2 == 0){
							gotoNext = true;
							// Subtracting 2 maps the list position to the adapter index, so
							// position 2 opens item 0.
							Appointment contact = (Appointment) adapter.getItem(position-2);
							Intent intent = new Intent(DealerReportRepairAppointActivity.this,ReportRepairAppointDetailActivity.class);
							Bundle bundle = new Bundle();
							// The status string is parsed as an int, so a non-numeric status
							// throws NumberFormatException.
							bundle.putInt("pricetype",Integer.valueOf(contact.getStatus()));	
							bundle.putString("remarks", "");
							bundle.putInt("position",0);
							bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", contact);
							bundle.putSerializable("returnResult", returnResult);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
				});
	}

	public void initData() {
		// The no-argument Handler binds to the calling thread's looper, here the main thread, so
		// handleMessage can touch views.
		handler = new UIHandler();
		// A network type of 0 is treated as offline, which shows a toast and sends no request.
		if (CSTNet.getNetType(this) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(this, getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}
	}

	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				// Only a reply whose sys block has ret 100 counts as success. Anything else shows
				// a request-error toast.
				if (ir.getSys() != null && 100 == ir.getSys().getRet()) {
					// rtype must be non-null. The total and add modes read reportListItem, so
					// those modes also need the report item extra.
					if(rtype.equals("total")){
						historytv.setText("\u622a\u6b62"+reportListItem.getTime()+"\u603b\u6570"+reportListItem.getYynum()+"\u4eba");
					}else if(rtype.equals("add")){
						historytv.setText(reportListItem.getTime()+"\u65b0\u589e"+reportListItem.getAddyynum()+"\u4eba");
					}else if(rtype.equals("shouhoutotal")){
						historytv.setText("\u4eca\u5929\u603b\u6570"+count+"\u4eba");
					}
					if (ontoprefresh) {
						allitemsList.clear();
					}
					// The empty view appears only when the first page has no items. An empty later
					// page leaves the list as it is.
					if (ir.getItems().size() == 0 && index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					for (int i = 0; i < ir.getItems().size(); i++) {
						allitemsList.add(ir.getItems().get(i));
					}
					// A total under 20 turns load-more off. For example, a total of 15 disables
					// it, and a total of 20 enables it and reattaches the listener.
					if (ir.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									public void onLoadMore() {
										if (CSTNet.getNetType(getApplicationContext()) != 0) {
											if (!busy) {
												busy = true;
												handler = new UIHandler();
												// Clearing ontoprefresh makes the next reply append
												// to the list, and onbottomrefresh makes it end the
												// load-more indicator.
												ontoprefresh = false;
												onbottomrefresh = true;
												index++;
												requestThread = new RequestThread();
												new Thread(requestThread)
														.start();
											}
										} else {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.neterror),
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
					if (onbottomrefresh) {
						adapter = new DealerReportRepairAppointAdapter(DealerReportRepairAppointActivity.this, allitemsList);
						mCustomListView.setAdapter(adapter);
						// Scrolls toward the start of the page just appended. For example, 40
						// items after a page whose total is 20 selects position 20.
						mCustomListView.setSelection(allitemsList.size()-ir.getTotal());
					} else {
						adapter = new DealerReportRepairAppointAdapter(DealerReportRepairAppointActivity.this, allitemsList);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(0);
					}
					
					if (ontoprefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}
				} else {
					Toast.makeText(getApplicationContext(),getString(R.string.requesterror),Toast.LENGTH_SHORT).show();
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						// Rolling index back means the next load-more asks for the same page
						// again. It never goes below 1.
						if (index > 1)
							index--;
					}
				}
				break;
			case 30:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				if (ontoprefresh) {
					mCustomListView.onRefreshComplete();
				}
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					if (index > 1)
						index--;
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reply_back:
			goBack();
			break;
		case R.id.xiaoshou_top_selection_type:
			// Each tap inflates a new popup, whose option rows call back into this onClick.
			initPopWindow(getApplicationContext(),v);		
			break;
		case R.id.selection_one:			
			title.setText("\u517b\u4fee\u9884\u7ea6");
			mPopupWindow.dismiss();
			// Each option resets to page 1, sets its status code, clears the list and shows an
			// empty adapter before refetching. The codes are -1, 0, 1, 3, 4 and 2 for options one
			// to six.
			index = 1;
			type = -1;
			allitemsList.clear();
			adapter = new DealerReportRepairAppointAdapter(DealerReportRepairAppointActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.selection_two:
			title.setText("\u5f85\u5904\u7406");
			mPopupWindow.dismiss();
			index = 1;
			type = 0;
			allitemsList.clear();
			adapter = new DealerReportRepairAppointAdapter(DealerReportRepairAppointActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.selection_three:
			title.setText("\u5df2\u786e\u8ba4");
			mPopupWindow.dismiss();
			index = 1;
			type = 1;
			allitemsList.clear();
			adapter = new DealerReportRepairAppointAdapter(DealerReportRepairAppointActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.selection_four:
			title.setText("\u672a\u5230\u5e97");
			mPopupWindow.dismiss();
			index = 1;
			type = 3;
			allitemsList.clear();
			adapter = new DealerReportRepairAppointAdapter(DealerReportRepairAppointActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.selection_five:
			title.setText("\u5df2\u5230\u5e97");
			mPopupWindow.dismiss();
			index = 1;
			type = 4;
			allitemsList.clear();
			adapter = new DealerReportRepairAppointAdapter(DealerReportRepairAppointActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.selection_six:
			title.setText("\u65e0\u6548\u9884\u7ea6");
			mPopupWindow.dismiss();
			index = 1;
			type = 2;
			allitemsList.clear();
			adapter = new DealerReportRepairAppointAdapter(DealerReportRepairAppointActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed here and routed through goBack, so onBackPressed handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void goBack() {
		onBackPressed();
	}
	
	private void initPopWindow(Context mContext,View parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.driveappoint_selection_pop, null);
		mPopupWindow = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background drawable lets the popup close on outside touches, which
		// setOutsideTouchable requests.
		ColorDrawable dw = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		if(!mPopupWindow.isShowing()){
			mPopupWindow.showAsDropDown(parent,0,0);
			mPopupWindow.setFocusable(false);
		}
		// These rows send their clicks to this activity, and each option dismisses mPopupWindow
		// before it reloads.
		all = (TextView) view.findViewById(R.id.selection_one);
		all.setOnClickListener(this);
		notfix = (TextView) view.findViewById(R.id.selection_two);
		notfix.setOnClickListener(this);
		hadsure = (TextView) view.findViewById(R.id.selection_three);
		hadsure.setOnClickListener(this);		
		hadnotin = (TextView) view.findViewById(R.id.selection_four);
		hadnotin.setOnClickListener(this);	
		hadin = (TextView) view.findViewById(R.id.selection_five);
		hadin.setOnClickListener(this);	
		hadcancel = (TextView) view.findViewById(R.id.selection_six);
		hadcancel.setOnClickListener(this);		
	}
}
