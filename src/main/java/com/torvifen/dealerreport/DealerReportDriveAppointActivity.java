/*
 * Shows a paged, filterable list of drive appointments for one report and opens a detail screen
 * when a row is tapped. Setup reads the launch extras, and `initData` starts a `RequestThread`.
 * That thread posts the current filter `type` and page `index`, stores the parsed reply in
 * `driveAppointListReturn` and posts message 4 or 30 to `UIHandler`. The handler fills the shared
 * `allitemsList`, rebuilds the adapter and ends any pull-to-refresh or load-more gesture. The
 * `busy`, `ontoprefresh` and `onbottomrefresh` flags tell the handler which kind of request just
 * ended.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.DealerReportDriveAppointAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SaleWorkBenchDriveAppointListReturn;
import com.torvifen.saleworkbench.ReportAppointAndEnquiryDetailActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DealerReportDriveAppointActivity extends Activity implements
		View.OnClickListener {
	private ImageButton gobackButton;
	private TextView noData;
	private View nodataView;
	private RequestThread requestThread;
	private DealerReportDriveAppointAdapter adapter;
	private UIHandler handler;
	/**
	 * Guards against overlapping requests. It is set before a RequestThread starts and cleared
	 * when message 4 or message 30 arrives.
	 */
	private boolean busy;
	private ProgressBar progressBar;
	private CustomListView mCustomListView;
	/**
	 * One-based page number sent as "page". Load-more raises it by one, and a failed load-more
	 * lowers it again, but never below 1.
	 */
	private int index = 1;
	private String rtype;
	private String stype;
	/**
	 * Count passed in by the caller. It is shown in the header when `rtype` is "xiaoshoutotal" and
	 * forwarded to the detail screen.
	 */
	private String count;
	/**
	 * Set when a row opens the detail screen, so `onPause` plays the forward transition. `onPause`
	 * then clears it.
	 */
	private boolean gotoNext;
	/**
	 * When true, the next successful reply replaces the list instead of appending to it.
	 */
	private boolean ontoprefresh;
	private boolean onbottomrefresh;
	/**
	 * Every adapter this activity creates wraps this same list, so clearing or filling it changes
	 * what the current adapter shows.
	 */
	public ArrayList<SaleWorkBenchDriveAppointListItem> allitemsList = new ArrayList<SaleWorkBenchDriveAppointListItem>();
	/**
	 * Written by the worker thread and read by `UIHandler` after message 4 arrives.
	 */
	private SaleWorkBenchDriveAppointListReturn driveAppointListReturn;
	private MainReturn returnResult;
	private String reportType;
	private SaleReportUserReportItem reportListItem;
	private RelativeLayout topselectionType;
	private TextView allcomment;
	private TextView notfix;
	private TextView hadcancel;
	private TextView hadnotin;
	private TextView hadsure;
	private TextView hadin;
	private PopupWindow mPopupWindow;
	private View listview_header_title_view;
	private TextView title;
	private TextView historytv;
	/**
	 * Filter code sent as "type". The popup entries set it to -1, 0, 2, 3, 4 or 1, and -1 is the
	 * starting value.
	 */
	private int type = -1;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Because `&&` binds tighter than `||`, this reads as (adapter present and its flag set)
		// or `gotoNext`. Either one selects the forward transition.
		if (adapter != null && adapter.getGoToNext() || gotoNext) {
			this.overridePendingTransition(
					com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		if (adapter != null) {
			adapter.setGoToNext(false);
		}
		gotoNext = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealerreportdriveappoint);
		initView();
		initData();
	}

	private void initView() {
		// Assumes the launching intent carries extras, since `extras` is dereferenced right away.
		Bundle extras = getIntent().getExtras();
		returnResult = (MainReturn) extras.getSerializable("returnResult");
		reportListItem = (SaleReportUserReportItem) extras
				.getSerializable("saleReportUserReportItem");
		count = getIntent().getExtras().getString("count");
		// The "reporttype" extra is what the request sends as "rtype". The `rtype` field is only
		// used for the header text and for forwarding.
		reportType = getIntent().getExtras().getString("reporttype");
		rtype = getIntent().getExtras().getString("rtype");
		stype = getIntent().getExtras().getString("stype");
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
		// The header view is added before any adapter is set, so it stays above the data rows.
		mCustomListView.addHeaderView(listview_header_title_view);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (CSTNet.getNetType(getApplicationContext()) != 0) {
					if (!busy) {
						busy = true;
						// Pull-to-refresh always restarts at page 1. `ontoprefresh` makes the
						// handler clear the old rows before appending.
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
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions below 2 are header rows and are ignored, so position 2 maps to adapter
				// item 0.
				if ((position - 2) > 0 || (position - 2) == 0) {
					gotoNext = true;
					SaleWorkBenchDriveAppointListItem saleExtensionList = (SaleWorkBenchDriveAppointListItem) adapter
							.getItem(position - 2);
					Intent intent = new Intent(
							DealerReportDriveAppointActivity.this,
							ReportAppointAndEnquiryDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("reporttype", "driveappoint");
					bundle.putString("remarks", "");
					bundle.putString("uid", "");
					// Only the drive-appointment item, `returnResult`, `stype`, `rtype`, the
					// report item and `count` carry data. The other extras are fixed values.
					bundle.putInt("position", 0);
					bundle.putSerializable("saleWorkBenchPriceEnquiryListItem",
							saleExtensionList);
					bundle.putSerializable("returnResult", returnResult);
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
					String rolecode = preferences.getString("rolecode", "");
					// Unless the stored "rolecode" is exactly "1", this screen closes after
					// opening the detail. A missing value defaults to "", which also closes it.
					if (!rolecode.equals("1")) {
						finish();
					}
				}
			}
		});
	}

	public void initData() {
		// The handler is created here, on the UI thread, before the worker starts, so the worker's
		// `sendMessage` targets a ready handler.
		handler = new UIHandler();
		if (CSTNet.getNetType(this) != 0) {
			// A call while a request is running does nothing, so at most one request from this
			// method runs at a time.
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(DealerReportDriveAppointActivity.this,
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xiaoshou_top_selection_type:
			initPopWindow(getApplicationContext(), v);
			break;
		// Each filter entry resets to page 1, clears the shared list, attaches a new adapter over
		// it and then reloads.
		case R.id.selection_one:
			title.setText("试驾预约");
			mPopupWindow.dismiss();
			index = 1;
			type = -1;
			allitemsList.clear();
			adapter = new DealerReportDriveAppointAdapter(
					DealerReportDriveAppointActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.selection_two:
			title.setText("待处理");
			mPopupWindow.dismiss();
			index = 1;
			type = 0;
			allitemsList.clear();
			adapter = new DealerReportDriveAppointAdapter(
					DealerReportDriveAppointActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.selection_three:
			title.setText("已确认");
			mPopupWindow.dismiss();
			index = 1;
			type = 2;
			allitemsList.clear();
			adapter = new DealerReportDriveAppointAdapter(
					DealerReportDriveAppointActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.selection_four:
			title.setText("未到店");
			mPopupWindow.dismiss();
			index = 1;
			type = 3;
			allitemsList.clear();
			adapter = new DealerReportDriveAppointAdapter(
					DealerReportDriveAppointActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.selection_five:
			title.setText("已到店");
			mPopupWindow.dismiss();
			index = 1;
			type = 4;
			allitemsList.clear();
			adapter = new DealerReportDriveAppointAdapter(
					DealerReportDriveAppointActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.reply_back:
			goBack();
			break;
		case R.id.selection_six:
			title.setText("无效预约");
			mPopupWindow.dismiss();
			index = 1;
			type = 1;
			allitemsList.clear();
			adapter = new DealerReportDriveAppointAdapter(
					DealerReportDriveAppointActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void goBack() {
		DealerReportDriveAppointActivity.this.onBackPressed();
	}

	@SuppressWarnings("deprecation")
	private void initPopWindow(Context context, View x) {
		// Each call inflates a new popup and rebinds its six entries to this activity's `onClick`.
		// The filter cases dismiss whichever popup `mPopupWindow` last held.
		View view = LayoutInflater.from(context).inflate(
				R.layout.driveappoint_selection_pop, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background drawable is set so that, with outside touch enabled, a tap
		// outside the popup can dismiss it.
		ColorDrawable dw = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(x, 0, 0);
			mPopupWindow.setFocusable(false);
		}
		allcomment = (TextView) view.findViewById(R.id.selection_one);
		allcomment.setOnClickListener(this);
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

	class UIHandler extends Handler {
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		public UIHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				// A reply counts as successful only when its `sys` block is present and its `ret`
				// equals 100. Anything else shows the request-error toast.
				if (driveAppointListReturn.getSys() != null
						&& 100 == driveAppointListReturn.getSys().getRet()) {
					// The header text depends on `rtype`. Values other than the three listed leave
					// the header unchanged.
					if (rtype.equals("total")) {
						historytv.setText("截止" + reportListItem.getTime()
								+ "总数" + reportListItem.getDynum() + "人");
					} else if (rtype.equals("add")) {
						historytv.setText(reportListItem.getTime() + "新增"
								+ reportListItem.getAdddynum() + "人");
					} else if (rtype.equals("xiaoshoutotal")) {
						historytv.setText("今天总数" + count + "人");
					}
					if (ontoprefresh) {
						allitemsList.clear();
					}
					// The empty view appears only for an empty first page. An empty later page
					// keeps the rows already loaded.
					if (driveAppointListReturn.getItems().size() == 0 && index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					for (int i = 0; i < driveAppointListReturn.getItems()
							.size(); i++) {
						allitemsList.add(driveAppointListReturn.getItems().get(
								i));
					}
					// A total under 20 turns load-more off. Otherwise a listener is installed that
					// fetches `index + 1` with the same filter.
					if (driveAppointListReturn.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									@Override
									public void onLoadMore() {
										if (CSTNet
												.getNetType(getApplicationContext()) != 0) {
											if (!busy) {
												busy = true;
												++index;
												requestThread = new RequestThread();
												new Thread(requestThread)
														.start();
												handler = new UIHandler();
												ontoprefresh = false;
												onbottomrefresh = true;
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
						adapter = new DealerReportDriveAppointAdapter(
								DealerReportDriveAppointActivity.this,
								allitemsList);
						mCustomListView.setAdapter(adapter);
						// The selection is the number of rows in the list minus the reply's total.
						// For example, 40 rows with a total of 20 selects row 20.
						mCustomListView.setSelection(allitemsList.size()
								- driveAppointListReturn.getTotal());
					} else {
						adapter = new DealerReportDriveAppointAdapter(
								DealerReportDriveAppointActivity.this,
								allitemsList);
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
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					// Only the gesture that started this request is ended.
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						// Undoing the page increment lets the next load-more ask for the same page
						// again.
						if (index > 1)
							index--;
					}
				}
				break;
			// Message 30 is sent when the request or parsing throws. The exception text goes in
			// `msg.obj`, but this handler shows a fixed link-error toast.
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

	class RequestThread implements Runnable {
		/**
		 * Runs off the UI thread and always sends exactly one message, because the send is in
		 * `finally`.
		 */
		public void run() {
			Message msg = new Message();
			String temp = null;
			try {
				String api = "http://203.0.113.10/5/index.php?mod=prom&code=list";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				// The "time" parameter is sent only when a report item was passed in.
				if (reportListItem != null) {
					parames.add(new BasicNameValuePair("time", reportListItem
							.getDate()));
				}
				parames.add(new BasicNameValuePair("type", type + ""));
				parames.add(new BasicNameValuePair("rtype", reportType));
				parames.add(new BasicNameValuePair("stype", stype));
				parames.add(new BasicNameValuePair("page", index + ""));
				temp = Netlibrary.PostData2Url(api, parames);
				// The parsed reply is stored in the shared field before message 4 is sent, so the
				// handler reads the new result.
				driveAppointListReturn = JsonHelper
						.toSaleWorkBenchDriveAppointListReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}
}
