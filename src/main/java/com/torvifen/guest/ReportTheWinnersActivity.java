/*
 * Shows a paged list of winner entries for one report, with a header search box that filters the
 * loaded entries by name. initData reads the report parameters from the launching intent and
 * starts a RequestThread. That thread posts the selected page to a server, parses the reply into
 * winnerReturn, and sends message 4 to UIHandler on success or 30 on any exception. The handler
 * appends each page to allitemsList and name, rebuilds the adapter and wires load-more to fetch
 * the next page. The busy flag keeps only one request in flight, and index holds the current page
 * number starting at 1.
 */
package com.torvifen.guest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.model.WinnerItem;
import com.torvifen.model.WinnerReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.torvifen.widget.ListviewInListview.NestListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportTheWinnersActivity extends Activity {
	private ImageButton goback;
	/**
	 * Set before a request thread starts and cleared by the handler on either result, so a second
	 * initData or load-more call is ignored while a request is pending.
	 */
	private boolean busy;
	private RequestThread requestThread;
	private UIHandler handler;
	private ProgressBar progressBar;
	/**
	 * ontoprefresh makes the handler clear allitemsList before adding the next page;
	 * onbottomrefresh marks a load-more request, whose index is rolled back if it fails.
	 */
	private boolean ontoprefresh, onbottomrefresh;
	private String indexReport;
	private TextView noData;
	private String reportType;
	private SaleReportUserReportItem reportListItem;
	private String rtype;
	private String stype;

	private NestListAdapter adapter;

	private CustomListView mCustomListView;
	private boolean gotoNext = false;
	/**
	 * Page number sent as the page parameter; it starts at 1, is incremented before each load-more
	 * and is decremented again when that request fails.
	 */
	private int index = 1;
	/**
	 * Every entry loaded so far, in page order; the search filter indexes it in step with the name
	 * list.
	 */
	public ArrayList<WinnerItem> allitemsList = new ArrayList<WinnerItem>();
	public ArrayList<WinnerItem> topitemsList = new ArrayList<WinnerItem>();
	public ArrayList<WinnerItem> bottomitemsList = new ArrayList<WinnerItem>();

	private InputMethodManager imm;
	private View listview_header_title_view;
	private View searchView;
	private EditText search;
	private Button btn_clear;
	private WinnerReturn winnerReturn;
	private MainReturn returnResult;
	
	private View nodataView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportthewinners);

		goback = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		noData = (TextView)findViewById(R.id.reply_item_empty);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		listview_header_title_view = LayoutInflater.from(this).inflate(
				R.layout.listview_header_searchview, null);
		searchView = listview_header_title_view.findViewById(R.id.search_view);
		search = (EditText) listview_header_title_view
				.findViewById(R.id.editTextsearch);
		btn_clear = (Button) listview_header_title_view
				.findViewById(R.id.btn_clear);

		search.addTextChangedListener(watcher);

		search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the search view on any focus change, whether focus is gained or lost.
				searchView.setVisibility(View.INVISIBLE);

			}
		});
		btn_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the text is cleared; clearing the text runs the
				// watcher's empty branch, which restores the full list.
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				search.setText("");
			}
		});

		mCustomListView = (CustomListView) findViewById(R.id.winnerlistview);
		mCustomListView.addHeaderView(listview_header_title_view);
		// Pull-to-refresh stays off; only load-more is enabled later, once a reply's total is at
		// least 20.
		mCustomListView.setCanRefresh(false);
		mCustomListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
					}
				});
		initData();
	}

	// 读取传入参数并请求第一页数据
	public void initData() {
		// Each extra is read through getExtras(), so the intent must carry a bundle; RequestThread
		// later reads aid, date, indexreport, reporttype and stype from these fields.
		returnResult = (MainReturn)getIntent().getExtras().getSerializable("returnResult");
		indexReport = getIntent().getExtras().getString("indexreport");
		reportListItem = (SaleReportUserReportItem) getIntent().getExtras()
				.getSerializable("saleReportUserReportItem");
		reportType = getIntent().getExtras().getString("reporttype");
		rtype = getIntent().getExtras().getString("rtype");
		stype = getIntent().getExtras().getString("stype");
		// A network type of 0 from CSTNet is treated as no connection: no request starts and only
		// a toast is shown.
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
		// RequestThread sends its result only if handler is non-null at that moment, so the
		// handler is read when the request finishes rather than when it starts.
		handler = new UIHandler();
	}
	
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			search.requestFocus();

			// Filtering restarts from an empty list on every text change.
			tempfriendList.clear();

			String temp = s.toString();
			if (temp.trim().length() > 0) {
				btn_clear.setVisibility(View.VISIBLE);
				// 按姓名筛选，匹配的项加入 tempfriendList
				for (int i = 0; i < name.size(); i++) {
					// name and allitemsList are appended together in the handler, so name entry i
					// belongs to allitemsList entry i; null names never match.
					if(name.get(i)!=null){
						if (name.get(i).contains(temp.trim())) {
							tempfriendList.add(allitemsList.get(i));
	
						}
	
					}
				}
				adapter = new NestListAdapter(ReportTheWinnersActivity.this, tempfriendList, returnResult, indexReport);
				mCustomListView.setAdapter(adapter);
				// While filtering, load-more is finished and turned off, so a page fetch cannot
				// append to the filtered view.
				mCustomListView.onLoadMoreComplete();
				mCustomListView.setCanLoadMore(false);
			} else {
				// Cleared text restores the full list only after a first reply has arrived;
				// load-more returns only when the reply total is 20 or more, e.g. a total of 12
				// leaves it off.
				if (winnerReturn != null) {
					adapter = new NestListAdapter(ReportTheWinnersActivity.this, allitemsList,returnResult, indexReport);
					mCustomListView.setAdapter(adapter);
					if(winnerReturn.getTotal()<20){
						mCustomListView.setCanLoadMore(false);
					}else{
						mCustomListView.setCanLoadMore(true);
					}
					btn_clear.setVisibility(View.INVISIBLE);
					searchView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			search.requestFocus();
			// Keeps the cursor at the end of the text after each edit.
			search.setSelection(s.length());
		}
	};
	private ArrayList<WinnerItem> tempfriendList = new ArrayList<WinnerItem>();
	private ArrayList<String> name = new ArrayList<String>();


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Slides left when the adapter reports navigation to a next screen, otherwise slides
		// right; the flag is then reset so the next pause starts from false.
		if (adapter != null && adapter.getGoToNext()) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		if (adapter != null) {
			adapter.setGoToNext(false);
		}
	}
	
	class RequestThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=lot&code=list";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("time", reportListItem.getDate()));
				// The type parameter is 1 when indexReport is xiaoshoureport and 2 for any other
				// value.
				if (indexReport.equals("xiaoshoureport")) {
					parames.add(new BasicNameValuePair("type","1"));
				}else{
					parames.add(new BasicNameValuePair("type","2"));
				}
				parames.add(new BasicNameValuePair("rtype",reportType));
				parames.add(new BasicNameValuePair("stype",stype));
				parames.add(new BasicNameValuePair("page", index+""));
				// Any exception from posting or parsing becomes message 30 carrying the exception
				// text; finally sends whichever message was built.
				String temp = Netlibrary.PostData2Url(api, parames);
				winnerReturn = JsonHelper.toWinnerReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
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
				progressBar.setVisibility(View.GONE);
				// A reply counts as success only when sys is present and its ret is 100; otherwise
				// a request-error toast is shown and a load-more request is undone.
				if (winnerReturn.getSys() != null && 100 == winnerReturn.getSys().getRet()) {
					if (ontoprefresh) {
						allitemsList.clear();
					}
					// The empty-data label shows only when the first page has no items; an empty
					// later page hides it.
					if(winnerReturn.getItems().size()==0&&index==1){
						noData.setVisibility(View.VISIBLE);
					}else{
						noData.setVisibility(View.GONE);
					}
					for (int i = 0; i < winnerReturn.getItems().size(); i++) {
						name.add(winnerReturn.getItems().get(i).getName());
						allitemsList.add(winnerReturn.getItems().get(i));
					}
					if(winnerReturn.getTotal()<20){
						mCustomListView.setCanLoadMore(false);
					}else{
						mCustomListView.setCanLoadMore(true);
						// The listener is set again on each reply whose total is 20 or more; it
						// flags an appending request, advances index and starts a new
						// RequestThread with a fresh UIHandler.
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
										index++;
										requestThread = new RequestThread();
										new Thread(requestThread).start();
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
					// An appended page rebuilds the adapter over all entries and scrolls to
					// allitemsList.size() minus getTotal(); for example, 40 loaded entries and a
					// total of 20 give position 20. Otherwise the adapter shows only this reply's
					// items, scrolled to the top.
					if (onbottomrefresh) {
						adapter = new NestListAdapter(ReportTheWinnersActivity.this, allitemsList,returnResult, indexReport);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size()-winnerReturn.getTotal());
					} else {
						adapter = new NestListAdapter(ReportTheWinnersActivity.this, winnerReturn.getItems(),returnResult, indexReport);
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
					if (onbottomrefresh) {
						index--;
						mCustomListView.onLoadMoreComplete();
					}
				}
				break;
			// A failed connection clears busy and, for a load-more, returns index to the page that
			// last loaded, e.g. from 3 back to 2.
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (onbottomrefresh) {
					index--;
					mCustomListView.onLoadMoreComplete();
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}
	}
}
