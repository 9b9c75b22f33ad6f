/*
 * Stand-in for the location SDK's BDLocationListener: receives the fixes LocationClient (a
 * stand-in) delivers.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
