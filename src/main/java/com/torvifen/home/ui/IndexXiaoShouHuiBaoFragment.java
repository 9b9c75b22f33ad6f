/*
 * Shows the daily sales report screen. When the view is created, and when the user comes back from
 * the edit screen, it posts the account id, the current time and fixed type flags to a report
 * endpoint on a background thread. The worker hands its outcome to UIHandler as message code 4 for
 * success or 30 for failure. The handler then either lists the existing report in an expandable
 * list with an edit button, or shows a countdown asking for a new report. The busy flag keeps
 * requests from overlapping and is cleared only by the handler, and fixType records which mode the
 * submit button passes to FixShouHouHuiBaoActivity.
 */
package com.torvifen.home.ui;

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
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.home.FixShouHouHuiBaoActivity;
import com.torvifen.home.SaleManagerMainActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.AfterSaleReportItem;
import com.torvifen.model.AfterSaleReportReturn;
import com.torvifen.model.AfterSaleReportSmallItem;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTCountDownTimer;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.ExpandableListView.ExpandableAdapter;
import com.torvifen.widget.selectListView.SosUniversalAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class IndexXiaoShouHuiBaoFragment extends Fragment implements
		View.OnClickListener {
	LayoutInflater mInflater;
	protected View view;

	/**
	 * Created in initData with the no-argument constructor, so it binds to the UI thread's looper.
	 * The worker sends its message only if this field is already set.
	 */
	private UIHandler handler;

	private ProgressBar progressBar;

	/**
	 * Written by the worker thread and read by the handler after message 4. It holds the most
	 * recently parsed response.
	 */
	private AfterSaleReportReturn afterSaleReportReturn;

	/**
	 * Set before a request starts and reset only in the handler for messages 4 and 30. As a
	 * result, initData and onResume start at most one request at a time.
	 */
	private boolean busy = false;

	// 定义一个全局Runnable控制针对UI的操作类
	private RequestThread requestThread;

	private TextView noticeTimeTextView;

	private TextView noticeTimeTitleTextView;

	private TextView dateTextView;

	private View fixView;

	private View reportView;

	private Button sendButton;

	// 报表中间列表对象
	private ExpandableAdapter expandableAdapter;

	private ExpandableListView expandableListView;

	// 页面是否处于前台
	public static boolean isForeground = false;
	/**
	 * Passed to both the analytics start and end calls in onResume and onPause, so the two calls
	 * use the same page key.
	 */
	private final String mPageName = "IndexXiaoShouHuiBaoFragment";
	protected Context mContext;
	private String uid;
	private View bottomView;
	// 修改报表标志位
	private int fixType = 0;

	/**
	 * Maps each section id, parsed as an Integer, to that section's sub-items for
	 * ExpandableAdapter. It is rebuilt from scratch on every successful response that already has
	 * a report.
	 */
	private Map<Integer, List<AfterSaleReportSmallItem>> productAttrs;

	/**
	 * Section headers copied from the response. The list is cleared before each refill so repeated
	 * loads do not pile up entries.
	 */
	private List<AfterSaleReportItem> indexList = new ArrayList<AfterSaleReportItem>();

	private List<AfterSaleReportSmallItem> attrs = new ArrayList<AfterSaleReportSmallItem>();

	// 判断是非向下一頁面跳轉
	private boolean goToNext = false;
	protected Activity mActivity;
	// ========================登录账号参数区==========================
	private MainReturn returnResult;

	public IndexXiaoShouHuiBaoFragment() {
	}

	/**
	 * Keeps the context, login result and user id for the request parameters and for the intents
	 * built later.
	 */
	public IndexXiaoShouHuiBaoFragment(Context mContext,
			MainReturn mainReturn, String id) {
		mActivity = getActivity();
		this.mContext = mContext;
		this.returnResult = mainReturn;
		this.uid = id;
	}

	/**
	 * Reloads only when the submit button opened the edit screen (goToNext), so the report
	 * reflects any edit. A value of 0 from getNetType is treated as no network. goToNext is
	 * cleared afterwards in every case, so a plain resume does not reload.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		isForeground = true;
		if (goToNext) {
			if (CSTNet.getNetType(mContext) != 0) {
				if (!busy) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}

		}
		goToNext = false;
	}

	/**
	 * Ends the analytics page started in onResume and marks the page as no longer in the
	 * foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		isForeground = false;
	}

	/**
	 * Views are bound before initData runs, because initData uses dateTextView and progressBar.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.mInflater = inflater;
		// 构造时尚未关联Activity，在此处获取
		mActivity = getActivity();
		view = inflater.inflate(R.layout.xiaoshouhuibao_fragment, container,
				false);

		/** 初始化视图组件. */
		initView();

		/** 初始化要展示的数据. */
		initData();

		return view;
	}

	/**
	 * 初始化Views
	 */
	public void initView() {
		// 定义全局变量
		fixView = view.findViewById(R.id.fix_middle);
		reportView = view.findViewById(R.id.intimereport_middle);
		bottomView = view.findViewById(R.id.rl_bottom);
		noticeTimeTextView = (TextView) view
				.findViewById(R.id.intimereport_date_tv);
		noticeTimeTitleTextView = (TextView) view
				.findViewById(R.id.intimereport_notice_tv);

		dateTextView = (TextView) view.findViewById(R.id.date_tv);

		sendButton = (Button) view.findViewById(R.id.btn_commit);
		sendButton.setOnClickListener(this);

		progressBar = (ProgressBar) view.findViewById(R.id.login_processbar);
		expandableListView = (ExpandableListView) view
				.findViewById(R.id.salereport_item_listview);

	}

	/**
	 * 加载页面数据
	 */
	public void initData() {
		// Shows today's formatted date, two spaces, then the weekday.
		dateTextView.setText(CSTDateUtil.getFormatDate(CSTDateUtil.getMillis())
				+ "  " + CSTDateUtil.getWeekOfDate(new Date()));

		if (mContext != null) {
			if (CSTNet.getNetType(mContext) != 0) {
				if (!busy) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
			handler = new UIHandler();
		} else {
			// 上下文丢失，重新进入主页面
			Intent intent = new Intent(getActivity(),
					SaleManagerMainActivity.class);
			// Without a context no request is made. Instead the main activity is started with the
			// user id, fixed positions 1 and 0, and the login result.
			Bundle bundle = new Bundle();
			bundle.putString("id", uid);
			bundle.putInt("position", 1);
			bundle.putInt("selectionPosition", 0);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * 监听单击操作
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit: {
			// Tells onResume to reload once the edit screen closes.
			goToNext = true;
			Intent intent = new Intent(mContext,
					FixShouHouHuiBaoActivity.class);
			Bundle bundle = new Bundle();
			// Passes the report kind, the current time in seconds and fixType. fixType is 0 before
			// any load, 1 when a report exists, and 2 when none does.
			bundle.putString("reporttype", "xiaoshou");
			bundle.putString("reporttime", CSTDateUtil.getSeconds() + "");
			bundle.putInt("fixtype", fixType);
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			mActivity
					.overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * 发送请求线程
	 * 
	 */
	class RequestThread implements Runnable {

		@Override
		public void run() {
			// 定义消息
			Message msg = new Message();
			// The account id comes from the login result when there is one. Otherwise it is read
			// from default shared preferences, defaulting to an empty string, using the fragment's
			// activity when mContext is null.
			try {

				String api = "http://203.0.113.10/5/index.php?mod=report&code=sale";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				SharedPreferences sprefs = null;
				// 存在账户，直接传递参数
				if (returnResult != null) {
					parames.add(new BasicNameValuePair("aid", returnResult
							.getAid()));
				} else {
					if (mContext != null) {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(mContext);
					} else {
						sprefs = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
					}
					parames.add(new BasicNameValuePair("aid", sprefs.getString(
							"aid", "")));
				}
				// time is the current time in seconds, and type and rtype are fixed at 1. mindate
				// is added only when a login result exists.
				parames.add(new BasicNameValuePair("time", CSTDateUtil
						.getSeconds() + ""));
				parames.add(new BasicNameValuePair("type", "1"));
				parames.add(new BasicNameValuePair("rtype", "1"));
				if (returnResult != null) {
					parames.add(new BasicNameValuePair("mindate", returnResult
							.getSelldate()));
				}
				// A blocking post on this worker thread. Any exception here or during parsing
				// becomes message 30, carrying the exception's message.
				String temp = Netlibrary.PostData2Url(api, parames);

				// 转换返回数据格式
				afterSaleReportReturn = JsonHelper
						.toAfterSaleReportReturn(temp);
				// Code 4 tells the handler that afterSaleReportReturn now holds the parsed result.
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// 发送消息
				if (handler != null) {
					// Sent from finally, so both success and failure reach the UI thread, provided
					// the handler exists.
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 报表Item适配器
	 */
	class SectionComposerAdapter extends SosUniversalAdapter {

		/**
		 * titles[i] is the header object of section i and composerss[i] holds its rows. composerss
		 * therefore needs an entry for every title index.
		 */
		private Object[] titles;
		private AfterSaleReportSmallItem[][] composerss;
		private Context context;
		/**
		 * Sections are paired into this list once, in the constructor. All the position arithmetic
		 * below walks this list.
		 */
		private List<Pair<Object, List<AfterSaleReportSmallItem>>> all;

		/** Constructor. */
		public SectionComposerAdapter(Context context, Object[] titles,
				AfterSaleReportSmallItem[][] composerss) {
			this.context = context;
			this.titles = titles;
			this.composerss = composerss;
			this.all = getAllData();
		}

		public Pair<Object, List<AfterSaleReportSmallItem>> getOneSection(
				int index) {
			return new Pair<Object, List<AfterSaleReportSmallItem>>(
					titles[index], Arrays.asList(composerss[index]));
		}

		public List<Pair<Object, List<AfterSaleReportSmallItem>>> getAllData() {
			List<Pair<Object, List<AfterSaleReportSmallItem>>> res = new ArrayList<Pair<Object, List<AfterSaleReportSmallItem>>>();
			for (int i = 0; i < titles.length; i++) {
				res.add(getOneSection(i));
			}
			return res;
		}

		/**
		 * The row count is the sum of section sizes, without separate header rows. For example,
		 * sections of 3 and 2 give 5.
		 */
		@Override
		public int getCount() {
			int res = 0;
			for (int i = 0; i < all.size(); i++) {
				res += all.get(i).second.size();
			}
			return res;
		}

		/**
		 * Walks the sections, keeping c as the first flat position of the current one. With sizes
		 * 3 and 2, position 4 misses [0,3), c becomes 3, and 4 falls in [3,5), returning row 1 of
		 * section 1. Positions outside every section return null.
		 */
		@Override
		public AfterSaleReportSmallItem getItem(int position) {
			AfterSaleReportSmallItem res = null;
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					res = all.get(i).second.get(position - c);
					break;
				}
				c += all.get(i).second.size();
			}
			return res;
		}

		/**
		 * The flat position doubles as the row id.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) {

		}

		/**
		 * The header is filled only when the base adapter asks for it; otherwise it is hidden.
		 * Each section object is cast to AfterSaleReportItem, so titles must hold that type.
		 */
		@Override
		protected void bindSectionHeader(View view, int position,
				boolean displaySectionHeader) {
			if (displaySectionHeader) {
				view.findViewById(R.id.reportindex).setVisibility(View.VISIBLE);
				view.findViewById(R.id.reportindex).setBackgroundColor(
						getResources().getColor(
								com.baidu.navisdk.R.id.bnav_rg_btn_ar));
				TextView lSectionTitle = (TextView) view
						.findViewById(R.id.header);
				lSectionTitle
						.setText(((AfterSaleReportItem) getSections()[getSectionForPosition(position)])
								.getName());

				TextView lSectionTitleCount = (TextView) view
						.findViewById(R.id.headerParentNum);
				lSectionTitleCount
						.setText(((AfterSaleReportItem) getSections()[getSectionForPosition(position)])
								.getNum());

				TextView lSectionTitleUnit = (TextView) view
						.findViewById(R.id.guesttypecount);
				lSectionTitleUnit
						.setText(((AfterSaleReportItem) getSections()[getSectionForPosition(position)])
								.getUnit());

			} else {
				view.findViewById(R.id.reportindex).setVisibility(View.GONE);
			}
		}

		/**
		 * 子项视图赋值
		 */
		@Override
		public View getAmazingView(int position, View convertView,
				ViewGroup parent) {
			// A fresh row view is inflated on every call; convertView is not reused.
			View res = mActivity.getLayoutInflater().inflate(
					R.layout.report_item_composer, null);

			AfterSaleReportSmallItem composer = getItem(position);

			RelativeLayout itemlLayout = (RelativeLayout) res
					.findViewById(R.id.reportItemlayout);

			TextView lName = (TextView) res.findViewById(R.id.lName);
			TextView lYear = (TextView) res.findViewById(R.id.lYear);
			TextView date = (TextView) res.findViewById(R.id.date);

			// Any field holding the text "null" is shown as "--". A null item hides the whole row
			// layout.
			if (composer != null) {
				if (!composer.getName().equals("null")) {
					lName.setText(composer.getName());
				} else {
					lName.setText("--");
				}
				if (!composer.getNum().equals("null")) {
					lYear.setText(composer.getNum());
				} else {
					lYear.setText("--");
				}
				if (!composer.getUnit().equals("null")) {
					date.setText(composer.getUnit() + "");
				} else {
					date.setText("--");
				}

			} else {
				itemlLayout.setVisibility(View.GONE);
			}
			return res;
		}

		/**
		 * Fills the pinned header from the section of the given position. alpha is shifted into
		 * the top byte with zero RGB, so the title is black at that opacity; for example, 255
		 * gives 0xFF000000.
		 */
		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			RelativeLayout indexLyout = (RelativeLayout) header;
			indexLyout.setBackgroundColor(getResources().getColor(
					com.baidu.navisdk.R.id.bnav_rg_btn_ar));
			TextView lSectionHeader = (TextView) indexLyout
					.findViewById(R.id.header);

			lSectionHeader
					.setText(((AfterSaleReportItem) getSections()[getSectionForPosition(position)])
							.getName());
			lSectionHeader.setTextColor(alpha << 24);

			TextView lSectionTitleCount = (TextView) indexLyout
					.findViewById(R.id.headerParentNum);
			lSectionTitleCount
					.setText(((AfterSaleReportItem) getSections()[getSectionForPosition(position)])
							.getNum());

			TextView lSectionTitleUnit = (TextView) indexLyout
					.findViewById(R.id.guesttypecount);
			lSectionTitleUnit
					.setText(((AfterSaleReportItem) getSections()[getSectionForPosition(position)])
							.getUnit());
		}

		/**
		 * Clamps section into [0, size-1] and returns its first flat position. With sizes 3 and 2,
		 * section 5 clamps to 1 and returns 3. With no sections the clamp yields -1, the loop
		 * never matches, and 0 is returned.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (section < 0)
				section = 0;
			if (section >= all.size())
				section = all.size() - 1;
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (section == i) {
					return c;
				}
				c += all.get(i).second.size();
			}
			return 0;
		}

		/**
		 * The inverse of getPositionForSection. With sizes 3 and 2, position 2 gives 0, position 3
		 * gives 1, and any position past the end gives -1.
		 */
		@Override
		public int getSectionForPosition(int position) {
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					return i;
				}
				c += all.get(i).second.size();
			}
			return -1;
		}

		/**
		 * Builds a new array of header objects in section order on every call.
		 */
		@Override
		public Object[] getSections() {
			Object[] res = new Object[all.size()];
			for (int i = 0; i < all.size(); i++)
				res[i] = all.get(i).first;
			return res;
		}
	}

	/**
	 * handleMessage runs on the looper this handler is bound to, so the view updates below happen
	 * on that thread.
	 */
	class UIHandler extends Handler {

		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper l) {
			super(l);
		}

		/**
		 * 接收消息处理消息，此方法在UI线程运行
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取数据成功
			case 4:
				// Both result codes clear busy and hide the spinner, so a later resume can start
				// another request.
				busy = false;
				progressBar.setVisibility(View.GONE);
				// A ret of 100 means success. Any other value shows the server message and
				// returns, leaving the views unchanged.
				if (null != afterSaleReportReturn.getSys()
						&& 100 == afterSaleReportReturn.getSys().getRet()) {
					bottomView.setVisibility(View.VISIBLE);
					// 已有报表，显示报表内容及修改报表按钮
					if (afterSaleReportReturn.getReportStatus() == 1) {
						// Each response item is copied field by field into a new header object.
						// Its sub-items go into productAttrs, keyed by the numeric id. fixType 1
						// later sends the edit screen into modify mode.
						indexList.clear();
						reportView.setVisibility(View.GONE);
						fixView.setVisibility(View.VISIBLE);
						sendButton.setText("修改报表");
						fixType = 1;

						AfterSaleReportSmallItem[][] strArray = new AfterSaleReportSmallItem[afterSaleReportReturn
								.getItems().size()][];

						// 将参数赋值到集合
						productAttrs = new HashMap<Integer, List<AfterSaleReportSmallItem>>();
						productAttrs.clear();
						for (int i = 0; i < afterSaleReportReturn.getItems()
								.size(); i++) {
							AfterSaleReportItem afterSaleReportItem = new AfterSaleReportItem();
							afterSaleReportItem.setId(afterSaleReportReturn
									.getItems().get(i).getId());

							afterSaleReportItem.setName(afterSaleReportReturn
									.getItems().get(i).getName());

							afterSaleReportItem.setTask(afterSaleReportReturn
									.getItems().get(i).getTask());

							afterSaleReportItem.setMnum(afterSaleReportReturn
									.getItems().get(i).getMnum());

							afterSaleReportItem.setNum(afterSaleReportReturn
									.getItems().get(i).getNum());

							afterSaleReportItem.setUnit(afterSaleReportReturn
									.getItems().get(i).getUnit());

							indexList.add(afterSaleReportItem);

							strArray[i] = afterSaleReportReturn.getItems()
									.get(i).getItems()
									.toArray(new AfterSaleReportSmallItem[1]);
							attrs = afterSaleReportReturn.getItems().get(i)
									.getItems();
							// Items sharing the same id keep only the later sub-item list.
							productAttrs.put(Integer.valueOf(indexList.get(i).getId()), attrs);
						}
						// 初始化数据集
						expandableAdapter = new ExpandableAdapter(mContext,
								indexList, productAttrs, "xiaoshouhuibao");
						// A new adapter is set on every load, so the list shows the current
						// indexList and productAttrs.
						expandableListView.setAdapter(expandableAdapter);
						expandableAdapter.notifyDataSetChanged();

					} else {
						// No report yet: prompts for one and starts a deadline countdown.
						sendButton.setText("立即汇报");
						reportView.setVisibility(View.VISIBLE);
						noticeTimeTitleTextView.setText("请在今晚九点前汇报今日销售运营数据");

						// A positive interval from CSTDateUtil starts a countdown on
						// noticeTimeTextView that ticks every 1000. Otherwise, if isTodayDate
						// holds, the expired text is shown; if not, the countdown uses the
						// interval to tomorrow.
						if (CSTDateUtil.getIntervalDate() > 0) {
							CSTCountDownTimer cstCountDownTimer = new CSTCountDownTimer(
									CSTDateUtil.getIntervalDate(), 1000,
									noticeTimeTextView);
							cstCountDownTimer.start();
						} else {
							if (CSTDateUtil.isTodayDate()) {
								noticeTimeTextView.setText("已过期");
							} else {
								CSTCountDownTimer cstCountDownTimer = new CSTCountDownTimer(
										CSTDateUtil.getTomorrowIntervalDate(),
										1000, noticeTimeTextView);
								cstCountDownTimer.start();
							}
						}
						// fixType 2 tells the edit screen to create a new report.
						fixType = 2;
					}

				} else {
					Toast.makeText(mContext, afterSaleReportReturn.getMsg(), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				break;
			// On failure a generic link-error string is shown; the exception message in msg.obj is
			// not displayed.
			case 30:
				busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(mContext,
						mContext.getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	}

}
