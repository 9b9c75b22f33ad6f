/*
 * Shows the paged sign-up list for one item, identified by the aid and advid of the MainReturn and
 * the id of the InteGral passed in the launch intent. initData starts a RequestThread that posts
 * the form on a background thread, parses the reply into ir and sends message 4 or 30 to a
 * UIHandler on the main thread. busy, index and onbottomrefresh are shared between the main thread
 * and the worker, as in the activity list. The title-bar button and the hardware back key both
 * leave through goBack.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.ActiveContactsAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.InteGral;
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

public class AllActiveCustomListActivity extends Activity implements
		View.OnClickListener {
	private ImageButton gobackButton;
	private TextView titlename;
	private boolean gotoNext = false;
	private ProgressBar progressBar;
	private TextView historytv;
	private TextView noData;
	private View nodataView;
	private CustomListView mCustomListView;
	private boolean busy;

	private ManagerUserListReturn ir;
	private ActiveContactsAdapter adapter;
	private RequestThread requestThread;
	private UIHandler handler;

	private MainReturn returnResult;
	private boolean ontoprefresh;
	private boolean onbottomrefresh;
	private View listview_header_title_view;
	private int index = 1;
	private InteGral inteGral;

	private int selectionType = 0;
	/**
	 * Only ever appended to, never cleared, so it holds every page received while this activity
	 * lives.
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
		// Both extras must be present before initData runs, because the request thread
		// dereferences returnResult and inteGral.
		this.returnResult = (MainReturn) this.getIntent().getExtras()
				.getSerializable("returnResult");
		this.inteGral = (InteGral) this.getIntent().getExtras()
				.getSerializable("inteGral");
		this.gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		this.gobackButton.setOnClickListener(this);
		this.titlename = (TextView) findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		this.titlename.setText("报名列表");
		this.nodataView = findViewById(R.id.nodata_view);
		this.noData = (TextView) findViewById(R.id.reply_item_empty);
		this.progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		this.listview_header_title_view = LayoutInflater.from(
				getApplicationContext()).inflate(
				R.layout.listview_header_titleview, null);
		this.historytv = (TextView) listview_header_title_view
				.findViewById(R.id.history_text);
		this.mCustomListView = (CustomListView) findViewById(R.id.callListView);
		// The header is added before any adapter is set, which ListView requires on older platform
		// versions.
		this.mCustomListView.addHeaderView(this.listview_header_title_view);
		this.mCustomListView.setCanRefresh(false);
		this.mCustomListView.setDivider(null);
		this.mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
	}

	public void initData() {
		// The handler is created on the main thread so replies are delivered there. index keeps
		// its initial value of 1 for this first load.
		handler = new UIHandler();
		if (CSTNet.getNetType(this) != 0) {
			if (!busy) {
				busy = true;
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
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计页面

		// Picks the forward slide when the adapter or this activity flagged a forward navigation,
		// and otherwise the backward one. Both flags are then cleared.
		if ((adapter != null && adapter.getGoToNext()) | gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

		if (adapter != null) {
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
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (true is returned) and routed through goBack; every other key
		// gets the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void goBack() {
		onBackPressed();
	}

	class RequestThread implements Runnable {
		@Override
		public void run() {
			// Always reaches the handler through finally: 4 after a parsed reply, 30 with the
			// exception text when the network call or parsing throws.
			Message msg = new Message();
			try {

				String api = "http://203.0.113.10/5/index.php?mod=jike&code=signlist";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();

				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				parames.add(new BasicNameValuePair("id", inteGral.getId()));
				parames.add(new BasicNameValuePair("page", index + ""));
				String temp = Netlibrary.PostData2Url(api, parames);
				ir = JsonHelper.toManagerUserListReturn(temp);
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
				// Success requires sys to be present and ret to equal 100. Only then is the header
				// text set and the rows merged in.
				if (ir.getSys() != null && 100 == ir.getSys().getRet()) {
					historytv.setText("我的潜客以及通过我分享报名的人员名单");
					// The empty view appears only when the first page has no rows.
					if (ir.getItems().size() == 0 && index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}

					for (int i = 0; i < ir.getItems().size(); i++) {
						allitemsList.add(ir.getItems().get(i));
					}
					// When getTotal() is 20 or more, a load-more listener is installed that
					// fetches index + 1 under the same network and busy guards.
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
												handler = new UIHandler();
												ontoprefresh = false;
												onbottomrefresh = true;
												index += 1;
												requestThread = new RequestThread();
												new Thread(requestThread)
														.start();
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
					// After a load-more the adapter wraps every accumulated row, and the selection
					// goes to size - getTotal(). For example, 60 rows with a total of 20 select
					// row 40.
					if (onbottomrefresh) {
						adapter = new ActiveContactsAdapter(
								AllActiveCustomListActivity.this,
								allitemsList, "xiaoshou");
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size()
								- ir.getTotal());
					} else {
						// The first load shows only this reply's rows, which are the same rows
						// just appended to the still-empty allitemsList.
						adapter = new ActiveContactsAdapter(
								AllActiveCustomListActivity.this,
								ir.getItems(),"xiaoshou");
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
					// A failed load-more restores index and closes the footer so the same page can
					// be asked for again.
					if (onbottomrefresh && !ontoprefresh) {
						index--;
						mCustomListView.onLoadMoreComplete();
					}
				}

				break;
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
}
