/*
 * Covers the after-sales manager's ("shjl") and general manager's ("zjl") data screens in a tall
 * h1200dp configuration. Tests click through the figures, open each started screen with the local
 * next(), which checks its class when one is given, and read the texts shown. row() searches only
 * the children the list has laid out, so the rows it can find depend on that height. names() posts
 * straight to the server through Netlibrary and parses the answer with JsonHelper, so a test can
 * check the stored result of an assignment as well as the screen.
 */
package com.torvifen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.torvifen.JobTestBase;
import com.torvifen.dataaftersale.AfterSaleManagerHomeActivity;
import com.torvifen.dataaftersale.AfterSaleManagerSaCustomListActivity;
import com.torvifen.dataaftersale.AfterSaleRescueHistoryActivity;
import com.torvifen.dealerreport.DealerReportRepairAppointActivity;
import com.torvifen.home.ui.activity.SASelectionActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.ManagerUser;
import com.torvifen.utils.Netlibrary;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The after-sales data of the after-sales manager (4) and the general manager (1). */
@Config(qualifiers = "h1200dp")
public class AfterSalesDataJobTest extends JobTestBase {

	@Test
	public void afterSalesManagerFollowsTheFiguresToCustomersAndRescues() throws Exception {
		Activity main = openMainScreen("shjl");
		assertTrue(waitForText(main, "维修台次(台次)"));
		main.findViewById(R.id.sale_customer_layout).performClick();
		// A null class skips the target check and simply opens whatever screen the click started.
		Activity owners = next(main, null);
		assertTrue(waitForText(owners, "刘建军"));
		assertTrue(waitForText(owners, "李国栋"));

		main.findViewById(R.id.manyidulayout).performClick();
		Activity rescues = next(main, null);
		assertTrue(waitForText(rescues, "张丽华"));
		ListView list = (ListView) rescues.findViewById(R.id.callListView);
		// Position 2 is the second rescue under the header row; its history must show that
		// rescue's address, state and handler.
		list.performItemClick(null, 2, 2);
		Activity history = next(rescues, AfterSaleRescueHistoryActivity.class);
		String shown = texts(history.getWindow().getDecorView());
		// The whole screen text is passed as the failure message, so a failed check shows what was
		// on screen.
		assertTrue(shown, shown.contains("深圳市福田区深南大道6008号") && shown.contains("处理中") && shown.contains("吴刚"));

		main.findViewById(R.id.buttom_customer).performClick();
		assertTrue(waitForText(main, "孙浩"));
		ListView ranking = (ListView) main.findViewById(R.id.callListView);
		// row() finds the first laid-out row holding the SA's customer count, and that count view
		// is clicked to open the SA's own customers.
		row(ranking, R.id.company_item_customers_text).findViewById(R.id.company_item_customers_text).performClick();
		Activity mine = next(main, AfterSaleManagerSaCustomListActivity.class);
		assertTrue(waitForText(mine, "张丽华"));
		// The SA's list holds only that SA's customers, so an owner from the general list must be
		// absent.
		assertFalse(texts(mine.getWindow().getDecorView()).contains("刘建军"));
	}

	@Test
	public void theRankingTabsReplaceEachOther() {
		Activity main = openMainScreen("shjl");
		main.findViewById(R.id.buttom_customer).performClick();
		assertTrue(waitForText(main, "孙浩"));
		main.findViewById(R.id.seasonreport).performClick();
		assertTrue(waitForText(main, "凌风X7"));
		// back on the SA tab, only the SA ranking is left in the tab's place
		main.findViewById(R.id.dayreport).performClick();
		ViewGroup place = (ViewGroup) main.findViewById(R.id.aftersalemanagerhome_child_fragment);
		assertTrue(waitUntil(() -> texts(place).contains("孙浩")));
		assertEquals(1, place.getChildCount());
		assertFalse(texts(place).contains("凌风X7"));
	}

	@Test
	public void aNewCustomerAssignedToAnSaLeavesTheListAndJoinsTheSas() throws Exception {
		Activity main = openMainScreen("shjl");
		assertTrue(waitForText(main, "维修台次(台次)"));
		main.findViewById(R.id.sale_h_layout).performClick();
		Activity unassigned = next(main, null);
		assertTrue(waitForText(unassigned, "刘建军"));
		// The first okbutton in the list is the first unassigned customer's assign button.
		unassigned.findViewById(R.id.okbutton).performClick();
		Activity choice = next(unassigned, SASelectionActivity.class);
		assertTrue(waitForText(choice, "孙浩"));
		choice.findViewById(R.id.selectionview).performClick();
		// The confirm screen is opened first; the assign dialog it shows is then the latest
		// dialog.
		Activity confirm = next(choice, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("亲，确定要将刘建军分配给孙浩吗？", ((TextView) dialog.findViewById(R.id.dialogtips_message)).getText().toString());
		// an assignment that failed asks again, and the second 确定 assigns
		pointAtClosedPort();
		dialog.findViewById(R.id.dialogtips_ok).performClick();
		assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != dialog));
		// The cst.server property is set back to the test server, so the second 确定 reaches it.
		System.setProperty("cst.server", server.url());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogtips_ok).performClick();
		// The customer was the only unassigned one, so after assigning, the list shows its no-data
		// view.
		assertTrue(waitUntil(() -> confirm.findViewById(R.id.nodata_view).getVisibility() == View.VISIBLE));
		// Both lists are read from the server: the SA list queried by advid now has the customer,
		// and the unassigned list no longer does.
		assertTrue(names("statis", "saulist", "advid", "1010").contains("刘建军"));
		assertFalse(names("aindex", "list", "type", "1").contains("刘建军"));
	}

	@Test
	public void reportRowsOpenListsOfWhatTheyCount() throws Exception {
		Intent main = signIn("zjl", "123456");
		// The general manager's main screen is built directly from the sign-in Intent instead of
		// through openMainScreen.
		Activity manager = Robolectric.buildActivity(ManagerMainActivity.class, main).setup().get();
		manager.findViewById(R.id.buttom_aftersale).performClick();
		assertTrue(waitForText(manager, "孙浩"));
		manager.findViewById(R.id.nextto).performClick();
		TabActivity reports = (TabActivity) next(manager, AfterSaleManagerHomeActivity.class);
		TabHost.TabSpec tab = shadowOf(reports.getTabHost()).getSpecByTag("业务报告");
		// The 业务报告 tab's content Intent is opened as its own activity, since the tab host does not
		// run it here.
		Activity business = open(shadowOf(tab).getContentAsIntent());
		assertTrue(waitUntil(() -> ((ListView) business.findViewById(R.id.callListView)).getChildCount() > 0));
		// The first laid-out row with a date view is the first day's row, under the pull header.
		View today = row((ListView) business.findViewById(R.id.callListView), R.id.company_item_fans_text);
		String day = ((TextView) today.findViewById(R.id.company_item_fans_text)).getText().toString();
		// repairs: added that day, then all up to it
		String[][] cells = { { "新增", String.valueOf(R.id.company_item_customers_text_two) }, { "总数", String.valueOf(R.id.company_item_binds_text_two) } };
		for (String[] cell : cells) {
			TextView count = (TextView) today.findViewById(Integer.parseInt(cell[1]));
			count.performClick();
			Activity repairs = next(business, DealerReportRepairAppointActivity.class);
			// For a count n, 新增 expects day+"新增"+n+"人", and 总数 expects "截止"+day+"总数"+n+"人".
			String heading = cell[0].equals("新增") ? day + "新增" + count.getText() + "人" : "截止" + day + "总数" + count.getText() + "人";
			assertTrue(heading, waitForText(repairs, heading));
			ListView list = (ListView) repairs.findViewById(R.id.callListView);
			// The wrapped adapter is counted, so the header and footer views the list adds do not
			// count, and the rows must equal the clicked figure.
			assertEquals(Integer.parseInt(count.getText().toString()), ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		}
	}

	@Test
	public void afterSalesReportPagesShowTheDaysReportOrOfferToReport() {
		Activity main = openMainScreen("shjl");
		main.findViewById(R.id.buttom_aftersale).performClick();
		assertTrue(waitForText(main, "立即汇报"));
		ViewPager pager = (ViewPager) main.findViewById(R.id.salereport_viewpager);
		// The second page of the pager shows the report already made for that day, with its
		// figure.
		pager.setCurrentItem(1);
		assertTrue(waitForText(main, "36500"));
	}

	/** The first row of the list that has a view of that id (the pull header comes first). */
	private static View row(ListView list, int id) {
		// Only laid-out children are searched, in list order, so the pull header is passed over
		// when it lacks the id.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(id) != null) {
				return list.getChildAt(i);
			}
		}
		// Throwing fails the test with the id that no laid-out row held.
		throw new AssertionError("no row with " + id);
	}

	private static Activity next(Activity from, Class<?> expected) throws Exception {
		// Consumes the next started Intent, checks its class when one is given, and opens it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (expected != null) {
			assertEquals(expected.getName(), intent.getComponent().getClassName());
		}
		return open(intent);
	}

	/** The names of a customer list of dealer 1, read as the app reads it. */
	private static List<String> names(String mod, String code, String key, String value) throws Exception {
		// Every query is for dealer aid 1 and type 1, and key and value choose the list.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("aid", "1"));
		p.add(new BasicNameValuePair(key, value));
		p.add(new BasicNameValuePair("type", "1"));
		List<String> names = new ArrayList<String>();
		for (ManagerUser u : JsonHelper.toManagerUserListReturn(
				Netlibrary.PostData2Url("http://203.0.113.10/5/index.php?mod=" + mod + "&code=" + code, p)).getItems()) {
			names.add(u.getName());
		}
		return names;
	}
}
