/*
 * Stand-in for the map SDK's NaviPara: start and end of a navigation, filled in by the app.
 */
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviPara {
	public LatLng startPoint;
	public String startName;
	public LatLng endPoint;
	public String endName;
}
