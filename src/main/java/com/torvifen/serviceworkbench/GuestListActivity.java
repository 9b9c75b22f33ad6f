/*
 * Loads a paged list of customers from the server and shows it in a list with pull-to-refresh and
 * load-more. The filters come from the intent extras, and checkType decides whether bystatus,
 * xbstatus or uloss is sent. RequestThread posts the form on a worker thread and parses the reply
 * into consumerReturn, then posts message 4 (parsed) or 30 (exception) to UIHandler, which updates
 * the list, the paging state and the loaders on the main thread. The busy flag and the page
 * counter are shared by the refresh, load-more, resume and initial-load paths. Tapping a row opens
 * the detail screen and sets gotoNext, so onResume reloads from page 1.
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
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.adapter.GuestListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.ConsumerReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GuestListActivity extends Activity implements
		AdapterView.OnItemClickListener {

	protected Context mContext;

	private RequestThread requestThread;

	private CustomListView  mCustomListView;
	
	/**
	 * Set before every request thread starts and cleared only in UIHandler, so the initial load,
	 * refresh, load-more and resume reload never run two requests at once.
	 */
	private boolean busy = false; // 是否正在发送请求
	private UIHandler handler = new UIHandler();

	/**
	 * Comes from the "returnResult" extra; its aid and advid go with every request and it is
	 * passed on to the detail screen.
	 */
	private MainReturn returnResult;// 主返回参数
	private ConsumerReturn consumerReturn;// 返回用户列表

	private ImageButton backButn;// 返回按钮
	
	private GuestListAdapter adapter;

	/**
	 * Read from the default shared preferences under "rolecode", with an empty string when it is
	 * missing.
	 */
	private String roleCode;/** 业务员角色码 **/
	
	protected View nodataView;	

	private ProgressBar progressBar;
	private String checkType;
	private int utype;
	private String bystatus;
	private String uloss;
	private String xbstatus;// 续保状态
	

	/**
	 * Tell UIHandler which loader started the current request, so it can clear or append rows and
	 * finish the right loader.
	 */
	private boolean ontoprefresh;
	private boolean onbottomrefresh;
	/**
	 * One-based page sent to the server; load-more raises it, and refresh and resume reset it to
	 * 1.
	 */
	private int page = 1;

	/**
	 * Set on a row click so that onResume reloads the list when the user comes back.
	 */
	private boolean gotoNext; // 点击用户信息后，设为true
	private final String mPageName = "GuestListActivity";	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nsdk_layout_rg_route_desc_window);
		mContext = this;
		initView();
		initData();
	}

	public void initView() {
		backButn = (ImageButton) findViewById(R.style.ListView_defListItem);
		backButn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progressBar = (ProgressBar) findViewById(com.torvifen.managerclient.R.id.login_processbar);
		nodataView = findViewById(com.torvifen.managerclient.R.id.nodata_view);

		mCustomListView = (CustomListView) findViewById(com.torvifen.managerclient.R.id.callListView);
		mCustomListView.setOnItemClickListener(this);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A network type of 0 is treated as no connection, and a toast is shown instead of
				// sending a request.
				if (CSTNet.getNetType(mContext) != 0) {
					if (!busy) {
						busy = true;
						ontoprefresh = true;
						page = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				} else {
					Toast.makeText(mContext,
							getString(com.torvifen.managerclient.R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	public void initData() {
		roleCode = PreferenceManager.getDefaultSharedPreferences(GuestListActivity.this).getString("rolecode", "");
		// getExtras() returns null when the intent carries no extras, so this screen must be
		// started with them.
		checkType = getIntent().getExtras().getString("checkType", "");
		Log.e("", "checkty-->"+checkType);
		
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");

		// getInt yields 0 when "utype" is absent.
		utype =getIntent().getExtras().getInt("utype");
		bystatus = getIntent().getExtras().getString("bystatus");
		uloss = getIntent().getExtras().getString("uloss");
		xbstatus = getIntent().getExtras().getString("xbstatus");

		
		if (CSTNet.getNetType(mContext) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(mContext,
					getString(com.torvifen.managerclient.R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( mPageName );
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (gotoNext) {		
			gotoNext = false;
			if (CSTNet.getNetType(mContext) != 0) {
				if (!busy) {
					busy = true;
					page = 1;			
					// The accumulated rows are cleared here because ontoprefresh may still be
					// false from the last load, and the handler would otherwise append page 1 to
					// the old rows.
					allitemsList.clear();
					requestThread = new RequestThread();
					new Thread(requestThread).start();			
				}
			}
		}
	}

	class RequestThread implements Runnable {

		@Override
		public void run() {
			// The message is created outside the try block so that the finally block always posts
			// exactly one message, on success or failure.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=user&code=nalist";
				// 设置参数
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				parames.add(new BasicNameValuePair("utype", utype+""));
				// Example: when checkType is "保养", bystatus is added. When it is "流失", xbstatus is
				// added for role codes "9" and "15" and uloss for any other role. Any other
				// checkType adds neither.
				if(!checkType.equals("") && checkType.equals("保养")){
					parames.add(new BasicNameValuePair("bystatus", bystatus));
				}
				
				if(!checkType.equals("") && checkType.equals("流失")){
					if(roleCode.equals("9") || roleCode.equals("15")){					
						Log.e("", "xubao-->"+xbstatus);
						parames.add(new BasicNameValuePair("xbstatus", xbstatus));
					}else{	
						parames.add(new BasicNameValuePair("uloss", uloss));
					}
					
				}				
				parames.add(new BasicNameValuePair("page", page+""));
				String temp = Netlibrary
						.PostData2Url(api, parames);
				// consumerReturn is a shared field written on this worker thread; the handler
				// reads it only after receiving message 4.
				consumerReturn = JsonHelper
						.toConsumerReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	private List<ConsumerReturn.ConsumernEtityReturn> allitemsList = new ArrayList<ConsumerReturn.ConsumernEtityReturn>();

	class UIHandler extends Handler {

		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			// 此处可以更新UI
			switch (msg.what) {
			case 4:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// Only a non-null sys block whose ret equals 100 is treated as success; anything
				// else shows the request error toast.
				if (consumerReturn.getSys() != null
						&& 100 == consumerReturn.getSys()
								.getRet()) {
					// The empty view appears only when the first page is empty; an empty later
					// page keeps the rows already shown.
					if (consumerReturn.getConsumernList().size() == 0 && page == 1) { // 如果返回的数据为空，显示无数据的界面			
						nodataView.setVisibility(View.VISIBLE);
					} else {			
						nodataView.setVisibility(View.GONE);
					}
					// A pull refresh replaces the accumulated rows instead of appending to them.
					if (ontoprefresh) {
						allitemsList.clear();
					}
					for (int i = 0; i < consumerReturn
							.getConsumernList().size(); i++) {
						allitemsList.add(consumerReturn
								.getConsumernList().get(i));
					}
					
					// Example: a total of 12 disables load-more, while a total of 20 or more
					// enables it and installs a fresh load listener.
					if (consumerReturn
									.getTotal() < 20) {
						mCustomListView
								.setCanLoadMore(false);
					} else {
						mCustomListView
								.setCanLoadMore(true);

						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

									@Override
									public void onLoadMore() {
										if (CSTNet
												.getNetType(mContext) != 0) {
											if (!busy) {
												busy = true;
												// The page is advanced before the request; if the
												// request fails, the handler steps it back so the
												// same page is requested again.
												page += 1;
												// 加载数据
												requestThread = new RequestThread();
												new Thread(
														requestThread)
														.start();
												 handler = new UIHandler();
												 ontoprefresh = false;
												 onbottomrefresh = true;

											}
										} else {
											Toast.makeText(
													mContext,
													getString(com.torvifen.managerclient.R.string.neterror),
													Toast.LENGTH_SHORT)
													.show();
										}
									}
								});
					}
					

					// After a load-more the adapter is rebuilt over all accumulated rows;
					// otherwise it shows only the page just received and scrolls to the top.
					if (onbottomrefresh) {
						adapter = new GuestListAdapter(mContext, allitemsList, "保养");
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size() - (consumerReturn
								.getTotal()));
					} else {				
						adapter = new GuestListAdapter(mContext, consumerReturn.getConsumernList(), "保养");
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
					Toast.makeText(mContext,
							getString(com.torvifen.managerclient.R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					// On failure the active loader is still finished, so the list does not stay in
					// its loading state.
					if (ontoprefresh)
						mCustomListView.onRefreshComplete();
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						// Undoes the increment made in onLoadMore, but never goes below page 1.
						if (page > 1)
							page -= 1;
					}
				}
				break;
			// Sent when the request or parsing threw an exception; the exception message is placed
			// in msg.obj.
			case 30:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				if (ontoprefresh)
					mCustomListView.onRefreshComplete();
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					if (page > 1)
						page -= 1;
				}
				Toast.makeText(mContext,
						getString(com.torvifen.managerclient.R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}		
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position is shifted down by one before indexing allitemsList, so position 1 maps
		// to the first customer.
		if (allitemsList != null && allitemsList.size() > 0) {
			gotoNext = true;
		
			Intent intent = new Intent(mContext,
					CSTServiceGuestDataActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("uid", allitemsList.get(position-1).getUid());
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					R.anim.nsdk_anim_rg_slide_out_left,
					com.torvifen.managerclient.R.anim.push_left_out);
		}

	}

}
