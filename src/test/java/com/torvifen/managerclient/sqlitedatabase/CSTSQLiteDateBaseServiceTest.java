/*
 * Checks the database service on a fresh app in every test, covering four kinds of record. Remarks
 * are keyed by account, guest and kind. Chat unread counts are kept per guest in two tables. Each
 * account has one uuid, and notice switches start on. Raw SQL through CSTSQLiteDateBaseOpenHelper
 * seeds rows and reads them back, so the service's writes are checked in the tables themselves.
 */
package com.torvifen.managerclient.sqlitedatabase;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvifen.JobTestBase;
import com.torvifen.model.CSTUserSetting;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local records the screens read back: remarks, chat unread counts, the account's uuid, notice switches. */
@RunWith(RobolectricTestRunner.class)
public class CSTSQLiteDateBaseServiceTest {
	private Application app;
	private CSTSQLiteDateBaseService db;

	@Before
	public void freshInstance() throws Exception {
		// Reset before getInstance, so each test gets the service over a clean state.
		JobTestBase.freshState();
		app = RuntimeEnvironment.getApplication();
		db = CSTSQLiteDateBaseService.getInstance(app);
	}

	@Test
	public void remarkIsSavedReadAndUpdatedPerAccountGuestAndKind() {
		// the remark screens insert when they read "" and update otherwise
		assertEquals("", db.getSerivceUserRemark("7", "g1"));
		// The quotes in the text check that it is stored unchanged, since a quote ends an SQL
		// string literal.
		db.setSerivceUserRemark("7", "g1", "客户说'再看看'");
		assertEquals("客户说'再看看'", db.getSerivceUserRemark("7", "g1"));
		db.updateSerivceUserRemark("7", "g1", "已试驾");
		assertEquals("已试驾", db.getSerivceUserRemark("7", "g1"));

		// Another guest, another account, and another remark kind for the same pair all read "",
		// so the key is all three.
		assertEquals("", db.getSerivceUserRemark("7", "g2"));
		assertEquals("", db.getSerivceUserRemark("8", "g1"));
		assertEquals("", db.getSerivceComplainRemark("7", "g1"));
		db.setRescueRemark("7", "g1", "拖车到店");
		assertEquals("拖车到店", db.getRescueRemark("7", "g1"));
		// Saving a rescue remark leaves the service-user remark for the same pair untouched.
		assertEquals("已试驾", db.getSerivceUserRemark("7", "g1"));
	}

	@Test
	public void openingAChatClearsOnlyThatGuestsUnreadCount() {
		SQLiteDatabase raw = new CSTSQLiteDateBaseOpenHelper(app).getWritableDatabase();
		// Seeded raw with hasRead '0' and a count per guest.
		raw.execSQL("insert into chatMessageList (userID, hasRead, friendID, count) values ('7', '0', 'g1', 3)");
		raw.execSQL("insert into chatMessageList (userID, hasRead, friendID, count) values ('7', '0', 'g2', 2)");
		raw.execSQL("insert into serviceChatMessageList (userID, hasRead, friendID, count) values ('7', '0', 'g1', 4)");

		db.updateChatOneAllRead("7", "g1");
		// Read as hasRead/count. g1 becomes 1/0, while g2 in the same table and g1 in the service
		// table keep theirs.
		assertEquals("1/0", unread(raw, "chatMessageList", "g1"));
		assertEquals("0/2", unread(raw, "chatMessageList", "g2"));
		assertEquals("0/4", unread(raw, "serviceChatMessageList", "g1"));

		db.updateSerivceChatOneAllRead("7", "g1");
		assertEquals("1/0", unread(raw, "serviceChatMessageList", "g1"));
	}

	@Test
	public void eachAccountKeepsOneUuidThroughSignOut() {
		// sign-in stores a new uuid only when it reads ""
		assertEquals("", db.getUserInfo("7"));
		db.setUserInfo("7", "u-1");
		db.setUserInfo("8", "u-2");
		// Calls after closeDatabase still succeed, so the service opens the database again when
		// needed.
		db.closeDatabase(); // sign-out closes it; the push receiver and the next sign-in read it again
		assertEquals("u-1", db.getUserInfo("7"));
		// Setting a uuid again replaces it; the count(*) below shows it updates the one row rather
		// than adding a second.
		db.setUserInfo("7", "u-3");
		assertEquals("u-3", db.getUserInfo("7"));
		assertEquals("u-2", db.getUserInfo("8"));
		Cursor c = new CSTSQLiteDateBaseOpenHelper(app).getReadableDatabase()
				.rawQuery("select count(*) from userinfo where userID='7'", null);
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
	}

	@Test
	public void noticeSwitchesStartOnAndKeepWhatTheUserSaved() {
		// An account with no saved row reads 111: new message, sound and shake all on.
		assertEquals("111", notice("7"));
		db.setUserSetting("7", ""); // every start of a main screen makes sure the row is there
		// The flags in order are new message, sound, shake.
		db.updateUserNotice("7", 1, 0, 0);
		// A second setUserSetting leaves the saved switches as they are, hence 100.
		db.setUserSetting("7", "");
		assertEquals("100", notice("7"));
		// The other account is still at its defaults.
		assertEquals("111", notice("8"));
	}

	private String notice(String userID) {
		CSTUserSetting s = db.getUserNotice(userID);
		// The leading "" makes + join the three values as text instead of adding them.
		return "" + s.getIsnewMessage() + s.getIssound() + s.getIsshake();
	}

	private String unread(SQLiteDatabase raw, String table, String friendID) {
		Cursor c = raw.rawQuery("select hasRead, count from " + table + " where userID='7' and friendID=?", new String[] { friendID });
		c.moveToFirst();
		// Gives "hasRead/count", for example "1/0" after clearing.
		String s = c.getString(0) + "/" + c.getInt(1);
		c.close();
		return s;
	}
}
