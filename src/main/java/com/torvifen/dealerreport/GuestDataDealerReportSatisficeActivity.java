/*
 * Shows a paged list of dealer satisfaction comments fetched from a server, with a popup that
 * switches the list between all comments and three subsets filtered by each item's pleased string.
 * onCreate reads the uid and a MainReturn from the launching intent, then initData starts a
 * RequestThread on a background thread. That thread stores its parsed result in the shared field
 * satisficeReturn and signals UIHandler with what 4 on success or 30 on failure. The handler runs
 * on the main thread, fills the four shared lists, rebuilds the adapter for the current
 * selectionType and finishes any pull-to-refresh or load-more. The busy flag stops a new request
 * from starting while one is running, and index holds the page number sent with each request.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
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
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GuestDataDealerReportSatisficeActivity extends Activity implements
        View.OnClickListener {
	private SaleReportUserReportItem reportListItem;
	private ImageButton gobackButton;
	private PopupWindow mPopupWindow;
	private TextView thedaytv;
	private TextView thismonthtv;
	private TextView historytv;
	private boolean gotoNext = false;
	private RelativeLayout topselectionType;
	private TextView title;
	private View nodataView;
	private ProgressBar progressBar;
	private CustomListView mCustomListView;
	private DealerReportSatisficeAdapter adapter;
	/**
	 * Set before a request starts and cleared by both handler branches; refresh, load-more and
	 * initData all skip starting a request while it is true.
	 */
	private boolean busy;
	/**
	 * Marks which gesture started the current request, so the handler knows whether to clear the
	 * lists and which list-view completion calls to make.
	 */
	private boolean ontoprefresh;
	private boolean onbottomrefresh;
	private RequestThread requestThread;
	private UIHandler handler;
	/**
	 * Page number sent as the page parameter, starting at 1; load-more raises it before
	 * requesting, and a failed load-more lowers it back.
	 */
	private int index = 1;
	private MainReturn returnResult;
	private String reportType;
	/**
	 * Written by the background thread and read by UIHandler once the message arrives; a success
	 * message carries no data of its own.
	 */
	private DealerReportSatisficeReturn satisficeReturn;
	private String uid;
	/**
	 * 0 for the full list and 1 to 3 for the subsets, matching the four popup choices; the handler
	 * uses it to pick which list backs the rebuilt adapter.
	 */
	private int selectionType = 0;
	private String stype;
	private View listview_header_title_view;
	private TextView allcomment,goodcomment,midcomment,badcomment;
	/**
	 * allitemsList holds every loaded item across pages; the other three each hold the items whose
	 * pleased string equals one fixed label, so an item with any other label appears only in
	 * allitemsList.
	 */
	public  ArrayList<DealerReportSatisficeItem> allitemsList = new ArrayList<DealerReportSatisficeItem>();
	public  ArrayList<DealerReportSatisficeItem> gooditemsList = new ArrayList<DealerReportSatisficeItem>();
	public  ArrayList<DealerReportSatisficeItem> miditemsList = new ArrayList<DealerReportSatisficeItem>();
	public  ArrayList<DealerReportSatisficeItem> baditemsList = new ArrayList<DealerReportSatisficeItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealerreportsatisfice);
		initView();
		initData();
	}

	private void initView() {
		// Both extras must be present; getExtras() or the lookups give null otherwise, and the
		// later dereferences fail.
		uid = getIntent().getExtras().getString("uid");
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		
		topselectionType = (RelativeLayout) findViewById(R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
		title = (TextView) findViewById(R.id.app_link);
		gobackButton = (ImageButton) findViewById(R.id.app_back);
		gobackButton.setOnClickListener(this);
		nodataView = findViewById(R.id.nodata_view);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		// The header layout is inflated here only to look up historytv.
		listview_header_title_view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_header_titleview, null);
		historytv = (TextView)listview_header_title_view.findViewById(R.id.history_text);
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A net type of 0 is treated as no connection; the user sees a toast and no
				// request starts.
				if (CSTNet.getNetType(getApplicationContext()) == 0) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.neterror), Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!busy) {
						busy = true;
						// A fresh handler is created for each request; RequestThread sends its
						// result only if handler is non-null.
						handler = new UIHandler();
						ontoprefresh = true;
						// Pull-to-refresh always restarts from page 1, and ontoprefresh tells the
						// handler to clear the four lists before adding the new page.
						index = 1;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				}
			}

		});
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					
			}

		});
	}

	
	public void initData() {
		if (CSTNet.getNetType(GuestDataDealerReportSatisficeActivity.this) == 0) {
			Toast.makeText(GuestDataDealerReportSatisficeActivity.this,
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		} else {
			// On first load neither refresh flag is set, so the handler adds page 1 without
			// clearing anything and shows the list from the top.
			if (!busy) {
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
		// When the adapter reports goToNext, the forward slide pair is used, otherwise the right
		// push pair; the flag is then cleared so it affects only this one pause.
		if (adapter != null && adapter.getGoToNext()) {
			overridePendingTransition(
					R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		if (adapter != null) {
			adapter.setGoToNext(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back:
			goBack();
			break;
			
		case R.id.xiaoshou_top_selection_type:
			initPopWindow(getApplicationContext(), v);
			break;
		// Each choice sets the title, closes the popup, records selectionType and rebinds the list
		// to the matching in-memory list without a new request, so only items from pages already
		// loaded are shown.
		case R.id.selection_one:
			title.setText("销售点评");
			mPopupWindow.dismiss();
			selectionType = 0;			
			adapter = new DealerReportSatisficeAdapter(GuestDataDealerReportSatisficeActivity.this, allitemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_two:
			title.setText("好评");
			mPopupWindow.dismiss();
			selectionType = 1;
			adapter = new DealerReportSatisficeAdapter(GuestDataDealerReportSatisficeActivity.this, gooditemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_three:
			title.setText("中评");
			mPopupWindow.dismiss();
			selectionType = 2;
			adapter = new DealerReportSatisficeAdapter(GuestDataDealerReportSatisficeActivity.this, miditemsList);
			mCustomListView.setAdapter(adapter);
			break;
		case R.id.selection_four:
			title.setText("差评");
			mPopupWindow.dismiss();
			selectionType = 3;
			adapter = new DealerReportSatisficeAdapter(GuestDataDealerReportSatisficeActivity.this, baditemsList);
			mCustomListView.setAdapter(adapter);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void goBack() {
		onBackPressed();

	}
	
	/**
	 * A new PopupWindow is built on every tap of the title bar, so mPopupWindow always refers to
	 * the latest one, and its four option views get this activity as their click listener.
	 */
	private void initPopWindow(Context mContext, View parent) {

		LayoutInflater factory = LayoutInflater.from(mContext);
		final View v = factory.inflate(R.layout.comment_selection_pop, null);

		mPopupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Setting a background drawable together with outside-touchable lets a tap outside the
		// window dismiss the popup.
		ColorDrawable dw = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		// The window was just created, so it is not yet showing, and this branch always drops it
		// down under the tapped view.
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(parent, 0, 0);
			mPopupWindow.setFocusable(false);
		}

		allcomment = (TextView) v.findViewById(R.id.selection_one);
		allcomment.setOnClickListener(this);
		goodcomment = (TextView) v.findViewById(R.id.selection_two);
		goodcomment.setOnClickListener(this);
		midcomment = (TextView) v.findViewById(R.id.selection_three);
		midcomment.setOnClickListener(this);
		badcomment = (TextView) v.findViewById(R.id.selection_four);
		badcomment.setOnClickListener(this);		
	}

	class RequestThread implements Runnable {
		@Override
		public void run() {
			String temp;
			// The message is sent in finally, so the handler hears back after both success and any
			// exception, and that is what clears busy.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=comment&code=sinfo";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// stype and rtype are fixed, aid comes from the MainReturn extra and page comes
				// from index; for example, index 2 sends page "2".
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("stype", "2"));
				parames.add(new BasicNameValuePair("rtype", "1"));
				parames.add(new BasicNameValuePair("uid", uid));
				parames.add(new BasicNameValuePair("page", new StringBuilder(String.valueOf(index)).toString()));
				temp = Netlibrary.PostData2Url(api, parames);
				satisficeReturn = JsonHelper.toDealerReportSatisficeReturn(temp);
				
				msg.what = 4;
			} catch (Exception e) {
				// On failure what is 30 and obj holds the exception message, though the handler
				// shows a fixed string instead.
				msg.obj = e.getMessage();
				msg.what = 30;
			}finally {
				if (handler != null)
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
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				// A missing sys block or a ret other than 100 counts as a failed request: the
				// refresh UI is finished and a load-more's page increment is undone.
				if (satisficeReturn.getSys() == null || 100 != satisficeReturn.getSys().getRet()) {
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
					}
					// Only a load-more that is not a pull refresh decrements index; for example,
					// if load-more raised index from 2 to 3, a failure returns it to 2, and the
					// next attempt asks for page 3 again.
					if (onbottomrefresh && !ontoprefresh) {
						index--;
					}
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					return;
				}
				else {
					// The empty view shows only when page 1 came back with no items; an empty
					// later page leaves it hidden.
					if (satisficeReturn.getItems().size() == 0 && index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					if(ontoprefresh){
						allitemsList.clear();
						gooditemsList.clear();
						miditemsList.clear();
						baditemsList.clear();
					}
					// Each item goes into allitemsList and into at most one subset, by exact label
					// match; equals is called on getPleasedString(), so that value must not be
					// null.
					for(int i=0;i<satisficeReturn.getItems().size();i++){
						allitemsList.add(satisficeReturn.getItems().get(i));
						if(satisficeReturn.getItems().get(i).getPleasedString().equals("好评")){
							gooditemsList.add(satisficeReturn.getItems().get(i));
						}
						if(satisficeReturn.getItems().get(i).getPleasedString().equals("中评")){
							miditemsList.add(satisficeReturn.getItems().get(i));
						}
						if(satisficeReturn.getItems().get(i).getPleasedString().equals("差评")){
							baditemsList.add(satisficeReturn.getItems().get(i));
						}
					}
					// Loading more is switched off when getTotal() is below 20; otherwise a
					// load-more listener is installed again on every successful response.
					if (satisficeReturn.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);					
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

									@Override
									public void onLoadMore() {
										if (CSTNet.getNetType(getApplicationContext()) == 0) {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.neterror),
													Toast.LENGTH_SHORT).show();
										} else {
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
										}
									}

								});
					}
					
					// After a load-more the adapter is rebuilt on the grown list and positioned at
					// list size minus getTotal(); for example, with 40 items in allitemsList and
					// getTotal() of 20 the list jumps to position 20.
					if (onbottomrefresh) {			
									
						if(selectionType == 0){
							adapter = new DealerReportSatisficeAdapter(GuestDataDealerReportSatisficeActivity.this, allitemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(allitemsList.size() - satisficeReturn.getTotal());
						}else if(selectionType == 1){
							adapter = new DealerReportSatisficeAdapter(GuestDataDealerReportSatisficeActivity.this, gooditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(gooditemsList.size() - satisficeReturn.getTotal());
						}else if(selectionType == 2){
							adapter = new DealerReportSatisficeAdapter(GuestDataDealerReportSatisficeActivity.this, miditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(miditemsList.size() - satisficeReturn.getTotal());
						}else if(selectionType == 3){
							adapter = new DealerReportSatisficeAdapter(GuestDataDealerReportSatisficeActivity.this, baditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(baditemsList.size() - satisficeReturn.getTotal());
						}								
					} else {
						// Otherwise, on first load or pull refresh, the list is shown from the
						// top; for selectionType 0 the adapter is built on this response's items.
						if(selectionType == 0){
							adapter = new DealerReportSatisficeAdapter(GuestDataDealerReportSatisficeActivity.this, satisficeReturn.getItems());
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}else if(selectionType == 1){
							adapter = new DealerReportSatisficeAdapter(GuestDataDealerReportSatisficeActivity.this, gooditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}else if(selectionType == 2){
							adapter = new DealerReportSatisficeAdapter(GuestDataDealerReportSatisficeActivity.this, miditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}else if(selectionType == 3){
							adapter = new DealerReportSatisficeAdapter(GuestDataDealerReportSatisficeActivity.this, baditemsList);
							mCustomListView.setAdapter(adapter);
							mCustomListView.setSelection(0);
						}								
					}										
					// Both flags can be true at once, because nothing here sets onbottomrefresh
					// back to false; in that case both completion calls run.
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
				// On a network or parse failure the cleanup matches the bad-ret case, but index is
				// decremented only for a pending load-more, and the toast uses linkerror instead
				// of requesterror.
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				if (ontoprefresh) {
					mCustomListView.onRefreshComplete();
				}
				if (onbottomrefresh && !ontoprefresh) {
					index--;
					mCustomListView.onLoadMoreComplete();
				}
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	}
}
