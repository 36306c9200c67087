/*
 * Static helpers for the service. They check device state (screen, encryption, SIM, calls, device
 * admins, keyguard), filter, log and sort notifications, and read the double-tap and background
 * settings. The state checks fetch a system service from the given Context. Most return false for
 * a null context, but isKeyguardSecure returns true. isDeviceEncrypted caches its answer in a
 * static field after the first call, so later property changes are not seen. Setting reads go
 * through SettingUtils, which calls isSystemBooted here to pick its source.
 */
package com.almero.app.autowakeup.conf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.almero.app.autowakeup.data.Noti;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Utils {
    private static final String TAG = "AutoWakeupUtils";
    private static final boolean DEBUG = Values.DEBUG;
    private static final boolean DEBUG_DETAIL = Values.DEBUG_SVC;
    /**
     * 0 means not yet checked, 1 encrypted, 2 not encrypted; only isDeviceEncrypted sets it.
     */
    private static int isEncrypted = 0;
    
    // 알림 항목에서 제외시킬 package name
    // com.android.systemui는 Status Bar 관련 package
    private static final String[] FILTERED_PKG_NAME = {
        "android",
        "com.android.systemui",
        "com.android.system"
    };
    
    public static void setPreference(Context context, String key, boolean value){
        // Each key gets its own preferences file named after the key, holding a single boolean
        // under that same key; commit writes synchronously.
        SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean isLCDOn(Context context) {
        if(context == null) return false;
        
        final PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }
    
    public static boolean isDeviceEncrypted() {
        if(isEncrypted != 0) {  
          return (isEncrypted == 1);
        }
        final String ENCRYPTED = "encrypted";
        // Counts as encrypted only when ro.crypto.state is "encrypted" and vold.decrypt is "1";
        // any other combination caches 2.
        String encryptState = SystemProperties.get("ro.crypto.state", "unsupported");
        if ( (encryptState != null) && 
             (encryptState.equals(ENCRYPTED))) {
            encryptState = SystemProperties.get("vold.decrypt");
            if(encryptState != null && (encryptState.equals("1"))) {
                if (DEBUG) Log.d(TAG, "ENCRYPTED true");
                isEncrypted = 1;
                return true;
            }
        }
        isEncrypted = 2;
        if (DEBUG) Log.d(TAG, "ENCRYPTED false");
        return false;
    }

    public static boolean isSimOk(Context context) {
        if(context == null) return false;
        
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
        int simState = tm.getSimState();
        
        // Permanently disabled, I/O error, network locked, PIN and PUK states report false; ready
        // and every other state, including absent or unknown, report true.
        switch(simState){
            case TelephonyManager.SIM_STATE_PERM_DISABLED:
            case TelephonyManager.SIM_STATE_CARD_IO_ERROR:
                return false;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                    return false;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                    return false;
            case TelephonyManager.SIM_STATE_READY:
            default:
                    return true;
        }
    }

    public static boolean isCallIdle(Context context) {
        if(context == null) return false;
        
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        
        return tm.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }
    
    public static boolean isMDM(Context context) {
        if(context == null) return false;
        
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if(dpm == null) return false;
        
        List<ComponentName> cn = dpm.getActiveAdmins();
        
        if(cn == null || cn.size() <= 0){
            return false;
        }else {
            // Matches by substring of each active admin's package name and returns true at the
            // first admin containing either fixed string.
            for(int i=0; cn.size()>i; i++){
                ComponentName cn1 = cn.get(i);
                if(cn1.getPackageName().contains("com.sktelecom.ssm_go") || 
                   cn1.getPackageName().contains("com.sds.mobile.mdm.client.MDMService"))
                    return true;
            }
        }
        
        return false;
    }

    /**
     * Excludes ongoing notifications, exact matches in FILTERED_PKG_NAME, and local-only ones.
     * info must not be null.
     */
    public static boolean isAvailableItem(StatusBarNotification info) {
        boolean isShow = false;
        if (!info.isOngoing()) {
            for (String filtered : FILTERED_PKG_NAME) {
                if (info.getPackageName().equals(filtered)) {
                    return isShow;
                }
            }
            if ((info.getNotification().flags & Notification.FLAG_LOCAL_ONLY) == 0) {
                isShow = true;
            }
        }
        return isShow;
    }
    
    public static void getNotificationDump(ArrayList<StatusBarNotification> sbnr) {
        if (DEBUG) {
            for (StatusBarNotification sbn : sbnr) {
                getNotificationDump(sbn);
            }
        }
    }

    /**
     * Logs nothing unless DEBUG is set; the detailed block also needs DEBUG_DETAIL.
     */
    public static void getNotificationDump(StatusBarNotification sbn) {
        if (DEBUG) {
            if (DEBUG_DETAIL) {
                Log.d(TAG, "===========================================");
                Log.d(TAG, "sbn" + sbn);
                Log.d(TAG, "[TICKER] = " + sbn.getNotification().tickerText);
                Log.d(TAG, "[PRIORITY] = " + sbn.getNotification().priority);
                Log.d(TAG, "[FLAGS] = " + sbn.getNotification().flags);

                // The [ICON] line logs true or false, meaning whether a content intent is set.
                boolean icon = sbn.getNotification().contentIntent != null;
                Log.d(TAG, "[ICON] <0 : not, 1 : included> = " + icon);

                Log.d(TAG, "[ONGOING] = " + sbn.isOngoing());
            }

            Log.d(TAG, "---------------------------------------------------");
            Log.d(TAG, "[PKG NAME] = " + sbn.getPackageName());
            Log.d(TAG, "[VISIBLE]= " + sbn.isClearable());
            Log.d(TAG, "[ID] = " + sbn.getId());
            Log.d(TAG, "[POST TIME] = " + sbn.getPostTime());
        }
    }

    public static final ArrayList<Noti> sortNotiList(ArrayList<Noti> notiList) {
        // Sorts in place and returns the same list object.
        Collections.sort(notiList, NotiComparator);
        
        return notiList;
    }
    
    private static final Comparator<Noti> NotiComparator  = new Comparator<Noti>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(Noti e1, Noti e2) {
            // Descending by post time: times 2000 and 1000 give -1, putting 2000 first; equal
            // times return 0 and, since Collections.sort is stable, keep their original order.
            if (e1.getPostTime() > e2.getPostTime()) {
                return -1;
            } else if(e1.getPostTime() < e2.getPostTime()) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Any value other than 1, including the -1 used when the property is unset, counts as off.
     */
    public static boolean isSecretSetting() {
        // 기본설정이 Off
        return SystemProperties.getInt("persist.sky.kg.issecret", -1) == 1;
    }
    
    public static boolean isKeyguardSecure(Context context) {
        // A null context is treated as a secure keyguard.
        if(context == null) return true;
        
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        
        return km.isKeyguardSecure();
    }
    
    public static boolean isTokTokSetting(Context context) {
        String key = "double_tap_off";
        // True only when double_tap_off reads "1"; the default "1" makes an absent setting true.
        return SettingUtils.getBoolean(context.getContentResolver(), key, "1", "1");
    }

    public static boolean isBgSetting(Context context) {
        String key = "autowakeupcolor";
        // Same rule for autowakeupcolor: true when it reads "1" or when the setting is absent.
        return SettingUtils.getBoolean(context.getContentResolver(), key, "1", "1");
    }
    
    public static boolean isSystemBooted() {
        // 시스템 부팅 이후에만 호출되므로 항상 true
        return true;
    }
    
  //현재 설정된 밝기 모드
    public static int isAutoBrightness(Context context) throws Settings.SettingNotFoundException {
        // Settings.System.getInt without a default throws SettingNotFoundException when the
        // setting is absent, here and in getScreenBrightnessSetting.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
    }
    
    //현재 설정된 화면 밝기 정도
    public static int getScreenBrightnessSetting(Context context) throws Settings.SettingNotFoundException {
        return Settings.System.getInt(context.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
    }
   
}
