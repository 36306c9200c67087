/*
 * Runs as a notification listener that shows an overlay of current notifications over the lock
 * screen and briefly lights the screen while the device is otherwise off. Broadcasts for screen on
 * and off, timer wakeup, battery, protection lock, logging and clear-notification are turned into
 * main-thread handler messages or direct calls. The Handler then serializes wakeups, the
 * auto-sleep timer, delayed sensor unregistration and delivery of the notification list. The view
 * manager reports user actions back through ServiceCallback, which unlocks, dismisses
 * notifications, or arms and cancels the sleep timer. Receivers and observers write flags such as
 * mLocked, mDeviceProvisioned, mVProtectionLocked and the two setting flags, and wakeupLCD reads
 * them when it decides whether to show anything.
 */
package com.almero.app.autowakeup.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.IWindowManager;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.almero.app.autowakeup.AutoWakeupViewManager;
import com.almero.app.autowakeup.conf.Utils;
import com.almero.app.autowakeup.conf.Values;
import com.almero.app.autowakeup.data.Noti;
import com.almero.app.autowakeup.logging.AWLog;
import com.almero.app.autowakeup.logging.AWLogData;
import com.almero.app.autowakeup.logging.AWLogging;
import com.almero.app.autowakeup.sensors.AutoWakeupSensor;
import com.almero.app.autowakeup.sensors.ProximitySensor;
import com.almero.app.autowakeup.sensors.SensorBase;

import java.text.DateFormat;
import java.util.ArrayList;

public class AutoWakeupService extends NotificationListenerService {
    private static final boolean BLOCK = false;
    private static final boolean TEMP_BLOCK_DESKCLOCK = false;
    private final long DELAYED_START_TIME_BY_NOTI_CHANGED = 500L;
    /**
     * Read by mayLcdTurningOn, where true counts as the screen being on; wakeupLCD clears it when
     * the start conditions fail.
     */
    private boolean tempDeskClockBlock;

    private BroadcastReceiver mReceiver;
    private PowerManager mPM;
    private PowerManager.WakeLock mWakeLock;
    private ContentObserver mDeviceProvisionedObserver;
    private ContentObserver mTokTokSettingObserver;
    private ContentObserver mBgSettingObserver;
    private PhoneStateListener mPhoneStateListener;
    private static final String SKYSETTING_AUTHORITY = "com.almero.apps.SkySetting.SkySettingsOracle";
    private static final String TOKTOK = "/double_tap_off";
    private static final String BG_SETTING = "/autowakeupcolor";
    private static final Uri SKYSETTING_TOKTOK_CONTENT_URI;
    private static final Uri SKYSETTING_BG_CONTENT_URI;
    /**
     * Checked first by preCheckStartCondition; refreshed by the provisioning observer until the
     * device reports provisioned.
     */
    private boolean mDeviceProvisioned;
    /**
     * Set from the V_PROTECTION_ACTION broadcast; while true, preCheckStartCondition refuses every
     * wakeup.
     */
    private boolean mVProtectionLocked;
    /**
     * True from screen off, or from a shown overlay, until unlock or the view reports it is gone;
     * setAutoSleep only arms the sleep timer while this is true.
     */
    private boolean mLocked;
    /**
     * Cached copies of the two settings, kept current by observers and pushed to the view manager
     * on each showAutoWakeup.
     */
    private boolean mEnabledTokTok;
    private boolean mEnabledBg;
    private AutoWakeupViewManager mViewManager;
    private SensorBase mSensor;
    /**
     * When true, setSensor builds a ProximitySensor instead, and wakeupLCD shows the overlay even
     * if the screen is already on.
     */
    private boolean IS_TEST = false;
    private ArrayList<String> mHistoryList;
    private AutoWakeupOnNotification mNoti;
    private AWLog mLog;
    private ArrayList<AWLogData> mLogDataList;
    private String mLogStartTime;

    /**
     * Values of the LOGGING_EXTRA extra read by controlLogging; a missing extra reads as 0 and is
     * ignored.
     */
    private static final int LOG_START = 1;
    private static final int LOG_STOP = 2;
    private static final int LOG_REPORT = 3;

    private static final int LID_STATE_UNKNOWN = 0;
    private static final int LID_STATE_OPENED = 1;
    private static final int LID_STATE_CLOSED = 2;
    private int mLidState = LID_STATE_UNKNOWN;

    /**
     * Milliseconds between making the overlay visible and the call that wakes the screen.
     */
    private static final long DELAYED_WAKEUP = 100;
    /**
     * Vibration length in milliseconds used by playVibrator.
     */
    private static final long VIB_INTV = 100;

    private static final long SENSOR_UNREG_DELAYED_INTV = 1000;

    /**
     * Extra keys of the REPORT_ACTION broadcast built by reportLog.
     */
    private static final String PROX_EXTRA = "prox_extra";
    private static final String ACCEL_EXTRA = "accel_extra";
    private static final String USER_EXTRA = "user_extra";
    private static final String HISTORY_EXTRA = "history_extra";
    private static final String TOTAL_EXTRA = "total_extra";
    private static final String LOGGING_EXTRA = "logging_extra";
    private static final String LOGGING_ACTION = "com.almero.app.autowakeup.log";
    private static final String REPORT_ACTION = "com.almero.app.autowakeup.report";
    /**
     * Bundle key that carries the notification list from the worker thread to the MSG_NOTILIST
     * handler case.
     */
    private static final String LIST_KEY = "list_key";
    private static final String CLEAR_NOTI_PERMISSION = "com.almero.app.autowakeup.permission.CLEAR_NOTI";

    /**
     * Handed to the view manager in onCreate so the overlay can drive the service; the three sleep
     * methods differ only in whether and when MSG_GOTOSLEEP is queued.
     */
    ServiceCallback mServiceCallback = new ServiceCallback() {
        public void unlock() {
            AutoWakeupService.this.unlock();
        }

        public void autoWakeupViewGone() {
            mLocked = false;
        }

        public void dismissNoti(String pkgName, String tag, int id) {
            deleteNoti(pkgName, tag, id);
        }

        // setAutoSleep with false only removes a pending MSG_GOTOSLEEP, so the screen stays on
        // until something rearms it.
        public void stopAutoSleep() {
            setAutoSleep(false, 0);
        }

        // Each call restarts the countdown, because setAutoSleep removes the earlier message
        // before queuing a new one.
        public void startAutoSleep() {
            setAutoSleep(true, Values.INTV_SLEEP);
        }

        // A zero delay queues MSG_GOTOSLEEP at once, but still only while mLocked is true.
        public void goToSleep() {
            setAutoSleep(true, 0);
        }

        public void userAction() {
            setUserAction();
        }

    };

    static {
        SKYSETTING_TOKTOK_CONTENT_URI = Uri.parse("content://" +
                SKYSETTING_AUTHORITY + TOKTOK);
        SKYSETTING_BG_CONTENT_URI = Uri.parse("content://" +
                SKYSETTING_AUTHORITY + BG_SETTING);
    }

    /**
     * Contract the overlay uses to call back into the service for unlocking, sleep control,
     * dismissing a notification and reporting user actions.
     */
    public interface ServiceCallback {
        public void unlock();
        public void startAutoSleep();
        public void stopAutoSleep();
        public void goToSleep();
        public void autoWakeupViewGone();
        public void dismissNoti(String pkgName, String tag, int id);
        public void userAction();
    }

    /**
     * Any pending MSG_GOTOSLEEP is removed first, so at most one is ever queued. Example:
     * startAutoSleep at t=0 and again at t=2s leaves one message, timed from the second call.
     */
    private void setAutoSleep(boolean onOff, long time) {
        Log.i(Values.TAG, "setAutoSleep("+ onOff + ", mLocked = "+ mLocked+")");
        mHandler.removeMessages(Values.MSG_GOTOSLEEP);
        if(onOff == true)
            if (mLocked)
                mHandler.sendEmptyMessageDelayed(Values.MSG_GOTOSLEEP, time);
    }

    /**
     * Clears mLocked before the keyguard call, so a later sleep request no longer arms the timer.
     */
    private void unlock() {
        mLocked = false;
        IWindowManager wm = WindowManagerGlobal.getWindowManagerService();
        try {
            if(wm != null) {
                // Only a locked and non-secure keyguard is dismissed; a secure one stays up and
                // the user still has to authenticate.
                if(wm.isKeyguardLocked() == true && wm.isKeyguardSecure(UserHandle.myUserId()) == false)
                    wm.dismissKeyguard(null, null);
            }
        } catch (RemoteException e) {
            // A failed window-manager call is only printed; the sleep timer is still cancelled and
            // the overlay is still hidden.
            e.printStackTrace();
        }
        setAutoSleep(false, 0);
        hideAutoWakeup();
    }

    @Override
    public void onCreate() {
        Log.i(Values.TAG, "onCreate");

        super.onCreate();
        mPM = (PowerManager) getSystemService(Context.POWER_SERVICE);
        setBroadcastReceiver();
        setCallStateListener();
        // No ACTION_SCREEN_OFF arrives for a screen that is already off at start, so the sensor is
        // registered here in that case.
        if(Utils.isLCDOn(this) == false)
            setSensor(true);

        mDeviceProvisioned = isDeviceProvisionedInSettingsDb();
        // The observer is only needed until provisioning completes; handleDeviceProvisioned
        // removes it afterwards.
        if (!mDeviceProvisioned)
            watchForDeviceProvisioning();

        mEnabledTokTok = Utils.isTokTokSetting(this);
        watchForTokTokSetting();
        mEnabledBg = Utils.isBgSetting(this);
        watchForBgSetting();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The view manager receives the callback and the current setting values before any wakeup
        // can show it.
        mViewManager = new AutoWakeupViewManager(this, wm, mServiceCallback);
        if(mViewManager != null) {
            mViewManager.setTokTok(mEnabledTokTok);
            mViewManager.setBgSetting(mEnabledBg);
        }
        // Creates the helper once and asks it to show its notification; cleanUpNotification
        // dismisses it and drops the reference.
        setNoti();
    }

    /**
     * Creates, registers and drops mSensor under the service's monitor. Turning on reuses an
     * existing sensor and registers it only if it is not already registered.
     */
    private void setSensor(boolean onOff) {
        Log.i(Values.TAG, "setSensor("+onOff+")");
        synchronized (this) {
            if(onOff == true) {
                // Cancels a pending delayed unregister, so a MSG_UNREG_DELAYED queued earlier
                // cannot remove a sensor that was just re-enabled.
                mHandler.removeMessages(Values.MSG_UNREG_DELAYED);
                if(mSensor == null) {
                    if(IS_TEST == true)
                        mSensor = new ProximitySensor(this, mHandler);
                    else
                        mSensor = new AutoWakeupSensor(this, mHandler);
                }
                if(mSensor.isSensorRegistered() == false)
                    mSensor.registerSensor();
            } else {
                // Turning off only acts once the screen reports on; while the screen is off the
                // sensor stays registered even if off is requested.
                if(Utils.isLCDOn(this) & mSensor != null) {
                    mSensor.unregisterSensor();
                    mSensor = null;
                }
            }
        }
    }

    /**
     * Only the off direction is handled: it queues MSG_UNREG_DELAYED, which the handler turns into
     * setSensor(false) after delaytime ms.
     */
    private void setSensorDelayed(boolean onOff, long delaytime) {
        if(onOff == false) {
             mHandler.sendEmptyMessageDelayed(Values.MSG_UNREG_DELAYED, delaytime);
        }
    }

    /**
     * One receiver instance serves every action; the clear-notification action is registered
     * separately so that it can require a permission.
     */
    private void setBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Values.TIMER_WAKEUP_ACTION);
        intentFilter.addAction(Values.V_PROTECTION_ACTION);
        intentFilter.addAction(Values.LID_STATE_ACTION);
        intentFilter.addAction(LOGGING_ACTION);

        mReceiver = new AutoWakeupReceiver();
        registerReceiver(mReceiver, intentFilter);
        // Only senders that hold the app's signature permission may cancel notifications.
        registerReceiver(mReceiver, new IntentFilter(Values.CLEAR_NOTI_ACTION),
                CLEAR_NOTI_PERMISSION, null);
    }

    /**
     * Creates one partial wake lock on first use. The isHeld checks keep at most one acquire
     * outstanding and never release a lock that is not held.
     */
    private void setWakelock(boolean lock) {
        if(mWakeLock == null)
            mWakeLock = mPM.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, Values.TAG);
        if(lock == true && mWakeLock.isHeld() == false)
            mWakeLock.acquire();
        else if(lock == false && mWakeLock.isHeld() == true)
            mWakeLock.release();
    }

    /**
     * A ringing or off-hook call cancels the sleep timer and hides the overlay one second later;
     * idle changes nothing here.
     */
    private void setCallStateListener() {
        TelephonyManager telManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        mPhoneStateListener = new PhoneStateListener() {
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    setAutoSleep(false, 0);
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            AutoWakeupService.this.hideAutoWakeup();
                        }
                    }, 1000);
                    break;
                default:
                    break;
                }

                super.onCallStateChanged(state, incomingNumber);
            }
        };
        telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void cleanUpCallStateListener() {
        if (mPhoneStateListener != null) {
            TelephonyManager telManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            // LISTEN_NONE stops further call-state callbacks to this listener before the reference
            // is dropped.
            telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mPhoneStateListener = null;
        }
    }

    private void setNoti() {
        if(mNoti == null)
            mNoti = new AutoWakeupOnNotification(this);
        mNoti.showOnNotification();
    }

    /**
     * Delegates to NotificationListenerService so the system can still bind this service as a
     * listener.
     */
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    public void onDestroy() {
        Log.i(Values.TAG, "onDestroy");
        cleanUpAll();
        super.onDestroy();
    }

    private void cleanUpNotification() {
        if (mNoti != null) {
            mNoti.dismissNotification();
            mNoti = null;
        }
    }

    /**
     * Removes every message code from 1 up to MSG_MAX - 1, the same range handleMessage logs.
     */
    private void cleanUpHandlerMsg() {
        if (mHandler != null) {
            for (int i = 1; i < Values.MSG_MAX; i++) {
                mHandler.removeMessages(i);
            }
        }
    }

    private void cleanUpReceiver() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void cleanUpSensor() {
        // setSensor(false) keeps the sensor while the screen is off; the service's end does not.
        if (mSensor != null) {
            mSensor.unregisterSensor();
            mSensor = null;
        }
    }

    /**
     * Releases, in order, the three content observers, the view manager, sensor, notification,
     * queued handler messages, broadcast receivers and call listener.
     */
    private void cleanUpAll() {
        if (mDeviceProvisionedObserver != null) {
            getContentResolver().unregisterContentObserver(mDeviceProvisionedObserver);
            mDeviceProvisionedObserver = null;
        }
        if (mTokTokSettingObserver != null) {
            getContentResolver().unregisterContentObserver(mTokTokSettingObserver);
        }
        if (mBgSettingObserver != null) {
            getContentResolver().unregisterContentObserver(mBgSettingObserver);
        }
        if (mViewManager != null) {
            mViewManager.cleanUp();
            mViewManager = null;
        }
        cleanUpSensor();
        cleanUpNotification();
        cleanUpHandlerMsg();
        cleanUpReceiver();
        cleanUpCallStateListener();
    }

    /**
     * Created with the thread that builds the service, so every case below and every observer
     * callback bound to it run on the main thread.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what > 0 && msg.what < Values.MSG_MAX) {
                Log.v(Values.TAG, "handler : msg.what = " + msg.what);
            }
            switch (msg.what) {
            // The wake lock is taken before wakeupLCD and released there on every path. The timer
            // broadcast sends an empty message, so arg1 is 0 in that case.
            case Values.MSG_LCD_WAKEUP:
                setWakelock(true);
                wakeupLCD(msg.arg1);
                break;
            case Values.MSG_SCREEN_OFF:
                onScreenOff();
                break;
            case Values.MSG_SCREEN_ON:
                onScreenOn();
                break;
            // The screen is put to sleep only while the overlay host is visible, but brightness is
            // reset in both cases.
            case Values.MSG_GOTOSLEEP: // auto sleep after a certain time
                if(mViewManager.isHostVisible()){
                    Log.e(Values.TAG, "!! Call Go To Sleep!!! ");
                    mPM.goToSleep(SystemClock.uptimeMillis());
                }
                mViewManager.brightnessControl(false);
                break;
            case Values.MSG_UNREG_DELAYED:
                setSensor(false);
                break;
            case Values.MSG_NOTILIST:
                setListToView(msg);
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    };

    /**
     * Prepares for the next wakeup: cancels the sleep timer, makes sure the sensor is registered,
     * resets brightness and creates the overlay in a gone state. Setting mLocked lets later sleep
     * requests arm the timer.
     */
    private void onScreenOff() {
        setAutoSleep(false, 0);
        setSensor(true);
        if(mViewManager != null) {
            mViewManager.brightnessControl(false);
            mViewManager.createAndGone();
        }
        mLocked = true;
        setWakelock(false);
    }

    /**
     * setSensor(false) unregisters only once Utils.isLCDOn reports the screen is on.
     */
    private void onScreenOn() {
        setSensor(false);
    }

    /**
     * When any start condition fails, the overlay is hidden and the wake lock released before
     * returning. Otherwise, the overlay is shown only if the screen is still off (or in test
     * mode), and showAutoWakeup runs DELAYED_WAKEUP ms later.
     */
    private void wakeupLCD(int command) {
        if(preCheckStartCondition() == false) {
            Log.d(Values.TAG, "wakeupLCD -> hide");
            hideAutoWakeup();
            tempDeskClockBlock = false;
            setWakelock(false);
            return;
        }
        if(mPM.isScreenOn() == false || IS_TEST == true) {
            // While logging is on, each wakeup is counted by command, the per-wakeup user-action
            // count is reset, and a timestamped entry is appended.
            if(Values.START_LOGGING == true && mLog != null) {
                mLog.addData(command);
                mLog.resetUserAction();
                mLogDataList.add(new AWLogData(command, getLogTime()));
            }
            mViewManager.setVisibleAndCreateIfNeeded();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    AutoWakeupService.this.showAutoWakeup();
                }
            }, DELAYED_WAKEUP);
        }
        setWakelock(false);
    }

    /**
     * Wakes the screen, pushes the latest settings, shows the view and loads the notification list
     * in the background. mLocked must be set before setAutoSleep, which arms the INTV_SLEEP timer
     * only while it is true.
     */
    private void showAutoWakeup() {
        Log.e(Values.TAG, " +++++++++++ wake up: !!!!");
        mPM.wakeUp(SystemClock.uptimeMillis());

        if(mViewManager != null) {
            mViewManager.setTokTok(mEnabledTokTok);
            mViewManager.setBgSetting(mEnabledBg);
            mViewManager.show(null);
            getNotiListOnThread();
            mLocked = true;
            setAutoSleep(true, Values.INTV_SLEEP);
        }
    }

    /**
     * Builds the list on a new thread and hands it to the main thread as MSG_NOTILIST. Removing a
     * pending MSG_NOTILIST first means only the newest list is delivered.
     */
    private void getNotiListOnThread() {
        Runnable getListRunnable = new Runnable() {
            public void run() {
                mHandler.removeMessages(Values.MSG_NOTILIST);
                Message msg = mHandler.obtainMessage(Values.MSG_NOTILIST);
                Bundle b = new Bundle();
                b.putParcelableArrayList(LIST_KEY, getNotiArrayList());
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
        };
        new Thread(getListRunnable).start();
    }

    /**
     * Passes the full list with no single changed item, unlike postOnNotiChanged.
     */
    private void setListToView(Message msg) {
        ArrayList<Noti> list = msg.getData().getParcelableArrayList(LIST_KEY);
        if(mViewManager != null)
            mViewManager.notificationChanged(list, null, false, false);
    }

    private void hideAutoWakeup() {
        if(mViewManager != null) {
            mViewManager.hide();
        }
    }

    /**
     * Reads the vibration level setting and the ringer mode off the main thread. It vibrates for
     * VIB_INTV ms only when the ringer is not silent and the level is above 0; for example, level
     * 0 gives no vibration in any ringer mode.
     */
    private void playVibrator() {
        Runnable playVibRunnable = new Runnable() {
            public void run() {
                int val = Settings.System.getInt(getContentResolver(), "notification_vibration_level", 0);
                AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                int ringerMode = am.getRingerMode();
                if(ringerMode != AudioManager.RINGER_MODE_SILENT && val > 0) {
                    Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(VIB_INTV);
                }
            }
        };
        new Thread(playVibRunnable).start();
    }

    /**
     * Returns false at the first check that fails, so all six conditions in the list below must
     * hold before a wakeup can show the overlay.
     */
    private boolean preCheckStartCondition() {
        /*
         * 0. provision
         * 1. v-protection
         * 2. call idle
         * 3. first encrypt
         * 4. sim ok
         * 5. mdm
         */

        if(mDeviceProvisioned == false)
            return false;
        if(mVProtectionLocked == true)
            return false;
        if(Utils.isCallIdle(this) == false)
            return false;
        if(Utils.isDeviceEncrypted() == true)
            return false;
        if(Utils.isSimOk(this) == false)
            return false;
        if(Utils.isMDM(this) == true)
            return false;

        return true;
    }

    /**
     * Reports true while the desk-clock flag is set; otherwise it returns
     * PowerManager.isInteractive().
     */
    private boolean mayLcdTurningOn() {
        boolean isLcdOn = false;
        if (tempDeskClockBlock) {
            isLcdOn = true;
        }
        if (!isLcdOn) {
            Log.e(Values.TAG, "  >> mayLcdTurningOn() = " + mPM.isInteractive());
            isLcdOn = mPM.isInteractive();
        }
        return isLcdOn;
    }

    /**
     * Handling is deferred 100 ms onto the main handler, so postOnNotiChanged always runs on the
     * main thread.
     */
    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                AutoWakeupService.this.postOnNotiChanged(sbn, true);
            }
        }, 100);
    }

    @Override
    public void onNotificationRemoved(final StatusBarNotification sbn) {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                AutoWakeupService.this.postOnNotiChanged(sbn, false);
            }
        }, 100);
    }

    /**
     * Updates only while the overlay host is visible and the screen is on. If makeNoti filters the
     * changed item out, nothing is refreshed; otherwise the whole list is rebuilt here on the main
     * thread.
     */
    private void postOnNotiChanged(StatusBarNotification sbn, boolean posted) {
        if(sbn != null && mViewManager != null &&
                mViewManager.isHostVisible() == true &&
                Utils.isLCDOn(this) == true) {
            Noti noti = makeNoti(sbn);
            if(noti != null)
                mViewManager.notificationChanged(getNotiArrayList(), noti, posted, true);
        }
    }

    /**
     * Walks the active notifications from last to first, keeps those makeNoti accepts, and then
     * sorts them with Utils.sortNotiList. A null array gives an empty list.
     */
    private ArrayList<Noti> getNotiArrayList() {
        Log.i(Values.TAG, "  +++++++++  start to make list");

        ArrayList<Noti> list = new ArrayList<Noti>();
        StatusBarNotification[] sbns = AutoWakeupService.this.getActiveNotifications();
        if(sbns == null)
            sbns = new StatusBarNotification[0];
        for(int i = sbns.length - 1; i >= 0; i--) {
            Noti noti = makeNoti(sbns[i]);
            if(noti != null)
                list.add(noti);
        }
        Utils.sortNotiList(list);

        Log.i(Values.TAG, "  ---------  end to make list");
        return list;
    }

    /**
     * Returns null for a null or unavailable notification. The body text falls back to the sub
     * text: with EXTRA_TEXT null and EXTRA_SUB_TEXT "2 new", the Noti carries "2 new".
     */
    private Noti makeNoti(StatusBarNotification sbn) {
        if(sbn != null && Utils.isAvailableItem(sbn) == true) {
            Bundle extras = sbn.getNotification().extras;
            String text = extras.getString(Notification.EXTRA_TEXT);
            String subtext = extras.getString(Notification.EXTRA_SUB_TEXT);
            return new Noti(
                    sbn.getPackageName(),
                    sbn.getId(),
                    sbn.getNotification().contentIntent,
                    sbn.getNotification().deleteIntent,
                    sbn.getNotification().number,
                    sbn.getNotification().flags,
                    extras.getString(Notification.EXTRA_TITLE),
                    sbn.getNotification().contentView,
                    text != null? text : subtext,
                    sbn.getNotification().icon,
                    extras.getParcelable(Notification.EXTRA_LARGE_ICON),
                    sbn.getPostTime(),
                    sbn.isOngoing(),
                    sbn.getTag());
        }
        return null;
    }

    /**
     * A missing id extra reads as 0, and a missing package makes the overload below do nothing.
     */
    private void deleteNoti(Intent intent) {
        int id = intent.getIntExtra(Values.CLEAR_NOTI_ID_EXTRA, 0);
        String tag = intent.getStringExtra(Values.CLEAR_NOTI_TAG_EXTRA);
        String pkg = intent.getStringExtra(Values.CLEAR_NOTI_PKG_EXTRA);
        deleteNoti(pkg, tag, id);
    }

    /**
     * Cancels every active notification whose package, tag and id all match. TextUtils.equals lets
     * a null tag match only a null tag, and cancelling by key targets that exact entry.
     */
    private void deleteNoti(String pkg, String tag, int id) {
        StatusBarNotification[] sbns = getActiveNotifications();
        if(pkg != null && sbns != null) {
            for(StatusBarNotification sbn : sbns) {
                if(pkg.equals(sbn.getPackageName()) && TextUtils.equals(tag, sbn.getTag()) && sbn.getId() == id)
                    cancelNotification(sbn.getKey());
            }
        }
    }

    /**
     * A closed lid hides the overlay right away; the state field is updated in both cases.
     */
    private void handleLidStateAction(boolean isLidClosed) {
        if (isLidClosed) {
            hideAutoWakeup();
        }
        mLidState = isLidClosed ? LID_STATE_OPENED : LID_STATE_CLOSED;
    }

    /**
     * Runs on the main thread, so fields written here are read by the handler cases without extra
     * locking. Screen and timer actions become handler messages, while the rest are handled
     * inline.
     */
    public class AutoWakeupReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if(intent == null)
                return;
            String action = intent.getAction();
            if(action.equals(Intent.ACTION_SCREEN_OFF) == true) {
                sendMsgToHandler(Values.MSG_SCREEN_OFF);
            } else if(action.equals(Values.TIMER_WAKEUP_ACTION) == true) {
                sendMsgToHandler(Values.MSG_LCD_WAKEUP);
            } else if(action.equals(Intent.ACTION_BATTERY_CHANGED) == true) {
                // percentage = level * 100 / scale; for example, level 8 of scale 100 gives 8.
                // Below 10 it counts as low only when no AC, USB or wireless source is plugged in,
                // or when the charger is reported invalid.
                int max = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int val = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int percentage = val * 100 / max;
                boolean isLow = false;
                if(percentage < 10 && percentage >= 0) {
                    int pluged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                    int invalidCharger = intent.getIntExtra(BatteryManager.EXTRA_INVALID_CHARGER, 0);
                    if((pluged & (BatteryManager.BATTERY_PLUGGED_AC| BatteryManager.BATTERY_PLUGGED_USB | BatteryManager.BATTERY_PLUGGED_WIRELESS)) == 0 || invalidCharger != 0)
                        isLow = true;
                }
                if(mViewManager != null)
                    mViewManager.batteryChanged(percentage, isLow);
            } else if(action.equals(Intent.ACTION_SCREEN_ON) == true) {
                sendMsgToHandler(Values.MSG_SCREEN_ON);
            } else if(action.equals(Values.CLEAR_NOTI_ACTION) == true) {
                deleteNoti(intent);
            } else if(action.equals(Values.V_PROTECTION_ACTION) == true) {
                // Locked only when the extra equals V_PRO_LOCKED; a missing extra defaults to
                // unlocked.
                mVProtectionLocked = intent.getIntExtra(Values.V_PRO_EXTRA, Values.V_PRO_UNLOCKED) == Values.V_PRO_LOCKED;
            } else if(action.equals(Values.LID_STATE_ACTION) == true) {
                // lid state changes are ignored
            } else if(action.equals(LOGGING_ACTION)) {
                controlLogging(intent);
            }
        }

        /**
         * Removing a pending message with the same code first collapses a burst of broadcasts into
         * one handler run.
         */
        private void sendMsgToHandler(int msgIdx) {
            if(mHandler != null) {
                mHandler.removeMessages(msgIdx);
                mHandler.sendEmptyMessage(msgIdx);
            }
        }
    }

    /**
     * Values.START_LOGGING is the global switch read by wakeupLCD and setUserAction. Start keeps
     * one AWLog but begins a fresh entry list and start time. Stop stamps the first entry with the
     * entry count and the start and end times, then hands the list to a started AWLogging.
     */
    private void controlLogging(Intent intent) {
        switch (intent.getIntExtra(LOGGING_EXTRA, 0)) {
        case LOG_START:
            if(mLog == null)
                mLog = new AWLog(this);
            mLogDataList = new ArrayList<AWLogData>();
            mLogStartTime = getLogTime();
            Values.START_LOGGING = true;
            break;
        case LOG_STOP:
            Values.START_LOGGING = false;
            if(mLogDataList != null && mLogDataList.size() > 0) {
                AWLogData first = mLogDataList.get(0);
                first.setCount(mLogDataList.size());
                first.setStartTime(mLogStartTime);
                first.setEndTime(getLogTime());
            }
            new AWLogging(this, mLogDataList).start();
            break;
        case LOG_REPORT:
            reportLog();
            break;
        default:
            break;
        }
    }

    /**
     * Short date with medium time, formatted in the default locale.
     */
    private String getLogTime() {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(System.currentTimeMillis());
    }

    /**
     * Broadcasts the totals and history from AWLog, creating it first if logging never started.
     */
    private void reportLog() {
        if(mLog == null)
            mLog = new AWLog(this);
        Intent intent = new Intent(REPORT_ACTION);
        intent.putExtra(TOTAL_EXTRA, mLog.getTotal());
        intent.putExtra(PROX_EXTRA, mLog.getProxTotal());
        intent.putExtra(ACCEL_EXTRA, mLog.getAccelTotal());
        intent.putExtra(USER_EXTRA, mLog.getUserTotal());
        intent.putParcelableArrayListExtra(HISTORY_EXTRA, mLog.getHistoryList());
        sendBroadcast(intent);
    }

    private void resetLog() {
    }

    private void resetAll() {
    }

    /**
     * Counts a user action only while logging is on and an AWLog exists.
     */
    private void setUserAction() {
        if(Values.START_LOGGING == true && mLog != null)
            mLog.addUserAction();
    }

    /**
     * A missing DEVICE_PROVISIONED value reads as 0, which counts as not provisioned.
     */
    private boolean isDeviceProvisionedInSettingsDb() {
        return Settings.Global.getInt(getContentResolver(),
              Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }

    private void watchForDeviceProvisioning() {
        // Bound to mHandler, so onChange runs on the main thread alongside the wakeup checks that
        // read mDeviceProvisioned.
        mDeviceProvisionedObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);

                mDeviceProvisioned = isDeviceProvisionedInSettingsDb();
                if (mDeviceProvisioned) {
                    handleDeviceProvisioned();
                }
            }
        };

        // Listen for when the device is provisioned.
        getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED), false,
                mDeviceProvisionedObserver);

        // The setting may have changed before the observer was registered.
        if (isDeviceProvisionedInSettingsDb() != mDeviceProvisioned) {
            // Covers a change that happened between the first read in onCreate and the observer's
            // registration.
            mDeviceProvisioned = isDeviceProvisionedInSettingsDb();
            if (mDeviceProvisioned)
                handleDeviceProvisioned();
        }
    }

    /**
     * Provisioning is not expected to revert, so the observer is removed once it reports true.
     */
    private void handleDeviceProvisioned() {
        if (mDeviceProvisionedObserver != null) {
            // We don't need the observer anymore...
            getContentResolver().unregisterContentObserver(mDeviceProvisionedObserver);
            mDeviceProvisionedObserver = null;
        }
    }

    /**
     * Registers only once; notifyForDescendants is false, so only changes to that exact URI are
     * reported. The new value reaches the view at the next showAutoWakeup.
     */
    private void watchForTokTokSetting() {
        if(mTokTokSettingObserver == null) {
            mTokTokSettingObserver = new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    mEnabledTokTok = Utils.isTokTokSetting(AutoWakeupService.this);
                    super.onChange(selfChange);
                }
            };
            getContentResolver().registerContentObserver(SKYSETTING_TOKTOK_CONTENT_URI,
                    false, mTokTokSettingObserver);
        }
    }
    /**
     * Same pattern as the TokTok observer, for the background setting; the refreshed value is
     * applied at the next showAutoWakeup.
     */
    private void watchForBgSetting() {
        if(mBgSettingObserver == null) {
            mBgSettingObserver = new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    mEnabledBg = Utils.isBgSetting(AutoWakeupService.this);
                    Log.e(Values.TAG, "  >> bg is on or off? = " + mEnabledBg);
                    super.onChange(selfChange);
                }
            };
            getContentResolver().registerContentObserver(SKYSETTING_BG_CONTENT_URI,
                    false, mBgSettingObserver);
        }
    }
}
