/*
 * Stand-in for the location SDK's LocationClientOption. It keeps the options it is given; the
 * stand-in LocationClient uses the scan span (repeat interval) only.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	private boolean openGps;
	private String coorType;
	private int scanSpan;
	private boolean isNeedAddress;
	private LocationMode locationMode;

	/**
	 * Kept and never read: no GPS is switched on, unlike the SDK, where this lets positioning use
	 * GPS.
	 */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes while the client runs; below 1000 means one fix only. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	int getScanSpan() {
		return scanSpan;
	}
}
