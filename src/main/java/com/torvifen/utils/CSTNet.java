/*
 * Reads two facts for callers: whether and how the device is connected, and the logged-in user's
 * id from the default SharedPreferences. Both methods are static and keep no state.
 */
package com.torvifen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

public class CSTNet {

	/**
	 * 当前网络类型：0 无网络，1 WIFI，2 手机网络，其它连接为 ConnectivityManager 给出的类型。
	 * ConnectivityManager.TYPE_MOBILE 本身是 0，所以手机网络另记为 2，调用处只拿结果与 0 比较。
	 */
	public static int getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, so both cases return
		// 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return 2;
		}
		return info.getType();
	}

	/**
	 * 登录用户的ID：登录时写入默认SharedPreferences的 "id"，未登录时为 0。
	 */
	public static int getUserID(Context context) {
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(context);
		String id = sprefs.getString("id", "");
		if (id.equals("")) {
			return 0;
		}
		// Precondition: the stored "id" must be a decimal integer; any other text makes parseInt
		// throw NumberFormatException.
		return Integer.parseInt(id);
	}
}
