/*
 * Lists the customers behind one sales-ranking item, one server page at a time. The Intent
 * supplies returnResult for the aid, saleManagerRankItem for the title and type. RequestThread
 * posts aid, type and the page index and reports back with message 4 or 30. UIHandler appends each
 * page to allitemsList, turns load-more on or off and rebinds the list. Load-more raises index
 * before its thread starts and lowers it again if that request fails. Tapping a row opens the
 * guest detail screen for that customer's uid, and a one-time hint stays hidden once its clear
 * button is pressed.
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

public class SaleManagerRankCustomListActivity extends Activity implements
		View.OnClickListener {

	private UIHandler handler;
	private RequestThread requestThread;

	private ProgressBar progressBar;
	private ImageButton gobackButton;
	private TextView title;
	private TextView noData;

	/**
	 * Same in-flight guard as the summary screen: set before a thread starts, cleared by message 4
	 * or 30.
	 */
	private boolean busy;
	private ContactsAdapter adapter;
	private MainReturn returnResult;
	private ManagerUserListReturn managerUserListReturn;
	private SaleManagerRankItem saleManagerRankItem;
	private CustomListView mCustomListView;

	private String type;

	private View nodataView;

	private Button contentClear;
	private View signView;

	private TextView noticetv;

	private boolean ontoprefresh;
	/**
	 * Set true by the first load-more and never cleared, so after that every successful reply
	 * rebinds the list to the accumulated items.
	 */
	private boolean onbottomrefresh;
	private boolean gotoNext = false;
	/**
	 * Page number sent as "page". It starts at 1, goes up by one per load-more and goes back down,
	 * never below 1, when that load fails.
	 */
	private int index = 1;

	/**
	 * Collects the items of every successful page, the first one included, in arrival order.
	 */
	public ArrayList<ManagerUser> allitemsList = new ArrayList<ManagerUser>();

	private View listview_header_title_view;
	private TextView historytv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealerreport_userreport_customlist);

		initView();
		initData();
	}

	private void initView() {
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");

		saleManagerRankItem = (SaleManagerRankItem) getIntent().getExtras()
				.getSerializable("saleManagerRankItem");

		// Passed unchanged as the "type" request parameter.
		type = getIntent().getExtras().getString("type");

		title = (TextView) findViewById(com.baidu.navisdk.R.style.AppBaseTheme);
		title.setText(saleManagerRankItem.getTitle() + "客户");

		gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);

		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		signView = findViewById(R.id.layout_sign);
		// The hint shows until the default preferences hold "salemanagerguestfirst" as true, which
		// the clear button writes.
		if (!sprefs.getBoolean("salemanagerguestfirst", false)) {
			signView.setVisibility(View.VISIBLE);
		}

		noticetv = (TextView) findViewById(R.id.noticetv);

		contentClear = (Button) findViewById(R.id.clearcontent);
		contentClear.setOnClickListener(this);

		nodataView = findViewById(R.id.nodata_view);

		noData = (TextView) findViewById(R.id.reply_item_empty);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);

		listview_header_title_view = LayoutInflater
				.from(getApplicationContext()).inflate(
						R.layout.listview_header_titleview, null);
		historytv = (TextView) listview_header_title_view
				.findViewById(R.id.history_text);

		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		// Pull-to-refresh is off, so new data arrives only through the bottom load-more.
		mCustomListView.setCanRefresh(false);
		mCustomListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Position 0 is not treated as a data row, so the adapter index is
						// position - 1. For example, tapping position 3 opens adapter item 2.
						if (((position - 1) > 0) || ((position - 1) == 0)) {

							gotoNext = true;

							ManagerUser contact = (ManagerUser) adapter
									.getItem(position - 1);
							Intent intent = new Intent(
									SaleManagerRankCustomListActivity.this,
									CSTReportGuestDataActivity.class);

							Bundle bundle = new Bundle();
							bundle.putString("uid", contact.getUid());
							// The detail screen gets a fresh MainReturn built from the "advid" and
							// "aid" preferences, each defaulting to "", not the returnResult
							// received here.
							MainReturn returnResult = new MainReturn();

							SharedPreferences sprefs = PreferenceManager
									.getDefaultSharedPreferences(SaleManagerRankCustomListActivity.this);
							returnResult.setAdvid(sprefs
									.getString("advid", ""));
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

		if (CSTNet.getNetType(this) == 0) {
			Toast.makeText(this, getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		} else {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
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

		// Either the adapter's flag or a row tap selects the forward animation. Both flags are
		// reset afterwards so the next pause defaults to the push-right pair.
		if (((adapter != null && adapter.getGoToNext())) || gotoNext) {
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

	class RequestThread implements Runnable {

		public RequestThread() {

		}

		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=statis&code=sulist";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();

				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("type", type));
				// The page index is sent as decimal text, for example "2" on the first load-more.
				parames.add(new BasicNameValuePair("page", index + ""));

				String temp = Netlibrary.PostData2Url(api, parames);

				managerUserListReturn = JsonHelper
						.toManagerUserListReturn(temp);

				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Sent from finally so exactly one message, success or failure, reaches the
				// handler per run.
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
			case 4: {
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}

				if (managerUserListReturn.getSys() == null
						|| 100 != managerUserListReturn.getSys().getRet()) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					// A rejected load-more closes the footer and rolls index back, so the next
					// attempt asks for the same page. For example, index 3 returns to 2.
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						if (index > 1)
							index--;
					}
				} else {

					// The no-data view appears only when page 1 is empty, and later empty pages
					// hide it.
					if ((managerUserListReturn.getItems().size() == 0)
							&& (index == 1)) {
						nodataView.setVisibility(View.VISIBLE);

					} else {
						nodataView.setVisibility(View.GONE);
					}

					for (int i = 0; i < managerUserListReturn.getItems().size(); i++) {
						allitemsList.add(managerUserListReturn.getItems()
								.get(i));
					}

					// A total below 20 switches load-more off. Otherwise it stays on and the
					// listener is installed again on each success.
					if (managerUserListReturn.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									public void onLoadMore() {

										if (CSTNet
												.getNetType(getApplicationContext()) == 0) {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.neterror),
													Toast.LENGTH_SHORT).show();
										} else {
											if (!busy) {
												busy = true;
												// index++ runs before the thread starts, so run()
												// reads the incremented page.
												index++;
												requestThread = new RequestThread();
												new Thread(requestThread)
														.start();
												handler = new UIHandler();
												ontoprefresh = false;
												onbottomrefresh = true;
											}
										}

									}
								});
					}

					// Once any load-more has happened, the adapter wraps the whole accumulated
					// list. Before that it wraps only the latest page.
					if (onbottomrefresh) {
						adapter = new ContactsAdapter(
								SaleManagerRankCustomListActivity.this,
								allitemsList, "xiaoshou");
						mCustomListView.setAdapter(adapter);
						// The scroll target is the accumulated count minus the reported total. For
						// example, 40 items with a total of 20 selects row 20.
						mCustomListView.setSelection(allitemsList.size()
								- managerUserListReturn.getTotal());
					} else {
						adapter = new ContactsAdapter(
								SaleManagerRankCustomListActivity.this,
								managerUserListReturn.getItems(), "xiaoshou");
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
				}
				break;
			}
			case 30: {
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				// Same rollback as a rejected reply: the footer is closed and the failed page
				// number is given back.
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					if (index > 1)
						index--;
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default: {
				break;
			}
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The toolbar back button goes through goBack.
		case com.baidu.navisdk.R.style.ListView_defListItem:
			goBack();
			break;
		case R.id.clearcontent:
			signView.setVisibility(View.GONE);

			SharedPreferences sprefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor e = sprefs.edit();
			// commit writes the flag synchronously, so the hint stays hidden on later launches.
			e.putBoolean("salemanagerguestfirst", true);
			e.commit();
			break;
		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Consuming the back key routes back through goBack, just like the toolbar button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void goBack() {
		// onBackPressed finishes the activity, so onPause and its transition choice still run.
		onBackPressed();
	}
}
