/*
 * Shows a searchable list of picture-and-text items fetched page by page from a server, and hands
 * the picked item's title, picture URL, description and id back to the caller as the activity
 * result. onCreate builds the views, then initData starts a RequestThread. That thread posts the
 * page number and optional aid, parses the reply into tuwenListReturn and messages UIHandler with
 * what 4 on success or 30 on failure. The handler appends each page to name and allitemsList,
 * which the search watcher filters by title. The busy flag and index are shared between the worker
 * and the handler, so only one request runs at a time and a failed load-more page is asked for
 * again.
 */
package com.torvifen.home.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.adapter.TuwenAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseService;
import com.torvifen.model.MainReturn;
import com.torvifen.model.TuwenReturn;
import com.torvifen.model.TuwenReturn.TuwenEntity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TuwenActivity extends Activity {
	public static boolean isForeground = false;

	private ProgressBar progressBar;
	private TuwenReturn tuwenListReturn;
	/**
	 * True while a request is in flight; it is set before a RequestThread starts and cleared in
	 * both handler cases, so neither initData nor onLoadMore starts a second request.
	 */
	private boolean busy;
	private UIHandler handler;
	private RequestThread requestThread;
	private CustomListView mCustomListView;
	private EditText search;// 搜索模糊查询
	private TuwenAdapter adapter;
	/**
	 * Filtered results for the current search text, rebuilt from scratch on every text change.
	 */
	private ArrayList<TuwenEntity> tempfriendList = new ArrayList<TuwenEntity>();
	/**
	 * Filled in lockstep with allitemsList, so index i in one matches index i in the other; the
	 * watcher tests titles here and takes the item from allitemsList.
	 */
	private ArrayList<TuwenEntity> name = new ArrayList<TuwenEntity>();
	public ArrayList<TuwenEntity> allitemsList = new ArrayList<TuwenEntity>();
	
	private TextView newmessageTV;
	
	private InputMethodManager imm;
	private Button btn_clear;
	private View searchView;
	protected View tabxiaoshouView;

	/**
	 * Chooses how the handler rebinds the list: true after a load-more request, so the whole
	 * accumulated list is shown instead of the single page.
	 */
	private boolean onbottomrefresh;
	private boolean ontoprefresh;
	
	private View listview_header_title_view;
	protected View tabshouhouView;
	protected Activity mActivity;
	private TextView noData;
	private View nodataView;
	private MainReturn returnResult;
	/**
	 * Page number sent with each request, starting at 1; it is incremented before a load-more
	 * request and decremented again when that request fails.
	 */
	private int index=1;
	
	LayoutInflater mInflater;
	private final String mPageName = "ChatMessageListFragment";
	private boolean gotoNext = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.nsdk_layout_rg_ui_layout);
		
		// 获取LayoutInflater
		mInflater = LayoutInflater.from(this);
		
		View button = this.findViewById(R.style.ListView_defListItem);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TuwenActivity.this.finish();
			}
		});

		TextView headTitle = (TextView) this.findViewById(R.style.AppBaseTheme);
		headTitle.setText("发送图文");
		initView();
		initData();
	}


	public void initView() {
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		nodataView = findViewById(com.torvifen.managerclient.R.id.nodata_view);
		noData = (TextView) findViewById(com.torvifen.managerclient.R.id.reply_item_empty);
		
		listview_header_title_view = mInflater
				.inflate(com.torvifen.managerclient.R.layout.listview_header_searchview, null);
		searchView = listview_header_title_view.findViewById(com.torvifen.managerclient.R.id.search_view);
		search = (EditText) listview_header_title_view
				.findViewById(com.torvifen.managerclient.R.id.editTextsearch);
		btn_clear = (Button) listview_header_title_view
				.findViewById(com.torvifen.managerclient.R.id.btn_clear);
		
			search.addTextChangedListener(watcher);
			search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// 焦点变化时隐藏搜索提示
					searchView.setVisibility(View.INVISIBLE);
				}
			});
			
			btn_clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the keyboard before clearing; clearing the text fires the watcher,
					// which restores the full list.
					if (imm != null && imm.isActive())
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					search.setText("");
				}
			});
	
	
		
		mCustomListView = (CustomListView) findViewById(com.torvifen.managerclient.R.id.callListView);
		mCustomListView.addHeaderView(listview_header_title_view);
		// Pull-to-refresh is off; only load-more paging, switched on by the handler, fetches
		// further pages.
		mCustomListView.setCanRefresh(false);
		
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View v,
					final int position, long id) {
				new AlertDialog.Builder(TuwenActivity.this)
				.setMessage("确认发送吗?")
				.setTitle("提示")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// The item is looked up through the list's own adapter, which accounts for
						// the search header that occupies position 0.
						TuwenEntity valueEntity = (TuwenEntity) parent.getAdapter().getItem(position);
						Intent intent = new Intent();
						intent.putExtra("title", valueEntity.getTitle());
						intent.putExtra("picurl", valueEntity.getPicurl());
						intent.putExtra("description", valueEntity.getDescription());
						intent.putExtra("id", valueEntity.getId());
						// The caller receives these four extras with RESULT_OK; cancelling only
						// dismisses the dialog and keeps this screen open.
						setResult(RESULT_OK, intent);
						finish();
					}

				}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}

						}).show();
			}
		});

		progressBar = (ProgressBar) this.findViewById(com.torvifen.managerclient.R.id.login_processbar);
		CSTSQLiteDateBaseService.getInstance(this);
		
	}

	public void initData() {

		Intent intent = this.getIntent();
		returnResult = (MainReturn) intent.getSerializableExtra("returnResult");
		
		// With no network (type 0) nothing is requested, handler stays null and the progress bar
		// never shows.
		if (CSTNet.getNetType(this) != 0) {
			handler = new UIHandler();
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		}
	}

	class RequestThread implements Runnable {

		@Override
		public void run() {
			// Exactly one message leaves from finally: what 4 on success, or what 30 with the
			// exception text in obj, as long as handler has been set.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=message&code=infomsg";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// aid is sent only when the caller passed a returnResult; page is always sent.
				if (returnResult != null){
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
				}
				parames.add(new BasicNameValuePair("page", index + ""));
				String temp = Netlibrary.PostData2Url(api, parames);
				// Stored in a field from the worker thread; the handler reads it once it receives
				// what 4.
				tuwenListReturn = JsonHelper
						.toTuWenReturn(temp);
				msg.what = 4;

			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				if (handler != null)
					handler.sendMessage(msg);
			}
		}

	}

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 搜索框内容有所变化的时候触发此事件
			search.requestFocus(); // 默认搜索框获得焦点
			tempfriendList.clear();
			String temp = s.toString();
			// Matching is a plain substring test on the trimmed text, and items with a null title
			// are skipped.
			if (temp.trim().length() > 0) {
				btn_clear.setVisibility(View.VISIBLE);
				for (int i = 0; i < name.size(); i++) {
					if (name.get(i).getTitle() != null
							&& name.get(i).getTitle().contains(temp.trim())) {
						// Taken from allitemsList at the same index, because name and allitemsList
						// are filled together.
						tempfriendList.add(allitemsList.get(i));
					}
				}
				adapter = new TuwenAdapter(TuwenActivity.this,
						tempfriendList);
				mCustomListView.setAdapter(adapter);
				mCustomListView.onLoadMoreComplete();
				// Load-more is switched off while filtering, so no new page is appended to search
				// results.
				mCustomListView.setCanLoadMore(false);
			} else {
				// Empty text restores the full list, but only once a reply has been parsed; before
				// that the current adapter stays.
				if (tuwenListReturn != null) {
					adapter = new TuwenAdapter(TuwenActivity.this,
							allitemsList);
					mCustomListView.setAdapter(adapter);
					// Same threshold as the handler: a total below 20 turns off load-more.
					if (tuwenListReturn.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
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
			// 输入文本之前的状态

		}

		@Override
		public void afterTextChanged(Editable s) {
			// 输入文本之后的状态
			search.requestFocus(); // 默认搜索框获得焦点
			Editable etext = search.getText();
			int position = etext.length();
			Selection.setSelection(etext, position); // 保持光标在最后
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported in pairs under mPageName, in onResume and onPause.
		MobclickAgent.onPageStart(mPageName); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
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
				// busy is cleared first, so a later load-more can start even if this reply is
				// rejected.
				busy = false;
				progressBar.setVisibility(View.GONE);
				// A reply counts as successful only when its sys block exists and ret is 100;
				// anything else shows the request-error toast.
				if (tuwenListReturn.getSys() != null
						&& 100 == tuwenListReturn.getSys().getRet()) {
					// The empty view shows only when the first page is empty; an empty later page
					// keeps the existing rows.
					if (tuwenListReturn.getTuwenEntities().size() == 0
							&& index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					for (int i = 0; i < tuwenListReturn.getTuwenEntities()
							.size(); i++) {
						name.add(tuwenListReturn.getTuwenEntities()
								.get(i));
						allitemsList.add(tuwenListReturn
								.getTuwenEntities().get(i));
					}

					if (tuwenListReturn.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						// The load listener is installed each time a page with a total of 20 or
						// more arrives; it increments index and starts the next page request.
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									@Override
									public void onLoadMore() {
										if (CSTNet.getNetType(TuwenActivity.this) != 0) {
											if (!busy) {
												busy = true;
												handler = new UIHandler();
												ontoprefresh = false;
												onbottomrefresh = true;
												index++;
												requestThread = new RequestThread();
												new Thread(requestThread)
														.start();

											}
										} else {
											Toast.makeText(
													TuwenActivity.this,
													getString(com.torvifen.managerclient.R.string.neterror),
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}

					// After a load-more, the whole accumulated list is rebound and the view is
					// moved to allitemsList.size() minus total; for example, 40 items with a total
					// of 20 selects position 20.
					if (onbottomrefresh) {
						adapter = new TuwenAdapter(TuwenActivity.this,
								allitemsList);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size()
								- tuwenListReturn.getTotal());
					} else {
						// On the first load only that page's entities are bound, scrolled to the
						// top.
						adapter = new TuwenAdapter(TuwenActivity.this,
								tuwenListReturn.getTuwenEntities());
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
					Toast.makeText(TuwenActivity.this,
							getString(com.torvifen.managerclient.R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					// A failed load-more rolls index back, so the next scroll asks for the same
					// page again.
					if (onbottomrefresh && !ontoprefresh) {
						index--;
						mCustomListView.onLoadMoreComplete();
					}
				}
				break;

			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (onbottomrefresh && !ontoprefresh) {
					index--;
					mCustomListView.onLoadMoreComplete();
				}
				// obj holds the exception message, which may be null; String.valueOf then shows
				// the text "null".
				Toast.makeText(TuwenActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
