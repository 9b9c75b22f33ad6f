/*
 * Shows a paged list of user comments with an overall satisfaction figure, and marks a comment as
 * read when it is opened. Loading runs on background threads (RequestThread for a page of
 * comments, UpdateThread for the read flag), which store the parsed reply in a field and post a
 * numbered Message to UIHandler. UIHandler then updates the views on the main thread. The flags
 * busy and clearbusy, together with index, ontoprefresh and onbottomrefresh, are shared between
 * the listeners, the threads and the handler. Pull-to-refresh, load-more and the first load all go
 * through the same request path.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.RescueCommentAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.AfterDealerReportSatisficeItem;
import com.torvifen.model.AfterDealerReportSatisficeReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserCommentFragment extends Fragment implements View.OnClickListener {
	protected View view;
	protected Context mContext;
	protected Activity mActivity;
	/**
	 * Set when the current request came from pull-to-refresh, so the handler clears the old rows
	 * and calls onRefreshComplete.
	 */
	private boolean ontoprefresh;
	/**
	 * Guards the list request: it is set before a RequestThread starts and cleared only in handler
	 * cases 4 and 30, so overlapping refresh or load-more triggers are ignored.
	 */
	private boolean busy;
	/**
	 * Guards the mark-read request in the same way; handler cases 27 and 31 clear it.
	 */
	private boolean clearbusy;
	/**
	 * The row clicked most recently; UpdateThread reads its id when it runs.
	 */
	private AfterDealerReportSatisficeItem item;
	private boolean gotoNext = false;
	private String aid;
	/**
	 * The page number sent to the server, starting at 1. Top refresh resets it to 1, load-more
	 * adds one, and a failed load-more takes one back off.
	 */
	private int index = 1;
	private boolean onbottomrefresh;
	private RequestThread requestThread;
	private ProgressBar progressBar;
	private CustomListView mCustomListView;
	private UIHandler handler;
	/**
	 * Gathers the rows from every page loaded so far; a top refresh clears it before the new page
	 * is added.
	 */
	public ArrayList<AfterDealerReportSatisficeItem> allitemsList = new ArrayList<AfterDealerReportSatisficeItem>();
	public ArrayList<AfterDealerReportSatisficeItem> topitemsList = new ArrayList<AfterDealerReportSatisficeItem>();
	public ArrayList<AfterDealerReportSatisficeItem> bottomitemsList = new ArrayList<AfterDealerReportSatisficeItem>();
	private AfterDealerReportSatisficeReturn complainListReturn;
	private RescueCommentAdapter adapter;
	private MainReturn returnResult;
	private String userid;
	private TextView noData;
	private ProgressBar prBar;
	private TextView historytv;
	private TextView newmessageTV;
	protected View nodataView;
	private View listview_header_title_view;
	private UpdateThread updateThread;
	private SendFeedBackReturn sendFeedBackReturn;
	private final String mPageName = "RescueFragment";

	public UserCommentFragment() {

	}

	/**
	 * Keeps the given context, account data, user id and unread-badge view so that the request
	 * threads and listeners can use them later.
	 */
	public UserCommentFragment(Context context, String uid,
			MainReturn mainReturn, TextView newmessage) {
		mActivity = getActivity();
		mContext = context;
		returnResult = mainReturn;
		userid = uid;
		newmessageTV = newmessage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.usercomment_fragment, container, false);
		// initview must run before initData, because initData shows progressBar, which initview
		// looks up.
		initview();
		initData();
		return view;

	}

	/** 初始化内部件 */
	public void initview() {
		nodataView = view.findViewById(R.id.nodata_view);
		noData = (TextView) view.findViewById(R.id.reply_item_empty);
		progressBar = (ProgressBar) view
				.findViewById(R.id.login_processbar);
		listview_header_title_view = LayoutInflater.from(mContext).inflate(
				R.layout.usercomment_listview_header_titleview, null);
		historytv = (TextView) listview_header_title_view
				.findViewById(R.id.history_text);
		prBar = (ProgressBar) listview_header_title_view
				.findViewById(R.id.color_progressBar);
		prBar.setProgressDrawable(getResources().getDrawable(
				R.drawable.usercomment_progress_color_green));
		mCustomListView = (CustomListView) view.findViewById(R.id.callListView);
		// The title header holds the satisfaction text and progress bar, which are filled from
		// each reply.
		mCustomListView.addHeaderView(listview_header_title_view);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A net type of 0 is treated as no connection, so a toast is shown and no request
				// is made.
				int nettype = CSTNet.getNetType(mContext);
				if (nettype != 0) {
					if (!busy) {
						busy = true;
						handler = new UIHandler();
						ontoprefresh = true;
						// A refresh always asks for the first page again and creates a new handler
						// before the thread starts.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 1 is skipped, and the adapter index is the position minus 2, so a click
				// at position 2 opens item 0.
				if (position != 1) {
					newmessageTV.setVisibility(View.GONE);
					item = (AfterDealerReportSatisficeItem) adapter
							.getItem(position - 2);
					// Only unread rows ("0") send the mark-read request; the detail screen opens
					// in either case, without waiting for that request to finish.
					if (item.getIsread().equals("0")) {
						int nettype = CSTNet.getNetType(mContext);
						if (nettype != 0) {
							if (!clearbusy) {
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
					Intent intent = new Intent(mContext,
							RescueCommentDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("returnResult", returnResult);
					bundle.putSerializable("listitem", item);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
					((Activity) mContext).finish();
				}
			}
		});
	}

	/** 加载数据 */
	public void initData() {
		handler = new UIHandler();
		// With no context, the fragment requests nothing and starts RescueMainActivity with the
		// account data, user id and position 20 instead.
		if (mContext == null) {
			Intent intent = new Intent(getActivity(), RescueMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("returnResult", returnResult);
			bundle.putInt("position", 20);
			bundle.putString("id", userid);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivity(intent);
		} else {
			int nettype = CSTNet.getNetType(mContext);
			if (nettype != 0) {
				if (!busy) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.neterror),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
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
		default:
			break;
		}
	}

	/** 获取用户评价列表 */
	class RequestThread implements Runnable {
		@Override
		public void run() {
			// Whether the request works or fails, the finally block always posts this message,
			// with what set to 4 for success or 30 for an exception.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=support&code=comment";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				SharedPreferences sprefs;
				// The account ids come from returnResult when it is present. Otherwise they come
				// from the default shared preferences, and a missing key there sends an empty
				// string.
				if (returnResult != null) {
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
					parames.add(new BasicNameValuePair("advid", returnResult
							.getAdvid()));
				} else {
					if (mContext != null) {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(mContext);
					} else {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
					}
					parames.add(new BasicNameValuePair("aid", sprefs.getString(
							"aid", "")));
					parames.add(new BasicNameValuePair("advid", sprefs.getString(
							"advid", "")));
				}
				// The page number is sent as its decimal text; for example, index 3 is sent as
				// "3".
				parames.add(new BasicNameValuePair("page", index + ""));
				String temp = Netlibrary.PostData2Url(api, parames);
				complainListReturn = JsonHelper
						.toAfterDealerReportSatisficeReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;

			} finally {
				// handler is read when the thread finishes, so any handler set after the thread
				// started is the one that gets the message.
				handler.sendMessage(msg);
			}
		}
	}

	/** 进入详情页清除未读小红点信息 */
	class UpdateThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=support&code=comupdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				SharedPreferences sprefs;
				if (returnResult != null) {
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
				} else {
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
				// item is the row last stored by the click listener; the read flag is sent for
				// that row's id.
				parames.add(new BasicNameValuePair("id", item.getId()));
				String temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 27;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 31;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	// 主线程Handler
	// 当有消息发送出来的时候就执行Handler的handleMessage()方法
	class UIHandler extends Handler {

		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			// 此处可以更新UI
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// A reply with no sys block, or with a ret other than 100, counts as a failure. It
				// ends any refresh animation and rolls back a load-more page, in the same way as
				// case 30.
				if (complainListReturn.getSys() == null
						|| 100 != complainListReturn.getSys().getRet()) {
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
				} else {
					historytv.setText("用户综合满意度"
							+ complainListReturn.getHper());
					// The percent text has its % sign removed and is multiplied by 10 to give the
					// progress value; for example, "87.5%" gives 87.5 × 10 = 875.
					prBar.setProgress((int) (Float.valueOf(complainListReturn
							.getHper().replace("%", "")) * 10));
					// A top refresh replaces the list instead of adding to it.
					if (ontoprefresh) {
						allitemsList.clear();
					}
					// The empty view is shown only when the first page comes back with no rows; an
					// empty later page leaves it hidden.
					if (complainListReturn.getItems().size() == 0
							&& index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					for (int i = 0; i < complainListReturn.getItems().size(); i++) {
						allitemsList.add(complainListReturn.getItems().get(i));
					}
					// When the reported total is below 20, load-more is switched off. Otherwise a
					// load-more listener is attached again on each successful reply.
					if (complainListReturn.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									@Override
									public void onLoadMore() {
										int nettype = CSTNet
												.getNetType(mContext);
										if (nettype != 0) {
											if (!busy) {
												busy = true;
												// The page number goes up before the thread starts,
												// so the request asks for the next page.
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
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
					// After a load-more, the adapter shows every row gathered so far. The list is
					// then positioned at that count minus the reported total; for example, 40 rows
					// with a total of 20 gives position 20.
					if (onbottomrefresh) {
						adapter = new RescueCommentAdapter(mContext,
								allitemsList);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size()
								- complainListReturn.getTotal());
					} else {
						adapter = new RescueCommentAdapter(mContext,
								complainListReturn.getItems());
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
				}
				break;
			case 27:
				// Clearing clearbusy allows another mark-read request; the reply's ret value does
				// not change what is shown.
				clearbusy = false;
				if (sendFeedBackReturn.getSys() != null) {
					if (100 != sendFeedBackReturn.getSys().getRet()) {

					} else {

					}
				} else {

				}
				break;
			case 31:
				clearbusy = false;
				break;
			case 30:
				// A network or parse exception ends the loading state in the same way as a failed
				// reply, but shows the link-error message instead.
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if (ontoprefresh)
					mCustomListView.onRefreshComplete();
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					// Taking one off the page number means the next load-more asks for the same
					// page again; for example, a failed page 3 sets index to 2, and the next
					// load-more asks for 3.
					if (index > 1)
						index--;
				}
				Toast.makeText(mContext,
						mContext.getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

}
