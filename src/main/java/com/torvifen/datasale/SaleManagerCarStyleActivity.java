/*
 * Loads a paged ranking list for the account's aid and shows its totals in four text views. Each
 * load runs a RequestThread that posts the aid and page number, parses the reply into sr and sends
 * message 4 (success) or 30 (failure) to UIHandler on the main thread. The initial load,
 * pull-to-refresh and load-more share the busy flag, the page index and the
 * ontoprefresh/onbottomrefresh flags. Those flags decide whether allitemsList is reset or appended
 * and which adapter is installed. When the activity pauses, the adapter's go-to-next flag chooses
 * the parent's transition.
 */
package com.torvifen.datasale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.SaleManagerCarStyleListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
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

public class SaleManagerCarStyleActivity extends Activity{

	private TextView customers,tusers,ausers,noData;
	private View listview_header_title_view;
	private SaleManagerCarStyleListAdapter adapter;
	/**
	 * Written by the worker thread and read by UIHandler after message 4 arrives.
	 */
	private SaleManagerRankReturn sr;
	private MainReturn returnResult;
	private CustomListView mCustomListView;
	private ProgressBar progressBar;
	private UIHandler handler;
	private RequestThread requestThread;
	/**
	 * Set before each request and cleared in the handler when the request finishes, so only one
	 * request runs at a time.
	 */
	private boolean busy;
	/**
	 * Holds items from every page fetched so far; it is cleared only by a pull-to-refresh result.
	 */
	public ArrayList<SaleManagerRankItem> allitemsList = new ArrayList<SaleManagerRankItem>();
	/**
	 * Mark which kind of load was last started; both stay false for the initial load from
	 * initData.
	 */
	private boolean ontoprefresh;
	private boolean onbottomrefresh;
	private boolean gotoNext;
	private TextView cusers;
	/**
	 * Page number sent as "page"; a refresh resets it to 1 and load-more increments it.
	 */
	private int index = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salemanager_carstyle);
		initView();
		initData();
	}
	
	private void initView(){
		returnResult = (MainReturn)getIntent().getExtras().getSerializable("returnResult");
		customers = (TextView)findViewById(R.id.company_item_fans);
		tusers = (TextView)findViewById(R.id.company_item_customers);
		ausers = (TextView)findViewById(R.id.company_item_binds);
		cusers = (TextView)findViewById(R.id.company_carstyle_binds);
		
		noData = (TextView)findViewById(R.id.reply_item_empty);
		progressBar = (ProgressBar)findViewById(R.id.login_processbar);
		
		listview_header_title_view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.salemanager_listview_header_titleview, null);

		mCustomListView = (CustomListView)findViewById(R.id.callListView);//listview自定义布局
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// A network type of 0 shows the network-error toast and sends no request.
				if(CSTNet.getNetType(SaleManagerCarStyleActivity.this) != 0){
					if(!busy){
						busy = true;
						index = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
						handler = new UIHandler();
						ontoprefresh = true;
					}
				}else{
					Toast.makeText(SaleManagerCarStyleActivity.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public void initData(){
		// The handler is created before the thread starts, so the worker finds it when it sends
		// its message.
		handler = new UIHandler();
		if(CSTNet.getNetType(SaleManagerCarStyleActivity.this) != 0){
			if(!busy){
				busy = true;	
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		}else{
			Toast.makeText(SaleManagerCarStyleActivity.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}
	
	class RequestThread implements Runnable {

		public RequestThread() {
		}
		@Override
		public void run() {
			// The message is sent from finally, so message 4 or 30 always arrives and UIHandler
			// clears busy on both paths.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.1/5/index.php?mod=statis&code=carrank";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				// index is set on the main thread before the thread starts.
				parames.add(new BasicNameValuePair("page", index+""));
				String temp = Netlibrary.PostData2Url(api,parames);
				sr = JsonHelper.toSaleManagerRankReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally{
				handler.sendMessage(msg); 
			}
		}
	}
	
	class UIHandler extends Handler{
		public UIHandler() {}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		};

		@Override  
		public void handleMessage(Message msg) { 

			switch (msg.what){
			case 4:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// Only a sys block with ret 100 counts as success; any other reply shows the
				// request-error toast.
				if((sr.getSys() != null) && (100 == sr.getSys().getRet())){
					customers.setText(sr.getCustomers());
					tusers.setText(sr.getTelusers());
					ausers.setText(sr.getAdvusers());
					cusers.setText(sr.getCarusers());
					
					if(ontoprefresh){
						allitemsList.clear();
					}
					// The empty placeholder appears only when the first page has no items; an
					// empty later page leaves the list shown.
					if(sr.getItems().size() == 0 && index == 1){
						noData.setVisibility(View.VISIBLE);
					}else{
						noData.setVisibility(View.GONE);
					}
					for(int i =0;i<sr.getItems().size();i++){
						allitemsList.add(sr.getItems().get(i));
					}

					// fewer than 20 entries means there is no further page
					if(sr.getTotal()<20){
						mCustomListView.setCanLoadMore(false);
					}else{
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener(){
							@Override
							public void onLoadMore() {
								if(CSTNet.getNetType(SaleManagerCarStyleActivity.this.getApplicationContext()) != 0){
									if(!busy){
										busy = true;
										index++;
										requestThread = new RequestThread();
										new Thread(requestThread).start();
										handler = new UIHandler();
										ontoprefresh = false;
										onbottomrefresh = true;
									}
								}else{
									Toast.makeText(SaleManagerCarStyleActivity.this.getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
								}
							}
						});			
					}	

					// After load-more, the adapter is rebuilt over the accumulated list. The
					// selection is size minus total, so 40 items with a total of 20 selects row
					// 20.
					if(onbottomrefresh){
						adapter = new SaleManagerCarStyleListAdapter(SaleManagerCarStyleActivity.this,allitemsList,returnResult);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size()-sr.getTotal());
					}else{
						adapter = new SaleManagerCarStyleListAdapter(SaleManagerCarStyleActivity.this,sr.getItems(),returnResult);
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
				}else{
					// The pull or load spinner is closed even though nothing is shown, so the list
					// can be pulled again.
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
					if(ontoprefresh){
						mCustomListView.onRefreshComplete();
					}
					if(onbottomrefresh){
						mCustomListView.onLoadMoreComplete();
					}
				}

				break;

			case 30:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if(ontoprefresh){
					mCustomListView.onRefreshComplete();
				}
				if(onbottomrefresh){
					mCustomListView.onLoadMoreComplete();
					// A failed load-more rolls the page back, so the next attempt asks for the
					// same page: index 3 drops to 2, then load-more raises it to 3 again.
					if(index > 1)
						index--;
				}
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to the analytics agent; onPause reports the matching pause.
		MobclickAgent.onResume(SaleManagerCarStyleActivity.this);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(SaleManagerCarStyleActivity.this);
    	// A set go-to-next flag gives the slide-left transition; anything else gives slide-right.
    	// The flag is then reset, so the next pause defaults to slide-right.
    	if(adapter!=null && adapter.getGoToNext()){
    		getParent().overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,   
    				R.anim.push_left_out); 
    	}else{
    		getParent().overridePendingTransition(R.anim.push_right_in,   
    				R.anim.push_right_out); 
    	}
    	if(adapter!=null){
    		adapter.setGoToNext(false);
    	}
	}

}
