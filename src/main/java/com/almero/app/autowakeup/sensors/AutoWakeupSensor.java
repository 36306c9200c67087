/*
 * Listens to the Values.TYPE_AUTOWAKEUP sensor and wakes the screen when a reading's first value
 * exceeds 1.0, passing the second value as the mode.
 */
package com.almero.app.autowakeup.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Handler;
import android.util.Log;

import com.almero.app.autowakeup.conf.Values;

public class AutoWakeupSensor extends SensorBase {
	
	public AutoWakeupSensor(Context context, Handler mainHandler) {
		super(context, Values.TYPE_AUTOWAKEUP, mainHandler);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.values[0] > 1.0f) {
		      Log.e(Values.TAG, " ++ AutoWakeup :: onSensorChanged :: "+event.values[0]+", "+event.values[1]);
		      // The fractional part is dropped: values {2.0, 3.7} send mode 3 in arg1.
		      lcdWakeUp((int)event.values[1]);
		}
		
	}

}
