/*
 * Tests the daily reports of the sales and after-sales managers and the general manager's urges.
 * Report screens are opened with the "returnResult" MainReturn that account() takes from a
 * sign-in, fill() types figures into the visible boxes in view-tree order, and the report list is
 * then opened to read back what was saved. The timing rule under test is that a day reported
 * within the last 24 hours can be fixed, while an older one is only shown. urge() posts to the
 * server directly and reads back the growing log of urges.
 */
package com.torvifen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.torvifen.JobTestBase;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.CommitFormReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.model.ReportListItem;
import com.torvifen.model.ReportListSmallItem;
import com.torvifen.report.ReportListActivity;
import com.torvifen.utils.Netlibrary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The daily reports of the sales (3) and after-sales (4) managers, and the urges of the general manager (1). */
@Config(qualifiers = "h1200dp")
public class DailyReportJobTest extends JobTestBase {

	@Test
	public void todaysAfterSalesReportIsSubmittedShownListedAndFixable() throws Exception {
		MainReturn account = account("shjl");
		// A controller is kept, so today's screen can be stopped while the form is in front and
		// restarted afterwards.
		ActivityController<? extends Activity> c = controller(
				new Intent(RuntimeEnvironment.getApplication(), IndexShouHouHuiBaoActivity.class).putExtra("returnResult", account));
		Activity today = c.get();
		assertTrue(waitForText(today, "立即汇报"));
		today.findViewById(R.id.btncommit).performClick();
		// Stopping today's screen before the form opens lets the later restart run the path that
		// reloads it.
		c.pause().stop();
		Activity form = next(today, FixShouHouHuiBaoActivity.class);
		// Three visible boxes take 4 and 5 for the two repair kinds and 36000.5 for the output
		// value.
		fill(form, "4", "5", "36000.5");
		form.findViewById(R.id.gotonext).performClick();
		assertTrue(waitUntil(() -> form.isFinishing()));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Activity main = next(form, AfterSaleManagerMainActivity.class);
		// back on today's screen, it reloads and offers to fix the report just made
		c.restart().resume();
		assertTrue(waitForText(today, "修改报表"));

		Activity again = open(IndexShouHouHuiBaoActivity.class, account);
		assertTrue(waitForText(again, "修改报表"));
		// The repair count shown is 9, which is 4 plus 5 from the two boxes filled, next to the
		// output value as typed.
		assertTrue(waitForText(again, "维修台次\n9\n台次\n售后产值\n36000.5"));
		again.findViewById(R.id.gotonext).performClick();
		Activity list = next(again, ReportListActivity.class);
		// Each figure in the list is followed by a space, which is part of the matched text.
		assertTrue(waitForText(list, day() + "\n维修台次：\n9 \n台次\n售后产值：\n36000.5 "));

		// the report tab's page of today offers to fix a report made in the last 24 hours
		main.findViewById(R.id.buttom_aftersale).performClick();
		// shown() searches only visible subtrees, so it finds the fix button on the page being
		// shown, not a copy on a hidden page.
		assertTrue(waitUntil(() -> shown(main.getWindow().getDecorView(), R.id.fixreport) != null));
		shown(main.getWindow().getDecorView(), R.id.fixreport).performClick();
		Intent fix = shadowOf(main).getNextStartedActivity();
		// The fix Intent carries fixtype 1; the default 0 would mean the extra was missing.
		assertEquals(1, fix.getIntExtra("fixtype", 0));
		Activity fixing = open(fix);
		// The fix form shows the two repair figures typed before, 4 and 5, not their sum.
		assertTrue(waitForText(fixing, "保养\n4\n台次\n钣喷\n5"));
	}

	@Test
	public void aDayFromTheSalesReportListIsReported() throws Exception {
		MainReturn account = account("xsjl");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportListActivity.class);
		intent.putExtra("reporttype", "xiaoshou");
		intent.putExtra("returnResult", account);
		Activity list = open(intent);
		assertTrue(waitForText(list, day() + "\n暂无数据"));
		// Only a month page whose grid has an adapter is used, because other pages may not have
		// loaded their days.
		GridView grid = grid((ViewPager) list.findViewById(R.id.main_perfomance_viewpager));
		// The first cell of the loaded month is clicked, with its laid-out view and position 0.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity form = next(list, SomeDayHuiBaoActivity.class);
		// The second box is left empty, and the list later shows only 7 and 3.
		fill(form, "7", "", "3"); // a box left empty counts as nothing
		form.findViewById(R.id.gotonext).performClick();
		assertTrue(waitUntil(() -> form.isFinishing()));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		Activity listed = open(intent);
		assertTrue(waitForText(listed, day() + "\n展厅来店：\n7 \n批\n新车成交：\n3 "));
	}

	@Test
	public void aDayReportedMoreThanADayAgoIsOnlyShown() throws Exception {
		// yesterday, whose report was made yesterday (the data's 展厅来店 17)
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		yesterday.set(Calendar.HOUR_OF_DAY, 0);
		yesterday.set(Calendar.MINUTE, 0);
		yesterday.set(Calendar.SECOND, 0);
		long made = yesterday.getTimeInMillis() / 1000;
		ReportListItem day = new ReportListItem();
		day.setTime(made);
		ReportListSmallItem figure = new ReportListSmallItem();
		// The figure's dateline is the same second as the day, so the report counts as made
		// yesterday.
		figure.setDateline(made + "");
		day.getItems().add(figure);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SomeDayHuiBaoActivity.class);
		intent.putExtra("reporttype", "xiaoshou");
		intent.putExtra("returnResult", account("xsjl"));
		intent.putExtra("reportListItem", day);
		Activity shown = open(intent);
		assertTrue(waitForText(shown, "展厅来店\n17"));
		// Made more than a day ago, the report is only shown and its submit button is gone.
		assertEquals(View.GONE, shown.findViewById(R.id.gotonext).getVisibility());
	}

	@Test
	public void eachUrgeIsLoggedAndListedForTheDay() throws Exception {
		// The first sales-after urge returns one logged item and the second returns two, so each
		// urge is kept; a sales urge keeps a log of its own that starts at one.
		assertEquals(1, urge("2").getItems().size());
		CommitFormReturn second = urge("2");
		assertEquals(2, second.getItems().size());
		// Item 1 is the urge just made, and its time begins with today's yyyy-MM-dd.
		assertTrue(second.getItems().get(1).getTime().startsWith(day()));
		assertEquals("请尽快提交今日售后汇报", second.getContent());
		assertEquals(1, urge("1").getItems().size());
	}

	/** Signs in as the account and gives the sign-in result the screens are opened with. */
	private static MainReturn account(String name) {
		// The sign-in Intent carries the MainReturn under returnResult, which the report screens
		// read from their own extras.
		return (MainReturn) signIn(name, "123456").getExtras().getSerializable("returnResult");
	}

	private static String day() {
		// Formats today in yyyy-MM-dd, the form the list rows start with.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Types the figures into the form's boxes, in order. */
	private static void fill(Activity form, String... figures) {
		List<EditText> boxes = new ArrayList<EditText>();
		// Polls until the number of visible boxes equals the number of figures, clearing the list
		// on each poll so that boxes found before are not counted twice.
		assertTrue(waitUntil(() -> {
			boxes.clear();
			boxes(form.getWindow().getDecorView(), boxes);
			return boxes.size() == figures.length;
		}));
		for (int i = 0; i < figures.length; i++) {
			boxes.get(i).setText(figures[i]);
		}
	}

	private static void boxes(View v, List<EditText> out) {
		// Only the EditText's own visibility is checked, and the walk is depth-first in child
		// order, which sets the order the figures fill.
		if (v instanceof EditText && v.getVisibility() == View.VISIBLE) {
			out.add((EditText) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				boxes(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The shown view of that id (the report pages each have one). */
	private static View shown(View v, int id) {
		// Any view that is not VISIBLE cuts off its whole subtree, so a match inside a hidden page
		// is never returned.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = shown(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The month page whose days have been loaded. */
	private static GridView grid(ViewPager pager) {
		// Pager children are tried in child order, and the first grid with an adapter is returned.
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.grid_view);
			if (grid.getAdapter() != null) {
				return grid;
			}
		}
		// Throwing fails the test when no month page has loaded its days.
		throw new AssertionError("no month loaded");
	}

	/** The general manager urges the day's report (type 1 sales, 2 after sales), as the report pages do. */
	private static CommitFormReturn urge(String type) throws Exception {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("type", type));
		p.add(new BasicNameValuePair("aid", "1"));
		// Each urge is logged for dealer aid 1, and the answer holds the urge's content and the
		// day's items.
		return JsonHelper.toCommitFormReturn(Netlibrary.PostData2Url("http://203.0.113.10/5/index.php?mod=report&code=urgelog", p));
	}

	private static Activity open(Class<? extends Activity> screen, MainReturn account) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// The account goes in a Bundle under returnResult, the same key the signed-in Intents use.
		Bundle b = new Bundle();
		b.putSerializable("returnResult", account);
		intent.putExtras(b);
		return open(intent);
	}

	private static Activity next(Activity from, Class<?> expected) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Here a class is required, and a start of a different screen fails the test before it is
		// opened.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return open(intent);
	}
}
