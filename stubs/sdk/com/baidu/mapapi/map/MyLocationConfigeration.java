/*
 * Stand-in for the map SDK's MyLocationConfigeration: how the map shows the "my location" layer
 * (mode, whether it shows direction, the marker). It keeps what it is given.
 */
package com.baidu.mapapi.map;

public class MyLocationConfigeration {

	public enum LocationMode {
		NORMAL
	}

	private final LocationMode locationMode;
	private final boolean enableDirection;
	private final BitmapDescriptor customMarker;

	public MyLocationConfigeration(LocationMode locationMode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = locationMode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}

	public LocationMode getLocationMode() {
		return locationMode;
	}

	public boolean isEnableDirection() {
		return enableDirection;
	}

	public BitmapDescriptor getCustomMarker() {
		return customMarker;
	}
}
