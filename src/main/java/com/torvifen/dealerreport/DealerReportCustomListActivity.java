/*
 * Shows a paged list of users for one report entry, fetched from a server endpoint with parameters
 * taken from the launching intent's extras. initView reads the extras and wires the views, then
 * initData starts a RequestThread on a background thread. That thread leaves the parsed response
 * in userListReturn and posts message 4, or posts message 30 if anything throws. UIHandler handles
 * both on the main thread: it fills the header, adds each page to allitemsList and sets up
 * load-more paging. The busy flag keeps to one request at a time, and index holds the page number,
 * which is rolled back when a load-more fails.
 */
package com.torvifen.dealerreport;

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
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DealerReportCustomListActivity extends Activity implements View.OnClickListener {

	/**
	 * Comes from the intent extras; its aid is sent with every request and passed on to the
	 * guest-data screen.
	 */
	private MainReturn returnResult;
	private ImageButton gobackButton;
	private UIHandler  handler;
	/**
	 * Set to true by the first load-more and not reset in this class, so every later response is
	 * handled as an appended page.
	 */
	private boolean onbottomrefresh;
	private boolean ontoprefresh;
	private CustomListView mCustomListView;
	private ContactsAdapter adapter;
	/**
	 * True while a request is outstanding; initData and onLoadMore set it, and both handler cases
	 * clear it, so a second tap or scroll while loading starts nothing.
	 */
	private boolean busy;
	private SaleReportUserReportItem reportListItem;
	private String count, reportType, stype, rtype;
	/**
	 * Written on the request thread and read by the handler only after the message arrives, so the
	 * message post is the handoff between threads.
	 */
	private ManagerUserListReturn userListReturn;
	private RequestThread requestThread;
	private TextView noticetv, noData;
	private Button contentClear;
	private View signView;
	private ProgressBar progressBar;
	private View listview_header_title_view;
	private TextView historytv;
	/**
	 * Set when a row opens the next screen, so onPause picks the forward transition.
	 */
	private boolean gotoNext = false;
	/**
	 * One-based page number sent as the "page" parameter.
	 */
	private int index = 1;
	private int selectionType = 0;
	/**
	 * Collects the items of every successful response across pages.
	 */
	private ArrayList<ManagerUser> allitemsList = new ArrayList<ManagerUser>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealerreport_userreport_customlist);
		initView();
		initData();
	}

	private void initView() {
		returnResult             = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		reportListItem           = (SaleReportUserReportItem) getIntent().getExtras().getSerializable("saleReportUserReportItem");
		count                    = getIntent().getExtras().getString("count");
		reportType               = getIntent().getExtras().getString("reporttype");
		rtype                    = getIntent().getExtras().getString("rtype");
		stype                    = getIntent().getExtras().getString("stype");
		gobackButton             = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);

		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		signView               = findViewById(R.id.layout_sign);
		// The hint banner stays visible until the clear button stores the preference as true.
		if (!sprefs.getBoolean("salemanagerguestfirst", false))
			signView.setVisibility(View.VISIBLE);		
		noticetv               = (TextView) findViewById(R.id.noticetv);

		contentClear           = (Button) findViewById(R.id.clearcontent);
		contentClear.setOnClickListener(this);
		noData                 = (TextView) findViewById(R.id.reply_item_empty);
		progressBar            = (ProgressBar) findViewById(R.id.login_processbar);
		listview_header_title_view  =  LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_header_titleview, null);
		historytv=(TextView) listview_header_title_view.findViewById(R.id.history_text);
		mCustomListView        = (CustomListView) findViewById(R.id.callListView);
		mCustomListView.addHeaderView(listview_header_title_view);
		mCustomListView.setCanRefresh(false);
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same as position >= 2. Lower positions are header rows, and position 2 maps to
				// adapter item 0, so a tap at position 5 opens item 3.
				if (position - 2 > 0 || (position - 2 == 0)) {
					gotoNext         = true;
					ManagerUser contact = (ManagerUser) adapter.getItem(position - 2);
					Intent intent    = new Intent(DealerReportCustomListActivity.this, CSTReportGuestDataActivity.class);
					Bundle bundle    = new Bundle();
					bundle.putString("uid", contact.getUid());
					// Carries only the stored advid (empty if never saved) and this screen's aid
					// to the next activity.
					MainReturn result = new MainReturn();
					SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(DealerReportCustomListActivity.this);
					result.setAdvid(sprefs.getString("advid", ""));
					result.setAid(returnResult.getAid());
					bundle.putSerializable("returnResult", result);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);			
				}	
			}
		});
		
	}	

	/**
	 * Needs initView to have run first, because it uses progressBar and the extras. A net type of
	 * 0 means no connection, which only shows a toast.
	 */
	public void initData() {
		// Created on the main thread, so the no-argument Handler constructor binds it to the main
		// looper and handleMessage can touch views.
		handler = new UIHandler();
		int netType = CSTNet.getNetType(this);
		if(netType != 0){
			if(!busy){
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		}else{
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}	

	class UIHandler extends Handler{
		public UIHandler(){}
		@SuppressLint("HandlerLeak") public UIHandler(Looper looper){super(looper);}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success path. userListReturn holds the newly parsed response.
			case 4:
				busy                         = false;
				if(progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				// Only a return code of 100 counts as success. Any other code shows the
				// request-error toast and undoes a pending page increment.
				if(userListReturn.getSys() != null && 100 == userListReturn.getSys().getRet()){	

					// stype must be non-null here. "1" picks the wording for new users in that
					// period; any other value picks the wording for the total up to that time.
					if (stype.equals("1")) {
						historytv.setText(reportListItem.getTime() + "新增" + count
								+ "人");
					} else {
						historytv.setText("截止" + reportListItem.getTime() + "总共"
								+ count + "人");
					}
					
					// The empty notice appears only when the first page is empty; an empty later
					// page leaves the existing rows visible.
					if (userListReturn.getItems().size() == 0 && index == 1) {
						noData.setVisibility(View.VISIBLE);
					} else {
						noData.setVisibility(View.GONE);
					}
					
					for (int i = 0; i < userListReturn.getItems().size(); i++) {	
						allitemsList.add(userListReturn.getItems().get(i));
					}
					// A total below 20, for example 7, turns load-more off. A total of 20 or more
					// turns it on and registers a new listener on each response.
					if (userListReturn.getTotal() < 20)	{
						mCustomListView.setCanLoadMore(false);
					} else	{
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								int networkstate = CSTNet.getNetType(getApplicationContext());
								if (networkstate != 0) {
									if (!busy) {
										busy = true;
										handler = new UIHandler();
										ontoprefresh = false;
										onbottomrefresh = true;
										// The page is advanced before the request is sent, and
										// both failure paths subtract it back so a retry asks for
										// the same page.
										index = index + 1;
										requestThread = new RequestThread();
										new Thread(requestThread).start();
									}
								} else {
									Toast.makeText(getApplicationContext(),
											getString(R.string.neterror), Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
					}			
					// When appending, the adapter is rebuilt over the accumulated list. The
					// selection jumps to size minus total, so 40 accumulated items with a total of
					// 20 select row 20. The first page shows only this response's items, but they
					// are also in allitemsList, so later appends follow them.
					if (onbottomrefresh) {
						adapter = new ContactsAdapter(DealerReportCustomListActivity.this, allitemsList,
								"xiaoshou");
						mCustomListView.setAdapter(adapter);	
						mCustomListView.setSelection(allitemsList.size() - userListReturn.getTotal());
					} else	{
						adapter = new ContactsAdapter(DealerReportCustomListActivity.this, userListReturn.getItems(),
								"xiaoshou");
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
				} else	{		
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT).show();			
					if (onbottomrefresh) {
						index = index - 1;
						mCustomListView.onLoadMoreComplete();
					}
				}
				break;
			// The request threw, from the network call or from parsing. No list change happens,
			// and only the page index and the load-more footer are restored.
			case 30:
				busy                         = false;
				if(progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				if (onbottomrefresh) {
					index = index - 1;
					mCustomListView.onLoadMoreComplete();
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	class RequestThread implements Runnable {
		@Override
		public void run() {
			// Exactly one message is sent per request, from the finally block, with what set to 4
			// or 30.
			Message msg = new Message();
			try {
				String api           = "http://203.0.113.10/5/index.php?mod=report&code=slist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("time", reportListItem.getDate()));
				parames.add(new BasicNameValuePair("type", reportType));
				parames.add(new BasicNameValuePair("rtype", rtype));
				parames.add(new BasicNameValuePair("stype", stype));
				parames.add(new BasicNameValuePair("page", index + ""));
				// This is a blocking network call, which is why it runs off the main thread.
				String temp = Netlibrary.PostData2Url(api, parames);
				// userListReturn is assigned before what is set to 4. If parsing throws, the
				// message is 30 and the previous response stays in the field.
				userListReturn         = JsonHelper.toManagerUserListReturn(temp);
				msg.what                = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();		
		MobclickAgent.onResume(this);
	}

	/**
	 * Chooses the exit animation: forward when a row here or the adapter signalled that the next
	 * screen is opening, backward otherwise. Both flags are then reset so the next pause starts
	 * clean.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);				
		if (adapter != null) {
			if (adapter.getGoToNext() || gotoNext)	
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			else
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
		} else {
			if (gotoNext)
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			else
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
		}
	
		if (adapter != null)
			adapter.setGoToNext(false);
		gotoNext = false;
	}

	/**
	 * The back key goes through goBack and is consumed. Other keys keep the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			goBack();
		} else {
			return super.onKeyDown(keyCode, event);
		}	
		return true; 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			goBack();
			break;
			
		// Hides the hint banner and saves the preference, so the banner stays hidden on later
		// launches.
		case R.id.clearcontent:	

			signView.setVisibility(View.GONE);
			SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor     = sprefs.edit();
			editor.putBoolean("salemanagerguestfirst", true);
			// commit writes synchronously and returns only after the preference is stored.
			editor.commit();
			break;
		}

	}

	/**
	 * Shared by the back key and the go-back button, so both leave through onBackPressed.
	 */
	private void goBack() {
		onBackPressed();
	}
}
