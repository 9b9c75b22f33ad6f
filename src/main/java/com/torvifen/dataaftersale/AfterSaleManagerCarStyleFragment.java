/*
 * Shows four summary totals and a paged ranking list fetched from the server for the current
 * "aid". initData starts the first load from onCreateView, and pull-to-refresh and load-more start
 * later loads; each one sets busy, picks the page in index and runs a RequestThread on a
 * background thread. RequestThread stores the parsed reply in the shared field sr and posts a what
 * 4 or what 30 message to the current UIHandler. The handler fills the views, then ends the list's
 * refresh or load-more state. The ontoprefresh and onbottomrefresh flags tell the handler which
 * kind of load has just finished.
 */
package com.torvifen.dataaftersale;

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
import com.torvifen.adapter.AfterSaleManagerCarStyleListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleManagerRankItem;
import com.torvifen.model.SaleManagerRankReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AfterSaleManagerCarStyleFragment extends Fragment implements
		View.OnClickListener {
	protected Activity mActivity;
	protected Context mContext;
	protected View view;
	private AfterSaleManagerCarStyleListAdapter adapter;
	/**
	 * Rows gathered across pages: a successful reply adds its items here, and only a successful
	 * pull-to-refresh clears the list first.
	 */
	public ArrayList<SaleManagerRankItem> allitemsList = new ArrayList<SaleManagerRankItem>();
	private SaleManagerRankReturn sr;
	private View nodataView;
	private TextView customers;
	private TextView tusers;
	private TextView ausers;
	private TextView cusers;
	private MainReturn returnResult;
	private CustomListView mCustomListView;
	/**
	 * 1-based page number sent as "page". Load-more raises it by one, and a failed load-more
	 * lowers it again, never below 1.
	 */
	private int index = 1;
	private ProgressBar progressBar;
	private boolean busy;
	private RequestThread requestThread;
	private boolean ontoprefresh;
	/**
	 * Pull-to-refresh sets only ontoprefresh, so after an earlier load-more both flags are true
	 * and the handler runs both branches.
	 */
	private boolean onbottomrefresh;
	private View listview_header_title_view;
	private UIHandler handler;
	private boolean gotoNext;
	private final String mPageName = "AfterSaleManagerCarStyleFragment";

	public AfterSaleManagerCarStyleFragment() {

	}

	/**
	 * The fragment is not attached yet, so getActivity() yields null here. A fragment built with
	 * the no-arg constructor keeps mContext null, and initData then fetches nothing.
	 */
	public AfterSaleManagerCarStyleFragment(Context mContext,
			MainReturn returnResult) {
		super();
		this.mActivity = getActivity();
		this.mContext = mContext;
		this.returnResult = returnResult;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.nsdk_layout_dialog, container, false);
		// initView must run first, because initData uses progressBar, which initView looks up.
		initView();
		initData();
		return view;
	}

	private void initView() {
		customers = (TextView) view
				.findViewById(com.torvifen.managerclient.R.id.company_item_fans);

		tusers = (TextView) view
				.findViewById(com.torvifen.managerclient.R.id.company_item_customers);
		ausers = (TextView) view
				.findViewById(com.torvifen.managerclient.R.id.company_item_binds);
		cusers = (TextView) view
				.findViewById(com.torvifen.managerclient.R.id.company_carstyle_binds);
		nodataView = view
				.findViewById(com.torvifen.managerclient.R.id.nodata_view);
		progressBar = (ProgressBar) view.findViewById(com.torvifen.managerclient.R.id.login_processbar);

		if (mContext != null) {
			listview_header_title_view = LayoutInflater.from(mContext).inflate(
					com.torvifen.managerclient.R.layout.salemanager_listview_header_titleview, null);
		} else {
			listview_header_title_view = LayoutInflater.from(getActivity())
					.inflate(com.torvifen.managerclient.R.layout.salemanager_listview_header_titleview,
							null);
		}

		mCustomListView = (CustomListView) view
				.findViewById(com.torvifen.managerclient.R.id.callListView);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A network type of 0 is treated as offline: the user gets a toast and no request
				// is sent.
				if (CSTNet.getNetType(mContext) == 0) {
					Toast.makeText(mContext, mContext
							.getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT)
							.show();
				} else {
					// busy allows one request at a time. It is set before the thread starts and
					// cleared when the what == 4 or what == 30 message arrives.
					if (!busy) {
						busy = true;
						// The handler is replaced before the thread starts. RequestThread reads the
						// handler field only when it finishes, so it posts to whichever UIHandler
						// is current then.
						handler = new UIHandler();
						ontoprefresh = true;
						// A refresh always restarts from page 1.
						index = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				}
			}
		});

	}

	/**
	 * Needs a non-null mContext to fetch anything. It creates the UIHandler on the calling thread,
	 * so results arrive on the main thread.
	 */
	public void initData() {
		handler = new UIHandler();
		if (mContext != null) {
			if (CSTNet.getNetType(mContext) == 0) {
				Toast.makeText(mContext,
						mContext.getString(com.torvifen.managerclient.R.string.neterror),
						Toast.LENGTH_SHORT).show();
			} else {
				if (!busy) {
					busy = true;
					// Only the first load shows the progress bar; refresh and load-more rely on
					// the list's own indicators.
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			}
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

	@Override
	public void onClick(View v) {

	}

	class RequestThread implements Runnable {
		public void run() {
			// A fresh Message is made on each run, and the finally block posts it on success and
			// on failure alike, so busy is cleared either way.
			Message msg = new Message();
			try {
				int result = 0;
				String api = "http://203.0.113.10/5/index.php?mod=statis&code=acarrank";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// The aid comes from returnResult when one was passed in. Otherwise it is read
				// from the default SharedPreferences key "aid", with an empty string when absent.
				if (returnResult != null) {
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
				} else {
					SharedPreferences sprefs;
					if (mContext != null) {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(mContext);
					} else {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
					}

					parames.add(new BasicNameValuePair("aid", sprefs.getString(
							"aid", "")));
				}
				// The page goes out as a decimal string; index 3 becomes "3".
				parames.add(new BasicNameValuePair("page", new StringBuilder(
						String.valueOf(index)).toString()));
				String temp = Netlibrary.PostData2Url(api, parames);
				// sr is written on this worker thread and read by the handler only after the
				// message is posted.
				sr = JsonHelper.toSaleManagerRankReturn(temp);
				result = 4;
				msg.what = result;
			} catch (Exception e) {
				// The exception text rides in msg.obj, but case 30 shows a fixed link-error string
				// instead.
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On failure, a load-more step is undone, for example index 3 back to 2, so the next
			// load-more asks for the same page again.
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
			case 4:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// A reply counts as success only when sys is present and its ret equals 100.
				// Anything else is treated like a failed load.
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
					return;
				}

				customers.setText(sr.getSatotal());
				tusers.setText(sr.getBind());
				ausers.setText(sr.getReg());
				cusers.setText(sr.getUnbind());

				// The no-data view appears only when the first page is empty; an empty later page
				// hides it.
				if (sr.getItems().size() == 0 && index == 1) {
					nodataView.setVisibility(View.VISIBLE);
				} else {
					nodataView.setVisibility(View.GONE);
				}
				if (ontoprefresh) {
					allitemsList.clear();
				}
				for (int i = 0; i < sr.getItems().size(); i++) {
					allitemsList.add(sr.getItems().get(i));
				}

				// A total under 20 turns load-more off. Otherwise load-more is turned on and its
				// listener is installed again after each success.
				if (sr.getTotal() < 20) {
					mCustomListView.setCanLoadMore(false);
				} else {
					/* 设置可加载更多可见 */
					mCustomListView.setCanLoadMore(true);
					/* 添加加载更多监听 */
					mCustomListView
							.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
								public void onLoadMore() {
									if (CSTNet.getNetType(mContext) == 0) {
										Toast.makeText(
												mContext,
												mContext.getString(com.torvifen.managerclient.R.string.neterror),
												Toast.LENGTH_SHORT).show();
									} else {
										if (!busy) {
											busy = true;
											handler = new UIHandler();
											ontoprefresh = false;
											onbottomrefresh = true;
											index = index + 1;
											requestThread = new RequestThread();
											new Thread(requestThread).start();
										}
									}
								}

							});
				}
				// After load-more, the adapter shows the whole gathered list and jumps to
				// allitemsList.size() - getTotal(). For example, 40 rows with a total of 20 select
				// position 20.
				if (onbottomrefresh) {
					adapter = new AfterSaleManagerCarStyleListAdapter(
							mContext, allitemsList, returnResult);
					mCustomListView.setAdapter(adapter);
					mCustomListView.setSelection(allitemsList.size()
							- sr.getTotal());
				} else {
					// Otherwise the adapter gets only this reply's items and scrolls to the top,
					// while allitemsList still holds the same rows for later pages.
					adapter = new AfterSaleManagerCarStyleListAdapter(
							mContext, sr.getItems(), returnResult);
					mCustomListView.setAdapter(adapter);
					mCustomListView.setSelection(0);
				}
				if (ontoprefresh) {
					adapter.notifyDataSetChanged();
					// 刷新成功后，恢复
					mCustomListView.onRefreshComplete();
				}
				if (onbottomrefresh) {
					adapter.notifyDataSetChanged();
					// 刷新成功后，恢复
					mCustomListView.onLoadMoreComplete();
				}
				break;
			default:
				break;
			}
		}
	}

}
