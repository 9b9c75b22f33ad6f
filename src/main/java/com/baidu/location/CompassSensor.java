/*
 * Tracks the device's compass heading from the accelerometer and magnetometer. start() gets the
 * sensor service and registers for both sensors. onSensorChanged keeps the latest reading of each
 * and, once both exist, turns them into an azimuth in whole degrees, which getDeviceDirect
 * returns. stop() unregisters and clears the manager. The needDeviceDirect flag is only stored and
 * returned here.
 */
package com.baidu.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class CompassSensor implements SensorEventListener, SensorDirectListener {
    private static CompassSensor instance;
    /**
     * Static and shared by every caller. It stays 0 until the first successful rotation matrix and
     * keeps its last value after stop.
     */
    private static float deviceDirect;
    float[] accelerometerValues;
    float[] magnetometerValues;
    private boolean needDeviceDirect;
    SensorManager sensorManager;
    float[] rotationMatrix = new float[9];

    /**
     * Creates the single instance on the first call and returns that same object on later calls.
     */
    public static CompassSensor getInstance() {
        if (instance == null) {
            instance = new CompassSensor();
        }
        return instance;
    }

    public float getDeviceDirect() {
        return deviceDirect;
    }

    public boolean getIsNeedDeviceDirect() {
        return this.needDeviceDirect;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // The event's values array is kept by reference, not copied.
                accelerometerValues = event.values;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magnetometerValues = event.values;
                break;
        }
        // No heading is computed until each sensor has delivered at least one event.
        if (accelerometerValues != null && magnetometerValues != null) {
            float[] fs = new float[9];
            // When getRotationMatrix returns false, for example in free fall, the previous heading
            // is left unchanged.
            if (SensorManager.getRotationMatrix(fs, null, accelerometerValues, magnetometerValues)) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(fs, orientation);
                // Azimuth arrives in radians, so degrees span -180 to 180. For example, -90.4
                // becomes 269.6 and then floors to 269.
                deviceDirect = (float) Math.toDegrees(orientation[0]);
                // Normalize the azimuth into [0, 360) whole degrees
                deviceDirect = deviceDirect >= 0.0F ? deviceDirect : deviceDirect + 360.0f;
                deviceDirect = (float) Math.floor(deviceDirect);
            }
        }
    }

    public void setIsNeedDeviceDirect(boolean isNeed) {
        this.needDeviceDirect = isNeed;
    }

    public synchronized void start() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) ServiceContextProvider.getServiceContext().getSystemService(Context.SENSOR_SERVICE);
        }
        // Calling start twice registers the same listener again.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public synchronized void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            // Clearing the manager makes the next start fetch it from the service context again.
            sensorManager = null;
        }
    }
}
