/*
 * Stand-in for the map SDK's BitmapDescriptor (a marker image). The map is not drawn, so it holds
 * nothing; the app only passes null for it.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
