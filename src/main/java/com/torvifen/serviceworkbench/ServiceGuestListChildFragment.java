/*
 * Shows a paged guest list loaded from the server and opens a detail screen for a tapped row. Each
 * load runs a RequestThread on a background thread, which stores the parsed ConsumerReturn and
 * posts a message to UIHandler on the main thread; the handler then rebuilds the adapter. The busy
 * flag, page counter and two refresh flags are shared by the listeners, the thread and the
 * handler. busy is set before a thread starts and cleared only in the handler, so only one request
 * runs at a time.
 */
package com.torvifen.serviceworkbench;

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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torvifen.adapter.GuestListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.ConsumerReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.torvifen.view.CustomListView.OnLoadMoreListener;
import com.torvifen.view.CustomListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServiceGuestListChildFragment extends Fragment implements
		OnItemClickListener {

	private View view;
	private ProgressBar progressBar;
	private CustomListView mCustomListView;
	private View nodataView;
	private Context mContext;
	/**
	 * Page number sent with each request. Pull-to-refresh and returning from the detail screen
	 * reset it to 1, and load-more increments it.
	 */
	private int page = 1;
	private UIHandler handler = new UIHandler();
	private RequestThread requestThread;
	private ConsumerReturn consumerReturn;
	private MainReturn returnResult;
	/**
	 * busy blocks a second request while one is running. ontoprefresh and onbottomrefresh record
	 * which gesture started the request, so the handler knows whether to clear rows and which
	 * completion call to make.
	 */
	private boolean busy, ontoprefresh, onbottomrefresh;
	private GuestListAdapter adapter;

	private String otype;
	private int order;
	private int utype;
	/**
	 * Set when a row opens the detail screen, so that onResume reloads the first page on return.
	 */
	private boolean gotoNext;

	/**
	 * Collects rows across pages so that load-more appends instead of replacing; row taps index
	 * into this list.
	 */
	private List<ConsumerReturn.ConsumernEtityReturn> allitemsList = new ArrayList<ConsumerReturn.ConsumernEtityReturn>();

	public ServiceGuestListChildFragment() {
	}

	/**
	 * Holds the account data and query values used by every request; the no-argument constructor
	 * leaves returnResult null.
	 */
	public ServiceGuestListChildFragment(MainReturn returnResult,
			Context mContext, String otype, int order, int utype) {
		this.returnResult = returnResult;
		this.mContext = mContext;
		this.otype = otype;
		this.order = order;
		this.utype = utype;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mContext == null) {
			mContext = getActivity();
		}
		view = inflater.inflate(R.layout.fragment_guest_list, container, false);
		progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);
		nodataView = view.findViewById(R.id.nodata_view);
		mCustomListView = (CustomListView) view
				.findViewById(R.id.callListView);
		mCustomListView.setOnItemClickListener(this);
		mCustomListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A getNetType result of 0 is treated as no connection.
				if (CSTNet.getNetType(mContext) != 0) {
					if (!busy) {
						busy = true;
						page = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
						ontoprefresh = true;
					}
				} else {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Starts the first load only after the views exist, because initData shows progressBar.
		initData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (gotoNext) {
			gotoNext = false;
			if (CSTNet.getNetType(mContext) != 0) {
				if (!busy) {
					busy = true;
					page = 1;
					// A fresh list replaces the collected rows before the reload.
					allitemsList = new ArrayList<ConsumerReturn.ConsumernEtityReturn>();
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			}
		}
	}

	public void initData() {
		if (CSTNet.getNetType(mContext) != 0) {
			if (!busy) {
				busy = true;
				// The spinner appears only for the first load; refresh and load-more use the list
				// view's own indicators.
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}
	}

	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			// 此处可以更新UI
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				// A sys return code of 100 counts as success; anything else, including a missing
				// sys, takes the error branch.
				if (consumerReturn.getSys() != null
						&& 100 == consumerReturn.getSys().getRet()) {
					// The empty view appears only when the first page comes back empty; an empty
					// later page keeps the current rows.
					if(consumerReturn.getConsumernList().size() == 0 && page == 1)
						nodataView.setVisibility(View.VISIBLE); 
					else
						nodataView.setVisibility(View.GONE);
					if (ontoprefresh) {
						allitemsList.clear();
					}
					for (int i = 0; i < consumerReturn.getConsumernList()
							.size(); i++) {
						allitemsList.add(consumerReturn.getConsumernList()
								.get(i));
					}

					// With a total below 20, for example 15, load-more is switched off. At 20 or
					// above the load-more listener is installed again.
					if (consumerReturn.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView
								.setOnLoadListener(new OnLoadMoreListener() {

									@Override
									public void onLoadMore() {
										if (CSTNet.getNetType(mContext) != 0) {
											if (!busy) {
												busy = true;
												page++;
												requestThread = new RequestThread();
												new Thread(requestThread)
														.start();
												ontoprefresh = false;
												onbottomrefresh = true;
											}
										} else {
											Toast.makeText(
													mContext,
													mContext.getResources()
															.getString(
																	R.string.neterror),
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
					// After load-more the adapter wraps the whole collected list, and the
					// selection moves back by total: 40 rows and a total of 20 select row 20.
					// Otherwise the adapter shows only the page just received and scrolls to the
					// top.
					if (onbottomrefresh) {
						adapter = new GuestListAdapter(mContext,
								allitemsList, otype);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList
								.size()
								- consumerReturn.getTotal());
					} else {
						adapter = new GuestListAdapter(
								mContext,
								consumerReturn
										.getConsumernList(),
								otype);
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
					// On failure only the indicator for the active gesture is closed. A failed
					// load-more steps page back, so the next attempt asks for the same page.
					if (ontoprefresh)
						mCustomListView.onRefreshComplete();
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						if (page > 1)
							page--;
					}
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// RequestThread posts code 30 when the request or the parsing threw.
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (ontoprefresh)
					mCustomListView.onRefreshComplete();
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					if (page > 1)
						page--;
				}
				Toast.makeText(
						mContext,
						mContext.getResources().getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	class RequestThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=nalist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult
						.getAid()));
				parames.add(new BasicNameValuePair("advid",
						returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("utype", utype + ""));
				// order is sent only when it is non-zero.
				if(order != 0)
					parames.add(new BasicNameValuePair("order", order + ""));
				parames.add(new BasicNameValuePair("page", page + ""));
				String temp = Netlibrary.PostData2Url(api, parames);
				// The result goes into a shared field, which the handler reads once the message
				// arrives.
				consumerReturn = JsonHelper.toConsumerReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				// The finally block still runs after this return, so a message is posted on every
				// path.
				return;
			} finally {
				handler.sendMessage(msg);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap does nothing until at least one row has loaded.
		if(allitemsList != null && allitemsList.size() > 0){
			gotoNext = true;
			Intent intent = new Intent(mContext,
					CSTServiceGuestDataActivity.class);
		    Bundle bundle = new Bundle();
		    // the list view's first row is the pull-to-refresh header
		    bundle.putString("uid", allitemsList.get(position - 1).getUid());
		    bundle.putSerializable("returnResult", returnResult);
		    intent.putExtras(bundle);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		}
	}

}
