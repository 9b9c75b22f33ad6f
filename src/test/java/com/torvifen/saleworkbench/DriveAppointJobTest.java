/*
 * Follows one drive appointment through the sales workbench: the list opens from the main screen's
 * tile, the first row's detail is opened, confirmed through a popup whose time wheels set the
 * visit time, and later marked as not arrived. The list intent is kept and reopened after each
 * change, so each reread shows what the server now returns rather than the state of a screen
 * already on view. list, row and detail wrap the open-and-wait steps that every stage repeats.
 */
package com.torvifen.saleworkbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torvifen.JobTestBase;
import com.torvifen.managerclient.R;
import com.torvifen.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Drive appointments from the sales workbench (list, detail, status with the time wheels). */
public class DriveAppointJobTest extends JobTestBase {

	@Test
	public void appointmentIsConfirmedForALaterTimeThenMarkedNotArrived() throws Exception {
		Activity main = openMainScreen("xsgw");
		// The tile shows a total of three and two pending.
		assertTrue(waitForText(main, "试驾预约\n3\n待处理：2"));
		main.findViewById(R.id.dylayout).performClick();
		Intent listIntent = shadowOf(main).getNextStartedActivity();
		ListView list = list(listIntent);
		assertTrue(texts(row(list, 1)).contains("陈志强\n凌风S5 1.5T"));
		assertTrue(texts(row(list, 2)).contains("林晓燕\n凌风X7 2.0T"));
		assertTrue(texts(row(list, 2)).contains("已确认"));

		Activity detail = detail(list, 1);
		assertTrue(waitForText(detail, "周六上午试驾\n试驾时间：\n"));
		assertEquals("确认受理", ((Button) detail.findViewById(R.id.okbutton)).getText().toString());
		detail.findViewById(R.id.okbutton).performClick();
		View popup = popup();
		TextView time = (TextView) popup.findViewById(R.id.yuyuetime_tv);
		assertEquals(View.VISIBLE, popup.findViewById(R.id.yuyuetime_ll).getVisibility());
		// Tapping the time row is what reveals the wheel view; the wheels cannot be used before
		// this click.
		popup.findViewById(R.id.yuyuetime_ll).performClick();
		assertEquals(View.VISIBLE, popup.findViewById(R.id.selectiontimeview).getVisibility());

		// a time already past is refused
		((WheelView) popup.findViewById(R.id.hour)).setCurrentItem(0);
		((WheelView) popup.findViewById(R.id.mins)).setCurrentItem(0);
		// With the hour and minute wheels on their first items the time counts as past, so sending
		// is refused with a toast and the popup stays open for another try.
		popup.findViewById(R.id.sendprice_btn).performClick();
		assertEquals("请选择当前时间之后", ShadowToast.getTextOfLatestToast());

		((WheelView) popup.findViewById(R.id.year)).setCurrentItem(1);
		((WheelView) popup.findViewById(R.id.hour)).setCurrentItem(15);
		((WheelView) popup.findViewById(R.id.mins)).setCurrentItem(30);
		// The wheels write into the time view as they move, so its text after these settings is
		// the time the server should return later; the test fixes only the 15:30 ending.
		String chosen = time.getText().toString();
		assertTrue(chosen, chosen.endsWith(" 15:30"));
		// The sure button closes the wheel view; send is clicked only after it.
		popup.findViewById(R.id.btn_schedual_remind_sure).performClick();
		popup.findViewById(R.id.sendprice_btn).performClick();
		// After sending, the detail shows the accepted status and its ok button becomes the
		// arrived action.
		assertTrue(waitForText(detail, "状态：\n已受理"));
		assertEquals("已到店", ((Button) detail.findViewById(R.id.okbutton)).getText().toString());

		// the next read: confirmed for the time chosen
		list = list(listIntent);
		assertTrue(texts(row(list, 1)).contains("已确认"));
		Activity confirmed = detail(list, 1);
		// The reread detail must show exactly the string taken from the wheels, so the chosen time
		// survives the round trip through the server.
		assertTrue(waitForText(confirmed, "试驾时间：\n" + chosen));
		assertEquals("未到店", ((Button) confirmed.findViewById(R.id.cancelbutton)).getText().toString());
		// On a confirmed appointment the cancel button carries the not-arrived action.
		confirmed.findViewById(R.id.cancelbutton).performClick();
		popup = popup();
		assertEquals("设为未到店", ((TextView) popup.findViewById(R.id.titlename)).getText().toString());
		popup.findViewById(R.id.sendprice_btn).performClick();
		assertTrue(waitForText(confirmed, "状态：\n未到店"));
		// A fresh list from the same intent must show the row's new status.
		assertTrue(texts(row(list(listIntent), 1)).contains("未到店"));
	}

	/** Opens the appointment list and waits for its rows. */
	private static ListView list(Intent intent) throws Exception {
		Activity a = open(intent);
		// Waits for a known customer name, since the rows arrive after the activity is opened.
		assertTrue(waitForText(a, "陈志强"));
		return (ListView) a.findViewById(R.id.callListView);
	}

	/** A row of the list (row 0 is the pull-to-refresh header). */
	private static View row(ListView list, int row) {
		// Passing null as the convertView makes the adapter build a new row from its current data;
		// index 0 is the header, so callers start at 1.
		return list.getAdapter().getView(row, null, list);
	}

	/**
	 * Clicks a row with position and id both equal to the row index, then opens the activity that
	 * click started; without the click there is no started intent to open.
	 */
	private static Activity detail(ListView list, int row) throws Exception {
		list.performItemClick(null, row, row);
		// The list's context is its activity, whose shadow holds the intent the click started.
		return open(shadowOf((Activity) list.getContext()).getNextStartedActivity());
	}
}
