/*
 * Lets the user search customers by keyword and browse the matches in a paged list with
 * pull-to-refresh and load-more. The search button, a pull, and a load-more each start a
 * RequestThread, which posts the user ids, type, keyword and page number. The thread reports back
 * to UIHandler with code 4 on a parsed reply or 30 on an exception. The busy flag keeps one
 * request in flight at a time, and the ontoprefresh and onbottomrefresh flags tell the handler
 * whether to replace or append to allitemsList. Tapping a row opens the customer detail screen
 * with that row's uid.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 搜索客户界面
 */
public class SearchGuestActivity extends Activity implements AdapterView.OnItemClickListener{
	
	/**常量标识*/
	private final String mPageName = "SearchGuestActivity";
	
	/**界面控件对象*/
	private ImageButton backButn;
	private ProgressBar progressBar;//等待动画
	protected View nodataView;
	private CustomListView mCustomListView;
	private EditText searchTxt;
	
	private Button searchBtn;
	/**自定义变量*/
	private boolean busy=false;//线程运行标识
	/**
	 * Created during activity construction on the main thread, so it binds to the main looper and
	 * handleMessage runs on the UI thread.
	 */
	private UIHandler handler = new UIHandler();//主界面handler对象
	/**
	 * Counts from 1. It is reset to 1 for a new search or a pull, raised by a load-more, and
	 * lowered again if that load fails.
	 */
	private int page = 1;//第一页
	
	/**结果对象*/
	private ConsumerReturn consumerReturn;
	private MainReturn returnResult;
	
	/**全局变量*/
	private List<ConsumerReturn.ConsumernEtityReturn> allitemsList = new ArrayList<ConsumerReturn.ConsumernEtityReturn>();
	private String checkType;//查看类型
	private int utype;
	private String bystatus;
	private String uloss;	
	private GuestListAdapter adapter;
	protected Context mContext;
	/**
	 * Record which kind of request is in flight. A search-button request changes neither flag, so
	 * the handler uses whatever the last pull or load set.
	 */
	private boolean ontoprefresh,onbottomrefresh;//刷新Flag
	private RequestThread requestThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_guest); 
		mContext=this;
		initView();//初始化视图
		initData();//初始化数据
	}
	
	/**
	 * 初始化视图函数
	 */
	
	public void initView(){
		/**返回按钮*/
		backButn = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		backButn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		nodataView=findViewById(R.id.nodata_view);
		
		mCustomListView=(CustomListView) findViewById(R.id.callListView);
		mCustomListView.setOnItemClickListener(this);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				
				// A pull starts over at page 1 and marks the request as a top refresh, so the
				// handler clears the collected items; while busy, the pull starts nothing.
				if(CSTNet.getNetType(mContext) != 0){
					if(!busy){				
						busy=true;					
						page=1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();		
						
						ontoprefresh=true;
					}
				}else{
					Toast.makeText(mContext, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
				}				
				
			}
		});	
		searchTxt = (EditText) findViewById(R.id.edit_txt);
		searchBtn =(Button)findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A blank or whitespace-only keyword is rejected with a toast before any request
				// is made.
				if(TextUtils.isEmpty(searchTxt.getText().toString().trim()))
				{
					Toast.makeText(mContext, "请输入姓名或电话号码或车牌号码！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// A new search swaps in a fresh empty collection and restarts at page 1.
					if(allitemsList.size()>0)
					{
						allitemsList = new ArrayList<ConsumerReturn.ConsumernEtityReturn>();
					}
					page=1;
					getData();
				}
			}
		});
	}
	/**
	 * 初始数据
	 */
	public void initData(){
		// All extras come from the launching intent: utype is sent with every request, and
		// returnResult supplies aid and advid.
		checkType = getIntent().getExtras().getString("checkType","");//查看类型
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");//主返回结果对象（全局）
		utype=getIntent().getExtras().getInt("utype");
		bystatus=getIntent().getExtras().getString("bystatus");
		uloss=getIntent().getExtras().getString("uloss");
	}
	
	
	public void getData(){
		// A getNetType result of 0 means no connection, so the toast replaces the request; busy
		// blocks a second tap while a request runs.
		if(CSTNet.getNetType(mContext) != 0){
			if(!busy){				
				busy=true;
				progressBar.setVisibility(View.VISIBLE);
				
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		}else{
			Toast.makeText(mContext, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}	
		
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
		Intent intent = new Intent(mContext,CSTServiceGuestDataActivity.class);
		Bundle bundle = new Bundle();
		// Row positions are one ahead of adapter items, so tapping row 1 reads item 0; that uid
		// and the shared MainReturn go to the detail screen.
		bundle.putString("uid", ((ConsumerReturn.ConsumernEtityReturn) adapter.getItem(postion-1)).getUid());
		bundle.putSerializable("returnResult", returnResult);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
		((Activity)mContext).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		
	}
	
	
	
	/**
	 * 发送请求线程
	 */
	class RequestThread implements Runnable{
		@Override
		public void run() {
			Message msg = new Message();
			try{	
				String api = "http://203.0.113.10/5/index.php?mod=user&code=nalist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));//服务人员ID
				parames.add(new BasicNameValuePair("advid",returnResult.getAdvid()));//广告商 ID
				parames.add(new BasicNameValuePair("utype",utype+""));//用户类型
				parames.add(new BasicNameValuePair("search",searchTxt.getText().toString().trim()));//搜索关键字
				// The page goes as text, for example "2" after one load-more from a first search.
				parames.add(new BasicNameValuePair("page",page+""));//发送页码
				String temp = Netlibrary.PostData2Url(api, parames);
				consumerReturn = JsonHelper.toConsumerReturn(temp);
				msg.what = 4;
			}catch(Exception e){
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally{
				// Sent in finally so the handler always receives code 4 or 30 and can clear busy.
				handler.sendMessage(msg);
			}		
		}
		
	}
	/**
	 * 主界面消息处理
	 */
	class UIHandler extends Handler{
		public UIHandler(){
			
		}
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper)
		{
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 30:
				// On failure, busy is cleared and whichever list spinner is active is closed. A
				// failed load-more also steps page back, for example from 3 to 2, so the next load
				// asks for page 3 again.
				busy=false;
				progressBar.setVisibility(View.INVISIBLE);
				if(ontoprefresh)
					mCustomListView.onRefreshComplete();
				if(onbottomrefresh){
					mCustomListView.onLoadMoreComplete();
					if(page>1)
						page--;
				}
				Toast.makeText(mContext, getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
				
			case 4://绑定数据适配器				
				busy=false;				
				progressBar.setVisibility(View.INVISIBLE);			
								
				if(consumerReturn.getSys()!=null && 100==consumerReturn.getSys().getRet()){
					// The no-data view appears only when page 1 comes back empty; an empty later
					// page leaves earlier rows in view.
					if(consumerReturn.getConsumernList().size()==0&&page==1)
					{
						nodataView.setVisibility(View.VISIBLE);
					}else{
						nodataView.setVisibility(View.GONE);
					}
					
					// A pull replaces the collection; otherwise the new page's rows are appended
					// to it.
					if(ontoprefresh)
					{
						allitemsList.clear();					
					}				
					for(int i=0;i<consumerReturn.getConsumernList().size();i++)
					{
						allitemsList.add(consumerReturn.getConsumernList().get(i));
					}
					
					// A getTotal under 20 turns load-more off. At 20 or more, load-more is turned
					// on and the listener is installed again; it raises page, marks the next reply
					// as a bottom load and starts another request.
					if(consumerReturn.getTotal()<20)
					{
						mCustomListView.setCanLoadMore(false);
					}
					else
					{
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							
							@Override
							public void onLoadMore() {
								
								if(CSTNet.getNetType(mContext) != 0){
									if(!busy){
										busy=true;
										handler = new UIHandler();
										page++;
										
										requestThread = new RequestThread();
										new Thread(requestThread).start();
										
										ontoprefresh=false;
										onbottomrefresh=true;
									}
								}else{
									Toast.makeText(mContext, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
								}
								
							}
						});
					}
					
					// After a load-more, the adapter wraps the whole collection and the selection
					// is size minus getTotal; for example, 40 rows and a total of 20 select row
					// 20. Otherwise the adapter shows only this reply's rows from the top.
					if(onbottomrefresh)
					{
						adapter=new GuestListAdapter(mContext, allitemsList,"保养");
						mCustomListView.setAdapter(adapter);
						
						mCustomListView.setSelection(allitemsList.size()-consumerReturn.getTotal());
					}else{
						adapter=new GuestListAdapter(mContext, consumerReturn.getConsumernList(),"保养");
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(0);
					}				
					

					if(ontoprefresh)
					{
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}					
					if(onbottomrefresh)
					{
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}				
					
				}else{
					// A reply without ret 100 closes the active spinner, undoes a load-more's page
					// step and shows the request error toast.
					if(ontoprefresh)
						mCustomListView.onRefreshComplete();
					if(onbottomrefresh){
						mCustomListView.onLoadMoreComplete();
						if(page>1)
							page--;
					}
					Toast.makeText(mContext, getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
}
