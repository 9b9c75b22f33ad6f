/*
 * Shows a paged list of messages fetched from a server and opens a detail screen when an item is
 * tapped. requestData, the load-more listener and the broadcast receiver each start a
 * RequestThread, which posts the parameters, parses the reply into the shared field ir and sends
 * one Message to UIHandler: what 4 for a parsed reply, 30 for an exception. The busy flag is set
 * before each thread starts and cleared only in handleMessage, so only one request runs at a time.
 * index holds the page being requested, and onbottomrefresh decides whether results append to
 * allitemsList or replace the shown list.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.MyMessageAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.ExampleUtil;
import com.torvifen.managerclient.R;
import com.torvifen.model.InteGral;
import com.torvifen.model.IntegralListReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyMessageActivity extends Activity implements View.OnClickListener{

	private CustomListView mCustomListView;
	private MyMessageAdapter adapter;
	private RadioGroup radioGroup;
	private RadioButton businessReport;
	private RadioButton userReport;
	private ImageButton gobackButton;
	private TextView title;
	private ProgressBar progressBar;

	private RequestThread requestThread;
	private UIHandler handler;
	private boolean busy;
	private boolean ontoprefresh;
	private boolean onbottomrefresh;
	private String roleCode;
	private String reportType = "2";
	private IntegralListReturn ir;
	private String userid;
	private ArrayList<InteGral> allitemsList = new ArrayList<InteGral>();
	/**
	 * Page number sent to the server; it starts at 1, goes up by one per load-more and goes back
	 * down by one when a load-more fails.
	 */
	private int index = 1;//请求页面
	private View listview_header_title_view;
	private View listview_manager_header_title_view;
	private TextView desintegral;
	private TextView totalintegral;
	private TextView historytv;
	private MainReturn returnResult;
	private TextView noData;
	private View nodataView;
	private View groupView;
	private boolean gotoNext;

	/**
	 * Set true in onResume and false in onPause, so other code can check whether this screen is
	 * visible.
	 */
	public static boolean isForeground = false;
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * The order matters: initView must run first because requestData uses progressBar, and
	 * initData must run before registerMessageReceiver so that handler already exists when a
	 * broadcast reuses it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_integral);
		initView();
		initData();
		registerMessageReceiver();  // used for receive msg
	}

	private void initView(){
		gobackButton = (ImageButton) this.findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		title = (TextView) this.findViewById(R.id.teamname);
		title.setText("我的消息");

		nodataView = findViewById(R.id.nodata_view);
		noData = (TextView) findViewById(R.id.reply_item_empty);
		progressBar = (ProgressBar) this.findViewById(R.id.login_processbar);
		groupView = findViewById(R.id.sortlayout);
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		roleCode = sprefs.getString("rolecode", "");
		roleCode.equals("1");
		listview_header_title_view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_header_titleview, null);
		listview_manager_header_title_view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_manager_header_titleview, null);
		historytv = (TextView)listview_header_title_view.findViewById(R.id.history_text);
		historytv.setTextColor(getResources().getColor(com.baidu.navisdk.R.id.navi_hud_loading));
		desintegral = (TextView)listview_manager_header_title_view.findViewById(R.id.desintegral_text);
		totalintegral = (TextView)listview_manager_header_title_view.findViewById(R.id.totalintegral_text);
		mCustomListView = (CustomListView) this.findViewById(R.id.callListView);
		mCustomListView.setCanRefresh(false);
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position 0 is ignored and every other position is shifted down by one to get the
				// adapter index; for example, a tap on position 3 opens adapter item 2.
				if(position-1>0||position-1==0){
					gotoNext=true;
					InteGral contact =  (InteGral) adapter.getItem(position-1);
					Intent intent = new Intent(MyMessageActivity.this, MyMessageDetailActivity.class); 
					Bundle bundle = new Bundle();
					MainReturn returnResult = new MainReturn();
					SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(MyMessageActivity.this);
					returnResult.setAdvid(sprefs.getString("advid", ""));
					returnResult.setAid(sprefs.getString("aid", ""));
					bundle.putSerializable("returnResult", returnResult);
					bundle.putSerializable("inteGral", contact);
					intent.putExtras(bundle);
					// The detail screen is started and this activity is finished, so going back
					// from the detail screen does not return to this list; gotoNext makes onPause
					// pick the forward transition.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
			}      
		}); 

		radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			// Each tab stores its code in reportType and reloads from page 1 through requestData;
			// requestData does nothing while busy is set.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.main_tab_rank:
					reportType = "1";
					requestData();
					break;
				case R.id.main_tab_tel:
					reportType = "2";
					requestData();
					break;
				case R.id.main_tab_time:
					reportType = "3";
					requestData();
					break;
				}
			}
		});
		

	}
	/**
	 * The launching intent must carry extras with an "id" string and a serializable
	 * "returnResult"; RequestThread reads aid and advid from returnResult, so a missing entry
	 * fails inside the worker and is reported through message 30.
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras(); 
		userid = bundle.getString("id");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		requestData();
	}

	/**
	 * A fresh UIHandler is created on the calling (main) thread before the network check, so the
	 * handler field is set even when offline. A new load starts at page 1 and clears
	 * onbottomrefresh, which makes handleMessage replace the adapter and scroll to the top.
	 */
	private void requestData() {
		handler = new UIHandler();
		if(CSTNet.getNetType(this)!=0){
			if(!busy){
				busy = true;
				index = 1;
				onbottomrefresh = false;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		}else{
			Toast.makeText(MyMessageActivity.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			this.onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs off the main thread. ir is written here and read in handleMessage only after the
	 * message is delivered.
	 */
	class RequestThread implements Runnable {

		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=sysmsg&code=list";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("menuid", roleCode));
				parames.add(new BasicNameValuePair("page", index + ""));
				String temp = Netlibrary.PostData2Url(api, parames);
				ir = JsonHelper.toMyMessageListReturn(temp);
				msg.what = 4;
			}catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				return;
			}finally{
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

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// A reply counts as a success only when its sys part exists and its ret is 100;
			// anything else shows a request error.
			case 4:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				if (ir.getSys()!=null&&100 == ir.getSys().getRet()) {
					if (ir.getItems().size() == 0&&index==1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					// Page 1 replaces the accumulated list, and later pages append to it.
					if (index == 1) {
						allitemsList.clear();
					}
					for(int i=0;i<ir.getItems().size();i++){
						allitemsList.add(ir.getItems().get(i));
					}
					// A total below 20 turns off load-more; for example, a total of 12 disables it
					// and a total of 20 enables it. The listener is installed again after each
					// reply that allows more.
					if(ir.getTotal() < 20){
						mCustomListView.setCanLoadMore(false);
					}else{
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener(){
							// Advances index and marks the request as a bottom load, so the reply
							// appends and keeps the scroll position; it is skipped while another
							// request is busy.
							public void onLoadMore() {
								if(CSTNet.getNetType(MyMessageActivity.this.getApplicationContext())!=0){
									if(!busy){
										busy = true;
										handler = new UIHandler();
										ontoprefresh = false;
										onbottomrefresh = true;
										index+=1;
										requestThread = new RequestThread();
										new Thread(requestThread).start();
									}
								}else{
									Toast.makeText(MyMessageActivity.this.getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
					// A bottom load shows the whole accumulated list and scrolls to
					// allitemsList.size() minus ir.getTotal(); for example, 35 items and a total
					// of 20 select row 15. Any other load shows only the newest page's items and
					// scrolls to row 0.
					if(onbottomrefresh){
						adapter = new MyMessageAdapter(MyMessageActivity.this, allitemsList,"xiaoshou");
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size()-ir.getTotal());
					}else{
						adapter = new MyMessageAdapter(MyMessageActivity.this, ir.getItems(),"xiaoshou");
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
					Toast.makeText(MyMessageActivity.this.getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
					// A failed load-more moves index back one page so the next attempt asks for
					// the same page again; for example, a failed request for page 2 leaves index
					// at 1.
					if(onbottomrefresh && !ontoprefresh){
						index--;
						mCustomListView.onLoadMoreComplete();
					}
				}

				break;
			case 30:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				// An exception in the worker is handled like a failed reply: busy is cleared, the
				// spinner is hidden, a failed load-more page is rolled back, and a connection
				// error is shown.
				if(onbottomrefresh && !ontoprefresh){
					index--;
					mCustomListView.onLoadMoreComplete();
				}
				Toast.makeText(MyMessageActivity.this.getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// This reads as (adapter exists and its flag is set) or gotoNext. Moving on to another
		// screen uses the left slide-out transition, and leaving in any other way uses the right
		// push. Both flags are then cleared so the next pause starts from a clean state.
		if(adapter!=null&&adapter.getGoToNext()||gotoNext){
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		}else{
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		if(adapter!=null){
			adapter.setGoToNext(false);
		}
		gotoNext = false;
		isForeground = false;
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered only if it was registered, because unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		if(hasregisterMessageReceiver){
			unregisterReceiver(mMessageReceiver);
		}
		super.onDestroy();
	}

	private boolean hasregisterMessageReceiver = false;
	private MessageReceiver mMessageReceiver;

	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The priority only matters for ordered broadcasts. On API 33 and later a receiver
		// registered at run time must declare whether it is exported, and RECEIVER_NOT_EXPORTED
		// accepts broadcasts only from this app.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMessageReceiver, filter);
		}
		hasregisterMessageReceiver = true;
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append( messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append( extras + "\n");
				}
				// A matching broadcast reloads page 1 in the same way as requestData. It reuses
				// the existing handler instead of creating one, which works because onCreate has
				// already called requestData.
				if(CSTNet.getNetType(MyMessageActivity.this.getApplicationContext())!=0){
					if(!busy){
						busy = true;
						index = 1;
						onbottomrefresh = false;
						progressBar.setVisibility(View.VISIBLE);
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				}else{
					Toast.makeText(MyMessageActivity.this.getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
