/*
 * Shows one day's sales or after-sale report as an expandable list of parent rows with child rows,
 * and lets the user submit values. onCreate reads the report, its kind and session data from the
 * intent, uses the report's age to decide whether it can be edited, and starts a RequestThread.
 * The UIHandler receives that result and builds an editable or read-only adapter. Submitting runs
 * a CommitThread that posts every value, summing children into their parents; on success the
 * handler opens the matching main screen and finishes this one. Worker threads and the handler
 * share the response fields and indexList, and hand results over only through handler messages.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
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
import com.torvifen.model.ReportListItem;
import com.torvifen.model.SendFeedBackReturn;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.ExpandableListView.EditExpandableAdapter;
import com.torvifen.widget.ExpandableListView.ExpandableAdapter;
import com.torvifen.widget.selectListView.SosUniversalAdapter;
import com.torvifen.widget.selectListView.SosUniversalListView;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SomeDayHuiBaoActivity extends Activity implements View.OnClickListener {

	/**
	 * Fetches the day's report items on a worker thread. It always posts exactly one message from
	 * the finally block: 4 after a successful parse, or 30 with the exception text. The parsed
	 * response is stored in afterSaleReportReturn before the message is sent, so the handler can
	 * read it once message 4 arrives.
	 */
	class RequestThread implements Runnable {
		@Override
		public void run() {

			String temp;
			Message msg = new Message();
			try {

				String api = "";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();

				// fixType 0 and 1 use the sale endpoint and add a lower date bound, taken from the
				// after-sale or sale date in the session data. fixType 2 uses the project endpoint
				// with no lower bound.
				if ((fixType == 1) || fixType == 0) {
					api = "http://203.0.113.1/5/index.php?mod=report&code=sale";
					if (reportType.equals("shouhou")) {
						parames.add(new BasicNameValuePair("mindate",
								returnResult.getAfterdate()));
					} else if (reportType.equals("xiaoshou")) {
						parames.add(new BasicNameValuePair("mindate",
								returnResult.getSelldate()));
					}
				} else if (fixType == 2) {
					api = "http://203.0.113.1/5/index.php?mod=report&code=project";
				}

				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("time", reportListItem
						.getTime() + ""));
				// The type parameter is always 1 here. rtype tells the server the report kind: 2
				// for after-sale, 1 for sales. Any other reportType sends no rtype, and a null
				// reportType throws, which ends in message 30.
				parames.add(new BasicNameValuePair("type", "1"));
				if (reportType.equals("shouhou")) {
					parames.add(new BasicNameValuePair("rtype", "2"));
				} else if (reportType.equals("xiaoshou")) {
					parames.add(new BasicNameValuePair("rtype", "1"));
				}
				temp = Netlibrary.PostData2Url(api, parames);
				afterSaleReportReturn = JsonHelper
						.toAfterSaleReportReturn(temp);
				msg.what = 4;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Posts the edited report on a worker thread and always answers with message 10 on a parsed
	 * reply or 30 on any exception. It must run only after RequestThread succeeded, because it
	 * reads the child lists from afterSaleReportReturn by the same index it uses for indexList.
	 */
	class CommitThread implements Runnable {
		@Override
		public void run() {
			String temp;
			Message msg = new Message();
			try {
				String api = "http://203.0.113.1/5/index.php?mod=report&code=huibao";
				List<NameValuePair> parames = new ArrayList<NameValuePair>();

				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				parames.add(new BasicNameValuePair("advid", returnResult
						.getAdvid()));
				// Both branches add the same value. The report time is therefore sent only when
				// fixType is 1 or 2, and a fixType 0 commit omits it.
				if (fixType == 1) {
					parames.add(new BasicNameValuePair("time", reportListItem
							.getTime() + ""));
				} else if (fixType == 2) {
					parames.add(new BasicNameValuePair("time", reportListItem
							.getTime() + ""));
				}

				// maketime is the submission moment in seconds, as returned by
				// CSTDateUtil.getSeconds.
				parames.add(new BasicNameValuePair("maketime", CSTDateUtil
						.getSeconds() + ""));
				if (reportType.equals("shouhou")) {
					parames.add(new BasicNameValuePair("type", "2"));
				} else if (reportType.equals("xiaoshou")) {
					parames.add(new BasicNameValuePair("type", "1"));
				}

				// Each parent is sent as a data[id] entry, and for parents with children each
				// child is sent the same way first. Parent i in indexList must match item i in
				// afterSaleReportReturn, which holds because the handler built indexList in that
				// order.
				for (int i = 0; i < indexList.size(); i++) {
					if (indexList.get(i).isHasChildren()) {
						// a parent item's value is the sum of its children's values
						BigDecimal sum = BigDecimal.ZERO;
						for (int j = 0; j < afterSaleReportReturn.getItems()
								.get(i).getItems().size(); j++) {
							parames.add(new BasicNameValuePair("data["
									+ afterSaleReportReturn.getItems().get(i)
											.getItems().get(j).getId() + "]",
									afterSaleReportReturn.getItems().get(i)
											.getItems().get(j).getNum()));
							String childNum = afterSaleReportReturn.getItems()
									.get(i).getItems().get(j).getNum();
							// Blank or null child values are skipped. For example, children "1.5",
							// "", "2" give the parent "3.5". A non-numeric child makes BigDecimal
							// throw, so no data is posted and message 30 is sent. A parent with an
							// empty child list keeps its existing num.
							if (childNum != null && childNum.trim().length() > 0) {
								sum = sum.add(new BigDecimal(childNum.trim()));
							}
							indexList.get(i).setNum(sum.toPlainString());
						}
						parames.add(new BasicNameValuePair("data["
								+ indexList.get(i).getId() + "]", indexList
								.get(i).getNum()));
					} else {
						parames.add(new BasicNameValuePair("data["
								+ indexList.get(i).getId() + "]", indexList
								.get(i).getNum()));
					}
				}

				for (int i = 0; i < parames.size(); i++) {

				}
				temp = Netlibrary.PostData2Url(api, parames);
				sendFeedBackReturn = JsonHelper.toSendFeedBackReturn(temp);
				msg.what = 10;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				msg.what = 30;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Created with no Looper in initData, which runs on the main thread, so every message is
	 * handled on the UI thread. That makes it safe to touch views and flags here.
	 */
	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler {

		public UIHandler() {

		}

		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the login error toast. No other state changes.
			case 3:
				Toast.makeText(SomeDayHuiBaoActivity.this.getApplicationContext(),
						getString(R.string.loginerror), Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				// Clears busy so a new fetch is allowed. The response fields are read here only
				// after RequestThread has finished writing them.
				busy = false;
				progressBar.setVisibility(View.GONE);
				if (afterSaleReportReturn.getSys() != null
						&& (afterSaleReportReturn.getSys().getRet() == 100)) {
					// Copies each response item into a fresh AfterSaleReportItem for indexList,
					// and maps its children by the parent id as an Integer. Items are appended
					// without clearing indexList, so this relies on the fetch running once per
					// activity.
					if (afterSaleReportReturn.getItems().size() > 0) {
						AfterSaleReportSmallItem[][] strArray = new AfterSaleReportSmallItem[afterSaleReportReturn
								.getItems().size()][];
						productAttrs = new HashMap<Integer, List<AfterSaleReportSmallItem>>();
						productAttrs.clear();
						for (int i = 0; i < afterSaleReportReturn.getItems()
								.size(); i++) {
							AfterSaleReportItem afterSaleReportItem = new AfterSaleReportItem();
							afterSaleReportItem.setId(afterSaleReportReturn
									.getItems().get(i).getId());
							afterSaleReportItem
									.setIsInteger(afterSaleReportReturn
											.getItems().get(i).getIsInteger());
							afterSaleReportItem.setName(afterSaleReportReturn
									.getItems().get(i).getName());
							afterSaleReportItem
									.setHasChildren(afterSaleReportReturn
											.getItems().get(i).isHasChildren());
							afterSaleReportItem
									.setTask(afterSaleReportReturn.getItems()
											.get(i).getTask());
							afterSaleReportItem
									.setMnum(afterSaleReportReturn.getItems()
											.get(i).getMnum());
							afterSaleReportItem
									.setNum(afterSaleReportReturn.getItems()
											.get(i).getNum());
							afterSaleReportItem
									.setUnit(afterSaleReportReturn.getItems()
											.get(i).getUnit());

							indexList.add(afterSaleReportItem);
							strArray[i] = afterSaleReportReturn.getItems()
									.get(i).getItems()
									.toArray(new AfterSaleReportSmallItem[1]);
							attrs = afterSaleReportReturn.getItems().get(i)
									.getItems();
							productAttrs.put(Integer.valueOf(indexList.get(i)
									.getId()), attrs);
						}
						// Editable modes (1 and 2) get the editing adapter with every group
						// expanded, so all child inputs are visible. fixType 0 gets the read-only
						// adapter. The string tag passed in tells the adapter the report kind.
						if ((fixType == 1) || (fixType == 2)) {
							if (reportType.equals("shouhou")) {
								editExpandableAdapter = new EditExpandableAdapter(
										SomeDayHuiBaoActivity.this, indexList,
										productAttrs, "shouhouhuibao");
							} else {
								editExpandableAdapter = new EditExpandableAdapter(
										SomeDayHuiBaoActivity.this, indexList,
										productAttrs, "xiaoshouhuibao");
							}
							expandableListView.setAdapter(editExpandableAdapter);
							editExpandableAdapter.notifyDataSetChanged();
							int count = expandableListView
									.getExpandableListAdapter().getGroupCount();
							for (int i = 0; i < count; i++)
								expandableListView.expandGroup(i);
						} else {
							if (reportType.equals("shouhou")) {
								expandableAdapter = new ExpandableAdapter(
										SomeDayHuiBaoActivity.this, indexList,
										productAttrs, "shouhouhuibao");
							} else {
								expandableAdapter = new ExpandableAdapter(
										SomeDayHuiBaoActivity.this, indexList,
										productAttrs, "xiaoshouhuibao");
							}
							expandableListView.setAdapter(expandableAdapter);
							expandableAdapter.notifyDataSetChanged();
						}
					}
				} else {
					Toast.makeText(SomeDayHuiBaoActivity.this.getApplicationContext(),
							getString(R.string.requesterror), Toast.LENGTH_SHORT)
							.show();
				}

				break;
			case 10:
				// Clears the commit flag so the submit button works again, whatever the result.
				commit = false;
				progressBar.setVisibility(View.GONE);
				if (sendFeedBackReturn.getSys() != null
						&& (sendFeedBackReturn.getSys().getRet() == 100)) {
					SharedPreferences sprefs = PreferenceManager
							.getDefaultSharedPreferences(SomeDayHuiBaoActivity.this
									.getApplicationContext());
					Intent intent = null;
					Bundle bundle = new Bundle();
					// The user id comes from default shared preferences, with an empty string if
					// it is missing. It is passed on to the main screen together with the session
					// data and report kind.
					bundle.putString("id", sprefs.getString("id", ""));
					if (reportType.equals("shouhou")) {
						intent = new Intent(SomeDayHuiBaoActivity.this.getApplicationContext(),
								AfterSaleManagerMainActivity.class);
					} else if (reportType.equals("xiaoshou")) {
						intent = new Intent(SomeDayHuiBaoActivity.this.getApplicationContext(),
								SaleManagerMainActivity.class);
					}

					// Hides the soft keyboard before leaving. Flag 2 is
					// InputMethodManager.HIDE_NOT_ALWAYS. Both the focus view and its window token
					// are checked, because either can be null.
					InputMethodManager imm = (InputMethodManager) SomeDayHuiBaoActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						if ((SomeDayHuiBaoActivity.this.getCurrentFocus() != null)
								&& (SomeDayHuiBaoActivity.this.getCurrentFocus()
										.getWindowToken() != null)) {
							imm.hideSoftInputFromWindow(SomeDayHuiBaoActivity.this
									.getCurrentFocus().getWindowToken(), 2);
						}
					}

					// position and selectionPosition are fixed values handed to the target main
					// activity.
					bundle.putInt("position", 2);
					bundle.putInt("selectionPosition", 0);
					bundle.putString("reporttype", reportType);
					bundle.putSerializable("returnResult", returnResult);
					intent.putExtras(bundle);
					startActivity(intent);

					// The toast uses the application context, so it still shows after this
					// activity finishes.
					SomeDayHuiBaoActivity.this.finish();

					Toast.makeText(SomeDayHuiBaoActivity.this.getApplicationContext(),
							getString(R.string.commitsucess), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(SomeDayHuiBaoActivity.this.getApplicationContext(),
							getString(R.string.commiterror), Toast.LENGTH_SHORT)
							.show();
				}

				break;
			case 30:
				// Any worker exception lands here, whether from the fetch or the commit. The
				// message text in msg.obj is not shown; the user sees only the generic link error.
				commit = false;
				progressBar.setVisibility(View.GONE);
				Toast.makeText(SomeDayHuiBaoActivity.this.getApplicationContext(),
						getString(R.string.linkerror), Toast.LENGTH_LONG)
						.show();
				break;

			default:
				break;
			}

		}

	}

	/**
	 * Sectioned list adapter that flattens titles[i] and composerss[i] into one numbered sequence
	 * of child rows. Each title must be an AfterSaleReportItem, because the header binders cast it
	 * to one.
	 */
	private class SectionComposerAdapter extends SosUniversalAdapter {

		private List<Pair<Object, List<AfterSaleReportSmallItem>>> all;
		private Context context;
		private Object[] titles;
		private AfterSaleReportSmallItem[][] composerss;

		public SectionComposerAdapter(Context context, Object[] titles,
				AfterSaleReportSmallItem[][] composerss) {
			this.context = context;
			this.titles = titles;
			this.composerss = composerss;
			// Built once in the constructor, so later changes to titles or composerss are not
			// seen.
			all = getAllData();
		}

		@Override
		protected void onNextPageRequested(int page) {
		}

		public Pair<Object, List<AfterSaleReportSmallItem>> getOneSection(int index) {
			return new Pair<Object, List<AfterSaleReportSmallItem>>(titles[index], Arrays
					.asList(composerss[index]));
		}

		public List<Pair<Object, List<AfterSaleReportSmallItem>>> getAllData() {
			List<Pair<Object, List<AfterSaleReportSmallItem>>> res = new ArrayList<Pair<Object, List<AfterSaleReportSmallItem>>>();
			for (int i = 0; i < titles.length; i++) {
				res.add(getOneSection(i));
			}
			return res;
		}

		@Override
		protected void bindSectionHeader(View view, int position,
				boolean displaySectionHeader) {
			if (displaySectionHeader) {
				view.findViewById(R.id.reportindex)
						.setVisibility(View.VISIBLE);
				// Header visibility follows displaySectionHeader. The name, parent total and unit
				// come from the section that owns this flat position.
				view.findViewById(R.id.reportindex).setBackgroundColor(
						getResources()
								.getColor(com.baidu.navisdk.R.id.bnav_rg_btn_ar));
				TextView lSectionTitle = (TextView) view.findViewById(R.id.header);
				lSectionTitle.setText(((AfterSaleReportItem) this.getSections()[this
						.getSectionForPosition(position)]).getName());

				TextView lSectionTitleCount = (TextView) view
						.findViewById(R.id.headerParentNum);
				lSectionTitleCount
						.setText(((AfterSaleReportItem) this.getSections()[this
								.getSectionForPosition(position)]).getNum());

				TextView lSectionTitleUnit = (TextView) view
						.findViewById(R.id.guesttypecount);
				lSectionTitleUnit
						.setText(((AfterSaleReportItem) this.getSections()[this
								.getSectionForPosition(position)]).getUnit());

			} else {
				view.findViewById(R.id.reportindex).setVisibility(View.GONE);
			}
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public View getAmazingView(int position, View convertView,
				ViewGroup parent) {
			View res = convertView;
			if (res == null)
				res = getLayoutInflater().inflate(
						R.layout.report_item_composer, null);
			AfterSaleReportSmallItem composer = getItem(position);
			RelativeLayout itemlLayout = (RelativeLayout) res.findViewById(R.id.reportItemlayout);
			TextView lName = (TextView) res.findViewById(R.id.lName);
			TextView lYear = (TextView) res.findViewById(R.id.lYear);
			TextView date = (TextView) res.findViewById(R.id.date);

			// Any field equal to the literal string "null" is shown as "--". A missing item hides
			// the whole row layout.
			if (composer != null) {
				if (!composer.getName().equals("null")) {
					lName.setText(composer.getName());
				} else {
					lName.setText("--");
				}
				if (!composer.getMnum().equals("null")) {
					lYear.setText(composer.getMnum());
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

			return res;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			RelativeLayout indexLyout = (RelativeLayout) header;
			indexLyout.setBackgroundColor(getResources().getColor(com.baidu.navisdk.R.id.bnav_rg_btn_ar));
			TextView lSectionHeader = (TextView) indexLyout
					.findViewById(R.id.header);
			lSectionHeader
					.setText(((AfterSaleReportItem) getSections()[getSectionForPosition(position)])
							.getName());
			// Shifting alpha into the top byte gives black at that opacity. For example, 255 gives
			// 0xFF000000 (opaque black) and 0 gives fully transparent text.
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
		 * The total is the sum of all section sizes. Section headers are not counted as rows.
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
		 * Walks the sections with a running offset c. With sizes 3 and 2, position 4 skips section
		 * 0 (c becomes 3) and returns item 1 of section 1. Positions outside every section return
		 * null.
		 */
		@Override
		public AfterSaleReportSmallItem getItem(int position) {
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					return all.get(i).second.get(position - c);
				}
				c += all.get(i).second.size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Out-of-range sections are clamped to the first or last section first. With sizes 3 and
		 * 2, section 1 returns 3. With no sections the loop never runs and 0 is returned.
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
		 * Uses the same offset walk as getItem but returns the section index. A position beyond
		 * all sections returns -1.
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

		@Override
		public Object[] getSections() {
			Object[] res = new Object[all.size()];
			for (int i = 0; i < all.size(); i++) {
				res[i] = all.get(i).first;
			}
			return res;
		}
	}

	private ImageButton gobackButton;
	private Button gotonextButton;
	private TextView title, dateTextView;
	private ProgressBar progressBar;
	private ExpandableListView expandableListView;
	private ExpandableAdapter expandableAdapter;
	private EditExpandableAdapter editExpandableAdapter;
	private SosUniversalListView mainListView;
	private MainReturn returnResult;
	private UIHandler handler;
	private CommitThread commitThread;
	private RequestThread requestThread;
	/**
	 * busy guards the single fetch and commit guards against a second submit. Both are read and
	 * written only on the main thread.
	 */
	private boolean busy = false;
	private boolean commit = false;
	private AfterSaleReportReturn afterSaleReportReturn;
	private SendFeedBackReturn sendFeedBackReturn;
	// 0: view only, 1: existing report still editable, 2: no report yet
	private int fixType = 0;
	/**
	 * The parent rows in response order. Filled by the handler and read by the adapters and by
	 * CommitThread, which also writes summed parent values back into it.
	 */
	private List<AfterSaleReportItem> indexList = new ArrayList<AfterSaleReportItem>();
	private List<AfterSaleReportSmallItem> attrs = new ArrayList<AfterSaleReportSmallItem>();
	/**
	 * Child rows keyed by parent id, rebuilt each time message 4 is handled.
	 */
	private Map<Integer, List<AfterSaleReportSmallItem>> productAttrs;
	private SectionComposerAdapter adapter;
	private String reportType;
	private ReportListItem reportListItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.somedayhuibao);
		initView();
		initData();
	}

	/**
	 * Must run before initData, which writes into title, dateTextView and gotonextButton.
	 */
	public void initView() {
		dateTextView = (TextView) findViewById(R.id.date_tv);
		title = (TextView) findViewById(R.id.title_tv);
		gobackButton = (ImageButton) findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		gotonextButton = (Button) findViewById(R.id.gotonext);
		gotonextButton.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.login_processbar);
		expandableListView = (ExpandableListView) findViewById(R.id.salereport_item_listview);

	}

	public void initData() {
		// All three extras are required. A missing extras bundle or report item throws here,
		// before any view is filled.
		returnResult = (MainReturn) this.getIntent().getExtras()
				.getSerializable("returnResult");
		reportListItem = (ReportListItem) this.getIntent().getExtras()
				.getSerializable("reportListItem");

		reportType = this.getIntent().getExtras().getString("reporttype");
		// Report times are in seconds and are scaled by 1000 for the millisecond-based date
		// formatting.
		dateTextView.setText(CSTDateUtil.getYearFormatDate(reportListItem.getTime() * 1000l) 
					+ "  " 
				+ CSTDateUtil.getWeekOfDate(new Date(reportListItem.getTime() * 1000l)));
		handler = new UIHandler();

		try {
			// Chooses fixType from the report's age. Within 24 hours, a report with no items is
			// new (2) and one with items is editable (1). Older reports with no items are also 2.
			// Older reports with items are editable only if the first item's dateline is within 24
			// hours; otherwise fixType stays 0 and the title and button are left unchanged.
			long timeHour = CSTDateUtil.getDistanceHours(reportListItem.getTime(), CSTDateUtil.getSeconds());
			if (timeHour < 24) {
				if (reportListItem.getItems().size() == 0) {
					fixType = 2;
					title.setText("提交汇报");
					gotonextButton.setVisibility(View.VISIBLE);
				} else {
					fixType = 1;
					title.setText("提交汇报");
					gotonextButton.setVisibility(View.VISIBLE);
				}
			} else {
				if (reportListItem.getItems().size() == 0) {
					fixType = 2;
					title.setText("提交汇报");
					gotonextButton.setVisibility(View.VISIBLE);
				} else {
					if (!reportListItem.getItems().get(0).getDateline()
							.equals("null")) {
						// A non-numeric dateline makes Long.valueOf throw. The catch below then
						// also skips the fetch, and the list stays empty.
						long bulutimeHour = CSTDateUtil.getDistanceHours(Long.valueOf(reportListItem
								.getItems().get(0).getDateline()), CSTDateUtil
								.getSeconds());
						if (bulutimeHour < 24) {
							fixType = 1;
							title.setText("提交汇报");
							gotonextButton.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			// A net type of 0 shows the network error toast instead of fetching. busy prevents a
			// second fetch from starting while one is running.
			if (CSTNet.getNetType(getApplicationContext()) != 0) {
				if (!busy) {
					busy = true;
					progressBar.setVisibility(View.VISIBLE);

					requestThread = new RequestThread();
					new Thread(requestThread).start();

				}
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.neterror), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.style.ListView_defListItem:
			onBackPressed();
			break;
		case R.id.gotonext:
			commit();
			break;
		}
	}

	/**
	 * Submits only after a fetch has produced at least one item and no commit is in progress.
	 * Repeated taps therefore start at most one CommitThread until message 10 or 30 clears the
	 * flag.
	 */
	private void commit() {
		if (CSTNet.getNetType(getApplicationContext()) != 0) {
			if (afterSaleReportReturn != null
					&& (afterSaleReportReturn.getItems().size() > 0) && (!commit)) {

				commit = true;

				progressBar.setVisibility(View.VISIBLE);

				commitThread = new CommitThread();
				new Thread(commitThread).start();

			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume and pause of this screen to the analytics agent, as a matching pair.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Sets the transition animation used when this activity goes to the background.
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
}
