/*
 * Fetches sales statistics for the account id passed in the launching Intent and shows four
 * counters plus a ranking list. initData, called from onCreate, or a pull-to-refresh starts a
 * RequestThread on a background thread. That thread posts the aid, parses the reply into
 * saleManagerRankReturn, and sends message 4 on success or 30 on failure. UIHandler is built on
 * the main thread without a Looper argument, so it runs those messages on the main thread and
 * updates the views there. The busy flag keeps a second request from starting while one is in
 * flight.
 */
package com.torvifen.datasale;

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

import com.torvifen.adapter.RankAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleManagerRankReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SaleManagerRankActivity extends Activity {

	private UIHandler handler;
	private RequestThread requestThread;

	private ProgressBar progressBar;
	private CustomListView mCustomListView;
	private TextView customers;
	private TextView tusers;
	private TextView ausers;
	private TextView cusers;
	private TextView noData;

	/**
	 * Set before a request thread starts and cleared when the handler gets message 4 or, after a
	 * failure, message 30.
	 */
	private boolean busy;
	/**
	 * Reset to 1 on refresh and only compared with 1 when deciding whether to show the empty text,
	 * since this screen disables load-more.
	 */
	private int index = 1;
	private MainReturn returnResult;
	private SaleManagerRankReturn saleManagerRankReturn;

	private boolean ontoprefresh;
	private boolean gotoNext;

	private RankAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salemanager_rank);

		initView();
		initData();
	}

	private void initView() {
		// Precondition: the Intent must carry extras holding a MainReturn under "returnResult", or
		// getExtras() is null and this throws. Its aid is the only request parameter.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");

		customers = (TextView) findViewById(R.id.company_item_fans);
		tusers = (TextView) findViewById(R.id.company_item_customers);
		ausers = (TextView) findViewById(R.id.company_item_binds);
		cusers = (TextView) findViewById(R.id.company_carstyle_binds);
		noData = (TextView) findViewById(R.id.reply_item_empty);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);

		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		mCustomListView
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {
					public void onRefresh() {
						// A network type of 0 shows the network-error toast and starts no request.
						if (CSTNet.getNetType(SaleManagerRankActivity.this) == 0) {
							Toast.makeText(
									SaleManagerRankActivity.this,
									getString(R.string.neterror),
									Toast.LENGTH_SHORT).show();
						} else {
							// ontoprefresh set here makes the handler close the refresh header
							// once the reply arrives.
							if (!busy) {
								busy = true;
								requestThread = new RequestThread();
								new Thread(requestThread).start();
								handler = new UIHandler();
								ontoprefresh = true;
								index = 1;
							}
						}
					}
				});

		mCustomListView.setCanLoadMore(false);
	}

	public void initData() {
		// Created on the main thread before any request starts, so run() has a handler to post to.
		handler = new UIHandler();

		if (CSTNet.getNetType(this) == 0) {
			Toast.makeText(this, getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		} else {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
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
		// The transition is applied through the parent activity. The slide-out-left pair is used
		// only when the adapter reports a forward navigation, and the flag is then cleared so a
		// later pause falls back to the push-right pair.
		if ((adapter != null) && (adapter.getGoToNext())) {
			getParent()
					.overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
		} else {
			getParent().overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		if (adapter != null) {
			adapter.setGoToNext(false);
		}
	}

	class RequestThread implements Runnable {

		public RequestThread() {

		}

		public void run() {
			// The Message is filled inside try/catch and sent in finally, so each run posts one
			// message whether the request and parse succeeded or threw.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=statis&code=sindex";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();

				parames.add(new BasicNameValuePair("aid", returnResult
						.getAid()));

				String temp = Netlibrary.PostData2Url(api, parames);

				saleManagerRankReturn = JsonHelper
						.toSaleManagerRankReturn(temp);

				msg.what = 4;
			} catch (Exception e) {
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
			case 4: {
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);

				// A sys return code of 100 is the only accepted success. Any other code, or a
				// missing sys block, gives the request-error toast and leaves the counters
				// unchanged.
				if (saleManagerRankReturn.getSys() == null
						|| 100 != saleManagerRankReturn.getSys().getRet()) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
				} else {
					customers.setText(saleManagerRankReturn
							.getCustomers());
					tusers.setText(saleManagerRankReturn
							.getTelusers());
					ausers.setText(saleManagerRankReturn
							.getAdvusers());
					cusers.setText(saleManagerRankReturn
							.getCarusers());

					// The empty text appears only when the first page comes back with no items.
					if ((saleManagerRankReturn.getItems()
							.size() == 0)
							&& (index == 1)) {
						noData.setVisibility(View.VISIBLE);
					} else {
						noData.setVisibility(View.GONE);
					}

					// The adapter is rebuilt only for a non-empty result, so an empty reply keeps
					// the rows already shown.
					if (saleManagerRankReturn.getItems().size() > 0) {
						adapter = new RankAdapter(
								SaleManagerRankActivity.this,
								saleManagerRankReturn
										.getItems(),
								returnResult);

						mCustomListView.setAdapter(adapter);
					}

					if (ontoprefresh) {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						mCustomListView.onRefreshComplete();
					}
				}
				break;
			}
			// Failure path: clears busy so a retry can start, hides the progress bar, closes any
			// open refresh header and shows the link-error toast.
			case 30: {
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if (ontoprefresh) {
					mCustomListView.onRefreshComplete();
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default: {
				break;
			}
			}
		}
	}
}
