/*
 * Walks the rescuer's jobs against the test server. It covers taking a request with an arrival
 * time, navigating to it, completing or refusing it, and reading customer comments. openRequest
 * signs in as jiuyuan and opens the named customer's request, and pickArrival turns the arrival
 * picker's wheels. serverRequest and serverComment read the server's own lists through post, so
 * each step is checked where it lands and not only on screen. The cst.location property supplies
 * the device position for navigation and is cleared after every test.
 */
package com.torvifen.rescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.torvifen.JobTestBase;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.AfterDealerReportSatisficeItem;
import com.torvifen.model.RescueListItem;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rescue (role 14), from the rescue main screen. */
public class RescueJobTest extends JobTestBase {

	@After
	public void clearLocation() {
		// Cleared so a position set by one test does not reach the next.
		System.clearProperty("cst.location");
	}

	@Test
	public void takeARequestNavigateToItAndCompleteIt() throws Exception {
		// The device position navigation starts from, latitude then longitude.
		System.setProperty("cst.location", "23.1001,113.2002");
		Activity detail = openRequest("李国栋");
		String texts = texts(detail.getWindow().getDecorView());
		assertTrue(texts, texts.contains("广州市天河区天河路385号") && texts.contains("13545678901"));
		BaiduMap map = ((MapView) detail.findViewById(R.id.bmapView)).getMap();
		assertTrue(waitUntil(() -> map.getMapCenter() != null));
		// The map centres on the request's position, not on the device's.
		assertEquals("23.1372,113.3245", map.getMapCenter().toString());

		detail.findViewById(R.id.nextto).performClick();
		// The navigation attempt is recorded from the device position to the request.
		NaviPara navi = BaiduMapNavigation.getLastNaviPara();
		assertEquals("23.1001,113.2002", navi.startPoint.toString());
		assertEquals("23.1372,113.3245", navi.endPoint.toString());
		// With no map app installed, a dialog says so.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("尚未安装百度地图app"));

		// take it: arrival tomorrow at 0:00
		PopupWindow pop = pickArrival(detail, 1, 0, 0);
		// Confirming takes the request at the picked arrival time.
		pop.getContentView().findViewById(R.id.btn_schedual_remind_sure).performClick();
		// The date one day ahead as yyyy-MM-dd, then " 0:00" with the hour unpadded.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(day(1)) + " 0:00";
		assertTrue(waitForText(detail, tomorrow));
		// The server now lists the request in progress with that arrival and the rescuer's name.
		RescueListItem taken = serverRequest("9001");
		assertEquals("处理中", taken.getStatus());
		assertEquals(tomorrow, taken.getEstimate());
		assertEquals("吴刚", taken.getAdvname());

		detail.findViewById(R.id.yetbutton).performClick();
		// Finishing opens a screen for describing the fault.
		Activity describe = open(shadowOf(detail).getNextStartedActivity());
		((EditText) describe.findViewById(R.id.beizhu_et)).setText("电瓶亏电，已搭电");
		// Sending closes the screen once posted; the server then holds the completed status and
		// this text as the trouble.
		describe.findViewById(R.id.sendbeizhu_btn).performClick();
		assertTrue(waitUntil(describe::isFinishing));
		RescueListItem done = serverRequest("9001");
		assertEquals("已完成", done.getStatus());
		assertEquals("电瓶亏电，已搭电", done.getTrouble());

		// The next screen links to the history, which has to list the completed request with its
		// text and arrival.
		Activity after = open(shadowOf(describe).getNextStartedActivity());
		after.findViewById(R.id.rescue_history_ll).performClick();
		Activity history = open(shadowOf(after).getNextStartedActivity());
		String h = texts(history.getWindow().getDecorView());
		assertTrue(h, h.contains("已完成") && h.contains("电瓶亏电，已搭电") && h.contains(tomorrow));
	}

	@Test
	public void commentsShowSatisfactionAndOpeningOneMarksItRead() throws Exception {
		Activity main = openMainScreen("jiuyuan");
		main.findViewById(R.id.buttom_customer).performClick();
		// The satisfaction figure comes from the comments the server holds.
		assertTrue(waitForText(main, "用户综合满意度50%"));
		assertTrue(waitForText(main, "救援到得很及时"));
		ListView list = main.findViewById(R.id.callListView);
		// Position 2 opens comment 7005, the one checked below.
		list.performItemClick(null, 2, 0);
		Activity comment = open(shadowOf(main).getNextStartedActivity());
		String t = texts(comment.getWindow().getDecorView());
		assertTrue(t, t.contains("好评") && t.contains("救援到得很及时") && t.contains("电瓶亏电"));
		// The read mark is posted in the background, so isread is polled.
		assertTrue(waitUntil(() -> "1".equals(serverComment("7005").getIsread())));
	}

	@Test
	public void aCommentWhoseMarkReadFailedIsMarkedReadWhenOpenedAgain() throws Exception {
		Activity main = openMainScreen("jiuyuan");
		main.findViewById(R.id.buttom_customer).performClick();
		assertTrue(waitForText(main, "救援到得很及时"));
		ListView list = main.findViewById(R.id.callListView);
		// With requests failing, the first open's read mark is lost; settle gives that failure
		// time to happen before the address is restored.
		pointAtClosedPort();
		list.performItemClick(null, 2, 0);
		settle(1000);
		// server comes from JobTestBase.
		System.setProperty("cst.server", server.url());
		// Opening the same comment again has to post the mark once more.
		list.performItemClick(null, 2, 0);
		assertTrue(waitUntil(() -> "1".equals(serverComment("7005").getIsread())));
	}

	@Test
	public void refusalNeedsAReasonAndAnArrivalMustBeLater() throws Exception {
		Activity detail = openRequest("李国栋");
		// the arrival time left at now is refused, and nothing reaches the server
		PopupWindow pop = pickArrival(detail, 0, -1, -1);
		// Reset so an older toast cannot satisfy the check.
		ShadowToast.reset();
		pop.getContentView().findViewById(R.id.btn_schedual_remind_sure).performClick();
		assertEquals("请选择当前时间后24小时内", ShadowToast.getTextOfLatestToast());
		// The refusal is only a toast; the request is still pending on the server.
		assertEquals("待处理", serverRequest("9001").getStatus());

		// Refusing opens a screen with the same remark box and send button used for completion.
		detail.findViewById(R.id.cancelbutton).performClick();
		Activity describe = open(shadowOf(detail).getNextStartedActivity());
		EditText remark = describe.findViewById(R.id.beizhu_et);
		// Typing and then clearing leaves the box empty after an edit, and sending that is refused
		// with a toast.
		remark.setText("x");
		remark.setText("");
		describe.findViewById(R.id.sendbeizhu_btn).performClick();
		assertEquals("输入有误，请检查后重试", ShadowToast.getTextOfLatestToast());
		// With a reason, the send posts the refusal, and the server records the status and the
		// reason.
		remark.setText("超出救援范围");
		describe.findViewById(R.id.sendbeizhu_btn).performClick();
		assertTrue(waitUntil(describe::isFinishing));
		RescueListItem refused = serverRequest("9001");
		assertEquals("不处理", refused.getStatus());
		assertEquals("超出救援范围", refused.getRefuse());

		Activity after = open(shadowOf(describe).getNextStartedActivity());
		// A refused request hides the fix section on the next screen.
		assertEquals(View.GONE, after.findViewById(R.id.fix_ll).getVisibility());
		after.findViewById(R.id.rescue_history_ll).performClick();
		Activity history = open(shadowOf(after).getNextStartedActivity());
		String h = texts(history.getWindow().getDecorView());
		assertTrue(h, h.contains("拒绝原因") && h.contains("超出救援范围"));
		// The history shows the refusal reason and no arrival line, since none was taken.
		assertFalse(h, h.contains("预计到达"));
	}

	/** Signs in as the rescuer and opens the request of the customer named from the list. */
	private static Activity openRequest(String name) {
		Activity main = openMainScreen("jiuyuan");
		assertTrue(waitForText(main, name));
		ListView list = main.findViewById(R.id.callListView);
		// The last row whose customer name matches wins; rows that are not RescueListItem are
		// skipped.
		int at = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof RescueListItem && name.equals(((RescueListItem) list.getItemAtPosition(i)).getUname())) {
				at = i;
			}
		}
		// The click starts the detail screen, which open then builds.
		list.performItemClick(null, at, 0);
		return open(shadowOf(main).getNextStartedActivity());
	}

	/** Opens the arrival picker and turns its wheels (day 0 today, 1 tomorrow; -1 leaves a wheel). */
	private static PopupWindow pickArrival(Activity detail, int day, int hour, int min) {
		detail.findViewById(R.id.okbutton).performClick();
		// The picker is a popup window, read from the application's shadow.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = pop.getContentView();
		((WheelView) v.findViewById(R.id.day)).setCurrentItem(day);
		// With hour -1 both the hour and minute wheels are left alone, and min is ignored.
		if (hour >= 0) {
			((WheelView) v.findViewById(R.id.hour)).setCurrentItem(hour);
			((WheelView) v.findViewById(R.id.mins)).setCurrentItem(min);
		}
		return pop;
	}

	private static java.util.Date day(int offset) {
		Calendar c = Calendar.getInstance();
		// Calendar rolls the month and year over, so day(1) on the last day of a month gives the
		// next month's first day.
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c.getTime();
	}

	/** The request as the rescue list reads it from the server. */
	private static RescueListItem serverRequest(String id) throws Exception {
		// Fetches the whole list and picks out the id; an absent id fails the test.
		for (RescueListItem i : JsonHelper.toRescueListReturn(post("support&code=alist")).getItems()) {
			if (i.getId().equals(id)) {
				return i;
			}
		}
		throw new AssertionError("no request " + id);
	}

	private static AfterDealerReportSatisficeItem serverComment(String id) {
		// Checked exceptions are wrapped so the method can be called inside the waitUntil
		// conditions without a throws clause.
		try {
			for (AfterDealerReportSatisficeItem i : JsonHelper.toAfterDealerReportSatisficeReturn(post("support&code=comment")).getItems()) {
				if (i.getId().equals(id)) {
					return i;
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		throw new AssertionError("no comment " + id);
	}

	private static String post(String modCode) throws Exception {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		// Sent as form fields; the server selects the records by aid and advid.
		p.add(new BasicNameValuePair("aid", "1"));
		p.add(new BasicNameValuePair("advid", "1014"));
		// modCode holds both the module and the code, so "support&code=alist" gives
		// "...?mod=support&code=alist".
		return Netlibrary.PostData2Url("http://203.0.113.10/5/index.php?mod=" + modCode, p);
	}
}
