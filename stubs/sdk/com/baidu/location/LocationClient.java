/*
 * Stand-in for the location SDK's LocationClient. There is no positioning: after start() it
 * delivers to its registered listeners, on the main thread, a BDLocation at the position the
 * system property cst.location gives as "latitude,longitude" (unset: Shanghai, People's Square,
 * 31.230416,121.473701), and again every scan span (LocationClientOption.setScanSpan, 1000 ms or
 * more) until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final double DEFAULT_LATITUDE = 31.230416;
	private static final double DEFAULT_LONGITUDE = 121.473701;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (option.getScanSpan() >= 1000) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {
		ServiceContextProvider.setServiceContext(context.getApplicationContext());
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	static BDLocation currentLocation() {
		double latitude = DEFAULT_LATITUDE;
		double longitude = DEFAULT_LONGITUDE;
		String setting = System.getProperty("cst.location");
		if (setting != null && setting.contains(",")) {
			String[] parts = setting.split(",");
			latitude = Double.parseDouble(parts[0].trim());
			longitude = Double.parseDouble(parts[1].trim());
		}
		// Radius is always 0 and the address null, even after setIsNeedAddress(true), where the
		// SDK gives an accuracy and, when asked, an address.
		return new BDLocation(latitude, longitude, 0f, null);
	}
}
