/*
 * Stand-in for the location SDK's BDLocation: one position fix, as LocationClient (also a
 * stand-in) hands it to its listeners.
 */
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private float radius;
	private String addrStr;

	public BDLocation(double latitude, double longitude, float radius, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	/** Address of the fix; null, since the stand-in does no reverse geocoding. */
	public String getAddrStr() {
		return addrStr;
	}
}
