/*
 * Shows a paged ranking of sale items in a pull-to-refresh list, along with four summary counts.
 * Each load runs a RequestThread that posts the account id and page number, parses the reply into
 * sr and sends a message to UIHandler. The handler updates the counts, adds or replaces the list
 * rows and ends the refresh or load-more state. The busy flag keeps only one request in flight,
 * index holds the current page, and ontoprefresh and onbottomrefresh tell the handler which
 * gesture started the request.
 */
package com.torvifen.datasale;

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

import com.torvifen.adapter.SaleManagerCarStyleListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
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

public class SaleManagerCarStyleFragment extends Fragment implements View.OnClickListener {

	private final String mPageName = "SaleManagerCarStyleFragment";

	protected View view;
	private CustomListView mCustomListView;
	protected Activity mActivity;
	protected Context mContext;
	private View listview_header_title_view;
	private View nodataView;

	private UIHandler handler;
	/**
	 * Set before a request thread starts and cleared only in the handler, so refresh, load-more
	 * and initData ignore triggers while a reply is pending.
	 */
	private boolean busy;
	private RequestThread requestThread;
	private MainReturn returnResult;
	String aid;

	private TextView customers;
	private TextView tusers;
	private TextView ausers;
	private TextView cusers;

	private SaleManagerRankReturn sr;
	private SaleManagerCarStyleListAdapter adapter;
	/**
	 * Collects rows across pages; it is cleared on pull-to-refresh and becomes the adapter data
	 * after a load-more.
	 */
	public ArrayList<SaleManagerRankItem> allitemsList = new ArrayList<SaleManagerRankItem>();

	private ProgressBar progressBar;

	private boolean gotoNext;

	private boolean ontoprefresh;
	private boolean onbottomrefresh;
	/**
	 * Page number sent to the server, starting at 1; pull-to-refresh resets it, load-more raises
	 * it and a failed load-more lowers it again.
	 */
	private int index = 1;

	public SaleManagerCarStyleFragment() {
		super();

	}

	/**
	 * When returnResult is null, the request reads the aid from default shared preferences
	 * instead.
	 */
	public SaleManagerCarStyleFragment(Context context, String uid,
			MainReturn returnResult) {
		super();
		mActivity = getActivity();
		mContext = context;
		this.returnResult = returnResult;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.activity_salemanager_carstyle,
				container, false);

		initView();

		initData();

		return view;
	}

	private void initView() {

		customers = (TextView) view.findViewById(R.id.company_item_fans);
		tusers = (TextView) view.findViewById(R.id.company_item_customers);
		ausers = (TextView) view.findViewById(R.id.company_item_binds);
		cusers = (TextView) view.findViewById(R.id.company_carstyle_binds);

		nodataView = view.findViewById(R.id.nodata_view);

		progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);

		// The header view is inflated from the stored context when there is one, otherwise from
		// the host activity.
		if (mContext != null) {
			listview_header_title_view = LayoutInflater.from(mContext).inflate(
					R.layout.salemanager_listview_header_titleview, null);
		} else {
			listview_header_title_view = LayoutInflater.from(getActivity())
					.inflate(R.layout.salemanager_listview_header_titleview,
							null);
		}

		mCustomListView = (CustomListView) view.findViewById(R.id.callListView);
		
		// Pull-to-refresh restarts from page 1 and marks the request as a top refresh, so the
		// handler clears allitemsList before adding the new page.
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A network type of 0 is treated as offline, and only the network error toast is
				// shown.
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
					Toast.makeText(mContext,
							mContext.getString(R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Runs the first load with the progress bar shown; nothing is requested when mContext is null,
	 * because the network check needs it.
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
				Toast.makeText(mContext,
						mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onClick(View arg0) {

	}

	class RequestThread implements Runnable {
		/**
		 * Always sends exactly one message: what 4 after the reply is parsed into sr, or what 30
		 * with the exception message in obj when posting or parsing throws.
		 */
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=statis&code=carrank";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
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
				parames.add(new BasicNameValuePair("page", index + ""));

				String temp = Netlibrary.PostData2Url(api, parames);
				sr = JsonHelper.toSaleManagerRankReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.what = 30;
				msg.obj = e.getMessage();
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	class UIHandler extends Handler {

		public UIHandler() {
			super();
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:

				// The reply is accepted only when sys is present and its ret equals 100; any other
				// code shows the request error toast.
				busy = false;

				progressBar.setVisibility(View.INVISIBLE);

				// 如果返回码正确

				if ((sr.getSys() != null) && (100 == sr.getSys().getRet())) {
					customers.setText(sr.getCustomers());
					tusers.setText(sr.getTelusers());
					ausers.setText(sr.getAdvusers());
					cusers.setText(sr.getCarusers());

					// The empty view appears only when the first page has no items; an empty later
					// page keeps the existing rows visible.
					if ((sr.getItems().size() == 0) && (index == 1)) {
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

					// Load-more is enabled only when total is at least 20; for example, a total of
					// 15 disables it, while a total of 20 enables it and attaches the listener
					// below.
					if (sr.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true); // 设置支持自动加载更多
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									@Override
									public void onLoadMore() {
										if (CSTNet.getNetType(mContext) != 0) {
											if (!busy) {
												busy = true;
												// Moves to the next page; because ontoprefresh is
												// cleared here, the handler appends that page to
												// allitemsList.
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
													mContext.getString(R.string.neterror),
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}

					// After a load-more the adapter shows the whole collected list and scrolls to
					// size minus total, so with 40 rows and a total of 20 the selection is row 20;
					// otherwise it shows only the latest page and scrolls to the top.
					if (onbottomrefresh) {
						adapter = new SaleManagerCarStyleListAdapter(
								mContext, allitemsList, returnResult);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection((allitemsList.size())
								- (sr.getTotal()));
					} else {
						adapter = new SaleManagerCarStyleListAdapter(
								mContext, sr.getItems(), returnResult);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(0);
					}
					
					// Ends whichever list gesture started this request, so its indicator stops.
					if (ontoprefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}

				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						// A failed load-more steps back one page so the next attempt asks for the
						// same page; index never drops below 1, so a failure on page 3 leaves
						// index at 2.
						if (index > 1)
							index--;
					}
				}
				break;
			// Network or parse failure gets the same cleanup as a rejected reply, but shows the
			// link error toast.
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
				Toast.makeText(mContext, mContext.getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

}
