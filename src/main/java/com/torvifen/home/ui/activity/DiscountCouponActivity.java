/*
 * Shows a paged list of coupons loaded from the server. When a valid coupon is picked and
 * confirmed, it returns that coupon's title, description, picture URL and id to the calling
 * activity. initData, the pull-down listener and the load-more listener each start a RequestThread
 * on a background thread. That thread posts the launching intent's aid and the current page,
 * parses the reply into recordReturn, and sends message 4 on success or 30 on failure to
 * UIHandler. On the main thread, UIHandler merges the page into allitemsList, rebinds the adapter
 * and ends the list's refresh or load-more state, while the shared busy flag keeps those three
 * paths from starting a second request.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.adapter.DiscountCouponListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.MainReturn;
import com.torvifen.model.YouHuiQuanReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Meant to be started for a result: RESULT_OK with coupon extras is set only when a valid coupon
 * that is not full is confirmed, and leaving by the back view returns no data.
 */
public class DiscountCouponActivity extends Activity {

	private CustomListView mCustomListView;

	private DiscountCouponListAdapter adapter;

	/**
	 * 1-based page sent to the server: reset to 1 by pull-down, incremented by load-more, and
	 * stepped back by the handler when a load-more fails.
	 */
	private int page = 1;
	/**
	 * Written on the worker thread and read by UIHandler only after that thread's message arrives.
	 */
	private YouHuiQuanReturn recordReturn;
	private boolean busy;
	private View nodataView;
	private ProgressBar progressBar;
	/**
	 * ontoprefresh marks a pull-down request and onbottomrefresh a load-more; the first load from
	 * initData sets neither, so its result is only bound to a fresh adapter.
	 */
	private boolean ontoprefresh, onbottomrefresh;
	private UIHandler handler;// 后台请求处理返回信息控制

	private RequestThread requestThread;// 自定义的线程扩展类

	private MainReturn mainReturn;

	// 存放所有的对象集合
	ArrayList<YouHuiQuanReturn.YouHuiQuanEntity> allitemsList = new ArrayList<YouHuiQuanReturn.YouHuiQuanEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nsdk_layout_rg_ui_layout);
		findViewById(R.style.ListView_defListItem).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// initView must come first because initData shows the progressBar that initView looks up.
		initView();
		initData();
	}

	/**
	 * 初始化布局控件
	 */
	private void initView() {

		progressBar = (ProgressBar) findViewById(com.torvifen.managerclient.R.id.login_processbar);

		nodataView = findViewById(com.torvifen.managerclient.R.id.nodata_view);

		mCustomListView = (CustomListView) findViewById(com.torvifen.managerclient.R.id.callListView);

		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				// 从网络中获取数据
				if (CSTNet.getNetType(getApplicationContext()) != 0) {
					// While a request runs, a second pull-down is ignored rather than queued. busy
					// is cleared by the handler's case 4 or case 30.
					if (!busy) {
						busy = true;
						page = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
						handler = new UIHandler();
						ontoprefresh = true;
					}
				} else {
					Toast.makeText(DiscountCouponActivity.this,
							getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT)
							.show();
				}
			}

		});

		mCustomListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						final YouHuiQuanReturn.YouHuiQuanEntity value = (YouHuiQuanReturn.YouHuiQuanEntity) ((Adapter) parent
								.getAdapter()).getItem(position);
						// Only a youxiao value of "1" lets the coupon be sent; any other value
						// just shows the expired toast.
						if (value.getYouxiao().equals("1")) {
							new AlertDialog.Builder(DiscountCouponActivity.this)
									.setMessage("确认发送吗?").setTitle("提示")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface,int i) {
											// Equal snum and tnum strings mean the coupon is full,
											// so nothing is returned and the activity stays open.
											if (value.getSnum().equals(value.getTnum())) {
												Toast.makeText(getApplicationContext(), "优惠券已满额", Toast.LENGTH_SHORT).show();
											} else {
												Intent data = new Intent();
												data.putExtra("title", value.getTitle());
												data.putExtra("description", value.getDescription());
												data.putExtra("picurl", value.getPicurl());
												data.putExtra("id", value.getId());
												// The caller receives the four extras with
												// RESULT_OK, and finish then closes this screen.
												setResult(RESULT_OK, data);
												finish();
											}
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int whichButton) {
											dialog.cancel();
										}
									}).show();
						} else {
							Toast.makeText(getApplicationContext(), "优惠券已失效",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 初始化服务器数据绑定
	 */
	public void initData() {

		// The handler must exist before the thread starts, because run() sends to it in its
		// finally block.
		handler = new UIHandler();
		// 获取Intent对象

		Intent intent = getIntent();
		// RequestThread reads aid from this object; if the extra is absent, the resulting
		// NullPointerException is caught in run() and reported through message 30.
		mainReturn = (MainReturn) intent.getSerializableExtra("returnResult");

		// 判断网络问题
		if (CSTNet.getNetType(this) != 0) {

			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}

		} else {
			Toast.makeText(this, getString(com.torvifen.managerclient.R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}
	}

	// 自定义的线程扩展类
	class RequestThread implements Runnable {
		public void run() {
			// Created before the try so the finally block can always send it, carrying whichever
			// code, 4 or 30, was set.
			Message msg = new Message();
			try {
				// 构造HttpPost或者HttpGet的参数集合
				String api = "http://203.0.113.10/5/index.php?mod=message&code=youhui";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", mainReturn.getAid()));
				parames.add(new BasicNameValuePair("page", page + ""));

				// Blocking network call, done here on the worker thread instead of the main
				// thread.
				String temp = Netlibrary.PostData2Url(api, parames);

				Log.e("", "temp: " + temp);

				recordReturn = JsonHelper.toYouHuiQuanReturn(temp);

				msg.what = 4;
			} catch (Exception e) {
				// The handler shows this text with String.valueOf, so an exception without a
				// message appears as "null".
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// 向主线程发送消息
				handler.sendMessage(msg);
			}
		}
	}

	// 从消息队列中获取message进行UI更新的操作
	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		// 子类必须重写此方法，接受数据
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 4: {
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// A sys block whose ret is 100 counts as success; a missing sys or any other code
				// goes to the error branch.
				if (recordReturn.getSys() != null
						&& 100 == recordReturn.getSys().getRet()) {
					// The empty placeholder appears only when page 1 is empty; an empty later page
					// leaves the loaded rows visible.
					if ((recordReturn.getYouHuiQuanEntities().size() == 0)
							&& page == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					// 下拉刷新需要将原先的list清空
					if (ontoprefresh) {
						allitemsList.clear();
					}
					for (int i = 0; i < recordReturn.getYouHuiQuanEntities()
							.size(); i++) {
						allitemsList.add((recordReturn
								.getYouHuiQuanEntities().get(i)));
					}
					// A total below 20 turns load-more off; otherwise the load-more listener is
					// installed again on each successful reply.
					if (recordReturn.getTotal() < 20) {
						// 隐藏加载更多
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						// 获取更多数据
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									public void onLoadMore() {
										// 从网络中获取数据
										if (CSTNet
												.getNetType(DiscountCouponActivity.this) != 0) {
											if (!busy) {
												busy = true;
												page = page + 1;
												requestThread = new RequestThread();
												new Thread(requestThread)
														.start();
												handler = new UIHandler();
												ontoprefresh = false;
												onbottomrefresh = true;
											}
										} else {
											Toast.makeText(
													DiscountCouponActivity.this,
													getString(com.torvifen.managerclient.R.string.neterror),
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
					// 加载更多完成手动恢复之前的listview位置
					if (onbottomrefresh) {
						adapter = new DiscountCouponListAdapter(DiscountCouponActivity.this,
								allitemsList, mainReturn);
						mCustomListView.setAdapter(adapter);
						// Scrolls to the first row of the new page: with 40 merged items and a
						// total of 20, selection is 40 - 20 = 20.
						mCustomListView.setSelection(allitemsList.size()
								- recordReturn.getTotal());
					} else {
						adapter = new DiscountCouponListAdapter(DiscountCouponActivity.this,
								recordReturn.getYouHuiQuanEntities(),
								mainReturn);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(0);
					}
					// 下拉刷新完成
					if (ontoprefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					// 加载更多完成
					if (onbottomrefresh) {
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}

				} else {
					Toast.makeText(DiscountCouponActivity.this,
							getString(com.torvifen.managerclient.R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
					}
					// Only a failed load-more rolls the page back, so the next scroll asks for the
					// same page again.
					if (onbottomrefresh && !ontoprefresh) {
						page--;
					}
				}
				break;
			}
			// Exception path: clears busy and ends whichever list animation was running, like the
			// error branch of case 4, then shows the exception text.
			case 30: {
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if (ontoprefresh) {
					mCustomListView.onRefreshComplete();
				}
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
				}
				if (onbottomrefresh && !ontoprefresh) {
					page--;
				}
				Toast.makeText(DiscountCouponActivity.this,
						String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}

	}

}
