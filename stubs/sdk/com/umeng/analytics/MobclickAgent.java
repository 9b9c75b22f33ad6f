/*
 * Stand-in for the analytics SDK's MobclickAgent (page and event statistics sent to an outside
 * analytics service). That service is not rebuilt: every call the app makes is accepted and does
 * nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
