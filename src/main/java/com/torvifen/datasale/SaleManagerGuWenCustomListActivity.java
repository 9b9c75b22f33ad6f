/*
 * Shows a paged list of customers for one sales advisor, whose details come from the launching
 * intent, fetched from a statistics endpoint. onCreate wires views and reads extras in initView,
 * then initData starts a RequestThread on a background thread. That thread posts what=4 or what=30
 * to UIHandler, which updates the list on the main thread. The busy flag, the index page counter,
 * onbottomrefresh and allitemsList are shared between the load-more listener, the worker and the
 * handler, and busy keeps only one request running at a time.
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

public class SaleManagerGuWenCustomListActivity extends Activity implements
		View.OnClickListener {

	private TextView historytv;
	// 动画切换Tag
	private boolean gotoNext = false;

	// 消息处理数据结构
	private RequestThread requestThread;
	private UIHandler handler;
	/**
	 * Set before a worker starts and cleared only in the handler's what=4 or what=30 branches, so
	 * taps during a request start nothing.
	 */
	private boolean busy;

	private ProgressBar progressBar;
	// UI数据组件
	private TextView noticetv;
	private ImageButton gobackButton;
	private TextView title;
	private View signView;
	private Button contentClear;

	private CustomListView mCustomListView;
	private ContactsAdapter adapter;
	// 方向标识
	private boolean onbottomrefresh;
	private boolean ontoprefresh;
	/**
	 * Page number sent with each request, starting at 1; load-more raises it before the request
	 * and both failure paths lower it again, so a retry asks for the same page.
	 */
	private int index = 1;

	/**
	 * Written by the worker thread and read by the handler only after the what=4 message arrives.
	 */
	private ManagerUserListReturn ir;
	// 列表头
	private View listview_header_title_view;
	// 排序
	private int selectionType = 0;
	private MainReturn returnResult;
	private SaleManagerRankItem saleManagerRankItem;
	private String type;

	/**
	 * Accumulates items from every successful response; on load-more the adapter is rebuilt on
	 * this list so earlier pages stay visible.
	 */
	public ArrayList<ManagerUser> allitemsList = new ArrayList<ManagerUser>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dealerreport_userreport_customlist);

		initView();

		initData();
	}

	private void initView() {
		// getExtras() is used without a null check, so the launching intent must carry
		// returnResult, saleManagerRankItem and type.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		saleManagerRankItem = (SaleManagerRankItem) getIntent().getExtras()
				.getSerializable("saleManagerRankItem");
		type = getIntent().getExtras().getString("type");
		title = (TextView) findViewById(R.id.title);
		title.setText(saleManagerRankItem.getAdvname() + "的客户");
		gobackButton = (ImageButton) findViewById(R.id.goback);
		gobackButton.setOnClickListener(this);
		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		signView = findViewById(R.id.layout_sign);
		// The hint layer stays visible until the clear button stores salemanagerguestfirst as
		// true.
		if (!sprefs.getBoolean("salemanagerguestfirst", false)) {
			signView.setVisibility(View.VISIBLE);
		}

		noticetv = (TextView) findViewById(R.id.noticetv);
		contentClear = (Button) findViewById(R.id.clearcontent);
		contentClear.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.login_processbar);

		listview_header_title_view = LayoutInflater
				.from(getApplicationContext()).inflate(
						R.layout.listview_header_titleview, null);
		historytv = (TextView) listview_header_title_view
				.findViewById(R.id.history_text);
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		mCustomListView.addHeaderView(listview_header_title_view);
		// Pull-to-refresh is off; load-more is enabled later from the handler, depending on the
		// response total.
		mCustomListView.setCanRefresh(false);
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions below 2 are ignored; the adapter index is position minus 2, so
				// position 2 opens the first ManagerUser.
				if ((position - 2) > 0 || (position - 2) == 0) {
					gotoNext = true;
					ManagerUser contact = (ManagerUser) adapter
							.getItem(position - 2);
					Intent intent = new Intent(
							SaleManagerGuWenCustomListActivity.this,
							CSTReportGuestDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", contact.getUid());
					// A new MainReturn is built from the advid and aid in preferences, defaulting
					// to empty strings, not from this screen's intent extra.
					MainReturn returnResult = new MainReturn();
					SharedPreferences sprefs = PreferenceManager
							.getDefaultSharedPreferences(SaleManagerGuWenCustomListActivity.this);
					returnResult.setAdvid(sprefs.getString("advid", ""));
					returnResult.setAid(sprefs.getString("aid", ""));
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
	}

	public void initData() {

		handler = new UIHandler();
		// A network type of 0 leads only to the network error toast, and no request starts.
		if (CSTNet.getNetType(this) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(ProgressBar.VISIBLE);

				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(this, getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}
	}

	// 请求队列结构
	class RequestThread implements Runnable {
		@Override
		public void run() {
			// The finally block sends msg on both paths, so the handler always gets what=4 or
			// what=30 even though the catch returns.
			Message msg = new Message();
			try {
				String code = "advulist";

				String address = new StringBuilder(
						"http://203.0.113.10/5/index.php?mod=statis&code=").append(code)
						.toString();

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", saleManagerRankItem
						.getAdvid()));
				parames.add(new BasicNameValuePair("type", type));
				// The page is read from index when run executes, which is why load-more increments
				// index before starting the thread.
				parames.add(new BasicNameValuePair("page", index + ""));

				String temp = Netlibrary.PostData2Url(address, parames);
				ir = JsonHelper.toManagerUserListReturn(temp);

				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				// The exception text travels in obj, but the what=30 branch shows the fixed
				// linkerror toast instead.
				msg.what = 30;
				return;
			} finally {
				handler.sendMessage(msg);
			}

		}
	}

	/**
	 * Built with the no-argument constructor on the main thread, so messages are handled on the
	 * main looper and may touch views.
	 */
	class UIHandler extends Handler {

		public UIHandler() {

		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				if (progressBar != null)
					progressBar.setVisibility(ProgressBar.INVISIBLE);

				// A missing sys block or a ret other than 100 counts as failure; during load-more
				// the page counter is rolled back and the footer released.
				if (ir.getSys() == null || 100 != ir.getSys().getRet()) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					if (onbottomrefresh) {
						index--;
						mCustomListView.onLoadMoreComplete();
					}
					break;
				}

				// The header count comes from the rank item, not the response: type 1 shows total,
				// 2 okcount, 3 dropcount; any other type leaves the text unchanged.
				if (type.equals("1")) {
					historytv.setText("客户数"
							+ saleManagerRankItem.getTotal() + "人");
				} else if (type.equals("2")) {
					historytv.setText("成交" + saleManagerRankItem.getOkcount()
							+ "人");
				} else if (type.equals("3")) {
					historytv.setText("战败" + saleManagerRankItem.getDropcount()
							+ "人");
				}
				for (int i = 0; i < ir.getItems().size(); i++) {
					allitemsList.add(ir.getItems().get(i));
				}

				// A response total below 20 disables load-more; otherwise the listener is
				// installed again after every successful response.
				if (ir.getTotal() < 20) {
					mCustomListView.setCanLoadMore(false);
				} else {
					mCustomListView.setCanLoadMore(true);
					mCustomListView
							.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
								@Override
								public void onLoadMore() {
									if (CSTNet
											.getNetType(getApplicationContext()) != 0) {
										if (!busy) {

											busy = true;
											// 先翻页再请求，保证请求使用新页码
											index++;
											requestThread = new RequestThread();
											new Thread(requestThread).start();
											handler = new UIHandler();

											// Marks the coming response as load-more, so the
											// handler appends to allitemsList and rolls back index
											// on failure.
											ontoprefresh = false;
											onbottomrefresh = true;
										}
									} else {
										Toast.makeText(
												getApplicationContext(),
												getString(R.string.neterror),
												Toast.LENGTH_SHORT).show();
									}
								}
							});
				}

				if (onbottomrefresh) {
					adapter = new ContactsAdapter(
							SaleManagerGuWenCustomListActivity.this,
							allitemsList, "xiaoshou");
					mCustomListView.setAdapter(adapter);
					// Selection is the collected count minus the response total, so with 40
					// collected items and a total of 20, the list jumps to position 20.
					mCustomListView.setSelection(allitemsList.size()
							- ir.getTotal());
				} else {
					// On the first load the adapter holds only this response's items, although
					// allitemsList received them too.
					adapter = new ContactsAdapter(
							SaleManagerGuWenCustomListActivity.this,
							ir.getItems(), "xiaoshou");
					mCustomListView.setAdapter(adapter);
					mCustomListView.setSelection(0);
				}

				if (ontoprefresh) {
					// 刷新
					adapter.notifyDataSetChanged();
					mCustomListView.onRefreshComplete();
				}
				if (onbottomrefresh) {
					// 刷新
					adapter.notifyDataSetChanged();
					mCustomListView.onLoadMoreComplete();
				}

				break;
			case 30:
				// Failure mirrors the ret check: clear busy, hide progress, and undo the page
				// increment when this was a load-more.
				busy = false;
				if (progressBar != null)
					progressBar.setVisibility(ProgressBar.INVISIBLE);
				if (onbottomrefresh) {
					// 加载失败，恢复页码以便重试
					index--;
					mCustomListView.onLoadMoreComplete();
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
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

		// 判断是否切换界面
		if ((adapter != null && adapter.getGoToNext()) || gotoNext) {
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		if (adapter != null)
			adapter.setGoToNext(false);
		gotoNext = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			goBack();
			break;
		case R.id.clearcontent:
			signView.setVisibility(View.GONE);

			SharedPreferences sprefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor e = sprefs.edit();
			e.putBoolean("salemanagerguestfirst", true);
			// commit writes synchronously, so the hint stays hidden on later launches.
			e.commit();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through goBack and consumed by returning true; other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		this.onBackPressed();
	}

}
