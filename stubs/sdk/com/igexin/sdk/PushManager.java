/*
 * Stand-in for the push SDK's PushManager. The push service is not rebuilt: initialize does
 * nothing. Pushes reach PushReceiver as broadcasts (action "com.igexin.sdk.action.managerclient")
 * whose extras hold int "action" 10001 and byte[] "payload".
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
	}
}
