/*
 * Shows the after-sales comments for one dealer report in a paged, pull-to-refresh list, with a
 * popup that filters them by good, neutral or bad rating. Each load runs a RequestThread on a new
 * thread, which posts form parameters, parses the reply into the shared satisficeReturn field and
 * sends UIHandler message 4 on success or 30 on an exception. UIHandler, on the main thread, sorts
 * each page's items into the all-items list and three rating lists. It then rebinds the adapter
 * for the current selectionType. The busy flag lets only one request start at a time, and the
 * ontoprefresh and onbottomrefresh flags, set when a request starts, tell the handler whether to
 * clear or append and which completion callback to fire.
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
import android.view.ViewGroup;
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

public class ServiceDataAfterDealerReportSatisficeActivity extends Activity implements View.OnClickListener {

	private ImageButton gobackButton;
	private TextView title, historytv;
	private ProgressBar progressBar;
	private AfterDealerReportSatisficeAdapter adapter;
	private AfterDealerReportSatisficeReturn satisficeReturn;
	private CustomListView mCustomListView;
	/**
	 * Read from the intent extras in initView; aid is always sent with the request, while
	 * reportType and stype are sent only when a report item was passed too.
	 */
	private String aid, reportType, stype;

	private RequestThread requestThread;
	private UIHandler handler;
	// 忙碌
	private boolean busy;
	private boolean gotoNext = false;
	/**
	 * Neither flag is set for the first load from initData. Pull-to-refresh sets ontoprefresh
	 * without clearing onbottomrefresh, and load-more sets ontoprefresh false and onbottomrefresh
	 * true.
	 */
	private boolean ontoprefresh, onbottomrefresh;
	private SaleReportUserReportItem reportListItem;
	private View nodataView;

	/**
	 * Page number sent as the page parameter, starting at 1; load-more raises it and a failed
	 * load-more lowers it again.
	 */
	private int index = 1;

	private PopupWindow mPopupWindow;
	private TextView allcomment, goodcomment, midcomment, badcomment;
	private RelativeLayout topselectionType;
	// 0 = all, 1 = good, 2 = neutral, 3 = bad comments
	private int selectionType = 0;
	private View listview_header_title_view;

	/**
	 * allitemsList collects every loaded item, and the other three collect only items whose level
	 * matches the handler's rating strings; each onClick selection binds one of them.
	 */
	public ArrayList<AfterDealerReportSatisficeItem> allitemsList = new ArrayList<AfterDealerReportSatisficeItem>();
	public ArrayList<AfterDealerReportSatisficeItem> gooditemsList = new ArrayList<AfterDealerReportSatisficeItem>();
	public ArrayList<AfterDealerReportSatisficeItem> miditemsList = new ArrayList<AfterDealerReportSatisficeItem>();
	public ArrayList<AfterDealerReportSatisficeItem> baditemsList = new ArrayList<AfterDealerReportSatisficeItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealerreportsatisfice);
		initView();
		initData();
	}

	private void initView() {
		// Both views and request parameters depend on these extras, so initView must run before
		// initData starts the first request.
		aid = getIntent().getExtras().getString("aid");
		reportListItem = (SaleReportUserReportItem) getIntent().getExtras()
				.getSerializable("saleReportUserReportItem");
		reportType = getIntent().getExtras().getString("reporttype");
		stype = getIntent().getExtras().getString("stype");
		topselectionType = (RelativeLayout) findViewById(R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("售后点评");
		gobackButton = (ImageButton) findViewById(R.id.back);
		gobackButton.setOnClickListener(this);
		nodataView = findViewById(R.id.nodata_view);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		listview_header_title_view = LayoutInflater.from(
				getApplicationContext()).inflate(
				R.layout.listview_header_titleview, null);
		historytv = (TextView) listview_header_title_view
				.findViewById(R.id.history_text);
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		mCustomListView.addHeaderView(listview_header_title_view);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (CSTNet.getNetType(getApplicationContext()) != 0) {

					if (busy) {
						return;
					}
					busy = true;
					// Pull-to-refresh always restarts from page 1, and the handler then clears all
					// four lists because ontoprefresh is true.
					index = 1;

					requestThread = new RequestThread();
					new Thread(requestThread).start();
					handler = new UIHandler();
					ontoprefresh = true;

				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.neterror), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

	}

	public void initData() {
		// First load: both refresh flags are still false, so the handler appends into the empty
		// lists and binds with selection 0; the progress bar is shown only on this path.
		if (CSTNet.getNetType(this) != 0) {
			if (busy) {
				return;
			}
			busy = true;
			progressBar.setVisibility(View.VISIBLE);
			requestThread = new RequestThread();
			new Thread(requestThread).start();
			handler = new UIHandler();

		} else {
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT)
					.show();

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
		// The adapter's go-to-next flag picks the exit animation, and it is reset here so a later
		// pause uses the default slide unless the adapter sets it again.
		if (adapter != null && adapter.getGoToNext()) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			goBack();
			break;
		case R.id.xiaoshou_top_selection_type:
			initPopWindow(getApplicationContext(), v);
			break;
		// Each option rebinds the list to an existing in-memory list without a new request, and
		// records selectionType so later loads rebind the same filter.
		case R.id.selection_one:
			title.setText("售后点评");
			mPopupWindow.dismiss();
			selectionType = 0;
			adapter = new AfterDealerReportSatisficeAdapter(this, allitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_two:
			title.setText("好评");
			mPopupWindow.dismiss();
			selectionType = 1;
			adapter = new AfterDealerReportSatisficeAdapter(this, gooditemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_three:
			title.setText("中评");
			mPopupWindow.dismiss();
			selectionType = 2;
			adapter = new AfterDealerReportSatisficeAdapter(this, miditemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_four:
			title.setText("差评");
			mPopupWindow.dismiss();
			selectionType = 3;
			adapter = new AfterDealerReportSatisficeAdapter(this, baditemsList);
			mCustomListView.setAdapter(adapter);
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key is consumed here and returns true, so it routes only through goBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void goBack() {
		this.onBackPressed();
	}

	private void initPopWindow(Context context, View x) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.comment_selection_pop, null);
		// A new popup is built on every tap of the selection bar; its option views route their
		// clicks back to onClick, which dismisses it through mPopupWindow.
		mPopupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable, here fully transparent, lets the outside-touchable popup be
		// dismissed by a tap outside it.
		ColorDrawable dw = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(x, 0, 0);
			mPopupWindow.setFocusable(false);
		}
		allcomment = (TextView) view.findViewById(R.id.selection_one);
		allcomment.setOnClickListener(this);
		goodcomment = (TextView) view.findViewById(R.id.selection_two);
		goodcomment.setOnClickListener(this);
		midcomment = (TextView) view.findViewById(R.id.selection_three);
		midcomment.setOnClickListener(this);
		badcomment = (TextView) view.findViewById(R.id.selection_four);
		badcomment.setOnClickListener(this);

	}

	class RequestThread implements Runnable {
		@Override
		public void run() {
			// Every path leaves through the finally block, so the message is sent on success or
			// failure, though only when handler is not null.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=comment&code=info";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", aid));
				// Without a report item, only aid and page are posted.
				if (reportListItem != null) {
					parames.add(new BasicNameValuePair("time", reportListItem
							.getDate()));
					parames.add(new BasicNameValuePair("rtype", reportType));
					parames.add(new BasicNameValuePair("stype", stype));
				}
				parames.add(new BasicNameValuePair("page", index + ""));
				String temp = Netlibrary.PostData2Url(api, parames);

				// The parsed result goes into the shared field rather than into the message, so
				// UIHandler reads satisficeReturn when it handles message 4.
				satisficeReturn = JsonHelper
						.toAfterDealerReportSatisficeReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				// This return still runs the finally block, which sends message 30 with the
				// exception text as obj.
				return;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}

	}

	class UIHandler extends Handler {
		public UIHandler() {
		};

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				// A ret of 100 from the sys block counts as success; any other value, or a missing
				// sys block, falls through to the request-error toast below.
				if (satisficeReturn.getSys() != null
						&& 100 == satisficeReturn.getSys()
								.getRet()) {
					historytv.setText("满意度" + satisficeReturn.getHper());
					// The no-data view appears only when the first page comes back empty; an empty
					// later page hides it.
					if (satisficeReturn.getItems().size() == 0
							&& index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					if (ontoprefresh) {
						 allitemsList.clear();
						 gooditemsList.clear();
						 miditemsList.clear();
						 baditemsList.clear();
					}
					// Every item goes into allitemsList, and an item is also added to the one
					// rating list whose string its level equals; other level values stay only in
					// allitemsList.
					for (int i = 0; i < satisficeReturn.getItems().size(); i++) {
						allitemsList.add(satisficeReturn.getItems()
								.get(i));
						if (satisficeReturn.getItems().get(i)
								.getLevel().equals("好评")) {
							gooditemsList.add(satisficeReturn.getItems().get(i));
						}
						if (satisficeReturn.getItems().get(i).getLevel()
								.equals("中评")) {
							miditemsList.add(satisficeReturn.getItems().get(i));
						}
						if (satisficeReturn.getItems().get(i).getLevel()
								.equals("差评")) {
							baditemsList.add(satisficeReturn.getItems().get(i));
						}
					}
					// A total under 20 disables load-more, so no listener is attached. At 20 or
					// more, a new load-more listener replaces the old one after each successful
					// page.
					if (satisficeReturn.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);

					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

									@Override
									public void onLoadMore() {
										// Same guard as pull-to-refresh: no network shows a toast,
										// and a request already in progress makes this call a
										// no-op.
										if (CSTNet
												.getNetType(getApplicationContext()) != 0) {

											if (busy) {
												return;
											}
											busy = true;
											// The page number advances before the request thread
											// reads it.
											index++;

											requestThread = new RequestThread();
											new Thread(requestThread).start();

											handler = new UIHandler();
											ontoprefresh = false;
											onbottomrefresh = true;

										} else {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.neterror),
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
					// After load-more the adapter is rebuilt over the whole accumulated list for
					// the current filter. The position is the list size minus getTotal: with 40
					// items held and a total of 20, it selects position 20.
					if (onbottomrefresh) {
						if (selectionType == 0) {
							adapter = new AfterDealerReportSatisficeAdapter(
									ServiceDataAfterDealerReportSatisficeActivity.this,
									allitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(allitemsList.size()
									- satisficeReturn.getTotal());
						} else if (selectionType == 1) {
							adapter = new AfterDealerReportSatisficeAdapter(
									ServiceDataAfterDealerReportSatisficeActivity.this,
									gooditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(gooditemsList.size()
									- satisficeReturn.getTotal());
						} else if (selectionType == 2) {
							adapter = new AfterDealerReportSatisficeAdapter(
									ServiceDataAfterDealerReportSatisficeActivity.this,
									miditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(miditemsList.size()
									- satisficeReturn.getTotal());
						} else if (selectionType == 3) {
							adapter = new AfterDealerReportSatisficeAdapter(
									ServiceDataAfterDealerReportSatisficeActivity.this,
									baditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(baditemsList.size()
									- satisficeReturn.getTotal());
						}
					} else {
						// Initial load and pull-to-refresh bind from the top; with no filter, the
						// adapter uses the page just returned rather than allitemsList.
						if (selectionType == 0) {
							adapter = new AfterDealerReportSatisficeAdapter(
									ServiceDataAfterDealerReportSatisficeActivity.this,
									satisficeReturn.getItems());
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 1) {
							adapter = new AfterDealerReportSatisficeAdapter(
									ServiceDataAfterDealerReportSatisficeActivity.this,
									gooditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 2) {
							adapter = new AfterDealerReportSatisficeAdapter(
									ServiceDataAfterDealerReportSatisficeActivity.this,
									miditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 3) {
							adapter = new AfterDealerReportSatisficeAdapter(
									ServiceDataAfterDealerReportSatisficeActivity.this,
									baditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}
					}
					// Both checks can pass when a pull-to-refresh follows a load-more, since
					// onbottomrefresh is not reset then, and both completion callbacks fire.
					if (ontoprefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}

				} else {
					// The rating lists are left untouched on a rejected reply; only the spinners
					// are stopped.
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
					}
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 30:
				// Clearing busy here lets the user retry after a connection failure.
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				if (ontoprefresh) {
					mCustomListView.onRefreshComplete();
				}
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
				}
				// Undoes the load-more increment so a retry asks for the same page: a failed page
				// 3 sets index back to 2, and the next load-more requests 3 again.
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
}
