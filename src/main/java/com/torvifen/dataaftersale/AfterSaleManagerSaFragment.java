/*
 * Loads the after-sale staff ranking for one account and shows it in a pull-to-refresh list. The
 * list also has counters above it. initData or a list gesture sets busy and starts a
 * RequestThread. That thread posts the page to the server, parses the reply into sr, and then
 * always sends a message to UIHandler. The handler runs on the thread that created it. It clears
 * busy, fills the counters, merges or replaces the list items, and closes the refresh or load-more
 * animation. The busy flag, the page index, the two gesture flags and sr are shared between the
 * worker thread and the handler.
 */
package com.torvifen.dataaftersale;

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
import com.torvifen.adapter.AfterSaleManagerSaListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleManagerRankItem;
import com.torvifen.model.SaleManagerRankReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AfterSaleManagerSaFragment extends Fragment implements View.OnClickListener{
	protected View view;
	protected Context mContext;
	protected Activity mActivity;
	private MainReturn returnResult;
	/**
	 * Page name reported to MobclickAgent when the page starts in onResume and ends in onPause.
	 */
	private final String mPageName = "AfterSaleManagerSaFragment";
	private TextView customers, tusers,ausers,cusers;
	private ProgressBar progressBar;
	private View nodataView; 
	/**
	 * Blocks overlapping requests. It is set before a RequestThread starts and cleared by the
	 * handler on both the success and the exception message.
	 */
	private boolean busy;
	private UIHandler handler;
	private RequestThread requestThread;
	private AfterSaleManagerSaListAdapter adapter;
	/**
	 * Written by the worker thread before it sends its message, and read only by the handler after
	 * that.
	 */
	private SaleManagerRankReturn sr;
	private CustomListView mCustomListView;
	/**
	 * Collects items across loaded pages. A pull refresh clears it.
	 */
	public ArrayList<SaleManagerRankItem> allitemsList = new ArrayList<SaleManagerRankItem>();
	/**
	 * Record which gesture started the current request, so the handler knows whether to finish the
	 * refresh or the load-more animation.
	 */
	private boolean ontoprefresh,onbottomrefresh;
	/**
	 * One-based page number sent as the "page" parameter.
	 */
	private int index = 1;
	private View listview_header_title_view;
	/**
	 * Leaves mContext and returnResult null. initData then starts no request, and the aid is read
	 * from default shared preferences.
	 */
	public AfterSaleManagerSaFragment() {
	}
	public AfterSaleManagerSaFragment(Context context,MainReturn returnResult){
		mActivity = getActivity();
		this.mContext=context;
		this.returnResult=returnResult;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.nsdk_layout_newer_guide_dialog, container, false);
		initView();
		initData();
		return view;
	}
	private void initView() {
		 customers=(TextView) view.findViewById(com.torvifen.managerclient.R.id.company_item_fans);
		 tusers=(TextView) view.findViewById(com.torvifen.managerclient.R.id.company_item_customers);
		 ausers=(TextView) view.findViewById(com.torvifen.managerclient.R.id.company_item_binds);
		 cusers=(TextView) view.findViewById(com.torvifen.managerclient.R.id.company_carstyle_binds);
		 nodataView = view.findViewById(com.torvifen.managerclient.R.id.nodata_view);
		 progressBar = (ProgressBar) view.findViewById(com.torvifen.managerclient.R.id.login_processbar);
		if(mContext!=null){
			listview_header_title_view=LayoutInflater.from(mContext).inflate(com.torvifen.managerclient.R.layout.salemanager_listview_header_titleview, null);
		}else{
			listview_header_title_view=LayoutInflater.from(getActivity()).inflate(com.torvifen.managerclient.R.layout.salemanager_listview_header_titleview, null);
		}
		mCustomListView = (CustomListView) view.findViewById(com.torvifen.managerclient.R.id.callListView);		
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				
				// A net type of 0 is treated as offline: no request is made and a network-error
				// toast is shown.
				if(CSTNet.getNetType(mContext) != 0)
				{
					if (!busy) {
						busy = true;
						// The handler, ontoprefresh and index are set before the thread starts.
						handler = new UIHandler();
						ontoprefresh=true;
						index=1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				}
				else{
					Toast.makeText(mContext, mContext.getString(com.torvifen.managerclient.R.string.neterror),Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void initData() {
		// Created here on the calling thread, so later messages are handled on that thread's
		// looper.
		handler = new UIHandler();
		if(mContext != null)
		{
			if(CSTNet.getNetType(mContext) != 0)
			{
				if (!busy) {
					busy = true;
					// The progress bar appears only for this first load. Pull refresh and load
					// more rely on the list's own indicators.
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			}
			else{
				Toast.makeText(mContext, mContext.getString(com.torvifen.managerclient.R.string.neterror),Toast.LENGTH_SHORT).show();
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

	}
	class RequestThread implements Runnable {

		@Override
		public void run() {
			
			Message msg = new Message();
			
			try {
				
				String api = "http://203.0.113.10/5/index.php?mod=statis&code=sarank";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// The aid comes from returnResult when there is one. Otherwise it is the stored
				// "aid" preference, or an empty string if none is stored.
				if(returnResult!=null){
					parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				}else{
					SharedPreferences sprefs =null;
					if(mContext!=null){
						sprefs = PreferenceManager.getDefaultSharedPreferences(mContext);
					}else{
						sprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());	
					}
					parames.add(new BasicNameValuePair("aid", sprefs.getString("aid", "")));
				}
				// For example, index 3 is sent as "3".
				parames.add(new BasicNameValuePair("page", new StringBuilder(String.valueOf(index)).toString()));
				String temp = Netlibrary.PostData2Url(api, parames);
				
				sr = JsonHelper.toSaleManagerRankReturn(temp);
				
				msg.what = 4;
				
			} catch (Exception e) {
				
				// The exception message goes to the handler as msg.obj; the what code 30 marks the
				// failure path.
				msg.obj = e.getMessage();
				
				msg.what = 30;
				
			} finally {
				
				// Sent in finally, so the handler always runs and busy is always cleared, whether
				// parsing succeeded or threw.
				handler.sendMessage(msg);
				
			}
		}
		
	}
	
	class UIHandler extends Handler
	{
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
				// Success requires a non-null sys block with ret 100. Any other reply skips to the
				// request-error handling after this block, with busy already cleared.
				if(sr.getSys() != null && 100 == sr.getSys().getRet()){

		            customers.setText(sr.getSatotal());
		            tusers.setText(sr.getBind());
		            ausers.setText(sr.getReg());
		            cusers.setText(sr.getUnbind());
		            
		            
		   	     // The empty view is shown only when the first page has no items. An empty later
		   	     // page leaves the current list on screen.
		   	     if (sr.getItems().size() == 0 && index==1){
		   	    		nodataView.setVisibility(View.VISIBLE);  	
		            }else {
		            	nodataView.setVisibility(View.GONE);
		            }
		   	     if(ontoprefresh){
							allitemsList.clear();
						}
		   	     for(int i=0;i<sr.getItems().size();i++){
		   		  allitemsList.add(sr.getItems().get(i));
		         }
		   	     // A total under 20 turns load more off. Otherwise load more is turned on and its
		   	     // listener is installed again after each success.
		   	     if(sr.getTotal() < 20){
		   		mCustomListView.setCanLoadMore(false);
				}else{
					mCustomListView.setCanLoadMore(true);
					mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
						
						@Override
						public void onLoadMore() {
							
							if(CSTNet.getNetType(mContext) != 0)
							{
								if (!busy) {
									busy = true;
									handler = new UIHandler();
									ontoprefresh=false;
									onbottomrefresh=true;
									// Each load-more asks for the next page. The index is
									// rolled back if that request fails.
									index++;
									requestThread = new RequestThread();
									new Thread(requestThread).start();
								}
							}
							else{
								Toast.makeText(mContext, mContext.getString(com.torvifen.managerclient.R.string.neterror),Toast.LENGTH_SHORT).show();
							}
							
						}
					});
				}
				// Load more rebuilds the adapter over the accumulated list and scrolls by the new
				// page's total. For example, 40 items with a total of 20 selects position 20.
				if(onbottomrefresh){
					adapter = new AfterSaleManagerSaListAdapter(mContext, allitemsList,returnResult);
					mCustomListView.setAdapter(adapter);
					mCustomListView.setSelection(allitemsList.size()-sr.getTotal());
				}else{

					// The adapter is built on this response's items alone, not on allitemsList,
					// and the list scrolls to the top.
					adapter = new AfterSaleManagerSaListAdapter(mContext, sr.getItems(),returnResult);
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
				break;
		   		}
				// Non-success reply: the pending animation is closed and a request-error toast is
				// shown.
				if(ontoprefresh){
					mCustomListView.onRefreshComplete();
				}
				if(onbottomrefresh){
					mCustomListView.onLoadMoreComplete();
					// Undoes the increment made by load more, but never lets the index drop below
					// 1.
					if(index > 1)
						index--;
				}
				Toast.makeText(mContext, mContext.getString(com.torvifen.managerclient.R.string.requesterror), Toast.LENGTH_SHORT).show();
				break;
				
			// Network or parse exception: the same cleanup as above, with a link-error toast
			// instead.
			case 30:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if(ontoprefresh){
					mCustomListView.onRefreshComplete();
				}
				if(onbottomrefresh){
					mCustomListView.onLoadMoreComplete();
					if(index > 1)
						index--;
				}
				
				Toast.makeText(mContext, mContext.getString(com.torvifen.managerclient.R.string.linkerror),Toast.LENGTH_SHORT).show();
				
				break;
			default:
				
				break;
			}
		}

	}
}
