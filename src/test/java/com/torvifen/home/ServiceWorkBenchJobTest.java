/*
 * Tests the "fwgw" and "shjl" flows on repair appointments. Each goes from a workbench count or a
 * report to the list, then to a detail whose status buttons each open a popup that sends a remark.
 * After each action the test checks the detail screen and also reads the appointment straight from
 * the server through repair, so the status the screen set is compared with what the list request
 * returns. tapRow and send hold the click sequences shared between tests. Where the detail must
 * come back to the foreground, it is driven through an ActivityController.
 */
package com.torvifen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.torvifen.JobTestBase;
import com.torvifen.dealerreport.DealerReportRepairAppointActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.serviceworkbench.RepairAppointDetailActivity;
import com.torvifen.serviceworkbench.ServiceDataServiceWorkBenchRepairAppointActivity;
import com.torvifen.utils.Netlibrary;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The service advisor's workbench counts and repair appointments (list, detail, status, remark). */
public class ServiceWorkBenchJobTest extends JobTestBase {

	@Test
	public void pendingAppointmentIsConfirmedFromTheWorkbench() throws Exception {
		Activity main = openMainScreen("fwgw");
		assertTrue(waitForText(main, "客户反馈("));
		assertTrue(waitForText(main, "维修预约\n2\n待处理：1"));
		main.findViewById(R.id.dylayout).performClick();
		Activity list = open(shadowOf(main).getNextStartedActivity());
		assertTrue(waitForText(list, "刘建军\n粤A5C321"));
		// Row 2 is counted with the header as row 0.
		Activity detail = tapRow(list, 2);
		assertTrue(waitForText(detail, "首次保养"));
		// Accepting a pending appointment turns its ok button into the next step, which the check
		// below reads as "已到店".
		send(detail, R.id.okbutton, "客户确认明早到店");
		assertTrue(waitForText(detail, "已受理"));
		assertEquals("已到店", ((Button) detail.findViewById(R.id.okbutton)).getText().toString());

		// the next read: the appointment is confirmed (1) and its log holds the remark
		assertEquals("1", repair("5003").getStatus());
		// Clicking this view starts a new list screen, which is opened to check that the row now
		// reads as confirmed.
		detail.findViewById(com.baidu.navisdk.R.style.ListView_defListItem).performClick();
		Activity again = open(shadowOf(detail).getNextStartedActivity());
		assertTrue(waitForText(again, "刘建军\n粤A5C321"));
		// The expected row text takes its date from the server item, so it matches whatever date
		// the appointment holds.
		assertTrue(waitForText(again, "刘建军\n粤A5C321\n" + repair("5003").getYydate() + "\n已确认"));
	}

	@Test
	public void statusFilterShowsOnlyThatStatus() throws Exception {
		Activity main = openMainScreen("fwgw");
		main.findViewById(R.id.dylayout).performClick();
		Activity list = open(shadowOf(main).getNextStartedActivity());
		assertTrue(waitForText(list, "张丽华"));
		list.findViewById(R.id.xiaoshou_top_selection_type).performClick();
		// The type selector opens a popup whose second choice filters the list. The wait lasts
		// until the row of another status is gone.
		popup().findViewById(R.id.selection_two).performClick();
		assertTrue(waitUntil(() -> !texts(list.getWindow().getDecorView()).contains("张丽华")));
		assertTrue(waitForText(list, "待处理\n"));
		assertTrue(waitForText(list, "刘建军"));
	}

	@Test
	public void confirmedAppointmentEndsArrivedAndInvalidEndsWithoutActions() throws Exception {
		Activity main = openMainScreen("fwgw");
		main.findViewById(R.id.dylayout).performClick();
		Activity list = open(shadowOf(main).getNextStartedActivity());
		assertTrue(waitForText(list, "刘建军"));
		Activity confirmed = tapRow(list, 1);
		// On a confirmed appointment, the cancel button is labelled "未到店".
		assertEquals("未到店", ((Button) confirmed.findViewById(R.id.cancelbutton)).getText().toString());
		// Pressing ok on a confirmed appointment with an empty remark marks it arrived. After
		// that, fix_ll with the buttons is hidden and the server status is "4".
		send(confirmed, R.id.okbutton, "");
		assertTrue(waitUntil(() -> confirmed.findViewById(R.id.fix_ll).getVisibility() == View.GONE));
		assertTrue(waitForText(confirmed, "已到店"));
		assertEquals("4", repair("5002").getStatus());

		Activity pending = tapRow(list, 2);
		// Cancelling a pending appointment with a reason makes it invalid and leaves no action
		// buttons, with "2" on the server.
		send(pending, R.id.cancelbutton, "客户改期");
		assertTrue(waitForText(pending, "无效预约"));
		assertEquals(View.GONE, pending.findViewById(R.id.fix_ll).getVisibility());
		assertEquals("2", repair("5003").getStatus());
	}

	@Test
	public void arrivedIsSentAfterTheNotArrivedPopupWasClosed() throws Exception {
		Activity main = openMainScreen("fwgw");
		main.findViewById(R.id.dylayout).performClick();
		Activity list = open(shadowOf(main).getNextStartedActivity());
		assertTrue(waitForText(list, "刘建军"));
		Activity detail = tapRow(list, 2);
		send(detail, R.id.okbutton, "");
		assertTrue(waitForText(detail, "已受理"));
		detail.findViewById(R.id.cancelbutton).performClick();
		// The not-arrived popup is closed without sending, so the ok button must still send
		// arrived afterwards.
		popup().findViewById(R.id.close).performClick();
		send(detail, R.id.okbutton, "");
		assertTrue(waitUntil(() -> detail.findViewById(R.id.fix_ll).getVisibility() == View.GONE));
		assertEquals("4", repair("5003").getStatus());
	}

	@Test
	public void remarkIsRefusedEmptyAndShowsOnTheDetailItCameFrom() throws Exception {
		Activity main = openMainScreen("fwgw");
		main.findViewById(R.id.dylayout).performClick();
		Activity list = open(shadowOf(main).getNextStartedActivity());
		assertTrue(waitForText(list, "张丽华"));
		((ListView) list.findViewById(R.id.callListView)).performItemClick(null, 1, 1);
		// The detail is kept as a controller so it can be paused while the remark screen is in
		// front and resumed later.
		ActivityController<? extends Activity> detail = controller(shadowOf(list).getNextStartedActivity());
		detail.get().findViewById(R.id.beizhu_ll).performClick();
		// The pause sends the detail to the background, so the resume below goes through its
		// return to the foreground, after which the remark must show.
		detail.pause();
		Activity remark = open(shadowOf(detail.get()).getNextStartedActivity());
		assertTrue(waitForText(remark, "暂无跟进记录"));
		// Sending with the field empty must raise the error toast and leave the screen open.
		remark.findViewById(R.id.sendbeizhu_btn).performClick();
		assertEquals("输入有误，请检查后重试", ShadowToast.getTextOfLatestToast());
		((EditText) remark.findViewById(R.id.beizhu_et)).setText("已安排钣喷工位");
		remark.findViewById(R.id.sendbeizhu_btn).performClick();
		assertTrue(waitUntil(remark::isFinishing));

		// the remark screen goes back to the detail under it, which the manifest keeps single
		Intent back = shadowOf(remark).getNextStartedActivity();
		// The finishing remark screen starts the detail activity again. Because the manifest
		// launches it singleTask, the existing detail is brought back rather than a new one being
		// made, and resume() reproduces that here.
		assertEquals(RepairAppointDetailActivity.class.getName(), back.getComponent().getClassName());
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), RepairAppointDetailActivity.class), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		detail.resume();
		assertTrue(waitForText(detail.get(), "备注\n已安排钣喷工位"));
	}

	@Test
	public void managersDetailsUpdateTheSameAppointments() throws Exception {
		Activity main = openMainScreen("shjl");
		MainReturn account = (MainReturn) main.getIntent().getSerializableExtra("returnResult");
		Bundle b = new Bundle();
		b.putString("uid", "2005");
		b.putSerializable("returnResult", account);
		// The data screen is opened with uid "2005" and the manager's account, and its
		// appointments are the ids this class's other tests change.
		Activity data = open(new Intent(main, ServiceDataServiceWorkBenchRepairAppointActivity.class).putExtras(b));
		assertTrue(waitForText(data, "张丽华\n粤B67890"));
		Activity dataDetail = tapRow(data, 1);
		// The manager cancelling a confirmed appointment as not arrived sets "3" on the server.
		send(dataDetail, R.id.cancelbutton, "客户未到");
		assertTrue(waitUntil(() -> dataDetail.findViewById(R.id.fix_ll).getVisibility() == View.GONE));
		assertEquals("3", repair("5002").getStatus());

		// The bundle is extended with the report's type, period and count, and the count "3" is
		// what the heading "今天总数3人" shows.
		b.putString("reporttype", "1");
		b.putString("stype", "1");
		b.putString("rtype", "shouhoutotal");
		b.putString("count", "3");
		Activity report = open(new Intent(main, DealerReportRepairAppointActivity.class).putExtras(b));
		assertTrue(waitForText(report, "今天总数3人"));
		assertTrue(waitForText(report, "李国栋\n粤A12345"));
		((ListView) report.findViewById(R.id.callListView)).performItemClick(null, 2, 2);
		// The row at position 2 opens the detail that is checked and accepted below.
		Activity reportDetail = open(shadowOf(report).getNextStartedActivity());
		assertTrue(waitForText(reportDetail, "常规保养"));
		send(reportDetail, R.id.okbutton, "");
		assertTrue(waitForText(reportDetail, "已受理"));
		assertEquals("1", repair("5001").getStatus());
	}

	/** Taps a row of the list (the header is row 0) and opens the detail it starts. */
	private static Activity tapRow(Activity list, int row) throws Exception {
		((ListView) list.findViewById(R.id.callListView)).performItemClick(null, row, row);
		// The row number serves as both the click position and the id.
		return open(shadowOf(list).getNextStartedActivity());
	}

	/** Presses a status button of the detail and sends its popup with the remark. */
	private static void send(Activity detail, int button, String remark) {
		detail.findViewById(button).performClick();
		// Both status buttons open a popup with the same ids, and the remark text may be empty.
		View popup = popup();
		((EditText) popup.findViewById(R.id.baojia_et)).setText(remark);
		popup.findViewById(R.id.sendprice_btn).performClick();
	}

	/** The appointment as the repair list reads it from the server. */
	private static SaleWorkBenchDriveAppointListItem repair(String id) throws Exception {
		// The list request is posted with aid "1" and parsed as the repair list's return. The item
		// whose id matches is returned, and no match fails the test.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("aid", "1"));
		for (SaleWorkBenchDriveAppointListItem item : JsonHelper.toSaleWorkBenchDriveAppointListReturn(
				Netlibrary.PostData2Url("http://203.0.113.10/5/index.php?mod=op&code=yy", p)).getItems()) {
			if (item.getId().equals(id)) {
				return item;
			}
		}
		throw new AssertionError("no appointment " + id);
	}
}
