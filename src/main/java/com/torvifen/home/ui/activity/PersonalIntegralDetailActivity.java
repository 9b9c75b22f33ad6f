/*
 * Shows one person's points entries for a date range as a paged list. initData takes the InteGral
 * person, the MainReturn and the start and end dates from the intent, sets the title and range
 * text, and then requestData starts a RequestThread for page index. UIHandler appends each page's
 * items to allitemsList and rebuilds the adapter over that list. When the reply's total is 20 or
 * more it keeps load-more enabled, so the list's onLoadMore raises index and fetches the next
 * page. busy, index and onbottomrefresh are shared between the handler and that listener, and the
 * worker reads index when it builds the request.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.PersonalIntegralDetailListAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.InteGral;
import com.torvifen.model.IntegralListReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTHttpUrls;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 积分明细：所选人员在查询时间段内各项目的得分、次数和累计。
 */
public class PersonalIntegralDetailActivity extends Activity implements View.OnClickListener {

	private View gobackButton;
	private TextView titleTV;
	private TextView dateTV;
	private View nodataView;
	private ProgressBar progressBar;
	private CustomListView mCustomListView;

	private PersonalIntegralDetailListAdapter adapter;
	private RequestThread requestThread;
	private UIHandler handler;
	private boolean busy;
	/**
	 * Set once a load-more has been requested; after that, every reply also moves the selection
	 * and completes the load-more footer.
	 */
	private boolean onbottomrefresh;
	private IntegralListReturn ir;
	private MainReturn returnResult;
	private InteGral inteGral;
	private String searchStartDate;
	private String searchEndDate;
	private String roleCode;
	/**
	 * Accumulates every page received; the adapter always shows this whole list.
	 */
	private ArrayList<InteGral> allitemsList = new ArrayList<InteGral>();
	/**
	 * Page number sent to the server, starting at 1. It is raised before a load-more request and
	 * lowered again when that request fails, so a retry asks for the same page.
	 */
	private int index = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_integral_detail);
		initView();
		initData();
	}

	private void initView() {
		gobackButton = findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.title_txt);
		dateTV = (TextView) findViewById(R.id.date_text);
		nodataView = findViewById(R.id.nodata_view);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		// Pull-to-refresh is off; only load-more at the bottom is used.
		mCustomListView.setCanRefresh(false);
	}

	private void initData() {
		inteGral = (InteGral) getIntent().getExtras().getSerializable("inteGral");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		searchStartDate = getIntent().getExtras().getString("searchStartDate");
		searchEndDate = getIntent().getExtras().getString("searchEndDate");
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		roleCode = sprefs.getString("rolecode", "");
		// The title changes only when the person has a non-empty name; otherwise the layout's
		// title stays.
		if (inteGral.getName() != null && !inteGral.getName().equals("")) {
			titleTV.setText(inteGral.getName() + "的积分明细");
		}
		dateTV.setText("时间:" + searchStartDate + "至" + searchEndDate);
		requestData();
	}

	private void requestData() {
		// A new handler is made on the main thread for each request; the worker sends its result
		// to whichever handler the field holds when it finishes.
		handler = new UIHandler();
		if (CSTNet.getNetType(this) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBackPressed();
			break;
		default:
			break;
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
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	class RequestThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult.getAdvid()));
				parames.add(new BasicNameValuePair("menuid", roleCode));
				parames.add(new BasicNameValuePair("auid", inteGral.getAuid()));
				parames.add(new BasicNameValuePair("start", searchStartDate));
				parames.add(new BasicNameValuePair("end", searchEndDate));
				// Read on the worker thread, so index must change before the thread starts, as
				// onLoadMore does.
				parames.add(new BasicNameValuePair("page", index + ""));
				String temp = Netlibrary.PostData2Url(CSTHttpUrls.personalintegraldetail, parames);
				ir = JsonHelper.toIntegralListReturn(temp);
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
				progressBar.setVisibility(View.INVISIBLE);
				if (ir.getSys() != null && 100 == ir.getSys().getRet()) {
					// The no-data view appears only for an empty first page; an empty later page
					// keeps the rows already shown.
					if (ir.getItems().size() == 0 && index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					for (int i = 0; i < ir.getItems().size(); i++) {
						allitemsList.add(ir.getItems().get(i));
					}
					// A total below 20 turns load-more off; otherwise it stays on and a fresh
					// listener replaces the old one on every reply.
					if (ir.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								if (CSTNet.getNetType(getApplicationContext()) != 0) {
									if (!busy) {
										busy = true;
										handler = new UIHandler();
										onbottomrefresh = true;
										// Raised before the thread starts so that the worker
										// requests the next page.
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
					// The adapter is rebuilt over the whole accumulated list on every reply, which
					// puts the list back at its top, so the selection below is needed after a
					// load-more.
					adapter = new PersonalIntegralDetailListAdapter(PersonalIntegralDetailActivity.this,
							allitemsList, returnResult);
					mCustomListView.setAdapter(adapter);
					if (onbottomrefresh) {
						// Scrolls to the first row of the new page, e.g. 20 rows before and 20 new
						// gives 40 - 20 = 20.
						mCustomListView.setSelection(allitemsList.size() - ir.getItems().size());
						adapter.notifyDataSetChanged();
						mCustomListView.onLoadMoreComplete();
					}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						index -= 1;
					}
				}
				break;
			case 30:
				busy = false;
				progressBar.setVisibility(View.INVISIBLE);
				// The failed page is not kept; rows already in allitemsList stay shown.
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					index -= 1;
				}
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
