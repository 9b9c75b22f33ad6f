/*
 * Shows today's sales report screen. On create, and again on return from a screen it launched, it
 * posts the account id and current time on a background thread, parses the reply into an
 * AfterSaleReportReturn and hands the outcome to UIHandler on the main thread. The handler either
 * lists the submitted report as expandable groups (fixType 1) or shows a reporting prompt with a
 * countdown (fixType 2). The busy flag keeps at most one request in flight, and goToNext links
 * onClick, onPause and onResume so the data reloads after a child screen closes.
 */
package com.torvifen.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.AfterSaleReportItem;
import com.torvifen.model.AfterSaleReportReturn;
import com.torvifen.model.AfterSaleReportSmallItem;
import com.torvifen.model.MainReturn;
import com.torvifen.report.ReportListActivity;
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

public class IndexXiaoShouHuiBaoActivity extends Activity implements
		View.OnClickListener {
	private ProgressBar progressBar;
	/**
	 * Set before a request thread starts and cleared only by UIHandler on message 4 or 30, so a
	 * second request is skipped while one is pending.
	 */
	private boolean busy = false;
	private TextView dateTextView;
	private TextView noticeTimeTextView;
	private TextView noticeTimeTitleTextView;
	private Button gobackButton;
	private Button sendButton;
	private Button gotonextButton;
	private RequestThread requestThread;
	private View fixView;
	private View reportView;
	private View bottomView;
	private ExpandableListView expandableListView;
	private ExpandableAdapter expandableAdapter;
	/**
	 * 0 until a reply arrives; 1 means a report exists and will be edited, 2 means none was sent
	 * yet. It is passed on as "fixtype" when the commit button opens FixShouHouHuiBaoActivity.
	 */
	private int fixType = 0;
	private MainReturn returnResult;
	private AfterSaleReportReturn afterSaleReportReturn;
	private List<AfterSaleReportItem> indexList = new ArrayList<AfterSaleReportItem>();
	/**
	 * Set by onClick just before another activity starts; onPause reads it to pick the transition,
	 * onResume reads it to refetch and then resets it.
	 */
	private boolean goToNext = false;
	private UIHandler handler;
	public static boolean isForeground = false;
	private List<AfterSaleReportSmallItem> attrs = new ArrayList<AfterSaleReportSmallItem>();
	/**
	 * Maps each group id, parsed as an Integer, to its sub-item list; rebuilt on every successful
	 * reply with report status 1.
	 */
	private Map<Integer, List<AfterSaleReportSmallItem>> productAttrs;

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isForeground = true;
		// Refetch only when coming back from a screen started in onClick; the flag is cleared
		// either way, so a resume after an ordinary pause does not reload.
		if (goToNext) {
			// A network type of 0 is treated as no connection, and only a toast is shown.
			if (CSTNet.getNetType(this) != 0) {
				if (!busy) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					(new Thread(requestThread)).start();
				}
			} else {
				Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
		}
		goToNext = false;
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isForeground = false;
		// Leaving for a child screen reuses the forward transition from onClick; any other pause
		// uses the push-right pair.
		if (goToNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoshouhuibao);
		// initView must run first because initData uses progressBar and dateTextView.
		initView();
		initData();
	}

	public void initView() {

		fixView = findViewById(R.id.fix_middle);
		reportView = findViewById(R.id.intimereport_middle);
		bottomView = findViewById(R.id.rl_bottom);
		noticeTimeTextView = (TextView) findViewById(R.id.intimereport_date_tv);
		noticeTimeTitleTextView = (TextView) findViewById(R.id.intimereport_notice_tv);
		dateTextView = (TextView) findViewById(R.id.date_tv);
		sendButton = (Button) findViewById(R.id.btn_commit);
		sendButton.setOnClickListener(this);
		gobackButton = (Button) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		gotonextButton = (Button) findViewById(R.id.gotonext);
		gotonextButton.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		expandableListView = (ExpandableListView) findViewById(R.id.salereport_item_listview);
	}

	public void initData() {
		// The launching intent must carry extras with a MainReturn under "returnResult"; getExtras
		// returns null when there are none and this line would throw.
		returnResult = (MainReturn) getIntent().getExtras().getSerializable(
				"returnResult");
		dateTextView.setText(CSTDateUtil.getFormatDate(CSTDateUtil.getMillis())
				+ "  " + CSTDateUtil.getWeekOfDate(new Date()));

		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				(new Thread(requestThread)).start();
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.neterror),
					Toast.LENGTH_SHORT).show();
		}
		// The request thread reads this field when it finishes and sends its result only if the
		// field is already set.
		handler = new UIHandler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBackPressed();
			break;
		case R.id.gotonext:
			// Set before starting the activity so the onPause that follows uses the forward
			// transition and onResume reloads on return.
			goToNext = true;
			Intent intent3 = new Intent(getApplicationContext(),
					ReportListActivity.class);
			Bundle bundle3 = new Bundle();
			bundle3.putString("reporttype", "xiaoshou");
			bundle3.putSerializable("returnResult", returnResult);
			intent3.putExtras(bundle3);
			startActivity(intent3);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
					R.anim.push_left_out);
			break;
		case R.id.btn_commit:
			goToNext = true;
			Intent intent = new Intent(getApplicationContext(),
					FixShouHouHuiBaoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("reporttype", "xiaoshou");
			bundle.putInt("fixtype", fixType);
			bundle.putSerializable("returnResult", returnResult);
			// The current value of CSTDateUtil.getSeconds as a decimal string.
			bundle.putString("reporttime", CSTDateUtil.getSeconds() + "");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs off the main thread, writes afterSaleReportReturn, then posts what 4; any exception,
	 * including one from parsing, posts what 30 with the exception message instead.
	 */
	class RequestThread implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				String api = "http://203.0.113.10/5/index.php?mod=report&code=sale";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("time", String
						.valueOf(CSTDateUtil.getSeconds())));
				parames.add(new BasicNameValuePair("type", "1"));
				parames.add(new BasicNameValuePair("rtype", "1"));
				String temp = Netlibrary.PostData2Url(api, parames);
				afterSaleReportReturn = JsonHelper.toAfterSaleReportReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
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

	/**
	 * The no-argument constructor binds to the looper of the thread that creates it, here the main
	 * thread from onCreate, so handleMessage may touch views.
	 */
	class UIHandler extends android.os.Handler {

		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// Both branches clear busy and hide the progress bar so the next onResume can
				// start a request.
				busy = false;
				progressBar.setVisibility(View.GONE);
				// A sys block with ret 100 counts as success; otherwise the server's msg is shown
				// as a toast.
				if (afterSaleReportReturn.getSys() != null
						&& 100 == afterSaleReportReturn.getSys().getRet()) {
					bottomView.setVisibility(View.VISIBLE);
					// For status 1, each item's id, name, task, mnum, num and unit are copied into
					// a fresh AfterSaleReportItem for the group rows, and its sub-items become the
					// child rows.
					if (afterSaleReportReturn.getReportStatus() == 1) {
						indexList.clear();
						reportView.setVisibility(View.GONE);
						fixView.setVisibility(View.VISIBLE);
						sendButton.setText("修改报表");
						fixType = 1;
						AfterSaleReportSmallItem[][] strArray = new AfterSaleReportSmallItem[afterSaleReportReturn
								.getItems().size()][];
						productAttrs = new HashMap<Integer, List<AfterSaleReportSmallItem>>();
						productAttrs.clear();
						for (int i = 0; i < afterSaleReportReturn.getItems()
								.size(); i++) {
							AfterSaleReportItem afterSaleReportItem = new AfterSaleReportItem();
							afterSaleReportItem
									.setId((afterSaleReportReturn.getItems()
											.get(i).getId()));
							afterSaleReportItem
									.setName(afterSaleReportReturn.getItems()
											.get(i).getName());
							afterSaleReportItem
									.setTask(afterSaleReportReturn.getItems()
											.get(i).getTask());
							afterSaleReportItem
									.setMnum(afterSaleReportReturn.getItems()
											.get(i).getMnum());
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
							// Ids must be numeric strings or Integer.valueOf throws here on the
							// main thread; two items with the same id keep only the later sub-item
							// list.
							productAttrs.put(Integer.valueOf(indexList.get(i).getId()), attrs);
						}
						expandableAdapter = new ExpandableAdapter(
								IndexXiaoShouHuiBaoActivity.this, indexList,
								productAttrs, "xiaoshouhuibao");
						expandableListView.setAdapter(expandableAdapter);
						expandableAdapter.notifyDataSetChanged();
					} else {
						sendButton.setText("立即汇报");
						reportView.setVisibility(View.VISIBLE);
						noticeTimeTitleTextView.setText("请在今晚九点前汇报今日销售运营数据");
						// A positive interval is used as the countdown length, ticking every 1000
						// ms into noticeTimeTextView; otherwise "已过期" is shown if isTodayDate
						// holds, else the countdown uses getTomorrowIntervalDate.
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
						fixType = 2;
					}
				} else {
					Toast.makeText(getApplicationContext(),
							afterSaleReportReturn.getMsg(), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 30:
				// Network or parse failure: the generic link error is shown and the screen keeps
				// its previous content.
				busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

	/**
	 * 返回主界面
	 */
	private void goToMainActivity() {
		// Passes the stored "id" preference, or an empty string when absent, then finishes this
		// activity so it leaves the back stack.
		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		Intent intent = new Intent(getApplicationContext(), SaleManagerMainActivity.class);
		intent.putExtra("id", sprefs.getString("id", ""));
		startActivity(intent);
		finish();
	}

	/**
	 * 定义适配器的类
	 * 
	 */
	class SectionComposerAdapter extends SosUniversalAdapter {
		/**
		 * Flattens sections into one position range: titles[i] is paired with composerss[i] in
		 * order, so both arrays must have the same length and every title must be an
		 * AfterSaleReportItem for the header casts to work.
		 */
		private Context context;
		private Object[] titles;
		private AfterSaleReportSmallItem[][] composerss;
		private List<Pair<Object, List<AfterSaleReportSmallItem>>> all;

		public SectionComposerAdapter(Context context, Object[] titles,
				AfterSaleReportSmallItem[][] composers) {
			this.context = context;
			this.titles = titles;
			this.composerss = composers;
			// Built once here; the count and lookups below all walk this list.
			all = getAllData();
		}

		/*
		 * 定义每组的键和该键的值
		 */
		public Pair<Object, List<AfterSaleReportSmallItem>> getOneSection(
				int Position) {
			Pair<Object, List<AfterSaleReportSmallItem>> one = new Pair<Object, List<AfterSaleReportSmallItem>>(
					titles[Position], Arrays.asList(composerss[Position]));
			return one;
		}

		/**
		 * 把要显示的所有内容设置到一个集合里面
		 */
		public List<Pair<Object, List<AfterSaleReportSmallItem>>> getAllData() {
			List<Pair<Object, List<AfterSaleReportSmallItem>>> all = new ArrayList<Pair<Object, List<AfterSaleReportSmallItem>>>();
			for (int i = 0; i < titles.length; i++) {
				all.add(getOneSection(i));
			}
			return all;
		}

		@Override
		public int getCount() {
			// Total rows is the sum of every section's size; with sizes 2 and 3 this returns 5.
			int cur = 0;
			for (int i = 0; i < all.size(); i++) {
				cur = cur + all.get(i).second.size();
			}
			return cur;
		}

		@Override
		public AfterSaleReportSmallItem getItem(int position) {
			// Walks sections keeping a running start offset. With sizes 2 and 3, position 3 falls
			// in the second range 2..4 and returns its element 1. Positions past the end return
			// null, which getAmazingView handles by hiding the row.
			int curCount = 0;
			for (int i = 0; i < all.size(); i++) {
				int first = curCount;
				int last = curCount + all.get(i).second.size();
				if (position >= first && position < last) {
					return all.get(i).second.get(position - curCount);
				}
				curCount = curCount + all.get(i).second.size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) {

		}

		@Override
		protected void bindSectionHeader(View view, int position,
				boolean displaySectionHeader) {
			// The header row is filled from the section object that contains this position,
			// showing its name, num and unit.
			if (displaySectionHeader) {
				view.findViewById(R.id.reportindex).setVisibility(View.VISIBLE);
				view.findViewById(R.id.reportindex).setBackgroundColor(
						getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_ar));
				TextView lSectionTitle = (TextView) view
						.findViewById(R.id.header);
				lSectionTitle.setText(((AfterSaleReportItem) getSections()[getSectionForPosition(position)])
						.getName());
				TextView lSectionTitleCount = (TextView) view
						.findViewById(R.id.headerParentNum);
				lSectionTitleCount.setText(((AfterSaleReportItem) getSections()[getSectionForPosition(position)])
						.getNum());
				TextView lSectionTitleUnit = (TextView) view
						.findViewById(R.id.guesttypecount);
				lSectionTitleUnit.setText(((AfterSaleReportItem) getSections()[getSectionForPosition(position)])
						.getUnit());

			} else {
				view.findViewById(R.id.reportindex).setVisibility(View.GONE);
			}
		}

		@Override
		public View getAmazingView(int position, View convertView,
				ViewGroup parent) {
			// A fresh row is always inflated, so any recycled convertView is ignored.
			convertView = getLayoutInflater().inflate(
					R.layout.report_item_composer, null);
			AfterSaleReportSmallItem composer = getItem(position);
			RelativeLayout itemlLayout = (RelativeLayout) convertView
					.findViewById(R.id.reportItemlayout);
			TextView lName = (TextView) convertView.findViewById(R.id.lName);
			TextView lYear = (TextView) convertView.findViewById(R.id.lYear);
			TextView date = (TextView) convertView.findViewById(R.id.date);
			if (composer != null) {
				// The literal text "null" from the server is shown as "--"; a real null name, num
				// or unit would throw on equals.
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
					date.setText(composer.getUnit());
				} else {
					date.setText("--");
				}
			} else {
				itemlLayout.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			RelativeLayout indexLyout = (RelativeLayout) header;
			indexLyout.setBackgroundColor(getResources().getColor(
					com.baidu.navisdk.R.id.bnav_rg_btn_ar));
			TextView lSectionHeader = (TextView) indexLyout
					.findViewById(R.id.header);
			lSectionHeader.setText(((AfterSaleReportItem) getSections()[getSectionForPosition(position)])
					.getName());
			// Shifting alpha into the top byte gives black text with that opacity: 255 yields
			// 0xFF000000, fully opaque, and 0 makes it fully transparent.
			lSectionHeader.setTextColor(alpha << 24);
			TextView lSectionTitleCount = (TextView) indexLyout
					.findViewById(R.id.headerParentNum);
			lSectionTitleCount.setText(((AfterSaleReportItem) getSections()[getSectionForPosition(position)])
					.getNum());
			TextView lSectionTitleUnit = (TextView) indexLyout
					.findViewById(R.id.guesttypecount);
			lSectionTitleUnit.setText(((AfterSaleReportItem) getSections()[getSectionForPosition(position)])
					.getUnit());
		}

		@Override
		public int getPositionForSection(int section) {
			// The section is clamped into range first; with sizes 2 and 3, section 5 becomes 1 and
			// returns offset 2. With no sections it becomes -1, the loop never matches, and 0 is
			// returned.
			if (section < 0) {
				section = 0;
			}
			if (section >= all.size()) {
				section = all.size() - 1;
			}
			int cur = 0;
			for (int i = 0; i < all.size(); i++) {
				if (section == i) {
					return cur;
				}
				cur = cur + all.get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Same running-offset walk as getItem; with sizes 2 and 3, position 4 gives section 1,
			// and any position at or past 5 gives -1.
			int cur = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= cur && position < cur + all.get(i).second.size())
					return i;
				cur = cur + all.get(i).second.size();
			}
			return -1;
		}

		@Override
		public Object[] getSections() {
			// Returns the section title objects in order, so index i matches what
			// getSectionForPosition returns.
			Object[] obj = new Object[all.size()];
			for (int i = 0; i < all.size(); i++) {
				Pair<Object, List<AfterSaleReportSmallItem>> one = all.get(i);
				obj[i] = one.first;
			}
			return obj;
		}

	}

	/*
	 * 定义返回按钮的响应函数
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key is routed to onBackPressed and reported as handled; all other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
