/*
 * Exercises the price-enquiry screens against the server that JobTestBase provides: grabbing an
 * unassigned enquiry, quoting with a stored script, cancelling with a remark, calling the
 * customer, and recovering from failed loads. Each test opens the main screen for the role code,
 * follows the intent the enquiry tile starts, and checks the screens by their text. Changes that
 * one screen makes on the server are confirmed by reopening the list from the saved intent, and
 * where another advisor has to act first, the test posts through Netlibrary itself. pull, list,
 * row and detail are the steps the tests share.
 */
package com.torvifen.saleworkbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvifen.JobTestBase;
import com.torvifen.guest.CSTGuestBeiZhuActivity;
import com.torvifen.managerclient.R;
import com.torvifen.utils.Netlibrary;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sales workbench counts and its price enquiries (list, grab, detail, quote, remark). */
public class PriceEnquiryJobTest extends JobTestBase {

	@Test
	public void enquiryIsGrabbedAndQuotedWithAScriptFromTheWorkbench() throws Exception {
		Activity main = openMainScreen("xsgw");
		// The tile shows a total of three and two pending.
		assertTrue(waitForText(main, "询价\n3\n待处理：2"));
		main.findViewById(R.id.bclayout).performClick();
		Intent listIntent = shadowOf(main).getNextStartedActivity();
		ListView list = list(listIntent);
		View unassigned = row(list, "王海涛");
		// Only an enquiry with no advisor shows the grab button; one that already has an advisor
		// hides it, as the next line checks.
		assertEquals(View.VISIBLE, unassigned.findViewById(R.id.okbutton).getVisibility());
		assertEquals(View.GONE, row(list, "陈志强").findViewById(R.id.okbutton).getVisibility());
		unassigned.findViewById(R.id.okbutton).performClick();
		// The grab result comes as a toast once the server has replied, so it is polled instead of
		// read at once.
		assertTrue(waitUntil(() -> "亲，恭喜抢到了一条业务".equals(ShadowToast.getTextOfLatestToast())));
		// In the reopened list the grabbed row has an advisor, so its button is gone.
		assertEquals(View.GONE, row(list(listIntent), "王海涛").findViewById(R.id.okbutton).getVisibility());

		Activity detail = detail(list(listIntent), 1);
		assertTrue(waitForText(detail, "陈志强\n客户备注\n想问裸车价和贷款方案"));
		detail.findViewById(R.id.okbutton).performClick();
		View popup = popup();
		ListView scripts = (ListView) popup.findViewById(R.id.huayulistView);
		// The script list fills after the popup opens; it must hold three entries before one can
		// be picked.
		assertTrue(waitUntil(() -> scripts.getAdapter() != null && scripts.getAdapter().getCount() == 3));
		popup.findViewById(R.id.baojiahuayu_btn).performClick();
		// Picking the script at position 1 puts its text into the price field, which the next
		// assertion reads.
		scripts.performItemClick(null, 1, 1);
		EditText price = (EditText) popup.findViewById(R.id.baojia_et);
		assertEquals("您咨询的车型现车充足，全款和分期都有优惠，方便留个到店时间吗？", price.getText().toString());
		// The price overwrites the script text before sending, so the detail shows the number as
		// the quote.
		price.setText("128000");
		popup.findViewById(R.id.sendprice_btn).performClick();
		assertTrue(waitForText(detail, "报价：\n128000\n状态：\n已报价"));
		// Once quoted, the detail hides its fix row.
		assertEquals(View.GONE, detail.findViewById(R.id.fix_ll).getVisibility());

		// the next read of the list
		assertTrue(texts(row(list(listIntent), "陈志强")).contains("已报价"));
	}

	@Test
	public void grabTakenMeanwhileByAnotherAdvisorShowsTheServersMessage() throws Exception {
		Activity main = openMainScreen("xsgw");
		main.findViewById(R.id.bclayout).performClick();
		ListView list = list(shadowOf(main).getNextStartedActivity());
		View row = row(list, "王海涛");
		// Grabs enquiry 3003 for a different advisor directly through Netlibrary, so the row
		// already in hand still shows the grab button while the server has given the enquiry away.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("aid", "1"));
		p.add(new BasicNameValuePair("advid", "1007"));
		p.add(new BasicNameValuePair("advname", "陈静"));
		p.add(new BasicNameValuePair("id", "3003"));
		p.add(new BasicNameValuePair("uid", "2003"));
		Netlibrary.PostData2Url("http://203.0.113.10/5/index.php?mod=ask&code=robask", p);
		row.findViewById(R.id.okbutton).performClick();
		// The screen must show the server's own refusal message instead of the success toast.
		assertTrue(waitUntil(() -> "该询价已被其他顾问抢到".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void cancelledEnquiryIsInvalidAndItsRemarkShowsOnTheDetail() throws Exception {
		Activity main = openMainScreen("xsgw");
		main.findViewById(R.id.bclayout).performClick();
		Intent listIntent = shadowOf(main).getNextStartedActivity();
		ListView list = list(listIntent);
		list.performItemClick(null, 1, 1);
		// The controller is kept, not only the activity, so the detail can later be paused and
		// resumed the way leaving it and coming back would.
		ActivityController<? extends Activity> detail = controller(shadowOf((Activity) list.getContext()).getNextStartedActivity());
		Activity d = detail.get();
		d.findViewById(R.id.cancelbutton).performClick();
		View popup = popup();
		assertEquals("取消报价", ((TextView) popup.findViewById(R.id.titlename)).getText().toString());
		// The cancel popup has its own title and hides the script button, and the same text field
		// carries the reason.
		assertEquals(View.GONE, popup.findViewById(R.id.baojiahuayu_btn).getVisibility());
		((EditText) popup.findViewById(R.id.baojia_et)).setText("客户已在别处购车");
		popup.findViewById(R.id.sendprice_btn).performClick();
		// The reason becomes the latest follow-up record and the enquiry turns invalid.
		assertTrue(waitForText(d, "状态：\n无效询价\n跟进记录：\n客户已在别处购车"));
		assertTrue(texts(row(list(listIntent), "陈志强")).contains("无效询价"));

		// the follow-up screen reads the enquiry's records, refuses an empty remark and sends one
		d.findViewById(R.id.beizhu_ll).performClick();
		// Pausing the detail before the remark screen opens puts it in the background, so the
		// later resume is what makes it show the new remark.
		detail.pause();
		Activity remark = open(shadowOf(d).getNextStartedActivity());
		assertTrue(waitForText(remark, "【无效询价】\n客户已在别处购车"));
		remark.findViewById(R.id.sendbeizhu_btn).performClick();
		// An empty remark is refused with the inputerror string and the screen stays open.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.inputerror), ShadowToast.getTextOfLatestToast());
		((EditText) remark.findViewById(R.id.beizhu_et)).setText("下月再联系");
		remark.findViewById(R.id.sendbeizhu_btn).performClick();
		// A sent remark finishes the screen; the wait polls because finishing follows the server's
		// reply.
		assertTrue(waitUntil(remark::isFinishing));

		// it goes back to the detail under it, which the manifest keeps single
		Intent back = shadowOf(remark).getNextStartedActivity();
		// Finishing starts the detail class again; because the manifest makes it singleTask, that
		// start would bring the paused detail forward instead of creating another, which is why
		// the test resumes the existing controller rather than opening this intent.
		assertEquals(AppointAndEnquiryDetailActivity.class.getName(), back.getComponent().getClassName());
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
				new ComponentName(RuntimeEnvironment.getApplication(), AppointAndEnquiryDetailActivity.class), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		detail.resume();
		// The resumed detail must show the newest remark as its follow-up record.
		assertTrue(waitForText(d, "跟进记录：\n下月再联系"));
		// A fresh remark screen built from the old one's intent must list the new remark under the
		// follow-up tag.
		Activity reread = open(new Intent(remark.getIntent()).setClass(remark, CSTGuestBeiZhuActivity.class));
		assertTrue(waitForText(reread, "【跟进】\n下月再联系"));
	}

	@Test
	public void callingTheCustomerKeepsTheEnquirysFollowUpOnTheDetail() throws Exception {
		// Registers an activity that takes ACTION_CALL with a tel URI, so the detail's call intent
		// resolves and can be started.
		ComponentName dialer = new ComponentName("android", Intent.ACTION_CALL);
		IntentFilter call = new IntentFilter(Intent.ACTION_CALL);
		call.addCategory(Intent.CATEGORY_DEFAULT);
		call.addDataScheme("tel");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(dialer);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(dialer, call);
		Activity main = openMainScreen("xsgw");
		main.findViewById(R.id.bclayout).performClick();
		ListView list = list(shadowOf(main).getNextStartedActivity());
		int quoted = 1;
		// Walks the rows from 1, past the header, until one starts with the customer's name
		// followed by a newline; that row's index is then clicked.
		while (!texts(list.getAdapter().getView(quoted, null, list)).startsWith("林晓燕\n")) {
			quoted++;
		}
		list.performItemClick(null, quoted, quoted);
		ActivityController<? extends Activity> detail = controller(shadowOf((Activity) list.getContext()).getNextStartedActivity());
		Activity d = detail.get();
		assertTrue(waitForText(d, "跟进记录：\n询价凌风X7"));
		d.findViewById(R.id.callphoneicon).performClick();
		// The call goes through a confirmation dialog first; only its ok button starts the call
		// intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogtips_ok).performClick();
		assertEquals(Intent.ACTION_CALL, shadowOf(d).getNextStartedActivity().getAction());
		// back from the call: the note is still the enquiry's own, not the last one stored anywhere
		detail.pause().resume();
		// The note is read straight from the decor view, not waited for, so it must be there as
		// soon as the resume returns.
		assertTrue(texts(d.getWindow().getDecorView()).contains("跟进记录：\n询价凌风X7"));
	}

	@Test
	public void failedLoadsLeaveTheListRefreshable() throws Exception {
		Activity main = openMainScreen("xsgw");
		main.findViewById(R.id.bclayout).performClick();
		// From here the list's loads cannot connect; the tile click already produced the intent,
		// so only the list's own requests fail.
		pointAtClosedPort();
		// Clears earlier toasts, so the failure toast read below can only come from this list.
		ShadowToast.reset();
		Activity a = open(shadowOf(main).getNextStartedActivity());
		// the first load fails: its spinner goes
		assertTrue(waitUntil(() -> a.findViewById(R.id.login_processbar).getVisibility() != View.VISIBLE));
		assertEquals("连接服务器失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) a.findViewById(R.id.callListView);
		ShadowToast.reset();
		// A pull after a failure must start a new load, which fails again and shows the same
		// toast.
		pull(list);
		assertTrue(waitUntil(() -> "连接服务器失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
		// a pull that failed ends too: the next pull, with the server back, reads the list
		System.setProperty("cst.server", server.url());
		pull(list);
		assertTrue(waitForText(a, "陈志强"));
	}

	/** Pulls the list down past its header and lets go. */
	private static void pull(View list) {
		// All four events share one down time, as one gesture needs.
		long t = SystemClock.uptimeMillis();
		// Down at y 10, a small move to 20, a long move to 1000, then up at 1000, so the drag is
		// long enough to release into a refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 20 },
				{ MotionEvent.ACTION_MOVE, 1000 }, { MotionEvent.ACTION_UP, 1000 } }) {
			// x stays at 10 throughout; the last argument is the meta state.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
	}

	/** Opens the enquiry list and waits for its rows. */
	private static ListView list(Intent intent) throws Exception {
		Activity a = open(intent);
		assertTrue(waitForText(a, "陈志强"));
		return (ListView) a.findViewById(R.id.callListView);
	}

	/** The list row of the customer (row 0 is the pull-to-refresh header). */
	private static View row(ListView list, String name) {
		// Starts at 1 to skip the header and matches the name followed by a newline, so a name
		// that is a prefix of another does not match.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).startsWith(name + "\n")) {
				return row;
			}
		}
		// Failing with AssertionError makes a missing customer count as a test failure.
		throw new AssertionError("no row " + name);
	}

	private static Activity detail(ListView list, int row) throws Exception {
		// Same click-then-open order as in the other workbench tests: the click must come first to
		// leave a started intent.
		list.performItemClick(null, row, row);
		return open(shadowOf((Activity) list.getContext()).getNextStartedActivity());
	}
}
