/*
 * Stand-in for the map SDK's BaiduMap, the map shown by a MapView. Nothing is drawn (the map
 * renderer is not rebuilt); it keeps what the app hands in so that it can be read back: the
 * "my location" layer's configuration, whether it is on, its data, and the map's centre.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	private MyLocationConfigeration myLocationConfigeration;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private LatLng mapCenter;

	BaiduMap() {
	}

	public void setMyLocationConfigeration(MyLocationConfigeration configeration) {
		this.myLocationConfigeration = configeration;
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		this.myLocationData = data;
	}

	/** Moves the map's centre to the update's target (at once: nothing is animated). */
	public void animateMapStatus(MapStatusUpdate update) {
		this.mapCenter = update.getTarget();
	}

	public MyLocationConfigeration getMyLocationConfigeration() {
		return myLocationConfigeration;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public MyLocationData getMyLocationData() {
		return myLocationData;
	}

	/** The map's centre as last set, or null if it was never moved. */
	public LatLng getMapCenter() {
		return mapCenter;
	}
}
