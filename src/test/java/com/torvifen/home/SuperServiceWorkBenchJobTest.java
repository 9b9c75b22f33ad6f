/*
 * Drives the service customer-care account "fwkf" through its main screen against the stub
 * server's records. It covers the workbench tile counts, the customer report, a chat thread where
 * a sent reply is read back, the after-sales comments with their bad-only filter, and the
 * follow-up tab's search. Each test opens its own main screen. A screen opened from another is
 * taken from that activity's next started intent, so the intent must be read after the click and
 * before another click queues a new one.
 */
package com.torvifen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.torvifen.JobTestBase;
import com.torvifen.managerclient.R;

import org.junit.Test;

/** Service customer care's workbench, customers, WeChat chats and comments. */
public class SuperServiceWorkBenchJobTest extends JobTestBase {

	@Test
	public void workbenchCustomersAndChatReplyComeFromTheDealersRecords() {
		Activity main = openMainScreen("fwkf");
		assertTrue(waitForText(main, "我的客户\n3"));
		assertTrue(waitForText(main, "客户评价\n2"));
		// as many as the list the tile opens: the dealer's three renewal enquiries
		assertTrue(waitForText(main, "续保询价\n3"));
		// The middle tile switches the main screen to the customer report in place. Its total of
		// three must agree with the tile's count of three shown just before.
		main.findViewById(R.id.saleworkbench_middle).performClick();
		assertTrue(waitForText(main, "客户总数\n3人"));

		main.findViewById(R.id.buttom_customer).performClick();
		assertTrue(waitForText(main, "李国栋\n我的车下周该保养了吧？"));
		((ListView) main.findViewById(R.id.chatmessagelistview)).performItemClick(null, 2, 2);
		// The intent is kept so the same thread can be opened a second time after the send.
		Intent intent = shadowOf(main).getNextStartedActivity();
		Activity chat = open(intent);
		assertTrue(waitForText(chat, "与李国栋的对话"));
		EditText box = (EditText) chat.findViewById(R.id.et_sendmessage);
		shadowOf(chat).setCurrentFocus(box);
		box.setText("您好，下周二可以来保养");
		chat.findViewById(R.id.btn_send).performClick();
		// The input box emptying is taken as the sign that the send went through. Only then is a
		// fresh copy of the thread opened, so its two rows are what that new screen loads.
		assertTrue(waitUntil(() -> box.length() == 0));
		// the next read: the reply follows the customer's message in the thread
		ListView thread = (ListView) open(intent).findViewById(R.id.listview);
		assertTrue(waitUntil(() -> thread.getAdapter() != null && thread.getAdapter().getCount() == 2));
		assertEquals("我的车下周该保养了吧？", row(thread, 0));
		assertEquals("您好，下周二可以来保养", row(thread, 1));
	}

	@Test
	public void commentsAreTheAfterSalesOnesAndTheBadOnesCanBePicked() {
		Activity main = openMainScreen("fwkf");
		assertTrue(waitForText(main, "客户评价"));
		main.findViewById(R.id.commentlayout).performClick();
		Activity comments = open(shadowOf(main).getNextStartedActivity());
		assertTrue(waitForText(comments, "张丽华\n等候时间太长"));
		assertTrue(waitForText(comments, "李国栋\n保养很快，休息区舒适"));
		assertFalse(texts(comments.getWindow().getDecorView()).contains("陈志强"));
		// the popup's second choice picks the bad ones (差评)
		comments.findViewById(R.id.xiaoshou_top_selection_type).performClick();
		popup().findViewById(R.id.selection_two)
				.performClick();
		assertTrue(waitUntil(() -> !texts(comments.getWindow().getDecorView()).contains("李国栋")));
		assertTrue(waitForText(comments, "差评\n"));
		assertTrue(waitForText(comments, "张丽华\n等候时间太长"));
	}

	@Test
	public void theFollowUpTabKeepsItsListWhenTheSearchIsCleared() {
		Activity main = openMainScreen("fwkf");
		main.findViewById(R.id.saleworkbench_middle).performClick();
		assertTrue(waitForText(main, "客户总数\n3人"));
		View list = main.findViewById(R.id.salereport_item_listview);
		((RadioButton) main.findViewById(R.id.main_tab_genjin)).setChecked(true);
		assertTrue(waitUntil(() -> texts(list).startsWith("最新跟进")));
		((EditText) main.findViewById(R.id.editTextName)).setText("李");
		main.findViewById(R.id.btn_clear).performClick();
		settle(200);
		// still the follow-up list, not the list of all customers
		assertTrue(texts(list).startsWith("最新跟进"));
	}

	/** The message a row of the thread shows (rows are drawn whether on screen or not). */
	private static String row(ListView thread, int i) {
		// The row is built straight from the adapter with no convertView, so rows off screen are
		// read too. Without DOTALL or MULTILINE, the pattern removes only the first line and its
		// newline: a row reading "sender\nmessage" gives "message".
		return texts(thread.getAdapter().getView(i, null, thread)).trim().replaceAll("^.*\n", "");
	}
}
