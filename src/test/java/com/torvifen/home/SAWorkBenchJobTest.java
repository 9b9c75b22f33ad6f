/*
 * Drives the SA's screens end to end through the base class's helpers: each test opens the main
 * screen for a role, taps views by id, opens whatever activity the tap started, and waits for the
 * texts it expects. The chat tests type into the input box, press send, and then open the same
 * intent again. assertInOrder then checks that the reply reads back after the earlier message,
 * reading the thread through thread and texts. The send helper clears the toast record before each
 * click, so a later toast check sees only that send's outcome.
 */
package com.torvifen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torvifen.JobTestBase;
import com.torvifen.chat.YeWuChatMessageListActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.ChatMessageItem;
import com.torvifen.model.MainReturn;
import com.torvifen.serviceworkbench.ReportServiceChatPersonalActivity;
import com.torvifen.serviceworkbench.ServiceChatPersonalActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The SA's workbench, work list, customers, service WeChat chat and business chat. */
public class SAWorkBenchJobTest extends JobTestBase {

	@Test
	public void workbenchWorkListAndCustomersAreTheSasOwn() {
		Activity main = openMainScreen("sa");
		// The expected string lists neighbouring texts in order, separated by newlines, so both
		// the labels and their counts are checked together.
		assertTrue(waitForText(main, "我的客户\n2\n工作列表\n1"));
		assertTrue(waitForText(main, "客户评价\n1"));
		main.findViewById(R.id.bclayout).performClick();
		// The work list opens as a separate activity, built here from the intent the tap started.
		Activity work = open(shadowOf(main).getNextStartedActivity());
		assertTrue(waitForText(work, "^_^亲,需要接待1位客户"));
		assertTrue(waitForText(work, "李国栋\n粤A12345"));
		// This tap changes the main screen in place, so the next checks read main itself, not a
		// new activity.
		main.findViewById(R.id.saleworkbench_middle).performClick();
		assertTrue(waitForText(main, "关注时间\n2人"));
		assertTrue(waitForText(main, "李国栋\n保养5天|续保15天"));
	}

	@Test
	public void turningThePhoneOpensNoSecondWorkbench() {
		// Built from the sign-in intent as a controller rather than through openMainScreen, so
		// that recreate can be called on it.
		ActivityController<? extends Activity> controller = controller(signIn("sa", "123456"));
		assertTrue(waitForText(controller.get(), "我的客户\n2\n工作列表\n1"));
		// Drains every intent started while logging in, so the null check after recreate sees only
		// starts caused by the recreation.
		while (shadowOf(controller.get()).getNextStartedActivity() != null) {
		}
		controller.recreate();
		settle(1000);
		// Null means the recreated activity started nothing, in particular no second workbench.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void serviceChatReplyShowsOnTheNextRead() {
		Activity main = openMainScreen("sa");
		main.findViewById(R.id.buttom_customer).performClick();
		assertTrue(waitForText(main, "李国栋\n我的车下周该保养了吧？"));
		((ListView) main.findViewById(R.id.chatmessagelistview)).performItemClick(null, 2, 2);
		// The intent is kept so that the same chat can be opened a second time, as a fresh read.
		Intent intent = shadowOf(main).getNextStartedActivity();
		Activity chat = open(intent);
		assertTrue(waitForText(chat, "我的车下周该保养了吧？"));
		((EditText) chat.findViewById(R.id.replay)).setText("您好，下周二上午可以安排");
		chat.findViewById(R.id.send).performClick();
		// The box being emptied is the sign that the send went through.
		assertTrue(waitUntil(() -> ((EditText) chat.findViewById(R.id.replay)).length() == 0));
		assertInOrder(open(intent), "我的车下周该保养了吧？", "您好，下周二上午可以安排");
	}

	@Test
	public void businessChatRefusesAnEmptyMessageAndSendsTheRest() {
		Activity main = openMainScreen("sa");
		// The login result the main screen was started with is passed on to the list screen under
		// the same key.
		MainReturn mr = (MainReturn) main.getIntent().getExtras().getSerializable("returnResult");
		// the business chat list, as the business chat screen's list button opens it
		Bundle b = new Bundle();
		b.putString("reporttype", "shouhou");
		b.putSerializable("returnResult", mr);
		Activity list = open(new Intent(main, YeWuChatMessageListActivity.class).putExtras(b));
		assertTrue(waitForText(list, "刘洋\n好的，我安排工位"));
		((ListView) list.findViewById(R.id.chatmessagelistview)).performItemClick(null, 1, 1);
		Intent chatIntent = shadowOf(list).getNextStartedActivity();
		Activity chat = open(chatIntent);
		assertTrue(waitForText(chat, "与刘洋的对话"));
		// An empty send leaves the box empty either way, so the returned "" alone proves nothing;
		// the toast check on the next line is what shows the refusal.
		assertEquals("", send(chat, ""));
		assertEquals("输入有误，请检查后重试", ShadowToast.getTextOfLatestToast());
		// Here "" means the box was cleared by a real send.
		assertEquals("", send(chat, "已安排3号工位"));
		// A new open of the kept intent reads the thread again, and the three messages must show
		// in this order.
		assertInOrder(open(chatIntent), "李国栋的车明天到店保养，麻烦安排一下", "好的，我安排工位", "已安排3号工位");
	}

	@Test
	public void managersReplyInTheServiceChatShowsOnTheOtherServiceChatScreen() {
		// the after-sales manager answers in the thread a push notification opens
		Activity main = openMainScreen("shjl");
		// Builds by hand the chat item for customer 李国栋 (suid 2004); the same bundle later opens
		// the other chat screen.
		ChatMessageItem item = new ChatMessageItem();
		item.setSuid(2004);
		item.setName("李国栋");
		Bundle b = new Bundle();
		b.putSerializable("chatMessageItem", item);
		b.putSerializable("returnResult", main.getIntent().getExtras().getSerializable("returnResult"));
		Activity report = open(new Intent(main, ReportServiceChatPersonalActivity.class).putExtras(b));
		assertTrue(waitForText(report, "我的车下周该保养了吧？"));
		// An empty box after the click means the reply was sent.
		assertEquals("", send(report, "经理已安排专人跟进"));
		// the same thread on the screen a customer's data page opens
		assertInOrder(open(new Intent(main, ServiceChatPersonalActivity.class).putExtras(b)), "我的车下周该保养了吧？", "经理已安排专人跟进");
	}

	@Test
	public void managersServiceChatKeepsItsSendButtonOnceTheThreadHasLoaded() {
		Activity main = openMainScreen("shjl");
		ChatMessageItem item = new ChatMessageItem();
		item.setSuid(2004);
		item.setName("李国栋");
		Bundle b = new Bundle();
		b.putSerializable("chatMessageItem", item);
		b.putSerializable("returnResult", main.getIntent().getExtras().getSerializable("returnResult"));
		Activity report = open(new Intent(main, ReportServiceChatPersonalActivity.class).putExtras(b));
		assertTrue(waitForText(report, "我的车下周该保养了吧？"));
		// The send button must still be enabled after the thread has loaded.
		assertTrue(report.findViewById(R.id.btn_send).isEnabled());
	}

	/** Waits for the thread to show the messages, oldest first. */
	private static void assertInOrder(Activity chat, String... messages) {
		// Waits for the last message only, then reads the thread once; the earlier messages are
		// checked against that snapshot.
		assertTrue(waitUntil(() -> thread(chat).contains(messages[messages.length - 1])));
		String shown = thread(chat);
		for (int i = 1; i < messages.length; i++) {
			// Each message's first occurrence must come before the next one's. For messages A and
			// B with B absent, indexOf(B) is -1, so A's index is never below it and the check
			// fails.
			assertTrue(shown.indexOf(messages[i - 1]) >= 0 && shown.indexOf(messages[i - 1]) < shown.indexOf(messages[i]));
		}
	}

	/** The messages a chat screen holds: its list's rows (drawn or not), or else the texts it shows. */
	private static String thread(Activity chat) {
		View list = chat.findViewById(R.id.listview);
		// With no R.id.listview ListView, or one without an adapter yet, the whole window's texts
		// are used.
		if (!(list instanceof ListView) || ((ListView) list).getAdapter() == null) {
			return texts(chat.getWindow().getDecorView());
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ((ListView) list).getAdapter().getCount(); i++) {
			// Each row is built from the adapter with no recycled view, so rows below the screen,
			// which a ListView never lays out, are read too.
			sb.append(texts(((ListView) list).getAdapter().getView(i, null, (ListView) list)));
		}
		return sb.toString();
	}

	/** Types into the chat box (which then has the focus) and sends; returns what the box holds after. */
	private static String send(Activity chat, String text) {
		EditText box = (EditText) chat.findViewById(R.id.et_sendmessage);
		// The box gets the focus before typing, as the helper's contract says.
		shadowOf(chat).setCurrentFocus(box);
		box.setText(text);
		// Clears earlier toasts, so that the wait and the caller see only a toast raised by this
		// send.
		ShadowToast.reset();
		chat.findViewById(R.id.btn_send).performClick();
		// Stops waiting once the box is cleared (sent) or a toast appears (refused). The result is
		// not asserted, so on a timeout the caller simply gets whatever text stayed in the box.
		waitUntil(() -> box.length() == 0 || ShadowToast.getLatestToast() != null);
		return box.getText().toString();
	}
}
