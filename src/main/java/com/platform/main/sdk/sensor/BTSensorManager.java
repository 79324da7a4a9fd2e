/*
 * Looks up the default accelerometer on every call and reports its name or vendor.
 */
package com.platform.main.sdk.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/** Names the device's accelerometer; "" when the device has none. */
public class BTSensorManager {
    /**
     * null when the service is unavailable; both getters then give "".
     */
    private SensorManager sensorManager;

    public BTSensorManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private Sensor accelerometer() {
        return sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public String getSensorName() {
        Sensor sensor = accelerometer();
        // The platform's sensor name text, as reported, or "" without an accelerometer.
        return sensor == null ? "" : sensor.getName();
    }

    public String getSensorVendor() {
        Sensor sensor = accelerometer();
        return sensor == null ? "" : sensor.getVendor();
    }
}
