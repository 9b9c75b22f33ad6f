/*
 * Shows a paged list of report items fetched from a web endpoint, with pull-to-refresh and
 * load-more. Each request runs on a background thread built from RequestThread, which stores the
 * parsed reply in the shared field sr and then sends a message to UIHandler on the main thread.
 * Code 4 means a reply arrived and 30 means the request threw. The busy flag, the page counter
 * index and the ontoprefresh and onbottomrefresh flags are shared by the listeners, the thread and
 * the handler. Together they tell the handler whether to replace or append rows and which list
 * callback to finish.
 */
package com.torvifen.dealerreport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.AfterDealerReportBusinessReportListAdapter;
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

public class AfterDealerReportBusinessReportFragment extends Fragment {

	protected Activity mActivity;

	private RequestThread requestThread;
	private UIHandler handler;
	/**
	 * Keeps only one request running at a time. It is set before a request starts and cleared when
	 * the request's result message is handled.
	 */
	private boolean busy;

	String userid;
	String aid;
	String reportType;
	private ProgressBar progressBar;
	private AfterDealerReportBusinessReportListAdapter adapter;

	public ArrayList<SaleReportUserReportItem> allitemsList = new ArrayList<SaleReportUserReportItem>();
	/**
	 * Page counter starting at 1: refresh resets it to 1, load-more increments it, and a failed
	 * load-more steps it back. Only page 1 omits the time parameter.
	 */
	private int index = 1;

	protected Context mContext;

	protected View view;
	protected View nodataView;
	private TextView noData;
	private CustomListView mCustomListView;
	/**
	 * These record which kind of request is pending, so the handler knows whether to clear the
	 * list and which completion callback to call. Neither is set by the first load from initData,
	 * so that load just shows the reply.
	 */
	private boolean ontoprefresh;
	private boolean onbottomrefresh;

	private SaleReportUserReportReturn sr;
	private boolean gotoNext;
	private final String mPageName = "DealerReportUserReportFragment";
	private MainReturn returnResult;

	public AfterDealerReportBusinessReportFragment() {
		super();

	}

	/**
	 * Stores the caller's context and report settings in fields. With the no-argument constructor
	 * mContext stays null, and initData then starts no request.
	 */
	public AfterDealerReportBusinessReportFragment(Context context,
			String userid, String reportType, MainReturn returnResult) {

		this.mActivity = getActivity();

		this.mContext = context;
		this.userid = userid;
		this.reportType = reportType;
		this.returnResult = returnResult;
	}

	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(
				com.baidu.navisdk.R.layout.nsdk_layout_rg_hud_view, container,
				false);

		this.initView();
		this.initData();

		return view;
	};

	private void initView() {

		nodataView = view.findViewById(com.torvifen.managerclient.R.id.nodata_view);
		noData = (TextView) view.findViewById(com.torvifen.managerclient.R.id.reply_item_empty);
		progressBar = (ProgressBar) view.findViewById(com.torvifen.managerclient.R.id.login_processbar);
		mCustomListView = (CustomListView) view
				.findViewById(com.torvifen.managerclient.R.id.callListView);

		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// A network type of 0 is treated as no connection and only shows a toast.
				if (CSTNet.getNetType(mContext) != 0) {
					if (!busy) {
						busy = true;
						// Refresh restarts from the first page, so the next request sends no time
						// parameter and the handler clears the old rows.
						index = 1;

						requestThread = new RequestThread();
						new Thread(requestThread).start();
						handler = new UIHandler();

						ontoprefresh = true;
					}
				} else {
					Toast.makeText(
							mContext,
							mContext.getString(com.torvifen.managerclient.R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	// 初始数据
	public void initData() {
		// The handler must exist before the thread starts, because the thread sends its result
		// through this field in its finally block.
		handler = new UIHandler();
		if (mContext != null) {
			if (CSTNet.getNetType(mContext) != 0) {
				if (!busy) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();

				}
			} else {
				Toast.makeText(mContext,
						mContext.getString(com.torvifen.managerclient.R.string.neterror),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Reports page start here and page end in onPause to the analytics agent under mPageName.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	/*************** 更新数据线程 *********************/
	class RequestThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String weburl = "http://203.0.113.10/5/index.php?mod=report&code=after";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				// Pages after the first continue from the next-time value returned in the previous
				// reply, which is why sr is kept between requests.
				if (index != 1) {
					parames.add(new BasicNameValuePair("time", sr.getNexttime()));
				}
				parames.add(new BasicNameValuePair("type", reportType));
				parames.add(new BasicNameValuePair("mindate", returnResult.getStartdate()));
				
				String temp = Netlibrary.PostData2Url(weburl, parames);
				sr = JsonHelper.toSaleReportUserReportReturn(temp);

				msg.what = 4;

			} catch (Exception e) {

				// Returning here still runs the finally block, so the handler receives code 30 and
				// can clear busy.
				msg.obj = e.getMessage();
				msg.what = 30;
				return;

			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	class UIHandler extends Handler {

		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:

				busy = false;
				progressBar.setVisibility(View.INVISIBLE);

				// A reply counts as successful only when it carries a sys block whose ret is 100.
				// Anything else shows a request error toast.
				if (sr.getSys() != null && 100 == sr.getSys().getRet()) {

					if (ontoprefresh) {
						allitemsList.clear();

					}

					// The empty view appears only when the first page comes back with no items. An
					// empty later page keeps the rows already shown.
					if (sr.getItems().size() == 0 && index == 1) {

						nodataView.setVisibility(View.VISIBLE);

					} else {

						nodataView.setVisibility(View.GONE);

					}

					for (int i = 0; i < sr.getItems().size(); i++) {
						allitemsList.add(sr.getItems().get(i));
					}

					// With a total below 5, load-more is switched off. Otherwise the load-more
					// listener is installed again on each successful reply.
					if (sr.getTotal() < 5) {

						mCustomListView.setCanLoadMore(false);

					} else {

						mCustomListView.setCanLoadMore(true);
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									@Override
									public void onLoadMore() {
										if (CSTNet.getNetType(mContext) != 0) {
											if (!busy) {
												busy = true;
												// Moves to the next page. The handler steps this
												// back if the request fails.
												index++;

												requestThread = new RequestThread();
												new Thread(requestThread)
														.start();
												handler = new UIHandler();
												ontoprefresh = false;
												onbottomrefresh = true;
											}
										} else {
											Toast.makeText(
													mContext,
													mContext.getString(com.torvifen.managerclient.R.string.neterror),
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}

					if (onbottomrefresh) {

						adapter = new AfterDealerReportBusinessReportListAdapter(
								mContext, allitemsList, reportType, returnResult);
						mCustomListView.setAdapter(adapter);
						// Places the list relative to the appended rows. For example, with 15 rows
						// held and a total of 5, the selection lands on position 10.
						mCustomListView
								.setSelection(allitemsList.size()
										- sr.getTotal());
					} else {
						// Refresh and the first load show only the items of this reply, starting
						// at the top.
						adapter = new AfterDealerReportBusinessReportListAdapter(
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
					Toast.makeText(
							mContext,
							mContext.getString(com.torvifen.managerclient.R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						// Undoes the page increment so a retried load-more asks for the same page
						// again.
						if (index > 1)
							index--;
					}
				}

				break;

			// Reached when the request thread threw. Busy is cleared here as for a reply, so later
			// requests can start.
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
				Toast.makeText(mContext,
						mContext.getString(com.torvifen.managerclient.R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

}
