/*
 * Shows a sales report as pages in a ViewPager, one page per day, month or season counted back
 * from the sell date in returnResult, capped at 15. The user moves between pages with two arrow
 * images or by swiping, and the arrow listeners and ScrollListener keep the arrow images matched
 * to the current page. initData runs RequestThread on a new thread when a context and a network
 * are present. That thread posts the report fields, stores the parsed reply in
 * afterSaleReportReturn and sends code 4 or 30 to UIHandler, which hides the progress bar and
 * shows a toast on failure. The commit button opens a follow-up reporting activity.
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DealerReportXiaoShouHuiBaoFragment extends Fragment implements View.OnClickListener {

	/**
	 * Static, so it is shared by every instance; onResume sets it true and onPause sets it false.
	 */
	public static boolean isForeground = false;
	/**
	 * "1", "2" or "3" picks days, months or seasons in initView; it is also sent to the server as
	 * "type".
	 */
	private String reportType;
	protected Context mContext;
	public ArrayList<DataSaleReportItem> allitemsList;
	private RequestThread requestThread;
	private boolean gotoNext;
	/**
	 * Written by the request thread, then read by UIHandler on code 4 and by the next request when
	 * index is not 1.
	 */
	private DataSaleReportReturn afterSaleReportReturn;
	/**
	 * Set by initData while a request runs so a second call starts no other thread; UIHandler
	 * clears it.
	 */
	private boolean busy;
	private ViewPager dataPager;
	private SaleReportAdapter sra;
	private ProgressBar progressBar;
	private Button sendButton;
	/**
	 * When 1, the request sends the current time; otherwise it sends nexttime from the previous
	 * reply.
	 */
	private int index = 1;
	private String userid;
	private int position;
	private MainReturn returnResult;
	private UIHandler handler;
	private ImageView leftarrow, rightarrow;
	/**
	 * Last known page, refreshed by the arrow clicks and by onPageSelected.
	 */
	private int pageIndex = 0;
	/**
	 * Page count set in initView; it stays 0 if reportType is not "1", "2" or "3".
	 */
	private int size = 0;
	protected Activity mActivity;
	private int selectPosition = 0;
	protected View view;
	LayoutInflater mInflater;
	private final String mPageName = "DealerReportXiaoShouHuiBaoFragment";
	private boolean ontoprefresh;
	private boolean onbottomrefresh;

	/**
	 * Leaves reportType and returnResult null, and initView needs both; only the five-argument
	 * constructor sets them.
	 */
	public DealerReportXiaoShouHuiBaoFragment() {
		super();
		allitemsList = new ArrayList<DataSaleReportItem>();
	}

	public DealerReportXiaoShouHuiBaoFragment(Context context, String userid,
			String reportType, MainReturn returnResult, int selectPosition) {
		super();
		mActivity = getActivity();
		this.mContext = context;
		this.returnResult = returnResult;
		this.userid = userid;
		this.reportType = reportType;
		this.selectPosition = selectPosition;
		allitemsList = new ArrayList<DataSaleReportItem>();

	}

	@Override
	public void onResume() {
		super.onResume();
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
		this.mInflater = inflater;
		// initView looks up every widget inside view, so view must be assigned before it runs.
		view = this.mInflater.inflate(R.layout.nsdk_layout_rg_hud_dialog,
				container, false);
		initView();
		return view;
	}

	public void initView() {

		sendButton = (Button) view.findViewById(com.torvifen.managerclient.R.id.btn_commit);
		sendButton.setOnClickListener(this);

		dataPager = (ViewPager) view.findViewById(com.torvifen.managerclient.R.id.salereport_viewpager);
		leftarrow = (ImageView) view.findViewById(com.torvifen.managerclient.R.id.sale_left_arrow);
		rightarrow = (ImageView) view.findViewById(com.torvifen.managerclient.R.id.sale_right_arrow);
		progressBar = (ProgressBar) view.findViewById(com.torvifen.managerclient.R.id.login_processbar);

		// Page count from the first sale date, kept between 1 and 15
		try {
			// The sell date string is parsed as seconds and measured against now in seconds; for
			// example, 40 days back gives 40, capped to 15, and a sell date of today gives 0,
			// raised to 1.
			if (reportType.equals("1")) {
				size = (int) CSTDateUtil.getDistanceDays(Calendar.getInstance()
						.getTimeInMillis() / 1000,
						Long.valueOf(returnResult.getSelldate()));
				if (size > 15) {
					size = 15;
				} else if (size == 0) {
					size = 1;
				}

			} else if (reportType.equals("2")) { // 月
				size = (int) CSTDateUtil.getDistanceMonths(Calendar
						.getInstance().getTimeInMillis() / 1000,
						Long.valueOf(returnResult.getSelldate()));
				if (size > 15) {
					size = 15;
				} else if (size == 0) {
					size = 1;
				}
			} else if (reportType.equals("3")) { // 季
				size = (int) CSTDateUtil.getDistanceSeasons(Calendar
						.getInstance().getTimeInMillis() / 1000,
						Long.valueOf(returnResult.getSelldate()));
				if (size > 15) {
					size = 15;
				} else if (size == 0) {
					size = 1;
				}
			}
			// The adapter receives size, so the pager shows exactly size pages, indexed 0 to size
			// - 1.
			sra = new SaleReportAdapter(
					mContext,
					returnResult,
					"http://203.0.113.10/5/index.php?mod=report&code=sale", "1",
					reportType, position, size);
			dataPager.setAdapter(sra);
			// A selectPosition above size is skipped, and the pager stays on page 0.
			if (selectPosition < size || selectPosition == size) {
				dataPager.setCurrentItem(selectPosition);
			}
			dataPager.setOnPageChangeListener(new ScrollListener());
		} catch (Exception e) {
			e.printStackTrace();
		}

		leftarrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext,
						"AfterSaleDayReportActivity_leftclick");

				// With size 5: from page 3 or 4 the pager moves back one; from page 1 it moves to
				// 0 and shows the start image; on page 0 it only resets the images. Each move also
				// fires onPageSelected, which sets the images again.
				pageIndex = dataPager.getCurrentItem();
				if (pageIndex > 1 && pageIndex < size - 1) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() - 1);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				} else if (pageIndex == 0) {
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				} else if (pageIndex == 1) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() - 1);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
					rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				} else if (pageIndex == size - 1) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() - 1);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				}

			}
		});
		rightarrow.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MobclickAgent.onEvent(mContext,
						"AfterSaleDayReportActivity_rightclick");

				pageIndex = dataPager.getCurrentItem();
				// With size 5: pages 0 to 3 move forward one, and the move from 3 to 4 shows the
				// end image; page 4 does not move. With size 2, page 0 equals size - 2, so it
				// moves to page 1 and shows the end image.
				if (pageIndex > 0 && pageIndex < size - 2) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() + 1);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
				} else if (pageIndex == size - 1) {
					rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_unarrow);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				} else if (pageIndex == size - 2) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() + 1);
					rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_unarrow);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				} else if (pageIndex == 0) {
					dataPager.setCurrentItem(dataPager.getCurrentItem() + 1);
					rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
					leftarrow
							.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				}
			}
		});

	}

	public void initData() {
		// With no context, the user is sent to the main manager activity at position 0. A network
		// type of 0 means no connection, so only a toast is shown.
		if (null != mContext) {
			if (CSTNet.getNetType(mContext) != 0) {
				if (!busy) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else {
				Toast.makeText(mContext,
						mContext.getString(com.torvifen.managerclient.R.string.neterror),
						Toast.LENGTH_SHORT).show();
			}
			// The thread sends its result only if handler is set by the time it finishes.
			handler = new UIHandler();
		} else {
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
	public void onClick(View view) {
		Intent intent;
		Bundle bundle;
		switch (view.getId()) {
		// Opens the follow-up report screen with type "xiaoshou", the current time in seconds and
		// fixtype 1. The transition call casts mContext, so mContext must be an Activity.
		case com.torvifen.managerclient.R.id.btn_commit:
			gotoNext = true;
			intent = new Intent(mContext, FixShouHouHuiBaoActivity.class);
			bundle = new Bundle();
			bundle.putString("reporttype", "xiaoshou");
			bundle.putString("reporttime", "" + CSTDateUtil.getSeconds());
			bundle.putInt("fixtype", 1);
			bundle.putSerializable("returnResult", returnResult);

			intent.putExtras(bundle);
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					R.anim.nsdk_anim_rg_slide_out_left,
					com.torvifen.managerclient.R.anim.push_left_out);
			break;
		default:
			break;
		}

	}

	class RequestThread implements Runnable {

		public void run() {
			// Any exception, from building the parameters, the POST or the parsing, turns into
			// code 30 carrying its message.
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=report&code="
						+ "sale";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				// Without returnResult, aid comes from the default preferences, or an empty string
				// if none is stored.
				if (null != returnResult) {
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
				} else {
					SharedPreferences sharedPrefs;
					if (null != mContext)
						sharedPrefs = PreferenceManager
								.getDefaultSharedPreferences(mContext);
					else
						sharedPrefs = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
					parames.add(new BasicNameValuePair("aid", sharedPrefs
							.getString("aid", "")));
				}
				if (index == 1) {
					parames.add(new BasicNameValuePair("time", String
							.valueOf(CSTDateUtil.getSeconds())));
				} else {
					parames.add(new BasicNameValuePair("time",
							afterSaleReportReturn.getNexttime()));
				}

				// Reads the default preferences through mContext, or through the fragment's
				// activity when mContext is null.
				SharedPreferences sharedPrefs;
				if (null != mContext)
					sharedPrefs = PreferenceManager
							.getDefaultSharedPreferences(mContext);
				else
					sharedPrefs = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
				String rolecode = sharedPrefs.getString("rolecode", "");
				// menuid is sent only for role code "1".
				if (rolecode.equals("1")) {
					parames.add(new BasicNameValuePair("menuid", rolecode));
				}
				parames.add(new BasicNameValuePair("type", reportType));
				parames.add(new BasicNameValuePair("rtype", "1"));
				parames.add(new BasicNameValuePair("mindate", returnResult
						.getSelldate()));

				String temp = Netlibrary.PostData2Url(api, parames);

				afterSaleReportReturn = JsonHelper
						.toReportDataReportReturn(temp);
				// Code 4 means only that the reply was parsed; UIHandler still checks the status
				// inside it.
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;

			} finally {
				// Runs on both the success path and the exception path, so UIHandler always clears
				// busy whenever a handler exists.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}

	}

	class UIHandler extends Handler {
		public UIHandler() {
			super();
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// busy is cleared on code 4 and on code 30, so a later initData call starts a new
				// request.
				busy = false;
				progressBar.setVisibility(View.GONE);

				// A sys block with ret 100 counts as success and needs no further action; a
				// missing sys or any other ret shows the request-error toast.
				if (null != afterSaleReportReturn.getSys()
						&& 100 == afterSaleReportReturn.getSys().getRet()) {

				} else {
					Toast.makeText(mContext,
							mContext.getString(com.torvifen.managerclient.R.string.requesterror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Code 30 comes from an exception in RequestThread and shows the link-error toast.
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(mContext,
						mContext.getString(com.torvifen.managerclient.R.string.linkerror),
						Toast.LENGTH_SHORT).show();
				break;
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
		public void onPageSelected(int position) {
			MobclickAgent.onEvent(mContext,
					"AfterSaleDayReportActivity_slide");

			if (position == size - 1) {
				leftarrow
						.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_unarrow);
			}
			if (position > 0 && position < size - 1) {
				leftarrow
						.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
			}
			if (position == 0) {
				leftarrow
						.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_side_ic);
				rightarrow.setImageResource(com.torvifen.managerclient.R.drawable.right_arrow);
			}
			pageIndex = position;
			dataPager.setCurrentItem(position);

		}

	}

}
