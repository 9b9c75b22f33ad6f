/*
 * Runs the settings centre's personal pages end to end under Robolectric, starting from the main
 * screen the base class opens and building each next screen from the intent its predecessor last
 * started. Checks that depend on a server reply poll with waitForText or waitUntil. Checks the
 * screen makes on its own input, such as a mismatched password or a too-early start date, assert
 * the toast at once. Server state is read back by signing in again, to confirm that a new picture
 * and password were kept.
 */
package com.torvifen.home.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvifen.JobTestBase;
import com.torvifen.json.JsonHelper;
import com.torvifen.managerclient.R;
import com.torvifen.model.LoginReturn;
import com.torvifen.utils.CSTHttpUrls;
import com.torvifen.utils.Netlibrary;
import com.torvifen.widget.wheel.WheelView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The personal pages opened from the settings centre: points (summary, ranking, a member's
 * detail, the rules page, the date search), my messages, feedback, the personal info.
 */
public class PersonalPagesJobTest extends JobTestBase {

	/**
	 * Taps the settings tab and waits for its exit view; the pane lives inside the main activity,
	 * so that same activity is returned.
	 */
	private Activity settings(String account) {
		Activity main = openMainScreen(account);
		main.findViewById(R.id.buttom_setting).performClick();
		waitUntil(() -> main.findViewById(R.id.exitview) != null);
		return main;
	}

	/**
	 * Must follow the click that starts the next screen: it takes the intent the given activity
	 * started last and hands it to the base class's open overload.
	 */
	private static Activity open(Activity from) {
		return open(shadowOf(from).getNextStartedActivity());
	}

	/**
	 * Today minus daysBack as yyyy-MM-dd in the default time zone; with daysBack 2 it is the day
	 * before yesterday.
	 */
	private static String day(int daysBack) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysBack);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Test
	public void pointsMessagesAndFeedbackFromTheServer() {
		Activity main = settings("xsgw");
		main.findViewById(R.id.integral_ll).performClick();
		Activity summary = open(main);
		assertTrue(waitForText(summary, "22/500"));
		assertTrue(waitForText(summary, "每次2分，每天最多10次"));

		summary.findViewById(R.id.integral_detail_btn).performClick();
		Activity ranking = open(summary);
		assertTrue(waitForText(ranking, "我的积分：22"));
		((ListView) ranking.findViewById(R.id.callListView)).performItemClick(null, 2, 0);
		Activity detail = open(ranking);
		assertTrue(waitForText(detail, "刘洋的积分明细"));
		assertTrue(waitForText(detail, "成交一台新车\n20\n1\n20"));
		ranking.findViewById(R.id.point_rule).performClick();
		WebView rules = (WebView) open(ranking).findViewById(R.id.webView);
		// A WebView has no text to wait for, so the last loaded URL is checked; String.valueOf
		// keeps a not-yet-loaded null from throwing inside the wait.
		assertTrue(waitUntil(() -> String.valueOf(shadowOf(rules).getLastLoadedUrl()).endsWith("/files/rule.html")));

		// a message read on its page loses its unread mark in the next list
		main.findViewById(R.id.mymessage_ll).performClick();
		Activity messages = open(main);
		assertTrue(waitForText(messages, "五一车展活动通知"));
		ListView list = (ListView) messages.findViewById(R.id.callListView);
		// Row 1 starts with its unread icon shown and is the row then clicked, so the GONE check
		// below proves that reading it cleared the mark.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.newversionicon).getVisibility());
		list.performItemClick(null, 1, 0);
		Activity message = open(messages);
		WebView page = (WebView) message.findViewById(R.id.functionwebview);
		assertTrue(waitUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("/files/sysmsg1.html")));
		message.findViewById(com.baidu.navisdk.R.style.ListView_defListItem).performClick();
		Activity again = open(message);
		assertTrue(waitForText(again, "五一车展活动通知"));
		ListView list2 = (ListView) again.findViewById(R.id.callListView);
		assertEquals(View.GONE, list2.getChildAt(1).findViewById(R.id.newversionicon).getVisibility());

		// feedback: the thread oldest first, a new one sent shows and is on the server
		main.findViewById(R.id.function_ll).performClick();
		Activity about = open(main);
		about.findViewById(R.id.feedback_ll).performClick();
		Intent toFeedback = shadowOf(about).getNextStartedActivity();
		// Built from the captured intent rather than through open, so the same intent can build a
		// second instance later.
		Activity feedback = Robolectric.buildActivity(com.torvifen.chat.FeedBackChatActivity.class, toFeedback).setup().get();
		assertTrue(waitForText(feedback, "收到，下个版本会加入排序功能"));
		String thread = texts(feedback.getWindow().getDecorView());
		// The whole dump is the failure message; the earlier request must come before the reply,
		// which is what oldest first means here.
		assertTrue(thread, thread.indexOf("希望客户列表") < thread.indexOf("收到，下个版本"));
		EditText input = (EditText) feedback.findViewById(R.id.et_sendmessage);
		input.setText("积分明细能导出吗");
		shadowOf(feedback).setCurrentFocus(input);
		feedback.findViewById(R.id.btn_send).performClick();
		assertTrue(waitForText(feedback, "积分明细能导出吗"));
		Activity reopened = Robolectric.buildActivity(com.torvifen.chat.FeedBackChatActivity.class, toFeedback).setup().get();
		assertTrue(waitForText(reopened, "积分明细能导出吗"));
		// back before the input box was ever tapped
		reopened.findViewById(com.baidu.navisdk.R.style.ListView_defListItem).performClick();
		assertTrue(reopened.isFinishing());
	}

	@Test
	public void aVersionCheckThatFailedIsNotReadAsUpToDate() throws Exception {
		Activity main = openMainScreen("xsgw");
		pointAtClosedPort();
		main.findViewById(R.id.buttom_setting).performClick();
		assertTrue(waitUntil(() -> "连接服务器失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
		main.findViewById(R.id.versionupdate_ll).performClick();
		assertNotEquals("亲，已是最新版本", ShadowToast.getTextOfLatestToast());
		// Clears the recorded toasts so the next wait is met only by a toast the about page
		// raises, not by the settings tab's earlier one.
		ShadowToast.reset();
		main.findViewById(R.id.function_ll).performClick();
		Activity about = open(main);
		assertTrue(waitUntil(() -> "连接服务器失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
		about.findViewById(R.id.versionupdate_ll).performClick();
		assertNotEquals("亲，已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDateWheelsPickThePeriodThePointsAreCountedIn() {
		Activity main = settings("xsgw");
		main.findViewById(R.id.integral_ll).performClick();
		Activity summary = open(main);
		summary.findViewById(R.id.integral_detail_btn).performClick();
		Activity ranking = open(summary);
		ranking.findViewById(R.id.gotonext).performClick();
		Activity search = open(ranking);

		// from 400 days back (last year: the year wheel) to 2 days back
		pick(search, R.id.start_ll, 400);
		pick(search, R.id.end_ll, 2);
		search.findViewById(R.id.creatcodebutton).performClick();
		Activity found = open(search);
		// The header joins both dates with fixed separators and a trailing space, rebuilt here
		// from the same day helper the wheels were turned by.
		assertTrue(waitForText(found, "时间:" + day(400) + " 至" + day(2) + " "));
		assertTrue(waitForText(found, "我的积分：20"));

		// a start on or before the dealer's first day is refused
		Activity search2 = Robolectric.buildActivity(SearchIntegralActivity.class, search.getIntent()).setup().get();
		((TextView) search2.findViewById(R.id.startdatetv)).setText(day(900));
		search2.findViewById(R.id.creatcodebutton).performClick();
		assertEquals("起始日期选择不对", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the row's date wheels and turns them to the day so many days back. */
	private static void pick(Activity search, int row, int daysBack) {
		search.findViewById(row).performClick();
		View wheels = popup();
		Calendar c = Calendar.getInstance();
		// thisYear is read before moving back, so the year index is 5 minus the years moved: the
		// current year is item 5 and last year item 4. MONTH counts from 0 like the wheel,
		// DAY_OF_MONTH from 1, hence the minus one.
		int thisYear = c.get(Calendar.YEAR);
		c.add(Calendar.DAY_OF_MONTH, -daysBack);
		((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(5 - (thisYear - c.get(Calendar.YEAR)));
		((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(c.get(Calendar.MONTH));
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
	}

	@Test
	public void aNewPictureAndPasswordAreCheckedHereAndKeptOnTheServer() throws Exception {
		Activity main = settings("xsgw2");
		main.findViewById(R.id.userinfo_ll).performClick();
		Activity info = open(main);
		assertTrue(waitForText(info, "13800138007"));

		// the album's picture goes up as a JPEG no larger than 300 on its longest side
		info.findViewById(R.id.personal_changeicon_btn).performClick();
		File picture = new File(info.getCacheDir(), "me.jpg");
		// A 900 by 600 picture scaled to 300 on its longer side becomes 300 by 200, so checking
		// the width alone shows the scaling.
		ImageIO.write(new BufferedImage(900, 600, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		// Answers the pending startActivityForResult with RESULT_OK and the file's URI as data, as
		// an album pick would.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		assertTrue(waitUntil(() -> "头像已更换".equals(ShadowToast.getTextOfLatestToast())));
		// The server's copy is read from a new sign-in reply, Base64 decoded, then decoded for
		// bounds only.
		byte[] sent = Base64.getDecoder().decode(signInReply("123456").getUserIcon());
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(sent, 0, sent.length, o);
		assertEquals(300, o.outWidth);
		EditText old = (EditText) info.findViewById(R.id.personal_oldpwd_et);
		EditText pwd = (EditText) info.findViewById(R.id.personal_newpwd_et);
		EditText confirm = (EditText) info.findViewById(R.id.personal_confirmpwd_et);
		pwd.setText("654321");
		confirm.setText("654320");
		old.setText("123456");
		info.findViewById(R.id.personal_changepwd_btn).performClick();
		// Asserted at once: a confirmation that differs from the new password is refused on the
		// screen itself.
		assertEquals("亲，两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());

		confirm.setText("654321");
		old.setText("111111");
		info.findViewById(R.id.personal_changepwd_btn).performClick();
		// A wrong old password passes the screen's checks and is refused by the server, hence the
		// wait.
		assertTrue(waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));

		old.setText("123456");
		info.findViewById(R.id.personal_changepwd_btn).performClick();
		assertTrue(waitUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(100, signInReply("654321").getSys().getRet());
		assertEquals("用户名或密码错误", signInReply("123456").getMsg());
	}

	/**
	 * Signs in as xsgw2 by posting username and password to the login URL and parsing the reply
	 * into a LoginReturn; any exception from the post or the parse fails the calling test.
	 */
	private static LoginReturn signInReply(String password) throws Exception {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("username", "xsgw2"));
		p.add(new BasicNameValuePair("password", password));
		return JsonHelper.toLoginReturn(Netlibrary.PostData2Url(CSTHttpUrls.login, p));
	}
}
