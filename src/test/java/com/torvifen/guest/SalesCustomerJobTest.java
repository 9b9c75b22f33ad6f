/*
 * Drives the sales consultant's customer screens from end to end under Robolectric. Each test
 * signs in with openMainScreen, clicks views, takes the Intent that a screen starts with next(),
 * opens it with open(), and then checks texts, toasts and visibilities read back from the views.
 * Loads finish asynchronously, so checks poll through waitForText and waitUntil. Tests that save
 * something open the customer again, or search again, so the change is read back on a fresh load.
 * The list helpers build rows straight from the adapters with a null convert view, so a check does
 * not depend on which rows the list has laid out.
 */
package com.torvifen.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvifen.JobTestBase;
import com.torvifen.home.SaleWorkBenchMainActivity;
import com.torvifen.managerclient.R;
import com.torvifen.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sales customers: lists by level and model, search, add (phone check, car style),
 * detail and its edits (level, buy status with the plate check, revisit time), prizes and winners.
 */
public class SalesCustomerJobTest extends JobTestBase {

	@Test
	public void customersAreListedByModelAndLevelAndTheLevelIsChanged() throws Exception {
		Activity workbench = openMainScreen("xsgw");
		// The tile's label and count are matched as one string with a newline between them, which
		// is how adjacent view texts are joined by the matching.
		assertTrue(waitForText(workbench, "我的客户\n4"));
		workbench.findViewById(R.id.saleworkbench_middle).performClick();
		assertTrue(waitForText(workbench, "潜客总数"));
		ExpandableListView tree = (ExpandableListView) workbench.findViewById(R.id.salereport_item_listview);
		// children() reads only the first group, in adapter order, with a '|' after each name, so
		// three customers give three bars.
		assertEquals("陈志强|林晓燕|李国栋|", children(tree));
		// a typed filter shows what it finds in the tree
		EditText filter = (EditText) workbench.findViewById(R.id.editTextName);
		// The filter applies as the text is set, which is why the tree is checked at once with no
		// wait.
		filter.setText("林");
		assertEquals(View.VISIBLE, tree.getVisibility());
		assertEquals("林晓燕|", children(tree));
		// The filter is cleared before the model tab is checked, so the groups read next are not
		// narrowed by it.
		filter.setText("");
		((RadioButton) workbench.findViewById(R.id.main_tab_time)).setChecked(true);
		// Group 1 is built with a null convert view; its text starts with the model name, then the
		// count followed by 人.
		assertTrue(texts(tree.getExpandableListAdapter().getGroupView(1, false, null, tree)).startsWith("凌风X7\n1人"));

		// guests() only switches the workbench to its customers tab, so main is the same activity
		// as workbench.
		Activity main = guests(workbench);
		// names() skips adapter row 0 and keeps the first two lines of each row, the name and the
		// remark.
		assertEquals("陈志强\n周末想来试驾|林晓燕\n对比竞品中|李国栋\n老客户|", names(list(main)));
		// a row recycled for a read customer drops the unread badge of the one it showed before
		View unread = row(list(main), 2);
		assertEquals(View.VISIBLE, unread.findViewById(R.id.new_message_count).getVisibility());
		View read = list(main).getAdapter().getView(1, unread, list(main));
		assertEquals(View.GONE, read.findViewById(R.id.new_message_count).getVisibility());
		assertEquals("今/3", ((TextView) main.findViewById(R.id.noticeuserbutton)).getText().toString());

		((RadioButton) main.findViewById(R.id.main_tab_rank)).setChecked(true);
		// Switching tabs reloads the list asynchronously, so the test polls until the adapter
		// count matches the new tab's rows.
		assertTrue(waitUntil(() -> count(list(main)) == 3));
		assertTrue(texts(row(list(main), 1)).startsWith("A\n1"));
		((RadioButton) main.findViewById(R.id.main_tab_time)).setChecked(true);
		assertTrue(waitUntil(() -> count(list(main)) == 2));
		assertTrue(texts(row(list(main), 0)).startsWith("凌风S5\n2"));
		// A null view and position 0 are enough, because only the position chooses the model whose
		// customers open next.
		list(main).performItemClick(null, 0, 0);
		Activity byModel = open(next(main));
		assertTrue(waitForText(byModel, "李国栋"));
		assertEquals("陈志强\n周末想来试驾|李国栋\n老客户|", names((ListView) byModel.findViewById(R.id.callListView)));

		((ListView) byModel.findViewById(R.id.callListView)).performItemClick(null, 1, 1);
		// Position 1 is used because callListView keeps its pull-to-refresh header at position 0.
		Activity data = open(next(byModel));
		// the QR code, tapped before the customer's record has come, opens nothing
		data.findViewById(R.id.codeicon).performClick();
		// Nothing is started while the record is still loading; after the load the QR icon would
		// open a screen.
		assertNull(next(data));
		assertTrue(waitForText(data, "陈志强(阿强)"));
		// The revisit date is compared with today() in the same yyyy-MM-dd form.
		assertTrue(waitForText(data, "回访时间\n" + today() + "\n客户级别\nH"));
		data.findViewById(R.id.guestlevellayout).performClick();
		Activity rank = open(next(data));
		rank.findViewById(R.id.savebutton).performClick();
		// Saving with no level picked only toasts; the screen stays open and starts nothing.
		assertEquals("亲，还没有修改等级", ShadowToast.getTextOfLatestToast());
		rank.findViewById(R.id.rank_ll).performClick();
		// popup() returns the level picker that rank_ll opened, and b_ll picks level B.
		popup().findViewById(R.id.b_ll).performClick();
		((EditText) rank.findViewById(R.id.beizhu_et)).setText("预算有变");
		rank.findViewById(R.id.savebutton).performClick();
		assertTrue(waitUntil(rank::isFinishing));
		// the level update and its log both answer, and the customer opens once
		Intent back = next(rank);
		settle(500);
		assertNull(next(rank));
		Activity again = open(back);
		// The customer opened again reads back level B and the log line from a fresh load.
		assertTrue(waitForText(again, "客户级别\nB"));
		assertTrue(waitForText(again, "【修改等级】修改客户等级为B级"));
	}

	@Test
	public void newCustomerIsCheckedAddedBoughtWithAPlateAndFoundByIt() throws Exception {
		Activity main = guests(openMainScreen("xsgw"));
		main.findViewById(R.id.addbutton).performClick();
		// The controller is kept so the add screen can be paused and resumed around the car style
		// pick, the way a screen under another would be.
		ActivityController<? extends Activity> add = controller(next(main));
		Activity a = add.get();
		((EditText) a.findViewById(R.id.editTextName)).setText("赵");
		((EditText) a.findViewById(R.id.carguestName)).setText("1381234");
		// creatcodebutton is the save; a phone of seven digits is rejected with the 11-digit
		// toast, and the screen stays.
		a.findViewById(R.id.creatcodebutton).performClick();
		assertEquals("亲，电话格式不正确，11位数", ShadowToast.getTextOfLatestToast());

		// the car style screen hands the pick back to the add screen under it
		a.findViewById(R.id.carstyle_ll).performClick();
		Activity styles = open(next(a));
		ExpandableListView tree = (ExpandableListView) styles.findViewById(R.id.salereport_item_listview);
		// The style tree fills asynchronously, so the test waits until its adapter exists before
		// it reads a child.
		assertTrue(waitUntil(() -> tree.getExpandableListAdapter() != null));
		// Child 3 of group 0 is the style picked; its childviewlayout is the part that takes the
		// click.
		View e3 = tree.getExpandableListAdapter().getChildView(0, 3, false, null, tree);
		assertEquals("2024款 纯电 标准版", ((TextView) e3.findViewById(R.id.childname)).getText().toString());
		// The add screen is paused before the pick and resumed after it, so any update it makes on
		// resume happens before carstyle_tv is read.
		add.pause();
		e3.findViewById(R.id.childviewlayout).performClick();
		// The style screen starts the add screen again. assertSingle checks the manifest marks it
		// singleTask, so the screen already under the style screen is the one that is shown; the
		// test resumes that same instance.
		assertSingle(next(styles), AddGuestActivity.class);
		add.resume();
		assertEquals("2024款 纯电 标准版", ((TextView) a.findViewById(R.id.carstyle_tv)).getText().toString());
		((EditText) a.findViewById(R.id.carguestName)).setText("13812345678");
		// the name finished after the phone keeps the phone, which the save posts
		((EditText) a.findViewById(R.id.editTextName)).setText("赵敏");
		// Setting the name after the phone must leave the phone box as typed, because the save
		// posts that value.
		assertEquals("13812345678", ((EditText) a.findViewById(R.id.carguestName)).getText().toString());
		a.findViewById(R.id.creatcodebutton).performClick();
		assertTrue(waitUntil(a::isFinishing));
		// A successful save finishes the add screen and starts the workbench main screen.
		assertEquals(SaleWorkBenchMainActivity.class.getName(), next(a).getComponent().getClassName());

		// the next read: the search finds the new customer
		Activity found = search(main, "赵敏");
		((ListView) found.findViewById(R.id.callListView)).performItemClick(null, 1, 1);
		Activity data = open(next(found));
		// The customer was added without a nickname, so the brackets show --.
		assertTrue(waitForText(data, "赵敏(--)"));
		// The record shows the model of the picked style (凌风E3) rather than the style's own text,
		// and the customer is not yet bought.
		assertTrue(waitForText(data, "13812345678\n车型：\n凌风E3\n未购车"));
		data.findViewById(R.id.guestcar_ll).performClick();
		Activity buy = open(next(data));
		buy.findViewById(R.id.buyed_ll).performClick();
		// popup() is the buy form that buyed_ll opened; its fields are filled in place.
		View form = popup();
		((EditText) form.findViewById(R.id.carusername)).setText("赵敏");
		((EditText) form.findViewById(R.id.carnumber)).setText("粤A1234");
		form.findViewById(R.id.sendprice_btn).performClick();
		// A plate that fails the format check only toasts and keeps the form open.
		assertEquals("亲，第二项车牌号格式不正确！", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.carnumber)).setText("粤A88T99");
		((EditText) form.findViewById(R.id.carno)).setText("LFVE3C9K2R7099999");
		form.findViewById(R.id.sendprice_btn).performClick();
		// A plate and VIN that pass the checks finish the buy screen, which then starts the
		// customer screen again.
		assertTrue(waitUntil(buy::isFinishing));
		Activity bought = open(next(buy));
		assertTrue(waitForText(bought, "已购车"));
		// After a purchase the customer's level reads O.
		assertTrue(waitForText(bought, "客户级别\nO"));
		// search() waits until the result list holds more than one row (the header plus a result),
		// so a plate search that finds nothing would fail there.
		assertTrue(waitForText(search(main, "粤A88T99"), "赵敏\n"));
	}

	@Test
	public void revisitTimeIsSetWithTheWheelsAndShowsOnTheCustomer() throws Exception {
		Activity main = guests(openMainScreen("xsgw"));
		main.findViewById(R.id.noticeuserbutton).performClick();
		Activity visits = open(next(main));
		// The visits screen lists today's revisits first and all pending revisits after them, with
		// today's date matched through today().
		assertTrue(waitForText(visits, "今日回访1人\n陈志强\n" + today() + "\n13912345678\n全部待回访2人\n陈志强"));
		// The customers list is still on main, and position 2 is the second customer under the
		// header row.
		list(main).performItemClick(null, 2, 2);
		Activity data = open(next(main));
		assertTrue(waitForText(data, "林晓燕(燕子)"));
		data.findViewById(R.id.revisittimelayout).performClick();
		Activity revisit = open(next(data));
		((EditText) revisit.findViewById(R.id.beizhu_et)).setText("约周末看车");
		revisit.findViewById(R.id.sendbeizhu_btn).performClick();
		// Sending a remark with no revisit time set only toasts; the screen stays.
		assertEquals("亲，没有设置回访时间哟", ShadowToast.getTextOfLatestToast());
		revisit.findViewById(R.id.rank_ll).performClick();
		((WheelView) popup().findViewById(R.id.year)).setCurrentItem(1);
		// the 31st of January, moved to April, stays in April on its last day
		((WheelView) popup().findViewById(R.id.month)).setCurrentItem(0);
		((WheelView) popup().findViewById(R.id.day)).setCurrentItem(30);
		((WheelView) popup().findViewById(R.id.month)).setCurrentItem(3);
		// The wheels are zero-based: day index 30 is the 31st and month index 3 is April. April
		// has 30 days, so the day drops to 30, and substring(4, 10) of "yyyy-04-30…" skips the
		// four-digit year and gives "-04-30".
		assertEquals("-04-30", ((TextView) revisit.findViewById(R.id.guestranktv)).getText().toString().substring(4, 10));
		popup().findViewById(R.id.btn_schedual_remind_sure).performClick();
		// The whole text is kept, but only its first ten characters, the yyyy-MM-dd date, are
		// matched on the reopened customer.
		String chosen = ((TextView) revisit.findViewById(R.id.guestranktv)).getText().toString();
		revisit.findViewById(R.id.sendbeizhu_btn).performClick();
		assertTrue(waitUntil(revisit::isFinishing));
		Activity again = open(next(revisit));
		assertTrue(waitForText(again, "回访时间\n" + chosen.substring(0, 10)));
		assertTrue(waitForText(again, "【预约回访】约周末看车"));
	}

	@Test
	public void levelChangedOnTheReportScreenOpensTheCustomerOnce() throws Exception {
		Activity main = openMainScreen("xsgw");
		// The report customer screen is opened directly with the sign-in extras of main plus the
		// customer uid, bypassing any list.
		Activity data = open(new Intent(main, CSTReportGuestDataActivity.class).putExtras(main.getIntent()).putExtra("uid", "2001"));
		assertTrue(waitForText(data, "陈志强"));
		// Tapping the name opens the edit screen, whose level row leads to the same level screen
		// as in the first test.
		data.findViewById(R.id.guestname).performClick();
		Activity edit = open(next(data));
		edit.findViewById(R.id.guestlevellayout).performClick();
		Activity rank = open(next(edit));
		rank.findViewById(R.id.rank_ll).performClick();
		// a_ll picks level A from the popup that rank_ll opened.
		popup().findViewById(R.id.a_ll).performClick();
		rank.findViewById(R.id.savebutton).performClick();
		assertTrue(waitUntil(rank::isFinishing));
		// the log follows the level update, and the customer opens once
		Intent back = next(rank);
		settle(500);
		assertNull(next(rank));
		assertTrue(waitForText(open(back), "【修改等级】修改客户等级为A级"));
	}

	@Test
	public void backFromTheManagersFollowUpKeepsTheEnquirysNote() throws Exception {
		Activity main = openMainScreen("zjl");
		// The manager's account opens the report customer screen directly with the uid, as in the
		// previous test.
		Activity data = open(new Intent(main, CSTReportGuestDataActivity.class).putExtras(main.getIntent()).putExtra("uid", "2002"));
		assertTrue(waitForText(data, "林晓燕"));
		data.findViewById(R.id.gcxjlayout).performClick();
		Activity enquiries = open(next(data));
		// The enquiry list loads asynchronously; more than one row means at least one enquiry
		// under the header row.
		assertTrue(waitUntil(() -> count(list(enquiries)) > 1));
		list(enquiries).performItemClick(null, 1, 1);
		// The controller is kept so the detail can be paused and resumed after the note screen,
		// which is when a reload would replace the note.
		ActivityController<? extends Activity> detail = controller(next(enquiries));
		Activity d = detail.get();
		assertTrue(waitForText(d, "跟进记录：\n询价凌风X7"));
		d.findViewById(R.id.beizhu_ll).performClick();
		open(next(d)).findViewById(com.baidu.navisdk.R.style.ListView_defListItem).performClick();
		// pause().resume() runs the detail's resume path again, and the note it showed must still
		// be there afterwards.
		detail.pause().resume();
		assertTrue(texts(d.getWindow().getDecorView()).contains("跟进记录：\n询价凌风X7"));
	}

	@Test
	public void winnersPrizeIsRedeemedAndShowsUsedOnTheCustomer() throws Exception {
		Activity main = openMainScreen("xsgw");
		assertTrue(waitForText(main, "中奖客户\n3"));
		main.findViewById(R.id.pzlayout).performClick();
		Activity winners = open(next(main));
		assertTrue(waitForText(winners, "陈志强\n购车抵用券2000元"));
		ListView rows = (ListView) winners.findViewById(R.id.callListView);
		// Row 2 is built with a null convert view, and its nested lv_contain list is clicked at
		// item 0 to open that winner's vouchers.
		View first = rows.getAdapter().getView(2, null, rows);
		((ListView) first.findViewById(R.id.lv_contain)).performItemClick(null, 0, 0);
		Activity vouchers = open(next(winners));
		assertTrue(waitForText(vouchers, "陈志强的奖品"));
		ListView tickets = (ListView) vouchers.findViewById(R.id.callListView);
		// Row 1 is the first ticket under the header row.
		View ticket = tickets.getAdapter().getView(1, null, tickets);
		assertTrue(texts(ticket).contains("购车抵用券\n兑换码：QJ20240001\n￥2000"));
		ticket.findViewById(R.id.okbutton).performClick();
		// The redeem button asks in a dialog; dialogtips_ok confirms it, and the toast arrives
		// after the server answers.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogtips_ok).performClick();
		assertTrue(waitUntil(() -> "亲，恭喜兑换成功".equals(ShadowToast.getTextOfLatestToast())));

		// the next read: the customer's prize is used
		Intent prizes = new Intent(main, CSTGuestPrizeActivity.class).putExtras(vouchers.getIntent())
				.putExtra("uid", "2001").putExtra("reporttype", "xiaoshou");
		Activity mine = open(prizes);
		ListView list = (ListView) mine.findViewById(R.id.callListView);
		// The test waits until the adapter exists and holds a row beyond the header before
		// building row 1.
		assertTrue(waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
		View used = list.getAdapter().getView(1, null, list);
		// A used prize shows the used image and hides its redeem button.
		assertEquals(View.VISIBLE, used.findViewById(R.id.usedimage).getVisibility());
		assertEquals(View.GONE, used.findViewById(R.id.okbutton).getVisibility());
	}

	/** Opens the customers tab of the main screen and waits for its list. */
	private static Activity guests(Activity main) {
		// The customers tab loads asynchronously; the first customer's row marks the list as
		// ready.
		main.findViewById(R.id.buttom_sale).performClick();
		assertTrue(waitForText(main, "陈志强\n周末想来试驾"));
		return main;
	}

	/**
	 * Opens the search screen from main, searches the text, and returns the results screen once it
	 * holds more than the header row.
	 */
	private static Activity search(Activity main, String text) throws Exception {
		main.findViewById(R.id.searchlayout).performClick();
		Activity s = open(next(main));
		((EditText) s.findViewById(R.id.edit_txt)).setText(text);
		s.findViewById(R.id.searchBtn).performClick();
		assertTrue(waitUntil(() -> count((ListView) s.findViewById(R.id.callListView)) > 1));
		return s;
	}

	/** The customers under the first group of the tree. */
	private static String children(ExpandableListView tree) {
		// Each child view is built with a null convert view, and only its first line, the name, is
		// kept.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tree.getExpandableListAdapter().getChildrenCount(0); i++) {
			sb.append(texts(tree.getExpandableListAdapter().getChildView(0, i, false, null, tree)).split("\n")[0]).append('|');
		}
		return sb.toString();
	}

	private static ListView list(Activity main) {
		// callListView is the id the customer lists in this file share.
		return (ListView) main.findViewById(R.id.callListView);
	}

	private static int count(ListView list) {
		// Returns 0 before an adapter is set, so a waitUntil poll on the count can start before
		// the first load.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static View row(ListView list, int i) {
		// A null convert view gives a freshly built row that does not depend on what the list has
		// laid out.
		return list.getAdapter().getView(i, null, list);
	}

	/** Name and remark of each customer row (row 0 is the pull-to-refresh header). */
	private static String names(ListView list) {
		// Each row needs at least two lines of text, or t[1] throws and the test fails.
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			String[] t = texts(row(list, i)).split("\n");
			sb.append(t[0]).append('\n').append(t[1]).append('|');
		}
		return sb.toString();
	}

	private static String today() {
		// Formats the device's current date in the same yyyy-MM-dd form the screens show.
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}

	/** The screen goes back to the one under it, which the manifest keeps single. */
	private static void assertSingle(Intent intent, Class<?> screen) throws Exception {
		// Checks the target class first, then reads the screen's launch mode from the package
		// manager, which holds what the manifest declares.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), screen), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
	}

	private static Intent next(Activity a) {
		// getNextStartedActivity removes the Intent it returns and gives null when none is queued,
		// so each call consumes one started screen.
		return shadowOf(a).getNextStartedActivity();
	}
}
