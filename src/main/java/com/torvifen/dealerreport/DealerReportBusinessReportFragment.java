/*
 * Fetches a paged sell report from a remote endpoint on a background thread and shows its items in
 * a list with pull-to-refresh and load-more. A RequestThread posts form parameters, parses the
 * JSON reply into the shared sr field and sends a Message to UIHandler, which updates the views on
 * the main thread. The busy flag allows one request at a time, index counts pages, and
 * ontoprefresh and onbottomrefresh tell the handler whether to replace or append items. The thread
 * sends through whichever handler the handler field holds when it finishes.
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
import com.torvifen.adapter.DealerReportBusinessReportListAdapter;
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

public class DealerReportBusinessReportFragment extends Fragment {

	public DealerReportBusinessReportFragment() {
		mPageName = "DealerReportUserReportFragment";
	}

	/**
	 * When returnResult is non-null, it supplies the aid and mindate parameters for every request.
	 */
	public DealerReportBusinessReportFragment(Context context, String uid,
			String ar, MainReturn result) {
		mPageName = "DealerReportUserReportFragment";
		mActivity = this.getActivity();
		mContext = context;
		userid = uid;
		reportType = ar;
		returnResult = result;
	}

	protected Context mContext = null;
	protected Activity mActivity = null;
	/**
	 * Gathers items across pages and is cleared on a pull-to-refresh.
	 */
	public ArrayList<SaleReportUserReportItem> allitemsList = new ArrayList<SaleReportUserReportItem>();
	protected View view;
	protected View nodataView;

	private TextView noData;

	private CustomListView mCustomListView;

	private DealerReportBusinessReportListAdapter adapter;
	private RequestThread requestThread;

	private UIHandler handler;

	/**
	 * Set when a request starts and cleared by the handler on outcome 4 or 30, so a refresh or
	 * load-more arriving in between is ignored.
	 */
	private boolean busy;
	private ProgressBar progressBar;

	private SaleReportUserReportReturn sr;
	private MainReturn returnResult;
	private boolean ontoprefresh;
	private boolean gotoNext;
	/**
	 * Page counter: 1 means the first page, which sends no time parameter. Load-more raises it,
	 * and a failed load-more lowers it again but never below 1.
	 */
	private int index = 1;
	private boolean onbottomrefresh;
	private final String mPageName;

	String userid;
	String reportType;
	String aid;

	/**
	 * initView must run before initData, because initData shows progressBar.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater
				.inflate(R.layout.nsdk_layout_rg_hud_view, container, false);
		initView();
		initData();
		return view;
	}

	private void initView() {
		/*
		 * for loading data
		 */
		nodataView = view
				.findViewById(com.torvifen.managerclient.R.id.nodata_view);
		noData = (TextView) view
				.findViewById(com.torvifen.managerclient.R.id.reply_item_empty);
		progressBar = (ProgressBar) view
				.findViewById(com.torvifen.managerclient.R.id.login_processbar);

		mCustomListView = (CustomListView) view
				.findViewById(com.torvifen.managerclient.R.id.callListView);
		// Pull-to-refresh resets index to 1 and sets ontoprefresh so the handler clears the old
		// items. A network type of 0 is treated as offline and only shows a toast.
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (CSTNet.getNetType(mContext) != 0) {
					if (!busy) {
						busy = true;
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

	/**
	 * Runs the first load with the progress bar shown. It does nothing when mContext is null, as
	 * after the no-argument constructor.
	 */
	public void initData() {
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
				Toast.makeText(
						mContext,
						mContext.getString(com.torvifen.managerclient.R.string.neterror),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * onResume and onPause pair up page-start and page-end analytics events under mPageName.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	class RequestThread implements Runnable {

		@Override
		public void run() {
			// The message is sent in finally either way: what 4 means the reply was parsed, and 30
			// means an exception, with its message in obj.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=report&code=sell";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// aid comes from returnResult, or else from the default shared preferences key
				// "aid", which defaults to an empty string.
				if (returnResult != null)
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
				else {
					SharedPreferences sprefs;
					if (mContext != null)
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(mContext);
					else
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
					parames.add(new BasicNameValuePair("aid", sprefs.getString(
							"aid", "")));
				}
				// For later pages, the nexttime value from the previous reply in sr is sent as the
				// paging cursor.
				if (index != 1) {
					parames.add(new BasicNameValuePair("time", sr.getNexttime()));
				}
				parames.add(new BasicNameValuePair("type", reportType));
				// mindate is only sent when a MainReturn was given.
				if (returnResult != null)
					parames.add(new BasicNameValuePair("mindate", returnResult
							.getStartdate()));

				String temp = Netlibrary.PostData2Url(api, parames);

				sr = JsonHelper.toSaleReportUserReportReturn(temp);
				msg.what = 4;

			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				// The return still runs the finally block, so the failure message is delivered.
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

				// Only a sys return code of 100 counts as success. Otherwise the spinners stop,
				// and a failed load-more steps index back so the next attempt asks for the same
				// page: a failure at 3 sets it to 2, and the next load-more asks for 3 again.
				if (sr.getSys() == null || 100 != sr.getSys().getRet()) {
					Toast.makeText(
							mContext,
							mContext.getString(com.torvifen.managerclient.R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						if (index > 1)
							index--;
					}
					break;
				}

				if (ontoprefresh) {
					allitemsList.clear();
				}

				// The empty view appears only when the first page has no items; an empty later
				// page keeps the list shown.
				if (sr.getItems().size() == 0 && index == 1) {
					nodataView.setVisibility(View.VISIBLE);
				} else {
					nodataView.setVisibility(View.GONE);
				}
				for (int i = 0; i < sr.getItems().size(); i++) {
					allitemsList.add(sr.getItems().get(i));
				}
				// A total below 5 turns off load-more. Otherwise a listener is installed that
				// raises index, clears ontoprefresh and sets onbottomrefresh before starting a
				// request.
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
											index = index + 1;
											requestThread = new RequestThread();
											new Thread(requestThread).start();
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
				// After a load-more, the adapter is rebuilt over the gathered list and the
				// selection is set to its size minus total; for example, 30 items with total 10
				// select position 20.
				if (onbottomrefresh) {
					int total = sr.getTotal();
					adapter = new DealerReportBusinessReportListAdapter(mContext,
							allitemsList, reportType, returnResult);
					mCustomListView.setAdapter(adapter);
					mCustomListView.setSelection(allitemsList.size() - total);
				} else {
					adapter = new DealerReportBusinessReportListAdapter(mContext,
							sr.getItems(), reportType, returnResult);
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
				break;
			default:
				break;
			// An exception in the request ends up here: the same cleanup as a failed reply, with
			// the link-error message.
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
			}
		}
	}
}
