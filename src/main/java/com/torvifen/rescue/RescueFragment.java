/*
 * Shows a paged list of rescue records for one account, fetched on worker threads and applied on
 * the main thread through a Handler. Initial load, pull-to-refresh and load-more all run
 * RequestThread, which posts the page in `index` plus aid/advid and then sends message 4 or 30 to
 * whichever UIHandler is current. The handler replaces or appends to allitemsList, rebuilds the
 * adapter and ends the refresh or load-more indicator. The flags busy, ontoprefresh and
 * onbottomrefresh are shared between the listeners and the handler to pick the path. Tapping a row
 * may also start UpdateThread, then always opens RescueDetailActivity and finishes the host
 * activity.
 */
package com.torvifen.rescue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.RescueAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.RescueListItem;
import com.torvifen.model.RescueListReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RescueFragment extends Fragment implements View.OnClickListener {

	protected Activity mActivity;
	protected Context mContext;
	private final String mPageName = "RescueFragment";
	protected View view;
	private UIHandler handler;
	private ProgressBar progressBar;
	private TextView noData;
	private TextView historytv;
	private TextView newmessageTV;
	private View listview_header_title_view;
	private View nodataView;
	private View signView;
	private Button contentClear;
	private RequestThread requestThread;
	private UpdateThread updateThread;
	private RescueListReturn rescueListReturn;
	private SendFeedBackReturn sendFeedBackReturn;
	private MainReturn returnResult;
	private CustomListView mCustomListView;
	private RescueAdapter adapter;
	/**
	 * Guards against overlapping list requests: set true just before a RequestThread starts and
	 * cleared only in handler cases 4 and 30.
	 */
	private boolean busy;
	private boolean ontoprefresh;
	private boolean onbottomrefresh;
	/**
	 * Same guard for UpdateThread, cleared in handler cases 27 and 31.
	 */
	private boolean clearbusy;
	private RescueListItem item;
	/**
	 * One-based page number sent as "page": reset to 1 on pull-to-refresh, raised on load-more,
	 * and lowered by one again after a failed load-more when it is above 1.
	 */
	private int index = 1;
	private String userid;
	/**
	 * Accumulates items across pages; it is cleared only when a pull-to-refresh response succeeds.
	 */
	public ArrayList<RescueListItem> allitemsList = new ArrayList<RescueListItem>();
	public ArrayList<RescueListItem> topitemsList = new ArrayList<RescueListItem>();
	public ArrayList<RescueListItem> bottomitemsList = new ArrayList<RescueListItem>();

	public RescueFragment() {

	}

	/**
	 * The fragment is not attached yet, so getActivity() returns null here and mActivity starts as
	 * null. When the no-argument constructor is used instead, mContext stays null and initData
	 * redirects to RescueMainActivity.
	 */
	public RescueFragment(Context context, String id, MainReturn result,
			TextView newmessage) {
		mActivity = getActivity();
		mContext = context;
		returnResult = result;
		userid = id;
		newmessageTV = newmessage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.rescue_fragment, container, false);
		// initview must run first, because initData shows progressBar and the refresh callbacks
		// use mCustomListView.
		initview();
		initData();
		return view;
	}

	public void initview() {

		nodataView = view.findViewById(R.id.nodata_view);
		noData = (TextView) view.findViewById(R.id.reply_item_empty);
		progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);
		SharedPreferences sprefs;

		if (mContext != null) {
			listview_header_title_view = LayoutInflater.from(mContext).inflate(
					R.layout.listview_header_searchview, null);
			sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		} else {
			listview_header_title_view = LayoutInflater
					.from(getActivity()).inflate(
							R.layout.listview_header_searchview, null);
			sprefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
		}
		signView = listview_header_title_view.findViewById(R.id.layout_sign);
		// The sign banner appears only when getHapi() is 0 and the "rescuehapi" preference has not
		// yet been set by the clear button in onClick.
		if (returnResult != null) {
			if (returnResult.getHapi() == 0) {
				if (!sprefs.getBoolean("rescuehapi", false)) {
					signView.setVisibility(View.VISIBLE);
				}
			}
		}

		historytv = (TextView) listview_header_title_view
				.findViewById(R.id.history_text);
		contentClear = (Button) listview_header_title_view
				.findViewById(R.id.clearcontent);
		contentClear.setOnClickListener(this);
		mCustomListView = (CustomListView) view
				.findViewById(R.id.callListView);
		mCustomListView.addHeaderView(listview_header_title_view);
		mCustomListView
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A network type of 0 counts as offline, so no request starts and a toast
						// is shown.
						if (CSTNet.getNetType(mContext) != 0) {
							if (busy == false) {
								busy = true;
								// The handler is recreated before the thread starts.
								// The new handler is built on the main thread, and the worker
								// reads the field only when it finishes.
								handler = new UIHandler();
								ontoprefresh = true;
								// Restarting at page 1 with ontoprefresh set makes handler case 4
								// replace the list rather than append.
								index = 1;
								requestThread = new RequestThread();
								new Thread(requestThread).start();
							}
						} else {
							Toast.makeText(mContext,
									mContext.getString(R.string.neterror),
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				newmessageTV.setVisibility(View.GONE);
				// Click positions include rows above the adapter's items, and the code subtracts 2
				// to reach the adapter index, so a click at position 2 reads item 0.
				item = (RescueListItem) adapter.getItem(arg2 - 2);
				// Only rows with one of these two statuses are reported to the server; any tapped
				// row still opens the detail screen below.
				if (item.getStatus().equals("待处理")
						|| item.getStatus().equals("用户取消")) {
					if (CSTNet.getNetType(mContext) != 0) {
						// While an update is running, another tap skips the update but still
						// navigates.
						if (clearbusy == false) {
							clearbusy = true;
							updateThread = new UpdateThread();
							new Thread(updateThread).start();
						}
					} else {
						Toast.makeText(mContext,
								mContext.getString(R.string.neterror),
								Toast.LENGTH_SHORT).show();
					}
				}

				Intent intent = new Intent(mContext, RescueDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("returnResult", returnResult);
				bundle.putSerializable("listitem", item);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// mContext is cast to Activity for the transition and finish, so the context given
				// to the constructor must be an Activity.
				mContext.startActivity(intent);

				((Activity) mContext).overridePendingTransition(
						com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
						R.anim.push_left_out);

				((Activity) mContext).finish();
			}
		});
	}

	public void initData() {

		// Built on the main thread so messages from the workers run on the main looper.
		handler = new UIHandler();
		// Without a context, no request is made; the host instead relaunches RescueMainActivity at
		// position 0 with the stored id and result.
		if (mContext != null) {
			if (CSTNet.getNetType(mContext) != 0) {
				if (busy == false) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Intent intent = new Intent(getActivity(), RescueMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("returnResult", returnResult);
			bundle.putInt("position", 0);
			bundle.putString("id", userid);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is paired with onPageEnd in onPause under the same mPageName.
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clearcontent:
			// Hiding the banner and storing "rescuehapi" as true keeps it hidden in later initview
			// calls; commit writes synchronously.
			signView.setVisibility(View.GONE);
			if (mContext == null) {
				mContext = getActivity();
			}
			SharedPreferences sprefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor e = sprefs.edit();
			e.putBoolean("rescuehapi", true);
			e.commit();
			break;
		default:
			break;
		}

	}

	/**
	 * Runs off the main thread and hands its result through the rescueListReturn field, not
	 * msg.obj; handler case 4 reads that field.
	 */
	class RequestThread implements Runnable {
		public void run() {
			Message msg = new Message();
			String temp = "";

			try {

				String api = "http://203.0.113.10/5/index.php?mod=support&code=alist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// aid and advid come from returnResult when present, otherwise from default shared
				// preferences, with an empty string for a missing key.
				if (returnResult != null) {
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
					parames.add(new BasicNameValuePair("advid", returnResult
							.getAdvid()));
				} else {
					SharedPreferences sprefs;
					if (mContext != null) {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(mContext);
					} else {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
					}
					parames.add(new BasicNameValuePair("aid", sprefs.getString(
							"aid", "")));
					parames.add(new BasicNameValuePair("advid", sprefs
							.getString("advid", "")));
				}
				// The page goes out as a decimal string, so index 3 sends "3".
				parames.add(new BasicNameValuePair("page", index + ""));

				temp = Netlibrary.PostData2Url(api, parames);
				rescueListReturn = JsonHelper.toRescueListReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				// Any network or parsing exception becomes message 30 carrying the exception text;
				// the return does not skip finally, so exactly one message is sent either way.
				msg.obj = e.getMessage();
				msg.what = 30;
				return;
			} finally {
				// The handler field is read only at send time, so the message goes to whichever
				// UIHandler is current when the request ends.
				handler.sendMessage(msg);
			}
		}
	}

	// 将选中的救援记录标记为已读
	class UpdateThread implements Runnable {
		public void run() {
			Message msg = new Message();
			String temp = "";

			try {

				String api = "http://203.0.113.10/5/index.php?mod=support&code=update";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				if (returnResult != null) {
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
				} else {
					SharedPreferences sprefs;
					if (mContext != null) {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(mContext);
					} else {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
					}
					parames.add(new BasicNameValuePair("aid", sprefs.getString(
							"aid", "")));
				}

				// id and uid come from the item field that onItemClick sets before starting this
				// thread.
				parames.add(new BasicNameValuePair("id", item.getId()));
				parames.add(new BasicNameValuePair("uid", item.getUid()));
				// The first status sends "0" and the second sends "3"; the click listener starts
				// this thread only for those two values.
				if (item.getStatus().equals("待处理")) {
					parames.add(new BasicNameValuePair("status", "0"));
				} else if (item.getStatus().equals("用户取消")) {
					parames.add(new BasicNameValuePair("status", "3"));
				}
				parames.add(new BasicNameValuePair("isread", "1"));

				temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				// The result is kept in sendFeedBackReturn; success sends message 27 and an
				// exception sends message 31.
				msg.what = 27;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 31;
				return;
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

		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Success path: a ret of 100 from the server means the items are valid.
			case 4:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if (rescueListReturn.getSys() != null) {
					if (100 == rescueListReturn.getSys().getRet()) {
						if (ontoprefresh) {
							allitemsList.clear();
						}

						// The empty view appears only when page 1 comes back with no items.
						if (rescueListReturn.getItems().size() == 0
								&& index == 1) {
							nodataView.setVisibility(View.VISIBLE);
						} else {
							nodataView.setVisibility(View.GONE);
						}

						for (int i = 0; i < rescueListReturn.getItems().size(); i++) {
							allitemsList.add(rescueListReturn.getItems()
									.get(i));
						}

						// A total below 20 turns load-more off; for example, a total of 15
						// disables it. Otherwise the load-more listener is registered again on
						// each successful response.
						if (rescueListReturn.getTotal() < 20) {
							mCustomListView.setCanLoadMore(false);
						} else {
							mCustomListView.setCanLoadMore(true);
							mCustomListView
									.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

										@Override
										public void onLoadMore() {
											if (CSTNet.getNetType(mContext) != 0) {
												if (busy == false) {
													busy = true;
													// The page is raised before the request runs; the
													// failure branches below and case 30 lower it again.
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
														mContext,
														mContext.getString(R.string.neterror),
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
						}
					} else {
						// Non-100 reply: the indicators stop, the page is rolled back, a toast
						// appears, and break skips the adapter rebuild.
						if (ontoprefresh)
							mCustomListView.onRefreshComplete();
						if (onbottomrefresh) {
							mCustomListView.onLoadMoreComplete();
							if (index > 1)
								index--;
						}
						Toast.makeText(mContext,
								mContext.getString(R.string.requesterror),
								Toast.LENGTH_SHORT).show();
						break;
					}
				} else {
					if (ontoprefresh)
						mCustomListView.onRefreshComplete();
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						if (index > 1)
							index--;
					}
					Toast.makeText(mContext,
							mContext.getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					break;
				}

				// After load-more, the adapter wraps the accumulated list, and the selection is
				// allitemsList.size() minus getTotal(); with 40 items and a total of 20 it moves
				// to 20.
				if (onbottomrefresh) {

					adapter = new RescueAdapter(mContext, allitemsList,
							"rescue");
					mCustomListView.setAdapter(adapter);
					mCustomListView.setSelection(allitemsList.size()
							- rescueListReturn.getTotal());

				} else {
					// When onbottomrefresh is false, the adapter wraps only this response's items
					// and the list scrolls to the top.
					adapter = new RescueAdapter(mContext,
							rescueListReturn.getItems(), "rescue");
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

				break;
			case 27:
				// Releases the update guard so a later tap can send another update.
				clearbusy = false;
				if (sendFeedBackReturn.getSys() != null) {
					sendFeedBackReturn.getSys().getRet();
				}
				break;
			case 31:
				clearbusy = false;
				break;

			// Request failure: busy is released, the progress bar is hidden, any active indicator
			// ends, the page rolls back, and a connection-error toast is shown.
			case 30:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if (ontoprefresh)
					mCustomListView.onRefreshComplete();
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					if (index > 1)
						index--;
				}
				Toast.makeText(mContext, mContext.getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

}
