/*
 * Fragment form of the same paged per-user report list. reportType and returnResult arrive through
 * the four-argument constructor rather than intent extras. Toasts, preferences and the adapter use
 * the stored mContext. initData starts the first request only when mContext is set;
 * pull-to-refresh and load-more then drive RequestThread, which fills sr and posts what 4 or what
 * 30 to UIHandler on the main thread. UIHandler merges rows into allitemsList, rebuilds the
 * adapter and ends the list's refresh or load-more state.
 */
package com.torvifen.dealerreport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.adapter.DealerReportUserReportListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.model.SaleReportUserReportReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DealerReportUserReportFragment extends Fragment{
	private UIHandler handler;
	/**
	 * Set when a request starts and cleared in both handler branches, so a second refresh or
	 * load-more is ignored while one is running.
	 */
	private boolean busy;
	
	private ProgressBar progressBar;
	private CustomListView mCustomListView;
	private DealerReportUserReportListAdapter adapter;// 客户记录的适配器
	private SaleReportUserReportReturn sr;
	protected View nodataView;
	
	private TextView noData;
	private String reportType;
	public ArrayList<SaleReportUserReportItem> allitemsList=new ArrayList<SaleReportUserReportItem>();
	/**
	 * 1-based page number; any value other than 1 makes the request send sr's next time cursor.
	 */
	private int index=1;
	/**
	 * Flags for the kind of request in progress; UIHandler uses them to pick clearing, adapter
	 * list and completion call.
	 */
	private boolean ontoprefresh,onbottomrefresh;
	private RequestThread requestThread;
	private final String mPageName = "DealerReportUserReportFragment";
	protected View view;
	private MainReturn returnResult;
	protected Context mContext;
	protected Activity mActivity;
	
	/**
	 * With this constructor mContext, reportType and returnResult stay null, so initData starts no
	 * request.
	 */
	public DealerReportUserReportFragment() {
		super();
	}
	
	/**
	 * context serves network checks, preferences, toasts and the adapter; a non-null returnResult
	 * supplies aid and mindate.
	 */
	public DealerReportUserReportFragment(Context context, String uid, String reportType, MainReturn returnResult) {
		super();
		this.mActivity = getActivity();
		this.mContext = context;
		this.reportType = reportType;
		this.returnResult = returnResult;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with attachToRoot false so the container attaches it; initView must follow
		// because it looks up children in view.
		view = inflater.inflate(R.layout.nsdk_layout_rg_hud_view, container,
				false);
		initView();
		initData();
		return view;
	}
	private void initView(){
		nodataView=view.findViewById(com.torvifen.managerclient.R.id.nodata_view);
		noData=(TextView)view.findViewById(com.torvifen.managerclient.R.id.reply_item_empty);
		progressBar=(ProgressBar)view.findViewById(com.torvifen.managerclient.R.id.login_processbar);
		mCustomListView=(CustomListView)view.findViewById(com.torvifen.managerclient.R.id.callListView);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if (CSTNet.getNetType(DealerReportUserReportFragment.this.mContext) != 0) {
					if(!busy){
						busy=true;
						handler=new UIHandler();
						ontoprefresh=true;
						// Page 1 makes the request omit time and makes the handler clear
						// allitemsList.
						index=1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				} else {
					Toast.makeText(mContext,
							mContext.getString(com.torvifen.managerclient.R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	public  void initData(){
		// Built on the calling thread, the main thread in onCreateView, so handleMessage runs
		// there.
		handler=new UIHandler();
		if(mContext!=null){
			if (CSTNet.getNetType(mContext) != 0) {
				if(!busy){
					busy=true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else {
				Toast.makeText(mContext,
						mContext.getString(com.torvifen.managerclient.R.string.neterror),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	class RequestThread implements Runnable {
		
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=report&code=user";
				
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				if(returnResult!=null){
					parames.add(new BasicNameValuePair("aid",returnResult
							.getAid()));
				}else{
					SharedPreferences sprefs;
					// Reads aid from mContext's default preferences, or from the host activity's
					// when mContext is null.
					if(mContext!=null){
						sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
					}else{
						sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					}
					parames.add(new BasicNameValuePair("aid",sprefs.getString("aid", "")));
				}
				// The cursor comes from the previous successful reply, which must already be in
				// sr.
				if(index!=1){
					parames.add(new BasicNameValuePair("time",  sr
							.getNexttime()));
				}
				parames.add(new BasicNameValuePair("type",reportType));
				if(returnResult!=null){
					parames.add(new BasicNameValuePair("mindate",returnResult.getStartdate()));
				}
				String temp = Netlibrary.PostData2Url(api, parames);
				sr = JsonHelper.toSaleReportUserReportReturn(temp);
				msg.what = 4;
				
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				// finally still runs after this return, so the what 30 message is delivered.
				return;
			} finally {
				handler.sendMessage(msg);
								
				}
		}
	}
	class UIHandler extends Handler {
		public UIHandler() {}
		
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// busy is cleared here and on a what 30 failure.
				busy=false;
				progressBar.setVisibility(View.INVISIBLE);
				// Success requires sys present with ret equal to 100; otherwise the request-error
				// toast is shown.
				if (sr.getSys() != null
						&& 100 == sr.getSys()
								.getRet()) {
					if(ontoprefresh){
						allitemsList.clear();
					}
					if(sr.getItems().size()==0&&index==1)
						nodataView.setVisibility(View.VISIBLE);
					else
						nodataView.setVisibility(View.GONE);
					for(int i=0;i<sr.getItems().size();i++){
						allitemsList.add(sr.getItems().get(i));
					}
					// Example: a total of 3 turns load-more off; 5 or more turns it on and
					// reinstalls the listener.
					if(sr.getTotal()<5){
						mCustomListView.setCanLoadMore(false);
					}else{
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							
							@Override
							public void onLoadMore() {
								if (CSTNet.getNetType(DealerReportUserReportFragment.this.mContext) != 0) {
									if(!busy){
										busy=true;
										handler=new UIHandler();
										ontoprefresh=false;
										onbottomrefresh=true;
										// Advanced before the request; both failure branches step
										// it back so a retry repeats the same page.
										index=index+1;
										requestThread = new RequestThread();
										new Thread(requestThread).start();
									}
								} else {
									Toast.makeText(mContext,
											mContext.getString(com.torvifen.managerclient.R.string.neterror),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
					// Load-more shows the full accumulated list and selects size minus total, e.g.
					// 12 rows and a total of 6 select position 6.
					if(onbottomrefresh){
							adapter = new DealerReportUserReportListAdapter(mContext,allitemsList,reportType,returnResult);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size()-sr.getTotal());
					}else{
							// The first load and pull-to-refresh show only this reply's items at
							// the top, while allitemsList keeps them for later appends.
							adapter = new DealerReportUserReportListAdapter(mContext, sr.getItems(),reportType,returnResult);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(0);
					}
					
					if(ontoprefresh){
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					if(onbottomrefresh){
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}
					
				} else {
					if(ontoprefresh){
						mCustomListView.onRefreshComplete();
					}
					if(onbottomrefresh){
						mCustomListView.onLoadMoreComplete();
						// Restores the page number so the next load-more asks for the same page
						// again.
						if(index > 1)
							index--;
					}
					Toast.makeText(mContext,
							mContext.getString(com.torvifen.managerclient.R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				
				break;
				
			// Exception branch: ends the list's loading state, rolls back the page and shows the
			// link-error toast.
			case 30:
				busy=false;
				progressBar.setVisibility(View.INVISIBLE);
				if(ontoprefresh){
					mCustomListView.onRefreshComplete();
				}
				if(onbottomrefresh){
					mCustomListView.onLoadMoreComplete();
					if(index > 1)
						index--;
				}
				Toast.makeText(mContext,
						mContext.getString(com.torvifen.managerclient.R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		
	}
	public void onPause() {
		super.onPause();
		// Ends the analytics page started in onResume under the same page name.
		MobclickAgent.onPageEnd(mPageName);
	}
}
