/*
 * Shows a paged list of insurance-renewal enquiry records fetched from a server, filterable by
 * status through a drop-down popup, with pull-to-refresh and load-more paging. Each fetch runs a
 * RequestThread on a background thread, which posts parameters built from the intent extras and
 * the current filter and page, stores the parsed reply in the shared field ir, and sends a message
 * to UIHandler. UIHandler, on the main thread, merges the rows into allitemsList, rebuilds the
 * adapter and ends the list's refresh or load state. The busy flag lets only one request run at a
 * time, and the ontoprefresh and onbottomrefresh flags tell the handler which gesture started the
 * request.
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

import com.torvifen.adapter.DealerReportContinueInsuAdapter;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.ConsultItem;
import com.torvifen.model.ConsultItemListReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleReportUserReportItem;
import com.torvifen.serviceworkbench.ReportPriceInsuranceDetailActivity;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DealerReportContinueInsuActivity extends Activity implements
		OnClickListener {

	private ProgressBar progressBar;
	private TextView noData, title;
	private CustomListView mCustomListView;
	private DealerReportContinueInsuAdapter adapter;
	private UIHandler handler;
	private MainReturn returnResult;
	private TextView yetbuy;
	/**
	 * Set when a list row opens the detail screen, so onPause plays the forward exit animation
	 * instead of the back one.
	 */
	private boolean gotoNext;
	
	private String rtype;
	private String count;
	private String stype;
	private String reportType;
	/**
	 * Written by the worker thread and read by UIHandler after its message arrives; holds only the
	 * most recent page of results.
	 */
	private ConsultItemListReturn ir;
	private TextView allcomment;
	private TextView goodcomment;
	private TextView midcomment;
	private TextView badcomment;
	private TextView historytv;
	private PopupWindow mPopupWindow;
	private RelativeLayout topselectionType;
	private View listview_header_title_view;
	private ImageButton gobackButton;

	/**
	 * True while a request is in flight; every start point checks it, and both handler branches
	 * clear it, so gestures during a fetch are ignored.
	 */
	private boolean busy;
	private boolean ontoprefresh;
	private boolean onbottomrefresh;
	public ArrayList<ConsultItem> allitemsList = new ArrayList<ConsultItem>();
	private RequestThread requestThread;
	/**
	 * Page number sent as the page parameter; reset to 1 on refresh or filter change, raised by
	 * load-more, and lowered again when a load-more fails.
	 */
	private int index = 1;
	/**
	 * Status filter sent as the type parameter; -1 is the default set by the first popup entry.
	 */
	private int type = -1;
	private SaleReportUserReportItem reportListItem;
	private View nodataView;

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);

		// Either flag means the user navigated forward to a detail screen, which picks the forward
		// slide animation.
		if ((adapter != null && adapter.getGoToNext()) || gotoNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// Both flags are cleared after use so the next pause falls back to the back-navigation
		// animation.
		if (adapter != null) {
			adapter.setGoToNext(false);

		}
		gotoNext = false;

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealerreportcontinueinsu);
		initView();
		initData();
	}

	private void initView() {
		// All extras are read without null checks, so the launching intent must supply a bundle;
		// reportListItem may be absent and is then skipped in the request.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		reportListItem = (SaleReportUserReportItem) getIntent().getExtras()
				.getSerializable("saleReportUserReportItem");
		reportType = getIntent().getExtras().getString("reporttype");
		rtype = getIntent().getExtras().getString("rtype");
		stype = getIntent().getExtras().getString("stype");
		count = getIntent().getExtras().getString("count");
		gobackButton = (ImageButton) findViewById(R.id.reply_back);
		gobackButton.setOnClickListener(this);
		nodataView = findViewById(R.id.nodata_view);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		topselectionType = (RelativeLayout) findViewById(R.id.xiaoshou_top_selection_type);
		topselectionType.setOnClickListener(this);
		title = (TextView) findViewById(R.id.reply_title);
		noData = (TextView) findViewById(R.id.reply_item_empty);
		listview_header_title_view = LayoutInflater.from(
				getApplicationContext()).inflate(
				R.layout.listview_header_titleview, null);
		historytv = (TextView) listview_header_title_view
				.findViewById(R.id.history_text);
		mCustomListView = (CustomListView) findViewById(R.id.callListView);
		// With this header added, data rows start at list position 2, which onItemClick depends
		// on.
		mCustomListView.addHeaderView(listview_header_title_view);
		mCustomListView
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {
					public void onRefresh() {
						if (CSTNet.getNetType(getApplicationContext()) != 0) {
							if (!busy) {
								busy = true;
								// A pull-to-refresh always reloads from page 1; the handler then
								// clears the old rows before adding the new ones.
								index = 1;
								requestThread = new RequestThread();
								new Thread(requestThread).start();
								handler = new UIHandler();
								ontoprefresh = true;

							}
						} else {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.neterror),
									Toast.LENGTH_SHORT).show();
						}

					}
				});

		mCustomListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the first two rows are list headers
				if (arg2 - 2 > 0 || arg2 - 2 == 0) {
					gotoNext = true;
					ConsultItem contact = (ConsultItem) adapter
							.getItem(arg2 - 2);

					Intent intent = new Intent(
							DealerReportContinueInsuActivity.this,
							ReportPriceInsuranceDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("pricetype",
							Integer.valueOf(contact.getIsread()));
					bundle.putString("remarks", "");
					bundle.putInt("position", 0);
					bundle.putSerializable("saleWorkBenchPriceEnquiryListItem",
							contact);
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

			}

		});

	}

	private void initData() {
		handler = new UIHandler();
		// A network type of 0 is treated as no connection: only the neterror toast is shown and no
		// request starts.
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
	public void onClick(View v) {
		switch (v.getId()) {
		// The popup's entries register this activity as their listener, so their clicks come back
		// through the cases below.
		case R.id.xiaoshou_top_selection_type:
			initPopWindow(getApplicationContext(), v);
			break;
		case R.id.selection_one:
			title.setText("续保询价");
			mPopupWindow.dismiss();
			// Each filter case sets its type code, restarts at page 1 and empties the list before
			// fetching; the codes do not follow button order, since the fourth entry sends 3 and
			// the fifth sends 2.
			type = -1;
			index = 1;
			allitemsList.clear();
			// A fresh adapter over the emptied list clears the old rows on screen while the new
			// request runs.
			adapter = new DealerReportContinueInsuAdapter(this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.selection_two:
			title.setText("待处理");
			mPopupWindow.dismiss();
			type = 0;
			index = 1;
			allitemsList.clear();
			adapter = new DealerReportContinueInsuAdapter(this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.selection_three:
			title.setText("已报价");
			mPopupWindow.dismiss();
			type = 1;
			index = 1;
			allitemsList.clear();
			adapter = new DealerReportContinueInsuAdapter(this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			initData();
			break;
		case R.id.selection_four:
			title.setText("已购买");
			mPopupWindow.dismiss();
			type = 3;
			index = 1;
			allitemsList.clear();
			adapter = new DealerReportContinueInsuAdapter(this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
			break;
		case R.id.selection_five:
			title.setText("无效询价");
			mPopupWindow.dismiss();
			type = 2;
			index = 1;
			allitemsList.clear();
			adapter = new DealerReportContinueInsuAdapter(this, allitemsList);
			mCustomListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			initData();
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
		boolean returnValue = true;
		switch (keyCode) {
		// The back key is consumed here, returning true, and routed through goBack; every other
		// key goes to the default handling.
		case KeyEvent.KEYCODE_BACK: {
			goBack();
			break;
		}
		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}
		return returnValue;
	}

	private void goBack() {
		onBackPressed();
	}

	/**
	 * Builds a new popup on every tap of the selection bar rather than reusing the previous one.
	 */
	private void initPopWindow(Context context, View anchor) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.complain_selection_pop, null);
		mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A fully transparent background is set because PopupWindow needs a background drawable
		// for outside touches to dismiss it.
		ColorDrawable dw = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(anchor, 0, 0);
			mPopupWindow.setFocusable(false);
		}
		allcomment = (TextView) view.findViewById(R.id.selection_one);
		allcomment.setText("全部");
		allcomment.setOnClickListener(this);
		goodcomment = (TextView) view.findViewById(R.id.selection_two);
		goodcomment.setText("待处理");
		goodcomment.setOnClickListener(this);
		midcomment = (TextView) view.findViewById(R.id.selection_three);
		midcomment.setText("已报价");
		midcomment.setOnClickListener(this);
		yetbuy = (TextView) view.findViewById(R.id.selection_four);
		yetbuy.setText("已购买");
		yetbuy.setOnClickListener(this);
		badcomment = (TextView) view.findViewById(R.id.selection_five);
		badcomment.setText("无效询价");
		badcomment.setOnClickListener(this);
	}

	class RequestThread implements Runnable {

		@Override
		public void run() {
			// The finally block always sends this message, success or failure, so busy is always
			// cleared on the main thread.
			Message msg = new Message();

			String temp = null;
			try {

				List<NameValuePair> parames = null;

				String api = "http://203.0.113.10/5/index.php?mod=op&code=xj";
				parames = new ArrayList<NameValuePair>();
				// returnResult must be present, since its aid is read without a null check.
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				if (reportListItem != null)
					parames.add(new BasicNameValuePair("time", reportListItem.getDate()));
				// reportType from the intent is sent as dtype, and index and type go as page and
				// filter.
				parames.add(new BasicNameValuePair("dtype", reportType));
				parames.add(new BasicNameValuePair("stype", stype));
				parames.add(new BasicNameValuePair("page", "" + index));
				parames.add(new BasicNameValuePair("type", "" + type));
				temp = Netlibrary.PostData2Url(api, parames);

				// The parsed reply is kept in the field, not in the message, so the handler reads
				// it from ir.
				ir = JsonHelper.toConsultReturn(temp);

				msg.what = 4;

			} catch (Exception e) {
				msg.obj = e.getMessage();
				// Code 30 carries the exception text in msg.obj, although the handler shows only a
				// generic link-error toast.
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}

	}

	class UIHandler extends Handler {
		/**
		 * Created on the main thread in initData and the list callbacks, so this constructor binds
		 * it to the main looper and handleMessage runs there.
		 */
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
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}

				// A reply is treated as a success only when its sys block is present and its ret
				// is 100.
				if (null == ir.getSys() || 100 != ir.getSys().getRet()) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					if (ontoprefresh) {
						mCustomListView.onRefreshComplete();
					}
					if (onbottomrefresh) {
						mCustomListView.onLoadMoreComplete();
						// Stepping the page back lets the next load-more retry the same page; for
						// example, a failed fetch of page 3 leaves index at 2.
						if (index > 1)
							index--;
					}
				} else {
					// rtype chooses the header summary: a cumulative total, a count of new
					// entries, or today's total from the count extra; any other value leaves the
					// header unchanged.
					if(rtype.equals("total")){
						historytv.setText("截止"+ reportListItem.getTime() +"总数"
								+ (reportListItem.getXbnum()) + "人");
					}else if(rtype.equals("add")){
						historytv.setText(reportListItem.getTime()+"新增"
								+ (reportListItem.getAddxbnum()) + "人");
					}else if(rtype.equals("shouhoutotal")){
						historytv.setText("今天总数"
								+ count + "人");
					}

					if (ontoprefresh) {
						allitemsList.clear();
					}
					// The empty view appears only when the first page has no rows; an empty later
					// page keeps the rows already shown.
					if (ir.getItems().size() == 0 && index == 1) {
						nodataView.setVisibility(View.VISIBLE);
					} else {
						nodataView.setVisibility(View.GONE);
					}
					for (int i = 0; i < ir.getItems().size(); i++) {
						allitemsList.add(ir.getItems().get(i));
					}

					// A total below 20 turns load-more off; otherwise a listener is installed that
					// asks for the next page with the current filter.
					if (ir.getTotal() < 20) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
						mCustomListView
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									public void onLoadMore() {

										if (CSTNet
												.getNetType(getApplicationContext()) != 0) {
											if (!busy) {
												busy = true;
												// The page is raised before the request starts; on
												// failure the handler lowers it again.
												index = index + 1;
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
					// Setting a new adapter resets the scroll position, so each branch then
					// restores one: after load-more, 40 rows with a total of 20 select position
					// 20, while refresh and first load go to the top.
					if (onbottomrefresh) {
						adapter = new DealerReportContinueInsuAdapter(
								DealerReportContinueInsuActivity.this,
								allitemsList);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(allitemsList.size()
								- ir.getTotal());
					} else {
						adapter = new DealerReportContinueInsuAdapter(
								DealerReportContinueInsuActivity.this,
								allitemsList);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(0);
					}
					// Only the gesture that started the request is finished; a load started from
					// initData changes neither list state.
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
				// Failure cleanup matches the rejected-reply path above: clear busy, hide
				// progress, finish the gesture and step back a failed load-more page.
				busy = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				if (ontoprefresh) {
					mCustomListView.onRefreshComplete();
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
			}
		}
	}

}
