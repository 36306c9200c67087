/*
 * Shared base for sensor listeners. The constructor looks up the default sensor of the given type,
 * registerSensor and unregisterSensor attach and detach this listener, and subclasses call
 * lcdWakeUp to post MSG_LCD_WAKEUP to the service's main handler. The delay rate and the handler
 * can both be changed after construction.
 */
package com.almero.app.autowakeup.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.almero.app.autowakeup.conf.Values;

public abstract class SensorBase implements SensorEventListener
{
    protected final SensorManager mSensorManager;
    
    private final Sensor mSensor;
    /**
     * Holds a SensorManager delay constant, SENSOR_DELAY_FASTEST to SENSOR_DELAY_NORMAL.
     */
    private int mRateUs = SensorManager.SENSOR_DELAY_NORMAL;
    
    protected final Context mContext;
    private int mSensorType;
    private boolean mSensorRegistered;
    private Handler mServiceMainHandler;
    
    public SensorBase(Context context, int type, Handler mainHandler)
    {
      mContext = context;
      mSensorType = type;
      setServiceMainHandler(mainHandler);
      
      mSensorManager = ((SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE));
      // getDefaultSensor returns null when the device has no sensor of this type.
      mSensor = mSensorManager.getDefaultSensor(mSensorType);
    }
    
    public void registerSensor()
    {
      // The flag only records that this method was called. It is set before the manager call, and
      // registerListener's boolean result is not checked.
      mSensorRegistered = true;
      mSensorManager.registerListener(this, mSensor, mRateUs);
    }
    
    public void unregisterSensor()
    {
      mSensorRegistered = false;
      // Removing this listener detaches it from every sensor it was registered on.
      mSensorManager.unregisterListener(this);
    }
    
    public boolean isSensorRegistered()
    {
      return mSensorRegistered;
    }
    
    protected void setDelayRate(int delayUs)
    {
      // Values outside SENSOR_DELAY_FASTEST to SENSOR_DELAY_NORMAL are silently ignored. A new
      // rate applies only at the next registerSensor().
      if ((delayUs < SensorManager.SENSOR_DELAY_FASTEST) || (delayUs > SensorManager.SENSOR_DELAY_NORMAL)) {
        return;
      }
      mRateUs = delayUs;
    }
    
    public Handler getServiceMainHandler()
    {
      return mServiceMainHandler;
    }
    
    public void setServiceMainHandler(Handler mainHandler)
    {
      mServiceMainHandler = mainHandler;
    }
    
    protected void lcdWakeUp()
    {
      // MSG_LCD_WAKEUP asks the service's main handler to wake the screen. A handler must have
      // been set, or this throws.
      getServiceMainHandler().sendEmptyMessage(Values.MSG_LCD_WAKEUP);
    }
    
    protected void lcdWakeUp(int mode)
    {
      // obtainMessage takes a pooled Message with this handler as its target, so sendMessage
      // delivers it back there. arg1 carries the mode.
      Message msg = getServiceMainHandler().obtainMessage(Values.MSG_LCD_WAKEUP);
      msg.arg1 = mode;
      getServiceMainHandler().sendMessage(msg);
    }
}
