/*
 * Shows the customers of one after-sale salesperson as a paged list, and opens a customer's detail
 * screen when a row is tapped. onCreate reads the intent extras and builds the views, then
 * initData starts a RequestThread that posts the aid, the salesperson's said, the type and the
 * page number to the server. The worker thread parses the reply into ir and sends message 4 on
 * success or 30 on failure to UIHandler, which runs on the main thread and fills allitemsList and
 * the adapter. The busy flag keeps a single request in flight, and index holds the page number
 * that paging moves forward and rolls back.
 */
package com.torvifen.dataaftersale;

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
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.ManagerUser;
import com.torvifen.model.ManagerUserListReturn;
import com.torvifen.model.SaleManagerRankItem;
import com.torvifen.serviceworkbench.CSTReportServiceGuestDataActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AfterSaleManagerSaCustomListActivity extends Activity implements
		View.OnClickListener {

	private UIHandler handler;
	private TextView title;
	private boolean gotoNext = false;
	/**
	 * Set before a request thread starts and cleared by both handler branches, so load-more events
	 * that arrive while a request runs are ignored.
	 */
	private boolean busy;
	private CustomListView mCustomListView;
	private RequestThread requestThread;
	public ArrayList<ManagerUser> allitemsList = new ArrayList<ManagerUser>();
	private ProgressBar progressBar;
	private ContactsAdapter adapter;
	/**
	 * onbottomrefresh is set by the load-more listener and decides whether the handler rebuilds
	 * the adapter from the accumulated list and rolls index back on failure.
	 */
	private boolean ontoprefresh, onbottomrefresh;

	/**
	 * Page number sent with each request; it starts at 1, is incremented before a load-more
	 * request, and is decremented again if that request fails, never going below 1.
	 */
	private int index = 1;
	private ImageButton gobackButton;
	private TextView noticetv, historytv;
	private Button contentClear;
	private View signView;

	private MainReturn returnResult;
	private ManagerUserListReturn ir;

	private String type;
	private View listview_header_title_view;
	private SaleManagerRankItem saleManagerRankItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealerreport_userreport_customlist);
		initView();
		initData();
	}

	private void initView() {
		// All three extras must be present, since the bundle and saleManagerRankItem are
		// dereferenced without checks.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		saleManagerRankItem = (SaleManagerRankItem) getIntent().getExtras()
				.getSerializable("saleManagerRankItem");
		type = getIntent().getExtras().getString("type");
		title = (TextView) this.findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		title.setText(saleManagerRankItem.getSaname() + "的客户");
		gobackButton = (ImageButton) this
				.findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		signView = findViewById(R.id.layout_sign);
		// The hint banner stays visible until the clear button stores aftersalemanagerguestfirst
		// as true.
		if (!sprefs.getBoolean("aftersalemanagerguestfirst", false)) {
			signView.setVisibility(View.VISIBLE);
		}

		noticetv = (TextView) findViewById(R.id.noticetv);
		contentClear = (Button) this.findViewById(R.id.clearcontent);
		contentClear.setOnClickListener(this);
		progressBar = (ProgressBar) this.findViewById(R.id.login_processbar);
		listview_header_title_view = LayoutInflater
				.from(getApplicationContext()).inflate(
						R.layout.listview_header_titleview, null);
		historytv = (TextView) listview_header_title_view
				.findViewById(R.id.history_text);

		mCustomListView = (CustomListView) this.findViewById(R.id.callListView);
		mCustomListView.setCanRefresh(false);
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				if (position - 1 > 0 || position - 1 == 0) {
					gotoNext = true;
					ManagerUser item = (ManagerUser) adapter
							.getItem(position - 1);
					Intent intent = new Intent(
							AfterSaleManagerSaCustomListActivity.this,
							CSTReportServiceGuestDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", item.getUid());
					// The detail screen gets a fresh MainReturn that carries only aid and advid
					// read from default preferences, not the one passed to this activity.
					MainReturn returnResult = new MainReturn();
					SharedPreferences sprefs = PreferenceManager
							.getDefaultSharedPreferences(AfterSaleManagerSaCustomListActivity.this);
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
		// A net type of 0 means no connection; in that case only a toast is shown and no request
		// starts.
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
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// && binds tighter than ||, so the forward slide runs when either the adapter or a row
		// click flagged navigation. Both flags are cleared afterwards so a later exit uses the
		// right-slide animation.
		if (adapter != null && adapter.getGoToNext() || gotoNext) {
			overridePendingTransition(
					com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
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
		case R.id.clearcontent:
			signView.setVisibility(View.GONE);
			SharedPreferences sprefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor edit = sprefs.edit();
			// commit writes synchronously, so the banner stays hidden on the next launch.
			edit.putBoolean("aftersalemanagerguestfirst", true);
			edit.commit();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void goBack() {
		this.onBackPressed();
	}

	class RequestThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();

			try {
				String api = "http://203.0.113.10/5/index.php?mod=statis&code=saulist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", saleManagerRankItem
						.getSaid()));
				parames.add(new BasicNameValuePair("type", type));
				parames.add(new BasicNameValuePair("page", index + ""));
				// Blocking network call, which is why it runs on a worker thread rather than the
				// main thread.
				String temp = Netlibrary.PostData2Url(api, parames);
				ir = JsonHelper.toManagerUserListReturn(temp);
				// Code 4 marks a parsed reply and 30 marks any exception, with the exception
				// message in obj; the finally block sends the message in either case.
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
			case 30:
				// A failed load-more is undone: the footer is closed and index steps back, so the
				// next attempt asks for the same page.
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					if (index > 1)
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
				// Only a sys block with ret 100 counts as success; anything else takes the error
				// toast branch.
				if ((ir.getSys() != null)
						&& (100 == ir.getSys().getRet())) {
					if (!type.equals("1") && !type.equals("2")) {
						type.equals("3");
					}
					// Each page is appended to allitemsList, so it holds every page fetched so
					// far, including the first.
					for (int i = 0; i < ir.getItems().size(); i++) {
						allitemsList.add(ir.getItems().get(i));
					}
					// A total below 20 marks the last page and disables load-more; otherwise the
					// listener is registered again after each page.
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
												// index advances before the thread starts because
												// RequestThread reads it when it builds the page
												// parameter.
												index++;
												requestThread = new RequestThread();
												new Thread(requestThread)
														.start();
												handler = new UIHandler();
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
					// After a load-more, the adapter is rebuilt on the accumulated list and
					// scrolled. For example, with 20 rows shown and a second page reporting total
					// 20, allitemsList holds 40 and the selection lands on row 20, the first new
					// one. The first load shows only ir's items, from the top.
					if (onbottomrefresh) {
						adapter = new ContactsAdapter(
								AfterSaleManagerSaCustomListActivity.this,
								allitemsList, "shouhou");
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size()
								- ir.getTotal());
					} else {
						adapter = new ContactsAdapter(
								AfterSaleManagerSaCustomListActivity.this,
								ir.getItems(), "shouhou");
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
					// A reply the server rejected gets the same rollback as the exception branch,
					// so a load-more can be retried for the same page.
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						if (index > 1)
							index--;
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
