/*
 * Shows a paged list of comments and lets the user filter it by rating through a popup menu. A
 * RequestThread posts the request parameters and page number to one of two endpoints, chosen by
 * reportType, on a worker thread. It parses the reply into commentReturn and sends message 4 on
 * success or 30 on an exception to the UIHandler. The handler appends the items to the all list
 * and to at most one rating list, then rebuilds the adapter for the current selectionType. busy,
 * index, ontoprefresh, onbottomrefresh and the four lists are shared by the listeners, the worker
 * and the handler, and busy allows one request in flight at a time.
 */
package com.torvifen.saleworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.adapter.SaleWorkBenchCommentAdapter;
import com.torvifen.json.JsonHelper;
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

public class SaleWorkBenchCommentActivity extends Activity implements View.OnClickListener {

	/**
	 * Set true in onResume and false in onPause, so it reflects whether this activity is resumed.
	 */
	public static boolean isForeground = false;
	private ProgressBar progressBar;
	private TextView title;
	private UIHandler handler;
	private RequestThread requestThread;
	/**
	 * Set before any request starts and cleared only when the handler processes message 4 or 30;
	 * all three request starters check it first.
	 */
	private boolean busy;
	public boolean gotoNext = false;
	private CustomListView mCustomListView;
	private SaleWorkBenchCommentAdapter adapter;
	private MainReturn returnResult;
	private String reportType;
	private SaleWorkBenchCommentListReturn commentReturn;
	private String userid;
	/**
	 * Marks a pending load-more request; both this flag and ontoprefresh stay false for the first
	 * load from initData.
	 */
	private boolean onbottomrefresh;
	private boolean ontoprefresh;
	private PopupWindow mPopupWindow;
	/**
	 * One-based page sent as "page": pull refresh resets it to 1, load-more increments it, and a
	 * failed load-more steps it back down, never below 1.
	 */
	private int index = 1;
	/**
	 * 0 is all comments, 1 the "差评" list, 2 the "中评" list, 3 the "好评" list; it picks which list
	 * the handler and onClick hand to the adapter.
	 */
	private int selectionType = 0;

	private View nodataView;
	private TextView noData;
	private TextView allcomment, goodcomment, midcomment, badcomment;
	private ImageButton gobackButton;
	private RelativeLayout topselectionType;

	/**
	 * These lists grow across pages and are cleared only on a pull refresh, so each filter shows
	 * everything loaded so far.
	 */
	public ArrayList<SaleWorkBenchCommentListItem> allitemsList = new ArrayList<SaleWorkBenchCommentListItem>();
	public ArrayList<SaleWorkBenchCommentListItem> regativeitemsList = new ArrayList<SaleWorkBenchCommentListItem>();
	public ArrayList<SaleWorkBenchCommentListItem> middleitemsList = new ArrayList<SaleWorkBenchCommentListItem>();
	public ArrayList<SaleWorkBenchCommentListItem> wellitemsList = new ArrayList<SaleWorkBenchCommentListItem>();

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isForeground = true;
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isForeground = false;
		// The exit animation depends on whether the adapter flagged a move forward; the flag is
		// then reset so the next pause uses the default pair.
		if (adapter != null && adapter.getGoToNext() == true) {
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					com.torvifen.managerclient.R.anim.push_left_out);
		} else {
			overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in,
					com.torvifen.managerclient.R.anim.push_right_out);
		}
		if (adapter != null) {
			adapter.setGoToNext(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.torvifen.managerclient.R.layout.saleworkbenchcomment);
		initView();
		initData();
	}

	private void initView() {

		title = (TextView) findViewById(com.torvifen.managerclient.R.id.reply_title);
		nodataView = findViewById(com.torvifen.managerclient.R.id.nodata_view);
		noData = (TextView) findViewById(com.torvifen.managerclient.R.id.reply_item_empty);
		// The launching intent must supply returnResult, uid and reporttype; reportType and userid
		// are later called with equals, so neither may be null.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		userid = getIntent().getExtras().getString("uid");
		reportType = getIntent().getExtras().getString("reporttype");
		// For "shouhou" or "sa" the title becomes the service label; any other type keeps the
		// layout's title until a filter is picked.
		if (reportType.equals("shouhou") || reportType.equals("sa")) {
			title.setText("服务点评");
		}
		gobackButton = (ImageButton) findViewById(com.torvifen.managerclient.R.id.reply_back);
		gobackButton.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(com.torvifen.managerclient.R.id.login_processbar);
		topselectionType = (RelativeLayout) findViewById(com.torvifen.managerclient.R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);

		title = (TextView) findViewById(com.torvifen.managerclient.R.id.reply_title);
		mCustomListView = (CustomListView) findViewById(com.torvifen.managerclient.R.id.callListView);
		// Pull to refresh restarts from page 1 and marks a top refresh, so the handler clears all
		// four lists before adding the new page.
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A network type of 0 skips the request and only shows the network error toast.
				if (CSTNet.getNetType(SaleWorkBenchCommentActivity.this) != 0) {
					if (!busy) {
						busy = true;
						handler = new UIHandler();
						ontoprefresh = true;
						onbottomrefresh = false;
						index = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				} else {
					Toast.makeText(SaleWorkBenchCommentActivity.this,
							getString(com.torvifen.managerclient.R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	public void initData() {

		// The handler must exist before the worker starts, because the worker's finally block
		// sends its result through this field.
		handler = new UIHandler();
		if (CSTNet.getNetType(this) != 0) {
			if (!busy) {
				busy = true;
				// Only the first load shows the progress bar; both refresh flags are false, so the
				// handler takes its non-load-more path with selection 0.
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(this, getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {

		// Picking a filter issues no request; it rebinds a new adapter to the matching list
		// already in memory and records selectionType for later pages.
		switch (v.getId()) {
		case com.torvifen.managerclient.R.id.xiaoshou_top_selection_type:
			initPopWindow(getApplicationContext(), v);
			break;

		case com.torvifen.managerclient.R.id.selection_one:
			if (reportType.equals("xiaoshou")) {
				title.setText("销售点评");
			} else {
				title.setText("服务点评");
			}
			mPopupWindow.dismiss();
			selectionType = 0;
			adapter = new SaleWorkBenchCommentAdapter(this, allitemsList, reportType);
			mCustomListView.setAdapter(adapter);
			break;

		case com.torvifen.managerclient.R.id.selection_two:
			title.setText("差评");
			mPopupWindow.dismiss();
			selectionType = 1;

			adapter = new SaleWorkBenchCommentAdapter(this, regativeitemsList, reportType);
			mCustomListView.setAdapter(adapter);
			break;

		case com.torvifen.managerclient.R.id.selection_three:
			title.setText("中评");
			mPopupWindow.dismiss();
			selectionType = 2;

			adapter = new SaleWorkBenchCommentAdapter(this, middleitemsList, reportType);
			mCustomListView.setAdapter(adapter);
			break;

		case com.torvifen.managerclient.R.id.selection_four:
			title.setText("好评");
			mPopupWindow.dismiss();
			selectionType = 3;

			adapter = new SaleWorkBenchCommentAdapter(this, wellitemsList, reportType);
			mCustomListView.setAdapter(adapter);
			break;
		case com.torvifen.managerclient.R.id.reply_back:
			goBack();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through goBack and is consumed by returning true; other keys use the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		onBackPressed();
	}

	@SuppressWarnings("deprecation")
	private void initPopWindow(Context context, View target) {
		// A new popup is inflated and shown each time the selector is tapped.
		View view = LayoutInflater.from(context).inflate(com.torvifen.managerclient.R.layout.comment_selection_pop, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background is set together with outside-touchable, so a touch outside the
		// popup can dismiss it.
		ColorDrawable dw = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(com.torvifen.managerclient.R.style.popwin_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(target, 0, 0);
			mPopupWindow.setFocusable(false);
		}

		// Labels are set in code, and each option routes back to onClick, which dismisses the
		// popup and switches the list.
		allcomment = (TextView) view.findViewById(com.torvifen.managerclient.R.id.selection_one);
		allcomment.setText("全部");
		allcomment.setOnClickListener(this);
		goodcomment = (TextView) view.findViewById(com.torvifen.managerclient.R.id.selection_two);
		goodcomment.setText("差评");
		goodcomment.setOnClickListener(this);
		midcomment = (TextView) view.findViewById(com.torvifen.managerclient.R.id.selection_three);
		midcomment.setText("中评");
		midcomment.setOnClickListener(this);
		badcomment = (TextView) view.findViewById(com.torvifen.managerclient.R.id.selection_four);
		badcomment.setText("好评");
		badcomment.setOnClickListener(this);

	}

	class RequestThread implements Runnable {

		public void run() {
			String api;
			Message msg = new Message();
			try {
				// "xiaoshou" selects the slist endpoint and its parser; every other report type
				// uses alist.
				if (reportType.equals("xiaoshou")) {
					api = "http://203.0.113.1/5/index.php?mod=comment&code=slist";
				} else {
					api = "http://203.0.113.1/5/index.php?mod=comment&code=alist";
				}

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				// uid is sent only when the extra is non-empty.
				if (!userid.equals("")) {
					parames.add(new BasicNameValuePair("uid", userid));
				}
				parames.add(new BasicNameValuePair("page", index + ""));
				// Blocking post on the worker thread; any network or parse exception falls through
				// to message 30.
				String temp = Netlibrary.PostData2Url(api, parames);
				if (reportType.equals("xiaoshou")) {
					commentReturn = JsonHelper.toSaleWorkBenchCommentListReturn(temp);
				} else {
					commentReturn = JsonHelper.toServiceWorkBenchCommentListReturn(temp);
				}
				msg.what = 4;

			} catch (Exception e) {
				// The exception text is attached as obj, but the handler does not read it.
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Sending in finally means every request ends with exactly one message, which is
				// what clears busy.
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
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				// Success requires a non-null sys block with ret 100; any other reply ends the
				// refresh indicators, rolls back the page and shows the request error toast.
				if (commentReturn.getSys() != null
						&& (100 == commentReturn.getSys().getRet())) {
					if (ontoprefresh) {
						allitemsList.clear();
						regativeitemsList.clear();
						middleitemsList.clear();
						wellitemsList.clear();
					}
					// The empty view appears only when the first page is empty; an empty later
					// page leaves the loaded list visible.
					if (commentReturn.getItems().size() == 0 && index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					// Each item goes into the all list and, by its please string, into at most one
					// rating list; an item with another string stays only in the all list.
					for (int i = 0; i < commentReturn.getItems().size(); i++) {
						allitemsList.add(commentReturn.getItems().get(i));
						if (commentReturn.getItems().get(i).getPleaseString().equals("差评")) {
							regativeitemsList.add(commentReturn.getItems().get(i));
						}
						if (commentReturn.getItems().get(i).getPleaseString().equals("中评")) {
							middleitemsList.add(commentReturn.getItems().get(i));
						}
						if (commentReturn.getItems().get(i).getPleaseString().equals("好评")) {
							wellitemsList.add(commentReturn.getItems().get(i));
						}
					}

					// A total below 20 turns load-more off; otherwise the load-more listener is
					// installed again on every successful reply.
					if (commentReturn.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								if (CSTNet.getNetType(getApplicationContext()) != 0) {
									if (!busy) {
										busy = true;
										// The page is incremented before the request starts, so a
										// failure must step it back; the flags mark this as a
										// bottom load.
										index++;
										requestThread = new RequestThread();
										new Thread(requestThread).start();
										handler = new UIHandler();
										ontoprefresh = false;
										onbottomrefresh = true;
									}
								} else {
									Toast.makeText(getApplicationContext(),
											getString(com.torvifen.managerclient.R.string.neterror),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}

					// After a bottom load the adapter wraps the accumulated list and scrolls to
					// size minus total; for example, 40 items after page 2 with a total of 20
					// selects position 20.
					if (onbottomrefresh == true) {
						if (selectionType == 0) {
							adapter = new SaleWorkBenchCommentAdapter(
									SaleWorkBenchCommentActivity.this, allitemsList, reportType);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(allitemsList.size()
									- commentReturn.getTotal());
						} else if (selectionType == 1) {
							adapter = new SaleWorkBenchCommentAdapter(
									SaleWorkBenchCommentActivity.this, regativeitemsList, reportType);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(regativeitemsList.size()
									- commentReturn.getTotal());
						} else if (selectionType == 2) {
							adapter = new SaleWorkBenchCommentAdapter(
									SaleWorkBenchCommentActivity.this, middleitemsList, reportType);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(middleitemsList.size()
									- commentReturn.getTotal());
						} else {
							if (selectionType == 3) {
								adapter = new SaleWorkBenchCommentAdapter(
										SaleWorkBenchCommentActivity.this, wellitemsList,
										reportType);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(wellitemsList.size()
										- commentReturn.getTotal());
							}
						}

					} else {
						// On the first load or a pull refresh the view jumps to the top; for
						// selection 0 the adapter wraps the reply's own item list rather than
						// allitemsList.
						if (selectionType == 0) {
							adapter = new SaleWorkBenchCommentAdapter(
									SaleWorkBenchCommentActivity.this,
									commentReturn.getItems(), reportType);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 1) {
							adapter = new SaleWorkBenchCommentAdapter(
									SaleWorkBenchCommentActivity.this, regativeitemsList, reportType);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 2) {
							adapter = new SaleWorkBenchCommentAdapter(
									SaleWorkBenchCommentActivity.this, middleitemsList, reportType);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else {
							if (selectionType == 3) {
								adapter = new SaleWorkBenchCommentAdapter(
										SaleWorkBenchCommentActivity.this, wellitemsList,
										reportType);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(0);
							}
						}

					}

					// Whichever indicator started this request is completed after the adapter is
					// told its data changed.
					if (ontoprefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}
				} else {
					if (ontoprefresh)
						mCustomListView.onRefreshComplete();
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						if (index > 1)
							index--;
					}
					Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// An exception in the worker resets busy and the progress bar, ends the active
			// indicator, undoes a load-more page step and shows the link error toast.
			case 30:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				if (ontoprefresh)
					mCustomListView.onRefreshComplete();
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					if (index > 1)
						index--;
				}
				Toast.makeText(getApplicationContext(), getString(com.torvifen.managerclient.R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
