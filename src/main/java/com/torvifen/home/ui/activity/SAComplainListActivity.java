/*
 * Shows a paginated list of customer complaints fetched from a server, with a popup filter by
 * processing status. A background RequestThread posts account ids and the page number, parses the
 * reply into the shared complainListReturn field and messages UIHandler. UIHandler runs on the
 * main thread, fills the five item lists and rebuilds the list adapter. The busy flag, the index
 * page counter and the ontoprefresh/onbottomrefresh flags are shared between the listeners, the
 * worker and the handler, and each request path sets them before starting the thread.
 * Pull-to-refresh restarts at page one and clears the lists, while load-more appends the next
 * page.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.ComplainAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchCommentListItem;
import com.torvifen.model.SaleWorkBenchCommentListReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is also the click listener for the back button, the title bar filter trigger and
 * the five popup entries, all dispatched by view id in onClick.
 */
public class SAComplainListActivity extends Activity implements
		View.OnClickListener {

	private ImageButton gobackButton;
	private TextView title;
	private boolean gotoNext = false;
	private ProgressBar progressBar;
	private boolean busy;
	private RequestThread requestThread;
	private SaleWorkBenchCommentListReturn complainListReturn;
	private ComplainAdapter adapter;
	private CustomListView mCustomListView;
	private UIHandler handler;
	/**
	 * One-based page number sent to the server; it is reset to 1 on pull refresh, incremented on
	 * load more and decremented when a load-more request fails.
	 */
	private int index = 1;
	private MainReturn returnResult;
	/**
	 * Mode flags read by UIHandler: ontoprefresh makes it clear the lists and finish the refresh
	 * header, and onbottomrefresh makes it append and finish the load-more footer. The first load
	 * from initData leaves both false.
	 */
	private boolean ontoprefresh;
	private boolean onbottomrefresh;
	private View nodataView;
	private TextView noData;
	private PopupWindow mPopupWindow;
	private TextView all, notfix, fixing, yet, cancel;
	/**
	 * Which list is shown: 0 all, 1 pending, 2 in progress, 3 done, 4 cancelled. UIHandler uses it
	 * to rebuild the adapter over the same list after each response.
	 */
	private int selectionType = 0;
	/**
	 * allitemsList receives every item that arrives; each of the other four lists receives only
	 * items whose status string matches its label.
	 */
	public ArrayList<SaleWorkBenchCommentListItem> allitemsList = new ArrayList<SaleWorkBenchCommentListItem>();
	public ArrayList<SaleWorkBenchCommentListItem> notfixitemsList = new ArrayList<SaleWorkBenchCommentListItem>();
	public ArrayList<SaleWorkBenchCommentListItem> fixingitemsList = new ArrayList<SaleWorkBenchCommentListItem>();
	public ArrayList<SaleWorkBenchCommentListItem> yetitemsList = new ArrayList<SaleWorkBenchCommentListItem>();
	public ArrayList<SaleWorkBenchCommentListItem> cancelitemsList = new ArrayList<SaleWorkBenchCommentListItem>();
	private String reporttype;

	private RelativeLayout topselectionType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companylist_activity);
		initview();
		initData();
	}

	public void initview() {
		// Both extras are read without null checks, so the launching intent must carry a bundle
		// with returnResult, which supplies aid and advid for requests, and with reporttype.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		reporttype = getIntent().getExtras().getString("reporttype");
		topselectionType = (RelativeLayout) findViewById(R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
		title = (TextView) findViewById(R.id.textTitle);
		gobackButton = (ImageButton) findViewById(R.id.button2);
		gobackButton.setOnClickListener(this);
		nodataView = findViewById(R.id.nodata_view);
		noData = (TextView) findViewById(R.id.reply_item_empty);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// getNetType returning 0 is treated as no network, so only a toast is shown and no
				// request starts.
				if (0 == CSTNet.getNetType(SAComplainListActivity.this)) {
					Toast.makeText(SAComplainListActivity.this,
							getString(R.string.neterror), Toast.LENGTH_SHORT)
							.show();
				} else {
					// The busy flag keeps at most one RequestThread running; it is cleared by
					// UIHandler when the request finishes.
					if (!busy) {
						busy = true;
						// handler and index are set before the thread starts, so page 1 is what
						// gets requested.
						handler = new UIHandler();
						ontoprefresh = true;
						index = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				}
			}
		});
		mCustomListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if(reporttype.equals(""))
						{
							
						}else {
							// gotoNext makes onPause play the forward slide animation instead of
							// the back one.
							gotoNext = true;
							// The adapter index is the list position less one, so tapping position
							// 1 opens adapter item 0.
							SaleWorkBenchCommentListItem contact = (SaleWorkBenchCommentListItem) adapter
									.getItem(arg2 - 1);
							Intent intent = new Intent(
									SAComplainListActivity.this,
									SAComplainDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("aid", returnResult.getAid());
							bundle.putSerializable("saleWorkBenchCommentListItem",
									contact);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							
						}
					}
				});
	}

	public void initData() {
		// The handler is created here on the UI thread, so messages from the worker are handled
		// there; RequestThread reads this field when it finishes.
		handler = new UIHandler();
		if (0 == CSTNet.getNetType(SAComplainListActivity.this)) {
			Toast.makeText(SAComplainListActivity.this,
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		} else {
			if (!busy) {
				busy = true;
				// The progress bar is shown only for the first load; UIHandler hides it on success
				// or failure.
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
		// Plays the forward animation if this activity or the adapter flagged a move to a detail
		// screen, and the back animation otherwise. Both flags are reset afterwards so the next
		// pause starts fresh.
		if ((adapter != null && adapter.getGoToNext()) || gotoNext) {
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		if (adapter != null) {
			adapter.setGoToNext(false);
		}
		gotoNext = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button2:
			goBack();
			break;
		case R.id.xiaoshou_top_selection_type:
			// A new popup is built on every tap of the title bar.
			initPopWindow(getApplicationContext(), v);
			break;
		case R.id.selection_one:
			// Each filter entry sets the title to the same status label used to fill its list,
			// stores selectionType and swaps in an adapter over that list. The status filters also
			// turn load more off, while this "all" entry leaves load more as it was.
			title.setText("客户反馈");
			mPopupWindow.dismiss();
			selectionType = 0;
			adapter = new ComplainAdapter(this, allitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_two:
			title.setText("待处理");
			mPopupWindow.dismiss();
			selectionType = 1;
			adapter = new ComplainAdapter(this, notfixitemsList);
			mCustomListView.setAdapter(adapter);
			mCustomListView.setCanLoadMore(false);
			break;
		case R.id.selection_three:
			title.setText("处理中");
			mPopupWindow.dismiss();
			selectionType = 2;
			adapter = new ComplainAdapter(this, fixingitemsList);
			mCustomListView.setAdapter(adapter);
			mCustomListView.setCanLoadMore(false);
			break;
		case R.id.selection_four:
			title.setText("已处理");
			mPopupWindow.dismiss();
			selectionType = 3;
			adapter = new ComplainAdapter(this, yetitemsList);
			mCustomListView.setAdapter(adapter);
			mCustomListView.setCanLoadMore(false);
			break;
		case R.id.selection_five:
			title.setText("已取消");
			mPopupWindow.dismiss();
			selectionType = 4;
			adapter = new ComplainAdapter(this, cancelitemsList);
			mCustomListView.setAdapter(adapter);
			mCustomListView.setCanLoadMore(false);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through goBack, so it acts like onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void goBack() {
		onBackPressed();
	}

	/**
	 * Runs off the UI thread. Results travel only through the complainListReturn field and the
	 * message, so the handler must read the field only after the message arrives.
	 */
	class RequestThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.1/5/index.php?mod=comment&code=acomplain";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				// The page number is read when the thread runs, after the caller has set index.
				parames.add(new BasicNameValuePair("page", index + ""));
				String temp = Netlibrary.PostData2Url(api, parames);
				// Each request overwrites complainListReturn, and the handler reads whatever this
				// assignment stored.
				complainListReturn = JsonHelper.tocomplainListReturn(temp);
				// what 4 marks a parsed reply and 30 an exception, whose message is carried in
				// obj. The finally block sends the message in both cases, and both handler
				// branches clear busy.
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Handles completion messages on the looper it was created on; all list and view updates
	 * happen here.
	 */
	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler {
		public UIHandler() {
			super();
		}

		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// A reply counts as good only when its sys part is present and ret is 100.
				// Otherwise the refresh or load-more indicator is closed and a request error toast
				// is shown.
				if (null != complainListReturn.getSys()
						&& 100 == complainListReturn
								.getSys().getRet()) {
					// Only a pull refresh clears the lists; the initial load and load more append
					// to them.
					if (ontoprefresh) {
						allitemsList.clear();
						notfixitemsList.clear();
						fixingitemsList.clear();
						yetitemsList.clear();
						cancelitemsList.clear();
					}
					// Each item lands in allitemsList and in at most one status list, since the
					// four labels differ. An item with any other status string appears only under
					// "all".
					for (int i = 0; i < complainListReturn.getItems().size(); i++) {
						allitemsList.add(complainListReturn.getItems().get(i));
						if (complainListReturn.getItems().get(i)
								.getPleaseString().equals("待处理")) {
							notfixitemsList.add(complainListReturn.getItems()
									.get(i));
						}
						if (complainListReturn.getItems().get(i)
								.getPleaseString().equals("处理中")) {
							fixingitemsList.add(complainListReturn.getItems()
									.get(i));
						}
						if (complainListReturn.getItems().get(i)
								.getPleaseString().equals("已处理")) {
							yetitemsList.add(complainListReturn.getItems()
									.get(i));
						}
						if (complainListReturn.getItems().get(i)
								.getPleaseString().equals("已取消")) {
							cancelitemsList.add(complainListReturn.getItems()
									.get(i));
						}
					}
					// The empty-state view shows only when the first page is empty; an empty later
					// page keeps the rows already listed.
					if (complainListReturn.getItems().size() == 0
							&& index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					// With a total below 20, load more is turned off; at 20 or more it is turned
					// on and the load-more listener is installed again on each good reply. For
					// example, a total of 7 disables it and a total of 20 enables it.
					if (complainListReturn.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									@Override
									public void onLoadMore() {
										if (0 == CSTNet
												.getNetType(getApplicationContext())) {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.neterror),
													Toast.LENGTH_SHORT).show();
										} else {
											if (!busy) {
												// Load more keeps the lists by clearing ontoprefresh
												// and marks the append path for the handler with
												// onbottomrefresh.
												busy = true;
												handler = new UIHandler();
												ontoprefresh = false;
												onbottomrefresh = true;
												// index is bumped before the thread starts, so the
												// request asks for the next page.
												index++;
												requestThread = new RequestThread();
												new Thread(requestThread)
														.start();
											}
										}
									}
								});
					}
					// After load more, the adapter is rebuilt over the selected list and scrolled
					// to that list's size less getTotal(); for example, 40 items with getTotal()
					// of 20 selects position 20.
					if (onbottomrefresh) {
						if (selectionType == 0) {
							adapter = new ComplainAdapter(
									SAComplainListActivity.this, allitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(allitemsList.size()
									- complainListReturn.getTotal());
						} else if (selectionType == 1) {
							adapter = new ComplainAdapter(
									SAComplainListActivity.this,
									notfixitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(notfixitemsList.size()
									- complainListReturn.getTotal());
						} else if (selectionType == 2) {
							adapter = new ComplainAdapter(
									SAComplainListActivity.this,
									fixingitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(fixingitemsList.size()
									- complainListReturn.getTotal());
						} else if (selectionType == 3) {
							adapter = new ComplainAdapter(
									SAComplainListActivity.this, yetitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(yetitemsList.size()
									- complainListReturn.getTotal());
						} else if (selectionType == 4) {
							adapter = new ComplainAdapter(
									SAComplainListActivity.this, cancelitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(cancelitemsList.size()
									- complainListReturn.getTotal());
						}
					} else {
						// On a first load or refresh with "all" selected, the adapter wraps only
						// the items of this reply rather than allitemsList, while the status
						// filters use their accumulated lists. The position resets to 0.
						if (selectionType == 0) {
							adapter = new ComplainAdapter(
									SAComplainListActivity.this,
									complainListReturn.getItems());
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 1) {
							adapter = new ComplainAdapter(
									SAComplainListActivity.this,
									notfixitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 2) {
							adapter = new ComplainAdapter(
									SAComplainListActivity.this,
									fixingitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 3) {
							adapter = new ComplainAdapter(
									SAComplainListActivity.this, yetitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 4) {
							adapter = new ComplainAdapter(
									SAComplainListActivity.this, cancelitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}
					}
					// Refresh completion and load-more completion are signalled separately, since
					// either flag may be set.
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
					// Rolling index back after a failed load more makes the next attempt ask for
					// the same page again. For example, if page 3 fails, index returns to 2 and
					// the next load more requests page 3.
					if (onbottomrefresh && !ontoprefresh) {
						index--;
					}
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// A network or parse failure gets the same cleanup as a rejected reply, with the link
			// error toast instead.
			case 30:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if (ontoprefresh) {
					mCustomListView.onRefreshComplete();
				}
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
				}
				if (onbottomrefresh && !ontoprefresh) {
					index--;
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	}

	private void initPopWindow(Context context, View v) {
		View popupWindow = LayoutInflater.from(context).inflate(
				R.layout.complain_selection_pop, null);
		mPopupWindow = new PopupWindow(popupWindow,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A transparent background together with outside touchable lets a tap outside the popup
		// close it.
		ColorDrawable dw = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);// 添加动画效果
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		// 是否显示
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(v, 0, 0);
			// Focus is turned off once the popup is showing.
			mPopupWindow.setFocusable(false);
		}
		// The popup entries route to onClick, which dismisses mPopupWindow and switches the list.
		all = (TextView) popupWindow.findViewById(R.id.selection_one);
		all.setOnClickListener(this);
		notfix = (TextView) popupWindow.findViewById(R.id.selection_two);
		notfix.setOnClickListener(this);
		fixing = (TextView) popupWindow.findViewById(R.id.selection_three);
		fixing.setOnClickListener(this);
		yet = (TextView) popupWindow.findViewById(R.id.selection_four);
		yet.setOnClickListener(this);
		cancel = (TextView) popupWindow.findViewById(R.id.selection_five);
		cancel.setOnClickListener(this);
	}

}
