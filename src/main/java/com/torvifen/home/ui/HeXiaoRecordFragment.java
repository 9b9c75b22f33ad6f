/*
 * Shows a paged list of records fetched from a server for the account in returnResult. Two radio
 * buttons choose whether the query uses that account's advid or "0". Each load runs RequestThread
 * on a worker thread, which posts the parsed reply or an error to UIHandler on the UI thread. The
 * two share page, advid, busy and the ontoprefresh/onbottomrefresh flags. requestSeq tags each
 * request so that replies from superseded loads are dropped.
 */
package com.torvifen.home.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.torvifen.adapter.HeXiaoRecordAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.HeXiaoRecordReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HeXiaoRecordFragment extends Fragment{
	LayoutInflater mInflater;
	private final String mPageName = "HeXiaoRecordFragment";
	private CustomListView mCustomListView ;
	private ProgressBar progressBar;
	protected View nodataView;
	private boolean busy = false;
	private int requestSeq = 0;
	private boolean gotoNext = false;
	private UIHandler handler = new UIHandler();
	private RequestThread requestThread;
	private ArrayList<HeXiaoRecordReturn.HeXiaoRecordEnquiryListItem> allitemsList = new ArrayList<HeXiaoRecordReturn.HeXiaoRecordEnquiryListItem>();
	private HeXiaoRecordReturn recordReturn;
	private boolean ontoprefresh;
	private boolean onbottomrefresh;
	private HeXiaoRecordAdapter adapter;
	private int page = 1;
	private RadioButton rbtn1,rbtn2;
	/**
	 * Starts as "0", the same filter the second radio button selects.
	 */
	private String advid = "0";
	private MainReturn returnResult;
	protected Context mContext;
	protected Activity mActivity;
	protected View view;
	public static boolean isForeground = false;
	private String uid;
	
	public HeXiaoRecordFragment() {
	}
	
	/**
	 * mContext must be an Activity or the cast throws ClassCastException; the no-argument
	 * constructor leaves mContext, mActivity, returnResult and uid unset.
	 */
	public HeXiaoRecordFragment(Context mContext,String uid,MainReturn slctresult) {
		this.mContext=mContext;
		mActivity=(Activity)mContext;
		this.returnResult = slctresult;
		this.uid=uid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		mInflater=inflater;
	    view = inflater.inflate(R.layout.hexiao_record_fragment, container, false);
	    // initView must run first because initData uses the progressBar that initView looks up.
	    initView();
	    initData();
	    return view;
	}

	public void initView(){
		rbtn1 = (RadioButton)view.findViewById(R.id.hexiao_record_btn1);
		rbtn2 = (RadioButton)view.findViewById(R.id.hexiao_record_btn2);
		RadioGroup rg = (RadioGroup)view.findViewById(R.id.hexiao_record_group);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.hexiao_record_btn1:
					// Switching filters resets paging and empties both the last reply and the
					// accumulated list before reloading, so rows from the other filter never mix
					// in.
					onbottomrefresh = false;
					mCustomListView.setMoreTextGone();
					page = 1;
					advid = returnResult.getAdvid();
					rbtn1.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_back_for_anim));
					rbtn2.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.route_desc_time));
					if (recordReturn != null)
						recordReturn.getItems().clear();
					allitemsList.clear();
					if (adapter != null)
						adapter.notifyDataSetChanged();
					initData();
					break;
				case R.id.hexiao_record_btn2:
					onbottomrefresh = false;
					mCustomListView.setMoreTextGone();
					page = 1;
					advid = "0";
					rbtn1.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.route_desc_time));
					rbtn2.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_back_for_anim));
					if (recordReturn != null)
						recordReturn.getItems().clear();
					allitemsList.clear();
					if (adapter != null)
						adapter.notifyDataSetChanged();
					initData();
					break;

				default:
					break;
				}
			}
		});
	    progressBar = (ProgressBar)view.findViewById(R.id.login_processbar);
	    nodataView = view.findViewById(R.id.nodata_view);
	    mCustomListView = (CustomListView)view.findViewById(R.id.callListView);
	    mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A net type of 0 is treated as offline and only shows a toast; pull-to-refresh
				// goes back to page 1 and keeps the current advid.
				if (CSTNet.getNetType(mActivity.getApplicationContext())!= 0) {
					if (!busy) {
						busy = true;
						ontoprefresh = true;
						page = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				} else {
					Toast.makeText(mContext, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public void initData(){
		// Bumping requestSeq before the new RequestThread is built means any reply still in flight
		// carries the old number and is ignored by UIHandler.
		requestSeq++;
		busy = false;
		if (CSTNet.getNetType(mContext)!= 0) {
			// busy allows only one request at a time. A new load drops the result of one that is
			// still running.
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(mContext, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Records the end of this page under mPageName for analytics.
		MobclickAgent.onPageEnd(mPageName);
	}

	/**
	 * Runs off the UI thread. It reads page and advid when it runs, so a change made after the
	 * start still affects this request. The parsed reply is passed in msg.obj, and the handler
	 * stores it in recordReturn.
	 */
	class RequestThread implements Runnable {
		/**
		 * The initializer runs when the Runnable is built on the UI thread, so seq is the
		 * requestSeq current at that moment, not when run executes.
		 */
		private final int seq = requestSeq;

		@Override
		public void run() {
			Message msg = new Message();
			msg.arg1 = seq;
			try {
				String api = "http://203.0.113.10/5/index.php?mod=shop&code=list";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",
						returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid",
						advid));
				parames.add(new BasicNameValuePair("page", page + ""));
				String temp = Netlibrary.PostData2Url(api, parames);
				// A parse result that reaches this line is delivered as message 4.
				msg.obj = JsonHelper.toHeXiaoRecordReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				// The return inside catch still runs finally, so the handler always receives a
				// message, here 30 with the exception text.
				msg.what = 30;
				return;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}
	
	class UIHandler extends Handler {
		public UIHandler() {
			super();
		}
		
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// For example, initData raises requestSeq to 3, then a filter change raises it to 4;
			// the reply tagged 3 arrives later and returns here without touching the list.
			if (msg.arg1 != requestSeq) {
				return;
			}
			switch (msg.what) {
			case 4:
				recordReturn = (HeXiaoRecordReturn) msg.obj;
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// A ret of 100 in sys counts as success; anything else ends the pending gesture
				// like a network failure.
				if (recordReturn.getSys() == null || 100 != recordReturn.getSys().getRet()) {
					Toast.makeText(mContext, getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
					if (ontoprefresh)
						mCustomListView.onRefreshComplete();
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						if (page > 1)
							page--;
					}
				} else {
					// The empty view appears only when the first page is empty; an empty later
					// page keeps the rows already shown.
					if (recordReturn.getItems().size() == 0 && page==1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					// A pull-to-refresh replaces the accumulated rows; other loads append to them.
					if (ontoprefresh) {
						allitemsList.clear();
					}
					for(int i=0;i<recordReturn.getItems().size();i++){
						allitemsList.add(recordReturn.getItems().get(i));
					}
					// With a total below 20, load-more is switched off; otherwise the listener is
					// registered again after each such reply.
					if(recordReturn.getTotal()<20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								if (CSTNet.getNetType(mContext)!= 0) {
									// Setting the flags after start still works, because the reply
									// is handled on the UI thread only after this callback
									// returns.
									if (!busy) {
										busy = true;
										page++;
										requestThread = new RequestThread();
										new Thread(requestThread).start();
										handler = new UIHandler();
										ontoprefresh = false;
										onbottomrefresh = true;
									}
								} else {
									Toast.makeText(mContext, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
					if (onbottomrefresh) {
						// A load-more shows the whole accumulated list. Other loads bind only this
						// reply's items, although allitemsList keeps collecting them.
						adapter = new HeXiaoRecordAdapter(mContext,allitemsList);
						mCustomListView.setAdapter(adapter);
						// With 40 accumulated rows and a total of 20, the list scrolls to position
						// 20.
						mCustomListView.setSelection(allitemsList.size()-recordReturn.getTotal());
					} else {
						adapter = new HeXiaoRecordAdapter(mContext,recordReturn.getItems());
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
			case 30:
				// a failed request must release the busy flag, or no further request can start
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// Finishes whichever gesture started the request so its indicator stops.
				if (ontoprefresh)
					mCustomListView.onRefreshComplete();
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					// For example, a failed load of page 3 drops page back to 2, so the next
					// load-more asks for page 3 again.
					if (page > 1)
						page--;
				}
				Toast.makeText(mContext, getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
