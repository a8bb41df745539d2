/*
 * Watches accelerometer readings and asks the activity to refresh when the phone is shaken hard
 * enough, at most once in each two-second interval.
 */
package uk.co.senab.blueNotify.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Refreshes an FPlusListActivity's list when the phone is shaken.
 */
final class ShakeListener implements SensorEventListener {

	private static final float SHAKE_ACCELERATION = 2.5f * SensorManager.GRAVITY_EARTH;
	private static final long SHAKE_INTERVAL = 2000L;

	private final FPlusListActivity activity;
	private long lastShake;

	ShakeListener(FPlusListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		long now = System.currentTimeMillis();
		// Squared magnitude is compared with the squared threshold, which avoids a square root:
		// 2.5 × 9.81 ≈ 24.5 m/s², about 601 squared. A phone at rest reads about 9.81, or 96
		// squared, so it never triggers. lastShake starts at 0, so the first shake always passes
		// the interval test.
		if (x * x + y * y + z * z > SHAKE_ACCELERATION * SHAKE_ACCELERATION && now - lastShake > SHAKE_INTERVAL) {
			lastShake = now;
			activity.startRefresh();
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
