/*
 * Shows an after-sales report as a ViewPager of report pages, with left and right arrow images
 * that page through it, and a button that opens an activity for filling in a report. The page
 * count comes from the distance between now and returnResult's after date. RequestThread posts the
 * report query in the background, parses the reply into afterSaleReportReturn and sends UIHandler
 * one Message: what 4 on success, 30 on failure. UIHandler clears busy, hides the progress bar and
 * fills the list. busy, index, the two refresh flags and afterSaleReportReturn are shared between
 * the threads, and the result is only delivered if handler is set when the thread finishes.
 */
package com.torvifen.dealerreport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.torvifen.adapter.DealerReportDataListAdapter;
import com.torvifen.adapter.SaleReportAdapter;
import com.torvifen.home.FixShouHouHuiBaoActivity;
import com.torvifen.home.ManagerMainActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.model.DataSaleReportItem;
import com.torvifen.model.DataSaleReportReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 经销商销量--售后回报
 */

public class DealerReportShouHouHuiBaoFragment extends Fragment implements
		View.OnClickListener {
	protected View view;
	protected Context mContext;
	protected Activity mActivity;

	private RequestThread requestThread;
	/**
	 * Lets initData start only one RequestThread at a time; it is set before the thread starts and
	 * cleared by UIHandler on both success and failure.
	 */
	private boolean busy;
	private UIHandler handler;

	private ProgressBar progressBar;

	LayoutInflater mInflater;

	private MainReturn returnResult;

	private CustomListView mCustomListView;
	/**
	 * When true, UIHandler clears allitemsList before adding the new items and finishes the list's
	 * pull-to-refresh state.
	 */
	private boolean ontoprefresh;
	/**
	 * When true, UIHandler shows the whole accumulated list and scrolls to the newly added rows,
	 * then finishes the load-more state.
	 */
	private boolean onbottomrefresh;
	private DealerReportDataListAdapter adapter;
	/**
	 * A value of 1 makes RequestThread send the current time; any other value sends the next time
	 * from the previous response, so a response must already exist.
	 */
	private int index = 1;
	/**
	 * Written by the request thread, then read by UIHandler after message 4 and by the next
	 * request for its paging time.
	 */
	private DataSaleReportReturn afterSaleReportReturn;
	private boolean gotoNext;
	/**
	 * Collects the items from successive responses; only a top refresh empties it.
	 */
	public ArrayList<DataSaleReportItem> allitemsList = new ArrayList<DataSaleReportItem>();
	private Button sendButton;
	private String userid,reportType;

	// salereport

	private ViewPager dataPager;
	private SaleReportAdapter sra;

	private ImageView leftarrow;
	/**
	 * size is the pager's page count, clamped to 1..15 in initView, and the arrow and page
	 * listeners compare against size - 1 and size - 2.
	 */
	private int pageIndex = 0,position = 0,size =0;
	/**
	 * Static, so one flag is shared by every instance; it is true between onResume and onPause.
	 */
	public static boolean isForeground = false;
	
	private final String mPageName = "DealerReportShouHouHuiBaoFragment";
	private ImageView rightarrow;
	/**
	 * Page to open first; it is applied only when it is not greater than size.
	 */
	private int selectPosition =0;

	public DealerReportShouHouHuiBaoFragment() {

	}

	/**
	 * type "1", "2" or "3" selects days, months or seasons as the page unit. When the system
	 * recreates a fragment it uses the no-argument constructor, which leaves these fields unset.
	 */
	public DealerReportShouHouHuiBaoFragment(Context context, String id,String type,
			MainReturn returnResult,int selectposition) {
		this.mActivity = getActivity();
		this.mContext = context;
		this.returnResult = returnResult;
		this.userid = id;
		this.reportType = type;
		this.selectPosition = selectposition;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing under mPageName, closed by onPageEnd in onPause.
		MobclickAgent.onPageStart(mPageName);
		isForeground = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		isForeground = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.nsdk_layout_rg_hud_dialog, container,
				false);
		initView();
		return view;
	}

	/**
	 * 初始化界面
	 */

	public void initView() {
		sendButton = (Button) view.findViewById(com.torvifen.managerclient.R.id.btn_commit);
		sendButton.setOnClickListener(this);

		dataPager = (ViewPager) view.findViewById(com.torvifen.managerclient.R.id.salereport_viewpager);
		leftarrow = (ImageView) view.findViewById(com.torvifen.managerclient.R.id.sale_left_arrow);
		rightarrow = (ImageView) view.findViewById(com.torvifen.managerclient.R.id.sale_right_arrow);
		progressBar = (ProgressBar) view.findViewById(com.torvifen.managerclient.R.id.login_processbar);
		mCustomListView = (CustomListView) view.findViewById(com.torvifen.managerclient.R.id.callListView);

		// Any exception here is only printed, for example a null reportType or returnResult, or an
		// after date that is not a number. The pager then keeps no adapter, but the arrow
		// listeners below are still attached.
		try {
			// The distance is counted from now in seconds to the after date and clamped: 40 days
			// gives 15, 0 gives 1 and 7 gives 7. Any other report type leaves size at 0.
			if (reportType.equals("1")) {
				size = (int) CSTDateUtil.getDistanceDays(
						Calendar.getInstance().getTimeInMillis() / 1000L,
						Long.valueOf(returnResult.getAfterdate()));
				if (size > 15) {
					size = 15;
				} else if (size == 0) {
					size = 1;
				}
			} else if (reportType.equals("2")) {
				size = (int) CSTDateUtil.getDistanceMonths(
						Calendar.getInstance().getTimeInMillis() / 1000L,
						Long.valueOf(returnResult.getAfterdate()));
				if (size > 15) {
					size = 15;
				} else if (size == 0) {
					size = 1;
				}
			} else if (reportType.equals("3")) {
				size = (int) CSTDateUtil.getDistanceSeasons(
						Calendar.getInstance().getTimeInMillis() / 1000L,
						Long.valueOf(returnResult.getAfterdate()));
				if (size > 15) {
					size = 15;
				} else if (size == 0) {
					size = 1;
				}
			}
			sra = new SaleReportAdapter(
					mContext,
					returnResult,
					"http://203.0.113.10/5/index.php?mod=report&code=sale", "2",
					reportType, position,size);
			dataPager.setAdapter(sra);
			// selectPosition equal to size is also passed on; ViewPager clamps an item past the
			// end to the last page.
			if(selectPosition < size || selectPosition == size){
				dataPager.setCurrentItem(selectPosition);
			}
			// Attached after the first setCurrentItem, so that first jump does not run
			// ScrollListener or change the arrow images.
			dataPager.setOnPageChangeListener(new ScrollListener());
		} catch (Exception e) {
			e.printStackTrace();
		}

		leftarrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext,
						"AfterSaleDayReportActivity_leftclick");
				// With size 5: page 2 or 3 moves back one, page 1 moves to 0 and shows the
				// side-style left icon, page 0 stays put, and page 4 moves to 3. Each move also
				// fires onPageSelected, which sets the icons again.
				pageIndex = dataPager.getCurrentItem();
				if (pageIndex > 1 && pageIndex < size - 1) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() - 1);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow
							.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				} else if (pageIndex == 0) {
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow
							.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				} else if (pageIndex == 1) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() - 1);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow
							.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				} else if (pageIndex == size - 1) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() - 1);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow
							.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				}
			}
		});
		rightarrow.setOnClickListener(new View.OnClickListener() {
			@Override     
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext,
						"AfterSaleDayReportActivity_rightclick");
				// With size 5: pages 0, 1 and 2 advance, page 3 advances to 4 and greys the right
				// arrow, and page 4 stays put. Because size - 1 is tested before 0, a single-page
				// pager greys the right arrow instead of advancing.
				pageIndex = dataPager.getCurrentItem();
				if (pageIndex > 0 && pageIndex < size - 2) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() + 1);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow
							.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				} else if (pageIndex == size - 1) {
					rightarrow
							.setImageResource(com.torvifen.managerclient.R.drawable.right_unarrow);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				} else if (pageIndex == size - 2) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() + 1);
					rightarrow
							.setImageResource(com.torvifen.managerclient.R.drawable.right_unarrow);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				} else if (pageIndex == 0) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() + 1);
					rightarrow
							.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Without a context, it relaunches the main activity with the user id, zero positions and
		// returnResult.
		if (mContext != null) {
			// A network type of 0 is treated as offline, so a toast is shown and no request is
			// made.
			if (CSTNet.getNetType(mContext) != 0) {
				if (!busy) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else {
				Toast.makeText(mContext, mContext.getString(com.torvifen.managerclient.R.string.neterror),
						Toast.LENGTH_SHORT).show();
			}
			// The no-argument Handler binds to the Looper of the thread calling initData. It is
			// assigned after the thread starts, and the thread sends its result only if handler is
			// non-null by then.
			handler = new UIHandler();
		}else{
			Intent intent = new Intent(getActivity(), ManagerMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", userid);
			bundle.putInt("position", 0);
			bundle.putInt("selectionPosition", 0);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.torvifen.managerclient.R.id.btn_commit:
			gotoNext = true;
			Intent intent = new Intent(mContext,
					FixShouHouHuiBaoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("reporttype", "shouhou");
			// The report time is sent as the current time in seconds, as a string.
			bundle.putString("reporttime", CSTDateUtil.getSeconds() + "");
			bundle.putInt("fixtype", 2);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			// The transition call after this line casts mContext to Activity, so the context
			// passed to the constructor must be an Activity.
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					R.anim.nsdk_anim_rg_slide_out_left, com.torvifen.managerclient.R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	class RequestThread implements Runnable {
		@Override
		public void run() {
			// Exactly one Message is built, and the finally block sends it on both success and
			// failure.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=report&code=sale";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// The aid comes from returnResult when present, otherwise from the default
				// preferences, with an empty string if it was never stored.
				if (returnResult != null) {
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));// aid
				} else {
					SharedPreferences sprefs;
					if(mContext!=null){
					 sprefs = PreferenceManager
							.getDefaultSharedPreferences(mContext);
					}else{
						 sprefs = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					}
					parames.add(new BasicNameValuePair("aid", sprefs.getString(
							"aid", "")));
				}
				if (index == 1) {// 第一次请求，使用当前时间
					parames.add(new BasicNameValuePair("time", String
							.valueOf(CSTDateUtil.getSeconds())));// 当前时间戳
				} else {
					parames.add(new BasicNameValuePair("time",
							afterSaleReportReturn.getNexttime()));// 最后一个单据日期
				}
				SharedPreferences sprefs;
				if(mContext!=null){
				 sprefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				}else{
					 sprefs = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				}
				String roleCode = sprefs.getString("rolecode", "");
				// menuid is added only for role code "1"; other roles send no menuid.
				if (roleCode.equals("1")) {
					parames.add(new BasicNameValuePair("menuid", roleCode));// 1是作为店主进行相关操作，2是作为经销商进行相关操作
				}
				parames.add(new BasicNameValuePair("type", reportType));
				parames.add(new BasicNameValuePair("rtype", "2"));
				// This reads returnResult without a null check, so a null returnResult raises an
				// exception here and is reported as message 30.
				parames.add(new BasicNameValuePair("mindate",returnResult.getSelldate()));
				String temp = Netlibrary
						.PostData2Url(api, parames);
				afterSaleReportReturn = JsonHelper
						.toReportDataReportReturn(temp);
				// what is set to 4 only after the post and the parse both succeed.
				msg.what = 4;
			} catch (Exception e) {
				// The return still runs the finally block, so the failure message is sent.
				// UIHandler shows a fixed string and does not display obj.
				msg.obj = e.getMessage();
				msg.what = 30;
				return;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}

	}

	class ScrollListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int selected) {
			// The three checks run in order. With size 1 and page 0, both the first and the third
			// match; the third runs last, so the right arrow ends up active.
			MobclickAgent.onEvent(mContext,
					"AfterSaleDayReportActivity_slide");
			if (selected == size - 1) {
				leftarrow
						.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				rightarrow
						.setImageResource(com.torvifen.managerclient.R.drawable.right_unarrow);
			}
			if (selected > 0 && selected < size - 1) {
				leftarrow
						.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				rightarrow
						.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
			}
			if (selected == 0) {
				leftarrow
						.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
				rightarrow
						.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
			}
			pageIndex = selected;
			dataPager.setCurrentItem(selected);
		}
	}

	/**
	 * Runs on the Looper it was bound to, which is where the list and the progress bar are
	 * updated.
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
				// Clearing busy in both cases lets initData start another request.
				busy = false;
				progressBar.setVisibility(View.GONE);
				// A ret of 100 means success. A missing sys or any other code shows the
				// request-error toast and leaves the list unchanged.
				if (afterSaleReportReturn.getSys() == null
						|| 100 != afterSaleReportReturn.getSys().getRet()) {
					Toast.makeText(mContext,
							mContext.getString(com.torvifen.managerclient.R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				} else {

					if (ontoprefresh) {
						allitemsList.clear();
					}
					for (int i = 0; i < afterSaleReportReturn.getItems().size(); i++) {
						allitemsList.add(afterSaleReportReturn.getItems()
								.get(i));
					}
					// 如果小于5，则不能上拉加载了
					if (afterSaleReportReturn.getTotal() < 5) {
						mCustomListView.setCanLoadMore(false);
					} else {
						mCustomListView.setCanLoadMore(true);
					}

					if (onbottomrefresh) {
						adapter = new DealerReportDataListAdapter(
								mContext,
								allitemsList,
								reportType,
								returnResult,
								afterSaleReportReturn);
						mCustomListView.setAdapter(adapter);
						// Scrolls to the first new row: with 20 accumulated items and a total of
						// 10, the selection is row 10.
						mCustomListView.setSelection(allitemsList.size()
								- afterSaleReportReturn.getTotal());
					} else {
						// Outside a bottom refresh, only this response's items are shown, from the
						// top, although allitemsList still grew above.
						adapter = new DealerReportDataListAdapter(
								mContext,
								afterSaleReportReturn.getItems(),
								reportType,
								returnResult,
								afterSaleReportReturn);
						mCustomListView.setAdapter(adapter);
						mCustomListView.setSelection(0);
					}
					// Ends the list's refresh or load-more indicator for whichever mode started
					// this request.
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
			// Failure path: clears busy, hides the progress bar and shows a link-error toast.
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(mContext,
						mContext.getString(com.torvifen.managerclient.R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
