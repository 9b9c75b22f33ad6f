/*
 * Shows the unfiltered paged customer list inside a support Fragment. Pages are fetched on a fresh
 * background thread through RequestThread, and UIHandler applies each reply on the UI thread. The
 * busy flag, the page number and the pull-down/load-more flags are shared between the list
 * listeners, the worker and the handler, so only one request runs at a time. The first load starts
 * from onCreateView, tapping a row opens CSTGuestDataActivity, and onResume reloads page one after
 * that.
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torvifen.adapter.CSTGuestListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.GWConsumerReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CSTGuestListChildFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Set before a request starts and cleared only by UIHandler, so extra pulls or taps made
	 * during a request are ignored.
	 */
	private boolean busy;

	private ProgressBar progressBar;
	private View nodataView; // 没有数据时的view

	private int page = 1; // 当前请求页数
	private View view; // 客户列表界面
	private boolean onbottomrefresh; // 上拉加载更多
	private boolean ontoprefresh; // 下拉刷新
	/**
	 * Built on the main thread when the fragment is created, so messages from the worker are
	 * handled on the UI thread.
	 */
	private UIHandler handler = new UIHandler();
	private RequestThread requestThread;
	private GWConsumerReturn consumerReturn;
	private MainReturn returnResult;

	private CustomListView mCustomListView;

	private CSTGuestListAdapter adapter;
	private List<GWConsumerReturn.GWConsumernEtityReturn> allitemsList = new ArrayList<GWConsumerReturn.GWConsumernEtityReturn>();

	private boolean gotoNext;// 是否跳转入下一界面
	private Context mContext;

	/**
	 * With this constructor returnResult stays null, so every request fails inside RequestThread
	 * and ends in the linkerror toast; mContext is filled from getActivity in onCreateView.
	 */
	public CSTGuestListChildFragment() {
		super();
	}

	/**
	 * Supplies the account data sent with every request and the context used for toasts and for
	 * starting the detail screen.
	 */
	public CSTGuestListChildFragment(MainReturn returnResult, Context mContext) {
		super();
		this.returnResult = returnResult;
		this.mContext = mContext;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Falls back to the host activity when no context was passed in.
		if (mContext == null) {
			mContext = getActivity();
		}
		view = inflater.inflate(R.layout.fragment_guest_list, container, false);
		progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);
		nodataView = view.findViewById(R.id.nodata_view);
		mCustomListView = (CustomListView) view.findViewById(R.id.callListView);
		mCustomListView.setOnItemClickListener(this);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				if (CSTNet.getNetType(mContext) != 0) {// 判断当前网络状态
					if (!busy) {
						busy = true;
						ontoprefresh = true;
						page = 1;
						requestThread = new RequestThread();
						Thread th = new Thread(requestThread);
						th.start();
					}
				} else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.neterror), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Runs after the views are found because initData shows progressBar.
		initData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 刷新数据
		if (gotoNext) {
			gotoNext = false;
			if (CSTNet.getNetType(mContext) != 0) {// 查询网络状态
				if (!busy) {
					busy = true;// 请求开始标志
					page = 1;
					allitemsList.clear();
					// After a load-more the adapter may still wrap allitemsList, so it is told
					// about the clear before the reload; before the first reply it is null.
					if (adapter != null)
						adapter.notifyDataSetChanged();
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					Thread th = new Thread(requestThread);
					th.start();
				}
			}
		}
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		if (CSTNet.getNetType(mContext) != 0) {// 查询网络状态
			if (!busy) {
				busy = true;// 请求开始标志
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				Thread th = new Thread(requestThread);
				th.start();
			}
		} else {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends only aid, advid and page, with no model or customer-type filter. The finally block
	 * always posts what 4 or 30, so busy is cleared even when the request throws.
	 */
	class RequestThread implements Runnable {

		public void run() {
			Message msg = new Message();
			try {
				String API = "http://203.0.113.10/5/index.php?mod=user&code=nslist";// 网络请求链接
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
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
				progressBar.setVisibility(View.GONE);
				// Only ret 100 in the sys block counts as success; otherwise the current rows stay
				// and requesterror is shown.
				if (consumerReturn.getSys() != null && 100 == consumerReturn.getSys().getRet()) {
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
					// A total of 20 or more enables load-more with a listener that asks for
					// page+1; a smaller total, such as 12, turns it off.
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
									}
								} else {
									Toast.makeText(mContext, mContext.getResources().getString(R.string.neterror), Toast.LENGTH_SHORT).show();
								}
							}

						});
					}
					// Load-more wraps all accumulated rows and selects size minus total, so 60
					// rows with a total of 20 selects 40. Other paths wrap only this reply's rows
					// and jump to the top.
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
					// A failed load-more lowers page again, so the next pull asks for the same
					// page rather than skipping it.
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						if (page > 1)
							page--;
					}
					Toast.makeText(mContext, mContext.getResources().getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (ontoprefresh) {
					mCustomListView.onRefreshComplete();
				}
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					if (page > 1)
						page--;
				}
				Toast.makeText(mContext, mContext.getResources().getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {// 触摸单项
		// List positions run one ahead of allitemsList, so position 1 opens the first customer;
		// gotoNext makes onResume reload page one on return.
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
			((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		}
	}
}
