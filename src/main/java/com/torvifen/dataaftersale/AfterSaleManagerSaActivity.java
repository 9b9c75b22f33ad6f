/*
 * Shows a paged list of rank items with the same four summary counts, fetched from the same
 * endpoint. initData loads the first page behind a progress bar. Pull-to-refresh resets to page 1
 * and load-more advances the page, each on a new RequestThread guarded by busy. The handler
 * updates the counts, merges items into allitemsList, rebuilds the adapter and ends the active
 * gesture. It relies on the ontoprefresh and onbottomrefresh flags set before each request.
 * onPause picks the parent's transition animation from the adapter's go-to-next flag.
 */
package com.torvifen.dataaftersale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.adapter.AfterSaleManagerSaListAdapter;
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

public class AfterSaleManagerSaActivity extends Activity {

	private TextView customers, tusers, ausers, cusers;
	private UIHandler handler;
	private SaleManagerRankReturn sr;
	private boolean busy;
	private RequestThread requestThread;
	private AfterSaleManagerSaListAdapter adapter;
	/**
	 * Holds items across pages. Pull-to-refresh clears it, and every successful load appends to
	 * it.
	 */
	public ArrayList<SaleManagerRankItem> allitemsList = new ArrayList<SaleManagerRankItem>();
	private TextView noData;
	private CustomListView mCustomListView;
	private ProgressBar progressBar;
	/**
	 * These two flags record which gesture started the current request. The handler reads them to
	 * decide whether to clear, which adapter source to use and which completion call to make.
	 */
	private boolean ontoprefresh;
	private boolean onbottomrefresh;
	/**
	 * Starts at 1. Pull-to-refresh resets it, load-more raises it, and a failed load-more lowers
	 * it again.
	 */
	private int index = 1;
	private View listview_header_title_view;
	private MainReturn returnResult;
	private boolean gotoNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nsdk_layout_newer_guide_dialog);
		initView();
		initData();
	}

	private void initView() {
		// The launching intent must carry a MainReturn under "returnResult", because every request
		// reads its aid.
		this.returnResult = (MainReturn) getIntent().getExtras()
				.getSerializable("returnResult");
		customers = (TextView) findViewById(com.torvifen.managerclient.R.id.company_item_fans);
		tusers = (TextView) findViewById(com.torvifen.managerclient.R.id.company_item_customers);
		ausers = (TextView) findViewById(com.torvifen.managerclient.R.id.company_item_binds);
		cusers = (TextView) findViewById(com.torvifen.managerclient.R.id.company_carstyle_binds);
		noData = (TextView) findViewById(com.torvifen.managerclient.R.id.reply_item_empty);
		progressBar = (ProgressBar) findViewById(com.torvifen.managerclient.R.id.login_processbar);
		listview_header_title_view = LayoutInflater.from(
				getApplicationContext()).inflate(
				com.torvifen.managerclient.R.layout.salemanager_listview_header_titleview, null);

		mCustomListView = (CustomListView) findViewById(com.torvifen.managerclient.R.id.callListView);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (CSTNet.getNetType(AfterSaleManagerSaActivity.this) != 0) {
					if (!busy) {
						busy = true;
						// Returning to page 1 makes the reply replace the list instead of
						// extending it.
						index = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
						handler = new UIHandler();
						ontoprefresh = true;
					}
				} else {
					Toast.makeText(
							AfterSaleManagerSaActivity.this,
							getString(com.torvifen.managerclient.R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void initData() {
		handler = new UIHandler();
		if (CSTNet.getNetType(this) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(this, getString(com.torvifen.managerclient.R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// A true go-to-next flag gives a forward slide; otherwise a right-push pair is applied to
		// the parent activity. The flag is then cleared, so the next pause starts from false.
		if (adapter!=null&&adapter.getGoToNext()) {
			getParent().overridePendingTransition(
					R.anim.nsdk_anim_rg_slide_out_left,
					com.torvifen.managerclient.R.anim.push_left_out);
		}else {
			getParent().overridePendingTransition(
					com.torvifen.managerclient.R.anim.push_right_in,
					com.torvifen.managerclient.R.anim.push_right_out);
		}
		if (adapter!=null) {
			adapter.setGoToNext(false);
		}
	}

	class RequestThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				final String api = "http://203.0.113.10/5/index.php?mod=statis&code=sarank";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				// The page goes out as a decimal string, so index 3 is sent as "3".
				parames.add(new BasicNameValuePair("page", index + ""));
				String temp = Netlibrary.PostData2Url(api, parames);
				sr = JsonHelper.toSaleManagerRankReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// From finally, every run sends exactly one message, so the handler always gets to
				// clear busy and end the gesture.
				handler.sendMessage(msg);
			}

		}
	}

	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler {

		public UIHandler() {
		}

		public UIHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if (sr.getSys() != null && 100 == sr.getSys().getRet()) {
					customers.setText(sr.getSatotal());
					tusers.setText(sr.getBind());
					ausers.setText(sr.getReg());
					cusers.setText(sr.getUnbind());
					if (ontoprefresh) {
						// 下拉刷新清零
						allitemsList.clear();
					}
					// The empty notice appears only when the first page has no items. An empty
					// later page leaves the notice hidden.
					if (sr.getItems().size() == 0 && index == 1) {
						noData.setVisibility(View.VISIBLE);
					} else {
						noData.setVisibility(View.GONE);
					}
					for (int i = 0; i < sr.getItems().size(); i++) {
						allitemsList.add(sr.getItems().get(i));
					}
					// A total under 20 turns load-more off. Otherwise it is enabled and the
					// load-more listener is installed again after each success.
					if (sr.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						// 加载更多监听
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									@Override
									public void onLoadMore() {
										if (CSTNet
												.getNetType(getApplicationContext()) != 0) {
											if (!busy) {
												busy = true;
												// The next page is requested. It is undone in the
												// failure branch if the request fails.
												index += 1;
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
													getString(com.torvifen.managerclient.R.string.neterror),
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}

					// 加载更多刷新
					if (onbottomrefresh) {
						// After a load-more, the adapter covers every accumulated item and the
						// selection becomes allitemsList.size() minus sr.getTotal(). For example,
						// with 40 items held and a total of 20, row 20 is selected.
						adapter = new AfterSaleManagerSaListAdapter(
								AfterSaleManagerSaActivity.this, allitemsList,returnResult);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size()
								- sr.getTotal());
					} else {
						// 下拉刷新
						adapter = new AfterSaleManagerSaListAdapter(
								AfterSaleManagerSaActivity.this, sr.getItems(),returnResult);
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
							getString(com.torvifen.managerclient.R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
					// Even on a rejected reply, the active gesture is ended so the list does not
					// stay in its refreshing or loading state.
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
					}
				}
				break;
			case 30:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if (ontoprefresh) {
					mCustomListView.onRefreshComplete();
				}
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					// A failed load-more undoes its increment, so a retry asks for the same page.
					// The check keeps index from dropping below 1.
					if (index > 1)
						index--;
				}
				Toast.makeText(getApplicationContext(),
						getString(com.torvifen.managerclient.R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}
}
