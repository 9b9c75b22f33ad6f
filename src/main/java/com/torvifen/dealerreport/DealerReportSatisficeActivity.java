/*
 * Shows a paged list of satisfaction comments for a dealer report. The list is fetched by HTTP
 * POST on a worker thread and handed to the UI thread through a Handler. initData, pull-to-refresh
 * and load-more each start a RequestThread, which posts parameters built from shared fields (aid,
 * report item, type, index). It stores the parsed result in satisficeReturn and sends message 4,
 * or 30 on an exception. UIHandler reads that shared result, fills allitemsList, rebuilds the
 * adapter and ends the list's refresh or load-more state. The busy flag lets only one request
 * start at a time, and the popup filter resets paging and the list before fetching again.
 */
package com.torvifen.dealerreport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.adapter.DealerReportSatisficeAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.DealerReportSatisficeItem;
import com.torvifen.model.DealerReportSatisficeReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.torvifen.view.CustomListView.OnLoadMoreListener;
import com.torvifen.view.CustomListView.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DealerReportSatisficeActivity extends Activity implements OnClickListener{

	private boolean gotoNext=false;
	private String aid;
	private ImageButton gobackButton;
	private View nodataView;;
	private TextView historytv;
	/**
	 * Set true when a request starts and cleared only in UIHandler, so initData, refresh and
	 * load-more start nothing while a request is running.
	 */
	private boolean busy;
	/**
	 * 1-based page number sent as "page". Refresh and a filter change reset it to 1, load-more
	 * increments it, and a failed load-more steps it back.
	 */
	private int index = 1;
	private UIHandler handler;
	private View listview_header_title_view;
	private CustomListView mCustomListView;
	private RequestThread requestThread;
	private DealerReportSatisficeAdapter adapter;
	private ProgressBar progressBar;
	/**
	 * These record which gesture started the current request. Refresh sets only ontoprefresh,
	 * load-more clears it and sets onbottomrefresh, and initData leaves both as they were.
	 */
	private boolean ontoprefresh;
	private boolean onbottomrefresh;
	private DealerReportSatisficeReturn satisficeReturn;
	/**
	 * Items gathered across pages. Every adapter is built over this same list, so clearing it
	 * empties what the list shows.
	 */
	public ArrayList<DealerReportSatisficeItem> allitemsList = new ArrayList<DealerReportSatisficeItem>();
	private SaleReportUserReportItem reportListItem;
	private String reportType, stype;
	/**
	 * Comment filter sent as "type": -1 for the first popup entry, and 0, 1 or 2 for the other
	 * three.
	 */
	private int type=-1;
	
	private TextView title;
	private RelativeLayout topselectionType;
	private PopupWindow mPopupWindow;
	private int selectionType=0;
	private TextView allcomment,goodcomment, midcomment,badcomment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealerreportsatisfice);
		this.initView();
		this.initData();	
	}
	
	private void initView() {
		// The launching intent must carry extras; without them getExtras() returns null and these
		// reads throw.
		aid = getIntent().getExtras().getString("aid");
		reportListItem = (SaleReportUserReportItem) getIntent().getExtras().getSerializable("saleReportUserReportItem");
		reportType = getIntent().getExtras().getString("reporttype");
		stype = getIntent().getExtras().getString("stype");
		
		topselectionType = (RelativeLayout) findViewById(R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		gobackButton = (ImageButton) findViewById(R.id.goback);
		gobackButton.setOnClickListener(this);
		nodataView = findViewById(R.id.nodata_view);
		progressBar =(ProgressBar) findViewById(R.id.login_processbar);
		// Header row added to the list; its history_text view later shows the satisfaction figure
		// from each successful response.
		listview_header_title_view = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.listview_header_titleview, null);
		historytv = (TextView) listview_header_title_view.findViewById(R.id.history_text);
		mCustomListView = (CustomListView)findViewById(R.id.callListView);
		mCustomListView.addHeaderView(listview_header_title_view);
		
		mCustomListView.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				int nettype = CSTNet.getNetType(getApplicationContext());
				if (nettype == 0) {
					Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
				} else {
					if (busy == false) {
						busy = true;
						// Refresh always restarts at page 1; the handler then clears the list
						// before adding the new page.
						index = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
						handler = new UIHandler();
						ontoprefresh = true;
					}
				}
			}
		});
		
		mCustomListView.setOnItemClickListener(new OnItemClickListener() { 
			  public void onItemClick(AdapterView<?> parent, View view,int position, long id) { 
			  } 
		});
	}

	/**
	 * Used for the first load and for filter changes. When the network type is 0 it only shows a
	 * toast and leaves busy false. The progress bar shown here is hidden again only by the
	 * handler.
	 */
	public void initData() {
		int nettype = CSTNet.getNetType(this);
		if (nettype == 0) {
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		} else {
			if(busy==false){
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
				handler = new UIHandler();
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
		
		// Picks the exit animation: the adapter's go-to-next flag selects the slide-left pair,
		// otherwise the slide-right pair. The flag is then cleared, so the next pause uses
		// slide-right unless it is set again.
		if(adapter != null && adapter.getGoToNext() == true){
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		}else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		if(adapter != null){
			adapter.setGoToNext(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			goBack();
			break;
		case R.id.xiaoshou_top_selection_type:
			initPopWindow(this.getApplicationContext(), v);
			break;		
		// Each popup entry sets the title, closes the popup and sets the filter type. It then
		// resets to page 1, empties the shared list under a fresh adapter and fetches again. If a
		// request is already running, initData starts nothing and the list stays empty.
		case R.id.selection_one:
			title.setText("销售点评");
			mPopupWindow.dismiss();
			type = -1;
			index = 1;
			allitemsList.clear();
			adapter = new DealerReportSatisficeAdapter(DealerReportSatisficeActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();	
			break;
		case R.id.selection_two:
			title.setText("好评");
			mPopupWindow.dismiss();
			type = 0;
			index = 1;
			allitemsList.clear();
			adapter = new DealerReportSatisficeAdapter(DealerReportSatisficeActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();	
			
			break;
		case R.id.selection_three:
			title.setText("中评");
			mPopupWindow.dismiss();
			type = 1;
			index = 1;
			allitemsList.clear();
			adapter = new DealerReportSatisficeAdapter(DealerReportSatisficeActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();	
			
			break;
		case R.id.selection_four:
			title.setText("差评");
			mPopupWindow.dismiss();
			type = 2;
			index = 1;
			allitemsList.clear();
			adapter = new DealerReportSatisficeAdapter(DealerReportSatisficeActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();			
			break;
		}
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The back key is consumed and routed through goBack; every other key gets default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	private void goBack() {
		this.onBackPressed();
	}
	
	/**
	 * Builds a new popup on each tap of the top bar. This activity listens to its four entries, so
	 * their clicks come back into onClick.
	 */
	private void initPopWindow(Context context, View v){
		View view = LayoutInflater.from(context).inflate(R.layout.comment_selection_pop, null);
		mPopupWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A transparent background drawable is set so that touches outside the popup can dismiss
		// it.
		ColorDrawable dw = new ColorDrawable(0x00);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);

		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(v, 0,0);
			mPopupWindow.setFocusable(false);
		}
		allcomment = (TextView) view.findViewById(R.id.selection_one);
		allcomment.setOnClickListener(this);
		goodcomment = (TextView) view.findViewById(R.id.selection_two);
		goodcomment.setOnClickListener(this);
		midcomment = (TextView) view.findViewById(R.id.selection_three);
		midcomment.setOnClickListener(this);
		badcomment = (TextView) view.findViewById(R.id.selection_four);
		badcomment.setOnClickListener(this);
	}
	
	class RequestThread implements Runnable {
		/**
		 * Runs off the UI thread and reads aid, type and index as they are when it runs. It writes
		 * satisficeReturn, which UIHandler reads after message 4.
		 */
		@Override
		public void run() {
			
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=comment&code=sinfo";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				
				parames.add(new BasicNameValuePair("aid", aid));
				// time, rtype and stype are sent only when the intent carried a report item.
				if(reportListItem != null){
					parames.add(new BasicNameValuePair("time", reportListItem.getDate()));
					parames.add(new BasicNameValuePair("rtype", reportType));
					parames.add(new BasicNameValuePair("stype", stype));
				}
				parames.add(new BasicNameValuePair("type", type+""));
				parames.add(new BasicNameValuePair("page", index+""));
				String temp =  Netlibrary.PostData2Url(api, parames);
				satisficeReturn = JsonHelper.toDealerReportSatisficeReturn(temp);
				// Message 4 means a parsed response; 30 in the catch means any exception during
				// the post or parse.
				msg.what = 4;
			} catch (Exception e) {
				// The exception text rides in obj, though the handler shows a fixed string
				// instead.
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// The message is sent only when a handler has been assigned.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Created with the no-argument constructor on the UI thread, so handleMessage runs there and
	 * may touch views.
	 */
	class UIHandler extends Handler {

		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				busy = false;
				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				// A response counts as success only when sys is present and its ret equals 100.
				// Otherwise the active gesture is ended and a failed load-more rolls the page
				// back, e.g. index 3 becomes 2 while index 1 stays 1.
				if (satisficeReturn.getSys() == null
						|| 100 != satisficeReturn.getSys().getRet()) {
					Toast.makeText(getApplicationContext(),  getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						if (index > 1)
							index--;
					}
				} else {
					historytv.setText("满意度"+ satisficeReturn.getHper());	
					// The empty view appears only when page 1 has no items; an empty later page
					// keeps the existing rows.
					if (satisficeReturn.getItems().size() == 0 && index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					
					// Refresh replaces the rows; any other request appends to them.
					if(ontoprefresh){
						allitemsList.clear();
					}
					
					for(int i=0 ; i<satisficeReturn.getItems().size() ; i++){
						allitemsList.add(satisficeReturn.getItems().get(i));
					}
					
					// Load-more is enabled only when the reported total is at least 20. For
					// example, a total of 12 disables it, while 20 enables it and installs a
					// listener that requests index + 1.
					if (satisficeReturn.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new OnLoadMoreListener() {
							public void onLoadMore() {
								int nettype = CSTNet.getNetType(getApplicationContext());
								if (nettype == 0) {
									Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
								} else {
									if (busy == false) {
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
					
					// The adapter is rebuilt over the same list each time. After load-more, the
					// selection is set from the list size minus the reported total; in any other
					// case the list scrolls to the top.
					if (onbottomrefresh) {
						adapter = new DealerReportSatisficeAdapter(DealerReportSatisficeActivity.this, allitemsList);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size() - satisficeReturn.getTotal());
					} else {
						adapter = new DealerReportSatisficeAdapter(
								DealerReportSatisficeActivity.this, allitemsList);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(0);
					}

					// Refresh and load-more indicators are ended only after the new rows are in
					// the adapter.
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
				
			case 30:
				// allow a new request after a failed one
				busy = false;
				if (progressBar != null)
					progressBar.setVisibility(View.INVISIBLE);
				if (ontoprefresh) {
					mCustomListView.onRefreshComplete();
				}
				// A failed load-more restores the previous page number, the same as a non-100
				// status in case 4.
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					if (index > 1)
						index--;
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	}
	
}
