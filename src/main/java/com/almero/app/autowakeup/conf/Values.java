/*
 * Holds switches and shared constants: debug flags, a sleep interval, brightness options, intent
 * actions and extras, handler message codes and a display limit for notification items. Two
 * mutable static booleans, me and showing, are shared across the process, and their accessors
 * guard each with its own lock.
 */
package com.almero.app.autowakeup.conf;

public class Values
{
	//	-- Debugging Process --
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_SVC = false;
    public static final boolean DEBUG_VIEW = false;
    public static final boolean IS_LOGGING = false;
    /**
     * The only debug flag that is not final, so it can change at run time.
     */
    public static boolean START_LOGGING = false;
   
    //	-- Variables
    public static final String TAG = "AutoWakeup";
    public static final long INTV_SLEEP = 7000;
    
    public static final int FIXED_BRIGHTNESS_LEVEL = 50;
    public static final boolean USING_FIXED_BRIGHTNESS = false;
    public static final boolean USING_AUTO_BRIGHTNESS = false;

    //	-- LID setting
    public static final String LID_STATE_ACTION = "android.intent.action.LID_STATE";
    public static final int    TYPE_AUTOWAKEUP  = 25;

    public static final String SHUTDOWN_ACTION = "com.almero.app.autowakeup.stop";
    public static final String STARTUP_ACTION = "com.almero.app.autowakeup.start";
    public static final String V_PROTECTION_ACTION = "com.almero.pps.dms.hold.set_enable";
    public static final String V_PRO_EXTRA = "SET_DMS_LOCK_ENABLE";
    public static final int V_PRO_UNLOCKED = 0;
    public static final int V_PRO_LOCKED = 1;
    public static final String START_SERVICE_ACTION = "autowakeup.intent.start.service";
    public static final String STOP_SERVICE_ACTION = "autowakeup.intent.stop.service";
    public static final String TIMER_WAKEUP_ACTION = "com.almero.app.autowakeup.action.wakeup";

    public static final int MSG_LCD_WAKEUP = 1;
    public static final int MSG_SCREEN_OFF = 2;
    public static final int MSG_SCREEN_ON  = 3;
    public static final int MSG_GOTOSLEEP = 4;
    public static final int MSG_UNREG_DELAYED = 5;
    public static final int MSG_NOTILIST = 6;
    
    /**
     * Equals one more than the largest message code above, MSG_NOTILIST = 6.
     */
    public static final int MSG_MAX = 7;

    // 알림항목 최대 표시개수
    public static final int MAX_DISPLAY_NOTI_ITEMS = 5;

    public static final String GOTOSLEEP_ON_EXTRA = "useractivity"; 

    public static final float MAX_UNLOCK_DISTANCE = 140.6f;
    
    public static final String CLEAR_NOTI_ACTION = "com.almero.app.autowakeup.action.clearnoti";
    public static final String CLEAR_NOTI_ID_EXTRA = "clearnoti_id";
    public static final String CLEAR_NOTI_TAG_EXTRA = "clearnoti_tag";
    public static final String CLEAR_NOTI_PKG_EXTRA = "clearnoti_pkg";
  
    public static final String INTENT_NAME_NOTILIST = "com.almero.app.autowakeup.noti_list";
        
    /**
     * Separate locks, so access to me never waits on access to showing.
     */
    private static final Object syncMe = new Object();
    private static final Object syncShowing = new Object();
    public static boolean me = false;
    public static boolean showing = false;
    
    public static boolean getMe() {
        // Reads under the same lock that setMe writes under, so a value set on another thread is
        // seen here.
        synchronized (Values.syncMe) {
            return me;
        }
    }

    public static void setMe(boolean me) {
        synchronized (Values.syncMe) {
            Values.me = me;
        }
    }
    public static boolean getShowing() {
        synchronized (Values.syncShowing) {
            return showing;
        }
    }

    public static void setShowing(boolean showing) {
        synchronized (Values.syncShowing) {
            Values.showing = showing;
        }
    }
}
