/*
 * Drives the advisor's chat screens end to end under Robolectric. The main screen is opened for an
 * account, its customer tab shows the chat list, and a tap on a row starts the chat screen, which
 * is then opened from the started intent. Sending, attaching and re-reading share only that chat
 * intent, so a second activity built from it shows what the first one sent. An attachment comes
 * from a picker opened for result, and its result is handed back to the chat with receiveResult.
 * The binding test reads private fields of the list fragment by reflection.
 */
package com.torvifen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvifen.JobTestBase;
import com.torvifen.home.ui.activity.DiscountCouponActivity;
import com.torvifen.home.ui.activity.ShangpinActivity;
import com.torvifen.home.ui.activity.WeiXinBindFunctionActivity;
import com.torvifen.managerclient.R;
import com.torvifen.model.ChatMessageItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The sales advisor's WeChat chats (list, chat, text and attachments, WeChat binding). */
public class WeChatChatJobTest extends JobTestBase {

	@Test
	public void chatFromTheListSendsTextAndAttachmentsThatTheNextReadShows() {
		// openChat picks the row by the customer's name, so the order of the list does not matter
		// here.
		Activity chat = openChat(openChatList("xsgw"), "陈志强");
		assertTrue(waitForText(chat, "请问凌风S5现在有什么优惠？"));
		assertTrue(waitForText(chat, "您好，本月购车可享置换补贴5000元"));
		// The notice stays hidden for a recent session; the next test checks the opposite case, a
		// session older than 48 hours, where it shows.
		assertEquals(View.GONE, chat.findViewById(R.id.notice).getVisibility());
		// Looks up the faces at 0 and 98 and the delete face, so a face table that is cut short at
		// either end fails here.
		assertTrue(((ReportChatPersonalActivity) chat).getFaceById(0) != null && ((ReportChatPersonalActivity) chat).getFaceById(98) != null && ((ReportChatPersonalActivity) chat).getFaceDelete() != null);

		EditText reply = (EditText) chat.findViewById(R.id.replay);
		reply.setText("欢迎周六到店");
		chat.findViewById(R.id.send).performClick();
		// The send only counts as done when the box is empty and the window also shows the text;
		// either condition alone could hold before the message reaches the list.
		assertTrue(waitUntil(() -> reply.length() == 0 && texts(chat.getWindow().getDecorView()).contains("欢迎周六到店")));

		// index2 must open the coupon picker and index6 the goods picker; attach checks which
		// screen each button starts.
		attach(chat, R.id.index2, DiscountCouponActivity.class, "保养工时8折券");
		attach(chat, R.id.index6, ShangpinActivity.class, "原厂脚垫");
		// A goods card shows its title, description and price on three lines.
		assertTrue(waitForText(chat, "原厂脚垫\n凌风S5专用全包围脚垫\n￥680"));

		// This second activity, built from the same intent, reads the conversation again, so the
		// checks below look at what was stored and not only at what the first screen drew.
		Activity reread = Robolectric.buildActivity(ReportChatPersonalActivity.class, chat.getIntent()).setup().get();
		assertTrue(waitForText(reread, "欢迎周六到店"));
		String shown = texts(reread.getWindow().getDecorView());
		assertTrue(shown.contains("保养工时8折券\n保养工时费8折"));
		assertTrue(shown.contains("原厂脚垫\n凌风S5专用全包围脚垫\n￥680"));
	}

	@Test
	public void emptyReplyAndASessionOlderThan48HoursAreRefused() {
		Activity list = openChatList("xsgw");
		Intent mainIntent = list.getIntent();
		Activity recent = openChat(list, "陈志强");
		assertTrue(waitForText(recent, "好的，周六我过来看看"));
		// Nothing was typed into the reply box, so send must stop at the toast.
		recent.findViewById(R.id.send).performClick();
		assertEquals("回复不能为空", ShadowToast.getTextOfLatestToast());

		// a customer silent for more than 48 hours can no longer be written to
		Activity again = open(mainIntent);
		again.findViewById(R.id.buttom_customer).performClick();
		Activity old = openChat(again, "林晓燕");
		assertTrue(waitForText(old, "X7的优惠还有吗？"));
		// For the old session the screen refuses in two ways: the notice is shown and the send
		// button is disabled.
		assertEquals(View.VISIBLE, old.findViewById(R.id.notice).getVisibility());
		assertFalse(old.findViewById(R.id.send).isEnabled());
	}

	@Test
	public void advisorWithoutBindingIsShownTheBindingScreen() {
		// Only the account differs from the other tests; the steps below expect the chat list to
		// be refused for it.
		Activity main = openChatList("xsgw2");
		assertTrue(waitUntil(() -> main.findViewById(R.id.chatmessagelistview) != null));
		// The fragment is found under this tag even though the tag is an activity's name; the tag
		// is used as it stands.
		Object list = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("SaleWorkBenchMainActivity");
		View banner = (View) field(list, "signView");
		// the list is refused; the binding state it asked for goes with the tap on the banner
		assertTrue(waitUntil(() -> banner.getVisibility() == View.VISIBLE && field(list, "bindReturn") != null));
		assertEquals(View.VISIBLE, main.findViewById(R.id.nodata_view).getVisibility());
		banner.performClick();
		// The binding screen is not opened by the click; it is taken from the intent the main
		// screen started and opened here.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WeiXinBindFunctionActivity.class.getName(), next.getComponent().getClassName());
		Activity bind = open(next);
		assertEquals("未绑定微信", ((TextView) bind.findViewById(R.id.history_text)).getText().toString());
		assertEquals(View.VISIBLE, bind.findViewById(R.id.layout_sign).getVisibility());
	}

	/**
	 * Returns the same main activity after the customer tab is tapped; later helpers look up the
	 * chat list inside it.
	 */
	private static Activity openChatList(String account) {
		Activity main = openMainScreen(account);
		main.findViewById(R.id.buttom_customer).performClick();
		return main;
	}

	/**
	 * Waits until the list holds more than two items, then looks up the row by name and opens the
	 * activity its click starts; an unknown name fails in position with an AssertionError.
	 */
	private static Activity openChat(Activity main, String name) {
		assertTrue(waitUntil(() -> main.findViewById(R.id.chatmessagelistview) != null
				&& ((ListView) main.findViewById(R.id.chatmessagelistview)).getCount() > 2));
		ListView list = (ListView) main.findViewById(R.id.chatmessagelistview);
		// Only the position decides the row; no row view is passed.
		list.performItemClick(null, position(list, name), 0);
		return open(shadowOf(main).getNextStartedActivity());
	}

	/** Picks the item of the attachment screen and hands its result back to the chat. */
	private static void attach(Activity chat, int button, Class<?> screen, String title) {
		chat.findViewById(R.id.select).performClick();
		// Runs the work the click posted on the main looper, so the attachment panel is set up
		// before its button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		chat.findViewById(button).performClick();
		// The for-result intent is kept because receiveResult below needs the same request intent
		// to match the result.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), pick.getComponent().getClassName());
		Activity picker = open(pick);
		ListView items = (ListView) picker.findViewById(R.id.callListView);
		// Waits for at least one item past the header views, so position does not search a list
		// that has not loaded yet.
		assertTrue(waitUntil(() -> items.getCount() > items.getHeaderViewsCount()));
		items.performItemClick(null, position(items, title), 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Positive button of the latest dialog; the pick only returns after this confirmation.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A finishing picker shows that it ended after the confirmation, so its result code and
		// intent can be read.
		assertTrue(picker.isFinishing());
		// Delivers the picker's result code and intent to the chat, matched to the original
		// request.
		shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertTrue(waitForText(chat, title));
	}

	/** The list position of the item that names or titles the text. */
	private static int position(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof ChatMessageItem ? text.equals(((ChatMessageItem) item).getName())
					: item != null && String.valueOf(titleOf(item)).equals(text)) {
				return i;
			}
		}
		throw new AssertionError("no item " + text);
	}

	/**
	 * getMethod finds only public methods, inherited ones included; if there is no such method, or
	 * the call fails, the result is null.
	 */
	private static Object titleOf(Object item) {
		try {
			return item.getClass().getMethod("getTitle").invoke(item);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/**
	 * getDeclaredField sees only fields declared on the object's own class, not on its
	 * superclasses; any reflective failure becomes an AssertionError, which keeps its cause.
	 */
	private static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
