/*
 * Shows a paged list of team messages fetched from a server by POST, and lets the user filter the
 * list by send type. A RequestThread runs each request off the main thread and posts a Message to
 * UIHandler. On what 4, the handler stores the parsed page in four lists, one for all items and
 * three send-type buckets, and rebuilds the list adapter; on what 30 it shows a link error. The
 * busy flag lets only one request run at a time, index holds the page number that is sent, and
 * selectionType, set from the popup filter, picks which of the four lists the adapter shows.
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

import com.torvifen.adapter.DealerReportTeamMessageListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.DealerReportTeamMessageListItem;
import com.torvifen.model.DealerReportTeamMessageListReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DealerReportTeamMessageListActivity extends Activity implements
		View.OnClickListener {
	// UI
	private TextView  title,
	badcomment, goodcomment, midcomment, allcomment;
	private RelativeLayout topselectionType;
	private CustomListView mCustomListView;
	private DealerReportTeamMessageListAdapter adapter;
	private UIHandler handler;
	private RequestThread requestThread;
	private ProgressBar progressBar;
	private ImageButton gobackButton;
	private PopupWindow mPopupWindow;
	private DealerReportTeamMessageListReturn ir;
	/**
	 * ontoprefresh marks a pull-to-refresh reply, which clears the lists before adding to them;
	 * onbottomrefresh marks a load-more reply, which appends and repositions the list. With both
	 * false, the reply is the first load from initData.
	 */
	private boolean gotoNext = false, busy, ontoprefresh, onbottomrefresh;
	private MainReturn returnResult;
	private SaleReportUserReportItem reportListItem;
	/**
	 * index is the 1-based page number sent as "page". selectionType 0 to 3 picks allitemsList,
	 * gooditemsList, miditemsList or baditemsList for display.
	 */
	private int index = 1, selectionType = 0;
	private String reportType, rtype, stype, messageType;

	// 存储所有消息
	public ArrayList<DealerReportTeamMessageListItem> allitemsList = new ArrayList<DealerReportTeamMessageListItem>();
	/**
	 * gooditemsList, miditemsList and baditemsList each hold the items whose sendtype equals one
	 * exact string checked in the reply handler. An item that matches none of those strings
	 * appears only in allitemsList.
	 */
	public ArrayList<DealerReportTeamMessageListItem> gooditemsList = new ArrayList<DealerReportTeamMessageListItem>();
	public ArrayList<DealerReportTeamMessageListItem> miditemsList = new ArrayList<DealerReportTeamMessageListItem>();
	public ArrayList<DealerReportTeamMessageListItem> baditemsList = new ArrayList<DealerReportTeamMessageListItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealerreport_teammessage);

		initView();
		initData();

	}

	/**
	 * Reads the caller's extras and wires up the views. The starting Intent must carry a Bundle,
	 * since getExtras() is dereferenced directly.
	 */
	private void initView() {

		title = (TextView) findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		reportListItem = (SaleReportUserReportItem) getIntent().getExtras()
				.getSerializable("saleReportUserReportItem");
		reportType = getIntent().getExtras().getString("reporttype");
		rtype = getIntent().getExtras().getString("rtype");
		stype = getIntent().getExtras().getString("stype");
		// 初始化是否是群发消息标题
		messageType = getIntent().getExtras().getString("messageType", "");

		// messageType "wx" changes the title here and also selects the alternate endpoint in
		// RequestThread. Any other value, including the "" default, keeps the layout's title and
		// the full-list endpoint.
		if (messageType != null && messageType.equals("wx"))
			title.setText("微信群发");

		topselectionType = (RelativeLayout) findViewById(R.id.xiaoshou_top_selection_type); // 评价种类选择
		gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);

		gobackButton.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		mCustomListView = (CustomListView) findViewById(R.id.callListView);

	
		// Pull-to-refresh restarts at page 1 and sets ontoprefresh, so the reply handler replaces
		// all four lists instead of appending to them. A pull made while busy is ignored, and with
		// no network (getNetType returning 0) only a toast is shown.
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 下拉刷新
				if (CSTNet.getNetType(getApplicationContext()) != 0) {
					if (!busy) {
						busy = true;
						index = 1; // 重置页码，每刷新一次，页码回到1
						requestThread = new RequestThread();
						new Thread(requestThread).start();
						handler = new UIHandler();
						ontoprefresh = true;
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.neterror), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		mCustomListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

					}

				});

	}

	/**
	 * Creates the handler on the calling thread so that replies are handled there, then shows the
	 * progress bar and requests page 1 with both refresh flags false.
	 */
	public void initData() {

		handler = new UIHandler();

		if (CSTNet.getNetType(this) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(this, getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * UIHandler runs on the looper of the thread that creates it. Every shown creation happens in
	 * onCreate or in list callbacks on the main thread, so handleMessage can update views
	 * directly.
	 */
	class UIHandler extends Handler {
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		public UIHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// The parsed-reply case and the failure case (30) clear busy, which allows the
				// next refresh or load-more request.
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				// A reply is accepted only when its sys block exists and its ret code is 100.
				// Anything else shows a request error, and for a load-more it steps index back.
				// For example, a failed page 3 leaves index at 2, so the next load-more asks for
				// page 3 again.
				if (ir.getSys() != null && 100 == ir.getSys().getRet()) {
					if (ontoprefresh) {
						allitemsList.clear();
						gooditemsList.clear();
						miditemsList.clear();
						baditemsList.clear();
					}
					// Each item goes into allitemsList and into at most one bucket, by exact match
					// of its sendtype. sendtype must be non-null, or the equals call on it throws.
					for (int i = 0; i < ir.getItems().size(); i++) {
						// 所有消息list
						allitemsList.add(ir.getItems().get(i));

						// 根据sendtype进行分类
						if (ir.getItems().get(i).getSendtype().equals("系统推送")) {
							gooditemsList.add(ir.getItems().get(i));
						}

						if (ir.getItems().get(i).getSendtype().equals("后台群发")) {
							miditemsList.add(ir.getItems().get(i));
						}

						if (ir.getItems().get(i).getSendtype().equals("微信消息")) {
							baditemsList.add(ir.getItems().get(i));
						}
					}

					// When getTotal() is under 20, load-more is switched off. Otherwise load-more
					// is enabled and a new listener is installed on each such reply.
					if (ir.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									@Override
									public void onLoadMore() {
										// 上拉加载更多
										if (CSTNet
												.getNetType(getApplicationContext()) != 0) {
											// Load-more asks for the next page: index grows by one
											// before the thread is started, ontoprefresh is
											// cleared so the reply appends, and onbottomrefresh is
											// set.
											if (!busy) {
												busy = true;
												index++;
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
													getString(R.string.neterror),
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}// END ELSE

					// after loading more pages
					if (onbottomrefresh) {
						// The adapter is rebuilt over the whole accumulated list for the current
						// filter, and the selection moves back getTotal() rows from the end. For
						// example, with 40 items held and a total of 20, position 20 is selected.
						if (selectionType == 0) {
							adapter = new DealerReportTeamMessageListAdapter(
									DealerReportTeamMessageListActivity.this,
									allitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(allitemsList.size()
									- ir.getTotal());
						} else if (selectionType == 1) {
							adapter = new DealerReportTeamMessageListAdapter(
									DealerReportTeamMessageListActivity.this,
									gooditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(gooditemsList.size()
									- ir.getTotal());
						} else if (selectionType == 2) {
							adapter = new DealerReportTeamMessageListAdapter(
									DealerReportTeamMessageListActivity.this,
									miditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(miditemsList.size()
									- ir.getTotal());
						} else if (selectionType == 3) {
							adapter = new DealerReportTeamMessageListAdapter(
									DealerReportTeamMessageListActivity.this,
									baditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(baditemsList.size()
									- ir.getTotal());
						}
					} else {
						// first page: show the list from the top
						if (selectionType == 0) {
							// For the all-messages filter, the first-page path shows the reply's
							// own item list rather than allitemsList. The other filters use their
							// accumulated buckets.
							adapter = new DealerReportTeamMessageListAdapter(
									DealerReportTeamMessageListActivity.this,
									ir.getItems());
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 1) {
							adapter = new DealerReportTeamMessageListAdapter(
									DealerReportTeamMessageListActivity.this,
									gooditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 2) {
							adapter = new DealerReportTeamMessageListAdapter(
									DealerReportTeamMessageListActivity.this,
									miditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						} else if (selectionType == 3) {
							adapter = new DealerReportTeamMessageListAdapter(
									DealerReportTeamMessageListActivity.this,
									baditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}

					}

					// These calls refresh the adapter and tell CustomListView that the refresh or
					// load-more it started has finished. The first load sets neither flag and
					// relies only on the progress bar being hidden above.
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
						if (index > 1)
							index--;
					}
				}
				break;
			// RequestThread sends case 30 when the request or the parsing throws. It undoes a
			// failed load-more's page step the same way case 4 does, then shows a link error
			// toast.
			case 30:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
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
			default:
				break;
			}
		}
	}

	/**
	 * Builds the POST form, calls Netlibrary.PostData2Url, and parses the reply with JsonHelper
	 * into the shared field that case 4 reads. The finally block sends msg on both paths, so the
	 * return in catch still delivers a what 30 message with the exception text in obj.
	 */
	class RequestThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();

			try {
				String api = "";
				if (messageType != null && messageType.equals("wx"))
					api = "http://203.0.113.10/5/index.php?mod=appmsg&code=wxlist"; // 微信群发列表
				else
					api = "http://203.0.113.10/5/index.php?mod=appmsg&code=slist"; // 全部记录列表

				// The form sends the reportType extra under the name "rtype", and the page number
				// as a decimal string. returnResult and reportListItem come from the extras read
				// in initView.
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("time", reportListItem
						.getDate()));
				parames.add(new BasicNameValuePair("rtype", reportType));
				parames.add(new BasicNameValuePair("stype", stype));
				parames.add(new BasicNameValuePair("page", index + ""));
				String temp = Netlibrary.PostData2Url(api, parames);
				ir = JsonHelper.toteamMessageListReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				return;
			} finally {
				handler.sendMessage(msg);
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

		// The exit animation depends on whether the adapter's getGoToNext flag is set. The flag is
		// then reset, so a later pause uses the other animation pair unless the flag is set again.
		if (adapter != null && adapter.getGoToNext())
			this.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		else
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

		if (adapter != null)
			adapter.setGoToNext(false);
	}

	/**
	 * Handles the back button, the filter popup and its four rows. Picking a row sets the title,
	 * closes the popup, records selectionType and puts an adapter over the list already held,
	 * without making a new request.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			goBack();
			break;
		case R.id.xiaoshou_top_selection_type:
			initPopWindow(this.getApplicationContext(), view);
			break;
		case R.id.selection_one:
			title.setText("全部消息");
			mPopupWindow.dismiss();
			selectionType = 0;
			// 加载所有消息列表
			adapter = new DealerReportTeamMessageListAdapter(
					DealerReportTeamMessageListActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_two:
			title.setText("系统推送");
			mPopupWindow.dismiss();
			selectionType = 1;
			// 加载系统推送列表
			adapter = new DealerReportTeamMessageListAdapter(
					DealerReportTeamMessageListActivity.this, gooditemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_three:
			title.setText("后台群发");
			mPopupWindow.dismiss();
			selectionType = 2;
			// 加载后台群发列表
			adapter = new DealerReportTeamMessageListAdapter(
					DealerReportTeamMessageListActivity.this, miditemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_four:
			title.setText("微信消息");
			mPopupWindow.dismiss();
			selectionType = 3;
			// 加载微信消息列表
			adapter = new DealerReportTeamMessageListAdapter(
					DealerReportTeamMessageListActivity.this, baditemsList);
			mCustomListView.setAdapter(adapter);
			break;
		}

	}

	/**
	 * The back key is consumed here and routed through goBack to onBackPressed; other keys get the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ans;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			ans = true;
		} else {
			ans = super.onKeyDown(keyCode, event);
		}
		return ans;
	}

	private void goBack() {
		onBackPressed();
	}

	/**
	 * Builds a new popup on each call, anchored below view, and makes this activity the click
	 * listener for its four rows so that their ids reach onClick.
	 */
	private void initPopWindow(Context mContext, View view) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.comment_selection_pop, null);

		mPopupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// ColorDrawable(0) is a fully transparent background. Giving the popup a background
		// together with setOutsideTouchable lets a touch outside the popup close it.
		ColorDrawable dw = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);

		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);

		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();

		// The window was created just above, so isShowing() is false and it is always shown here,
		// with focus switched off once it is on screen.
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(view, 0, 0);
			mPopupWindow.setFocusable(false);
		}

		allcomment = (TextView) contentView.findViewById(R.id.selection_one); // 全部消息

		allcomment.setOnClickListener(this);
		allcomment.setText("全部消息");

		goodcomment = (TextView) contentView.findViewById(R.id.selection_two); // 系统推送

		goodcomment.setOnClickListener(this);
		goodcomment.setText("系统推送");

		midcomment = (TextView) contentView.findViewById(R.id.selection_three); // 后台群发

		midcomment.setOnClickListener(this);
		midcomment.setText("后台群发");

		badcomment = (TextView) contentView.findViewById(R.id.selection_four); // 微信消息

		badcomment.setOnClickListener(this);
		badcomment.setText("微信消息");
	}
}
