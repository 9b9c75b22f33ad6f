/*
 * Stand-in for the map SDK's MapStatusUpdate: a change of the map's centre, made by
 * MapStatusUpdateFactory.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	private final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}

	/** The centre this update moves the map to. */
	public LatLng getTarget() {
		return target;
	}
}
