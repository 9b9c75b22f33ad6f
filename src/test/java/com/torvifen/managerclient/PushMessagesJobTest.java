/*
 * Drives the app's push handling by broadcasting to the application's own package: action 10001
 * with a JSON payload whose messageType picks the handling, and action 10002 with a client id.
 * Before each test every listed screen's static isForeground flag is set false and the signed-in
 * ids go into the default preferences. push then stores the role, clears notifications and started
 * activities, and broadcasts, so notification() and getNextStartedActivity see only that push. The
 * NOTIFIED and OPENED tables pair a role and type with the expected screen, and loops replay them.
 * Other tests read the local unread counts and the chat pages.
 */
package com.torvifen.managerclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.torvifen.JobTestBase;
import com.torvifen.chat.CSTNotification;
import com.torvifen.chat.ReportChatPersonalActivity;
import com.torvifen.chat.YeWuChatMessageListActivity;
import com.torvifen.chat.YeWuChatPersonalActivity;
import com.torvifen.managerclient.sqlitedatabase.CSTSQLiteDateBaseOpenHelper;
import com.torvifen.model.ChatMessageItem;
import com.torvifen.utils.Netlibrary;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Pushes reach PushReceiver as broadcasts (int action 10001, byte[] payload with
 * messageType): a notification that opens the type's screen, or the screen itself, for the roles
 * the receiver checks; a chat push clears that guest's unread count; 10002 registers the client id.
 */
public class PushMessagesJobTest extends JobTestBase {

	// role, messageType, the screen the notification opens, its text
	private static final String[] NOTIFIED = {
			"6 driveAppointment saleworkbench.SaleWorkBenchDriveAppointActivity 您收到1条试驾预约！",
			"17 driveAppointment saleworkbench.SuperSaleWorkBenchDriveAppointActivity 您收到1条试驾预约！",
			"6 buyCarPirceEnquiry saleworkbench.SaleWorkBenchPriceEnquiryActivity 您收到1条购车询价！",
			"17 buyCarPirceEnquiry saleworkbench.SuperSaleWorkBenchPriceEnquiryActivity 您收到1条购车询价！",
			"6 robSellUser datasale.SaleManagerQiangCustomListActivity 有1个新的客户，快去抢吧！",
			"10 robAfterUser datasale.SaQiangCustomListActivity 有1个新的客户，快去抢吧！",
			"6 sellNewUser home.SaleWorkBenchMainActivity 您有一位新的客户！",
			"10 afterNewUser home.SAWorkBenchMainActivity 您有一位新的客户！",
			"9 repairAppointment serviceworkbench.ServiceWorkBenchRepairAppointActivity 您有1条新的养修预约！",
			"16 repairAppointment serviceworkbench.ServiceWorkBenchRepairAppointActivity 您有1条新的养修预约！",
			"17 repairAppointment serviceworkbench.SuperSaleWorkBenchRepairAppointActivity 您有1条新的养修预约！",
			"9 priceInsurance serviceworkbench.ServiceWorkBenchPriceInsuranceActivity 您有1条新的续保询价！",
			"15 priceInsurance home.XuBaoMainActivity 您有1条新的续保询价！",
			"17 priceInsurance serviceworkbench.SuperSaleWorkBenchPriceInsuranceActivity 您有1条新的续保询价！",
			"4 afterServiceTousu home.ui.activity.ComplainListActivity 您收到1条服务投诉！",
			"9 afterServiceTousu home.ui.activity.SAComplainListActivity 您收到1条服务投诉！",
			"1 receiveSellReport datasale.SaleReportHomeActivity 您收到昨日的销售报表！",
			"1 receiveAfterReport dataaftersale.AfterSaleReportHomeActivity 您收到昨日的售后报表！",
			"1 saleNotReport datasale.SaleReportHomeActivity 未收到昨日的销售报表！",
			"1 afterSaleNotReport dataaftersale.AfterSaleReportHomeActivity 未收到昨日的售后报表！",
			"14 afterSupport rescue.RescueMainActivity 您收到一条紧急救援！",
			"4 afterSupport dataaftersale.AfterSaleRescueActivity 您收到一条紧急救援！",
			"14 afterSupportCancel rescue.RescueMainActivity 您有一条紧急救援已被用户取消！",
			"14 afterSupportComment rescue.RescueMainActivity 您收到一条用户点评！",
			"15 feedBack chat.FeedBackChatActivity 张三给你发来一条意见反馈。",
			"18 systemMessage home.ui.activity.MyMessageActivity 收到一条新系统消息。",
			"3 chat chat.ReportChatPersonalActivity 张三发来一条消息。",
			"10 serviceChat chat.ReportChatPersonalActivity 张三发来一条消息。",
			"4 serviceChat serviceworkbench.ReportServiceChatPersonalActivity 张三发来一条消息。" };

	// role, messageType, the screen opened at once, one of its extras
	private static final String[] OPENED = {
			"6 guestWinner guest.TheWinnersActivity reporttype=xiaoshou",
			"9 aftersaleguestWinner guest.TheWinnersActivity reporttype=shouhou",
			"3 saleNotReport home.FixShouHouHuiBaoActivity reporttype=xiaoshou",
			"4 afterSaleNotReport home.FixShouHouHuiBaoActivity reporttype=shouhou",
			"3 commitSaleReport home.FixShouHouHuiBaoActivity reporttype=xiaoshou",
			"4 commitAfterSaleReport home.FixShouHouHuiBaoActivity reporttype=shouhou",
			"1 makeupSellReport home.ManagerMainActivity position=1",
			"1 makeupAfterReport home.ManagerMainActivity position=2",
			"6 revisit guest.GuestReturnVisitActivity count=3" };

	/**
	 * The payload's tail: it starts with a comma and closes the object, so push only prefixes the
	 * messageType member, and one tail serves every message type. The guest is 2001 and advisorid
	 * matches the stored id.
	 */
	private static final String FIELDS = ",\"uid\":\"2001\",\"id\":\"3001\",\"auid\":2001,\"fromid\":2001,\"advisorid\":1006,"
			+ "\"name\":\"张三\",\"content\":\"你好\",\"wxname\":\"张三\",\"wface\":\"\",\"tel\":\"13900000001\",\"username\":\"张三\","
			+ "\"status\":\"0\",\"isread\":\"0\",\"dateline\":\"2026-01-01 10:00\",\"addtime\":\"2026-01-01 10:00\","
			+ "\"lastInterflow\":1767232800,\"timestamp\":1767232800,\"reportdate\":1767232800,\"revisitcount\":\"3\"}";

	private Application app;
	private NotificationManager notices;

	@Before
	public void signedInAndInTheBackground() throws Exception {
		app = RuntimeEnvironment.getApplication();
		notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The stored id 1006 is the userID the unread rows are keyed by and the id extra the
		// feedback notification must carry.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("id", "1006").putString("aid", "1")
				.putString("advid", "1006").putString("mongoid", "m1006").commit();
		for (String screen : "home.SaleWorkBenchMainActivity home.SuperSaleWorkBenchMainActivity home.SAWorkBenchMainActivity "
				.concat("home.ServiceWorkBenchMainActivity home.SuperServiceWorkBenchMainActivity home.XuBaoMainActivity ")
				.concat("home.AfterSaleManagerMainActivity home.ManagerMainActivity rescue.RescueMainActivity ")
				.concat("datasale.SaleReportHomeActivity dataaftersale.AfterSaleReportHomeActivity chat.ReportChatPersonalActivity ")
				.concat("serviceworkbench.ReportServiceChatPersonalActivity chat.FeedBackChatActivity home.ui.activity.MyMessageActivity")
				.split(" ")) {
			// Each name gets the com.torvifen prefix; the flag is a public static field, so
			// setBoolean takes a null target, and a missing class or field makes setup throw.
			Class.forName("com.torvifen." + screen).getField("isForeground").setBoolean(null, false);
		}
	}

	private void push(String role, String messageType) {
		push(role, messageType, FIELDS);
	}

	private void push(String role, String messageType, String fields) {
		// The role is stored before the broadcast because the tables expect a different outcome by
		// role for the same messageType.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("rolecode", role).commit();
		// Clearing notifications and started activities first lets each loop step see only what
		// this push produced.
		notices.cancelAll();
		shadowOf(app).clearNextStartedActivities();
		Intent push = new Intent("com.igexin.sdk.action.managerclient").setPackage(app.getPackageName());
		push.putExtra("action", 10001);
		push.putExtra("payload", ("{\"messageType\":\"" + messageType + "\"" + fields).getBytes());
		app.sendBroadcast(push);
		waitUntil(() -> true);
	}

	/**
	 * Returns a count such as "0 notifications" unless exactly one is shown. Otherwise it returns
	 * the class name of the activity its content intent starts, a space, then title and text
	 * joined by a slash.
	 */
	private String notification() {
		List<Notification> all = shadowOf(notices).getAllNotifications();
		if (all.size() != 1) {
			return all.size() + " notifications";
		}
		Notification n = all.get(0);
		String text = n.extras.getCharSequence(Notification.EXTRA_TITLE) + "/" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
		return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName() + " " + text;
	}

	private SQLiteDatabase localDatabase() {
		return new CSTSQLiteDateBaseOpenHelper(app).getWritableDatabase();
	}

	/**
	 * Reads the count column as a string, so an integer 0 comes back as "0"; the row is picked by
	 * the fixed user 1006 and the given guest.
	 */
	private String unread(String table, String guest) {
		Cursor c = localDatabase().rawQuery("select count from " + table + " where userID='1006' and friendID=?", new String[] { guest });
		c.moveToFirst();
		String n = c.getString(0);
		c.close();
		return n;
	}

	@Test
	public void aPushUpdatesTheOpenMainScreenOrNotifiesAndTheClientIdIsRegistered() throws Exception {
		Intent main = signIn("xsgw", "123456");
		ActivityController<? extends Activity> screen = controller(main);
		push("6", "buyCarPirceEnquiry");
		// With the main screen open, a price enquiry shows its new-message badge and posts no
		// notification.
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.sale_new_message_count).getVisibility());
		assertEquals(0, shadowOf(notices).getAllNotifications().size());

		// After pause, a chat push notifies instead, and the count of 3 inserted for guest 2001 is
		// reset to 0.
		screen.pause();
		localDatabase().execSQL("insert into chatMessageList (userID, hasRead, friendID, count) values ('1006', '0', '2001', 3)");
		push("6", "chat");
		assertEquals("com.torvifen.chat.ReportChatPersonalActivity 张三发来一条消息。/你好", notification());
		assertEquals("0", unread("chatMessageList", "2001"));

		Intent register = new Intent("com.igexin.sdk.action.managerclient").setPackage(app.getPackageName());
		register.putExtra("action", 10002);
		register.putExtra("clientid", "cid-5-xsgw");
		app.sendBroadcast(register);
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("username", "xsgw"));
		p.add(new BasicNameValuePair("password", "123456"));
		// The login reply is polled until its data carries the registered client id; a failed post
		// or a reply without data counts as not yet.
		assertTrue(waitUntil(() -> {
			try {
				return "cid-5-xsgw".equals(JSON.parseObject(Netlibrary.PostData2Url(
						"http://203.0.113.10/5/index.php?mod=account&code=login", p)).getJSONObject("data").getString("clientid"));
			} catch (Exception e) {
				return false;
			}
		}));
	}

	@Test
	public void eachTypeNotifiesWithTheScreenOfTheRolesItChecks() {
		// Rows are split on spaces, so no field, the notification text included, may contain one.
		for (String c : NOTIFIED) {
			String[] f = c.split(" ");
			push(f[0], f[1]);
			String shown = notification();
			// The trailing space keeps one class name from passing as a prefix of a longer one;
			// the text is matched with contains since title and text are joined.
			assertTrue(c + " -> " + shown, shown.startsWith("com.torvifen." + f[2] + " ") && shown.contains(f[3]));
			PendingIntent opens = shadowOf(notices).getAllNotifications().get(0).contentIntent;
			// Android 12 and later refuse, for targetSdk 31 and up, a PendingIntent that says neither
			// mutable nor immutable; Robolectric does not, so the flag is asserted
			assertTrue(c, shadowOf(opens).isImmutable());
			// The feedback notification must carry the stored id 1006 as its id extra.
			if (f[1].equals("feedBack")) {
				assertEquals(c, "1006", shadowOf(opens).getSavedIntent().getStringExtra("id"));
			}
		}
	}

	@Test
	public void someTypesOpenTheirScreenAtOnce() {
		for (String c : OPENED) {
			String[] f = c.split(" ");
			push(f[0], f[1]);
			Intent opened = shadowOf(app).getNextStartedActivity();
			// Each row ends with one key=value pair; String.valueOf makes int and string extras
			// compare alike, so position=1 matches an int 1.
			String[] extra = f[3].split("=");
			assertEquals(c, "com.torvifen." + f[2], opened.getComponent().getClassName());
			assertEquals(c, extra[1], String.valueOf(opened.getExtras().get(extra[0])));
		}
	}

	@Test
	public void aBusinessChatPushOpensTheBusinessChatsWhereASentMessageShowsOnTheNextRead() {
		// A business chat push starts the business chat list at once, with reporttype set, instead
		// of notifying.
		push("6", "businessChat");
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(YeWuChatMessageListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("xiaoshou", opened.getStringExtra("reporttype"));
		Activity list = Robolectric.buildActivity(YeWuChatMessageListActivity.class, opened).setup().get();
		assertTrue(waitForText(list, "孙浩\n好的，我安排工位"));
		((ListView) list.findViewById(R.id.chatmessagelistview)).performItemClick(null, 1, 1);
		// The click on list position 1 must have started the thread screen, which is then built
		// from that intent.
		Intent thread = shadowOf(list).getNextStartedActivity();
		assertEquals(YeWuChatPersonalActivity.class.getName(), thread.getComponent().getClassName());
		Activity chat = Robolectric.buildActivity(YeWuChatPersonalActivity.class, thread).setup().get();
		assertTrue(waitForText(chat, "李国栋的车明天到店保养，麻烦安排一下"));
		EditText box = (EditText) chat.findViewById(R.id.et_sendmessage);
		chat.findViewById(R.id.listview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(chat).setCurrentFocus(box);
		box.setText("收到，明早送车");
		chat.findViewById(R.id.btn_send).performClick();
		// The box clears once the send is taken, and a fresh thread screen from the same intent
		// must then show the sent text.
		assertTrue(waitUntil(() -> box.length() == 0));
		assertTrue(waitForText(Robolectric.buildActivity(YeWuChatPersonalActivity.class, thread).setup().get(), "收到，明早送车"));
	}

	@Test
	public void aChatPushFromAnotherGuestIsNotifiedAndNotAddedToTheOpenChat() {
		push("6", "chat");
		// Opens the chat screen from the first push's notification intent.
		Activity chat = open(shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent());
		// Replacing "2001," changes only the numeric auid and fromid, since the quoted uid and id
		// end in a quote; the content changes too.
		push("6", "chat", FIELDS.replace("2001,", "2002,").replace("你好", "在吗"));
		assertEquals("com.torvifen.chat.ReportChatPersonalActivity 张三发来一条消息。/在吗", notification());
		// The new message must be notified above and absent from the open chat's view text.
		assertFalse(texts(chat.getWindow().getDecorView()).contains("在吗"));
	}

	@Test
	public void aPostedChatNotificationIsTheOneCancelled() {
		// Builds the notification helper directly, posts one chat notification and cancels it
		// through the same instance.
		CSTNotification notice = new CSTNotification(app, "1006", "chat");
		notice.showNotification(new ChatMessageItem(), null, "张三", "你好", "chat", ReportChatPersonalActivity.class);
		assertEquals(1, shadowOf(notices).getAllNotifications().size());
		notice.cancelNotification();
		assertEquals(0, shadowOf(notices).getAllNotifications().size());
	}

	@Test
	public void aServiceChatClearsItsOwnCountAndOtherRolesGetNothing() {
		localDatabase().execSQL("insert into chatMessageList (userID, hasRead, friendID, count) values ('1006', '0', '2001', 3)");
		localDatabase().execSQL("insert into serviceChatMessageList (userID, hasRead, friendID, count) values ('1006', '0', '2001', 2)");
		// Both tables hold a count for guest 2001; a service chat for role 10 must clear only the
		// service table's, leaving the chat table's 3.
		push("10", "serviceChat");
		assertEquals("0", unread("serviceChatMessageList", "2001"));
		assertEquals("3", unread("chatMessageList", "2001"));

		// Role and type pairs found in neither table, each of which must post no notification and
		// start no screen.
		for (String c : new String[] { "18 buyCarPirceEnquiry", "6 robAfterUser", "1 chat", "6 afterSupport", "4 revisit" }) {
			String[] f = c.split(" ");
			push(f[0], f[1]);
			assertEquals(c, "0 notifications", notification());
			assertNull(c, shadowOf(app).getNextStartedActivity());
		}
	}
}
