/*
 * Schedules, repeats and cancels an elapsed-realtime wakeup alarm that broadcasts an intent with a
 * given action, Values.TIMER_WAKEUP_ACTION by default. The context and PendingIntent are static,
 * so each construction replaces them for every instance. start, startAndRepeat and stop then act
 * on the most recently built intent.
 */
package com.almero.app.autowakeup.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.almero.app.autowakeup.conf.Values;

public class AutoWakeupAlarm {
  
  /**
   * Five minutes. TEST_INTV_MILLIS is ten seconds.
   */
  public static final long DEFAULT_INTV_MILLIS = 300000L;
  public static final long TEST_INTV_MILLIS = 10000L;
  public static final int DEFAULT_REQ_CODE = 1004;
  
  private static Context mContext = null;
  private static PendingIntent mPendingIntent = null;
  
  public AutoWakeupAlarm(Context baseContext){
    mContext = baseContext;
    setPendingIntent(Values.TIMER_WAKEUP_ACTION);
  }
  
  public AutoWakeupAlarm(Context baseContext, String actionName){
    mContext = baseContext;
    setPendingIntent(actionName);
  }
  
  private void setPendingIntent(String actionName){
    Intent intent = new Intent();
    intent.setAction(actionName);
    // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with this request code and a matching
    // intent before creating the new one.
    mPendingIntent = PendingIntent.getBroadcast(mContext, DEFAULT_REQ_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
  }
  
  public void start(long alarmMillis){
    if(validation()){
      AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE); 
      am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                                           + alarmMillis, mPendingIntent);
    }
  }
  
  public void startAndRepeat(long alarmMillis){
    if(validation()){
      AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE); 
      // The first broadcast comes alarmMillis from now and then about every alarmMillis, since
      // inexact repeats may be shifted by the system. For example, 300000 gives roughly
      // five-minute intervals.
      am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                                           + alarmMillis, alarmMillis, mPendingIntent);
    }
  }
  
  public void stop(){
    if(validation()){
      AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
      am.cancel(mPendingIntent);
    }
  }
  
  private boolean validation(){
    return mContext != null && mPendingIntent != null;
  }
}
