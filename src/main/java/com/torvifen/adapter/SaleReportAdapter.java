/*
 * Backs a ViewPager of after-sale report pages, one per day, month or quarter (reportType "1", "2"
 * or "3") counted back from the current date, with getCount giving reportSize pages.
 * instantiateItem inflates each page with its content hidden behind a progress bar. setPrimaryItem
 * starts one Download thread for a page whose positionValue entry is NO_LOADED. That thread posts
 * a form to url, stores the parsed reply in pages, and messages AdapterHandler, which on the
 * handler's thread fills the date header, the expandable list and role-dependent buttons. Those
 * buttons either open a follow-up activity and finish the host, or run FixRecordThread, whose
 * result returns to the same handler as what 16 or 30.
 */
package com.torvifen.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.home.FixShouHouHuiBaoActivity;
import com.torvifen.home.ui.activity.SaleReportActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.AfterSaleReportItem;
import com.torvifen.model.AfterSaleReportReturn;
import com.torvifen.model.AfterSaleReportSmallItem;
import com.torvifen.model.CommitFormReturn;
import com.torvifen.model.FixRecord;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.utils.CSTNet;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.ExpandableListView.ExpandableAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class SaleReportAdapter extends PagerAdapter {
	/**
	 * Load state per page, one of NO_LOADED, LOADING or LOADED, sized to reportSize.
	 * setPrimaryItem reads it, handler case 3 resets one entry, and case 4 rewrites every entry,
	 * so a page loads again whenever it becomes primary after another page finished.
	 */
	private int[] positionValue;
	public static final int NO_LOADED = 0;
	public static final int LOADING = 1;
	public static final int LOADED = 2;

	/**
	 * Not read by the Download threads, which each keep their own page index.
	 */
	int position;
	private final String url;
	private final String rtype;
	private final String reportType;
	private final Context mContext;
	/**
	 * Page index to inflated page view, filled in instantiateItem and looked up by msg.arg1 in the
	 * handler; destroyItem does not remove entries, so a view stays reachable after the pager
	 * drops it.
	 */
	private final HashMap<Integer, View> mHashMap;
	/**
	 * Parsed response per page index; handleMessage reads it, so case 4 works from the page's own
	 * response.
	 */
	private final HashMap<Integer, AfterSaleReportReturn> pages;
	private final AdapterHandler handler;
	/**
	 * Group rows for the list of the page that loaded last; shared by all pages, cleared and
	 * rebuilt on every successful case 4.
	 */
	private List<AfterSaleReportItem> indexList = new ArrayList<AfterSaleReportItem>();
	private int reportSize;
	private AfterSaleReportSmallItem[][] strArray;
	/**
	 * Group id to that group's child rows, passed with indexList to ExpandableAdapter; a later
	 * item with the same id replaces an earlier one's children.
	 */
	private Map<Integer, List<AfterSaleReportSmallItem>> productAttrs;
	private AfterSaleReportReturn afterSaleReportReturn;
	private List<NameValuePair> parames;
	private MainReturn returnResult;
	private ExpandableAdapter expandableAdapter;
	private List<AfterSaleReportSmallItem> attrs = new ArrayList<AfterSaleReportSmallItem>();
	/**
	 * One calendar per page for quarter reports: entry n is derived from entry n-1 in Download,
	 * and the header of page n reads entry n-1, so quarter pages rely on their lower-index pages
	 * having loaded first.
	 */
	private Calendar[] seasonCalendar;
	/**
	 * Set only by the dialog's confirm button; DateSetListener acts only while it is true and
	 * clears it, so any other call of the listener does nothing.
	 */
	private boolean isOk;
	/**
	 * True from an urge tap until the handler gets what 16 or 30, so further taps meanwhile start
	 * no second FixRecordThread.
	 */
	private boolean fixbusy = false;
	/**
	 * Index of the page whose Download last succeeded, or -1 before any; the handler checks it
	 * against 0 for the current-day buttons and against reportSize - 1 for the error toast.
	 */
	private int typenext = -1;
	/**
	 * Seconds value of the date last computed by any Download thread; it is sent as "time" and
	 * later passed on as "reporttime", so it reflects the most recent load rather than the page
	 * being shown.
	 */
	private long timestamp = 0;
	/**
	 * Written by FixRecordThread just before it sends what 16, and read in handler case 16.
	 */
	private CommitFormReturn commitFormReturn;
	private int datePosition;
	/**
	 * Counts urge taps so the confirmation toast shows only on the first one for this adapter.
	 */
	private int noticeCount = 0;
	private DateSetListener dateSetListener = new DateSetListener();

	/**
	 * Builds a new AdapterHandler here, so the adapter must be created on a thread with a Looper,
	 * and all handler work runs on that thread. With reportSize 0 the pager has no pages and
	 * setPrimaryItem starts nothing.
	 */
	public SaleReportAdapter(Context context, MainReturn returnResult,
			String url, String rtype, String reportType, int datePosition,
			int reportSize) {
		mContext = context;
		mHashMap = new HashMap<Integer, View>();
		pages = new HashMap<Integer, AfterSaleReportReturn>();
		this.returnResult = returnResult;
		this.handler = new AdapterHandler();
		this.url = url;
		this.rtype = rtype;
		this.reportType = reportType;
		this.datePosition = datePosition;
		this.reportSize = reportSize;
		seasonCalendar = new Calendar[reportSize];
		positionValue = new int[reportSize];
	}

	@Override
	public int getCount() {
		return reportSize;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key object, so identity comparison
		// matches page to view.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) arg2);
	}

	/**
	 * Each page starts with content invisible and the progress bar visible; the handler swaps them
	 * when a message for this index arrives. Only month and quarter reports relabel the two column
	 * headers, while day reports keep the layout's text.
	 */
	public Object instantiateItem(View arg0, int arg1) {
		View itemview = LayoutInflater.from(mContext).inflate(
				R.layout.salereport_item, null);
		LinearLayout contentLayout = (LinearLayout) itemview
				.findViewById(R.id.salereport_content_layout);
		contentLayout.setVisibility(View.INVISIBLE);
		ProgressBar pb = (ProgressBar) itemview
				.findViewById(R.id.salereport_processbar);
		pb.setVisibility(View.VISIBLE);
		if (reportType.equals("2")) {
			TextView secondIndex = (TextView) itemview
					.findViewById(R.id.secondindex);
			secondIndex.setText("月汇总");
			TextView thirdIndex = (TextView) itemview
					.findViewById(R.id.thirdindex);
			thirdIndex.setText("指标");
		} else if (reportType.equals("3")) {
			TextView secondIndex = (TextView) itemview
					.findViewById(R.id.secondindex);
			secondIndex.setText("季汇总");
			TextView thirdIndex = (TextView) itemview
					.findViewById(R.id.thirdindex);
			thirdIndex.setText("指标");
		}

		// Stored before adding so the handler can find the view by page index when the download
		// message arrives.
		mHashMap.put(arg1, itemview);
		((ViewPager) arg0).addView(mHashMap.get(arg1), 0);
		return mHashMap.get(arg1);
	}

	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		// 如果该view没有被加载了数据，那么启动加载数据线程
		if (positionValue[position] == NO_LOADED && reportSize > 0) {
			positionValue[position] = LOADING;
			Download download = new Download(position);
			download.start();
		}
	}

	/**
	 * Opens on the date in c, then moves c back one day to set the latest selectable date; from
	 * the click handler c is now, so the latest choice is yesterday. c is modified by this call.
	 */
	private void showDatePickerDialog(final Calendar c) {

		DatePickerDialog dialog = new DatePickerDialog(mContext,
				AlertDialog.THEME_HOLO_LIGHT, dateSetListener, c.get(c.YEAR),
				c.get(c.MONTH), c.get(c.DAY_OF_MONTH));
		final DatePicker datePicker = dialog.getDatePicker();
		c.add(Calendar.DAY_OF_MONTH, -1);
		datePicker.setMaxDate(c.getTimeInMillis());
		// An empty listener still lets the button dismiss the dialog without calling
		// dateSetListener.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Set before the direct call so DateSetListener treats this as a confirmed
						// choice.
						isOk = true;
						dateSetListener.onDateSet(datePicker,
								datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth());
					}
				});

		dialog.setTitle(null);
		dialog.show();
	}

	class AdapterHandler extends Handler {
		public AdapterHandler() {

		}

		public AdapterHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// FixRecordThread never sets arg1, so what 16 and 30 default to arg1 0 and work on
				// page 0's view.
				View itemview = mHashMap.get(msg.arg1);
				AfterSaleReportReturn asrr = pages.get(msg.arg1);
				LinearLayout contentLayout = (LinearLayout) itemview
						.findViewById(R.id.salereport_content_layout);
				// Done for every message, failures included, before the header is filled.
				contentLayout.setVisibility(View.VISIBLE);
				ProgressBar pb = (ProgressBar) itemview
						.findViewById(R.id.salereport_processbar);
				pb.setVisibility(View.INVISIBLE);
				View gapView = itemview.findViewById(R.id.report_topline);
				View bottomView = itemview
						.findViewById(R.id.report_bottomline);
				TextView date = (TextView) itemview
						.findViewById(R.id.salereport_item_date);
				ImageView timeicon = (ImageView) itemview
						.findViewById(R.id.timeicon);
				Calendar cnow = Calendar.getInstance();
				if (reportType.equals("1")) {
					// Page 0 shows today; page n shows today minus n days, with the year only
					// outside the current year, e.g. arg1 3 gives the date three days back with
					// its weekday.
					if (msg.arg1 == 0) {
						SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
						date.setText("今天  ("
								+ CSTDateUtil.getFormatDate(CSTDateUtil
										.getMillis())
								+ "  "
								+ CSTDateUtil.getWeekOfDate(new Date()) + ")");
					} else {

						cnow.add(Calendar.DAY_OF_MONTH, 0 - msg.arg1);
						Date dnow = cnow.getTime();
						SimpleDateFormat sdf;
						if (CSTDateUtil
								.isCurrentYear(String.valueOf(dnow.getTime()))) {
							sdf = new SimpleDateFormat("MM月dd日");
						} else {
							sdf = new SimpleDateFormat("yyyy年MM月dd日");
						}
						date.setText(sdf.format(dnow) + "  "
								+ CSTDateUtil.getWeekOfDate(dnow));
					}
					timeicon.setVisibility(View.VISIBLE);
					// Each tap reopens the picker from the current time, not from this page's
					// date.
					date.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Calendar c = Calendar.getInstance();
							showDatePickerDialog(c);
						}
					});
				} else if (reportType.equals("2")) {
					// Calendar.add rolls the year over, so arg1 2 in January labels November of
					// the previous year.
					cnow.add(Calendar.MONTH, 0 - msg.arg1);
					Date dnow = cnow.getTime();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
					date.setText(sdf.format(dnow));

				} else if (reportType.equals("3")) {
					// Page 0 takes the quarter of the current month; later pages read the calendar
					// stored for the previous page index.
					if (msg.arg1 == 0) {
						int months = cnow.get(Calendar.MONTH) + 1;
						date.setText(cnow.get(Calendar.YEAR) + "年" + "第"
								+ CSTDateUtil.getSeason(months) + "季度");
					} else {
						int months = seasonCalendar[msg.arg1 - 1]
								.get(Calendar.MONTH) + 1;
						date.setText(seasonCalendar[msg.arg1 - 1]
								.get(Calendar.YEAR)
								+ "年"
								+ "第"
								+ CSTDateUtil.getSeason(months) + "季度");
					}
				}

				switch (msg.what) {
				// Resetting to NO_LOADED lets the next setPrimaryItem for this page retry; the
				// toast shows the exception message carried in obj.
				case 3:
					positionValue[msg.arg1] = NO_LOADED;
					Toast.makeText(mContext, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;

				case 4:
					ExpandableListView expandableListView = (ExpandableListView) itemview
							.findViewById(R.id.salereport_item_listview);
					final Button reportButton = (Button) itemview
							.findViewById(R.id.commitreport);
					final Button fixButton = (Button) itemview
							.findViewById(R.id.fixreport);
					final AfterSaleReportReturn afterSaleReportReturn = asrr;
					// Only a reply whose sys ret is 100 fills the list or shows the empty view;
					// otherwise the server message is toasted, or a generic error.
					if (afterSaleReportReturn.getSys() != null
							&& 100 == afterSaleReportReturn.getSys()
									.getRet()) {

						if (afterSaleReportReturn.getItems().size() > 0) {
							// Hours between the reply's maketime and now, computed only for a day
							// report when the last successful page was 0; otherwise it stays 0 and
							// is unused.
							long timeHour = 0;
							if (reportType.equals("1") && typenext == 0) {
								timeHour = CSTDateUtil.getDistanceHours(
										afterSaleReportReturn.getMaketime(),
										CSTDateUtil.getSeconds());
							}
							SharedPreferences sprefs = PreferenceManager
									.getDefaultSharedPreferences(mContext);
							String roleCode = sprefs.getString("rolecode", "");
							// Roles "4" and "3" differ only in the reporttype extra. The fix
							// button shows only for a current-day report under 24 hours old and
							// opens FixShouHouHuiBaoActivity with fixtype 1, then finishes the
							// host, which must be an Activity for the casts.
							if (roleCode.equals("4")) {
								if (reportType.equals("1") && typenext == 0) {
									if (timeHour < 24) {
										fixButton.setVisibility(View.VISIBLE);
										fixButton
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														Intent intent = new Intent(
																mContext,
																FixShouHouHuiBaoActivity.class);
														Bundle bundle = new Bundle();
														bundle.putString(
																"reporttype",
																"shouhoureport");
														bundle.putString(
																"reporttime",
																timestamp + "");
														bundle.putInt(
																"fixtype", 1);
														bundle.putSerializable(
																"returnResult",
																returnResult);
														intent.putExtras(bundle);
														mContext.startActivity(intent);
														((Activity) mContext)
																.overridePendingTransition(
																		com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
																		R.anim.push_left_out);
														((Activity) mContext)
																.finish();
													}
												});
									}
								}
							} else if (roleCode.equals("3")) {
								if (reportType.equals("1") && typenext == 0) {
									if (timeHour < 24) {
										fixButton.setVisibility(View.VISIBLE);
										fixButton
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														Intent intent = new Intent(
																mContext,
																FixShouHouHuiBaoActivity.class);
														Bundle bundle = new Bundle();
														bundle.putString(
																"reporttype",
																"xiaoshoureport");
														bundle.putString(
																"reporttime",
																timestamp + "");
														bundle.putInt(
																"fixtype", 1);
														bundle.putSerializable(
																"returnResult",
																returnResult);
														intent.putExtras(bundle);
														mContext.startActivity(intent);
														((Activity) mContext)
																.overridePendingTransition(
																		com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
																		R.anim.push_left_out);
														((Activity) mContext)
																.finish();
													}
												});
									}
								}
							}
							// Each reply item is copied field by field into a new group row, while
							// its child list is kept by reference in productAttrs.
							indexList.clear();
							strArray = null;
							strArray = new AfterSaleReportSmallItem[afterSaleReportReturn
									.getItems().size()][];
							productAttrs = new HashMap<Integer, List<AfterSaleReportSmallItem>>();
							productAttrs.clear();
							for (int i = 0; i < afterSaleReportReturn
									.getItems().size(); i++) {
								AfterSaleReportItem afterSaleReportItem = new AfterSaleReportItem();

								afterSaleReportItem
										.setId(afterSaleReportReturn.getItems()
												.get(i).getId());
								afterSaleReportItem
										.setName(afterSaleReportReturn
												.getItems().get(i).getName());
								afterSaleReportItem
										.setTask(afterSaleReportReturn
												.getItems().get(i).getTask());
								afterSaleReportItem
										.setMnum(afterSaleReportReturn
												.getItems().get(i).getMnum());
								afterSaleReportItem
										.setNum(afterSaleReportReturn
												.getItems().get(i).getNum());
								afterSaleReportItem
										.setUnit(afterSaleReportReturn
												.getItems().get(i).getUnit());
								afterSaleReportItem
										.setHasChildren(afterSaleReportReturn
												.getItems().get(i)
												.isHasChildren());

								indexList.add(afterSaleReportItem);
								strArray[i] = afterSaleReportReturn.getItems()
										.get(i).getItems()
										.toArray(new AfterSaleReportSmallItem[1]);

								attrs = afterSaleReportReturn.getItems().get(i)
										.getItems();
								productAttrs.put(Integer.valueOf(indexList.get(i).getId()),
										attrs);
							}
							// A new adapter per load, so the list shows exactly this reply's
							// groups.
							expandableAdapter = new ExpandableAdapter(mContext,
									indexList, productAttrs, reportType);
							expandableListView.setAdapter(expandableAdapter);
							expandableAdapter.notifyDataSetChanged();
						} else {
							// No items: the empty view replaces the lines, and the button depends
							// on the stored rolecode.
							itemview.findViewById(R.id.reply_item_empty)
									.setVisibility(View.VISIBLE);
							gapView.setVisibility(View.GONE);
							bottomView.setVisibility(View.GONE);
							SharedPreferences sprefs = PreferenceManager
									.getDefaultSharedPreferences(mContext);
							String roleCode = sprefs.getString("rolecode", "");
							// Role "1" gets the urge button only on a current-day report when
							// CSTDateUtil.getIntervalDate() is negative.
							if (roleCode.equals("1")) {
								if (reportType.equals("1") && typenext == 0) {
									if (CSTDateUtil.getIntervalDate() < 0) {
										reportButton.setVisibility(View.VISIBLE);
										reportButton
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// Network type 0 is treated as offline and only
														// toasts the network error.
														if (CSTNet
																.getNetType(mContext) != 0) {
															if (!fixbusy) {
																fixbusy = true;
																FixRecordThread fixRecordThread = new FixRecordThread();
																new Thread(
																		fixRecordThread)
																		.start();
																if (noticeCount == 0) {
																	Toast.makeText(
																			mContext,
																			"已经发送提醒",
																			Toast.LENGTH_SHORT)
																			.show();
																}
																noticeCount++;
															}
														} else {
															Toast.makeText(
																	mContext,
																	mContext.getString(R.string.neterror),
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}
												});
									}
								}

							} else if (roleCode.equals("3")) {
								// The listener is attached for every report type, but this branch
								// makes the button visible only for day reports; the label depends
								// on whether page 0 loaded last.
								if (reportType.equals("1")) {
									reportButton.setVisibility(View.VISIBLE);
									if (typenext == 0) {
										reportButton.setText("立即汇报");
									} else {
										reportButton.setText("补录");
									}
								}

								reportButton
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														mContext,
														FixShouHouHuiBaoActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString(
														"reporttype",
														"xiaoshoureport");
												bundle.putString("reporttime",
														timestamp + "");
												bundle.putInt("fixtype", 2);
												bundle.putSerializable(
														"returnResult",
														returnResult);
												intent.putExtras(bundle);
												mContext.startActivity(intent);
												((Activity) mContext)
														.overridePendingTransition(
																com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
																R.anim.push_left_out);
												((Activity) mContext).finish();
											}
										});
							} else if (roleCode.equals("4")) {
								// Unlike role "3", role "4" makes the button visible for every
								// report type and relabels it only for day reports.
								reportButton.setVisibility(View.VISIBLE);
								if (reportType.equals("1")) {
									reportButton.setVisibility(View.VISIBLE);
									if (typenext == 0) {
										reportButton.setText("立即汇报");
									} else {
										reportButton.setText("补录");
									}
								}

								reportButton
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														mContext,
														FixShouHouHuiBaoActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString(
														"reporttype",
														"shouhoureport");
												bundle.putString("reporttime",
														timestamp + "");
												bundle.putInt("fixtype", 2);
												bundle.putSerializable(
														"returnResult",
														returnResult);
												intent.putExtras(bundle);
												mContext.startActivity(intent);
												((Activity) mContext)
														.overridePendingTransition(
																com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
																R.anim.push_left_out);
												((Activity) mContext).finish();
											}
										});
							}

						}
					} else if (afterSaleReportReturn.getMsg() != null) {
						Toast toast = Toast.makeText(mContext,
								afterSaleReportReturn.getMsg(),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						// The generic error is not toasted when the last successful load was the
						// final page.
						if (typenext != reportSize - 1) {
							Toast.makeText(mContext,
									mContext.getString(R.string.requesterror),
									Toast.LENGTH_SHORT).show();
						}
					}
					// The view stays stored under the page index the message carries.
					mHashMap.put(msg.arg1, itemview);
					// Only this page is LOADED and every other entry, even one still LOADING, goes
					// back to NO_LOADED; e.g. three pages with arg1 1 give {0, 2, 0}.
					for (int i = 0; i < positionValue.length; i++) {
						if (i == msg.arg1) {
							positionValue[i] = LOADED;
						} else {
							positionValue[i] = NO_LOADED;
						}
					}
					break;
				// Reply to the urge request, applied to page 0's view. With ret 100, the content
				// is toasted unless type is 1, and one to three returned times fill the matching
				// fields; three also hide the report button. Any other count changes no views.
				case 16:
					fixbusy = false;
					if (commitFormReturn.getSys() != null
							&& 100 == commitFormReturn.getSys().getRet()) {

						if (commitFormReturn.getType() != 1) {
							Toast.makeText(mContext,
									commitFormReturn.getContent(),
									Toast.LENGTH_SHORT).show();
						}
						TextView firstTime = (TextView) itemview
								.findViewById(R.id.firsttime);
						TextView secondTime = (TextView) itemview
								.findViewById(R.id.secondtime);
						TextView threeTime = (TextView) itemview
								.findViewById(R.id.threetime);

						if (commitFormReturn.getItems().size() == 1) {
							itemview.findViewById(R.id.reply_item_empty)
									.setVisibility(View.GONE);
							firstTime.setVisibility(View.VISIBLE);
							firstTime.setText(commitFormReturn.getItems()
									.get(0).getTime());
						} else if (commitFormReturn.getItems().size() == 2) {
							itemview.findViewById(R.id.reply_item_empty)
									.setVisibility(View.GONE);
							firstTime.setVisibility(View.VISIBLE);
							secondTime.setVisibility(View.VISIBLE);
							firstTime.setText(commitFormReturn.getItems()
									.get(0).getTime());
							secondTime.setText(commitFormReturn.getItems()
									.get(1).getTime());
						} else if (commitFormReturn.getItems().size() == 3) {
							itemview.findViewById(R.id.reply_item_empty)
									.setVisibility(View.GONE);
							firstTime.setVisibility(View.VISIBLE);
							secondTime.setVisibility(View.VISIBLE);
							threeTime.setVisibility(View.VISIBLE);
							firstTime.setText(commitFormReturn.getItems()
									.get(0).getTime());
							secondTime.setText(commitFormReturn.getItems()
									.get(1).getTime());
							threeTime.setText(commitFormReturn.getItems()
									.get(2).getTime());
							itemview.findViewById(R.id.commitreport)
									.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(mContext,
								mContext.getString(R.string.requesterror),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 30:
					fixbusy = false;
					Toast.makeText(mContext,
							mContext.getString(R.string.requesterror),
							Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads one page's report data off the main thread and always sends exactly one message from
	 * finally: what 4 on success or 3 on any exception, each carrying the page index in arg1.
	 */
	class Download extends Thread {

		private final int position;

		/**
		 * Sets this thread's own page index, which run reads later.
		 */
		public Download(int i) {
			position = i;
		}

		public void run() {

			Message msg = new Message();

			try {
				// parames is a shared field replaced by each thread, so only the local request is
				// relied on after PostData2Url.
				parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				Calendar cnow = Calendar.getInstance();
				// Day and month pages step back position days or months from now; e.g. position 2
				// on a day report gives now minus two days, divided by 1000 to whole seconds. Any
				// other reportType leaves timestamp at its previous value.
				if (reportType.equals("1")) {
					cnow.add(Calendar.DAY_OF_MONTH, 0 - position);
					Date dnow = cnow.getTime();
					timestamp = dnow.getTime() / 1000;
				} else if (reportType.equals("2")) {
					cnow.add(Calendar.MONTH, 0 - position);
					Date dnow = cnow.getTime();
					timestamp = dnow.getTime() / 1000;
				} else if (reportType.equals("3")) {
					// Page 0 stores the current calendar; page n derives its quarter from page
					// n-1's stored calendar through CSTDateUtil.getSeasonDistanceDaysTime.
					if (position == 0) {
						timestamp = cnow.getTime().getTime() / 1000;
						seasonCalendar[position] = cnow;
					} else {
						Calendar cnow1 = CSTDateUtil.getSeasonDistanceDaysTime(
								position, seasonCalendar[position - 1]);
						seasonCalendar[position] = cnow1;
						timestamp = cnow1.getTime().getTime() / 1000;
					}
				}
				parames.add(new BasicNameValuePair("time", timestamp + ""));
				parames.add(new BasicNameValuePair("type", reportType));
				parames.add(new BasicNameValuePair("rtype", rtype));
				SharedPreferences sprefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				String roleCode = sprefs.getString("rolecode", "");
				// Only role "1" adds menuid, whose value is the role code itself.
				if (roleCode.equals("1")) {
					parames.add(new BasicNameValuePair("menuid", roleCode));
				}
				// rtype "1" bounds the request with the sell date, any other rtype with the
				// after-sale date.
				if (rtype.equals("1")) {
					parames.add(new BasicNameValuePair("mindate",
							returnResult.getSelldate()));
				} else {
					parames.add(new BasicNameValuePair("mindate",
							returnResult.getAfterdate()));
				}

				String temp = Netlibrary.PostData2Url(url, parames);
				pages.put(position, JsonHelper.toAfterSaleReportReturn(temp));
				msg.what = 4;
				msg.arg1 = position;
				// Updated only when post and parse both succeed, so failed pages never change
				// typenext.
				typenext = position;
			} catch (Exception e) {
				msg.what = 3;
				msg.arg1 = position;
				msg.obj = e.getMessage();
				e.printStackTrace();
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Posts the rtype and aid to a fixed endpoint, keeps the parsed reply in commitFormReturn and
	 * sends what 16, or what 30 with the exception message on failure.
	 */
	class FixRecordThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			String api = "http://203.0.113.10/5/index.php?mod=report&code=urgelog";
			try {

				List<NameValuePair> parames = new ArrayList<NameValuePair>();
				parames.add(new BasicNameValuePair("type", rtype));
				parames.add(new BasicNameValuePair("aid", returnResult.getAid()));
				String temp = Netlibrary.PostData2Url(api, parames);
				commitFormReturn = JsonHelper.toCommitFormReturn(temp);
				msg.what = 16;
			} catch (Exception e) {
				msg.obj = e.getMessage();
				// what 30 clears fixbusy so the urge button can be pressed again.
				msg.what = 30;
			} finally {
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}

		}

	}

	/**
	 * Turns the picked date into a SaleReportActivity launch, after the confirm button has set
	 * isOk.
	 */
	private class DateSetListener implements
			DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if (isOk) {
				isOk = false;
				// DatePicker months start at 0, hence the +1; numbers are not zero-padded, e.g.
				// month 0, day 5 gives "Y-1-5", which the yyyy-MM-dd pattern still parses to local
				// midnight.
				String dateString = year + "-" + (monthOfYear + 1) + "-"
						+ dayOfMonth;
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date date = format.parse(dateString);
					long time = date.getTime();
					String week = CSTDateUtil.getWeekOfDate(date);

					Intent intent = new Intent(mContext, SaleReportActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("time", time);
					bundle.putSerializable("returnResult", returnResult);
					bundle.putString("rtype", rtype);
					bundle.putString("dateString", dateString);
					bundle.putString("title", dateString + "  " + week);
					intent.putExtras(bundle);
					// Unlike the report buttons, this launch leaves the host activity running.
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left,
							R.anim.push_left_out);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
