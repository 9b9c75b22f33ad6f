/*
 * Shows a paged list of ManagerUser records fetched from the server and, when opened with a
 * dccItem extra, asks the user to confirm assigning the passed managerUser to that item, then
 * posts the assignment and a log record. Three Runnables do the HTTP posts on background threads
 * and report back to UIHandler by message code: 4 or 30 for the list, 8 or 7 for the assignment,
 * 16 or 30 for the log. The flags busy, update and fixbusy are checked before each start site
 * launches its thread and are cleared in the handler. A successful assignment reloads the list
 * from page 1. Back, by key or button, opens AfterSaleManagerMainActivity and finishes this
 * screen.
 */
package com.torvifen.datasale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.NOContactsAdapter;
import com.torvifen.home.AfterSaleManagerMainActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.DCCItem;
import com.torvifen.model.MainReturn;
import com.torvifen.model.ManagerUser;
import com.torvifen.model.ManagerUserListReturn;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.torvifen.widget.dialog.DialogTips;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AfterSaleManagerNOCustomListActivity extends Activity implements
		View.OnClickListener{
	private ImageButton gobackButton;
	private TextView title;
	private MainReturn returnResult;
	/**
	 * Set before a RequestThread starts and cleared by handler cases 4 and 30; every list request
	 * start checks it first.
	 */
	private boolean busy;
	private UIHandler handler;
	private RequestThread requestThread;
	/**
	 * Written by RequestThread on its background thread and read by handler case 4 after the
	 * message arrives, so it holds the latest parsed list response.
	 */
	private ManagerUserListReturn ir;
	private ProgressBar progressBar;
	/**
	 * True when the last list request came from load-more; decides whether cases 4 and 30 finish
	 * the footer and roll back index, and whether the adapter shows allitemsList or only the new
	 * page.
	 */
	private boolean onbottomrefresh;
	private boolean ontoprefresh;
	private TextView historytv;
	private boolean gotoNext;
	private View listview_header_title_view;
	private View nodataView;
	private ManagerUser managerUser;
	private CustomListView mCustomListView;
	/**
	 * Page number sent as the page parameter, starting at 1; load-more raises it before the
	 * request and a failed load-more lowers it again, never below 1.
	 */
	private int index = 1;
	private int selectionType = 0;
	private NOContactsAdapter adapter;
	/**
	 * Collects the items of every successful page; replaced by an empty list when an assignment
	 * succeeds so the reload starts fresh.
	 */
	public ArrayList<ManagerUser> allitemsList = new ArrayList<ManagerUser>();
	private DCCItem dccItem;
	/**
	 * Guards UpdateThread; cleared in handler cases 7 and 8.
	 */
	private boolean update;
	private UpdateThread updateThread;
	private FixRecordThread fixRecordThread;
	private SendFeedBackReturn sendFeedBackReturn;
	/**
	 * Guards FixRecordThread; cleared in handler cases 16 and 30.
	 */
	private boolean fixbusy;
	private String count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealerreport_userreport_customlist);
		initView();
		// initData creates the handler the threads post to; the dialog from initView can only be
		// answered after onCreate returns, so the handler exists by then.
		initData();
	}
	
	private void initView() {
		// All extras come from the starting intent; with no extras bundle getExtras returns null
		// and these lines throw.
		returnResult = (MainReturn)getIntent().getExtras().getSerializable("returnResult");
		dccItem = (DCCItem)getIntent().getExtras().getSerializable("dccItem");
		managerUser = (ManagerUser) getIntent().getExtras().getSerializable("managerUser");
		count = getIntent().getExtras().getString("count");
		title = (TextView) findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		title.setText("分配客户");
		gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		nodataView = findViewById(R.id.nodata_view);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		mCustomListView = (CustomListView)findViewById(R.id.callListView);	
		// Pull-to-refresh is off; the list grows only through the load-more listener attached in
		// handler case 4.
		mCustomListView.setCanRefresh(false);
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		// The dialog appears only when a dccItem was passed, and managerUser must then be present
		// because its name is read here.
		if(dccItem != null){
			DialogTips dialog = new DialogTips(AfterSaleManagerNOCustomListActivity.this, "亲，确定要将" + managerUser.getName() + "分配给" + dccItem.getName() + "吗？", "确定", "取消", "提示", true);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();				
					// Confirming starts the assignment update and the log record side by side,
					// each behind its own flag; with no network neither starts and a toast is
					// shown.
					if(CSTNet.getNetType(AfterSaleManagerNOCustomListActivity.this) != 0){	
						if(!update){
							update = true;
							progressBar.setVisibility(View.VISIBLE);
							updateThread = new UpdateThread();
							new Thread(updateThread).start();
						}
						if(!fixbusy){
							fixbusy = true;
							progressBar.setVisibility(View.VISIBLE);
							fixRecordThread = new FixRecordThread();
							new Thread(fixRecordThread).start();
						}

					}else {
						Toast.makeText(AfterSaleManagerNOCustomListActivity.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
					}
				}
				
			});
			dialog.show();
		}
	}
	
	public void initData() {
		handler = new UIHandler();
		
		// The first page is requested once at creation if a network is available.
		if(CSTNet.getNetType(AfterSaleManagerNOCustomListActivity.this) != 0){	
			if(!busy){
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}

		}else {
			Toast.makeText(AfterSaleManagerNOCustomListActivity.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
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
		// When the adapter reports that an item opened the next screen, the forward slide is used;
		// otherwise, including before any adapter exists, the back slide. The flag is then reset
		// so a later pause is not taken as forward.
		if(adapter != null){	
			if(adapter.getGoToNext()){
				overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			}else{
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}else{
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}	

		if (adapter!= null) {
			adapter.setGoToNext(false);
		}		
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Matches the same constant used to look up gobackButton in initView.
		case com.baidu.navisdk.R.style.ListView_defListItem:
			goBack();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The back key is consumed and sent to goBack, so leaving by that key always opens the main
	 * activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			returnValue = true;
			break;
		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}
		return returnValue;
	}

	 /**
	  * Starts AfterSaleManagerMainActivity with returnResult, the stored id preference (empty
	  * string if absent) and both positions at 0, then finishes this activity.
	  */
	 private void goBack(){
		 SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		 Intent intent = new Intent(AfterSaleManagerNOCustomListActivity.this, AfterSaleManagerMainActivity.class);
      	 Bundle bundle = new Bundle();
      	 bundle.putSerializable("returnResult", returnResult);
      	 bundle.putString("id",sprefs.getString("id",""));
      	 bundle.putInt("position",0);
	 	 bundle.putInt("selectionPosition",0);
      	 intent.putExtras(bundle);	 
      	 startActivity(intent);
      	 overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
      	 finish();
	 }

	class UIHandler extends Handler {
		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// UpdateThread threw: the flag is cleared and the confirmation is asked again; this
			// retry restarts only UpdateThread, not FixRecordThread.
			case 7:
				update = false;
				DialogTips dialog = new DialogTips(AfterSaleManagerNOCustomListActivity.this, "亲，确定要将" + managerUser.getName() + "分配给" + dccItem.getName() + "吗？", "确定", "取消", "提示", true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();				
						if(CSTNet.getNetType(AfterSaleManagerNOCustomListActivity.this) != 0){	
							if(!update){
								update = true;
								progressBar.setVisibility(View.VISIBLE);
								updateThread = new UpdateThread();
								new Thread(updateThread).start();
							}
						}else {
							Toast.makeText(AfterSaleManagerNOCustomListActivity.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
						}
					}
					
				});
				dialog.show();
				break;
			case 8:
				update = false;
				SendFeedBackReturn updateReturn = (SendFeedBackReturn) msg.obj;
				// A missing sys block or any ret other than 100 counts as failure.
				if(updateReturn.getSys() == null || 100 != updateReturn.getSys().getRet())
				{
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
					return;
				}
				// On success the list reloads from page 1 into a new allitemsList with load-more
				// mode off, so case 4 shows the first page only.
				if(CSTNet.getNetType(AfterSaleManagerNOCustomListActivity.this) != 0){	
					if(!busy){
						busy = true;
						index = 1;
						allitemsList = new ArrayList<ManagerUser>();
						onbottomrefresh = false;
						progressBar.setVisibility(View.VISIBLE);
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				}else {
					Toast.makeText(AfterSaleManagerNOCustomListActivity.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
				}
				break;
			// Exception from RequestThread (arg1 1) or FixRecordThread (arg1 0); both busy flags
			// are cleared whichever thread failed. index rolls back only for a failed list
			// load-more, e.g. index 3 becomes 2 so the next load-more asks for page 3 again.
			case 30:
				busy = false;
				fixbusy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				if(onbottomrefresh){
					mCustomListView.onLoadMoreComplete();
					if(msg.arg1 == 1 && index > 1)
						index--;
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}

				// Server-side failure gets the same rollback as case 30, but without checking
				// arg1.
				if(ir.getSys() == null || 100 != ir.getSys().getRet())
				{
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT).show();					
					if(onbottomrefresh){
						mCustomListView.onLoadMoreComplete();
						if(index > 1)
							index--;
					}
					return;
				}
				
				// The empty view shows only when the first page has no items; an empty later page
				// keeps the existing rows.
				if(ir.getItems().size() == 0 && index ==1){
					nodataView.setVisibility(View.VISIBLE);
				}else{
					nodataView.setVisibility(View.GONE);
				}
				
				for(int i = 0;i < ir.getItems().size();i++){
					allitemsList.add(ir.getItems().get(i));
				}	
				
				// Load-more is enabled only when total is 20 or more, and its listener is attached
				// after a successful response.
				if(ir.getTotal() < 20){
					mCustomListView.setCanLoadMore(false);
				}else{
					mCustomListView.setCanLoadMore(true);
					mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
						@Override
						public void onLoadMore() {
							if(CSTNet.getNetType(getApplicationContext()) != 0){
								if(!busy){
									busy = true;
									// index is raised before the thread starts because
									// RequestThread reads it when building the page parameter.
									index = index + 1;
									requestThread = new RequestThread();
									new Thread(requestThread).start();
									handler = new UIHandler();
									ontoprefresh = false;
									onbottomrefresh = true;
								}
							}else {
								Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
							}											
						}	
					});	
				}
				
				// After load-more the adapter is rebuilt over the accumulated list and the
				// selection set to size minus total, e.g. 40 rows with total 20 selects row 20; a
				// first-page load shows only this response's items from the top.
				if(onbottomrefresh){
					adapter = new NOContactsAdapter(AfterSaleManagerNOCustomListActivity.this, allitemsList,returnResult,"shouhou");
					mCustomListView.setAdapter(adapter);
					mCustomListView.setSelection(allitemsList.size() - ir.getTotal());
				}else{
					adapter = new NOContactsAdapter(AfterSaleManagerNOCustomListActivity.this, ir.getItems(),returnResult,"shouhou");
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
			case 16:
				// Log-record result; on success nothing beyond hiding the progress bar happens.
				fixbusy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				SendFeedBackReturn fixReturn = (SendFeedBackReturn) msg.obj;
				if(fixReturn.getSys() == null || 100 != fixReturn.getSys().getRet())
				{
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT).show();					
					return;
				}

				break;
			}
		}
	}

	class RequestThread implements Runnable {
		public void run() {
			// Returning from the catch block still runs finally, so the handler receives either
			// code 4 or code 30.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=aindex&code=list";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				parames.add(new BasicNameValuePair("type","1"));		
				parames.add(new BasicNameValuePair("page",index + ""));
				SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String roleCode = sprefs.getString("rolecode", "");
				// menuid is sent only when the stored role code is 10.
				if(roleCode.equals("10")){
					parames.add(new BasicNameValuePair("menuid",roleCode));
				}
				String temp = Netlibrary.PostData2Url(api, parames);
				// The parsed response goes into the shared field ir rather than msg.obj; case 4
				// reads it from there.
				ir =  JsonHelper.toManagerUserListReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.arg1 = 1;
				msg.what = 30;
				return;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}
	
	class FixRecordThread implements Runnable {
		/**
		 * Posts a log entry for managerUser with a fixed prefix, content naming dccItem, and the
		 * stored user name.
		 */
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=aaddlog";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				parames.add(new BasicNameValuePair("uid",managerUser.getUid()));
				parames.add(new BasicNameValuePair("prefix","【选择顾问】"));
				parames.add(new BasicNameValuePair("type","0"));		
				parames.add(new BasicNameValuePair("content","将客户分配给" + dccItem.getName()));
				SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String name = sprefs.getString("name", "");
				parames.add(new BasicNameValuePair("name",name));
				String temp = Netlibrary.PostData2Url(api, parames);
				msg.obj = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 16;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				return;
			} finally {
				// Unlike the other two threads, this one checks handler for null before sending.
				if (handler != null) {
					handler.sendMessage(msg);
				}			
			}
		}
	}
	
	class UpdateThread implements Runnable {
		/**
		 * Posts the assignment of managerUser to dccItem by its advid and nickname; success goes
		 * to case 8, any exception to case 7.
		 */
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=aindex&code=aupdate";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid",returnResult.getAid()));
				parames.add(new BasicNameValuePair("uid",managerUser.getUid()));
				parames.add(new BasicNameValuePair("advid",dccItem.getAdvid()));
				parames.add(new BasicNameValuePair("advname",dccItem.getNickName()));
				String temp = Netlibrary.PostData2Url(api, parames);
				// The result is kept in sendFeedBackReturn as well as passed in msg.obj; case 8
				// reads the message copy.
				sendFeedBackReturn =  JsonHelper.toSendFeedBackReturn(temp);
				msg.obj = sendFeedBackReturn;
				msg.what = 8;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				// a failed update shows the assignment dialog again
				msg.what = 7;
				return;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}
}
