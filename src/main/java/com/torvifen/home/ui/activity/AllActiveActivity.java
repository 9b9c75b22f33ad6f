/*
 * Shows a paged list of items fetched from a server, with three radio tabs and load-more paging. A
 * fetch can start from requestData (at creation and on tab change), the list's load-more listener,
 * or a matching local broadcast. Each fetch runs RequestThread on a new background thread, which
 * posts the form, parses the reply into ir and sends message 4 (success) or 30 (failure) to
 * UIHandler. UIHandler then updates the list on the main thread. The fields busy, index and
 * onbottomrefresh are shared by these paths: busy allows one request at a time and index is the
 * page number being fetched.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.AllActiveAdapter;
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

public class AllActiveActivity extends Activity implements View.OnClickListener {
	private ImageButton gobackButton;
	private TextView title;
	private RadioGroup radioGroup;

	private TextView historytv;
	private ProgressBar progressBar;
	private TextView noData;
	private View nodataView;
	private CustomListView mCustomListView;
	private String userid;
	private String roleCode;
	/**
	 * True from the start of a fetch until UIHandler handles its result message; while set, new
	 * fetch requests are dropped.
	 */
	private boolean busy;
	private String reportType = "2";
	/**
	 * Written by the background thread and read by UIHandler only after the message sent at the
	 * end of that thread's run.
	 */
	private IntegralListReturn ir;
	private AllActiveAdapter adapter;
	/**
	 * Accumulates items across pages; it is cleared when page 1 arrives.
	 */
	private ArrayList<InteGral> allitemsList = new ArrayList<InteGral>();
	private View groupView;
	private TextView desintegral;
	private TextView totalintegral;
	private RequestThread requestThread;
	private UIHandler handler;
	private boolean gotoNext;
	private MainReturn returnResult;
	private boolean ontoprefresh;
	private boolean onbottomrefresh;
	/**
	 * Page number sent as "page"; it starts at 1, is reset to 1 by fresh loads and is incremented
	 * by load-more.
	 */
	private int index = 1;
	private View listview_manager_header_title_view;
	private View listview_header_title_view;

	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	public static boolean isForeground = false;
	private boolean hasregisterMessageReceiver = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_integral);
		// initView must run before initData, because requestData uses progressBar and the list
		// view.
		initView();
		initData();
		registerMessageReceiver();

	}

	private void initView() {
		this.gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		this.gobackButton.setOnClickListener(this);
		this.title = (TextView) findViewById(R.id.teamname);
		this.title.setText("集客活动");
		this.nodataView=findViewById(R.id.nodata_view);
		this.noData = (TextView) findViewById(R.id.reply_item_empty);
		this.progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		this.groupView = findViewById(R.id.sortlayout);
		this.roleCode = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("rolecode", "");
		this.roleCode.equals("1");
		this.listview_header_title_view = LayoutInflater.from(
				getApplicationContext()).inflate(
				R.layout.listview_header_titleview, null);
		this.listview_manager_header_title_view = LayoutInflater.from(
				getApplicationContext()).inflate(
				R.layout.listview_manager_header_titleview, null);
		this.historytv = (TextView) this.listview_header_title_view
				.findViewById(R.id.history_text);
		this.historytv.setTextColor(getResources().getColor(
				com.baidu.navisdk.R.id.navi_hud_loading));
		this.desintegral = (TextView) this.listview_manager_header_title_view
				.findViewById(R.id.desintegral_text);
		this.totalintegral = (TextView) this.listview_manager_header_title_view
				.findViewById(R.id.totalintegral_text);
		this.mCustomListView = (CustomListView) findViewById(R.id.callListView);
		// Pull-to-refresh is turned off, so only load-more paging is active.
		this.mCustomListView.setCanRefresh(false);
		this.mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		this.radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup view, int id) {
				// Each tab sets reportType and reloads from page 1, but requestData drops the
				// reload if a fetch is already running.
				switch (id) {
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

	private void initData() {
		// Requires the launching intent to carry extras; getExtras() returning null would throw
		// here. A missing "returnResult" leaves returnResult null, so RequestThread fails and
		// reports message 30.
		this.userid = this.getIntent().getExtras().getString("id");
		this.returnResult = (MainReturn) this.getIntent().getExtras().getSerializable("returnResult");
		requestData();
	}

	private void requestData() {
		// Created on the main thread, so this no-argument Handler delivers handleMessage on the
		// main thread.
		handler = new UIHandler();
		// A network type of 0 is treated as no connection and only shows a toast.
		if (CSTNet.getNetType(this) != 0) {
			if (!busy) {
				busy = true;
				index = 1;
				onbottomrefresh = false;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(this, getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBackPressed();
			break;
		}
	}

	class RequestThread implements Runnable {
		@Override
		public void run() {
			// The message is created outside the try block so that the finally block always sends
			// exactly one result, which is what clears busy.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=jike&code=list";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();

				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("page", index+""));
				String temp = Netlibrary.PostData2Url(api, parames);
				ir = JsonHelper.toMyMessageListReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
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
			case 4:
				busy = false;
				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				// Only a reply whose sys part is present with ret 100 counts as success; anything
				// else shows the request-error toast.
				if (ir.getSys() != null && 100 == ir.getSys().getRet()) {
					// The empty view is shown only when the first page is empty; an empty later
					// page leaves the current list visible.
					if (ir.getItems().size() == 0 && index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					if (index == 1) {
						allitemsList.clear();
					}
					for (int i = 0; i < ir.getItems().size(); i++) {
						allitemsList.add(ir.getItems().get(i));
					}
						// A total below 20 disables load-more. Otherwise a listener is installed
						// that fetches page index+1 on the same handler path.
						if (ir.getTotal()<20) {
							mCustomListView.setCanLoadMore(false);
						}else{
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							
							@Override
							public void onLoadMore() {
								if (CSTNet.getNetType(getApplicationContext()) != 0) {
									if (!busy) {
										busy = true;
										handler = new UIHandler();
										ontoprefresh = false;
										onbottomrefresh = true;
										index += 1;
										requestThread = new RequestThread();
										new Thread(requestThread).start();
										}
								} else {
									Toast.makeText(getApplicationContext(), getString(R.string.neterror),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
						}
						// After a load-more, the adapter wraps the whole accumulated list.
						// Otherwise it wraps only this reply's items and scrolls to the top.
						if (onbottomrefresh) {
							adapter = new AllActiveAdapter(
									AllActiveActivity.this, allitemsList,"xiaoshou");
							mCustomListView.setAdapter(adapter);
							// Example: if allitemsList now holds 40 items and getTotal returns 20,
							// the selection moves to position 20.
							mCustomListView.setSelection(allitemsList.size()-ir.getTotal());
						}else{
							adapter = new AllActiveAdapter(
									AllActiveActivity.this, ir.getItems(),"xiaoshou");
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
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					// A failed load-more steps index back, so the next attempt asks for the same
					// page again. For example, a failed page 3 returns index to 2, and the next
					// load-more requests 3.
					if (onbottomrefresh && !ontoprefresh) {
						index--;
						mCustomListView.onLoadMoreComplete();
					}
				}

				break;
			// A network or parse exception ends up here; it clears busy and rolls back a load-more
			// in the same way as a rejected reply.
			case 30:
				busy = false;
				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				if (onbottomrefresh && !ontoprefresh) {
					index--;
					mCustomListView.onLoadMoreComplete();
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计页面
		// Static flag, so it reflects whichever instance last resumed or paused.
		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计页面

		// The non-short-circuit | evaluates both sides. The slide-out pair is used when either the
		// adapter or gotoNext marks forward navigation; otherwise the push-right pair is used.
		if ((adapter != null && adapter.getGoToNext()) | gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

		// Both flags are reset so that the next pause uses the default animation unless forward
		// navigation is marked again.
		if (adapter != null) {
			adapter.setGoToNext(false);
		}
		gotoNext = false;
		isForeground = false;
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, so the call is guarded by the flag.
		if (hasregisterMessageReceiver) {
			unregisterReceiver(mMessageReceiver);
		}
		super.onDestroy();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// In ordered broadcasts, higher priority receivers get the intent earlier.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// The overload taking RECEIVER_NOT_EXPORTED exists from API 33. It keeps broadcasts from
		// other apps from reaching this receiver; older versions use the two-argument form.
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
				showMsg.append(messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(extras + "\n");
				}
				// Starts the same page-1 fetch as requestData, but reuses the handler that
				// requestData already created during onCreate.
				if (CSTNet.getNetType(getApplicationContext()) != 0) {
					if (!busy) {
						busy = true;
						index = 1;
						onbottomrefresh = false;
						progressBar.setVisibility(View.VISIBLE);
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.neterror),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
