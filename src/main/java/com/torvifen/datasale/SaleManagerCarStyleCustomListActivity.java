/*
 * Shows the customers tied to one car model from a sales-manager ranking, loaded page by page from
 * a server. The launching intent supplies the ranking item, the account data and a type code.
 * initView reads these and builds the list, then initData starts a RequestThread. That thread
 * posts the page parameters and hands the parsed reply to UIHandler as message 4, or as message 30
 * when an exception was thrown. The busy flag, the page index and the refresh flags are shared by
 * the load-more listener, the worker thread and the handler, and they allow only one request at a
 * time.
 */
package com.torvifen.datasale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.ContactsAdapter;
import com.torvifen.guest.CSTReportGuestDataActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.ManagerUser;
import com.torvifen.model.ManagerUserListReturn;
import com.torvifen.model.SaleManagerRankItem;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SaleManagerCarStyleCustomListActivity extends Activity implements View.OnClickListener {
	
	private SaleManagerRankItem saleManagerRankItem;
	private MainReturn returnResult;
	private String type;
	private TextView title;
	private ImageButton gobackButton;
	private UIHandler handler;
	private RequestThread requestThread;
	/**
	 * True from the moment a request thread starts until the handler receives either result
	 * message; initData and the load-more listener start nothing while it is set.
	 */
	private boolean busy;
	/**
	 * Set when a row is tapped so onPause picks the forward transition; cleared on every pause.
	 */
	private boolean gotoNext = false;
	
	/**
	 * Last parsed page, written by the worker thread and read by the handler after message 4.
	 */
	private ManagerUserListReturn ir;
	private CustomListView mCustomListView;
	private ProgressBar progressBar;
	private ContactsAdapter adapter;
	private View listview_header_title_view;
	private TextView historytv;
	/**
	 * One-based page number sent as "page"; raised before each load-more request and lowered again
	 * when that request fails, never below 1.
	 */
	private int index=1;
	private View signView;
	private TextView noticetv;
	private Button contentClear;
	private boolean ontoprefresh;
	/**
	 * Becomes true once a load-more request starts, and decides whether the handler shows the
	 * accumulated list or only the latest page; ontoprefresh is only ever set false.
	 */
	private boolean onbottomrefresh;
	private int selectionType=0;
	
	/**
	 * Every row received so far, each successful page appended in order.
	 */
	public ArrayList<ManagerUser> allitemsList = new ArrayList<ManagerUser>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealerreport_userreport_customlist);
		initView();
		initData();
	}
	
	private void initView(){
		// The extras must hold returnResult, saleManagerRankItem and type; a missing bundle or
		// ranking item throws here, before any view is set up.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		saleManagerRankItem = (SaleManagerRankItem) getIntent().getExtras().getSerializable("saleManagerRankItem");
		type = getIntent().getExtras().getString("type");
		
		title = (TextView) findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		title.setText(saleManagerRankItem.getModelname()+"客户");
		
		gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		
		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		
		signView = findViewById(R.id.layout_sign);
		// The hint layout stays visible until the user dismisses it through clearcontent, which
		// stores this flag as true.
		if(!sprefs.getBoolean("salemanagerguestfirst", false)){
			signView.setVisibility(View.VISIBLE);
		}
		noticetv = (TextView) findViewById(R.id.noticetv);
		
		contentClear = (Button) findViewById(R.id.clearcontent);
		contentClear.setOnClickListener(this);
		
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		
		listview_header_title_view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_header_titleview, null);
		historytv = (TextView) listview_header_title_view.findViewById(R.id.history_text);
		
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		mCustomListView.addHeaderView(listview_header_title_view);
		//不需要下滑刷新
		mCustomListView.setCanRefresh(false);
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Rows above position 2 are not customers; position 2 maps to adapter item 0,
				// position 5 to item 3.
				if (position - 2 > 0 || (position - 2) == 0) {
					gotoNext = true;
					ManagerUser contact = (ManagerUser) adapter.getItem(position - 2);
					Intent intent = new Intent(SaleManagerCarStyleCustomListActivity.this,CSTReportGuestDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid",contact.getUid());
					// A fresh MainReturn is built from the stored advid and aid instead of reusing
					// this screen's intent value; missing keys become empty strings.
					MainReturn returnResult = new MainReturn();
					SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(SaleManagerCarStyleCustomListActivity.this);
					returnResult.setAdvid(sprefs.getString("advid", ""));
					returnResult.setAid(sprefs.getString("aid",""));
					bundle.putSerializable("returnResult",returnResult);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}	
			}	
		});	
	}

	public void initData() {
		handler = new UIHandler();
		int netType = CSTNet.getNetType(this);
		// 0 means no network connection
		if (netType != 0) {
			// Guard so a second call while a request is running starts nothing.
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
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
		// The forward animation is used when either this screen or the adapter recorded a move to
		// a next screen; both flags are reset afterwards, so a later pause such as leaving with
		// back uses the right-slide pair.
		if((adapter != null && adapter.getGoToNext()) || gotoNext){
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);	
		}else{
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);		
		}
		
		if(adapter != null){
			adapter.setGoToNext(false);
		}
		gotoNext = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			goBack();
			break;
		case R.id.clearcontent:// 清楚标记
			signView.setVisibility(View.GONE);
			SharedPreferences sprefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor e = sprefs.edit();
			e.putBoolean("salemanagerguestfirst", true);
			e.commit();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// The back key is consumed here and sent through goBack, so the default key handling never
		// runs for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

	private void goBack() {
		onBackPressed();
	}
	
	class RequestThread implements Runnable {
			@Override
			public void run() {
				// Exactly one message is sent from finally, so the handler always clears busy
				// whether parsing succeeded or threw.
				Message msg = new Message();
				try {
					String api = "http://203.0.113.10/5/index.php?mod=statis&code=carulist";
					List<NameValuePair> parames = new ArrayList<NameValuePair>();
					parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
					parames.add(new BasicNameValuePair("modelid",saleManagerRankItem.getModelid()));
					parames.add(new BasicNameValuePair("type",type));
					parames.add(new BasicNameValuePair("page",index+""));
					String temp = Netlibrary.PostData2Url(api, parames);
					ir = JsonHelper.toManagerUserListReturn(temp);
					// Code 4 only means the reply was parsed; the handler still checks the sys
					// return code before using it.
					msg.what = 4;
					
				} catch (Exception e) {
					msg.obj = e.getMessage();
					msg.what = 30;
				} finally {
					handler.sendMessage(msg);
				}
			}
	}
	
	class UIHandler extends Handler{
		@SuppressLint("HandlerLeak") public UIHandler(Looper myLooper) {
			super(myLooper);
		}
		public UIHandler(){
			super();
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				// Success needs a sys block with ret 100; any other reply shows requesterror and,
				// for a load-more, undoes the page increment.
				if (ir.getSys() != null && 100 == ir.getSys().getRet()) {
					// The header count depends on type: "1" total, "2" H level, "3" A level; any
					// other value leaves the header text unchanged.
					if (type.equals("1")) {
						historytv.setText("潜客数" + saleManagerRankItem.getTotal()+ "人");
					}else if (type.equals("2")) {
						historytv.setText("H级" + saleManagerRankItem.getH()+ "人");
					}else if (type.equals("3")) {
						historytv.setText("A级" + saleManagerRankItem.getA()+ "人");
					}
					for(int i=0;i<ir.getItems().size();i++){
						allitemsList.add(ir.getItems().get(i));
					}
					
					// Load more is switched off when the returned total is below 20; otherwise the
					// listener is installed again on each successful page.
					if(ir.getTotal()<20){
						mCustomListView.setCanLoadMore(false);
					}else{
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								int netType = CSTNet
										.getNetType(getApplicationContext());
								if (netType != 0) {
									if (!busy) {
										busy = true;
										// The page index rises before the thread starts, so the
										// request asks for the next page; the failure paths step
										// it back.
										index++;
										requestThread = new RequestThread();
										new Thread(requestThread).start();
										handler = new UIHandler();
										ontoprefresh = false;
										onbottomrefresh = true;
									}
								} else {
									Toast.makeText(getApplicationContext(),getString(R.string.neterror),Toast.LENGTH_SHORT).show();
								}
							}
						});	
					}
					
					// After a load-more the adapter is rebuilt over allitemsList, and the
					// selection is the list size minus the page total, e.g. 40 rows with total 20
					// gives setSelection(20). The first load shows only this page's items, from
					// the top.
					if(onbottomrefresh==true){
						adapter = new ContactsAdapter(SaleManagerCarStyleCustomListActivity.this, allitemsList,
								"xiaoshou");
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size()-ir.getTotal());
					}else{
						adapter = new ContactsAdapter(SaleManagerCarStyleCustomListActivity.this, ir.getItems(),
								"xiaoshou");
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(0);
					}
					
					if(ontoprefresh==true){
						adapter.notifyDataSetChanged();
						mCustomListView.onRefreshComplete();
					}
					if(onbottomrefresh==true){
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}	
				} else {
					Toast.makeText(getApplicationContext(),getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
					if(onbottomrefresh==true){
						mCustomListView.onLoadMoreComplete();
						// A failed load-more steps the index back, e.g. a failing page 3 returns
						// index to 2, so the next attempt asks for page 3 again.
						if(index > 1)
							index--;
					}
				}
				break;
			case 30:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				if(onbottomrefresh==true){
					mCustomListView.onLoadMoreComplete();
					if(index > 1)
						index--;
				}
				// The exception text in msg.obj is not shown; the user only sees the generic
				// linkerror string.
				Toast.makeText(getApplicationContext(),getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
