/*
 * Fragment form of the report user list: it loads pages from the same endpoint on a background
 * RequestThread and shows them through a UIHandler on the main thread, with pull-to-refresh and
 * load-more. The context, user id, report type and optional MainReturn come through the
 * four-argument constructor, and mContext is used for network checks, toasts and the adapter.
 * onCreateView inflates the layout, then initView binds the widgets and the refresh listener, then
 * initData starts the first request. The busy flag, index, sr and gesture flags are shared between
 * the listeners, the worker and the handler.
 */
package com.torvifen.dealerreport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.adapter.AfterDealerReportUserReportListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.model.SaleReportUserReportReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AfterDealerReportUserReportFragment extends Fragment {
	protected View nodataView;
	private TextView noData;
	private ProgressBar progressBar;
	private CustomListView mCustomListView;
	private boolean busy;
	private SaleReportUserReportReturn sr;
	private String userid;
	private RequestThread requestThread;
	private UIHandler handler;
	private AfterDealerReportUserReportListAdapter adapter;
	private boolean onbottomrefresh,ontoprefresh;
	public ArrayList<SaleReportUserReportItem> allitemsList = new ArrayList<SaleReportUserReportItem>();
	private int index = 1;
	private boolean gotoNext;
	private MainReturn returnResult;
	private final String mPageName = "DealerReportUserReportFragment";
	private String reportType;
	protected Activity mActivity;
	protected Context mContext;
	protected View view;

	/**
	 * Leaves mContext null, so initData returns without requesting and the list stays empty.
	 */
	public AfterDealerReportUserReportFragment() {
		
	}
	
	/**
	 * A null result makes the request read aid from default preferences and send no mindate.
	 */
	public AfterDealerReportUserReportFragment(Context context, String userid,String reportType, MainReturn result) {
		mActivity = getActivity();
		mContext = context;
		this.userid = userid;
		this.reportType = reportType;
		returnResult = result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.nsdk_layout_rg_hud_view, container, false);
		
		// initView must come first because initData reads progressBar.
		initView();
		initData();
		return view;
	}

	private void initView() {
		nodataView = view.findViewById(com.torvifen.managerclient.R.id.nodata_view);
		noData = (TextView) view.findViewById(com.torvifen.managerclient.R.id.reply_item_empty);
		progressBar = (ProgressBar) view.findViewById(com.torvifen.managerclient.R.id.login_processbar);
		mCustomListView = (CustomListView) view.findViewById(com.torvifen.managerclient.R.id.callListView);

		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// a net type of 0 means no network
				if (CSTNet.getNetType(mContext) != 0) {
					if (!busy) {
						busy = true;
						// The handler is replaced before the thread starts, so the worker's
						// finally posts to this new handler.
						handler = new UIHandler();
						ontoprefresh = true;
						index = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				} else {
					Toast.makeText(mContext,
							mContext.getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	public void initData() {
		handler = new UIHandler();
		// The handler is created even when there is no context, but no request is made and no
		// toast is shown.
		if(mContext == null) return;
		if (CSTNet.getNetType(mContext) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(mContext,
					mContext.getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	class RequestThread implements Runnable {
		@Override
		public void run() {

			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=report&code=auser";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				if(returnResult != null){
					parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				}else{
					SharedPreferences sprefs;
					// Preferences come from mContext when it is set, otherwise from the hosting
					// activity.
					if(mContext != null){
						sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
					}
					else{
						sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					}
					parames.add(new BasicNameValuePair("aid", sprefs.getString("aid", "")));
				}
				// Pages after the first are keyed by the previous reply's next time value, so
				// load-more needs sr from an earlier success.
				if (index != 1) {
					parames.add(new BasicNameValuePair("time", sr.getNexttime()));
				}
				parames.add(new BasicNameValuePair("type", reportType));
				if (returnResult != null) {
					parames.add(new BasicNameValuePair("mindate", returnResult.getStartdate()));
				}
				String temp = Netlibrary.PostData2Url(api, parames);
				sr = JsonHelper.toSaleReportUserReportReturn(temp);
				msg.what = 4;

			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Runs on success and failure alike, so busy is always cleared on the main thread.
				handler.sendMessage(msg);
			}
		}

	}

	class UIHandler extends Handler {
		public UIHandler() {
			super();
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 4:
					// Reset before the return code is checked, so a rejected reply still allows
					// another gesture.
					busy = false;
					progressBar.setVisibility(View.INVISIBLE);
					// a return code of 100 means success
					if (sr.getSys() != null
							&& 100 == sr.getSys().getRet()) {
						if (ontoprefresh) {
							allitemsList.clear();
						}
						// The empty view is shown only for an empty first page.
						if (sr.getItems().size() == 0 && index ==1) {
							nodataView.setVisibility(View.VISIBLE);
						} else {
							nodataView.setVisibility(View.GONE);
						}
						for (int i = 0; i < sr.getItems().size(); i++) {
							allitemsList.add(sr.getItems().get(i));
						}
	
						// Load-more is offered only when the reply's total is 5 or more; for
						// example, a total of 4 disables it.
						if (sr.getTotal() < 5) {
							mCustomListView.setCanLoadMore(false);
						} else {
							mCustomListView.setCanLoadMore(true);
							mCustomListView
									.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
	
										@Override
										public void onLoadMore() {
											if (CSTNet
													.getNetType(mContext) != 0) {
												if (!busy) {
													busy = true;
													handler = new UIHandler();
													ontoprefresh = false;
													onbottomrefresh = true;
													// The page advances here and is stepped back on
													// either failure path.
													index = index + 1;
													requestThread = new RequestThread();
													new Thread(requestThread)
															.start();
												}
											} else {
												Toast.makeText(
														mContext,
														mContext.getString(com.torvifen.managerclient.R.string.neterror),
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
						}
						// Load-more binds a new adapter over all pages and selects row size minus
						// total; for example, 20 items and a total of 5 select row 15. Other loads
						// bind just this reply's items at the top.
						if (onbottomrefresh) {
							adapter = new AfterDealerReportUserReportListAdapter(
									mContext, allitemsList, reportType, returnResult);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(allitemsList.size()
									- sr.getTotal());
						} else {
							adapter = new AfterDealerReportUserReportListAdapter(
									mContext, sr.getItems(), reportType, returnResult);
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
						if (ontoprefresh) {
							mCustomListView.onRefreshComplete();
						}
						// Stepping back keeps a failed load-more from skipping a page; index never
						// drops below 1.
						if (onbottomrefresh) {
							mCustomListView.onLoadMoreComplete();
							if (index > 1)
								index--;
						}
						Toast.makeText(mContext,
								mContext.getString(com.torvifen.managerclient.R.string.requesterror),
								Toast.LENGTH_SHORT).show();
					}

					break;
				// A worker exception ends the refresh or load-more indicator and shows the
				// link-error message.
				case 30:
					busy = false;
					progressBar.setVisibility(View.INVISIBLE);
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						if (index > 1)
							index--;
					}
					Toast.makeText(
							mContext,
							mContext.getString(com.torvifen.managerclient.R.string.linkerror),
							Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

}
