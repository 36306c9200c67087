/*
 * Posts and removes the app's ongoing status notification through NotificationManager.
 * showOnNotification posts it under ID 1 with no tag, and the other two methods take notifications
 * down.
 */
package com.almero.app.autowakeup.service;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.almero.app.autowakeup.R;

public class AutoWakeupOnNotification {
  private final Context mContext;
  private final int ID = 1;
  private NotificationManager mNotificationManager;
  
  public AutoWakeupOnNotification(Context context){
    mContext = context;
    mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
  }
  
  public void showOnNotification(){
    if(mContext != null && mNotificationManager != null){
      // Ongoing notifications cannot be swiped away, so a removal method must be called.
      NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
              .setSmallIcon(R.drawable.notification_icon)
              .setContentTitle("AutoWakeup")
              .setContentText("Service is running!!")
              .setOngoing(true);
      mNotificationManager.notify(ID, builder.build());
    }
  }
  
  public void dismissNotification(){
    if(mNotificationManager != null){
      // Cancels every notification this app has posted, not only ID 1.
      mNotificationManager.cancelAll();
    }
  }
  
  public void clearNotification(int id, String tag){
    if(mNotificationManager != null){
      // A tagged notification matches only its tag and id together, so clearNotification(1, null)
      // removes the one posted above.
      if(tag != null){
        mNotificationManager.cancel(tag, id);
      }
      else{
        mNotificationManager.cancel(id);
      }      
    }
  }
}
