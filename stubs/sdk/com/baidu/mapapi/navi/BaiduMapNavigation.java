/*
 * Stand-in for the map SDK's BaiduMapNavigation, which hands a navigation to the separate map app.
 * That app is another program and is not rebuilt, so the stand-in answers as on a device without
 * it: openBaiduMapNavi keeps the navigation it was given (readable through getLastNaviPara) and
 * throws BaiduMapAppNotSupportNaviException; getLatestBaiduMapApp does nothing.
 */
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {
	private static NaviPara lastNaviPara;

	public static void openBaiduMapNavi(NaviPara para, Context context) throws BaiduMapAppNotSupportNaviException {
		lastNaviPara = para;
		throw new BaiduMapAppNotSupportNaviException("map app not installed");
	}

	public static void getLatestBaiduMapApp(Context context) {
	}

	/** The navigation last handed to openBaiduMapNavi, or null. */
	public static NaviPara getLastNaviPara() {
		return lastNaviPara;
	}
}
