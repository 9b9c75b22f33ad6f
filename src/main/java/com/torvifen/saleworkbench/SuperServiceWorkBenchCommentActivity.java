/*
 * Shows a paged list of service comments for one store, fetched on a background thread and split
 * locally into all, 差评, 中评 and 好评 lists by each item's rating text. onCreate reads the intent
 * extras, wires pull-to-refresh, then starts the first request. RequestThread posts either the
 * parsed reply or the exception text to UIHandler, which runs on the main thread and makes all
 * list and view changes. The busy flag, the page index and the ontoprefresh/onbottomrefresh flags
 * are shared by the listeners, the thread and the handler, so only one request runs at a time and
 * the handler knows whether to replace or append. A popup picks which of the four lists the
 * adapter shows.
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

/**总店服务点评的界面
 * SuperServiceWorkBenchCommentActivity.java
 */
public class SuperServiceWorkBenchCommentActivity extends Activity implements
		View.OnClickListener {

	private TextView title; // 标题
	private TextView noData; // 无数据提示
	private ImageButton gobackButton; // 返回按钮
	private CustomListView mCustomListView; // listview
	private SaleWorkBenchCommentAdapter adapter; // 点评的适配器
	private ProgressBar progressBar; // 进度条
	private String reportType; // 点评的类型
	private RelativeLayout topselectionType;// 顶部分类选择
	private PopupWindow mPopupWindow; // pop框
	private TextView allcomment; // 全部
	private TextView goodcomment; // 差评
	private TextView midcomment; // 中评
	private TextView badcomment; // 好评
	/**
	 * Survives refreshes: when a reply arrives while 差评 is chosen, the handler rebinds
	 * regativeitemsList rather than the full list.
	 */
	private int selectionType = 0; // 状态标示 全部 差评 中评 好评 0 1 2 3
	private View nodataView; // 无数据view
	private String userid; // user id

	private RequestThread requestThread; // 请求线程
	private UIHandler handler; // ui hanlder
	private MainReturn returnResult; // 主页返回的数据
	/**
	 * Written by the request thread just before it sends message 4, and read only by the handler
	 * in case 4, so the handler sees the reply of the request that sent it.
	 */
	private SaleWorkBenchCommentListReturn ir; // 点评列表项

	/**
	 * Set true before each thread starts and cleared only in handleMessage, so a refresh or
	 * load-more started while a request is in flight is ignored.
	 */
	private boolean busy; // 标示是否在访问数据

	/**
	 * Static, so it reflects whichever instance of this screen last resumed or paused.
	 */
	public static boolean isForeground = false;// 判断是否是当前操作

	private boolean ontoprefresh; // 是否在下拉刷新
	private boolean onbottomrefresh; // 是否在加载更多
	/**
	 * Sent as "page". Starts at 1, is reset to 1 by pull-to-refresh and raised by load-more. A
	 * failed load-more lowers it again, but never below 1.
	 */
	private int index = 1; // 页码
	public boolean gotoNext = false;

	// list所有数据
	public ArrayList<SaleWorkBenchCommentListItem> allitemsList = new ArrayList<SaleWorkBenchCommentListItem>();
	// 差评
	public ArrayList<SaleWorkBenchCommentListItem> regativeitemsList = new ArrayList<SaleWorkBenchCommentListItem>();
	// 中评
	public ArrayList<SaleWorkBenchCommentListItem> middleitemsList = new ArrayList<SaleWorkBenchCommentListItem>();
	// 好评
	public ArrayList<SaleWorkBenchCommentListItem> wellitemsList = new ArrayList<SaleWorkBenchCommentListItem>();

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isForeground = false;

		// Picks the exit animation: a slide-left pair when the adapter flagged that a row opened
		// the next screen, otherwise the right-side pair. The flag is cleared below so a later
		// pause does not reuse it.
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
		// initView must run first, because initData shows progressBar and the request reads userid
		// and returnResult, which initView sets.
		initView();
		initData();
	}

	private void initView() {
		// 标题栏
		title = (TextView) findViewById(com.torvifen.managerclient.R.id.reply_title);
		nodataView = findViewById(com.torvifen.managerclient.R.id.nodata_view);
		noData = (TextView) findViewById(com.torvifen.managerclient.R.id.reply_item_empty);
		// The extras must exist and carry "returnResult", "uid" and "reporttype". reportType is
		// dereferenced at once, so a missing type throws here.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		userid = getIntent().getExtras().getString("uid");
		reportType = getIntent().getExtras().getString("reporttype");
		// Only "shouhou" or "sa" sets the title here; any other type keeps the layout's title
		// until a popup choice changes it.
		if (reportType.equals("shouhou") || reportType.equals("sa")) {
			title.setText("服务点评");
		}

		gobackButton = (ImageButton) findViewById(com.torvifen.managerclient.R.id.reply_back);
		gobackButton.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(com.torvifen.managerclient.R.id.login_processbar);

		// 顶部选择框
		topselectionType = (RelativeLayout) findViewById(com.torvifen.managerclient.R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
		title = (TextView) findViewById(com.torvifen.managerclient.R.id.reply_title);

		mCustomListView = (CustomListView) findViewById(com.torvifen.managerclient.R.id.callListView);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A network type of 0 counts as no connection; the user gets a toast and no
				// request is made.
				if (CSTNet.getNetType(SuperServiceWorkBenchCommentActivity.this) != 0) {
					if (!busy) {
						busy = true;
						// Created inside a main-thread callback, so its messages are handled on
						// the main thread.
						handler = new UIHandler();

						// 设置下拉刷新
						ontoprefresh = true;
						// Pull-to-refresh always restarts at page 1. ontoprefresh makes the
						// handler clear all four lists before adding the new page.
						index = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				} else {
					Toast.makeText(SuperServiceWorkBenchCommentActivity.this,
							getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	public void initData() {
		// Created before the thread starts, so the thread's finally block has a handler to post
		// to.
		handler = new UIHandler();
		if (CSTNet.getNetType(this) != 0) {
			if (!busy) {
				busy = true;
				// The spinner is shown only for the first load; both handler cases hide it again.
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(SuperServiceWorkBenchCommentActivity.this,
					getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.torvifen.managerclient.R.id.reply_back:
			goBack();
			break;
		case com.torvifen.managerclient.R.id.xiaoshou_top_selection_type:
			// The popup is rebuilt from the layout on every tap of the top bar.
			initPopWindow(getApplicationContext(), v);
			break;
		case com.torvifen.managerclient.R.id.selection_one: // 全部
			// Choosing 全部 restores the type title: "销售点评" for "xiaoshou", "服务点评" for anything
			// else.
			if (reportType.equals("xiaoshou")) {
				title.setText("销售点评");
			} else {
				title.setText("服务点评");
			}

			mPopupWindow.dismiss();
			selectionType = 0;
			// Popup choices make no request; they rebind to a list already filled from the pages
			// loaded so far.
			adapter = new SaleWorkBenchCommentAdapter(
					SuperServiceWorkBenchCommentActivity.this, allitemsList,
					reportType);
			mCustomListView.setAdapter(adapter);
			break;
		case com.torvifen.managerclient.R.id.selection_two: // 差评
			title.setText("差评");
			mPopupWindow.dismiss();
			selectionType = 1;
			adapter = new SaleWorkBenchCommentAdapter(
					SuperServiceWorkBenchCommentActivity.this,
					regativeitemsList, reportType);
			mCustomListView.setAdapter(adapter);
			break;
		case com.torvifen.managerclient.R.id.selection_three: // 中评
			title.setText("中评");
			mPopupWindow.dismiss();
			selectionType = 2;

			adapter = new SaleWorkBenchCommentAdapter(
					SuperServiceWorkBenchCommentActivity.this,
					middleitemsList, reportType);
			mCustomListView.setAdapter(adapter);
			
			break;
		case com.torvifen.managerclient.R.id.selection_four: // 好评
			title.setText("好评");
			mPopupWindow.dismiss();
			selectionType = 3;
			adapter = new SaleWorkBenchCommentAdapter(
					SuperServiceWorkBenchCommentActivity.this, wellitemsList,
					reportType);
			mCustomListView.setAdapter(adapter);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Returning true keeps super.onKeyDown from also handling the back key.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		onBackPressed();
	}

	// 初始化弹出窗口
	private void initPopWindow(Context context, View anchor) {
		View view = LayoutInflater.from(context).inflate(
				com.torvifen.managerclient.R.layout.comment_selection_pop, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background is set so the outside-touch dismissal set below takes effect.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(com.torvifen.managerclient.R.style.popwin_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();

		// A newly built window is never showing yet, so this branch always runs.
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(anchor, 0, 0);
			mPopupWindow.setFocusable(false);
		}

		// All four options route back to onClick, which tells them apart only by view id, whatever
		// the field names say.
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

	// 线程
	class RequestThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=comment&code=info";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// returnResult must be non-null. Any exception in this block, including a null
				// here, is caught and reported as message 30.
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				// uid is added only when userid is non-empty.
				if (!userid.equals(""))
					parames.add(new BasicNameValuePair("uid", userid));
				// Uses index as it stands when the thread runs; load-more raises it before
				// starting the thread.
				parames.add(new BasicNameValuePair("page", index + ""));
				parames.add(new BasicNameValuePair("stype", "2"));
				String temp = Netlibrary.PostData2Url(api, parames);
				ir = JsonHelper.toServiceWorkBenchCommentListReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// finally sends exactly one message per request, either 4 or 30, so busy is always
				// cleared.
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * The no-argument constructor binds to the looper of the creating thread; every instance here
	 * is created on the main thread.
	 */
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
			// Parsing succeeded. The reply counts as good only when sys is present and its ret is
			// 100; anything else takes the error branch below.
			case 4:
				busy = false;
				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				if (ir.getSys() != null && 100 == ir.getSys().getRet()) {

					// 如果是下拉刷新 清空list里面的值
					if (ontoprefresh) {
						allitemsList.clear();
						regativeitemsList.clear();
						middleitemsList.clear();
						wellitemsList.clear();
					}

					// 第一页没有数据时显示无数据view
					if (ir.getItems().size() == 0 && index == 1) {
						// The no-data view shows only when page 1 is empty. An empty later page,
						// such as page 3 with no items, leaves it hidden.
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}

					// Every item goes into allitemsList, and also into one category list when
					// getPleaseString exactly matches that category's text. An item with any other
					// text appears only under 全部.
					for (int i = 0; i < ir.getItems().size(); i++) {
						//全部数据
						allitemsList.add(ir.getItems().get(i));
						//差评
						if (ir.getItems().get(i).getPleaseString().equals("差评"))
							regativeitemsList.add(ir.getItems().get(i));
						//中评
						if (ir.getItems().get(i).getPleaseString().equals("中评"))
							middleitemsList.add(ir.getItems().get(i));
						//好评
						if (ir.getItems().get(i).getPleaseString().equals("好评"))
							wellitemsList.add(ir.getItems().get(i));
					}

					// 如果数据没有那么多则去掉分页
					if (ir.getTotal() < 20) {
						// A total under 20 turns load-more off. With a total of 35 it is turned
						// on, and the listener is installed again on each good reply.
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						// 设置加载更多监听
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									// 加载更多数据
									@Override
									public void onLoadMore() {
										if (CSTNet
												.getNetType(getApplicationContext()) != 0) {
											if (!busy) {
												busy = true;
												// The page is raised before the request. On failure,
												// both handler cases lower it again so a retry asks
												// for the same page.
												index = index + 1;
												requestThread = new RequestThread();
												new Thread(requestThread)
														.start();
												handler = new UIHandler();

												// 设置加载更多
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
					// 如果是加载更多，则用累积的数据重新赋值
					if (onbottomrefresh) {

						// After a load-more, the chosen accumulated list is rebound and the
						// selection is set to list size minus total. For example, 40 items in
						// allitemsList with a total of 20 selects position 20.
						if (selectionType == 0) {
							adapter = new SaleWorkBenchCommentAdapter(
									SuperServiceWorkBenchCommentActivity.this,
									allitemsList, reportType);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(allitemsList.size()
									- ir.getTotal());
						} else if (selectionType == 1) {
							adapter = new SaleWorkBenchCommentAdapter(
									SuperServiceWorkBenchCommentActivity.this,
									regativeitemsList, reportType);
							mCustomListView.setAdapter(adapter);
							mCustomListView
									.setSelection(regativeitemsList.size()
											- ir.getTotal());
						}else if (selectionType == 2) {
							adapter = new SaleWorkBenchCommentAdapter(
									SuperServiceWorkBenchCommentActivity.this,
									middleitemsList, reportType);
							mCustomListView.setAdapter(adapter);
							mCustomListView
									.setSelection(middleitemsList.size()
											- ir.getTotal());
						}else if (selectionType == 3) {
							adapter = new SaleWorkBenchCommentAdapter(
									SuperServiceWorkBenchCommentActivity.this,
									wellitemsList, reportType);
							mCustomListView.setAdapter(adapter);
							mCustomListView
									.setSelection(wellitemsList.size()
											- ir.getTotal());
						}
					} else {// 否则重新赋值并回到第一项

						// Otherwise the list is rebound and scrolled to the top. For 全部 the
						// adapter is given the reply's own item list rather than allitemsList.
						if (selectionType == 0) {
							adapter = new SaleWorkBenchCommentAdapter(
									SuperServiceWorkBenchCommentActivity.this,
									ir.getItems(),reportType);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 1) {
							adapter = new SaleWorkBenchCommentAdapter(
									SuperServiceWorkBenchCommentActivity.this,
									regativeitemsList, reportType);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}else if (selectionType == 2) {
							adapter = new SaleWorkBenchCommentAdapter(
									SuperServiceWorkBenchCommentActivity.this,
									middleitemsList, reportType);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
							
						}else if (selectionType == 3) {
							adapter = new SaleWorkBenchCommentAdapter(
									SuperServiceWorkBenchCommentActivity.this,
									wellitemsList, reportType);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}
					}

					// 结束刷新或加载状态
					if (ontoprefresh) {
						// Ends whichever indicator the current mode started, after the adapter is
						// told its data may have changed.
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}
				} else {
					// On a bad reply the lists are left as they were. Only the indicators end, and
					// a load-more's page increment is undone.
					if (ontoprefresh)
						mCustomListView.onRefreshComplete();
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						if (index > 1)
							index = index - 1;
					}
					Toast.makeText(getApplicationContext(),
							getString(com.torvifen.managerclient.R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
				}
				break;

			case 30:// 链接出错
				// Message 30 carries the exception text in obj. The cleanup matches the bad-reply
				// branch, but a different toast is shown.
				busy = false;
				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				if (ontoprefresh)
					mCustomListView.onRefreshComplete();
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					if (index > 1)
						index = index - 1;
				}
				Toast.makeText(getApplicationContext(),
						getString(com.torvifen.managerclient.R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	}
}
