/*
 * Exercises the sales customer care role ("xskf") from its workbench figures down to single
 * records. item finds a list row by customer name and opens its detail. The quote and cancel
 * actions both go through a popup with a text field and a send button. fan opens a customer from
 * the customer tab, and edit drives that customer's edit dialog and returns the toast it raised.
 * List intents are kept and reopened, so each change is checked on a fresh read as well as on the
 * screen where it was made.
 */
package com.torvifen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torvifen.JobTestBase;
import com.torvifen.chat.SuperChatPersonalActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.ChatMessageItem;
import com.torvifen.model.ManagerUser;
import com.torvifen.model.SaleWorkBenchDriveAppointListItem;
import com.torvifen.model.SaleWorkBenchPriceEnquiryListItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sales customer care workbench (figures, enquiries, appointments, fans, their remarks and prizes). */
public class SalesCustomerCareJobTest extends JobTestBase {

	@Test
	public void enquiryIsQuotedAndAFansRemarkShowsOnItsNextRead() {
		Activity main = openMainScreen("xskf");
		// The figure label, its count and the pending count are expected as adjacent texts.
		assertTrue(waitForText(main, "询价\n3\n待处理：2"));
		assertTrue(waitForText(main, "中奖客户\n3"));
		// back from the new customers' list is back on this workbench
		main.findViewById(R.id.newcomeinview).performClick();
		Activity grab = open(shadowOf(main).getNextStartedActivity());
		grab.findViewById(com.baidu.navisdk.R.style.ListView_defListItem).performClick();
		// Only the class of the screen started on leaving the grab list is checked; that screen is
		// not opened.
		assertEquals(SuperSaleWorkBenchMainActivity.class.getName(), shadowOf(grab).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.bclayout).performClick();
		// Kept so the list can be opened again later for a fresh read.
		Intent listIntent = shadowOf(main).getNextStartedActivity();
		Activity detail = item(open(listIntent), "陈志强");
		assertTrue(waitForText(detail, "陈志强\n留言：\n想问裸车价和贷款方案\n状态：\n待处理"));
		// The quote button opens a popup whose text field takes the price.
		detail.findViewById(R.id.okbutton).performClick();
		View popup = popup();
		((EditText) popup.findViewById(R.id.baojia_et)).setText("126800");
		popup.findViewById(R.id.sendprice_btn).performClick();
		// The detail updates in place with the price and a new status.
		assertTrue(waitForText(detail, "报价：\n126800\n状态：\n已报价"));
		Activity reread = open(listIntent);
		// The reread row still carries the customer's name and model after the quote.
		assertTrue(waitForText(reread, "陈志强\n2024款 1.5T 舒适版\n新\n"));
		assertTrue(waitForText(reread, "09:40\n已报价"));

		Activity fan = fan(main, "李国栋");
		assertTrue(waitForText(fan, "李国栋(国栋)\n保养提醒\n5天\n续保提醒\n15天"));
		assertTrue(waitForText(fan, "中奖\n150"));
		// The prize row on the fan's page opens the prize list, which shows the coupon and its
		// redeem code.
		fan.findViewById(R.id.zhongjiang_ll).performClick();
		Activity prizes = open(shadowOf(fan).getNextStartedActivity());
		assertTrue(waitForText(prizes, "保养工时8折券\n兑换码：QJ20240002"));
		fan.findViewById(R.id.guestbeizhu_ll).performClick();
		Activity remark = open(shadowOf(fan).getNextStartedActivity());
		assertTrue(waitForText(remark, "提醒客户首保时间"));
		((EditText) remark.findViewById(R.id.beizhu_et)).setText("客户周末来店看车");
		remark.findViewById(R.id.sendbeizhu_btn).performClick();
		// Saving the remark finishes the remark screen, which starts another screen; opened, that
		// screen shows the remark with the 【跟进】 prefix.
		assertTrue(waitUntil(remark::isFinishing));
		assertTrue(waitForText(open(shadowOf(remark).getNextStartedActivity()), "备注\n【跟进】客户周末来店看车"));
	}

	@Test
	public void appointmentIsSetInvalidAndTheFansDataIsEditedOnlyWithAGoodPhone() {
		Activity main = openMainScreen("xskf");
		assertTrue(waitForText(main, "试驾预约\n3"));
		main.findViewById(R.id.dylayout).performClick();
		Intent listIntent = shadowOf(main).getNextStartedActivity();
		Activity detail = item(open(listIntent), "陈志强");
		// Cancelling uses the same popup layout; its text field here takes the reason, not a
		// price.
		detail.findViewById(R.id.cancelbutton).performClick();
		View popup = popup();
		((EditText) popup.findViewById(R.id.baojia_et)).setText("客户改期");
		popup.findViewById(R.id.sendprice_btn).performClick();
		assertTrue(waitForText(detail, "状态：\n已取消"));
		// Each of the two checks opens the list anew, so both read what the server now holds.
		assertTrue(waitForText(open(listIntent), "陈志强\n凌风S5 1.5T\n"));
		assertTrue(waitForText(open(listIntent), "10:00\n无效预约"));

		// the fan's own enquiries: the list opened from the fan's data is the fan's
		Activity fan = fan(main, "林晓燕");
		assertTrue(waitForText(fan, "林晓燕(燕子)"));
		fan.findViewById(R.id.gouchexunjia_ll).performClick();
		Activity enquiries = open(shadowOf(fan).getNextStartedActivity());
		assertTrue(waitForText(enquiries, "林晓燕"));
		// getCount counts every adapter row, headers included if there are any.
		assertEquals(2, ((ListView) enquiries.findViewById(R.id.callListView)).getCount());

		// An empty name is refused even though the phone is valid.
		assertEquals("亲，忘填名字啦", edit(fan, "", "13700001111"));
		// A seven-digit phone is refused; the eleven-digit 13700001111 on the next line is
		// accepted along with the new name.
		assertEquals("手机输入格式有误", edit(fan, "林晓燕", "1370000"));
		assertEquals("资料修改成功", edit(fan, "林小燕", "13700001111"));
		// Reopening the fan's own intent rereads the data, which must show the new name and phone.
		Activity reread = open(fan.getIntent());
		assertTrue(waitForText(reread, "林小燕(燕子)"));
		assertTrue(waitForText(reread, "13700001111"));
	}

	@Test
	public void chatStillGetsPushedMessagesAfterAPause() {
		Activity main = openMainScreen("xskf");
		main.findViewById(R.id.buttom_customer).performClick();
		// The list view exists only once the tab is shown, and it must hold more than two rows
		// before it is searched.
		assertTrue(waitUntil(() -> main.findViewById(R.id.chatmessagelistview) != null
				&& ((ListView) main.findViewById(R.id.chatmessagelistview)).getCount() > 2));
		ListView lv = (ListView) main.findViewById(R.id.chatmessagelistview);
		for (int i = 0; i < lv.getCount(); i++) {
			Object o = lv.getItemAtPosition(i);
			if (o instanceof ChatMessageItem && "陈志强".equals(((ChatMessageItem) o).getName())) {
				// Clicks every row whose item is named 陈志强; the next line opens the first activity
				// those clicks started.
				lv.performItemClick(null, i, 0);
			}
		}
		// A controller, so that the chat can be paused and resumed.
		ActivityController<? extends Activity> c = controller(shadowOf(main).getNextStartedActivity());
		Activity chat = c.get();
		assertTrue(waitForText(chat, "请问凌风S5现在有什么优惠？"));
		// away and back: the customer's next message, pushed, still shows
		c.pause().resume();
		// The push arrives as an app-wide broadcast whose JSON payload marks it as a chat message.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SuperChatPersonalActivity.MESSAGE_RECEIVED_ACTION)
				.putExtra(SuperChatPersonalActivity.KEY_MESSAGE, "{\"messageType\":\"chat\",\"content\":\"周六几点开门？\"}"));
		// it joins the end of the chat (the list's rows past its height are not laid out)
		ListView messages = (ListView) chat.findViewById(R.id.listview);
		// The list reaching four rows marks that the pushed message has arrived.
		assertTrue(waitUntil(() -> messages.getCount() == 4));
		// Row 3 is built from the adapter, because rows past the list's height have no laid-out
		// view.
		assertTrue(texts(messages.getAdapter().getView(3, null, messages)).contains("周六几点开门？"));
	}

	/** Opens the detail of the list row that names the customer. */
	private static Activity item(Activity list, String name) {
		ListView lv = (ListView) list.findViewById(R.id.callListView);
		// Waits for the server's rows; position 0 is never matched.
		assertTrue(waitUntil(() -> lv.getCount() > 1));
		for (int i = 1; i < lv.getCount(); i++) {
			Object o = lv.getItemAtPosition(i);
			// Drive appointment rows give the name through getProusername. Any other row is cast
			// to an enquiry item, so a row of a third type would throw ClassCastException.
			String n = o instanceof SaleWorkBenchDriveAppointListItem ? ((SaleWorkBenchDriveAppointListItem) o).getProusername()
					: ((SaleWorkBenchPriceEnquiryListItem) o).getAsk_user_name();
			if (name.equals(n)) {
				lv.performItemClick(null, i, i);
				return open(shadowOf(list).getNextStartedActivity());
			}
		}
		// Fails the test with the name that no row showed.
		throw new AssertionError("no row " + name);
	}

	/** Opens the customer tab's fan of that name. */
	private static Activity fan(Activity main, String name) {
		main.findViewById(R.id.buttom_sale).performClick();
		// The customer tab's list exists only after the tab switch, and it needs at least one row
		// past position 0.
		assertTrue(waitUntil(() -> main.findViewById(R.id.callListView) != null
				&& ((ListView) main.findViewById(R.id.callListView)).getCount() > 1));
		ListView lv = (ListView) main.findViewById(R.id.callListView);
		for (int i = 1; i < lv.getCount(); i++) {
			// Every row past position 0 is cast to ManagerUser and matched on its name.
			if (name.equals(((ManagerUser) lv.getItemAtPosition(i)).getName())) {
				lv.performItemClick(null, i, i);
				return open(shadowOf(main).getNextStartedActivity());
			}
		}
		throw new AssertionError("no fan " + name);
	}

	/** Types the name and phone into the edit dialog of the fan's data and returns the message it gets. */
	private static String edit(Activity fan, String name, String phone) {
		// Clears earlier toasts, so the one read at the end comes from this save.
		ShadowToast.reset();
		fan.findViewById(R.id.editphone).performClick();
		// The latest dialog is the one the edit button just opened.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialogtips_name)).setText(name);
		((EditText) d.findViewById(R.id.dialogtips_content)).setText(phone);
		d.findViewById(R.id.dialogtips_ok).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		// The dialog is closed after each attempt, so the next call works on the dialog that call
		// opens.
		d.dismiss();
		return ShadowToast.getTextOfLatestToast();
	}
}
