/*
 * Detects shaking from the accelerometer. The constructor registers the listener at once, and
 * onSensorChanged then samples readings at most once per UPTATE_INTERVAL_TIME. For each sample it
 * turns the change since the previous sample into a speed, and calls onShack when that speed
 * reaches SPEED_SHRESHOLD. lastX, lastY, lastZ and lastUpdateTime carry state between events, and
 * stop() must be called to unregister.
 */
package com.torvifen.operation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：创建后即监听加速度传感器，两次采样间的加速度变化够快时回调 OnShackListener.onShack()。
 * 不用时调用 stop()。
 */
public class ShakeListener implements SensorEventListener {
	// 速度阈值，摇动速度达到这个值时算一次摇晃
	private static final int SPEED_SHRESHOLD = 3000;
	// 两次检测的最短间隔，毫秒
	private static final int UPTATE_INTERVAL_TIME = 70;
	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShackListener onShackListener;
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime;

	/**
	 * Registration happens in the constructor; if the device has no accelerometer, sensor stays
	 * null and no events ever arrive.
	 */
	public ShakeListener(Context c) {
		start(c);
	}

	private void start(Context c) {
		sensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShackListener(OnShackListener listener) {
		onShackListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// Events closer than 70 ms to the last accepted one are dropped without updating the
		// stored axes.
		if (timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = currentUpdateTime;

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;

		// Change magnitude divided by the elapsed milliseconds, times 10000. Example: a change of
		// 21 over 70 ms gives 21 / 70 * 10000 = 3000, which triggers; a change of 2.1 gives 300,
		// which does not. On the first event lastUpdateTime is 0, so the interval is huge and the
		// speed is near zero.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		if (speed >= SPEED_SHRESHOLD && onShackListener != null) {
			onShackListener.onShack();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShackListener {
		public void onShack();
	}
}
