package com.braranix.android.maps.stuff;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Host adjustment, not app code: the platform's registerListener returns false for a sensor the
 * device lacks (a null sensor), and the activities read that to choose between the rotation vector
 * and the accelerometer with the magnetometer; Robolectric's returns true. Registered in
 * robolectric.properties.
 */
@Implements(SensorManager.class)
public class ShadowPlatformSensorManager extends ShadowSensorManager {

	@Implementation
	@Override
	protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
		return sensor != null && super.registerListener(listener, sensor, rate);
	}
}
