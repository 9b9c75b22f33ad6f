/*
 * Stand-in for the map SDK's MapView. The map renderer is not rebuilt: this is a plain, empty
 * View that layouts can hold, and it gives the BaiduMap that keeps what the app sets on it.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Releases nothing, unlike the SDK's MapView, whose onDestroy frees the map.
	 */
	public void onDestroy() {
	}
}
