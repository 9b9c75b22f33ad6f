/*
 * Shows a paged list of prize items for one guest and lets the user pull to refresh or load more
 * at the bottom. Each request runs a RequestThread on a new thread, which posts the query to the
 * server, parses the reply into guestPrizeReturn and sends message 4 on success or 30 on failure
 * to a UIHandler. On the main thread, the handler clears busy, merges the items into allitemsList,
 * rebuilds the adapter and ends the list's refresh or load-more state. The busy, index,
 * ontoprefresh and onbottomrefresh fields are shared across these steps, so a request must finish
 * before the next starts.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.ShoppingVoucherListViewAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.GuestPrizeReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.WinnerItem;
import com.torvifen.model.WinnerSmallItem;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CSTGuestPrizeActivity extends Activity {
	private ImageButton goback;
	private TextView titletv;
	private TextView noData;
	private boolean busy;
	private ShoppingVoucherListViewAdapter adapter;
	private ProgressBar progressBar;
	private CustomListView mCustomListView;
	private RequestThread requestThread;
	private boolean gotoNext = false;
	private GuestPrizeReturn guestPrizeReturn;
	private String uid;
	private String reportType;
	private UIHandler handler;
	/**
	 * Page number sent to the server, starting at 1. A refresh resets it, each load-more
	 * increments it, and a failed load-more decrements it again so that page is retried.
	 */
	private int index = 1;
	/**
	 * Set by a pull-to-refresh and cleared by a load-more; a true value makes a successful reply
	 * clear allitemsList first.
	 */
	private boolean ontoprefresh;
	private boolean onbottomrefresh;
	private String name;
	private MainReturn returnResult;
	/**
	 * 累积存储已加载各页的WinnerSmallItem
	 */
	public ArrayList<WinnerSmallItem> allitemsList = new ArrayList<WinnerSmallItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thewinners);
		goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		titletv = (TextView) findViewById(R.id.titlename);
		noData = (TextView) findViewById(R.id.reply_item_empty);
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			public void onRefresh() {
				if (CSTNet.getNetType(getApplicationContext()) != 0) {
					// busy allows only one request at a time; it is cleared when a reply or a
					// failure is handled.
					if (!busy) {
						busy = true;
						// A fresh handler is made for each request, and the thread posts its
						// result to whichever handler is current when it finishes.
						handler = new UIHandler();
						ontoprefresh = true;
						index = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.neterror), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		initData();
	}

	public void initData() {
		// The starting intent must carry extras, or getExtras() returns null and this line throws.
		// The uid, name, reporttype and returnResult extras are read here.
		uid = getIntent().getExtras().getString("uid");
		name = getIntent().getExtras().getString("name");
		if (name != null && !name.equals("")) {
			titletv.setText(name + "的奖品");
		} else {
			titletv.setText("个人奖品");
		}
		reportType = getIntent().getExtras().getString("reporttype");
		// returnResult supplies the aid request parameter and is also passed to every adapter.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		handler = new UIHandler();
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	class RequestThread implements Runnable {
		public void run() {
			// The message is created before the try so the finally block can always post either
			// the success or the failure code.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=lot&code=colist";
				ArrayList<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("uid", uid));
				// If reportType is null, this line throws inside the try, and the request ends as
				// failure code 30.
				if (reportType.equals("xiaoshou")) {
					parames.add(new BasicNameValuePair("type", "1"));
				} else {
					parames.add(new BasicNameValuePair("type", "2"));
				}
				parames.add(new BasicNameValuePair("page", index + ""));
				String temp = Netlibrary.PostData2Url(api, parames);
				// guestPrizeReturn is written on the worker thread and read only after the handler
				// receives message 4.
				guestPrizeReturn = JsonHelper.toGuestPrizeReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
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

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success path: the items are used only when getSys() is present and its ret code is
			// 100. Any other reply ends the list's refresh or load-more state and shows a
			// request-error toast.
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (guestPrizeReturn.getSys() != null
						&& 100 == guestPrizeReturn.getSys().getRet()) {
					if (ontoprefresh) {
						allitemsList.clear();
					}
					// The empty-data view is shown only for an empty first page, so an empty later
					// page leaves the existing rows visible.
					if (guestPrizeReturn.getItems().size() == 0 && index == 1) {
						noData.setVisibility(View.VISIBLE);
					} else {
						noData.setVisibility(View.GONE);
					}
					if (guestPrizeReturn.getItems().size() > 0) {
						// Only the first group in the reply is read, and its items are appended to
						// the accumulated list.
						for (int i = 0; i < guestPrizeReturn.getItems().get(0)
								.getItems().size(); i++) {
							allitemsList.add(guestPrizeReturn.getItems().get(0)
									.getItems().get(i));
						}
					}
					// A total below 20 turns off loading more. For example, total 15 disables
					// load-more, while total 20 enables it and registers the listener again.
					if (guestPrizeReturn.getTotal() < 20) {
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
												handler = new UIHandler();
												ontoprefresh = false;
												onbottomrefresh = true;
												index++;
												requestThread = new RequestThread();
												new Thread(requestThread)
														.start();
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
					// onbottomrefresh is never cleared once a load-more has run. After that, every
					// successful reply takes this branch and shows the whole accumulated list.
					if (onbottomrefresh) {
						adapter = new ShoppingVoucherListViewAdapter(
								CSTGuestPrizeActivity.this, allitemsList,
								reportType, returnResult);
						mCustomListView.setAdapter(adapter);
						// With 40 accumulated items and a total of 20, the selection lands on
						// position 20.
						mCustomListView.setSelection(allitemsList.size()
								- guestPrizeReturn.getTotal());
					} else {
						// Before any load-more, the adapter shows only this reply's first group.
						// If the reply has no groups, it shows allitemsList instead.
						adapter = new ShoppingVoucherListViewAdapter(
								CSTGuestPrizeActivity.this,
								guestPrizeReturn.getItems().size() > 0 ? guestPrizeReturn
										.getItems().get(0).getItems()
										: allitemsList,
								reportType, returnResult);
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
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
					}
					// The page number is rolled back only for a load-more that is not also a
					// refresh.
					if (onbottomrefresh && !ontoprefresh) {
						index--;
					}
					Toast
							.makeText(getApplicationContext(),
									getString(R.string.requesterror),
									Toast.LENGTH_SHORT).show();
				}
				break;
			// Failure path for any exception thrown while requesting or parsing. It ends the
			// spinner and refresh states, and for a load-more it rolls back index.
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (ontoprefresh) {
					mCustomListView.onRefreshComplete();
				}
				if (onbottomrefresh && !ontoprefresh) {
					index--;
					mCustomListView.onLoadMoreComplete();
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}

	}

	protected void onResume() {
		super.onResume();
		// MobclickAgent's onResume and onPause calls bracket the visible period of this screen for
		// analytics.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// gotoNext picks the slide-out animation pair, and the default right-push pair is used
		// otherwise. The flag is reset afterwards so it applies to a single pause only.
		if (gotoNext) {
			overridePendingTransition(
					com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		gotoNext = false;
	}
}
