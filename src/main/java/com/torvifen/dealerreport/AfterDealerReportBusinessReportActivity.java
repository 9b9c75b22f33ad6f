/*
 * Loads a paged list of after-sales report items from the server and shows it in a list with
 * pull-to-refresh and load-more. Each request runs on a background thread, stores the parsed reply
 * in sr and posts message 4 on success or 30 on an exception to UIHandler, which updates the list
 * on the main thread. The busy flag admits one request at a time and only the handler clears it.
 * index counts pages, and every page after the first sends the previous reply's next time, so
 * requests must run one after another.
 */
package com.torvifen.dealerreport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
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

public class AfterDealerReportBusinessReportActivity extends Activity {

	private UIHandler handler;
	private RequestThread requestThread;
	private AfterDealerReportBusinessReportListAdapter adapter;
	/**
	 * Items from every page loaded since the last pull-to-refresh; load-more appends to it.
	 */
	public ArrayList<SaleReportUserReportItem> allitemsList = new ArrayList<SaleReportUserReportItem>();
	private boolean busy;
	private ProgressBar progressBar;
	private SaleReportUserReportReturn sr;
	private CustomListView mCustomListView;
	/**
	 * 1-based page number: reset to 1 by pull-to-refresh, raised by load-more, and lowered again
	 * when that load fails.
	 */
	private int index = 1;
	/**
	 * Only ever set to true, by load-more; once set, later successful results take the
	 * accumulated-list branch in the handler.
	 */
	private boolean onbottomrefresh;
	private boolean ontoprefresh;
	private View nodataView;
	private TextView noData;
	private boolean gotoNext;
	String userid, reportType;
	private MainReturn returnResult;
	private final String mPageName = "AfterDealerReportBusinessReportActivity";
	String aid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nsdk_layout_rg_hud_view);
		initView();
		initData();
	}

	private void initView() {
		nodataView = findViewById(com.torvifen.managerclient.R.id.nodata_view);
		noData = (TextView) findViewById(com.torvifen.managerclient.R.id.reply_item_empty);
		progressBar = (ProgressBar) findViewById(com.torvifen.managerclient.R.id.login_processbar);
		mCustomListView = (CustomListView) findViewById(com.torvifen.managerclient.R.id.callListView);

		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			public void onRefresh() {
				// A network type of 0 is treated as no connection and only shows the network-error
				// toast.
				if (CSTNet.getNetType(getApplicationContext()) != 0) {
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
							getApplicationContext(),
							getString(com.torvifen.managerclient.R.string.neterror),
							Toast.LENGTH_SHORT).show();
					}
			}
		});
	}

	public void initData() {
		userid = getIntent().getExtras().getString("id");
		reportType = getIntent().getExtras().getString("reportType");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		// The handler exists before the first thread starts, because the thread's finally block
		// posts to it.
		handler = new UIHandler();
		if (CSTNet.getNetType(this.getApplicationContext()) != 0) {
			if (!busy) {
				busy = true;
				// The spinner shows only for the first load; refreshes rely on the list's own
				// indicators.
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(
					getApplicationContext(),
					getString(com.torvifen.managerclient.R.string.neterror),
					Toast.LENGTH_SHORT).show();
			}
	}

	class RequestThread implements Runnable {
		@Override
		public void run() {
			
			Message msg = new Message();
			try {
				String api1 = "http://203.0.113.10/5/index.php?mod=report&code=after";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
			    // Later pages pass the time from the previous reply, so sr must hold a parsed
			    // reply whenever index is above 1.
			    if(index!=1){
					parames.add(new BasicNameValuePair("time",sr.getNexttime()));
				}
				parames.add(new BasicNameValuePair("type", reportType));
				parames.add(new BasicNameValuePair("mindate", returnResult.getStartdate()));
				String temp = Netlibrary.PostData2Url(api1,parames);
				sr = JsonHelper.toSaleReportUserReportReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Sent in finally so both success and failure reach the handler and busy gets
				// cleared.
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
			case 4:
				// Cleared before the result check, so a rejected reply still allows the next
				// request.
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// A return code of 100 is the only one treated as success.
				if (sr.getSys() != null
						&& 100 == sr.getSys().getRet()) {
					if(ontoprefresh){
						allitemsList.clear();
					 }
					// The empty view appears only when the first page has no items; an empty later
					// page keeps the list as it is.
					if(sr.getItems().size()==0&&index==1)
					{
						nodataView.setVisibility(View.VISIBLE);
					}else{
						 nodataView.setVisibility(View.GONE);
					}
					for (int i = 0; i < sr.getItems().size(); i++) {
						allitemsList.add(sr.getItems().get(i));
					}
					
					// A reply total below 5 turns load-more off; otherwise the load-more listener
					// is installed again after each success.
					if (sr.getTotal() < 5) { 
						mCustomListView.setCanLoadMore(false);
						} else{
						mCustomListView.setCanLoadMore(true);
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									public void onLoadMore() {
										if (CSTNet.getNetType(getApplicationContext()) != 0) {
											if (!busy) {
												busy = true;
												index=index+1;
												requestThread = new RequestThread();
												new Thread(requestThread).start();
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
					if(onbottomrefresh){ 
						adapter = new AfterDealerReportBusinessReportListAdapter(
								AfterDealerReportBusinessReportActivity.this, allitemsList,reportType,returnResult);
						mCustomListView.setAdapter(adapter);
						// The selection is the accumulated count minus the reply's total; for
						// example, 10 items and a total of 5 select row 5.
						mCustomListView.setSelection(allitemsList.size()-sr.getTotal());
					}else{  
						// When load-more has never run, only this reply's items are shown,
						// scrolled to the top.
						adapter = new AfterDealerReportBusinessReportListAdapter(
								AfterDealerReportBusinessReportActivity.this, sr.getItems(),reportType,returnResult);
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
							getApplicationContext(),
							getString(com.torvifen.managerclient.R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						// Undoes the load-more increment so a retry asks for the same page.
						if (index > 1)
							index--;
					}
					}
				break;
			case 30:
				// allow a new request after a failed one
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
						getApplicationContext(),
						getString(com.torvifen.managerclient.R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume(); 
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		// The adapter's go-to-next flag picks the left-slide transition when set and the
		// right-slide one otherwise; the flag is then reset so the next pause defaults to
		// right-slide.
		if (adapter != null && adapter.getGoToNext()==true) {
			getParent().overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, com.torvifen.managerclient.R.anim.push_left_out);
		} else {
			getParent().overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in,com.torvifen.managerclient.R.anim.push_right_out);
		}
		if (adapter != null) {
			adapter.setGoToNext(false);
		}
	}

}
