/*
 * Covers the sales manager's ("xsjl") and general manager's ("zjl") data screens: rankings, report
 * cells, the enquiry report and advisor assignment. Most checks read a count shown in a cell, tap
 * that cell and compare the count with the rows of the list it opens. row searches only laid-out
 * children, which is why the class asks for a tall screen. customers, index and enquiryTime
 * instead work on adapter positions and skip headers and footers. open(Activity) opens whatever a
 * screen started last and fails if it started nothing.
 */
package com.torvifen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvifen.JobTestBase;
import com.torvifen.dealerreport.DealerReportPriceEnquiryActivity;
import com.torvifen.managerclient.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sales data of the sales manager: rankings and their customer lists, the dealer's
 * user and business reports, the enquiry report, and assigning new customers to an advisor. A
 * phone's height, so that the ranking lists under the figures get rows.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class SalesDataJobTest extends JobTestBase {

	@Test
	public void newCustomerIsAssignedToAnAdvisor() throws Exception {
		Activity main = openMainScreen("xsjl");
		assertTrue(waitForText(main, "有顾问未销售\n4"));
		main.findViewById(R.id.sale_youguwen_layout).performClick();
		// Opens the list of customers who have an advisor but no sale yet.
		Activity unassigned = open(main);
		assertTrue(waitForText(unassigned, "王海涛"));
		// row returns null when no laid-out row shows the name, so a missing row fails here with a
		// NullPointerException.
		row(unassigned, R.id.callListView, "王海涛").findViewById(R.id.okbutton).performClick();
		Activity advisors = open(unassigned);
		assertTrue(waitForText(advisors, "陈静"));
		row(advisors, R.id.salereport_item_listview, "陈静").findViewById(R.id.selectionview).performClick();
		Activity confirm = open(advisors);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The confirm dialog names both the customer and the advisor.
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("亲，确定要将王海涛分配给陈静吗？"));
		dialog.findViewById(R.id.dialogtips_ok).performClick();
		// The customer leaving the confirm screen's list marks that the assignment went through.
		assertTrue(waitUntil(() -> !texts(confirm.getWindow().getDecorView()).contains("王海涛")));

		// the next read: the advisors' ranking counts her customer, and her list holds him
		main.findViewById(R.id.buttom_customer).performClick();
		// The monthly tab belongs to the fragment the bottom bar just put in place, so tab waits
		// for it to exist.
		tab(main, R.id.monthreport);
		assertTrue(waitForText(main, "NO.2"));
		row(main, R.id.callListView, "陈静").findViewById(R.id.company_item_customers_text).performClick();
		Activity hers = open(main);
		assertTrue(waitForText(hers, "王海涛"));
		assertTrue(waitForText(hers, "陈静的客户"));
	}

	@Test
	public void rankingRowsOpenTheCustomersTheyCount() throws Exception {
		Activity main = openMainScreen("xsjl");
		main.findViewById(R.id.buttom_customer).performClick();
		assertTrue(waitForText(main, "H级"));
		View h = row(main, R.id.callListView, "H级");
		// The level's count is read before the tap, to be compared with the rows of the list it
		// opens.
		String count = ((TextView) h.findViewById(R.id.level_count)).getText().toString();
		h.findViewById(R.id.rankview).performClick();
		Activity list = open(main);
		assertTrue(waitForText(list, "陈志强"));
		assertTrue(waitForText(list, "H级客户"));
		assertEquals(count, String.valueOf(customers(list, R.id.callListView)));
		// A customer of another level must not appear in this list.
		assertFalse(texts(list.getWindow().getDecorView()).contains("林晓燕"));

		tab(main, R.id.seasonreport);
		assertTrue(waitForText(main, "凌风X7"));
		View model = row(main, R.id.callListView, "凌风X7");
		count = ((TextView) model.findViewById(R.id.company_carstyle_text)).getText().toString();
		model.findViewById(R.id.company_carstyle_text).performClick();
		Activity a = open(main);
		// The heading embeds the count; for a cell showing 3 it reads "A级3人".
		assertTrue(waitForText(a, "A级" + count + "人"));
		assertEquals(count, String.valueOf(customers(a, R.id.callListView)));
	}

	@Test
	public void reportCellsOpenTheListsOfTheirPeriod() throws Exception {
		// Today's date in the same yyyy-MM-dd form the report rows show.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Activity main = openMainScreen("xsjl");
		main.findViewById(R.id.buttom_sale).performClick();
		tab(main, R.id.monthreport);
		// The trailing newline requires the date to be followed by a newline among the row's
		// texts.
		assertTrue(waitForText(main, today + "\n"));
		View day = row(main, R.id.callListView, today);
		for (int cell : new int[] { R.id.company_item_customers_text_one, R.id.company_item_binds_text_one }) {
			String count = ((TextView) day.findViewById(cell)).getText().toString();
			day.findViewById(cell).performClick();
			Activity list = open(main);
			// The customers cell opens a list headed with that day's new customers, for example
			// today + "新增3人"; the binds cell opens one headed with the running total up to today.
			String heading = cell == R.id.company_item_customers_text_one ? today + "新增" + count + "人" : "截止" + today + "总共" + count + "人";
			assertTrue(heading, waitForText(list, heading));
			assertEquals(count, String.valueOf(customers(list, R.id.callListView)));
		}

		tab(main, R.id.seasonreport);
		// The season tab rebuilds its rows, so the wait is on today's row and on its fifth binds
		// cell both being present.
		assertTrue(waitUntil(() -> row(main, R.id.callListView, today) != null
				&& row(main, R.id.callListView, today).findViewById(R.id.company_item_binds_text_five) != null));
		TextView team = (TextView) row(main, R.id.callListView, today).findViewById(R.id.company_item_binds_text_five);
		team.performClick();
		Activity messages = open(main);
		assertTrue(waitForText(messages, "今天下午三点开销售例会"));
		// The number in the team cell must equal the number of messages listed.
		assertEquals(team.getText().toString(), String.valueOf(customers(messages, R.id.callListView)));
	}

	@Test
	public void quoteFromTheEnquiryReportShowsOnTheReport() throws Exception {
		Activity main = openMainScreen("xsjl");
		assertTrue(waitForText(main, "有顾问未销售\n4"));
		main.findViewById(R.id.bclayout).performClick();
		Activity report = open(main);
		assertTrue(waitForText(report, "陈志强\n2024款 1.5T 舒适版"));
		// The time is read from the row itself, so the expected text does not depend on the clock.
		String time = enquiryTime(report);
		assertTrue(waitForText(report, "陈志强\n2024款 1.5T 舒适版\n" + time + "\n待处理"));
		ListView list = (ListView) report.findViewById(R.id.callListView);
		// index counts data rows only, so the header count is added back to get the position
		// performItemClick expects.
		list.performItemClick(null, list.getHeaderViewsCount() + index(report, "陈志强"), 0);
		Activity detail = open(report);
		assertTrue(waitForText(detail, "状态：\n待处理\n取消报价\n报价\n"));
		detail.findViewById(R.id.okbutton).performClick();
		View popup = popup();
		((EditText) popup.findViewById(R.id.baojia_et)).setText("裸车价12.5万");
		popup.findViewById(R.id.sendprice_btn).performClick();
		assertTrue(waitForText(detail, "报价：\n裸车价12.5万"));
		// After a quote the fix_ll area is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.fix_ll).getVisibility());

		detail.findViewById(com.baidu.navisdk.R.style.ListView_defListItem).performClick();
		Activity again = open(detail);
		// The report opened from the detail shows the same row, now with the quoted status.
		assertTrue(waitForText(again, "陈志强\n2024款 1.5T 舒适版\n" + time + "\n已报价"));
	}

	@Test
	public void managersRemarkFromTheEnquiryReportShowsOnItsDetail() throws Exception {
		Activity main = openMainScreen("zjl");
		// Reuses the main screen's extras and adds the report's type and filter values.
		Activity report = open(new Intent(main, DealerReportPriceEnquiryActivity.class).putExtras(main.getIntent())
				.putExtra("reporttype", "xiaoshou").putExtra("stype", "2").putExtra("rtype", "xiaoshoutotal"));
		assertTrue(waitForText(report, "林晓燕\n2024款 2.0T 豪华版"));
		ListView list = (ListView) report.findViewById(R.id.callListView);
		list.performItemClick(null, list.getHeaderViewsCount() + index(report, "林晓燕"), 0);
		// A controller, so that the detail can be paused and resumed after the remark is saved.
		ActivityController<? extends Activity> detail = controller(shadowOf(report).getNextStartedActivity());
		Activity d = detail.get();
		d.findViewById(R.id.beizhu_ll).performClick();
		Activity remark = open(d);
		((EditText) remark.findViewById(R.id.beizhu_et)).setText("周末来店试驾");
		remark.findViewById(R.id.sendbeizhu_btn).performClick();
		assertTrue(waitUntil(() -> remark.isFinishing()));
		// the remark goes back to the detail it was written on
		assertEquals(d.getComponentName(), shadowOf(remark).getNextStartedActivity().getComponent());
		// Pausing and resuming gives the detail its resume callbacks before the remark is looked
		// for.
		detail.pause().resume();
		assertTrue(waitForText(d, "周末来店试驾"));
	}

	/** Picks a tab of the fragment the bottom bar put in place. */
	private static void tab(Activity main, int id) {
		// Fragment views appear only after the bottom bar switch, so the tab is waited for before
		// the tap.
		assertTrue(waitUntil(() -> main.findViewById(id) != null));
		main.findViewById(id).performClick();
	}

	/** The child of the list that shows the text, or null. */
	private static View row(Activity screen, int list, String text) {
		ListView l = (ListView) screen.findViewById(list);
		// Only children the list has laid out are searched; rows below the screen's height are not
		// found.
		for (int i = 0; i < l.getChildCount(); i++) {
			// The text must be followed by a newline among the row's texts.
			if (texts(l.getChildAt(i)).contains(text + "\n")) {
				return l.getChildAt(i);
			}
		}
		return null;
	}

	/** The customers a list shows: its rows without the headers. */
	private static int customers(Activity screen, int list) {
		ListView l = (ListView) screen.findViewById(list);
		// For an adapter of 5 rows with 1 header and no footer, the count is 4.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static int index(Activity report, String name) {
		ListView l = (ListView) report.findViewById(R.id.callListView);
		// Starts past the headers and builds each row from the adapter, so rows off screen are
		// matched too.
		for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount(); i++) {
			if (texts(l.getAdapter().getView(i, null, l)).startsWith(name + "\n")) {
				// Returns a data index: a match at adapter position 3 with 1 header returns 2.
				return i - l.getHeaderViewsCount();
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static String enquiryTime(Activity report) {
		ListView l = (ListView) report.findViewById(R.id.callListView);
		// The header count is added back to index's result to get the adapter position of the row.
		View row = l.getAdapter().getView(l.getHeaderViewsCount() + index(report, "陈志强"), null, l);
		return ((TextView) row.findViewById(R.id.time)).getText().toString();
	}

	/** Opens the screen the given one started last. */
	private static Activity open(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A tap that started nothing fails here, before the intent is opened.
		assertNotNull(intent);
		return open(intent);
	}
}
