/*
 * Shows a paged list of users for one dealer report entry, and opens a guest detail screen when a
 * row is tapped. onCreate reads the report parameters from the intent extras. initData then starts
 * a RequestThread, which posts those parameters with the current page number. The parsed result
 * goes to UIHandler on the main thread as message 4, or as message 30 if an exception is thrown.
 * The handler sets the header text, appends the page to allitemsList, rebuilds the adapter and may
 * turn on load-more, which raises index and repeats the request.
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
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.ManagerUser;
import com.torvifen.model.ManagerUserListReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.serviceworkbench.CSTReportServiceGuestDataActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AfterDealerReportCustomListActivity extends Activity implements View.OnClickListener {
	private UIHandler handler;
	/**
	 * busy blocks overlapping requests; onbottomrefresh marks the pending response as a load-more
	 * page, so it is shown from the accumulated list and the result is reported to the list's
	 * load-more state.
	 */
	private boolean busy, ontoprefresh, onbottomrefresh;
	/**
	 * Latest parsed response, written by the worker thread and read by UIHandler only after
	 * message 4 is posted.
	 */
	private ManagerUserListReturn ir;

	private TextView historytv, noticetv;
	private ProgressBar progressBar;
	private View listview_header_title_view;
	private View signView;
	private CustomListView mCustomListView;

	private ContactsAdapter adapter;
	private Button contentClear;
	private ImageButton gobackButton;

	/**
	 * Set when a row opens the detail screen, so onPause picks the forward transition instead of
	 * the backward one.
	 */
	private boolean gotoNext = false;

	/**
	 * Users from every successful page, appended in arrival order; only load-more responses
	 * display this list.
	 */
	public ArrayList<ManagerUser> allitemsList = new ArrayList<ManagerUser>();

	private RequestThread requestThread;

	private MainReturn returnResult;
	private SaleReportUserReportItem reportListItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealerreport_userreport_customlist);
		initView();
		initData();
	}

	private void initView() {
		// getExtras() must return non-null because every value is read from it; count and the
		// report item's time feed the header text, and the others become request parameters.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		reportListItem = (SaleReportUserReportItem) getIntent().getExtras().getSerializable("saleReportUserReportItem");
		count = getIntent().getExtras().getString("count");
		reportType = getIntent().getExtras().getString("reporttype");
		rtype = getIntent().getExtras().getString("rtype");
		stype = getIntent().getExtras().getString("stype");

		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		signView = findViewById(R.id.layout_sign);
		// The sign view is shown unless this preference is true; a missing preference counts as
		// false.
		if (sprefs.getBoolean("aftersalemanagerguestfirst", false)) {

		} else {
			signView.setVisibility(View.VISIBLE);
		}

		noticetv = (TextView) findViewById(R.id.noticetv);
		contentClear = (Button) findViewById(R.id.clearcontent);
		contentClear.setOnClickListener(this);
		gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		listview_header_title_view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_header_titleview, null);
		historytv = (TextView) listview_header_title_view.findViewById(R.id.history_text);
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		mCustomListView.addHeaderView(listview_header_title_view);
		// Pull-to-refresh is off; more rows arrive only through load-more, which UIHandler may
		// enable after the first response.
		mCustomListView.setCanRefresh(false);
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions 0 and 1 are not users, so position 2 maps to adapter item 0 and
				// position 5 to item 3.
				if ((arg2 - 2 > 0) || (arg2 - 2 == 0)) {
					gotoNext = true;
					ManagerUser contact = (ManagerUser) adapter.getItem(arg2 - 2);
					Intent intent = new Intent(AfterDealerReportCustomListActivity.this, CSTReportServiceGuestDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", contact.getUid());
					// A new MainReturn is built holding only advid and aid from the default
					// preferences, with empty strings when either is missing.
					MainReturn returnResult = new MainReturn();

					SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(AfterDealerReportCustomListActivity.this);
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

	/*
	 * 加载数据
	 */
	public void initData() {
		handler = new UIHandler();
		// A network type of 0 is treated as no connection: a toast is shown and no request is
		// started.
		if (CSTNet.getNetType(this) == 0) {
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		} else {
			// The busy flag stops a second request from starting while one is still running; it is
			// cleared when message 4 or 30 arrives.
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		}

	}

	/**
	 * Runs off the main thread, so it only builds the request, parses the reply into ir and
	 * reports the outcome through handler.
	 */
	class RequestThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				// -----------获取Web服务器返回的数据-----------------------------------------
				String api = "http://203.0.113.10/5/index.php?mod=report&code=alist";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("time", reportListItem.getDate()));
				parames.add(new BasicNameValuePair("rtype", reportType));
				parames.add(new BasicNameValuePair("type", rtype));
				parames.add(new BasicNameValuePair("stype", stype));
				// index starts at 1, so the first request asks for page 1.
				parames.add(new BasicNameValuePair("page", index + ""));
				String temp = Netlibrary.PostData2Url(api, parames);
				ir = JsonHelper.toManagerUserListReturn(temp);
				msg.what = 4;

			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
				// The return still runs the finally block, so message 30 is always delivered.
				return;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * initData creates this handler on the main thread, so handleMessage can touch views safely.
	 */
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
				// After a failure (message 30) busy is also cleared and the progress bar hidden.
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				// A page counts as successful only when sys is present and its ret equals 100; any
				// other reply shows a request error toast.
				if (ir.getSys() != null && 100 == ir.getSys().getRet()) {
					// stype "1" selects the new-users wording for the header; any other value
					// selects the total-up-to-date wording.
					if (stype.equals("1")) {
						historytv.setText(reportListItem.getTime() + "新增" + count + "人");
					} else {
						historytv.setText("截止" + reportListItem.getTime() + "总共" + count + "人");
					}
					for (int i = 0; i < ir.getItems().size(); i++) {
						allitemsList.add(ir.getItems().get(i));
					}
					// A total below 20 turns load-more off; 20 or more turns it on and
					// (re)installs the listener.
					if (ir.getTotal() < 20){
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

							@Override
							public void onLoadMore() {
								if (CSTNet.getNetType(getApplicationContext()) == 0) {
									Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
								} else {
									// The page index is raised before the thread starts, so this
									// request reads the new page number.
									if (!busy) {
										busy = true;
										index++;
										requestThread = new RequestThread();
										new Thread(requestThread).start();
										handler = new UIHandler();
										ontoprefresh = false;
										onbottomrefresh = true;
									}
								}

							}
						});
					}
					// A load-more response shows every accumulated user and scrolls by the
					// difference: with 40 users held and a total of 20, the list moves to position
					// 20.
					if (onbottomrefresh) {
						adapter = new ContactsAdapter(AfterDealerReportCustomListActivity.this, allitemsList, "shouhou");
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size() - ir.getTotal());
					} else {
						// The first page shows only this response's items and scrolls to the top.
						adapter = new ContactsAdapter(AfterDealerReportCustomListActivity.this, ir.getItems(), "shouhou");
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
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
					// A failed load-more rolls index back so the next attempt asks for the same
					// page again; it never drops below 1.
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						if (index > 1)
							index--;
					}
				}

				break;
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
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			default:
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
		// Leaving forward (a row tapped here or flagged by the adapter) uses the slide-out-left
		// transition; otherwise the right-side transition is used.
		if ((adapter != null && adapter.getGoToNext()) || (gotoNext)) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		} else {
		
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		// Both forward flags are cleared so that a later pause without navigation gets the
		// backward animation.
		if (adapter != null) {
			adapter.setGoToNext(false);
		}
		gotoNext = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case com.baidu.navisdk.R.style.ListView_defListItem:
			this.goBack();
			break;

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
		// The back key is always consumed here and sent through goBack; other keys fall back to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = true;
			goBack();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void goBack() {
		onBackPressed();

	}
	private String reportType;
	private String rtype;
	private String stype;
	private String count;
	/**
	 * Page number for the next request; raised by load-more and lowered again when that load
	 * fails.
	 */
	private int index = 1;
	private int selectionType = 0;

}
