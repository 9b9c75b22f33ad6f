/*
 * Shows a paged list of per-user report items in a pull-to-refresh list. The rows are fetched by a
 * POST on a background thread and handed back to the main thread through a Handler. initData reads
 * the id, reportType and returnResult extras and starts the first request. Pull-to-refresh
 * restarts at page 1 and load-more advances index, while busy keeps only one request running at a
 * time. RequestThread stores the parsed reply in sr and posts what 4 or what 30. UIHandler then
 * merges rows into allitemsList, rebuilds the adapter and ends the list's refresh or load-more
 * state.
 */
package com.torvifen.dealerreport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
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

public class DealerReportUserReportActivity extends Activity{
	private UIHandler handler;
	/**
	 * Set true when a request starts and cleared when its success (what 4) or failure (what 30)
	 * message arrives.
	 */
	private boolean busy;
	private String userid;
	
	private ProgressBar progressBar;
	private CustomListView mCustomListView;
	private DealerReportUserReportListAdapter adapter;// 客户记录的适配器
	private SaleReportUserReportReturn sr;
	private View nodataView;
	private TextView noData;
	private MainReturn returnResult;
	private String reportType;
	public ArrayList<SaleReportUserReportItem> allitemsList=new ArrayList<SaleReportUserReportItem>();
	/**
	 * 1-based page number: 1 means the first page, and any other value makes the request send the
	 * previous reply's next time cursor.
	 */
	private int index=1;
	/**
	 * ontoprefresh marks a pull-to-refresh request and onbottomrefresh a load-more request;
	 * UIHandler reads them to decide whether to clear rows, which list the adapter gets and which
	 * completion call to make.
	 */
	private boolean ontoprefresh,onbottomrefresh,gotoNext;
	private RequestThread requestThread;
	private final String mPageName = "DealerReportUserReportActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nsdk_layout_rg_hud_view);
		initView();
		initData();
	}
	private void initView(){
		nodataView=findViewById(com.torvifen.managerclient.R.id.nodata_view);
		noData=(TextView)findViewById(com.torvifen.managerclient.R.id.reply_item_empty);
		progressBar=(ProgressBar)findViewById(com.torvifen.managerclient.R.id.login_processbar);
		mCustomListView=(CustomListView)findViewById(com.torvifen.managerclient.R.id.callListView);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A network type of 0 is treated as no connection: only a toast is shown and no
				// request starts.
				if (CSTNet.getNetType(DealerReportUserReportActivity.this.getApplicationContext()) != 0) {
					if(!busy){
						busy=true;
						// The handler and page state are set before the thread starts; the
						// handler runs on the main looper.
						handler=new UIHandler();
						ontoprefresh=true;
						// Going back to page 1 makes the request omit time and makes the handler
						// clear allitemsList before adding the new rows.
						index=1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(com.torvifen.managerclient.R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
	}
	public  void initData(){
		// Requires the launching intent to carry extras, since getExtras() is dereferenced
		// directly.
		userid=this.getIntent().getExtras().getString("id");
		reportType=this.getIntent().getExtras().getString("reportType");
		returnResult = (MainReturn) this.getIntent().getExtras().getSerializable("returnResult");
		// Created here on the main thread, so handleMessage runs there and may touch views.
		handler=new UIHandler();
		
		if (CSTNet.getNetType(this.getApplicationContext()) != 0) {
			if(!busy){
				busy=true;
				
				// The progress bar is shown only for the first load; refresh and load-more rely on
				// the list's own indicators.
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(com.torvifen.managerclient.R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		// The adapter's goToNext flag picks which transition pair is set on the parent activity:
		// one pair when leaving toward a next screen, another otherwise.
		if(adapter!=null&&adapter.getGoToNext())
            // 打开新的Activity时的动画对应效果
            this.getParent().overridePendingTransition(
                    R.anim.nsdk_anim_rg_slide_out_left, com.torvifen.managerclient.R.anim.push_left_out);
        else
            // 结束Activity时的动画对应效果
            this.getParent().overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in,
                    com.torvifen.managerclient.R.anim.push_right_out);
		// Clearing the flag makes a later pause not started from the adapter use the second
		// transition pair.
		if(adapter!=null){
			adapter.setGoToNext(false);
		}
	}
	class RequestThread implements Runnable {
		
		public void run() {
			// A single message is filled in by either branch; its what value selects the UIHandler
			// case.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=report&code=user";
				
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// aid comes from the passed result when present, otherwise from the stored "aid"
				// preference, with "" as the default.
				if(returnResult!=null){
					parames.add(new BasicNameValuePair("aid",returnResult
							.getAid()));
				}else{
					SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					parames.add(new BasicNameValuePair("aid",sprefs.getString("aid", "")));
				}
				// Later pages send the cursor from the previous reply held in sr; load-more is
				// only installed after a successful reply, so sr is set by then.
				if(index!=1){
					parames.add(new BasicNameValuePair("time",  sr
							.getNexttime()));
				}
				parames.add(new BasicNameValuePair("type",reportType));
				// mindate is sent only when the passed result is present.
				if(returnResult!=null){
					parames.add(new BasicNameValuePair("mindate",returnResult.getStartdate()));
				}
				// Blocking network call, which is why this runs off the main thread.
				String temp = Netlibrary.PostData2Url(api, parames);
				sr = JsonHelper.toSaleReportUserReportReturn(temp);
				msg.what = 4;
				
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				// The return still runs the finally block, so the what 30 message is sent; success
				// also reaches finally with what 4.
				return;
			} finally {
				// handler is read when the request ends, so the message goes to whichever instance
				// the starting callback assigned.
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
				busy=false;
				progressBar.setVisibility(View.INVISIBLE);
				// A reply counts as successful only when sys is present and its ret equals 100;
				// anything else shows the request-error toast.
				if (sr.getSys() != null
						&& 100 == sr.getSys()
								.getRet()) {
					// Only pull-to-refresh clears the accumulated rows, so load-more pages append
					// to them.
					if(ontoprefresh){
						allitemsList.clear();
					}
					// The empty view appears only when the first page is empty; an empty later
					// page keeps the existing rows.
					if(sr.getItems().size()==0&&index==1)
						nodataView.setVisibility(View.VISIBLE);
					else
						nodataView.setVisibility(View.GONE);
					for(int i=0;i<sr.getItems().size();i++){
						allitemsList.add(sr.getItems().get(i));
					}
					// Example: a total of 3 disables load-more, while 5 or more enables it and
					// installs the listener again after each success.
					if(sr.getTotal()<5){
						mCustomListView.setCanLoadMore(false);
					}else{
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							
							@Override
							public void onLoadMore() {
								if (CSTNet.getNetType(DealerReportUserReportActivity.this.getApplicationContext()) != 0) {
									if(!busy){
										busy=true;
										handler=new UIHandler();
										ontoprefresh=false;
										onbottomrefresh=true;
										// The page advances before the request; both failure
										// branches step it back so a retry asks for the same page.
										index=index+1;
										requestThread = new RequestThread();
										new Thread(requestThread).start();
									}
								} else {
									Toast.makeText(getApplicationContext(),
											getString(com.torvifen.managerclient.R.string.neterror),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
					// Load-more binds the adapter to the whole accumulated list and scrolls to
					// size minus total, e.g. 15 rows and a total of 5 select position 10.
					if(onbottomrefresh){
							adapter = new DealerReportUserReportListAdapter(DealerReportUserReportActivity.this,allitemsList,reportType,returnResult);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size()-sr.getTotal());
					}else{
							adapter = new DealerReportUserReportListAdapter(DealerReportUserReportActivity.this, sr.getItems(),reportType,returnResult);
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
						// Undoes the page advance from onLoadMore, never going below page 1.
						if(index > 1)
							index--;
					}
					Toast.makeText(getApplicationContext(),
							getString(com.torvifen.managerclient.R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				
				break;
				
			// An exception in the request: same completion and page rollback as a rejected reply,
			// but with the link-error toast.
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
				Toast.makeText(getApplicationContext(),
						getString(com.torvifen.managerclient.R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
