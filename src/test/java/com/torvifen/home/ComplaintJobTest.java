/*
 * Runs the complaint screens end to end under Robolectric against the test server. Each test signs
 * in through a role's main screen and follows each started intent from the list to the detail to a
 * popup, where it submits text. It then checks the screen and also a fresh server read made by
 * complaint. Server state carries from step to step within a test, so each later assertion relies
 * on the submits before it having succeeded in order.
 */
package com.torvifen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torvifen.JobTestBase;
import com.torvifen.home.ui.activity.ComplainDetailActivity;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.SaleWorkBenchCommentListItem;
import com.torvifen.utils.Netlibrary;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Complaints from the service workbench (list, detail, update, remarks) and the SA's complaints. */
public class ComplaintJobTest extends JobTestBase {

	@Test
	public void complaintIsAcceptedAndFollowedUp() throws Exception {
		// The feedback entry must show its count of 2 before the history list is opened.
		Activity main = openMainScreen("fwgw");
		assertTrue(waitForText(main, "客户反馈(2)"));
		main.findViewById(R.id.comment_history).performClick();
		Activity list = open(shadowOf(main).getNextStartedActivity());
		assertTrue(waitForText(list, "李国栋\n投诉：保养后仪表盘保养灯没有复位\n投诉对象：赵磊"));
		((ListView) list.findViewById(R.id.callListView)).performItemClick(null, 1, 1);
		// The detail is kept as a controller rather than a bare activity, so it can be paused
		// while the remark screen runs and resumed after it.
		ActivityController<? extends Activity> detail = controller(shadowOf(list).getNextStartedActivity());
		Activity d = detail.get();
		assertTrue(waitForText(d, "投诉人\n李国栋\n电话：\n13545678901\n车牌：\n粤A12345"));
		View popup = popup(d, R.id.okbutton);
		popup.findViewById(R.id.sendprice_btn).performClick();
		// An empty box is rejected with a toast, and the popup stays open, so the second click on
		// the same button sends the typed text.
		assertEquals("输入有误，请检查后重试", ShadowToast.getTextOfLatestToast());
		((EditText) popup.findViewById(R.id.baojia_et)).setText("已电话联系客户");
		popup.findViewById(R.id.sendprice_btn).performClick();
		assertTrue(waitForText(d, "备注\n已电话联系客户\n处理中\n已处理"));
		// After acceptance the server holds pleased "3" for this complaint, separately from what
		// the detail shows.
		assertEquals("3", complaint("81301").getPleased());

		// remarks: the follow-up log from the server, a new remark back on the detail under it
		d.findViewById(R.id.beizhu_ll).performClick();
		// Pausing the detail before the remark screen takes over means the resume further down is
		// what brings the new remark onto the same instance.
		detail.pause();
		Activity remark = open(shadowOf(d).getNextStartedActivity());
		assertTrue(waitForText(remark, "【确认投诉】\n已电话联系客户"));
		((EditText) remark.findViewById(R.id.beizhu_et)).setText("明天回访");
		remark.findViewById(R.id.sendbeizhu_btn).performClick();
		assertTrue(waitUntil(remark::isFinishing));
		// Sending a remark finishes the remark screen and starts the detail again. Because the
		// detail is declared singleTask, that start lands on the existing detail, which is why the
		// test resumes d rather than opening the intent.
		assertEquals(ComplainDetailActivity.class.getName(), shadowOf(remark).getNextStartedActivity().getComponent().getClassName());
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), ComplainDetailActivity.class), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		detail.resume();
		assertTrue(waitForText(d, "备注\n明天回访"));
		// The remark is checked on the server too, not only on screen.
		assertEquals("明天回访", complaint("81301").getRemark());

		d.findViewById(com.baidu.navisdk.R.style.ListView_defListItem).performClick();
		Activity again = open(shadowOf(d).getNextStartedActivity());
		// The date comes from the server read, so the expected row text holds on any day.
		assertTrue(waitForText(again, "投诉对象：赵磊\n" + complaint("81301").getDate() + "\n处理中"));
	}

	@Test
	public void handlingComplaintIsClosedAndThenOffersNoActions() throws Exception {
		Activity main = openMainScreen("fwgw");
		main.findViewById(R.id.comment_history).performClick();
		Activity list = open(shadowOf(main).getNextStartedActivity());
		assertTrue(waitForText(list, "李国栋"));
		((ListView) list.findViewById(R.id.callListView)).performItemClick(null, 2, 2);
		Activity d = open(shadowOf(list).getNextStartedActivity());
		assertTrue(waitForText(d, "张丽华"));
		// This complaint never offers cancel; only the accept popup is reachable.
		assertEquals(View.GONE, d.findViewById(R.id.cancelbutton).getVisibility());
		View popup = popup(d, R.id.okbutton);
		((EditText) popup.findViewById(R.id.baojia_et)).setText("已重新预约并致歉");
		popup.findViewById(R.id.sendprice_btn).performClick();
		// Closing the complaint hides the whole action area, so waiting for fix_ll to be GONE is
		// the check that no actions remain.
		assertTrue(waitUntil(() -> d.findViewById(R.id.fix_ll).getVisibility() == View.GONE));
		assertTrue(waitForText(d, "已处理"));
		assertEquals("已处理", complaint("81302").getPleaseString());
	}

	@Test
	public void saCancelsAComplaintFromTheSaWorkbench() throws Exception {
		Activity main = openMainScreen("sa");
		assertTrue(waitForText(main, "投诉\n2"));
		main.findViewById(R.id.pzlayout).performClick();
		Activity list = open(shadowOf(main).getNextStartedActivity());
		assertTrue(waitForText(list, "张丽华\n售后：维修后异响未解决"));
		((ListView) list.findViewById(R.id.callListView)).performItemClick(null, 1, 1);
		Activity d = open(shadowOf(list).getNextStartedActivity());
		// A pending complaint shows the action area. The cancel popup uses the same text box and
		// send button as the accept popup.
		assertEquals(View.VISIBLE, d.findViewById(R.id.fix_ll).getVisibility());
		View popup = popup(d, R.id.cancelbutton);
		((EditText) popup.findViewById(R.id.baojia_et)).setText("客户撤回");
		popup.findViewById(R.id.sendprice_btn).performClick();
		assertTrue(waitForText(d, "备注\n客户撤回\n已取消"));
		assertEquals("已取消", complaint("8001").getPleaseString());

		// a handled complaint offers no actions
		((ListView) list.findViewById(R.id.callListView)).performItemClick(null, 2, 2);
		Activity handled = open(shadowOf(list).getNextStartedActivity());
		assertTrue(waitForText(handled, "已处理"));
		assertEquals(View.GONE, handled.findViewById(R.id.fix_ll).getVisibility());
	}

	/**
	 * Clicks the detail's button that raises a popup, then returns the popup's view so callers can
	 * fill baojia_et and press sendprice_btn.
	 */
	private static View popup(Activity detail, int button) {
		detail.findViewById(button).performClick();
		return popup();
	}

	/** The complaint as the complaint list reads it from the server. */
	private static SaleWorkBenchCommentListItem complaint(String id) throws Exception {
		// Posts aid 1 to the complaint list endpoint and scans the items for the id. A missing id
		// fails the test with an AssertionError rather than returning null.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("aid", "1"));
		for (SaleWorkBenchCommentListItem item : JsonHelper.tocomplainListReturn(
				Netlibrary.PostData2Url("http://203.0.113.10/5/index.php?mod=comment&code=complain", p)).getItems()) {
			if (item.getId().equals(id)) {
				return item;
			}
		}
		throw new AssertionError("no complaint " + id);
	}
}
