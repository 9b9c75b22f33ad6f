/*
 * Shows a paged list of price enquiries fetched from a server, and lets the user filter it by
 * status through a drop-down popup. Loading runs on a background RequestThread. It posts form
 * parameters, parses the reply into the shared ir field, and sends message 4 on success or 30 on
 * an exception to the current UIHandler. On the main thread, the handler clears the four lists on
 * a pull refresh, appends each item to the full list and to at most one status list, then rebuilds
 * the adapter for the filter held in selectionType. The busy flag lets only one request start at a
 * time, and index holds the page number sent to the server.
 */
package com.torvifen.saleworkbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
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

import com.torvifen.adapter.SuperSaleWorkBenchPriceEnquiryAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListReturn;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 功能：询价列表
 */

public class SuperSaleWorkBenchPriceEnquiryActivity extends Activity implements View.OnClickListener{

	/**
	 * True between onResume and onPause; it is public and static, so it can be read without an
	 * instance.
	 */
	public static boolean isForeground = false;

	private ImageButton gobackButton ;
	private UIHandler handler;
	private RequestThread requestThread;
	/**
	 * Blocks overlapping requests: it is set before a worker starts and cleared only in UIHandler
	 * for message 4 or 30, so a load requested while one is in flight is ignored.
	 */
	private boolean busy;

	/**
	 * Written by the worker thread and read by UIHandler after the message arrives; it holds only
	 * the most recent page.
	 */
	private SaleWorkBenchPriceEnquiryListReturn ir ;

	private CustomListView mCustomListView;

	private SuperSaleWorkBenchPriceEnquiryAdapter adapter;
	private ProgressBar progressBar;
	/**
	 * allitemsList collects every loaded item, while each of the other three holds the items whose
	 * status text matches one filter label, filled alongside it in UIHandler.
	 */
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> allitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> gooditemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> miditemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> baditemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();

	/**
	 * Marks which kind of load is running: ontoprefresh for pull-to-refresh, onbottomrefresh for
	 * load-more. The initial load sets neither, so its results are appended without clearing and
	 * no list indicator is completed.
	 */
	private boolean ontoprefresh;
	private boolean onbottomrefresh;
	/**
	 * One-based page number sent as the page parameter; reset to 1 on refresh, raised before
	 * load-more, and lowered again after a failed load-more.
	 */
	private int index = 1;
	private TextView noData;
	private TextView allcomment,goodcomment,midcomment,badcomment;
	private PopupWindow mPopupWindow;
	private RelativeLayout topselectionType;
	private TextView title;
	private String userid ;
	private String aid ;

	private View nodataView;

	/**
	 * 0 shows allitemsList, 1 gooditemsList, 2 miditemsList and 3 baditemsList; set from the popup
	 * and reused whenever a load rebuilds the adapter.
	 */
	private int selectionType = 0 ;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		isForeground = false;
		// && binds tighter than ||, so gotoNext alone picks the forward animation; for example,
		// with adapter null and gotoNext true, the slide-out pair is used.
		if(adapter!=null&&adapter.getGoToNext()||gotoNext){
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out); 
		}
		// The adapter's flag is cleared after use, so a later pause uses the backward animation
		// unless something sets it again.
		if (adapter!=null) {
			adapter.setGoToNext(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saleworkbenchpriceenquiry);
		initView() ;
		initData() ;
	}

	private boolean gotoNext = false ;
	private void initView() {
		// Both extras are read without a null check, so the launching intent must carry extras
		// holding returnResult and uid.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		userid = getIntent().getExtras().getString("uid");

		gobackButton = (ImageButton) findViewById(R.id.reply_back);
		gobackButton.setOnClickListener(this);


		nodataView = findViewById(R.id.nodata_view) ;

		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		topselectionType = (RelativeLayout) findViewById(R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
		title = (TextView) findViewById(R.id.reply_title);

		noData = (TextView) findViewById(R.id.reply_item_empty);
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(CSTNet.getNetType(getApplicationContext())==0){
					Toast.makeText(getApplicationContext(),getString(R.string.neterror), Toast.LENGTH_SHORT).show();
				} else{
					if (!busy) {
						busy = true;
						// A new handler is made on each refresh, before the thread starts. The
						// worker reads the handler field only when it finishes, so it reports to
						// whichever handler is current at that point.
						handler = new UIHandler();
						ontoprefresh = true;
						// A refresh restarts from the first page; the handler then clears all four
						// lists before appending.
						index = 1 ;
						requestThread = new RequestThread();
						new Thread(requestThread).start();
					}
				}
			}
		});

		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				gotoNext = true ;
				// The list position is reduced by one before indexing the adapter, so position 1
				// maps to adapter item 0.
				SaleWorkBenchPriceEnquiryListItem contact = (SaleWorkBenchPriceEnquiryListItem) adapter.getItem(arg2-1);

				Intent intent = new Intent(SuperSaleWorkBenchPriceEnquiryActivity.this,SuperAppointAndEnquiryDetailActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("reporttype", "priceenquiry");
				// The status string must parse as an integer, or Integer.valueOf throws
				// NumberFormatException.
				bundle.putInt("pricetype", Integer.valueOf(contact.getStatusString()));
				bundle.putString("remarks", "");
				bundle.putString("uid",userid);
				bundle.putInt("position", 0);

				bundle.putSerializable("saleWorkBenchPriceEnquiryListItem",contact);
				bundle.putSerializable("returnResult",returnResult);
				intent.putExtras(bundle);

				// The detail screen is started and this activity is finished, removing it from the
				// back stack; gotoNext was set first so that onPause picks the forward animation.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	public void initData() {
		// Created on the main thread; a Handler built with no looper binds to the calling thread's
		// looper, so handleMessage runs on the UI thread.
		handler = new UIHandler();
		if(CSTNet.getNetType(SuperSaleWorkBenchPriceEnquiryActivity.this)==0){
			Toast.makeText(SuperSaleWorkBenchPriceEnquiryActivity.this,getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		} else{
			if (!busy) {
				busy = true;
				// Only the initial load shows the progress bar; refresh and load-more leave it
				// hidden.
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.xiaoshou_top_selection_type:
				// A new popup is built on each tap of the title area.
				initPopWindow(getApplicationContext(), v);
				break;
			case R.id.selection_one:
				title.setText("全部");
				mPopupWindow.dismiss();
				selectionType = 0 ;
				// Choosing a filter only swaps the adapter onto an already-filled list; no request
				// is made.
				adapter = new SuperSaleWorkBenchPriceEnquiryAdapter(SuperSaleWorkBenchPriceEnquiryActivity.this,allitemsList);
				mCustomListView.setAdapter(adapter);
				break;
			case R.id.selection_two:
				title.setText("待处理");
				mPopupWindow.dismiss();
				selectionType = 1 ;
				adapter = new SuperSaleWorkBenchPriceEnquiryAdapter(SuperSaleWorkBenchPriceEnquiryActivity.this,gooditemsList);
				mCustomListView.setAdapter(adapter);
				break;
			case R.id.selection_three:
				title.setText("已报价");
				mPopupWindow.dismiss();
				selectionType = 2 ;
				adapter = new SuperSaleWorkBenchPriceEnquiryAdapter(SuperSaleWorkBenchPriceEnquiryActivity.this,miditemsList);
				mCustomListView.setAdapter(adapter);
				break;
			case R.id.selection_four:
				title.setText("无效询价");
				mPopupWindow.dismiss();
				selectionType = 3 ;
				adapter = new SuperSaleWorkBenchPriceEnquiryAdapter(SuperSaleWorkBenchPriceEnquiryActivity.this,baditemsList);
				mCustomListView.setAdapter(adapter);
				break;
			case R.id.reply_back:
				goBack();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed and routed through goBack, the same path as the back
			// button.
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		onBackPressed();
	}

	/**
	 * @description 筛选符合的条件
	 */
	private void initPopWindow(Context context ,View x) {
		View view = LayoutInflater.from(context).inflate(R.layout.comment_selection_pop, null);
		mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A fully transparent background together with setOutsideTouchable lets a touch outside
		// the popup dismiss it.
		ColorDrawable dw = new ColorDrawable(0x00);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(x, 0, 0);
			mPopupWindow.setFocusable(false);
		}
		allcomment = (TextView) view.findViewById(R.id.selection_one);
		allcomment.setText("全部");
		// Each option sends its click back to this activity's onClick, which matches on the view
		// id.
		allcomment.setOnClickListener(this);
		goodcomment = (TextView) view.findViewById(R.id.selection_two);
		goodcomment.setText("待处理");
		goodcomment.setOnClickListener(this);
		midcomment = (TextView) view.findViewById(R.id.selection_three);
		midcomment.setText("已报价");
		midcomment.setOnClickListener(this);
		badcomment = (TextView) view.findViewById(R.id.selection_four);
		badcomment.setText("无效询价");
		badcomment.setOnClickListener(this);
	}


	/**
	 * 获取询价列表
	 */
	class RequestThread implements Runnable {
		@Override
		public void run() {

			// One message is built per run and sent in finally, so every request ends with exactly
			// one message to the handler, and that message is what clears busy.
			Message msg = new Message();

			try {
				String api = "http://203.0.113.10/5/index.php?mod=market&code=bclist";

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// returnResult must already be set by initView, since its aid is read here.
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));

				if (!userid.equals("")) {
					parames.add(new BasicNameValuePair("uid", userid));
				}

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// menuid is sent only for role code 6, with that code as its value.
				String role = sp.getString("rolecode", "");
				if (role.equals("6")) {
					parames.add(new BasicNameValuePair("menuid", role));
				}

				parames.add(new BasicNameValuePair("page", index + ""));
				// stype is fixed at 2 for this list.
				parames.add(new BasicNameValuePair("stype", "2"));
				String temp = Netlibrary.PostData2Url(api, parames);
				// The parsed result goes into the activity field rather than the message, so the
				// handler reads ir when it handles code 4.
				ir = JsonHelper.toSuperSaleWorkBenchPriceEnquiryListReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				// Any failure, from the network call or the parser, becomes code 30 carrying the
				// exception message.
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	private MainReturn returnResult;

	/**
	 * Runs on the looper of the thread that created it; the worker and this handler communicate
	 * only through msg.what values 4 and 30 and the ir field.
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
					// The busy flag is cleared here and in case 30, so pull-to-refresh and load-more
					// work again after a failure.
					busy = false;
					if (progressBar != null)
						progressBar.setVisibility(View.INVISIBLE);
					// A missing sys block counts as a failed request, the same as any ret code
					// other than 100. On failure the lists and adapter stay as they were, and any
					// refresh or load-more indicator is completed.
					if (ir.getSys() == null || 100 != ir.getSys().getRet()) {
						if (ontoprefresh)
							mCustomListView.onRefreshComplete();
						if (onbottomrefresh) {
							mCustomListView.onLoadMoreComplete();
							// A failed load-more rolls the page back so a retry asks for the same
							// page: if page 3 fails, index becomes 2, and the next load-more sends
							// 3 again.
							if (index > 1)
								index--;
						}
						Toast.makeText(getApplicationContext(), getString(R.string.requesterror), Toast.LENGTH_SHORT).show();
					} else {
						if (ontoprefresh) {
							allitemsList.clear();
							gooditemsList.clear();
							miditemsList.clear();
							baditemsList.clear();
						}
						// The empty view appears only when the first page comes back with no
						// items; an empty later page keeps the list visible.
						if(ir.getItems().size()==0 && index==1){
							nodataView.setVisibility(View.VISIBLE);
						}else{
							nodataView.setVisibility(View.GONE);
						}
						// Status text is matched exactly, so an item whose status matches none of
						// the three labels appears only under the full list.
						for(int i = 0 ; i < ir.getItems().size() ; i ++){
							allitemsList.add(ir.getItems().get(i));
							if(ir.getItems().get(i).getStatus().equals("待处理")){
								gooditemsList.add(ir.getItems().get(i));
							}
							if(ir.getItems().get(i).getStatus().equals("已报价")){
								miditemsList.add(ir.getItems().get(i));
							}
							if(ir.getItems().get(i).getStatus().equals("无效询价")){
								baditemsList.add(ir.getItems().get(i));
							}
						}
						// A getTotal below 20 turns load-more off: 15 disables it, while 20
						// enables it and registers the listener.
						if (ir.getTotal() < 20) {
							mCustomListView.setCanLoadMore(false);
						} else {
							mCustomListView.setCanLoadMore(true);
							// A new listener replaces the previous one after each successful load
							// whose getTotal is 20 or more.
							mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
								@Override
								public void onLoadMore() {
									if (CSTNet.getNetType(getApplicationContext()) == 0) {
										Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
									} else {
										if (!busy) {
											busy = true;
											// The page number is bumped before the thread starts,
											// because the worker reads index when it builds its
											// parameters.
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
						// When onbottomrefresh is set, the adapter wraps the accumulated list for
						// the current filter and scrolls to its size minus getTotal: 40 items with
						// getTotal 20 selects row 20.
						if (onbottomrefresh) {
							if(selectionType==0){
								adapter = new SuperSaleWorkBenchPriceEnquiryAdapter(SuperSaleWorkBenchPriceEnquiryActivity.this, allitemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(allitemsList.size() - ir.getTotal());
							} else if(selectionType==1){
								adapter = new SuperSaleWorkBenchPriceEnquiryAdapter(SuperSaleWorkBenchPriceEnquiryActivity.this, gooditemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(gooditemsList.size() - ir.getTotal());
							} else if(selectionType==2){
								adapter = new SuperSaleWorkBenchPriceEnquiryAdapter(SuperSaleWorkBenchPriceEnquiryActivity.this, miditemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(miditemsList.size() - ir.getTotal());
							} else if(selectionType==3){
								adapter = new SuperSaleWorkBenchPriceEnquiryAdapter(SuperSaleWorkBenchPriceEnquiryActivity.this, baditemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(baditemsList.size() - ir.getTotal());
							}
						} else {
							// Otherwise the view returns to the top; for filter 0 the adapter
							// wraps the page's own item list rather than allitemsList.
							if(selectionType==0){
								adapter = new SuperSaleWorkBenchPriceEnquiryAdapter(SuperSaleWorkBenchPriceEnquiryActivity.this, ir.getItems());
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(0);
							} else if(selectionType==1){
								adapter = new SuperSaleWorkBenchPriceEnquiryAdapter(SuperSaleWorkBenchPriceEnquiryActivity.this, gooditemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(0);
							} else if(selectionType==2){
								adapter = new SuperSaleWorkBenchPriceEnquiryAdapter(SuperSaleWorkBenchPriceEnquiryActivity.this, miditemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(0);
							} else if(selectionType==3){
								adapter = new SuperSaleWorkBenchPriceEnquiryAdapter(SuperSaleWorkBenchPriceEnquiryActivity.this, baditemsList);
								mCustomListView.setAdapter(adapter);
								mCustomListView.setSelection(0);
							}
						}
						// Indicators are completed only for the load kind whose flag is set; the
						// initial load sets neither.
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
					// Recovers the same way as a failed reply under code 4, but shows a connection
					// error message instead.
					busy = false;
					if (progressBar != null)
						progressBar.setVisibility(View.INVISIBLE);
					if (ontoprefresh)
						mCustomListView.onRefreshComplete();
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
}
