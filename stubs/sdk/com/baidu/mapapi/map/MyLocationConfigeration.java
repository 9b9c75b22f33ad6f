/*
 * Stand-in for the map SDK's MyLocationConfigeration: how the map shows the "my location" layer
 * (mode, whether it shows direction, the marker). The map is not drawn, so it keeps nothing.
 */
package com.baidu.mapapi.map;

public class MyLocationConfigeration {

	public enum LocationMode {
		NORMAL
	}

	public MyLocationConfigeration(LocationMode locationMode, boolean enableDirection, BitmapDescriptor customMarker) {
	}
}
