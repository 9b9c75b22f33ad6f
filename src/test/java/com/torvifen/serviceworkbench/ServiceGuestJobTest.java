/*
 * Follows the after-sales customer screens: the advisor's customer tab, the maintenance tab's
 * overdue group, the customer detail and its sub-screens, search, the edit screen's checks, and a
 * manager assigning an SA and a service advisor. Each step clicks a view, opens the activity that
 * click started through the shadow, and waits for text. Where a screen finishes after saving, the
 * next screen is opened from the intent it started, so the test reads what the server returned
 * after the save. The last test also reads the customer straight from the server with Netlibrary
 * and JsonHelper, to check that both assignments were stored and not only shown.
 */
package com.torvifen.serviceworkbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.torvifen.JobTestBase;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.GuestDataReturn;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.Netlibrary;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Service customers by maintenance and renewal, search, detail, reminders, edit, remarks. */
public class ServiceGuestJobTest extends JobTestBase {

	@Test
	public void overdueMaintenanceLeadsToTheCustomerWhoseRemarkShowsOnTheNextRead() {
		Activity main = openMainScreen("fwgw");
		main.findViewById(R.id.buttom_customer).performClick();
		// the advisor's own car owners, with the days left counted from the server's dates
		assertTrue(waitForText(main, "李国栋\n2023-11-20\n保养5天|续保15天"));
		// getCount includes the header row, so subtracting one gives the two customers.
		assertEquals(2, ((ListView) main.findViewById(R.id.callListView)).getAdapter().getCount() - 1);
		((RadioButton) main.findViewById(R.id.main_tab_baoyang)).setChecked(true);
		// The maintenance tab shows two groups with one customer in each.
		assertTrue(waitForText(main, "即将到期\n保养即将到期\n1\n已经过期\n保养已超期\n1"));
		((ListView) main.findViewById(R.id.callListView)).performItemClick(null, 3, 3);
		Activity list = open(shadowOf(main).getNextStartedActivity());
		assertTrue(waitForText(list, "张丽华\n2022-06-10\n保养-30天|续保-35天"));
		// The overdue list must leave out the customer whose maintenance is still days away.
		assertFalse(texts(list.getWindow().getDecorView()).contains("李国栋"));

		Activity detail = tap(list);
		// Overdue reminders show as negative day counts.
		assertTrue(waitForText(detail, "保养提醒\n-30天\n续保提醒\n-35天"));
		detail.findViewById(R.id.jiazhaonianjian_ll).performClick();
		// The licence screen is read at once, without a wait, so its fields must come from what
		// the detail already holds.
		assertTrue(texts(open(shadowOf(detail).getNextStartedActivity()).getWindow().getDecorView())
				.contains("距离驾照年检（天）：\n200\n准驾车型：\nC1"));

		detail.findViewById(R.id.beizhu_ll).performClick();
		Activity remarks = open(shadowOf(detail).getNextStartedActivity());
		// A customer with no remarks shows the empty placeholder.
		assertTrue(waitForText(remarks, "暂无跟进记录"));
		((EditText) remarks.findViewById(R.id.beizhu_et)).setText("已约下周三来店保养");
		remarks.findViewById(R.id.sendbeizhu_btn).performClick();
		// Saving finishes the remark screen and starts the detail again, so the new remark and the
		// count of one are read from a fresh detail.
		assertTrue(waitUntil(remarks::isFinishing));
		Activity again = open(shadowOf(remarks).getNextStartedActivity());
		assertTrue(waitForText(again, "【跟进】已约下周三来店保养"));
		assertTrue(waitForText(again, "备注：\n1条"));
	}

	@Test
	public void editAndSearchRefuseWhatTheCodeChecksAndSaveTheRest() {
		Activity main = openMainScreen("fwgw");
		main.findViewById(R.id.buttom_customer).performClick();
		assertTrue(waitForText(main, "李国栋"));
		main.findViewById(R.id.editTextName).performClick();
		Activity search = open(shadowOf(main).getNextStartedActivity());
		search.findViewById(R.id.searchBtn).performClick();
		// An empty search is refused with a toast and nothing is sent.
		assertEquals("请输入姓名或电话号码或车牌号码！", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.edit_txt)).setText("粤A1");
		search.findViewById(R.id.searchBtn).performClick();
		// A plate fragment must find only the customer whose plate holds it.
		assertTrue(waitForText(search, "李国栋"));
		assertFalse(texts(search.getWindow().getDecorView()).contains("张丽华"));

		Activity detail = tap(search);
		assertTrue(waitForText(detail, "13545678901"));
		detail.findViewById(R.id.layout_guesttop).performClick();
		Activity edit = open(shadowOf(detail).getNextStartedActivity());
		((EditText) edit.findViewById(R.id.carguestName)).setText("1354567");
		// On this screen the phone is in carguestName; seven digits fail the eleven-digit check.
		edit.findViewById(R.id.saveguestdata).performClick();
		assertEquals("亲，电话格式不正确，11位数", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.editTextName)).setText("");
		// The phone is still bad here, yet the empty name is what gets reported, so the name is
		// checked before the phone.
		edit.findViewById(R.id.saveguestdata).performClick();
		assertEquals("亲，姓名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.editTextName)).setText("李国栋先生");
		((EditText) edit.findViewById(R.id.carguestName)).setText("13700137000");
		edit.findViewById(R.id.saveguestdata).performClick();
		// A valid save finishes the edit screen.
		assertTrue(waitUntil(edit::isFinishing));
		Activity again = open(shadowOf(edit).getNextStartedActivity());
		// The new name and phone must come back from the server in the reopened detail.
		assertTrue(waitForText(again, "李国栋先生(国栋)"));
		assertTrue(waitForText(again, "13700137000"));
	}

	@Test
	public void managerAssignsTheSaAndTheServiceAdvisor() throws Exception {
		Activity main = openMainScreen("shjl");
		// The detail is given the same extras the manager's lists pass: the customer uid and the
		// MainReturn the main screen received.
		MainReturn mr = (MainReturn) main.getIntent().getExtras().getSerializable("returnResult");
		// as the after-sales manager's customer lists open it
		Intent intent = new Intent(main, CSTReportServiceGuestDataActivity.class);
		Bundle b = new Bundle();
		b.putString("uid", "2006");
		b.putSerializable("returnResult", mr);
		Activity detail = open(intent.putExtras(b));
		assertTrue(waitForText(detail, "刘建军(--)"));
		detail.findViewById(R.id.guestname).performClick();
		Activity edit = open(shadowOf(detail).getNextStartedActivity());
		// Both the SA and the service advisor start unassigned.
		assertTrue(waitForText(edit, "SA\n去分配\n客服顾问\n去分配"));

		// This row and the guestlevellayout row are the SA and advisor rows on this screen, as the
		// chosen names landing in them show.
		edit.findViewById(R.id.revisittimelayout).performClick();
		edit = choose(open(shadowOf(edit).getNextStartedActivity()), "孙浩", "亲，确定要将刘建军分配给孙浩吗？");
		edit.findViewById(R.id.guestlevellayout).performClick();
		edit = choose(open(shadowOf(edit).getNextStartedActivity()), "赵磊", "亲，确定要将刘建军分配给赵磊吗？");
		// Each choose call returns a reopened edit screen, and after both the screen shows each
		// name in its own row.
		assertTrue(waitForText(edit, "SA\n孙浩\n客服顾问\n赵磊"));

		// Reads the customer back from the server to check that both assignments were saved.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("aid", "1"));
		p.add(new BasicNameValuePair("uid", "2006"));
		GuestDataReturn g = JsonHelper.toGuestDataReturn(Netlibrary.PostData2Url(
				"http://203.0.113.10/5/index.php?mod=user&code=ainfo", p));
		assertEquals("孙浩", g.getSaname());
		// The SA id is stored along with the name.
		assertEquals("1010", g.getSaid());
		assertEquals("赵磊", g.getAdvidname());
		// The first record is the note the advisor assignment left.
		assertEquals("【选择顾问】将客户分配给赵磊", g.getItems().get(0).getContent());
	}

	/** Picks the member on a selection screen, confirms, and returns the edit screen it reopens. */
	private static Activity choose(Activity selection, String name, String question) {
		// The list fills after the screen opens; waiting for the name also makes sure its rows are
		// laid out.
		assertTrue(waitForText(selection, name));
		ListView l = (ListView) selection.findViewById(R.id.salereport_item_listview);
		// getChildAt reads the laid-out children, so the member must be on the first row shown.
		l.getChildAt(0).findViewById(R.id.selectionview).performClick();
		// The confirmation names both the customer and the chosen member.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(question));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogtips_ok).performClick();
		// Confirming finishes the selection screen once the server has replied.
		assertTrue(waitUntil(selection::isFinishing));
		return open(shadowOf(selection).getNextStartedActivity());
	}

	/** Taps the first customer of a pulled list (row 0 is the pull-to-refresh header). */
	private static Activity tap(Activity list) {
		((ListView) list.findViewById(R.id.callListView)).performItemClick(null, 1, 1);
		// Position 1 is the first customer, the header being at 0.
		return open(shadowOf(list).getNextStartedActivity());
	}
}
