/*
 * Shows a paged list of customers fetched from a server, filtered by the checkType passed in the
 * launch intent. Each request runs on a new background thread through RequestThread, which stores
 * the reply and posts what 4 or 30 to UIHandler. The handler then rebuilds the adapter and updates
 * the list on the UI thread. The busy flag, the page number and the ontoprefresh/onbottomrefresh
 * flags are shared between the listeners, the worker and the handler, so only one request runs at
 * a time. Tapping a row opens CSTGuestDataActivity, and onResume reloads page one on return.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.adapter.CSTGuestListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.GWConsumerReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CSTGuestListActivity extends Activity implements AdapterView.OnItemClickListener {
	protected Context mContext;// 上下文
	private RequestThread requestThread;
	/**
	 * Set on the UI thread before a request starts and cleared only in UIHandler, so pulls and
	 * taps made while a request runs are ignored.
	 */
	private boolean busy = false;
	/**
	 * Created during construction on the main thread, so the no-argument Handler binds to the main
	 * looper and handleMessage runs on the UI thread.
	 */
	private UIHandler handler = new UIHandler();

	private ProgressBar progressBar; // loading bar

	private ImageButton backButn; // 返回按钮
	protected View nodataView; // 没有数据时的view

	/**
	 * Starts at 1. Pull-down and the return from details reset it to 1, load-more adds one, and a
	 * failed load-more takes it back.
	 */
	private int page = 1; // 当前请求页数
	private CSTGuestListAdapter adapter; // 客户数据适配器
	private CustomListView mCustomListView; // 数据列表
	private GWConsumerReturn consumerReturn; // 客户列表返回数据
	private boolean ontoprefresh; // 下拉刷新
	private boolean onbottomrefresh; // 上拉刷新
	private boolean gotoNext; // 是否跳转到客户详情
	/**
	 * Every row loaded so far across pages; onItemClick picks the tapped customer from here.
	 */
	private List<GWConsumerReturn.GWConsumernEtityReturn> allitemsList = new ArrayList<GWConsumerReturn.GWConsumernEtityReturn>();

	private MainReturn returnResult; // main返回数据
	private final String mPageName = "CSTGuestListActivity";// 统计界面的名称
	private String cType; // 客户类型
	private String checkType; // 筛选方式
	private String modelId; // 车型Id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nsdk_layout_rg_route_desc_window);
		mContext = this;
		initView();
		initData();
	}

	/**
	 * 初始化基本控件
	 */
	public void initView() {
		backButn = (ImageButton) findViewById(R.style.ListView_defListItem);
		backButn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		progressBar = (ProgressBar) findViewById(com.torvifen.managerclient.R.id.login_processbar);
		nodataView = findViewById(com.torvifen.managerclient.R.id.nodata_view);
		mCustomListView = (CustomListView) findViewById(com.torvifen.managerclient.R.id.callListView);
		mCustomListView.setOnItemClickListener(this);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				// A net type of 0 is treated as offline and only shows the neterror toast.
				if (CSTNet.getNetType(mContext) != 0) {// 判断当前网络状态
					if (!busy) {
						busy = true;
						ontoprefresh = true;
						// Pull-down always restarts at page one, and because ontoprefresh is set
						// the handler clears allitemsList before adding the new rows.
						page = 1;
						requestThread = new RequestThread();
						Thread th = new Thread(requestThread);
						th.start();
					}
				} else {
					Toast.makeText(mContext, getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// 判断由哪个界面跳转过来
		if (getIntent() != null && getIntent().getExtras() != null) {
			// Nothing is fetched unless the intent carries a non-empty checkType; then only the
			// extra that matches it, modelId or cType, is read.
			if (!getIntent().getExtras().getString("checkType", "").equals("")) {
				checkType = getIntent().getExtras().getString("checkType", "");
				Log.e("", "checkty-->" + checkType);
				// 按车型筛选
				if (checkType.equals("车型")) {
					modelId = getIntent().getStringExtra("modelId");
					// 按等级筛选
				} else if (checkType.equals("等级")) {
					cType = getIntent().getStringExtra("cType");
				}
				// RequestThread reads aid and advid from this. If it is absent, the worker's
				// NullPointerException is caught and the handler shows the linkerror toast.
				returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
				if (CSTNet.getNetType(mContext) != 0) {// 查询网络状态
					if (!busy) {
						busy = true;// 请求开始标志
						progressBar.setVisibility(View.VISIBLE);
						requestThread = new RequestThread();
						Thread th = new Thread(requestThread);
						th.start();
					}
				} else {
					Toast.makeText(mContext, getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/* 友盟统计界面跳转 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	/**
	 * 从客户详情返回时刷新数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 刷新数据
		if (gotoNext) {
			gotoNext = false;
			if (CSTNet.getNetType(mContext) != 0) {// 查询网络状态
				if (!busy) {
					busy = true;// 请求开始标志
					page = 1;
					progressBar.setVisibility(View.VISIBLE);
					allitemsList.clear();
					requestThread = new RequestThread();
					Thread th = new Thread(requestThread);
					th.start();
				}
			}
		}
	}

	/**
	 * 列表Item选择监听事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {// 触摸单项
		// List positions run one ahead of allitemsList indexes, so position 1 opens the first
		// customer's uid; gotoNext makes onResume reload page one when the user comes back.
		if (allitemsList != null && allitemsList.size() > 0) {// 判断客户数据列表是否存在或是否无数据
			gotoNext = true;
			Intent intent = new Intent(mContext, CSTGuestDataActivity.class);
			// 跳转的数据
			Bundle budle = new Bundle();
			// 客户详情网络请求参数uid为点击的客户id
			budle.putString("uid", allitemsList.get(position - 1).getUid());
			budle.putSerializable("returnResult", returnResult);
			intent.putExtras(budle);
			mContext.startActivity(intent);
			// 跳转界面动画
			((Activity) mContext).overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					com.torvifen.managerclient.R.anim.push_left_out);
		}
	}

	/**
	 * Runs off the UI thread: it posts aid, advid, the filter field that matches checkType and the
	 * current page, then stores the parsed reply in consumerReturn before signalling. The finally
	 * block always sends a message, so busy is always cleared: what 4 after parsing succeeds, what
	 * 30 with the exception text otherwise.
	 */
	class RequestThread implements Runnable {

		public void run() {
			Message msg = new Message();
			try {
				String API = "http://203.0.113.10/5/index.php?mod=user&code=nslist";// 网络请求链接
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				if (checkType != null && checkType.equals("车型")) {
					parames.add(new BasicNameValuePair("modelid", modelId));
				} else if (checkType != null && checkType.equals("等级")) {
					parames.add(new BasicNameValuePair("customerType", cType));
				}
				parames.add(new BasicNameValuePair("page", page + ""));
				String json = Netlibrary.PostData2Url(API, parames);
				consumerReturn = JsonHelper.toGWConsumerReturn(json);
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
	 * Turns the worker's message into list updates on the main thread; both branches clear busy
	 * and hide the progress bar first.
	 */
	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		@SuppressWarnings("unused")
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// Only a reply whose sys block has ret 100 counts as success; anything else keeps
				// the current rows and shows the requesterror toast.
				if (consumerReturn.getSys() != null && 100 == consumerReturn.getSys().getRet()) {
					// The empty view appears only when page one has no rows; an empty later page
					// leaves the shown rows as they are.
					if (consumerReturn.getConsumernList().size() == 0 && page == 1) {// 当数据个数为0时显示没有数据提示,否则隐藏
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					if (ontoprefresh) {
						allitemsList.clear();
					}
					for (int i = 0; i < consumerReturn.getConsumernList().size(); i++) {
						allitemsList.add(consumerReturn.getConsumernList().get(i));
					}
					// Load-more is offered only when the reply's total is at least 20. For
					// example, a total of 15 disables it, while 20 installs the listener that
					// fetches page+1.
					if (consumerReturn.getTotal() < 20) {// 当获取数据个数小于20时,隐藏上拉刷新,不提供上拉刷新
						mCustomListView.setCanLoadMore(false);
					} else {// 设置上拉刷新事件
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							public void onLoadMore() {
								if (CSTNet.getNetType(mContext) != 0) {// 查询网络状态
									if (!busy) {
										busy = true;// 请求开始标志
										ontoprefresh = false;
										onbottomrefresh = true;
										page++;
										requestThread = new RequestThread();
										Thread th = new Thread(requestThread);
										th.start();
										handler = new UIHandler();
									}
								} else {
									Toast.makeText(mContext, getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT).show();
								}
							}

						});
					}
					// After a load-more the adapter wraps all accumulated rows and selects
					// allitemsList.size() minus total, so 40 rows held with a total of 20 selects
					// 20. Otherwise it wraps only this reply's list and selects the top.
					if (onbottomrefresh) {
						adapter = new CSTGuestListAdapter(mContext, allitemsList);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size() - consumerReturn.getTotal());
					} else {
						adapter = new CSTGuestListAdapter(mContext, consumerReturn.getConsumernList());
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
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
					}
					// Rolling page back makes the next load-more ask for the same page again
					// instead of skipping it.
					if (onbottomrefresh && !ontoprefresh && page > 1) {
						page--;
					}
					Toast.makeText(mContext, getString(com.torvifen.managerclient.R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			// what 30 comes from any exception in RequestThread, such as a missing returnResult or
			// a failed request or parse; the shown rows are left unchanged.
			case 30:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if (ontoprefresh) {
					mCustomListView.onRefreshComplete();
				}
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
				}
				if (onbottomrefresh && !ontoprefresh && page > 1) {
					page--;
				}
				Toast.makeText(mContext, getString(com.torvifen.managerclient.R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
