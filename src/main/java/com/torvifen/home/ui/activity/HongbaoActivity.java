/*
 * Shows a paged list of entries fetched for the account passed in the "returnResult" extra, and
 * returns the entry the user picks to the caller as the activity result. A worker RequestThread
 * posts the aid and the current page, stores the parsed reply in recordReturn, and sends what 4 on
 * success or what 30 on any exception to UIHandler. UIHandler runs on the main thread and updates
 * the list. The fields page, busy, ontoprefresh and onbottomrefresh carry state between the
 * listeners, the worker and the handler: page is set before the worker starts, and busy stays set
 * until the handler clears it.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.adapter.HongbaoAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.HongBaoReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HongbaoActivity extends Activity {
	/**
	 * One-based page number sent with each request; a top refresh resets it to 1, load-more adds
	 * 1, and a failed load-more takes the 1 back.
	 */
	private int page = 1;
	private RequestThread requestThread;
	private UIHandler handler;
	private MainReturn mainReturn;
	private HongbaoAdapter adapter;
	private CustomListView mCustomListView;
	private View nodataView;
	/**
	 * Set while a request is in flight so that refresh, load-more and the first load cannot start
	 * a second request at the same time. It is cleared when a message with what 4 or 30 arrives.
	 */
	private boolean busy;
	private ProgressBar progressBar;
	/**
	 * Written by the worker thread before it sends its message, and read by the handler only after
	 * that message arrives.
	 */
	private HongBaoReturn recordReturn;
	private boolean ontoprefresh; // 顶部刷新
	private boolean onbottomrefresh; // 底部刷新

	/**
	 * Every entry received since the last top refresh, in the order the pages came back; each new
	 * adapter is built on this list.
	 */
	ArrayList<HongBaoReturn.HongBaoEntity> allitemsList = new ArrayList<HongBaoReturn.HongBaoEntity>();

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
		((TextView) findViewById(R.style.AppBaseTheme)).setText("发红包");
		// initView must run before initData, because initData shows progressBar, which initView
		// looks up.
		initView();
		initData();
	}

	private void initView() {
		progressBar = (ProgressBar) findViewById(com.torvifen.managerclient.R.id.login_processbar);
		nodataView = findViewById(com.torvifen.managerclient.R.id.nodata_view);
		mCustomListView = (CustomListView) findViewById(com.torvifen.managerclient.R.id.callListView);
		mCustomListView
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A net type of 0 is treated as offline, so only a toast is shown and no
						// request starts.
						if (0 != CSTNet.getNetType(getApplicationContext())) {
							if (!busy) {
								busy = true;
								handler = new UIHandler();
								ontoprefresh = true;
								page = 1;

								requestThread = new RequestThread();
								new Thread(requestThread).start();
							}
						} else {
							Toast.makeText(HongbaoActivity.this,
									getString(com.torvifen.managerclient.R.string.neterror),
									Toast.LENGTH_SHORT).show();
						}

					}
				});

		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					int position, long id) {
				final HongBaoReturn.HongBaoEntity valueEntity = (HongBaoReturn.HongBaoEntity) parent
						.getAdapter().getItem(position);
				// Only an entry whose youxiao is "1" can be picked; any other value shows a toast
				// and the list stays open.
				if (valueEntity.getYouxiao().equals("1")) {
					new AlertDialog.Builder(HongbaoActivity.this)
							.setMessage("确认发送吗?")
							.setTitle("提示")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Intent intent = new Intent();
											intent.putExtra("title", // 返回标题
													valueEntity.getTitle());
											intent.putExtra("description", // 返回内容
													valueEntity
															.getDescription());
											intent.putExtra("picurl", // 返回图片
													valueEntity.getPicurl());
											intent.putExtra("id", // 返回红包ID
													valueEntity.getId());
											// 设置结果，并进行传送
											setResult(RESULT_OK, intent);
											finish();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.cancel();
										}
									}).show();
				} else {
					Toast.makeText(getApplicationContext(), "红包已经没了",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	public void initData() {
		// The handler is created on the main thread, so the no-argument Handler constructor binds
		// it to the main looper and handleMessage can touch views.
		handler = new UIHandler();
		// RequestThread reads aid from this object; if the extra is absent, the call on null
		// throws inside the worker's try and is reported as what 30.
		mainReturn = (MainReturn) getIntent().getSerializableExtra(
				"returnResult");

		if (0 != CSTNet.getNetType(HongbaoActivity.this)) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(HongbaoActivity.this,
					getString(com.torvifen.managerclient.R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}
	}

	class RequestThread implements Runnable {

		@Override
		public void run() {
			// The message is filled in by try or catch and always sent from finally, so every
			// request produces a reply and busy is always cleared.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=message&code=hongbao";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", mainReturn.getAid()));
				parames.add(new BasicNameValuePair("page", page + ""));
				Log.e("", "aid " + mainReturn.getAid() + " page " + page);
				// This blocking network call runs here, off the main thread. Parsing happens
				// before what is set to 4, so a parse exception also ends up as what 30.
				String temp = Netlibrary.PostData2Url(api, parames);
				Log.e("", "temp " + temp);
				recordReturn = JsonHelper.toHongBaoReturn(temp);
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
			case 4:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// A reply counts as good only when sys is present and its ret is 100; anything
				// else goes to the error branch below.
				if (recordReturn.getSys() != null
						&& 100 == recordReturn.getSys().getRet()) {
					// The empty view appears only when the first page has no entries; an empty
					// later page hides it.
					if (recordReturn.getHongBaoEntities().size() == 0
							&& page == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}

					if (ontoprefresh)
						allitemsList.clear();
					for (int i = 0; i < recordReturn.getHongBaoEntities()
							.size(); i++)
						allitemsList
								.add(recordReturn.getHongBaoEntities().get(i));
					// A total below 20 turns load-more off; otherwise load-more is turned on and
					// its listener is installed again on each good reply.
					if (recordReturn.getTotal() < 20)
						mCustomListView.setCanLoadMore(false);
					else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

									@Override
									public void onLoadMore() {
										if (0 != CSTNet
												.getNetType(HongbaoActivity.this)) {
											if (!busy) {
												busy = true;
												handler = new UIHandler();
												ontoprefresh = false;
												onbottomrefresh = true;
												// The page is advanced before the worker starts,
												// because RequestThread reads page when it builds
												// its parameters.
												page = page + 1;

												requestThread = new RequestThread();
												new Thread(requestThread)
														.start();
											}
										} else {
											Toast.makeText(
													HongbaoActivity.this,
													getString(com.torvifen.managerclient.R.string.neterror),
													Toast.LENGTH_SHORT).show();
										}
									}
								});

					}
					// After a load-more, the adapter is rebuilt and the list scrolls to size minus
					// total: with 40 entries held and a total of 20, the selection lands on
					// position 20.
					if (onbottomrefresh) {
						adapter = new HongbaoAdapter(HongbaoActivity.this,
								allitemsList);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size()
								- recordReturn.getTotal());
					} else {
						adapter = new HongbaoAdapter(HongbaoActivity.this,
								allitemsList);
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
					if (ontoprefresh)
						mCustomListView.onRefreshComplete();
					if (onbottomrefresh)
						mCustomListView.onLoadMoreComplete();
					// Undoes the page increment of a failed load-more so the next attempt asks for
					// the same page: if page 3 fails, page goes back to 2 and the next load-more
					// requests 3.
					if (onbottomrefresh && !ontoprefresh)
						page--;
					Toast.makeText(HongbaoActivity.this,
							getString(com.torvifen.managerclient.R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}

				break;
			// The worker threw an exception; msg.obj holds its message, which becomes the toast
			// text.
			case 30:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if (ontoprefresh)
					mCustomListView.onRefreshComplete();
				if (onbottomrefresh)
					mCustomListView.onLoadMoreComplete();
				if (onbottomrefresh && !ontoprefresh)
					page--;
				Toast.makeText(HongbaoActivity.this, String.valueOf(msg.obj),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
