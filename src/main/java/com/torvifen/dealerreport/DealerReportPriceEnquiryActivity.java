/*
 * Shows a paged list of price-enquiry records for a report, fetched on a worker thread and shown
 * in a pull-to-refresh list. initView reads the report context from the launching intent's extras
 * and wires up the list. initData, pull refresh, load-more and the filter popup each start a
 * RequestThread only while busy is false, and they set busy first. RequestThread posts form fields
 * that include the current page index and filter type, stores the parsed reply in ir, then
 * messages UIHandler. UIHandler clears busy, fills allitemsList and attaches a new adapter over
 * it. The ontoprefresh and onbottomrefresh flags tell the handler whether to replace or append
 * rows and which list completion callback to fire.
 */
package com.torvifen.dealerreport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.adapter.DealerReportPriceEnquiryAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListReturn;
import com.torvifen.saleworkbench.ReportAppointAndEnquiryDetailActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DealerReportPriceEnquiryActivity extends Activity implements View.OnClickListener {
	private View nodataView;
	/**
	 * Set true before each RequestThread starts and cleared only in UIHandler, so any trigger that
	 * arrives while a request is in flight is ignored without feedback.
	 */
	private boolean busy;
	/**
	 * ontoprefresh makes the success path clear allitemsList before appending; onbottomrefresh
	 * keeps existing rows, and on failure it rolls index back by one.
	 */
	private boolean ontoprefresh,onbottomrefresh;
	private ProgressBar progressBar;
	private RequestThread requestThread;
	private UIHandler handler = new UIHandler();
	private CustomListView mCustomListView;
	private TextView historytv;	private DealerReportPriceEnquiryAdapter adapter;
	private TextView noData;
	/**
	 * One-based page number sent as the page field; refresh and filter changes reset it to 1,
	 * load-more raises it, and a failed load-more lowers it again but never below 1.
	 */
	private int index=1;//页数
	private RelativeLayout topselectionType;
	private PopupWindow mPopupWindow;
	private TextView allcomment,goodcomment,midcomment,badcomment;//查看隐藏弹框里的查询类型
	private TextView title;
	private SaleReportUserReportItem reportListItem;
	private String count;
	private MainReturn returnResult;
	private String reportType;
	private ImageButton gobackButton;
	/**
	 * Written by RequestThread just before it sends what 4, and read by UIHandler only when
	 * handling that message.
	 */
	private SaleWorkBenchPriceEnquiryListReturn ir;
	/**
	 * Set when a row opens the detail screen, so onPause picks the forward transition; onPause
	 * clears it.
	 */
	private boolean gotoNext;
	private String rtype,stype;
	private View listview_header_title_view;
	/**
	 * Filter sent as the type field: -1 for the first popup choice and 0, 1 and 2 for the other
	 * three, as set in onClick.
	 */
	private int type = -1;
	/**
	 * Every adapter created here wraps this one list: the handler appends each page to it and
	 * filter changes clear it.
	 */
	public ArrayList<SaleWorkBenchPriceEnquiryListItem> allitemsList = new ArrayList<SaleWorkBenchPriceEnquiryListItem>();;
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Uses the forward animation pair when either the adapter or a row tap reports onward
		// navigation, else the backward pair; both flags are then reset so the next pause defaults
		// to backward.
		if((adapter!=null&&adapter.getGoToNext())||gotoNext)
			overridePendingTransition(R.anim.nsdk_anim_rg_slide_out_left, com.torvifen.managerclient.R.anim.push_left_out);
		else
			overridePendingTransition(com.torvifen.managerclient.R.anim.push_right_in, com.torvifen.managerclient.R.anim.push_right_out);
		
		if(adapter!=null)
			adapter.setGoToNext(false);
		gotoNext = false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.torvifen.managerclient.R.layout.dealerreportpriceenquiry);
		initView();
		initData();
	}
	private void initView() {
		// getExtras() is dereferenced directly, so the launching intent must carry extras; rtype
		// is later compared with equals on the UI thread and must be non-null.
		returnResult= (MainReturn) getIntent().getExtras().getSerializable("returnResult");
		reportListItem = (SaleReportUserReportItem) getIntent().getExtras().getSerializable("saleReportUserReportItem");
		count=getIntent().getExtras().getString("count");
		reportType = getIntent().getExtras().getString("reporttype");
		rtype = getIntent().getExtras().getString("rtype");
		stype = getIntent().getExtras().getString("stype");
		gobackButton = (ImageButton)findViewById(com.torvifen.managerclient.R.id.reply_back);
		gobackButton.setOnClickListener(this);
		nodataView = findViewById(com.torvifen.managerclient.R.id.nodata_view);
		progressBar = (ProgressBar) findViewById(com.torvifen.managerclient.R.id.login_processbar);
		topselectionType =(RelativeLayout) findViewById(com.torvifen.managerclient.R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);		//查询类型
		title = (TextView) findViewById(com.torvifen.managerclient.R.id.reply_title);
		noData = (TextView) findViewById(com.torvifen.managerclient.R.id.reply_item_empty);
		// This header is added before any adapter is set, so it sits above the data rows;
		// historytv inside it shows the summary line built in the handler.
		listview_header_title_view = LayoutInflater.from(getApplicationContext()).inflate(com.torvifen.managerclient.R.layout.listview_header_titleview, null);
		historytv = (TextView)listview_header_title_view.findViewById(com.torvifen.managerclient.R.id.history_text);
		mCustomListView = (CustomListView) findViewById(com.torvifen.managerclient.R.id.callListView);
		mCustomListView.addHeaderView(listview_header_title_view);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A zero net type is treated as offline: a toast is shown and no request starts.
				if(CSTNet.getNetType(getApplicationContext())!=0){
					if(!busy){
						busy=true;
					index = 1;
					requestThread = new RequestThread();
					new Thread(requestThread).start();
					// The worker reads the handler field only in its finally block, so it posts to
					// this fresh instance, created here on the UI thread.
					handler = new UIHandler();
					ontoprefresh = true;
					}
				}else{
					Toast.makeText(
							getApplicationContext(),
							getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions below 2 are ignored and position 2 maps to adapter item 0, which
				// assumes two rows ahead of the data; tapping position 5 opens item 3.
				if(arg2-2>0||arg2-2==0){
				gotoNext = true;
				SaleWorkBenchPriceEnquiryListItem contact=(SaleWorkBenchPriceEnquiryListItem) adapter.getItem(arg2-2);
				Intent intent=new Intent(DealerReportPriceEnquiryActivity.this, ReportAppointAndEnquiryDetailActivity.class);
				Bundle bundle=new Bundle();
				// The detail screen gets the same report context this screen was opened with, plus
				// the tapped item.
				bundle.putString("reporttype", "priceenquiry");

				bundle.putString("remarks", "");
				bundle.putString("uid", "");
				bundle.putInt("position", 0);
				bundle.putSerializable("saleWorkBenchPriceEnquiryListItem", contact);
				bundle.putSerializable("returnResult", returnResult);
				bundle.putString("stype", stype);
				bundle.putString("rtype",rtype);
				bundle.putSerializable("saleReportUserReportItem",reportListItem);
				bundle.putString("count",count);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				DealerReportPriceEnquiryActivity.this.startActivity(intent);
				// Only a stored rolecode of "1" keeps this screen on the back stack; any other
				// value, including the "" default, finishes it after the detail screen starts.
				String rolecode=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("rolecode", "");
				if(!rolecode.equals("1"))
					DealerReportPriceEnquiryActivity.this.finish();
				}
			}
		});
	}
	@SuppressWarnings("deprecation")
	public void initData() {
		if(CSTNet.getNetType(this)!=0){
			if(!busy){
				busy=true;
				// Only this entry point shows the progress bar; refresh and load-more rely on the
				// list's own indicators, and the handler hides the bar on every reply.
				progressBar.setVisibility(View.VISIBLE);
			requestThread = new RequestThread();
			new Thread(requestThread).start();
			}
		}else{
			Toast.makeText(
					this,
					getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT)
					.show();
		}
	}
	@Override
	public void onClick(View v) {
		// Each filter choice resets to page 1, clears the shared list and attaches a fresh empty
		// adapter so old rows vanish at once, then requests with the new type. If a request is
		// still in flight, initData starts nothing.
		switch (v.getId()) {
		case com.torvifen.managerclient.R.id.xiaoshou_top_selection_type:
			initPopWindow(getApplicationContext(), v);
			break;
		case com.torvifen.managerclient.R.id.selection_one:
			title.setText("购车询价");
			mPopupWindow.dismiss();
			index = 1;
			type=-1;
			allitemsList.clear();
			adapter = new DealerReportPriceEnquiryAdapter(this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case com.torvifen.managerclient.R.id.selection_two:
			title.setText("待处理");
			mPopupWindow.dismiss();
			index = 1;
			type=0;
			allitemsList.clear();
			adapter = new DealerReportPriceEnquiryAdapter(this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case com.torvifen.managerclient.R.id.selection_three:
			title.setText("已报价");
			mPopupWindow.dismiss();
			index = 1;
			type=1;
			allitemsList.clear();
			adapter = new DealerReportPriceEnquiryAdapter(this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case com.torvifen.managerclient.R.id.selection_four:
			title.setText("无效询价");
			mPopupWindow.dismiss();
			index = 1;
			type=2;
			allitemsList.clear();
			adapter = new DealerReportPriceEnquiryAdapter(this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case com.torvifen.managerclient.R.id.reply_back:
			goBack();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through goBack and reported as handled; every other key falls through to
		// the default handling.
		boolean issuper = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			issuper = true;
			break;
		default:
			issuper = super.onKeyDown(keyCode, event);
			break;
		}
		return issuper;
	}
	private void goBack() {
		onBackPressed();
	}
	
	@SuppressWarnings("deprecation")
	private void initPopWindow(Context context,View x) {
		// A new popup is built on each tap of the selector; the background drawable together with
		// focusable and outside-touchable lets a touch outside the popup dismiss it.
		View view = (LayoutInflater.from(context)).inflate(com.torvifen.managerclient.R.layout.comment_selection_pop, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(com.torvifen.managerclient.R.style.popwin_anim_style);
		mPopupWindow.setFocusable(true); 
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		if(!mPopupWindow.isShowing()){
			mPopupWindow.showAsDropDown(x, 0, 0);
			mPopupWindow.setFocusable(false);
		}
		// All four options use this activity as their listener, so a tap goes to onClick, which
		// sets type to -1, 0, 1 or 2.
		allcomment = (TextView) view.findViewById(com.torvifen.managerclient.R.id.selection_one);
		allcomment.setText("全部");
		allcomment.setOnClickListener(this);
		goodcomment = (TextView) view.findViewById(com.torvifen.managerclient.R.id.selection_two);
		goodcomment.setText("待处理");
		goodcomment.setOnClickListener(this);
		midcomment = (TextView) view.findViewById(com.torvifen.managerclient.R.id.selection_three);
		midcomment.setText("已报价");
		midcomment.setOnClickListener(this);
		badcomment = (TextView) view.findViewById(com.torvifen.managerclient.R.id.selection_four);
		badcomment.setText("无效询价");
		badcomment.setOnClickListener(this);
	}
	
	class RequestThread implements Runnable {
		@Override
		public void run() {
			// One Message is filled on either path and sent in finally, so each request yields
			// exactly one reply: what 4 with ir set, or what 30 carrying the exception message.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=ask&code=list";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				
				// Any exception here, including a null returnResult or reportType, is caught and
				// arrives at the handler as what 30.
				parames.add(new BasicNameValuePair("aid",
						returnResult.getAid()));
				// time is sent only when a report item was passed in, and rtype only when the
				// report type is not "xiaoshou".
				if(reportListItem!=null)
					parames.add(new BasicNameValuePair("time",
							reportListItem.getDate()));
				if(!reportType.equals("xiaoshou"))
					parames.add(new BasicNameValuePair("rtype",
							reportType));
				parames.add(new BasicNameValuePair("stype",
						stype));
				parames.add(new BasicNameValuePair("type",
						type+""));
				parames.add(new BasicNameValuePair("page", String.valueOf(index)));
				String temp = Netlibrary.PostData2Url(api,
						parames);
				 ir=JsonHelper.toSaleWorkBenchPriceEnquiryListReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what =30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	class UIHandler extends Handler {
		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}
		public UIHandler() {
			super();
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// busy is cleared in this branch and in the failure branch, which is what allows
				// the next refresh, load-more or filter request to start.
				busy = false;
				if(progressBar!=null)
					progressBar.setVisibility(View.INVISIBLE);
				// A reply counts as successful only if its sys block exists and ret equals 100;
				// otherwise a request-error toast is shown, the list callbacks complete and a
				// failed load-more rolls its page back.
				if ((ir.getSys() != null)
						&& (100 == ir.getSys().getRet())) {
					// The summary text depends on rtype; the total and add cases read
					// reportListItem, so it must have been passed in for those.
					if(rtype.equals("total"))
						historytv.setText("截止"+reportListItem.getTime()+"总数"+reportListItem.getBcnum()+"人");
					else if(rtype.equals("add"))
						historytv.setText(reportListItem.getTime()+"新增"+reportListItem.getAddbcnum()+"人");
					else if(rtype.equals("xiaoshoutotal")){
						historytv.setText("今天总数"+count+"人");
					}
					if (ontoprefresh) 
						allitemsList.clear();
					// The empty-state view appears only for an empty first page; an empty later
					// page leaves earlier rows showing.
					if (ir.getItems().size() == 0 && index == 1)
						nodataView.setVisibility(View.VISIBLE);
					else 
						nodataView.setVisibility(View.GONE);
					for (int i = 0; i < ir.getItems().size(); i++) 
						allitemsList.add(ir.getItems().get(i));
					// A total below 20 turns load-more off; otherwise it is re-armed on each
					// successful reply. With total 12 no load-more is offered; with total 35 the
					// next scroll to the bottom requests page index+1.
					if (ir.getTotal() < 20) 
						mCustomListView.setCanLoadMore(false);
					else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								if(CSTNet.getNetType(getApplicationContext())!=0){
									if(!busy){
										busy=true;
									 ++index;
									requestThread = new RequestThread();
									new Thread(requestThread).start();
									handler = new UIHandler();
									 ontoprefresh = false;
									 onbottomrefresh =true;
									}
								}else{
									Toast.makeText(
											getApplicationContext(),
											getString(com.torvifen.managerclient.R.string.neterror), Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
					}
					// Both branches wrap the same list in a new adapter: after load-more the
					// selection moves to size minus total, for example 40 rows and total 35 gives
					// 5, while other replies jump to the top.
					if (onbottomrefresh) {
						adapter = new DealerReportPriceEnquiryAdapter(
								DealerReportPriceEnquiryActivity.this, allitemsList);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size()-ir.getTotal());
					}else{
						adapter = new DealerReportPriceEnquiryAdapter(
								DealerReportPriceEnquiryActivity.this, allitemsList);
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
					Toast.makeText(
							getApplicationContext(),
							getString(com.torvifen.managerclient.R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						if (index > 1)
							index--;
					}
				}
				break;
			case 30:
				// Mirrors the failure branch with a link-error toast instead; the rows and the
				// empty-state view keep whatever they showed before.
				busy = false;
				if(progressBar!=null)
					progressBar.setVisibility(View.INVISIBLE);
				if (ontoprefresh) {
					mCustomListView.onRefreshComplete();
				}
				if (onbottomrefresh) {
					mCustomListView.onLoadMoreComplete();
					if (index > 1)
						index--;
				}
				Toast.makeText(
						getApplicationContext(),
						getString(com.torvifen.managerclient.R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}
}
