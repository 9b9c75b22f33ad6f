/*
 * Stand-in for the map SDK's BaiduMap, the map shown by a MapView. Nothing is drawn (the map
 * renderer is not rebuilt); it keeps the map's centre the app moves it to, so that it can be read
 * back.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	private LatLng mapCenter;

	BaiduMap() {
	}

	public void setMyLocationConfigeration(MyLocationConfigeration configeration) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	/**
	 * Ignores the data, unlike the SDK, which moves the my-location marker when that layer is
	 * enabled.
	 */
	public void setMyLocationData(MyLocationData data) {
	}

	/** Moves the map's centre to the update's target (at once: nothing is animated). */
	public void animateMapStatus(MapStatusUpdate update) {
		this.mapCenter = update.getTarget();
	}

	/** The map's centre as last set, or null if it was never moved. */
	public LatLng getMapCenter() {
		return mapCenter;
	}
}
