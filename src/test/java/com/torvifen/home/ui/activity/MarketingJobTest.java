/*
 * Tests the marketing features reached from the settings centre (activities, used cars, guest QR
 * codes) and the record pickers the chats use for attachments. rowShowing looks only at laid-out
 * rows. clickRow and position build rows from the adapter and wait until the server's records are
 * in. The two find overloads search a view tree depth first, by id plus class or by id plus text.
 * openGuestCodes reaches the SA's guest code list, and reopened follows each page action to the
 * fresh list that action starts.
 */
package com.torvifen.home.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvifen.JobTestBase;
import com.torvifen.managerclient.R;
import com.torvifen.widget.dialog.DialogTips;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Marketing content, from the settings centre and the chats' attachment pickers. */
public class MarketingJobTest extends JobTestBase {

	@Test
	public void activitiesWithSignUpsAndUsedCarsWithFollowUps() {
		Activity main = openMainScreen("xsgw");
		main.findViewById(R.id.buttom_setting).performClick();
		waitUntil(() -> true);
		main.findViewById(R.id.active_ll).performClick();
		Activity actives = open(shadowOf(main).getNextStartedActivity());
		assertTrue(waitForText(actives, "报名人数:2人"));
		View row = rowShowing(actives, "凌风S5品鉴会");
		row.findViewById(R.id.activetop).performClick();
		// The activity's title row opens its description.
		assertTrue(waitForText(open(shadowOf(actives).getNextStartedActivity()), "本周六下午两点，凌风S5品鉴会，到店即送车模一份。"));
		row.findViewById(R.id.lookdetail).performClick();
		// The detail link opens the sign-ups, which include 陈志强.
		assertTrue(waitForText(open(shadowOf(actives).getNextStartedActivity()), "陈志强"));

		main.findViewById(R.id.ershouche_ll).performClick();
		Activity cars = open(shadowOf(main).getNextStartedActivity());
		assertTrue(waitForText(cars, "【2019款 大众朗逸】置换【凌风X7】"));
		// the search keeps the names it starts with; clearing it brings every car back
		assertTrue(waitForText(cars, "吴女士"));
		((EditText) cars.findViewById(R.id.editTextName)).setText("周");
		// Typing "周" filters the cars by owner name, so 吴女士's car drops out.
		assertTrue(waitUntil(() -> !texts(cars.getWindow().getDecorView()).contains("吴女士")));
		cars.findViewById(R.id.btn_clear).performClick();
		assertTrue(waitForText(cars, "吴女士"));
		rowShowing(cars, "周先生").performClick();
		Activity car = open(shadowOf(cars).getNextStartedActivity());
		assertTrue(waitForText(car, "6.5万公里"));
		car.findViewById(R.id.gonext).performClick();
		Activity follow = open(shadowOf(car).getNextStartedActivity());
		follow.findViewById(R.id.submit_btn).performClick();
		// Submitting an empty follow-up raises a toast at once, with no wait needed.
		assertEquals("请输入跟进信息", ShadowToast.getTextOfLatestToast());
		((EditText) find(follow.getWindow().getDecorView(), R.id.content_txt, EditText.class)).setText("客户下周到店评估");
		follow.findViewById(R.id.submit_btn).performClick();
		assertTrue(waitForText(follow, "客户下周到店评估"));
		// The saved follow-up shows with its text and the name 刘洋.
		assertTrue(waitForText(follow, "刘洋"));
	}

	@Test
	public void aFollowUpTheServerRefusesKeepsItsText() {
		Activity main = openMainScreen("xsgw");
		// a used car that is no longer on the server
		Activity follow = open(new Intent(main, ErShouChefollowActivity.class).putExtra("mainReturn", main.getIntent().getSerializableExtra("returnResult"))
				.putExtra("id", "11999").putExtra("wface_url", "/img/g2005.png"));
		EditText note = (EditText) find(follow.getWindow().getDecorView(), R.id.content_txt, EditText.class);
		note.setText("客户下周到店评估");
		ShadowToast.reset();
		follow.findViewById(R.id.submit_btn).performClick();
		// Stops waiting once the note is cleared or a toast appears.
		waitUntil(() -> note.length() == 0 || ShadowToast.getLatestToast() != null);
		// The note keeps its text after the server refuses it.
		assertEquals("客户下周到店评估", note.getText().toString());
	}

	@Test
	public void chatPickersHandBackTheChosenRecordAndRefuseExpiredOnes() {
		Activity main = openMainScreen("xsgw");
		Object returnResult = main.getIntent().getSerializableExtra("returnResult");
		// Each entry pairs a picker activity with the title of a record it lists.
		Object[][] pickers = { { DiscountCouponActivity.class, "保养工时8折券" }, { HongbaoActivity.class, "试驾红包" },
				{ ShangpinActivity.class, "行车记录仪" }, { TuwenActivity.class, "夏季用车小贴士" }, { JKBMActivity.class, "夏季免费空调检测" } };
		for (Object[] p : pickers) {
			@SuppressWarnings("unchecked")
			Activity picker = open(new Intent(main, (Class<? extends Activity>) p[0]).putExtra("returnResult", (java.io.Serializable) returnResult));
			// Clears earlier dialogs, so the confirm read below belongs to this picker.
			ShadowAlertDialog.reset();
			clickRow(picker, p[1].toString());
			assertEquals("确认发送吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(waitUntil(picker::isFinishing));
			assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
			// The picker returns RESULT_OK with the chosen record's title under "title".
			assertEquals(p[1], shadowOf(picker).getResultIntent().getStringExtra("title"));
		}
		Activity coupons = open(new Intent(main, DiscountCouponActivity.class).putExtra("returnResult", (java.io.Serializable) returnResult));
		clickRow(coupons, "春节到店礼券");
		// Picking an expired coupon raises a toast instead of the confirm dialog.
		assertEquals("优惠券已失效", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guestCodesAreRenewedUsedAndDeleted() {
		Activity codes = openGuestCodes();
		View page = pageShowing(codes, "李国栋  粤A12345");
		// The first page starts out expired.
		assertTrue(texts(page).contains("二维码已过期"));
		page.findViewById(R.id.okbutton).performClick(); // 重新生成
		codes = reopened(codes);
		page = pageShowing(codes, "李国栋  粤A12345");
		// After regeneration the page shows a fresh 30-minute validity.
		assertTrue(texts(page), texts(page).contains("有效期还剩30分钟"));

		// On a valid page the same button marks the code as used, after a confirm dialog.
		page.findViewById(R.id.okbutton).performClick(); // 已使用
		DialogTips used = (DialogTips) ShadowDialog.getLatestDialog();
		assertTrue(texts(used.getWindow().getDecorView()).contains("亲，确认已使用了么？"));
		used.findViewById(R.id.dialogtips_ok).performClick();
		codes = reopened(codes);
		page = pageShowing(codes, "周先生  粤A88K66");
		assertTrue(texts(page).contains("二维码已过期"));
		page.findViewById(R.id.cancelbutton).performClick(); // 确定: delete
		codes = reopened(codes);
		// Once the code has been used and the other one deleted, the list shows its empty message.
		assertTrue(waitForText(codes, "暂无客户二维码"));
	}

	@Test
	public void newGuestCodeFromAPlateItsOwnerAndACarStyle() {
		Activity codes = openGuestCodes();
		assertTrue(waitForText(codes, "李国栋  粤A12345"));
		codes.findViewById(R.id.addbutton).performClick();
		// Built with a controller, so the form can be paused and resumed after the style picker
		// returns.
		ActivityController<AddGuestCodeActivity> addc = Robolectric.buildActivity(AddGuestCodeActivity.class,
				shadowOf(codes).getNextStartedActivity()).setup();
		AddGuestCodeActivity add = addc.get();
		EditText plate = add.findViewById(R.id.editTextName);
		TextView notice = add.findViewById(R.id.notice_tv);
		plate.setText("粤A1");
		add.findViewById(R.id.carguest_ll).performClick();
		// A plate too short for the format is refused with a notice.
		assertEquals("亲，车牌格式不正确！", notice.getText().toString());
		plate.setText("粤A12345");
		add.findViewById(R.id.carguest_ll).performClick();
		// A known plate fills in the owner's name, and the notice reports the match.
		assertTrue(waitUntil(() -> "已找到对应车主名".equals(notice.getText().toString())));
		assertEquals("李国栋", ((EditText) add.findViewById(R.id.carguestName)).getText().toString());

		add.findViewById(R.id.carstyle_ll).performClick();
		Activity styles = open(shadowOf(add).getNextStartedActivity());
		assertTrue(waitForText(styles, "凌风X7"));
		find(styles.getWindow().getDecorView(), R.id.childviewlayout, "凌风X7").performClick();
		// Choosing a style starts the form's own activity again rather than returning a result.
		assertEquals(AddGuestCodeActivity.class.getName(), shadowOf(styles).getNextStartedActivity().getComponent().getClassName());
		addc.pause().resume(); // single task: the picker goes, the form comes back
		assertEquals("凌风X7", ((EditText) add.findViewById(R.id.carstyle_tv)).getText().toString());
		add.findViewById(R.id.creatcodebutton).performClick();
		assertTrue(waitUntil(add::isFinishing));
		Activity after = open(shadowOf(add).getNextStartedActivity());
		// The new code's page shows the fresh 30-minute validity.
		assertTrue(texts(pageShowing(after, "李国栋  粤A12345")).contains("有效期还剩30分钟"));
	}

	/** The SA's guest QR codes, from the settings centre. */
	private static Activity openGuestCodes() {
		// Guest codes belong to the SA role.
		Activity main = openMainScreen("sa");
		main.findViewById(R.id.buttom_setting).performClick();
		waitUntil(() -> true);
		main.findViewById(R.id.report_ll).performClick();
		return open(shadowOf(main).getNextStartedActivity());
	}

	/** The code list the page's action reopens. */
	private static Activity reopened(Activity codes) {
		// Peeks so that waiting does not consume the intent, which the next line then takes and
		// opens.
		assertTrue(waitUntil(() -> shadowOf(codes).peekNextStartedActivity() != null));
		return open(shadowOf(codes).getNextStartedActivity());
	}

	private static View pageShowing(Activity codes, String text) {
		assertTrue(text, waitForText(codes, text));
		// Searches inside the pager for the guestdata_ll page holding the text; it returns null if
		// no page built so far shows it.
		return find(codes.findViewById(R.id.main_perfomance_viewpager), R.id.guestdata_ll, text);
	}

	private static View rowShowing(Activity a, String text) {
		ListView list = a.findViewById(R.id.callListView);
		// Only laid-out rows are searched; the test fails when no row shows the text.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps the row of the list that shows the text, once the server's records are in. */
	private static void clickRow(Activity a, String text) {
		ListView list = a.findViewById(R.id.callListView);
		// The adapter fills once the server replies, so the position is polled until the row
		// exists.
		assertTrue(text, waitUntil(() -> position(list, text) >= 0));
		int at = position(list, text);
		// Uses the adapter position found above together with that row's id.
		list.performItemClick(null, at, list.getItemIdAtPosition(at));
	}

	private static int position(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		// Skips headers and footers and returns an adapter position, which performItemClick
		// expects; with no adapter yet the result is -1.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			if (texts(adapter.getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** The view with the id that is of the class. */
	private static View find(View v, int id, Class<?> type) {
		// Checks the view itself before its children, so the first match in depth-first order
		// wins; the result is null when nothing matches.
		if (v.getId() == id && type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), id, type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The view with the id whose texts hold the text. */
	private static View find(View v, int id, String text) {
		// A view with the id whose texts hold the text is returned before any of its children are
		// looked at.
		if (v.getId() == id && texts(v).contains(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), id, text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
