/*
 * Shows a paged list of ErShouCheEntity records from the server, with a search box that filters by
 * name prefix. Each request posts aid, advid and page from a RequestThread and hands the parsed
 * ErShouCheReturn to UIHandler as message 4 or 30. On the main thread, UIHandler merges pages into
 * allitemsList, rebinds the adapter and ends the refresh or load-more state. Typing in the search
 * box swaps in an adapter over matches from the latest page only and turns load-more off. Clearing
 * the box restores allitemsList and turns load-more back on when total is 20 or more, and every
 * successful load clears the box.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torvifen.adapter.ErShouCheListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.ErShouCheReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Returns no result; the back view just finishes the activity.
 */
public class ErShouCheActivity extends Activity{

	private CustomListView mCustomListView;
	
	/**
	 * Reset to 1 by pull-down, incremented by load-more, and decremented by the handler when a
	 * load-more fails.
	 */
	private int page = 1;
	
	/**
	 * Replaced on each request, so the search filter only ever sees the most recent page.
	 */
	private ErShouCheReturn recordReturn;
	
	private boolean busy;
	
	private View nodataView;
	private ProgressBar progressBar;
	
	private boolean ontoprefresh,onbottomrefresh;
	private UIHandler handler;//后台请求处理返回信息控制
	
	private RequestThread requestThread;//自定义的线程扩展类
	
	private MainReturn mainReturn;
	
	private ErShouCheListAdapter adapter;
	
	private InputMethodManager imm;
	private EditText editText;
	private Button btn_clear;
	private View searchView;
		
	//存放所有的对象集合
	ArrayList<ErShouCheReturn.ErShouCheEntity> allitemsList = new ArrayList<ErShouCheReturn.ErShouCheEntity>();
	
	/**
	 * True while a filtered adapter is shown, so emptying the box rebinds allitemsList once
	 * instead of on every empty edit.
	 */
	private boolean filtered;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
		
		findViewById(com.baidu.navisdk.R.style.ListView_defListItem).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		initView();
		initData();

	}
	/**
	 * 初始化布局控件
	 */
	private void initView(){
		
		// Used only by the clear button to hide the soft keyboard.
		imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		
		progressBar = (ProgressBar)findViewById(R.id.login_processbar);
		
		nodataView = findViewById(R.id.nodata_view);
		
		mCustomListView = (CustomListView)findViewById(R.id.callListView);
				
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
					public void onRefresh() {
					// 从网络中获取数据
						if(CSTNet.getNetType(getApplicationContext())!=0){
							// Refresh is ignored while a request is still in flight.
							if(!busy){
								busy = true;
								page = 1;
								requestThread = new RequestThread();
								new Thread(requestThread).start();
								handler = new UIHandler();
								ontoprefresh = true;
							}
						}else{
							Toast.makeText(ErShouCheActivity.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
						}	
					}

				});
			
		
		
		searchView = findViewById(R.id.search_view);
		editText = (EditText)findViewById(R.id.editTextName);
		editText.addTextChangedListener(watcher);
		// Any focus change, gained or lost, hides searchView.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				searchView.setVisibility(View.INVISIBLE);
			}
		});
		btn_clear = (Button) findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The keyboard is hidden only when the input method manager reports it active,
				// before the text is cleared.
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				editText.setText("");
				searchView.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * 初始化服务器数据绑定
	 */
	public void initData() {

		handler = new UIHandler();
		// 获取Intent对象

		Intent intent = getIntent();
		mainReturn = (MainReturn) intent.getSerializableExtra("returnResult");
		
		// 判断网络问题
		if (CSTNet.getNetType(this) != 0) {
			
			if(!busy){
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String tag = s.toString();
			if (tag.length() > 0) {
				btn_clear.setVisibility(View.VISIBLE);
				searchView.setVisibility(View.GONE);
				filtered = true;
				// Filters the latest page in recordReturn rather than allitemsList; with no data
				// yet the current adapter stays, but load-more is still switched off.
				if(recordReturn != null && recordReturn.getErShouCheEntities().size()>0)
					searchList(0, tag, recordReturn.getErShouCheEntities());
				mCustomListView.onLoadMoreComplete();
				mCustomListView.setCanLoadMore(false);
			} else {
				btn_clear.setVisibility(View.INVISIBLE);
				searchView.setVisibility(View.VISIBLE);
				if (filtered) {
					filtered = false;
					adapter = new ErShouCheListAdapter(ErShouCheActivity.this, allitemsList, mainReturn);
					mCustomListView.setAdapter(adapter);
					// Example: a total of 25 turns load-more back on, a total of 12 leaves it off,
					// and no reply yet also leaves it off.
					mCustomListView.setCanLoadMore(recordReturn != null && recordReturn.getTotal() >= 20);
				}
			}
		}
	};
	/**
	 * Keeps entries whose name starts with tag, which is case-sensitive, in their original order.
	 * The adapter is rebuilt after every entry, so after the loop the list shows the full filtered
	 * set. An empty mList leaves the adapter unchanged.
	 */
	private void searchList(int type, String tag, List<ErShouCheReturn.ErShouCheEntity> mList) {
		ArrayList<ErShouCheReturn.ErShouCheEntity> filteredList = new ArrayList<ErShouCheReturn.ErShouCheEntity>();
		for(int i=0; i<mList.size(); i++){
			if (mList.get(i).getName().startsWith(tag)){
				filteredList.add(mList.get(i));}
				adapter = new ErShouCheListAdapter(this, filteredList,mainReturn);
				mCustomListView.setAdapter(adapter);
			};
	}
	// 自定义的线程扩展类
	class RequestThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				// 构造HttpPost或者HttpGet的参数集合
				String api = "http://203.0.113.10/5/index.php?mod=zhihuan&code=list";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", mainReturn.getAid()));
				parames.add(new BasicNameValuePair("advid", mainReturn.getAdvid()));
				parames.add(new BasicNameValuePair("page", page + ""));

				String temp = Netlibrary.PostData2Url(api, parames);
				
				// Replaces the previous page, which is all the watcher's filter can search.
				recordReturn = JsonHelper.toErShouCheReturn(temp);
				
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				//向主线程发送消息
				handler.sendMessage(msg);
			}
		}
	}
	
	
	 //从消息队列中获取message进行UI更新的操作
	 class UIHandler extends Handler {
		public UIHandler() {
		}
		
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}
		
		//子类必须重写此方法，接受数据
		@Override
		public void handleMessage(Message msg) {

			switch(msg.what){
			case 4 :{
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// A sys block with ret 100 counts as success; anything else ends the list
				// animations and rolls back a failed load-more.
				if(recordReturn.getSys()!=null&&100==recordReturn.getSys().getRet()){
					// The placeholder shows only for an empty first page.
					if((recordReturn.getErShouCheEntities().size()==0)&&page==1){
						nodataView.setVisibility(View.VISIBLE);
					}else{
						nodataView.setVisibility(View.GONE);
					}
					//下拉刷新需要将原先的list清空
					if(ontoprefresh){
						allitemsList.clear();
					}
					for(int i=0;i<recordReturn.getErShouCheEntities().size();i++)
						allitemsList.add((recordReturn.getErShouCheEntities().get(i)));
					// A total under 20 hides load-more; otherwise the load-more listener is
					// installed again on each success.
					if(recordReturn.getTotal()<20){
						//隐藏加载更多
						mCustomListView.setCanLoadMore(false);
					}else{
						mCustomListView.setCanLoadMore(true);
						//获取更多数据
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							public void onLoadMore() {
								//从网络中获取数据
								if(CSTNet.getNetType(ErShouCheActivity.this)!=0){
									if(!busy){
										busy = true;
										page = page + 1;
										requestThread = new RequestThread();
										new Thread(requestThread).start();
										handler = new UIHandler();
										ontoprefresh = false;
										onbottomrefresh = true;
									}
								}else{
									Toast.makeText(ErShouCheActivity.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
								}
							}
						});	       
					}
					//加载更多完成手动恢复之前的listview位置
					if(onbottomrefresh){
						adapter = new ErShouCheListAdapter(ErShouCheActivity.this, allitemsList,mainReturn);
						mCustomListView.setAdapter(adapter);
						// Lands on the first row of the newly added page, e.g. 60 merged items
						// with a total of 20 gives row 40.
						mCustomListView.setSelection(allitemsList.size()-recordReturn.getTotal());
					}else{
						adapter = new ErShouCheListAdapter(ErShouCheActivity.this, recordReturn.getErShouCheEntities(),mainReturn);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(0);
					}
					//下拉刷新完成
					if(ontoprefresh){
						// If a filter was showing, clearing the box runs the watcher at once,
						// which swaps in an adapter over allitemsList and resets load-more before
						// the lines below.
						editText.setText(""); 
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					//加载更多完成
					if(onbottomrefresh){
						editText.setText(""); 
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}
					
				}else{
					if(ontoprefresh){
						mCustomListView.onRefreshComplete();
					}
					if(onbottomrefresh){
						mCustomListView.onLoadMoreComplete();
					}
					if(onbottomrefresh && !ontoprefresh){
						page--;
					}
					Toast.makeText(ErShouCheActivity.this, getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 30 :{
				// Shows the fixed linkerror string, not the exception text stored in msg.obj.
				Toast.makeText(ErShouCheActivity.this, getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if(ontoprefresh){
					mCustomListView.onRefreshComplete();
				}
				if(onbottomrefresh){
					mCustomListView.onLoadMoreComplete();
				}
				// Undoes the page increment of a failed load-more so the next attempt requests the
				// same page.
				if(onbottomrefresh && !ontoprefresh){
					page--;
				}
				break;
			}
			default:break;
			}
		}
		
	}
	
}
