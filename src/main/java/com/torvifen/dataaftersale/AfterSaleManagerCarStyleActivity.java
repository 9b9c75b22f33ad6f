/*
 * Fetches a paged ranking list of SaleManagerRankItem for the aid in returnResult and shows it
 * with four summary counts. RequestThread posts aid and page, parses the reply into the shared
 * field sr, and always sends message 4 (success) or 30 (failure) to UIHandler. UIHandler updates
 * the views on the UI thread. The busy flag allows one request at a time, and index is the page
 * number. ontoprefresh and onbottomrefresh decide whether the list is cleared or appended and
 * which completion callback runs. Pull-to-refresh restarts at page 1; load-more is enabled only
 * when a reply's total is 20 or more.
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

public class AfterSaleManagerCarStyleActivity extends Activity {
	private ProgressBar progressBar;
	private boolean busy;// 请求中标记
	private RequestThread requestThread;// 请求数据
	private UIHandler handler;
	/**
	 * Written by the worker thread and read by UIHandler only after the message is sent, so the
	 * handler sees the latest reply.
	 */
	private SaleManagerRankReturn sr;
	private TextView customers;
	private TextView tusers;
	private TextView ausers;
	private TextView cusers;
	private MainReturn returnResult;
	private AfterSaleManagerCarStyleListAdapter adapter;
	private View listview_header_title_view;
	private CustomListView mCustomListView;
	private boolean onbottomrefresh;// 上下刷新标志
	private boolean ontoprefresh;// 上下刷新标志
	private boolean gotoNext;
	/**
	 * Items from every page loaded since the last pull-to-refresh.
	 */
	public ArrayList<SaleManagerRankItem> allitemsList = new ArrayList<SaleManagerRankItem>();
	/**
	 * Page number sent to the server; starts at 1.
	 */
	private int index = 1;
	private TextView noData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The unqualified R is the imported library class, so the view ids below use the app's
		// fully qualified R.
		setContentView(R.layout.nsdk_layout_dialog);
		initView();
		initData();
	}

	private void initView() {
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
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
				// A network type of 0 is treated as no connection: a toast shows and no request
				// starts.
				if (CSTNet.getNetType(AfterSaleManagerCarStyleActivity.this) != 0) {
					if (!busy) {
						busy = true;
						// Refresh always reloads from page 1 and, via ontoprefresh, clears the
						// collected items.
						index = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
						handler = new UIHandler();
						ontoprefresh = true;
					}
				} else {
					Toast.makeText(
							AfterSaleManagerCarStyleActivity.this,
							getString(com.torvifen.managerclient.R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void initData() {
		// Created before the first thread starts so RequestThread's finally block has a handler.
		// The no-argument constructor binds it to this thread's looper, so messages are handled on
		// the UI thread.
		handler = new UIHandler();
		if (CSTNet.getNetType(this) != 0) {
			if (!busy) {
				busy = true;
				// Only the first load shows this progress bar; refresh and load-more start without
				// it.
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
		// The adapter's goToNext flag picks a slide-left transition when moving forward. It is
		// reset below so later pauses fall back to the slide-right transition unless the adapter
		// sets it again.
		if(adapter!=null&&adapter.getGoToNext()){
			getParent().overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, com.torvifen.managerclient.R.anim.push_left_out); 
		}else{
			getParent().overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in, com.torvifen.managerclient.R.anim.push_right_out); 
		}
		if(adapter!=null)
		adapter.setGoToNext(false);
	}

	class RequestThread implements Runnable {
		@Override
		public void run() {
			// Built before the try so the finally block always sends exactly one message.
			Message msg = new Message();
			String url;
			try {
				url = "http://203.0.113.10/5/index.php?mod=statis&code=acarrank";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				// Sends index as it is when the thread runs. The callers set index before
				// start().
				parames.add(new BasicNameValuePair("page", index + ""));
				String temp = Netlibrary.PostData2Url(url, parames);
				sr = JsonHelper.toSaleManagerRankReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				// Any exception, from the network, the parser or a missing aid, becomes message
				// 30. Case 30 does not read obj.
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
		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// busy is cleared first in both cases so a new refresh or load-more can start even
				// after a failed reply.
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// Only a ret of 100 counts as success; any other reply shows the request-error
				// toast and ends the pending refresh or load.
				if (sr.getSys() != null && 100 == sr.getSys().getRet()) {
					customers.setText(sr.getSatotal());
					tusers.setText(sr.getBind());
					ausers.setText(sr.getReg());
					cusers.setText(sr.getUnbind());
					if (ontoprefresh)
						allitemsList.clear();
					// The no-data notice shows only when page 1 comes back empty; an empty later
					// page keeps the current list visible.
					if (sr.getItems().size() == 0 && index == 1) {
						noData.setVisibility(View.VISIBLE);
					} else {
						noData.setVisibility(View.GONE);
					}
					for (int i = 0; i < sr.getItems().size(); i++) {
						allitemsList.add(sr.getItems().get(i));
					}
					// Example: a total of 12 turns load-more off; 20 or more turns it on and
					// registers the load listener again after each success.
					if (sr.getTotal() < 20) {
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
												// Incremented before the thread starts so the
												// request asks for the next page.
												index = index + 1;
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
					// After a load-more, the adapter covers all collected items and scrolls so the
					// new page starts at the top. Example: 40 items and total 20 select row 20.
					// Otherwise it shows only this reply's items.
					if (onbottomrefresh) {
						adapter = new AfterSaleManagerCarStyleListAdapter(
								AfterSaleManagerCarStyleActivity.this,
								allitemsList, returnResult);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size()
								- sr.getTotal());// 滚动到新加载的列表头部
					} else {
						adapter = new AfterSaleManagerCarStyleListAdapter(
								AfterSaleManagerCarStyleActivity.this,
								sr.getItems(), returnResult);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(0);
					}
					// Both flags can be true at once; each one fires its own completion callback.
					if (ontoprefresh) {
						// 通知listview刷新数据完毕；
						adapter.notifyDataSetChanged();// 通知adapter更新数据
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						// 通知listview刷新数据完毕；
						adapter.notifyDataSetChanged();// 通知adapter更新数据
						mCustomListView.onLoadMoreComplete();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(com.torvifen.managerclient.R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					if (ontoprefresh)
						mCustomListView.onRefreshComplete();
					if (onbottomrefresh)
						mCustomListView.onLoadMoreComplete();
				}
				break;
			case 30:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if (ontoprefresh)
					mCustomListView.onRefreshComplete();
				// A failed load-more rolls index back so the next attempt asks for the same page.
				// Example: page 3 fails, index goes to 2, and the next load-more asks for 3 again.
				// The guard keeps index at 1 or more.
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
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
