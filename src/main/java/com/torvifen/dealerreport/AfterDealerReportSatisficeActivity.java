/*
 * Shows a paged list of after-sales comments for one dealer, filtered by a comment type picked
 * from a drop-down popup, with a satisfaction figure in the list header. Each load sets busy and
 * starts a RequestThread. The thread posts the paging and filter fields to the server, parses the
 * reply into the shared field ir, and sends a message to UIHandler on the main thread. UIHandler
 * appends or replaces rows in allitemsList, binds a new adapter and ends the list's refresh or
 * load-more state. The fields index, type, busy and the two refresh flags are shared between the
 * UI callbacks and the request, so index and type must be set before the thread starts.
 */
package com.torvifen.dealerreport;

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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.AfterDealerReportSatisficeAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.AfterDealerReportSatisficeItem;
import com.torvifen.model.AfterDealerReportSatisficeReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AfterDealerReportSatisficeActivity extends Activity implements
		View.OnClickListener {

	private RelativeLayout topselectionType;

	private boolean gotoNext = false;

	private TextView historytv;
	// 0 满意度汇总 1 好评 2 中评 3差评
	private int type = 0;
	private PopupWindow mPopupWindow;
	private TextView title;
	private ImageButton gobackButton;
	private TextView allcomment;
	private TextView goodcomment;
	private TextView midcomment;
	private TextView badcomment;

	/**
	 * Written by the request thread and read by UIHandler only after that thread's message
	 * arrives.
	 */
	private AfterDealerReportSatisficeReturn ir;
	private UIHandler uiHandler;
	private ProgressBar progressBar;

	private View nodataView;

	/**
	 * Set by load-more; the handler then keeps the scroll position and closes the load-more
	 * footer.
	 */
	private boolean onbottomrefresh;
	/**
	 * Set by pull-down refresh; the handler then replaces the rows instead of appending them.
	 */
	private boolean ontoprefresh;
	/**
	 * Sent as the page field; one-based, raised by each load-more and lowered again when a
	 * load-more fails.
	 */
	private int index = 1;

	private View listview_header_title_view;
	private AfterDealerReportSatisficeAdapter adapter;

	private boolean busy;

	private CustomListView mCustomListView;
	private RequestThread requestThread;

	private String aid; // 经销商id
	private SaleReportUserReportItem reportListItem; // 经销商信息
	private String reportType; // 报告类型
	private String stype;

	/**
	 * Every adapter created here wraps this same list, so clearing or appending to it changes what
	 * any bound adapter shows.
	 */
	public ArrayList<AfterDealerReportSatisficeItem> allitemsList = new ArrayList<AfterDealerReportSatisficeItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealerreportsatisfice);
		initView();
		initData();
	}

	private void initView() {
		// The starting intent must carry an extras bundle; getExtras() returns null without one
		// and this line would throw.
		aid = getIntent().getExtras().getString("aid");
		reportListItem = (SaleReportUserReportItem) getIntent().getExtras()
				.getSerializable("saleReportUserReportItem");
		reportType = getIntent().getExtras().getString("reporttype");
		stype = getIntent().getExtras().getString("stype");

		topselectionType = (RelativeLayout) findViewById(R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
		title = (TextView) findViewById(R.id.backbutton);
		title.setText("售后点评");
		gobackButton = (ImageButton) this.findViewById(R.id.setting_back_btn);
		gobackButton.setOnClickListener(this);

		nodataView = findViewById(R.id.nodata_view);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);

		// Inflated without a parent because it becomes a list header; it holds historytv, which
		// shows the satisfaction text.
		listview_header_title_view = LayoutInflater.from(
				getApplicationContext()).inflate(
				R.layout.listview_header_titleview, null);

		historytv = (TextView) listview_header_title_view
				.findViewById(R.id.history_text);
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		mCustomListView.addHeaderView(listview_header_title_view);
		mCustomListView
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {
					public void onRefresh() {
						// Pull-down refresh goes ahead only when CSTNet.getNetType returns
						// non-zero; otherwise it shows the network-error toast.
						if (CSTNet.getNetType(getApplicationContext()) != 0) {
							// busy allows only one request at a time. It is cleared when a
							// result arrives.
							if (!busy) {
								busy = true;
								// index is reset before the request thread starts, so it reads
								// the first page number.
								index = 1;
								requestThread = new RequestThread();
								new Thread(requestThread).start();
								// Created after the thread starts; the thread sends its result
								// through whichever uiHandler is set when the request ends.
								uiHandler = new UIHandler();

								ontoprefresh = true;
							}
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.neterror),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		mCustomListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});

	}

	public void initData() {
		if (CSTNet.getNetType(AfterDealerReportSatisficeActivity.this) != 0) {
			if (!busy) {
				busy = true;
				// Only this path shows the progress bar; refresh and load-more rely on the list's
				// own indicators.
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
				uiHandler = new UIHandler();
			}
		} else {
			Toast.makeText(AfterDealerReportSatisficeActivity.this,
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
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

		// The adapter's goToNext flag picks the exit animation and is then cleared, so the next
		// pause uses the default slide unless the adapter sets the flag again.
		if (adapter != null && adapter.getGoToNext() == true) {
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

		if (adapter != null) {
			adapter.setGoToNext(false);
		}
	}

	/**
	 * All four filter entries reset the page to 1 and empty the shared list. Each entry then
	 * requests the chosen type at once.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back_btn:
			goBack();
			break;
		case R.id.xiaoshou_top_selection_type:
			initPopWindow(getApplicationContext(), v);
			break;
		// A new adapter bound to the emptied list removes the old rows at once, before the new
		// page arrives.
		case R.id.selection_one:
			title.setText("售后点评");
			mPopupWindow.dismiss();
			type = 0;
			index = 1;
			allitemsList.clear();
			adapter = new AfterDealerReportSatisficeAdapter(
					AfterDealerReportSatisficeActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.selection_two:
			title.setText("好评");
			mPopupWindow.dismiss();
			type = 1;
			index = 1;
			allitemsList.clear();
			adapter = new AfterDealerReportSatisficeAdapter(
					AfterDealerReportSatisficeActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.selection_three:
			title.setText("中评");
			mPopupWindow.dismiss();
			type = 2;
			index = 1;
			allitemsList.clear();
			adapter = new AfterDealerReportSatisficeAdapter(
					AfterDealerReportSatisficeActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.selection_four:
			title.setText("差评");
			mPopupWindow.dismiss();
			type = 3;
			index = 1;
			allitemsList.clear();
			adapter = new AfterDealerReportSatisficeAdapter(
					AfterDealerReportSatisficeActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		}
	}

	class RequestThread implements Runnable {

		public void run() {
			// Code 4 means the reply was parsed into ir; code 30 means the request or parse threw,
			// with the exception message in obj.
			Message msg = new Message();
			try {

				String api = "http://203.0.113.10/5/index.php?mod=comment&code=info";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();

				parames.add(new BasicNameValuePair("aid", aid));
				// Time, report type and stype are sent only when a report item came with the
				// intent; page and type are always sent.
				if (reportListItem != null) {
					parames.add(new BasicNameValuePair("time", reportListItem
							.getDate()));
					parames.add(new BasicNameValuePair("rtype", reportType));
					parames.add(new BasicNameValuePair("stype", stype));
				}
				// index and type are read when the thread runs, so callers must set them before
				// starting it.
				parames.add(new BasicNameValuePair("page", index + ""));
				parames.add(new BasicNameValuePair("type", type + ""));

				// The network call and JSON parsing both run off the main thread; any exception
				// from either becomes message 30.
				String temp = Netlibrary.PostData2Url(api, parames);

				ir = JsonHelper.toAfterDealerReportSatisficeReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (uiHandler != null) {
					uiHandler.sendMessage(msg);
				}
			}
		}

	}

	/**
	 * The no-argument constructor binds the handler to the looper of the creating thread, which
	 * here is always the main thread, so handleMessage may touch views.
	 */
	class UIHandler extends Handler {

		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4: {

				// busy is cleared first on every outcome so that a later refresh or load-more can
				// start.
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				// Only a sys block with ret 100 counts as success; any other reply shows the
				// request-error toast.
				if ((ir.getSys() != null)
						&& (ir.getSys().getRet() == 100)) {

					historytv.setText("满意度" + ir.getHper());

					// The no-data view shows only when the first page is empty; an empty later
					// page keeps the rows already loaded.
					if (ir.getItems().size() == 0 && index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}

					if (ontoprefresh) {
						allitemsList.clear();
					}
					for (int i = 0; i < ir.getItems().size(); i++) {
						allitemsList.add(ir.getItems().get(i));
					}

					// Paging stops when the reply's total is below 20: a total of 15 turns
					// load-more off, and a total of 20 turns it on.
					if (ir.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						// The load-more listener is set again after each success that leaves
						// paging on.
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									public void onLoadMore() {
										if (CSTNet
												.getNetType(getApplicationContext()) != 0) {
											if (!busy) {
												busy = true;
												// index is incremented before the thread starts,
												// so it reads the next page number.
												index++;
												requestThread = new RequestThread();
												new Thread(requestThread)
														.start();
												uiHandler = new UIHandler();
												ontoprefresh = false;
												onbottomrefresh = true;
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

					// After load-more the list scrolls to size minus total, e.g. 40 rows held and
					// a total of 20 puts position 20 at the top.
					if (onbottomrefresh) {
						adapter = new AfterDealerReportSatisficeAdapter(
								AfterDealerReportSatisficeActivity.this,
								allitemsList);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size()
								- ir.getTotal());
					} else {
						adapter = new AfterDealerReportSatisficeAdapter(
								AfterDealerReportSatisficeActivity.this,
								allitemsList);
						mCustomListView.setAdapter(adapter);
						// Any load that is not a load-more scrolls back to the top.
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
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						// A failed load-more lowers index so the next attempt asks for the same
						// page again, e.g. a failed page 3 leaves index at 2 and the next
						// load-more asks for page 3.
						if (index > 1)
							index--;
					}
				}
				break;
			}
			case 30: {
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				// The failure path clears busy and closes whichever indicator was open, as the
				// success path does, but leaves the rows already shown.
				if (ontoprefresh) {
					mCustomListView.onRefreshComplete();
				}
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					if (index > 1)
						index--;
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through goBack and is consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		AfterDealerReportSatisficeActivity.this.onBackPressed();
	}

	/**
	 * Each tap on the type selector builds a new popup, and onClick dismisses whichever popup was
	 * built last.
	 */
	private void initPopWindow(Context context, View v) {

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.comment_selection_pop, null);
		mPopupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A background drawable, here fully transparent, lets the outside-touch setting close the
		// popup when the user taps elsewhere.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();

		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(v, 0, 0);
			mPopupWindow.setFocusable(false);
		}

		// The four entries send their clicks to this activity's onClick, which matches them by
		// view id.
		allcomment = (TextView) contentView.findViewById(R.id.selection_one);
		allcomment.setOnClickListener(this);
		goodcomment = (TextView) contentView.findViewById(R.id.selection_two);
		goodcomment.setOnClickListener(this);
		midcomment = (TextView) contentView
				.findViewById(R.id.selection_three);
		midcomment.setOnClickListener(this);
		badcomment = (TextView) contentView.findViewById(R.id.selection_four);
		badcomment.setOnClickListener(this);

	}

}
