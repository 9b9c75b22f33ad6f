/*
 * Creates and upgrades the local SQLite file "cst.sqlite" at schema version 1 through Android's
 * SQLiteOpenHelper callbacks. On first open onCreate builds eleven tables, each guarded by IF NOT
 * EXISTS, so running it again over existing tables does nothing. When the stored version is lower
 * than the version here, onUpgrade drops those same eleven tables and then calls onCreate. Any
 * version bump therefore deletes every stored row instead of migrating it. The usersetting and
 * newfunction columns have the same names as the int fields of CSTUserSetting.
 */
package com.torvifen.managerclient.sqlitedatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CSTSQLiteDateBaseOpenHelper extends SQLiteOpenHelper {
	/**
	 * Database file name; changing it makes the helper open a new, empty file and leaves the old
	 * data where it was.
	 */
	private static final String name = "cst.sqlite";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have the
	 * file, and onUpgrade here wipes all tables.
	 */
	private static final int version = 1;

	/**
	 * The null factory selects the default cursor; the file is only opened or created on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public CSTSQLiteDateBaseOpenHelper(Context context) {
		super(context, name, null, version);
	}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.e("DBOpenHelper","DBOpenHelperDBOpenHelperonCreate");

			// SQLite does not enforce varchar lengths, so the sizes in these definitions do not
			// cut off longer values.
			db.execSQL("CREATE TABLE IF NOT EXISTS " +
					"serviceguestList (id integer primary key autoincrement, userID varchar(60), friendID varchar(60), regdate varchar(100)," +
					"name varchar(60),xubao varchar(160), regtype varchar(30), baoyang varchar(60),chepai varchar(30),friendiconpath varchar(160))");
			db.execSQL("CREATE TABLE IF NOT EXISTS " +
					"broadcastmessage (id integer primary key autoincrement, userID varchar(30),messageType varchar(30),hasRead varchar(10),notifactionId integer)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " +
					"chatMessageList (id integer primary key autoincrement, userID varchar(30),hasRead varchar(10),friendID varchar(30),count integer)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " +
					"serviceChatMessageList (id integer primary key autoincrement, userID varchar(30),hasRead varchar(10),friendID varchar(30),count integer)");

			// The isnewMessage, issound and isshake columns, and the newfunction columns below,
			// store the int flags that CSTUserSetting holds in memory.
			db.execSQL("CREATE TABLE IF NOT EXISTS " +
					"usersetting(id integer primary key autoincrement,userID varchar(30),isfirstin varchar(10),feedbacktime varchar(60),isnewMessage integer,issound integer,isshake integer)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " +
					"newfunction(id integer primary key autoincrement,userID varchar(30),guestrevisit integer,revisittimefirstin integer,onefirstin integer,twofirstin integer,threefirstin integer)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " +
					"userinfo(id integer primary key autoincrement,userID varchar(30),uuid varchar(60))");
			db.execSQL("CREATE TABLE IF NOT EXISTS " +
					"usericon(id integer primary key autoincrement,userID varchar(30),usericonurl varchar(300),isfix integer)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " +
					"userremark(id integer primary key autoincrement,userID varchar(30),friendID varchar(60),remark varchar(400))");
			db.execSQL("CREATE TABLE IF NOT EXISTS " +
					"usercomplainremark(id integer primary key autoincrement,userID varchar(30),friendID varchar(60),remark varchar(400))");
			db.execSQL("CREATE TABLE IF NOT EXISTS " +
					"userrescue(id integer primary key autoincrement,userID varchar(30),friendID varchar(60),remark varchar(400))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.e("DBOpenHelper","onUpgradeonUpgradeonUpgradeonUpgrade");

			// The drop order does not matter because no table declares foreign keys.
			db.execSQL("DROP TABLE IF EXISTS serviceguestList");
			db.execSQL("DROP TABLE IF EXISTS broadcastmessage");
			db.execSQL("DROP TABLE IF EXISTS chatMessageList");
			db.execSQL("DROP TABLE IF EXISTS serviceChatMessageList");
			db.execSQL("DROP TABLE IF EXISTS usersetting");
			db.execSQL("DROP TABLE IF EXISTS newfunction");
			db.execSQL("DROP TABLE IF EXISTS userinfo");
			db.execSQL("DROP TABLE IF EXISTS usericon");
			db.execSQL("DROP TABLE IF EXISTS userremark");
			db.execSQL("DROP TABLE IF EXISTS usercomplainremark");
			db.execSQL("DROP TABLE IF EXISTS userrescue");
			// Rebuilds the schema after the drops; without this call the database would have no
			// tables after an upgrade.
			onCreate(db);
	}

}
