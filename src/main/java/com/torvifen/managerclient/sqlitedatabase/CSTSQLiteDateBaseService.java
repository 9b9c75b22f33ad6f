/*
 * Wraps the app's SQLite tables behind one shared instance. Every read and write gets the database
 * from openHelper inside a method synchronized on that instance, so calls from different threads
 * run one at a time. The public remark and chat methods only choose a table name and delegate to
 * private helpers, so the table names joined into SQL are always fixed strings from this class.
 * Per-account data is keyed by userID. The settings and newfunction methods create a missing row
 * before or instead of updating it.
 */
package com.torvifen.managerclient.sqlitedatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvifen.model.CSTUserSetting;

/**
 * 本地数据库的读写，全应用一个实例。表由 CSTSQLiteDateBaseOpenHelper 建，每行按 userID 区分登录的账号。
 * closeDatabase() 之后再调用任何方法会重新打开数据库。
 */
public class CSTSQLiteDateBaseService {
	/**
	 * Created on the first getInstance call; later calls ignore their context argument.
	 */
	private static CSTSQLiteDateBaseService dateBaseService = null;
	private CSTSQLiteDateBaseOpenHelper openHelper;

	private CSTSQLiteDateBaseService(Context context) {
		// Keeps only the application context, so the helper never holds on to an Activity passed
		// in by a caller.
		openHelper = new CSTSQLiteDateBaseOpenHelper(context.getApplicationContext());
	}

	public static synchronized CSTSQLiteDateBaseService getInstance(Context context) {
		if (dateBaseService == null) {
			dateBaseService = new CSTSQLiteDateBaseService(context);
		}
		return dateBaseService;
	}

	public synchronized void closeDatabase() {
		// Closes the connection for every caller at once, because all callers share this single
		// instance.
		openHelper.close();
	}

	// ---------- 备注：userremark 客户备注，usercomplainremark 投诉备注，userrescue 救援备注 ----------
	// 没有备注时返回 ""，调用处据此决定 set（新增）还是 update（修改）。

	public String getSerivceUserRemark(String userID, String friendID) {
		return getRemark("userremark", userID, friendID);
	}

	public void setSerivceUserRemark(String userID, String friendID, String remark) {
		setRemark("userremark", userID, friendID, remark);
	}

	public void updateSerivceUserRemark(String userID, String friendID, String remark) {
		updateRemark("userremark", userID, friendID, remark);
	}

	public String getSerivceComplainRemark(String userID, String friendID) {
		return getRemark("usercomplainremark", userID, friendID);
	}

	public void setSerivceComplainRemark(String userID, String friendID, String remark) {
		setRemark("usercomplainremark", userID, friendID, remark);
	}

	public void updateSerivceComplainRemark(String userID, String friendID, String remark) {
		updateRemark("usercomplainremark", userID, friendID, remark);
	}

	public String getRescueRemark(String userID, String friendID) {
		return getRemark("userrescue", userID, friendID);
	}

	public void setRescueRemark(String userID, String friendID, String remark) {
		setRemark("userrescue", userID, friendID, remark);
	}

	public void updateRescueRemark(String userID, String friendID, String remark) {
		updateRemark("userrescue", userID, friendID, remark);
	}

	private synchronized String getRemark(String table, String userID, String friendID) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// Rows are only ever inserted by setRemark, so one user and friend pair can have several;
		// ordering by id descending returns the newest. A stored NULL remark comes back as null,
		// not "".
		Cursor cursor = db.rawQuery("select remark from " + table + " where userID=? and friendID=? order by id desc limit 1",
				new String[] { userID, friendID });
		String remark = "";
		if (cursor.moveToFirst()) {
			remark = cursor.getString(0);
		}
		cursor.close();
		return remark;
	}

	/**
	 * Always adds a row, even when the pair already has a remark; getRemark then reads the newest
	 * one.
	 */
	private synchronized void setRemark(String table, String userID, String friendID, String remark) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.execSQL("insert into " + table + " (userID, friendID, remark) values (?, ?, ?)",
				new Object[] { userID, friendID, remark });
	}

	private synchronized void updateRemark(String table, String userID, String friendID, String remark) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// Rewrites every row for the pair. If no row matches, nothing changes, which is why
		// callers must use set after get returned "".
		db.execSQL("update " + table + " set remark=? where userID=? and friendID=?",
				new Object[] { remark, userID, friendID });
	}

	// ---------- 聊天未读：chatMessageList 销售微信，serviceChatMessageList 售后微信 ----------

	/**
	 * 与 friendID 的销售微信聊天全部标为已读，未读数清零。
	 */
	public void updateChatOneAllRead(String userID, String friendID) {
		setAllRead("chatMessageList", userID, friendID);
	}

	/**
	 * 与 friendID 的售后微信聊天全部标为已读，未读数清零。
	 */
	public void updateSerivceChatOneAllRead(String userID, String friendID) {
		setAllRead("serviceChatMessageList", userID, friendID);
	}

	private synchronized void setAllRead(String table, String userID, String friendID) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// hasRead is stored as the text '1'; if no rows match, the statement has no effect.
		db.execSQL("update " + table + " set hasRead='1', count=0 where userID=? and friendID=?",
				new Object[] { userID, friendID });
	}

	// ---------- 用户信息 ----------

	/**
	 * 该账号在本机的 uuid（登录时生成并保存，推送注册和退出登录时发给服务器），没有时返回 ""。
	 */
	public synchronized String getUserInfo(String userID) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select uuid from userinfo where userID=?", new String[] { userID });
		String uuid = "";
		// A NULL uuid column still gives "", so callers only need to compare against "".
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			uuid = cursor.getString(0);
		}
		cursor.close();
		return uuid;
	}

	/**
	 * 保存该账号的 uuid，每个账号一行。
	 */
	public synchronized void setUserInfo(String userID, String uuid) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// The check and the write happen inside one synchronized method, so callers going through
		// this instance keep one row per account.
		if (hasRow(db, "userinfo", userID)) {
			db.execSQL("update userinfo set uuid=? where userID=?", new Object[] { uuid, userID });
		} else {
			db.execSQL("insert into userinfo (userID, uuid) values (?, ?)", new Object[] { userID, uuid });
		}
	}

	// ---------- 用户设置 usersetting ----------

	/**
	 * 账号第一次进入主界面时建立它的设置行，已有则不动。
	 */
	public synchronized void setUserSetting(String userID, String feedbacktime) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// Unlike updateUserSetting, this leaves the feedbacktime of an existing row unchanged.
		if (!hasRow(db, "usersetting", userID)) {
			insertUserSetting(db, userID, feedbacktime);
		}
	}

	/**
	 * 保存意见反馈里欢迎语的时间。
	 */
	public synchronized void updateUserSetting(String userID, String feedbacktime) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// A missing row is created with every notice switch on, so this call also works as
		// first-time setup.
		if (hasRow(db, "usersetting", userID)) {
			db.execSQL("update usersetting set feedbacktime=? where userID=?", new Object[] { feedbacktime, userID });
		} else {
			insertUserSetting(db, userID, feedbacktime);
		}
	}

	/**
	 * 意见反馈欢迎语的时间，没有时返回 ""。
	 */
	public synchronized String getUserFeedBackTime(String userID) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select feedbacktime from usersetting where userID=?", new String[] { userID });
		String feedbacktime = "";
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			feedbacktime = cursor.getString(0);
		}
		cursor.close();
		return feedbacktime;
	}

	/**
	 * 消息提醒设置：新消息通知、声音、震动，1 开 0 关；账号还没有设置行时都是开。
	 */
	public synchronized CSTUserSetting getUserNotice(String userID) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select isnewMessage, issound, isshake from usersetting where userID=?", new String[] { userID });
		CSTUserSetting setting = new CSTUserSetting();
		// The defaults are set before reading, so an account without a row gets every switch on,
		// the same values insertUserSetting stores.
		setting.setIsnewMessage(1);
		setting.setIssound(1);
		setting.setIsshake(1);
		if (cursor.moveToFirst()) {
			setting.setIsnewMessage(cursor.getInt(0));
			setting.setIssound(cursor.getInt(1));
			setting.setIsshake(cursor.getInt(2));
		}
		cursor.close();
		return setting;
	}

	public synchronized void updateUserNotice(String userID, int isnewMessage, int issound, int isshake) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// Inserting first guarantees the update below finds a row; the placeholder feedbacktime ""
		// stays until updateUserSetting changes it.
		if (!hasRow(db, "usersetting", userID)) {
			insertUserSetting(db, userID, "");
		}
		db.execSQL("update usersetting set isnewMessage=?, issound=?, isshake=? where userID=?",
				new Object[] { isnewMessage, issound, isshake, userID });
	}

	// 新建的设置行：提醒、声音、震动都开
	private void insertUserSetting(SQLiteDatabase db, String userID, String feedbacktime) {
		// Not synchronized itself; it is only called from synchronized methods that already hold
		// the instance lock.
		db.execSQL("insert into usersetting (userID, feedbacktime, isnewMessage, issound, isshake) values (?, ?, 1, 1, 1)",
				new Object[] { userID, feedbacktime });
	}

	// ---------- 新功能提示 newfunction：0 未看过（显示“新”标记），1 已看过 ----------

	/**
	 * 账号还没有记录时各项都是 0。
	 */
	public synchronized CSTUserSetting getNewfunction(String userID) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select guestrevisit, revisittimefirstin, onefirstin, twofirstin, threefirstin from newfunction where userID=?",
				new String[] { userID });
		CSTUserSetting setting = new CSTUserSetting();
		if (cursor.moveToFirst()) {
			setting.setGuestrevisit(cursor.getInt(0));
			setting.setRevisittimefirstin(cursor.getInt(1));
			setting.setOnefirstin(cursor.getInt(2));
			setting.setTwofirstin(cursor.getInt(3));
			setting.setThreefirstin(cursor.getInt(4));
		}
		cursor.close();
		return setting;
	}

	/**
	 * name 是 newfunction 的列名（如 "guestrevisit"）。
	 */
	public synchronized void updateNewfunction(String userID, String name, int value) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// name is used as a column key, so it must be an existing column of newfunction.
		values.put(name, value);
		// update returns the number of rows changed, and 0 means the account has no row yet, so
		// the same value plus userID is inserted. Example: the first call with "guestrevisit" and
		// 1 inserts a row, and a second call updates that row.
		if (db.update("newfunction", values, "userID=?", new String[] { userID }) == 0) {
			values.put("userID", userID);
			db.insert("newfunction", null, values);
		}
	}

	private boolean hasRow(SQLiteDatabase db, String table, String userID) {
		// Expects both usersetting and userinfo to have an id column. Not synchronized, so it is
		// only called while the caller holds the instance lock.
		Cursor cursor = db.rawQuery("select id from " + table + " where userID=?", new String[] { userID });
		boolean has = cursor.moveToFirst();
		cursor.close();
		return has;
	}
}
