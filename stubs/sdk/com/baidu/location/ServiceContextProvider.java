/*
 * Stand-in for the location SDK's ServiceContextProvider: gives CompassSensor the context to reach
 * the sensor service. It holds the application context of the last LocationClient made.
 */
package com.baidu.location;

import android.content.Context;

class ServiceContextProvider {
	private static Context serviceContext;

	static Context getServiceContext() {
		return serviceContext;
	}

	static void setServiceContext(Context context) {
		serviceContext = context;
	}
}
