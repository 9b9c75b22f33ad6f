/*
 * Shows a paged list of customers for the account whose aid arrives in the launching intent, and
 * opens a detail screen when a row is tapped. initView reads the intent extras and wires up the
 * views, and initData starts the first request. A RequestThread posts aid, page and an optional
 * type to the server, parses the reply into the shared field ir, and sends message 4 on success or
 * 30 on failure to UIHandler. UIHandler runs on the main thread: it clears busy, fills
 * allitemsList, rebuilds the adapter and, once the total reaches 20, installs a load-more listener
 * that fetches the next page the same way.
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
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SaleManagerCustomListActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Set when a row opens the detail screen; onPause reads it to choose the forward slide
	 * animation and then clears it.
	 */
	private boolean gotoNext = false;
	private UIHandler handler;

	private CustomListView mCustomListView;
	/**
	 * Becomes true once a load-more has started and then stays true, so later successes append to
	 * allitemsList and later failures roll index back.
	 */
	private boolean onbottomrefresh;
	private boolean ontoprefresh;
	private ImageButton gobackButton;

	private ManagerUserListReturn ir;
	private View listview_header_title_view;
	private RequestThread requestThread;
	private Button contentClear;

	private TextView titletv;
	private TextView historytv;
	private TextView noticetv;
	private String type;
	private View nodataView;
	private ProgressBar progressBar;
	private ContactsAdapter adapter;
	/**
	 * Stops requests from overlapping: it is set before a worker starts and cleared by the handler
	 * on both the success and the failure path.
	 */
	private boolean busy;
	/**
	 * Page number sent as "page". It starts at 1, goes up before each load-more and goes back down
	 * when that load fails, but never below 1.
	 */
	private int index = 1;
	private int selectionType;
	private View signView;
	/**
	 * Holds every page received, the first page included, and becomes the adapter's data once a
	 * load-more has run.
	 */
	private ArrayList<ManagerUser> allitemsList = new ArrayList<ManagerUser>();
	private String count;
	private MainReturn returnResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealerreport_userreport_customlist);

		initView();
		initData();
	}

	private void initView(){
		// The intent must carry extras with "returnResult", "type" and "count"; if getExtras()
		// returned null these calls would throw.
		returnResult = (MainReturn) getIntent().getExtras()
				.getSerializable("returnResult");
		this.type = getIntent().getExtras().getString("type");
		this.count = getIntent().getExtras().getString("count");
		this.gobackButton = ((ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem));
		this.gobackButton.setOnClickListener(this);
		SharedPreferences mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		signView = findViewById(R.id.layout_sign);
		// The hint view is shown until the clear button stores true under the same preference key,
		// so it appears only until the user dismisses it once.
		boolean isShow = mSharedPreferences.getBoolean("salemanagerguestfirst",
				false);
		if (!isShow) {
			signView.setVisibility(View.VISIBLE);
		}
		this.noticetv = ((TextView) findViewById(R.id.noticetv));
		this.contentClear = ((Button) findViewById(R.id.clearcontent));
		this.contentClear.setOnClickListener(this);
		this.titletv = ((TextView) findViewById(com.baidu.navisdk.R.style.AppBaseTheme));
		titletv.setText("全部客户");
		nodataView = findViewById(R.id.nodata_view);
		this.progressBar = ((ProgressBar) findViewById(R.id.login_processbar));
		this.listview_header_title_view = LayoutInflater
				.from(getApplicationContext()).inflate(
						R.layout.listview_header_titleview, null);
		this.historytv = ((TextView) this.listview_header_title_view
				.findViewById(R.id.history_text));
		this.mCustomListView = ((CustomListView) findViewById(R.id.callListView));
		// Pull-to-refresh is turned off, so ontoprefresh is never set to true here and only
		// load-more adds pages.
		this.mCustomListView.setCanRefresh(false);
		this.mCustomListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// This is the same as position >= 1: position 0 is ignored and the other
						// positions are shifted down by one, so a tap at position 3 opens adapter
						// item 2.
						if ((position - 1 > 0) || (position - 1 == 0)) {
							gotoNext = true;
							ManagerUser contact = (ManagerUser) adapter
									.getItem(position - 1);

							Intent intent = new Intent(
									SaleManagerCustomListActivity.this,
									CSTReportGuestDataActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("uid", contact.getUid());
							// A new MainReturn is filled from the stored "advid" and "aid"
							// preferences, each defaulting to an empty string, rather than reusing
							// the object from this activity's intent.
							MainReturn returnResult = new MainReturn();
							SharedPreferences mSharedPreferences = PreferenceManager
									.getDefaultSharedPreferences(SaleManagerCustomListActivity.this);
							returnResult.setAdvid(mSharedPreferences.getString(
									"advid", ""));
							returnResult.setAid(mSharedPreferences.getString(
									"aid", ""));
							bundle.putSerializable("returnResult", returnResult);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);

						}
					}

				});
	}
	
	/**
	 * The handler is created here on the main thread before any worker starts, so handleMessage
	 * updates the views on the UI thread. A network type of 0 only shows a toast.
	 */
	public void initData() {
		handler = new UIHandler();
		int netType = CSTNet.getNetType(this);
		if (netType != 0) {
			if (this.busy) {
				return;
			}
			this.busy = true;
			this.progressBar.setVisibility(View.VISIBLE);
			this.requestThread = new RequestThread();
			new Thread(this.requestThread).start();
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

		// Either the adapter's flag or this activity's own flag selects the forward animation.
		// Both are then reset, so the next pause uses the back animation unless a new navigation
		// sets them again.
		if (((this.adapter != null) && (this.adapter.getGoToNext()))
				|| (this.gotoNext)) {
			super.overridePendingTransition(
					com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		} else {
			super.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		if (this.adapter != null) {
			this.adapter.setGoToNext(false);
		}
		this.gotoNext = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			goBack();
			break;
		case R.id.clearcontent:
			signView.setVisibility(View.GONE);
			SharedPreferences mSharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor e = mSharedPreferences.edit();
			e.putBoolean("salemanagerguestfirst", true);
			// commit() writes the flag synchronously, so the hint stays hidden on the next launch.
			e.commit();
			break;
		default:
			break;
		}
	}

	 /**
	  * Back goes through goBack and returns true to consume the event; every other key goes to the
	  * default handling.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
	    boolean ret = true;
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	      goBack();
	    }
	    else
	    {
	      ret = super.onKeyDown(keyCode, event);
	    }
	    return ret;
	  }
	private void goBack() {
		onBackPressed();
	}

	/**
	 * Runs off the main thread and writes its parsed result into ir before posting a message, so
	 * the handler must only read ir after that message arrives.
	 */
	class RequestThread implements Runnable {
		RequestThread() {
		}

		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=statis&code=sulist";
				
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				// The filter parameter type=1 is added only when the intent's type is "H";
				// otherwise the request has no type parameter.
				if(type.equals("H")){
					parames.add(new BasicNameValuePair("type", "1"));
				}
				parames.add(new BasicNameValuePair("page", index+""));
				
				String temp = Netlibrary.PostData2Url(api, parames);
				ir = JsonHelper.toManagerUserListReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				// The finally block still runs after this return, so the failure message with what
				// = 30 always reaches the handler.
				return;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler {
		public UIHandler() {
		}

		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Success path. A reply whose sys is missing or whose ret is not 100 is treated as a
			// request error, and any pending load-more is closed and its page number rolled back.
			case 4:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				if ((ir.getSys() == null)
						|| (100 != ir.getSys().getRet())) {
					Toast.makeText(getApplicationContext(),getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						if (index > 1)
							index--;
					}
					return;
				}
				if(type.equals("H")){
				}
				// The no-data view is shown only when the first page is empty; an empty later page
				// leaves the list already shown on screen.
				if((ir.getItems().size() == 0) && (index == 1)){
					nodataView.setVisibility(View.VISIBLE);
				}else{
					nodataView.setVisibility(View.GONE);
				}
				for(int i=0;i<ir.getItems().size();i++){
					allitemsList.add(ir.getItems().get(i));
				}
				//总数少于20条时没有下一页
				if(ir.getTotal() < 20){
					mCustomListView.setCanLoadMore(false);
				}else{
					mCustomListView.setCanLoadMore(true);
					// A new listener is installed after every successful reply. It increments
					// index before starting the worker, so that page is the one requested.
					mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener(){
						@Override
						public void onLoadMore() {
							int netType = CSTNet.getNetType(getApplicationContext());
							if (netType != 0) {
								if (busy) {
									return;
								}
								busy = true;
								index ++;
								requestThread = new RequestThread();
								new Thread(requestThread).start();
								handler = new UIHandler();
								ontoprefresh = false;
								onbottomrefresh = true;
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				// After a load-more, the adapter is rebuilt over the whole accumulated list.
				// Before any load-more, it shows only the current page's items.
				if(onbottomrefresh){
					adapter = new ContactsAdapter(SaleManagerCustomListActivity.this,allitemsList,"xiaoshou");
					mCustomListView.setAdapter(adapter);
					mCustomListView.setSelection(allitemsList.size()-ir.getTotal());
				}else{
					adapter = new ContactsAdapter(SaleManagerCustomListActivity.this,ir.getItems(),"xiaoshou");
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

				break;
			// Network or parse failure: the spinner is hidden, any load-more state is rolled back
			// as in the request-error branch, and a link error toast is shown.
			case 30:
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					if (index > 1)
						index--;
				}
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	
}
