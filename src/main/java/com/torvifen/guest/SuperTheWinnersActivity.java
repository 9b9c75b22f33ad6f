/*
 * Shows a paged list of prize winners for the activity passed in the launching intent, with a
 * search box that filters the loaded rows on the device. initData reads the intent extras and
 * starts RequestThread, which posts the page number in index to the server. The thread stores the
 * parsed reply in the shared winnerReturn field and sends message 4 or 30 to UIHandler. On the
 * main thread, UIHandler appends the items to name and allitemsList and rebuilds NestListAdapter.
 * The busy flag keeps requests from overlapping, and the TextWatcher swaps the adapter between
 * filtered and full lists.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.WinnerItem;
import com.torvifen.model.WinnerReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.torvifen.widget.ListviewInListview.NestListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//中奖名单页面
public class SuperTheWinnersActivity extends Activity implements
		View.OnClickListener {


	private TextView titletv;

	
	//自定义listview
	private CustomListView mCustomListView;
	
	/**
	 * Supplies the aid request parameter and is handed to every NestListAdapter built here.
	 */
	private MainReturn returnResult ; // 主页返回值
	
	private View nodataView;// 无内容显示
	private TextView noData;// 无数据状态显示
	private ProgressBar progressBar;
	
	private RequestThread requestThread;// 数据请求线程
	private UIHandler handler;// ui线程
	/**
	 * Read from the "reporttype" extra and only passed on to the adapter.
	 */
	private String reportType; // 报表类型



	// 加载状态
	private boolean busy;
	// 下拉状态
	private boolean ontoprefresh;
	// 加载更多状态
	private boolean onbottomrefresh;
	/**
	 * Page number sent to the server, starting at 1. It is raised before each load-more request
	 * and lowered again if that request fails.
	 */
	private int index = 1 ;



	
	private ImageButton goback;
	/**
	 * Filled in the same loop as allitemsList, so index i in the watcher refers to the same winner
	 * in both lists.
	 */
	private ArrayList<WinnerItem> name = new ArrayList<WinnerItem>();
	/**
	 * Cleared and rebuilt on every text change to hold the search matches.
	 */
	private ArrayList<WinnerItem> tempfriendList= new ArrayList<WinnerItem>(); 
	public ArrayList<WinnerItem> allitemsList= new ArrayList<WinnerItem>();
	/**
	 * Last parsed page. It is written by the request thread and read on the main thread after
	 * message 4 arrives.
	 */
	private WinnerReturn winnerReturn ;
	private View listview_header_title_view;
	private View searchView;
	private EditText search;// 搜索框
	private Button btn_clear;// 清除搜索内容按钮
	private InputMethodManager imm;// 键盘
	
	//根据输入框输入值的改变来过滤搜索
	
	TextWatcher watcher = new TextWatcher() {
		// Matches by substring against the trimmed text, checking name first and then tel. Because
		// of the else-if, a winner matching both is added only once. Typing "138" keeps every row
		// whose tel contains 138.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			search.requestFocus();
			tempfriendList.clear();
			
			String temp = s.toString();
			if (temp.trim().length() > 0) {
				btn_clear.setVisibility(View.VISIBLE);
				for (int i = 0; i < name.size(); i++) {
					if (name.get(i).getName() != null
							&& name.get(i).getName().contains(temp.trim())) {
						tempfriendList.add(allitemsList.get(i));
					} else if (name.get(i).getTel() != null
							&& name.get(i).getTel().contains(temp.trim())) {
						tempfriendList.add(allitemsList.get(i));
					}
				}
				adapter = new NestListAdapter(SuperTheWinnersActivity.this, tempfriendList,returnResult,reportType);
				mCustomListView.setAdapter(adapter);
				// While a filter is shown, paging is turned off so new pages cannot mix into the
				// filtered list.
				mCustomListView.onLoadMoreComplete();
				mCustomListView.setCanLoadMore(false);
			} else {
				// Clearing the text restores the full list only after at least one reply has
				// arrived. It reapplies the same 20-total paging rule as handleMessage.
				if (winnerReturn != null) {
					adapter = new NestListAdapter(SuperTheWinnersActivity.this, allitemsList,returnResult,reportType);
					mCustomListView.setAdapter(adapter);
					if (winnerReturn.getTotal()<20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
					}
					btn_clear.setVisibility(View.INVISIBLE);
					searchView.setVisibility(View.VISIBLE);
				}
			}
		}
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}
		public void afterTextChanged(Editable s) {
			search.requestFocus();
			// Keeps the cursor at the end of the text after each edit.
			search.setSelection(s.length());
		}
	};

	private NestListAdapter adapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thewinner_activity);
		initView();
		initData();

	}


	private void initView() {

		// The back button; onClick matches the same id to leave the screen.
		goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		goback.setOnClickListener(this);
		titletv = (TextView) findViewById(R.id.titlename);
		titletv.setText("中奖名单");
		//无数据显示
		nodataView = findViewById(R.id.nodata_view);
		noData = (TextView) findViewById(R.id.reply_item_empty);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The search box sits in a header view so it scrolls with the list rows.
		listview_header_title_view = LayoutInflater.from(this).inflate(R.layout.listview_header_searchview, null);
		
		searchView=listview_header_title_view.findViewById(R.id.search_view);
		search = (EditText) listview_header_title_view.findViewById(R.id.editTextsearch);
		btn_clear = (Button) listview_header_title_view.findViewById(R.id.btn_clear);

		search.addTextChangedListener(watcher);
		// Any focus change, gained or lost, hides searchView.
		search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				searchView.setVisibility(View.INVISIBLE);
			}
		});

		btn_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (imm != null && imm.isActive()) {
					// The keyboard is hidden first; setting empty text then runs the watcher's
					// empty branch, which restores the full list.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				search.setText("");
			}
		});
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		mCustomListView.addHeaderView(listview_header_title_view);
		// Pull-to-refresh is off, so only load-more paging fetches data here.
		mCustomListView.setCanRefresh(false);
	}

	private void initData() {
        // The launching intent must carry extras with "returnResult" and "reporttype".
        returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
        reportType = getIntent().getExtras().getString("reporttype");	
		// A net type of 0 means no connection; in that case no request starts and only a toast is
		// shown.
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
		handler = new UIHandler();	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		//在nestlistadapter里面设置的对应全局变量，如果当前的activity为详情页，就采用向左移动，返回页则向右移动
		if (adapter!=null&&adapter.getGoToNext()) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,R.anim.push_left_out);
		}else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		if (adapter!=null) {
			adapter.setGoToNext(false);
		}
		
	}

	// 获取数据线程
	class RequestThread implements Runnable {
		@Override
		public void run() {
			// what is 4 when the reply was parsed. It is 30 on any exception, with the exception
			// message in obj.
			Message msg = new Message();
			try {
				//超级市场 项目经理列表：
				//参数：aid 活动ID、stype ==2、page分页从1开始
				String api = "http://203.0.113.10/5/index.php?mod=market&code=lotlist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				//aid
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				//stype
				parames.add(new BasicNameValuePair("stype", "2"));
				//page分页从1开始
				parames.add(new BasicNameValuePair("page", index+""));
				// Sends the parameters by POST and parses the reply into the shared winnerReturn
				// field that UIHandler reads.
				String temp = Netlibrary.PostData2Url(api, parames);
				Log.e("", "超级市场 "+temp);
				winnerReturn= JsonHelper.toWinnerReturn(temp);
				msg.what = 4;
				
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// The message reaches the main thread only if a handler has been assigned by then.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Created on the main thread in initData and onLoadMore, so handleMessage can touch views.
	 */
	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);				
				// Only a sys ret of 100 counts as success. Any other reply shows a request error
				// and rolls back a load-more page.
				if (winnerReturn.getSys()!=null&&100==winnerReturn.getSys().getRet()) {	
					
					if (ontoprefresh) {
						allitemsList.clear();
					}
					
					// The empty view appears only when the first page is empty; an empty later
					// page leaves the list shown.
					if (winnerReturn.getItems().size() == 0 && index==1) {
						nodataView.setVisibility(View.VISIBLE);
					}else {
						nodataView.setVisibility(View.GONE);
					}
					for (int i = 0; i < winnerReturn.getItems().size(); i++) {
						name.add(winnerReturn.getItems().get(i));
						allitemsList.add(winnerReturn.getItems().get(i));
					}	
					
					// A total below 20 stops paging; for example, a total of 15 never registers
					// the load-more listener.
					if (winnerReturn.getTotal()<20) {
						mCustomListView.setCanLoadMore(false);
					}else {
						mCustomListView.setCanLoadMore(true);
						//加载下一页的监听
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							public void onLoadMore() {
								if (0 !=CSTNet.getNetType(getApplicationContext())) {
									if (busy) {
										return;
									}else {
										busy = true;
										// 先翻页再启动请求，保证线程读到新的页码
										index++;
										requestThread = new RequestThread();
										new Thread(requestThread).start();
										// Replaces the handler field; a running thread reads this
										// field only when it finishes.
										handler = new UIHandler();
										ontoprefresh = false;
										onbottomrefresh = true;
									}
								} else {
									Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
								}								
							}
						});				
					}
					
					// After load-more, the adapter covers all accumulated rows. The selection is
					// size minus total, so 40 rows with a total of 20 selects position 20.
					if (onbottomrefresh) {
						
						adapter = new NestListAdapter(SuperTheWinnersActivity.this, allitemsList,returnResult,reportType);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size()-winnerReturn.getTotal()) ;			
					}else {
						//刚开始只展示第一页数据
						adapter = new NestListAdapter(SuperTheWinnersActivity.this, winnerReturn.getItems(),returnResult,reportType);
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
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					if (onbottomrefresh) {
						// Undoes the earlier index++ so the next load-more asks for the same page
						// again.
						index--;
						mCustomListView.onLoadMoreComplete();
					}
				}
				break;
				// In the failure case, busy is reset so later load-more calls can retry the page.
				case 30:
					busy = false;
					progressBar.setVisibility(View.GONE);
					// A failed load-more also rolls back index and ends the footer loading state.
					if (onbottomrefresh) {
						index--;
						mCustomListView.onLoadMoreComplete();
					}
					Toast.makeText(getApplicationContext(),
							getString(R.string.linkerror), Toast.LENGTH_SHORT)
							.show();
					break;

				default:
					break;
			}

		}
	}

}
