/*
 * Shows today's after-sales report screen. On creation, and again when returning from the edit
 * screen, it posts a report query on a background thread, parses the JSON reply and hands the
 * outcome to a UI-thread handler as message code 4 (parsed) or 30 (failed). When the report status
 * is 1, the handler fills an expandable list with the returned items and their child entries;
 * otherwise it shows a reporting prompt with a countdown, and it records which case applied in
 * fixType. Button clicks forward the caller's MainReturn to the report list or to the edit screen,
 * and the goToNext flag they set drives both the transition animation in onPause and the reload in
 * onResume. A nested sectioned adapter flattens titled groups of entries into one position range.
 */
package com.torvifen.home;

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

public class IndexShouHouHuiBaoActivity extends Activity implements View.OnClickListener {

	/**
	 * Created at the end of initData, after the first request thread has started; RequestThread
	 * reads it to deliver its result.
	 */
	private UIHandler handler;
	private RequestThread requestThread;
	/**
	 * Guards against overlapping requests: it is set before a RequestThread starts and cleared in
	 * the handler for codes 4 and 30.
	 */
	private boolean busy = false;
	private MainReturn returnResult;
	/**
	 * Written by the worker thread and read by the handler for code 4 once the message arrives.
	 */
	private AfterSaleReportReturn afterSaleReportReturn;
	private TextView dateTextView;
	private TextView noticeTimeTextView;
	private TextView noticeTimeTitleTextView;
	private Button sendButton;
	private Button gobackButton;
	private Button gotonextButton;
	private View fixView;
	private View reportView;
	private View bottomView;
	/**
	 * Stays 0 until a reply arrives, then becomes 1 when the report status is 1 and 2 otherwise;
	 * it is passed as fixtype to the edit screen.
	 */
	private int fixType = 0;
	private ProgressBar progressBar;
	/**
	 * Static, so it reflects whichever instance was last resumed or paused: true between onResume
	 * and onPause.
	 */
	public static boolean isForeground = false;
	private ExpandableListView expandableListView;
	private ExpandableAdapter expandableAdapter;
	/**
	 * Parent rows for the expandable list, rebuilt from the reply each time status 1 is handled.
	 */
	private List<AfterSaleReportItem> indexList = new ArrayList<AfterSaleReportItem>();
	/**
	 * Child entries keyed by parent id; two parents with the same id share one key, and the later
	 * list wins.
	 */
	private Map<Integer, List<AfterSaleReportSmallItem>> productAttrs;
	/**
	 * Set by the gotonext and btncommit clicks, read in onPause for the animation and in onResume
	 * to reload, then cleared.
	 */
	private boolean goToNext = false;
	private List<AfterSaleReportSmallItem> attrs = new ArrayList<AfterSaleReportSmallItem>();

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isForeground = true;
		// Only a return after a forward click triggers a reload; btncommit keeps this activity
		// alive, so coming back from the edit screen refetches the report.
		if (goToNext) {
			// A network type of 0 is treated as no connection.
			if (CSTNet.getNetType(this) != 0) {
				if (!busy) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);
					requestThread = new RequestThread();
					new Thread(requestThread).start();
				}
			} else {
				Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			}
		}
		// Cleared on every resume, so a later plain pause uses the backward animation.
		goToNext = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isForeground = false;
		// onClick sets goToNext before startActivity, so a forward navigation pauses with the
		// slide-out animation and any other pause uses the push-right pair.
		if (goToNext) {
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
		} else {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouhouhuibao);
		initView();
		initData();
	}

	public void initView() {
		fixView = findViewById(R.id.fix_middle);
		reportView = findViewById(R.id.intimereport_middle);
		bottomView = findViewById(R.id.rl_bottom);
		dateTextView = (TextView) findViewById(R.id.date_tv);
		noticeTimeTextView = (TextView) findViewById(R.id.intimereport_date_tv);
		noticeTimeTitleTextView = (TextView) findViewById(R.id.intimereport_notice_tv);
		sendButton = (Button) findViewById(R.id.btncommit);
		sendButton.setOnClickListener(this);
		gobackButton = (Button) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		gotonextButton = (Button) findViewById(R.id.gotonext);
		gotonextButton.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		expandableListView = (ExpandableListView) findViewById(R.id.salereport_item_listview);
	}

	public void initData() {
		// Requires the launching intent to carry extras holding a MainReturn under returnResult;
		// its aid is sent with each request.
		returnResult = (MainReturn) this.getIntent().getExtras().getSerializable("returnResult");
		// Shows today's formatted date, then two spaces, then the weekday.
		dateTextView.setText(CSTDateUtil.getFormatDate(CSTDateUtil.getMillis()) + "  "
				+ CSTDateUtil.getWeekOfDate(new Date()));
		if (CSTNet.getNetType(this.getApplicationContext()) != 0) {
			if (!busy) {
				busy = true;
				progressBar.setVisibility(View.VISIBLE);
				requestThread = new RequestThread();
				new Thread(requestThread).start();
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();

		}
		// The handler is assigned after the thread starts; RequestThread sends its result only if
		// this field is already set.
		handler = new UIHandler();
	}

	class UIHandler extends Handler {

		public UIHandler() {
		}

		@SuppressLint("HandlerLeak")
		public UIHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			// Code 4 means the reply was parsed; code 30 means the request or the parsing threw.
			switch (msg.what) {

			case 4:
				busy = false;
				progressBar.setVisibility(View.GONE);
				// A sys block with ret 100 counts as success; any other reply shows its msg as a
				// toast.
				if (afterSaleReportReturn.getSys() != null && 100 == afterSaleReportReturn.getSys().getRet()) {
					bottomView.setVisibility(View.VISIBLE);
					// Status 1 switches to the list of submitted figures with the edit label; any
					// other status shows the reporting prompt with a countdown.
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
						for (int i = 0; i < afterSaleReportReturn.getItems().size(); i++) {
							AfterSaleReportItem afterSaleReportItem = new AfterSaleReportItem();
							afterSaleReportItem.setId(afterSaleReportReturn.getItems().get(i).getId());
							afterSaleReportItem.setName(afterSaleReportReturn.getItems().get(i).getName());
							afterSaleReportItem.setTask(afterSaleReportReturn.getItems().get(i).getTask());
							afterSaleReportItem.setMnum(afterSaleReportReturn.getItems().get(i).getMnum());
							afterSaleReportItem.setNum(afterSaleReportReturn.getItems().get(i).getNum());
							afterSaleReportItem.setUnit(afterSaleReportReturn.getItems().get(i).getUnit());
							indexList.add(afterSaleReportItem);
							// toArray into a one-element array: an empty child list yields a
							// one-element array holding null, and a longer list yields a new array
							// of its own size.
							strArray[i] = afterSaleReportReturn.getItems().get(i).getItems()
									.toArray(new AfterSaleReportSmallItem[1]);
							attrs = afterSaleReportReturn.getItems().get(i).getItems();
							// The parent's child list is stored under its id, which is how the
							// adapter finds the children for each parent row.
							productAttrs.put(Integer.valueOf(indexList.get(i).getId()), attrs);
						}
						// A new adapter is built on every successful status-1 reply and handed the
						// same list and map instances.
						expandableAdapter = new ExpandableAdapter(getApplicationContext(), indexList, productAttrs,
								"shouhouhuibao");
						expandableListView.setAdapter(expandableAdapter);
						expandableAdapter.notifyDataSetChanged();
					} else {
						sendButton.setText("立即汇报");
						reportView.setVisibility(View.VISIBLE);
						noticeTimeTitleTextView.setText("请在今晚九点前汇报今日售后运营数据");

						// A positive interval starts a countdown of that many milliseconds,
						// ticking each second in noticeTimeTextView. Otherwise the same-day check
						// chooses between the fixed label and a countdown of the tomorrow
						// interval.
						if (CSTDateUtil.getIntervalDate() > 0) {
							CSTCountDownTimer cstCountDownTimer = new CSTCountDownTimer(CSTDateUtil.getIntervalDate(),
									1000, noticeTimeTextView);
							cstCountDownTimer.start();
						} else {
							if (CSTDateUtil.isTodayDate()) {
								noticeTimeTextView.setText("已过期");
							} else {

								CSTCountDownTimer cstCountDownTimer = new CSTCountDownTimer(
										CSTDateUtil.getTomorrowIntervalDate(), 1000, noticeTimeTextView);
								cstCountDownTimer.start();
							}
						}
						fixType = 2;
					}

				} else {
					Toast.makeText(getApplicationContext(), afterSaleReportReturn.getMsg(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 30:
				// Failure also releases busy, so a later resume can retry.
				busy = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getString(R.string.linkerror), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	private void goToMainActivity() {
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Intent intent = new Intent(getApplicationContext(), AfterSaleManagerMainActivity.class);
		// Passes the stored id, or an empty string when none is saved.
		intent.putExtra("id", sprefs.getString("id", ""));
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		switch (keyCode) {
		// Back is consumed here and routed through onBackPressed; every other key goes to the
		// default handling.
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			res = true;
			break;
		default:
			res = super.onKeyDown(keyCode, event);
			break;
		}
		return res;
	}

	class RequestThread implements Runnable {
		public void run() {
			String temp;
			Message msg = new Message();
			String api;
			try {
				api = "http://203.0.113.10/5/index.php?mod=report&code=sale";
				// Form parameters are the caller's aid, the current time from getSeconds, and the
				// fixed values type 1 and rtype 2.
				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("time", String.valueOf(CSTDateUtil.getSeconds())));
				parames.add(new BasicNameValuePair("type", "1"));
				parames.add(new BasicNameValuePair("rtype", "2"));
				// Runs off the UI thread. The parsed reply is stored in the activity field before
				// code 4 is posted, so the handler reads it after this write.
				temp = Netlibrary.PostData2Url(api, parames);
				afterSaleReportReturn = JsonHelper.toAfterSaleReportReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				// Sending from finally lets both outcomes reach the handler, provided handler has
				// already been assigned.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Flattens titled sections into one list: flat positions run through section 0's entries, then
	 * section 1's, and so on.
	 */
	class SectionComposerAdapter extends SosUniversalAdapter {
		private List<Pair<Object, List<AfterSaleReportSmallItem>>> all;
		private Object[] titles;
		private AfterSaleReportSmallItem[][] composerss;
		private Context context;

		public SectionComposerAdapter(final Context context, final Object[] titles, final AfterSaleReportSmallItem[][] composerss) {
			this.context = context;
			this.titles = titles;
			this.composerss = composerss;
			// Pairs each title with its row of entries; composerss needs at least as many rows as
			// titles, or getOneSection throws.
			this.all = this.getAllData();
		}

		public Pair<Object, List<AfterSaleReportSmallItem>> getOneSection(final int index) {
			// Arrays.asList wraps the row as a fixed-size list backed by the array.
			return new Pair<Object, List<AfterSaleReportSmallItem>>(this.titles[index], Arrays.asList(this.composerss[index]));
		}

		public List<Pair<Object, List<AfterSaleReportSmallItem>>> getAllData() {
			final List<Pair<Object, List<AfterSaleReportSmallItem>>> res = new ArrayList<Pair<Object, List<AfterSaleReportSmallItem>>>();
			for (int i = 0; i < this.titles.length; i++) {
				res.add(this.getOneSection(i));
			}
			return res;
		}

		@Override
		protected void onNextPageRequested(final int page) {
		}

		@Override
		public int getCount() {
			int res = 0;
			for (int i = 0; i < this.all.size(); i++) {
				res += this.all.get(i).second.size();
			}
			return res;
		}

		@Override
		public AfterSaleReportSmallItem getItem(final int position) {
			int c = 0;
			for (int i = 0; i < this.all.size(); i++) {
				if ((position >= c) && (position < (c + this.all.get(i).second.size()))) {
					return this.all.get(i).second.get(position - c);
				} else {
					c += this.all.get(i).second.size();
				}
			}
			return null;
		}

		@Override
		public long getItemId(final int position) {
			// The flat position doubles as the id.
			return position;
		}

		@Override
		protected void bindSectionHeader(final View view, final int position, final boolean displaySectionHeader) {
			// Header fields come from the section object, which must be an AfterSaleReportItem for
			// the casts to succeed.
			if (displaySectionHeader) {
				view.findViewById(R.id.reportindex).setVisibility(View.VISIBLE);
				view.findViewById(R.id.reportindex).setBackgroundColor(
						getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_ar));
				TextView lSectionTitle = (TextView) view.findViewById(R.id.header);
				lSectionTitle.setText(((AfterSaleReportItem) this.getSections()[this.getSectionForPosition(position)]).getName());
				TextView lSectionTitleCount = (TextView) view.findViewById(R.id.headerParentNum);
				lSectionTitleCount.setText(((AfterSaleReportItem) this.getSections()[this.getSectionForPosition(position)]).getNum());
				TextView lSectionTitleUnit = (TextView) view.findViewById(R.id.guesttypecount);
				lSectionTitleUnit.setText(((AfterSaleReportItem) this.getSections()[this.getSectionForPosition(position)]).getUnit());

			} else {
				view.findViewById(R.id.reportindex).setVisibility(View.GONE);
			}
		}

		@Override
		public View getAmazingView(final int position, final View convertView, final ViewGroup parent) {
			// A fresh row is inflated for every call; convertView is not reused.
			View res = getLayoutInflater().inflate(R.layout.report_item_composer, null);
			final AfterSaleReportSmallItem composer = this.getItem(position);
			RelativeLayout itemlLayout = (RelativeLayout) res.findViewById(R.id.reportItemlayout);
			TextView lName = (TextView) res.findViewById(R.id.lName);
			TextView lYear = (TextView) res.findViewById(R.id.lYear);
			TextView date = (TextView) res.findViewById(R.id.date);

			if (composer != null) {
				// Fields holding the literal text null are shown as --; name, num and unit must
				// themselves be non-null for equals to run.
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
				// Positions with no entry hide the row's layout instead of returning no view.
				itemlLayout.setVisibility(View.GONE);
			}
			return res;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void configurePinnedHeader(final View header, final int position, final int alpha) {
			RelativeLayout indexLyout = (RelativeLayout) header;
			indexLyout.setBackgroundColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_ar));
			TextView lSectionHeader = (TextView) indexLyout.findViewById(R.id.header);
			lSectionHeader.setText(((AfterSaleReportItem) this.getSections()[this.getSectionForPosition(position)]).getName());
			// Puts alpha into the top byte with zero RGB, so the header text is black at that
			// opacity: alpha 255 gives 0xFF000000, and alpha 0 is fully transparent.
			lSectionHeader.setTextColor(alpha << 24);
			TextView lSectionTitleCount = (TextView) indexLyout.findViewById(R.id.headerParentNum);
			lSectionTitleCount.setText(((AfterSaleReportItem) this.getSections()[this.getSectionForPosition(position)]).getNum());
			TextView lSectionTitleUnit = (TextView) indexLyout.findViewById(R.id.guesttypecount);
			lSectionTitleUnit.setText(((AfterSaleReportItem) this.getSections()[this.getSectionForPosition(position)]).getUnit());
		}

		@Override
		public int getPositionForSection(int section) {
			// Out-of-range sections are clamped to the first or last. With no sections the clamp
			// yields -1, the loop never matches, and 0 is returned.
			if (section < 0) {
				section = 0;
			}
			if (section >= this.all.size()) {
				section = this.all.size() - 1;
			}
			int c = 0;
			// Returns the running total at the target section: with sizes 2 and 3, section 1
			// starts at flat position 2.
			for (int i = 0; i < this.all.size(); i++) {
				if (section == i) {
					return c;
				}
				c += this.all.get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(final int position) {
			int c = 0;
			for (int i = 0; i < this.all.size(); i++) {
				if ((position >= c) && (position < (c + this.all.get(i).second.size()))) {
					return i;
				} else {
					c += this.all.get(i).second.size();
				}
			}
			// -1 marks a position beyond every section; the header binders index getSections with
			// this result, so they need an in-range position.
			return -1;
		}

		@Override
		public Object[] getSections() {
			// Copies the titles out of all in section order.
			Object[] res = new Object[this.all.size()];
			for (int i = 0; i < this.all.size(); i++) {
				res[i] = this.all.get(i).first;
			}
			return res;
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;

		Bundle bundle;
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBackPressed();
			break;
		// Opens the report list with the report type and the caller's MainReturn, then finishes
		// this activity.
		case R.id.gotonext:
			goToNext = true;
			intent = new Intent(getApplicationContext(), ReportListActivity.class);
			bundle = new Bundle();
			bundle.putString("reporttype", "shouhou");
			bundle.putSerializable("returnResult", returnResult);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			finish();
			break;
		// Opens the edit screen with fixType from the last reply and the current time in seconds.
		// This activity stays alive, so onResume reloads on return.
		case R.id.btncommit:
			goToNext = true;
			intent = new Intent(getApplicationContext(), FixShouHouHuiBaoActivity.class);
			bundle = new Bundle();
			bundle.putString("reporttype", "shouhou");
			bundle.putInt("fixtype", fixType);
			bundle.putSerializable("returnResult", returnResult);
			bundle.putString("reporttime", String.valueOf(CSTDateUtil.getSeconds()));
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			break;
		}
	}
}
