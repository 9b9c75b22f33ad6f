/*
 * Lists paged entries for the account passed in "returnResult" and hands the picked entry back to
 * the caller as an activity result. RequestThread posts aid and page to the server off the main
 * thread, keeps the parsed reply in recordReturn, and sends what 4, or what 30 on any exception,
 * to UIHandler. UIHandler lives on the main thread; it merges pages into allitemsList, toggles
 * load-more, rebuilds the adapter and ends the refresh or load-more indicator. The flags busy,
 * ontoprefresh and onbottomrefresh, together with page, tell the handler what kind of request a
 * reply answers.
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
import com.torvifen.adapter.JKBMListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.JKBMReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class JKBMActivity extends Activity {
	/**
	 * One-based page sent to the server; set to 1 by a top refresh, raised by load-more, and
	 * lowered again when a load-more fails.
	 */
	private int page = 1;
	private RequestThread requestThread;
	private UIHandler handler;
	private MainReturn mainReturn;
	private JKBMListAdapter adapter;
	private CustomListView mCustomListView;
	private View nodataView;
	/**
	 * Set while a request is in flight so that refresh, load-more and the first load cannot
	 * overlap. It is cleared when a message with what 4 or what 30 arrives.
	 */
	private boolean busy;
	private ProgressBar progressBar;
	private JKBMReturn recordReturn;
	private boolean ontoprefresh; // 顶部刷新
	private boolean onbottomrefresh; // 底部刷新

	/**
	 * Entries gathered since the last top refresh; it is cleared only when a top-refresh reply
	 * succeeds.
	 */
	ArrayList<JKBMReturn.JKBMEntity> allitemsList = new ArrayList<JKBMReturn.JKBMEntity>();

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
		((TextView) findViewById(R.style.AppBaseTheme)).setText("集客报名");
		// initView runs first because initData uses progressBar, which initView looks up.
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
						// Net type 0 is handled as no connection: a toast is shown instead of a
						// request.
						if (0 != CSTNet.getNetType(getApplicationContext())) {
							if (!busy) {
								busy = true;
								handler = new UIHandler();
								// Setting page to 1 and ontoprefresh tells the handler to replace
								// the list rather than append to it.
								ontoprefresh = true;
								page = 1;

								requestThread = new RequestThread();
								new Thread(requestThread).start();
							}
						} else {
							Toast.makeText(JKBMActivity.this,
									getString(com.torvifen.managerclient.R.string.neterror),
									Toast.LENGTH_SHORT).show();
						}

					}
				});

		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					int position, long id) {
				final JKBMReturn.JKBMEntity valueEntity = (JKBMReturn.JKBMEntity) parent.getAdapter()
						.getItem(position);
				// Only an entry with youxiao equal to "1" opens the confirm dialog; others show an
				// expired toast.
				if (valueEntity.getYouxiao().equals("1")) {
					new AlertDialog.Builder(JKBMActivity.this)
							.setMessage("确认发送吗?")
							.setTitle("提示")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// title, description, picurl and id go back to the
											// caller with RESULT_OK, after which the activity
											// finishes.
											Intent intent = new Intent();
											intent.putExtra("title", // 返回标题
													valueEntity.getTitle());
											intent.putExtra("description", // 返回内容
													valueEntity
															.getDescription());
											intent.putExtra("picurl", // 返回图片
													valueEntity.getPicurl());
											intent.putExtra("id", // 返回集客活动ID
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
					Toast.makeText(getApplicationContext(), "集客活动已过期",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	public void initData() {
		// The handler is made on the main thread, so its messages are handled there and may update
		// views.
		handler = new UIHandler();
		mainReturn = (MainReturn) getIntent().getSerializableExtra(
				"returnResult");

		if (0 != CSTNet.getNetType(JKBMActivity.this)) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(JKBMActivity.this,
					getString(com.torvifen.managerclient.R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}
	}

	class RequestThread implements Runnable {

		@Override
		public void run() {
			// Whatever happens in try or catch, finally sends the message, so busy is always
			// released.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=message&code=jike";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", mainReturn.getAid()));
				parames.add(new BasicNameValuePair("page", page + ""));
				// This network call blocks, which is why it runs on the worker; a parse failure in
				// the next line also lands in catch as what 30.
				String temp = Netlibrary.PostData2Url(api, parames);
				recordReturn = JsonHelper.toJKBMReturn(temp);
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
				// A reply is accepted only when sys exists and ret equals 100.
				if (recordReturn.getSys() != null
						&& 100 == recordReturn.getSys().getRet()) {
					// The empty view is shown only for an empty first page; any other reply hides
					// it.
					if (recordReturn.getJkbmEntities().size() == 0 && page == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}

					if (ontoprefresh)
						allitemsList.clear();
					for (int i = 0; i < recordReturn.getJkbmEntities().size(); i++)
						allitemsList.add(recordReturn.getJkbmEntities().get(i));
					// A total under 20 disables load-more. Otherwise load-more is enabled and its
					// listener is set again.
					if (recordReturn.getTotal() < 20)
						mCustomListView.setCanLoadMore(false);
					else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

									@Override
									public void onLoadMore() {
										if (0 != CSTNet
												.getNetType(JKBMActivity.this)) {
											if (!busy) {
												busy = true;
												handler = new UIHandler();
												ontoprefresh = false;
												onbottomrefresh = true;
												// page is raised before the worker starts, since
												// RequestThread reads it to build the request.
												page = page + 1;

												requestThread = new RequestThread();
												new Thread(requestThread)
														.start();
											}
										} else {
											Toast.makeText(
													JKBMActivity.this,
													getString(com.torvifen.managerclient.R.string.neterror),
													Toast.LENGTH_SHORT).show();
										}
									}
								});

					}
					// After load-more, the adapter is rebuilt on allitemsList and the list scrolls
					// to size minus total: with 60 entries held and a total of 20, the selection
					// is 40.
					if (onbottomrefresh) {
						adapter = new JKBMListAdapter(JKBMActivity.this,
								allitemsList, mainReturn);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size()
								- recordReturn.getTotal());
					} else {
						// On the first load or a top refresh, the adapter gets only this reply's
						// entities rather than allitemsList; mainReturn is passed in both cases.
						adapter = new JKBMListAdapter(JKBMActivity.this,
								recordReturn.getJkbmEntities(), mainReturn);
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
					// A failed load-more lowers page again, so retrying requests the same page: a
					// failed page 2 returns page to 1, and the next load-more asks for 2.
					if (onbottomrefresh && !ontoprefresh)
						page--;
					Toast.makeText(JKBMActivity.this,
							getString(com.torvifen.managerclient.R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}

				break;
			case 30:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if (ontoprefresh)
					mCustomListView.onRefreshComplete();
				if (onbottomrefresh)
					mCustomListView.onLoadMoreComplete();
				if (onbottomrefresh && !ontoprefresh)
					page--;
				// When the exception carried no message, the generic requesterror text is shown
				// instead.
				Toast.makeText(JKBMActivity.this, msg.obj != null ? msg.obj.toString()
						: getString(com.torvifen.managerclient.R.string.requesterror),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
