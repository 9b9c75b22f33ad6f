/*
 * Shows a paged list of sales comments fetched from a server, with a popup filter that switches
 * the list between all comments and three subsets picked by each item's rating label. onCreate
 * reads the caller's extras, then initData starts a RequestThread that posts the page request and
 * reports to UIHandler with message code 4 (parsed) or 30 (exception). UIHandler merges each page
 * into four shared lists and rebinds the list view. Pull-to-refresh restarts at page 1 and clears
 * the lists, while load-more advances index. The busy flag keeps one request in flight at a time,
 * and only the handler clears it.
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
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.adapter.SuperSaleWorkBenchCommentAdapter;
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

public class SuperSaleWorkBenchCommentActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, so it reflects whichever instance last resumed or paused; onResume sets it true and
	 * onPause sets it false.
	 */
	public static boolean isForeground = false;
	private ImageButton gobackButton;
	private TextView noData;
	public boolean gotoNext = false;
	private RelativeLayout topselectionType;
	private TextView allcomment, goodcomment, midcomment, badcomment;
	private TextView title;
	private CustomListView mCustomListView;
	/**
	 * Page number sent as the page parameter. It starts at 1, load-more raises it, a failed
	 * load-more lowers it again, and those paths never take it below 1.
	 */
	private int index = 1;// 当前页
	private String reportType;
	private PopupWindow mPopupWindow;
	private SuperSaleWorkBenchCommentAdapter adapter = null;
	/**
	 * Four lists are filled side by side from each page: every item goes into allitemsList and, by
	 * its rating label, into at most one of the next three.
	 */
	public ArrayList<SaleWorkBenchCommentListItem> allitemsList = new ArrayList<SaleWorkBenchCommentListItem>();
	public ArrayList<SaleWorkBenchCommentListItem> regativeitemsList = new ArrayList<SaleWorkBenchCommentListItem>();
	public ArrayList<SaleWorkBenchCommentListItem> middleitemsList = new ArrayList<SaleWorkBenchCommentListItem>();
	public ArrayList<SaleWorkBenchCommentListItem> wellitemsList = new ArrayList<SaleWorkBenchCommentListItem>();
	/**
	 * Last parsed response; the request thread writes it and UIHandler reads it after message 4
	 * arrives.
	 */
	private SaleWorkBenchCommentListReturn ir;
	private MainReturn returnResult;
	private UIHandler handler;
	private RequestThread requestThread;
	private String userid;
	/**
	 * These flags pick the handler path: ontoprefresh clears the lists and finishes the pull
	 * indicator, onbottomrefresh appends and finishes the load-more indicator. onbottomrefresh is
	 * only ever set to true.
	 */
	private boolean ontoprefresh, onbottomrefresh;
	private ProgressBar progressBar;
	private View nodataView;
	/**
	 * True from the moment a request thread is launched until UIHandler handles its message; every
	 * entry point checks it before starting a thread.
	 */
	private boolean busy;
	private int selectionType = 0; // 0：所有 1：差评 2：中评 3：好评

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isForeground = true;
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isForeground = false;
		// When the adapter flagged forward navigation, the screen slides out to the left;
		// otherwise the right-push pair is used. The flag is then reset, so the next pause starts
		// from the default transition.
		if (adapter != null && adapter.getGoToNext()) {
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					com.torvifen.managerclient.R.anim.push_left_out);
		} else {
			overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in,
					com.torvifen.managerclient.R.anim.push_right_out);
		}
		if (adapter != null)
			adapter.setGoToNext(false);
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
		noData = (TextView) findViewById(com.torvifen.managerclient.R.id.reply_item_empty);
		// Expects extras holding returnResult (which supplies the aid sent with each request), uid
		// and reporttype; if there is no extras bundle, getExtras returns null and this line
		// throws.
		Bundle extras = getIntent().getExtras();
		returnResult = (MainReturn) extras.getSerializable("returnResult");
		userid = getIntent().getExtras().getString("uid");
		reportType = getIntent().getExtras().getString("reporttype");
		gobackButton = (ImageButton) findViewById(com.torvifen.managerclient.R.id.reply_back);
		gobackButton.setOnClickListener(this);
		nodataView = findViewById(com.torvifen.managerclient.R.id.nodata_view);
		progressBar = (ProgressBar) findViewById(com.torvifen.managerclient.R.id.login_processbar);
		topselectionType = (RelativeLayout) findViewById(com.torvifen.managerclient.R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
		title = (TextView) findViewById(com.torvifen.managerclient.R.id.reply_title);
		mCustomListView = (CustomListView) findViewById(com.torvifen.managerclient.R.id.callListView);
		// Pull-to-refresh re-requests page 1 only when a network is present and no request is
		// running; the handler then clears all four lists before adding the page.
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				int nettype = CSTNet.getNetType(SuperSaleWorkBenchCommentActivity.this);
				if (nettype != 0) {
					if (!busy) {
						busy = true;
						// handler, ontoprefresh and index are set before the thread starts, so the
						// request reads page 1.
						handler = new UIHandler();
						ontoprefresh = true;
						index = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				} else {
					Toast.makeText(SuperSaleWorkBenchCommentActivity.this,
							getString(com.torvifen.managerclient.R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Besides the back button and the filter header, the four popup entries route here because
		// initPopWindow registers this activity as their listener.
		switch (v.getId()) {
		case com.torvifen.managerclient.R.id.xiaoshou_top_selection_type:
			initPopWindow(getApplicationContext(), v);
			break;
		case com.torvifen.managerclient.R.id.selection_one:
			title.setText("销售点评");
			mPopupWindow.dismiss();
			selectionType = 0;
			// Each filter choice binds a new adapter to a list that is already filled, so
			// switching filters makes no network request.
			adapter = new SuperSaleWorkBenchCommentAdapter(
					SuperSaleWorkBenchCommentActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case com.torvifen.managerclient.R.id.selection_two:
			title.setText("差评");
			mPopupWindow.dismiss();
			selectionType = 1;
			adapter = new SuperSaleWorkBenchCommentAdapter(
					SuperSaleWorkBenchCommentActivity.this, regativeitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case com.torvifen.managerclient.R.id.selection_three:
			title.setText("中评");
			mPopupWindow.dismiss();
			selectionType = 2;
			adapter = new SuperSaleWorkBenchCommentAdapter(
					SuperSaleWorkBenchCommentActivity.this, middleitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case com.torvifen.managerclient.R.id.selection_four:
			title.setText("好评");
			mPopupWindow.dismiss();
			selectionType = 3;
			adapter = new SuperSaleWorkBenchCommentAdapter(
					SuperSaleWorkBenchCommentActivity.this, wellitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case com.torvifen.managerclient.R.id.reply_back:
			goBack();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed here and routed through goBack, so it behaves like the
		// on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void goBack() {
		onBackPressed();
	}

	private void initPopWindow(Context context, View x) {
		// A new popup and view are built on every header tap; mPopupWindow always points at the
		// latest one, which is the one the filter clicks dismiss.
		View view = LayoutInflater.from(context).inflate(
				com.torvifen.managerclient.R.layout.comment_selection_pop, null);
		mPopupWindow = new PopupWindow(view, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Color 0 is a fully transparent background; a popup needs a background set together with
		// outside-touchable for a tap outside to close it.
		ColorDrawable dw = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(com.torvifen.managerclient.R.style.popwin_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(x, 0, 0);
			mPopupWindow.setFocusable(false);
		}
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

	public void initData() {
		// The handler is created here on the UI thread so the result is handled there; it must
		// exist before the thread starts because run() sends through it in its finally block.
		handler = new UIHandler();
		// 判断网络是否通畅
		int nettype = CSTNet.getNetType(this);
		if (nettype != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(SuperSaleWorkBenchCommentActivity.this,
					getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	class RequestThread implements Runnable {
		@Override
		public void run() {
			// Exactly one message is sent per run: what 4 after a parse, or 30 carrying the
			// exception text if posting or parsing throws.
			Message msg = new Message();
			try {
				String api;
				api = "http://203.0.113.10/5/index.php?mod=market&code=sellcom";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// Posts aid from returnResult, uid only when it is non-empty, the current index as
				// the page, and a fixed stype.
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				if (!userid.equals(""))
					parames.add(new BasicNameValuePair("uid", userid));
				parames.add(new BasicNameValuePair("page", index + ""));
				parames.add(new BasicNameValuePair("stype", "2"));
				String temp = Netlibrary.PostData2Url(api, parames);
				ir = JsonHelper.toSuperSaleWorkBenchCommentListReturn(temp);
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
	 * Handles messages on the looper of the thread that created it; every instance here is made
	 * with the no-argument constructor.
	 */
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
				busy = false;
				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				// Only a sys block whose ret is 100 counts as success; anything else, including a
				// missing sys, takes the error branch below.
				if (ir.getSys() != null
						&& 100 == ir.getSys().getRet()) {
					if (ontoprefresh) {
						allitemsList.clear();
						regativeitemsList.clear();
						middleitemsList.clear();
						wellitemsList.clear();
					}
					// The empty view shows only when the first page is empty; an empty later page
					// leaves the rows already loaded visible.
					if (ir.getItems().size() == 0 && index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}

					// Matching uses the rating label string, so an item whose label is none of the
					// three appears only under the all filter.
					for (int i = 0; i < ir.getItems().size(); i++) {
						allitemsList.add(ir.getItems().get(i));
						if (ir.getItems().get(i).getPleaseString()
								.equals("差评")) {
							regativeitemsList.add(ir.getItems().get(i));
						}
						if (ir.getItems().get(i).getPleaseString()
								.equals("中评")) {
							middleitemsList.add(ir.getItems().get(i));
						}
						if (ir.getItems().get(i).getPleaseString()
								.equals("好评")) {
							wellitemsList.add(ir.getItems().get(i));
						}
					}

					// A total under 20, say 12, turns load-more off; 20 or more turns it on and
					// installs the load-more listener again on each successful response.
					if (ir.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								int nettype = CSTNet.getNetType(getApplicationContext());
								if (nettype != 0) {
									if (!busy) {
										busy = true;
										// index is incremented before the thread starts, so the
										// page sent is the next one.
										index++;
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

					// After a load-more, the adapter is rebuilt over the selected list and
					// scrolled to its size minus the total: with 40 rows held and a total of 20,
					// the view lands on row 20.
					if (onbottomrefresh) {
						if (selectionType == 0) {
							adapter = new SuperSaleWorkBenchCommentAdapter(
									SuperSaleWorkBenchCommentActivity.this,
									allitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(allitemsList.size() - ir.getTotal());
						} else if (selectionType == 1) {
							adapter = new SuperSaleWorkBenchCommentAdapter(
									SuperSaleWorkBenchCommentActivity.this,
									regativeitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(regativeitemsList.size() - ir.getTotal());
						} else if (selectionType == 2) {
							adapter = new SuperSaleWorkBenchCommentAdapter(
									SuperSaleWorkBenchCommentActivity.this,
									middleitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(middleitemsList.size() - ir.getTotal());
						} else if (selectionType == 3) {
							adapter = new SuperSaleWorkBenchCommentAdapter(
									SuperSaleWorkBenchCommentActivity.this,
									wellitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(wellitemsList.size() - ir.getTotal());
						}
					} else {
						// Otherwise the view scrolls to the top; for the all filter the adapter
						// takes this page's item list directly rather than allitemsList.
						if (selectionType == 0) {
							adapter = new SuperSaleWorkBenchCommentAdapter(
									SuperSaleWorkBenchCommentActivity.this,
									ir.getItems());
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 1) {
							adapter = new SuperSaleWorkBenchCommentAdapter(
									SuperSaleWorkBenchCommentActivity.this,
									regativeitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 2) {
							adapter = new SuperSaleWorkBenchCommentAdapter(
									SuperSaleWorkBenchCommentActivity.this,
									middleitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 3) {
							adapter = new SuperSaleWorkBenchCommentAdapter(
									SuperSaleWorkBenchCommentActivity.this,
									wellitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}
					}

					// The two indicators are finished in separate checks because the flags are
					// independent and both may be set.
					if (ontoprefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}
				} else {
					// On a server-side failure nothing is added, the indicators are closed and a
					// load-more page step is undone, e.g. index 3 goes back to 2.
					if (ontoprefresh)
						mCustomListView.onRefreshComplete();
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						if (index > 1)
							index--;
					}
					Toast.makeText(getApplicationContext(),
							getString(com.torvifen.managerclient.R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			// On failure the list is left untouched; the progress bar, the refresh or load-more
			// indicator and the page number are put back.
			case 30:
				// Clearing busy here and in case 4 is what lets refresh, load-more or initData
				// start another request.
				busy = false;
				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				if (ontoprefresh)
					mCustomListView.onRefreshComplete();
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					if (index > 1)
						index--;
				}
				Toast.makeText(getApplicationContext(),
						getString(com.torvifen.managerclient.R.string.linkerror), Toast.LENGTH_SHORT) .show();
				break;
			default:
				break;
			}
		}

	}

}
