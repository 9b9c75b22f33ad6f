/*
 * Collects named int constants that callers compare against to tell outcomes apart; the class has
 * only static final fields and no behaviour.
 */
package com.torvifen.model;

public final class StateCode {
	/**
	 * Codes run from 0 to 32 with 11 and 17 unused, and no two share a value, so each can be
	 * matched on its own; a new code must take an unused number.
	 */
	public static final int WHAT_COMPANY = 0;
	public static final int WHAT_DETAIL = 1;
	public static final int WHAT_WEATHER = 2;
	public static final int WHAT_ERROR = 3;
	public static final int WHAT_SUCCESS = 4;
	public static final int WHAT_UPDATE = 5;
	public static final int UPDATE=6;
	public static final int UPDATE_ERROR=7;
	public static final int WHAT_SENDSUCCESS = 8;
	public static final int SUBMIT_SUCCEED = 9;
	public static final int WHAT_COMMIT=10;
	public static final int WHAT_CHATLISTSUCCESS=12;
	public static final int SORT_SUCCESS=13;
	public static final int WHAT_SERVICEGUESTLISTSUCCESS=14;
	public static final int WHAT_SERIVCECHATLISTSUCCESS=15;
	public static final int WHAT_FIXRECORDSUCCESS=16;
	public static final int NOUPDATE=18;
	public static final int WHAT_BAOJIAHUAYUSUCCESS=19;
	public static final int PERSONCODELIST_SUCCESS=20;
	public static final int NODATA=21;
	public static final int WHAT_DELETESUCCESS=22;
	public static final int WHAT_RECREATSUCCESS=23;
	public static final int WHAT_CREATCODESUCCESS=24;
	public static final int WHAT_USECODESUCCESS=25;
	public static final int WHAT_CARNOHEADERSUCCESS=26;
	public static final int WHAT_CLEARSUCCESS=27;
	public static final int WHAT_LOGOUTSUCCESS=28;
	public static final int EXCEPTION_ERROR=29;
	public static final int EXCEPTION_EXTENDS=30;
	public static final int CONTACTS_ADD = 31;
	public static final int CONTACTS_MODIFY = 32;
	/**
	 * This one is not a state code: 3600000 is 60 minutes × 60 seconds × 1000 milliseconds, one
	 * hour in milliseconds, and it collides with no code above.
	 */
	public static final int MILLISOFHOUR= 3600000;
}
