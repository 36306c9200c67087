package com.almero.app.autowakeup.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

public abstract class SensorBase implements SensorEventListener
{
    protected final SensorManager mSensorManager;
    
    private final Sensor mSensor;
    /**
     * Holds a SensorManager delay constant from 0 to 3, where 3 is SENSOR_DELAY_NORMAL.
     */
    private int mRateUs = 3;
    
    protected final Context mContext;
    private int mSensorType;
    private boolean mSensorRegistered;
    private Handler mServiceMainHandler;
    
    public SensorBase(Context context, int type, Handler mainHandler)
    {
      mContext = context;
      mSensorType = type;
      setServiceMainHandler(mainHandler);
      
      mSensorManager = ((SensorManager)mContext.getSystemService("sensor"));
      mSensor = mSensorManager.getDefaultSensor(mSensorType);
    }
    
    public void registerSensor()
    {
      // Set whether or not registration succeeds.
      mSensorRegistered = true;
      mSensorManager.registerListener(this, mSensor, mRateUs);
    }
    
    public void unregisterSensor()
    {
      mSensorRegistered = false;
      // Removes this listener from every sensor it was registered on.
      mSensorManager.unregisterListener(this);
    }
    
    public boolean isSensorRegistered()
    {
      return mSensorRegistered;
    }
    
    protected void setDelayRate(int delayUs)
    {
      // Values outside 0 to 3 are silently ignored. A new rate applies only at the next
      // registerSensor().
      if ((delayUs < 0) || (delayUs > 3)) {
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
      // Message 1 asks the service's main handler to wake the screen. A handler must have been
      // set, or this throws.
      getServiceMainHandler().sendEmptyMessage(1);
    }
    
    protected void lcdWakeUp(int mode)
    {
      Message msg = getServiceMainHandler().obtainMessage(1);
      msg.arg1 = mode;
      getServiceMainHandler().sendMessage(msg);
    }
}
