/*
 * Covers coupon checking from the checking main screen under two accounts. lookUpShowing types a
 * code, searches, and waits until either a screen starts or a tip appears, and lookUp then builds
 * the detail activity from that Intent. The QR test fetches a picture from the test server, passes
 * it to the capture screen as an album result, and feeds the capture's result back to main. Native
 * graphics mode gives the decoded bitmap real pixels, so the code can be read from the picture.
 */
package com.torvifen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvifen.JobTestBase;
import com.torvifen.home.ui.activity.CaptureActivity;
import com.torvifen.home.ui.activity.HeXiaoDetaisActivity;
import com.torvifen.managerclient.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Coupon checking (roles 18, 19), from the checking main screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeXiaoJobTest extends JobTestBase {

	@Test
	public void typedCodeIsVerifiedAndShowsInTheRecords() {
		Activity main = openMainScreen("hexiao");
		Activity detail = lookUp(main, "888001");
		// The detail text must hold the coupon's name, code and terms together.
		String t = texts(detail.getWindow().getDecorView());
		assertTrue(t, t.contains("保养工时8折券") && t.contains("888001") && t.contains("保养工时费8折，限凌风车型"));
		Button verify = detail.findViewById(R.id.hexiao_ok_btn);
		assertEquals("确认核销", verify.getText().toString());
		// Verifying runs against the server; the button text turns to 已核销 once the success toast
		// has come.
		verify.performClick();
		assertTrue(waitUntil(() -> "核销成功!".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("已核销", verify.getText().toString());

		// the next read: the code is now used, and the records list it with its checker
		lookUp(main, "888001");
		// Searching the code again starts no screen; the used-code tip is shown on main instead.
		assertEquals("该商品码已被消费", ((TextView) main.findViewById(R.id.tipsText)).getText().toString());
		// The records tab loads the codes checked, each with the name of its checker.
		main.findViewById(R.id.buttom_record).performClick();
		assertTrue(waitForText(main, "888001"));
		assertTrue(waitForText(main, "核销员：许强"));
	}

	@Test
	public void scannedQrPictureIsDecodedAndLookedUp() throws Exception {
		Activity main = openMainScreen("hexiao2");
		main.findViewById(R.id.qr_code_button).performClick();
		// The scan button starts the capture screen for a result, and that Intent is used both to
		// build it and later to answer main.
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		capture.findViewById(R.id.capture_album_btn).performClick();
		// The album button also starts a screen for a result, whose answer is faked with the
		// downloaded picture.
		ShadowActivity.IntentForResult album = shadowOf(capture).getNextStartedActivityForResult();
		File picture = File.createTempFile("code", ".png");
		// The picture is read from the test server and written to a temp file, so it can be passed
		// to the capture screen as a file URI.
		try (InputStream in = new URL(server.url() + "/img/qr/888002.png").openStream()) {
			Files.write(picture.toPath(), in.readAllBytes());
		}
		shadowOf(capture).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Capture decodes the picture, finishes with RESULT_OK, and puts the code under the extra
		// result.
		assertTrue(waitUntil(capture::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("888002", shadowOf(capture).getResultIntent().getStringExtra("result"));

		// Earlier started screens are cleared, so the next Intent seen on main is the one the scan
		// result causes.
		shadowOf(main).clearNextStartedActivities();
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		// peekNextStartedActivity leaves the Intent queued, so the poll does not consume it before
		// it is read.
		assertTrue(waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(HeXiaoDetaisActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("888002", detail.getStringExtra("number"));
	}

	@Test
	public void codesThatCannotBeVerifiedSayWhy() {
		Activity main = openMainScreen("hexiao");
		main.findViewById(R.id.code_search).performClick();
		// An empty box only toasts and does not search.
		assertEquals("请输入核销码", ShadowToast.getTextOfLatestToast());
		TextView tips = main.findViewById(R.id.tipsText);
		String[][] cases = { { "888024", "此类为寄送商品，无需核销，请到后台发货" }, { "888025", "该商品码为退款状态，请查实后核销" },
				{ "777777", "记录不存在" } };
		for (String[] c : cases) {
			// None of these codes starts a screen; each leaves its reason in the tip, and the code
			// is the failure message.
			assertNull(lookUpShowing(main, c[0]));
			assertEquals(c[0], c[1], tips.getText().toString());
		}
	}

	@Test
	public void recordsTabsSplitMineFromAll() throws Exception {
		Activity main = openMainScreen("hexiao2");
		// With the server address on a closed port, opening the records fails with the connection
		// toast.
		pointAtClosedPort();
		main.findViewById(R.id.buttom_record).performClick();
		assertTrue(waitUntil(() -> "连接服务器失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
		// a tab asks again for the records that did not come
		System.setProperty("cst.server", server.url());
		main.findViewById(R.id.hexiao_record_btn1).performClick();
		assertTrue(waitForText(main, "暂无数据"));
		main.findViewById(R.id.hexiao_record_btn2).performClick();
		assertTrue(waitForText(main, "888003"));
		main.findViewById(R.id.hexiao_record_btn1).performClick();
		assertTrue(waitForText(main, "暂无数据"));
		// Going back to tab 1 must drop the rows from tab 2, not only add the no-data text.
		assertTrue(!texts(main.getWindow().getDecorView()).contains("888003"));
	}

	/** Types the code, searches and opens the detail screen it leads to. */
	private static Activity lookUp(Activity main, String code) {
		// Returns null when the search started no screen, so a caller that expects a detail screen
		// would get null.
		Intent next = lookUpShowing(main, code);
		return next == null ? null : Robolectric.buildActivity(HeXiaoDetaisActivity.class, next).setup().get();
	}

	/** Types the code and searches; the screen it opens, or null when it stays (with a tip). */
	private static Intent lookUpShowing(Activity main, String code) {
		TextView tips = main.findViewById(R.id.tipsText);
		// The tip is cleared first, so a tip left by an earlier search cannot end the wait early.
		tips.setText("");
		((EditText) main.findViewById(R.id.edittext)).setText(code);
		main.findViewById(R.id.code_search).performClick();
		// The wait's result is ignored; on a timeout getNextStartedActivity simply gives null.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null || tips.getText().length() > 0);
		return shadowOf(main).getNextStartedActivity();
	}
}
