/*
 * Wakes the screen when the proximity reading goes from zero to a positive value more than three
 * seconds after the previous reading. It logs every event and keeps the last timestamp and value
 * between events.
 */
package com.almero.app.autowakeup.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Handler;
import android.util.Log;

import com.almero.app.autowakeup.conf.Values;

public class ProximitySensor extends SensorBase{
  /**
   * Three seconds in microseconds. It is compared with the nanosecond timestamp gap divided by
   * 1000.
   */
  private static final long GAP = 3000000L;
  private long time;
  private float value;
  
  public ProximitySensor(Context context, Handler mainHandler) {
    super(context, Sensor.TYPE_PROXIMITY, mainHandler);
  }
  
  public void onAccuracyChanged(Sensor sensor, int accuracy)
  {
    Log.e(Values.TAG, "onAccuracyChanged");
    
    Log.d(Values.TAG, "    >>>> sensor = " + sensor.toString());
    Log.d(Values.TAG, "    >>>> accuracy = " + accuracy);
  }
  
  public void onSensorChanged(SensorEvent event)
  {
    Log.e(Values.TAG, "onSensorChanged");
    
    Log.d(Values.TAG, "    >>>> event.timestamp = " + event.timestamp);
    for (int i = 0; i < event.values.length; i++) {
      Log.d(Values.TAG, "    >>>> event.values[" + i + "] = " + event.values[i]);
    }
    long oldTime = this.time;
    this.time = event.timestamp;
    float oldValue = this.value;
    this.value = event.values[0];
    // oldTime is 0 only before the first event, so that event never wakes the screen. For example,
    // readings at 1e9 ns and then 5e9 ns give 4,000,000, which is greater than GAP.
    if ((this.value > 0.0D) && (oldValue == 0.0D) && ((this.time - oldTime) / 1000L > GAP) && (oldTime != 0)) {
      lcdWakeUp();
    }
  }
}
