/*
 * Stands in for the phone around AutoWakeupService under Robolectric. It starts and binds the
 * service, turns the screen off, sends wake-up sensor readings and waits for the overlay. It then
 * reads, touches, keys and draws the overlay window through the window manager's shadow, and posts
 * active notifications. Every step that posts work ends with idle, which advances the main
 * looper's clock, so timing assertions follow simulated time rather than wall time. start must
 * come before post, wakeUp or awaitShow, since they use the service it creates.
 */
package com.almero.app.autowakeup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.almero.app.autowakeup.service.AutoWakeupService;
import com.almero.apps.SkySetting.SkySettingsOracle;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the phone's part around AutoWakeupService under Robolectric: the power manager's screen
 * state, the wake-up sensor, the screen broadcasts, the settings provider and the overlay window.
 */
public class Host {
    /** The device's power: goToSleep turns the screen off, wakeUp on, and both are counted. */
    @Implements(PowerManager.class)
    public static class HostPowerManager extends ShadowPowerManager {
        /**
         * Static, so the shadow instance and the tests share one count. Each Host constructor
         * resets it to 0.
         */
        public static int sleeps;

        @Implementation
        protected void goToSleep(long time) {
            sleeps++;
            // Marks the screen off, so the service's later isScreenOn checks see the sleep.
            setIsScreenOn(false);
        }

        @Implementation
        protected void wakeUp(long time) {
            setIsScreenOn(true);
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
    public final SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    public final WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    public ServiceController<AutoWakeupService> controller;
    public AutoWakeupService service;
    /**
     * The one sensor every reading is sent from. The constructor adds it to the shadow sensor
     * manager.
     */
    private final Sensor mSensor = ShadowSensor.newInstance(25);

    public Host() {
        HostPowerManager.sleeps = 0;
        // Registers the settings provider class under that authority, so setting reads and writes
        // from the app and the tests reach it.
        Robolectric.setupContentProvider(SkySettingsOracle.class, "com.almero.apps.SkySetting.SkySettingsOracle");
        // Marks the device as provisioned in global settings before the service starts.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        shadowOf(sm).addSensor(mSensor);
    }

    public AutoWakeupService start() {
        // Created and bound but never started. The controller is kept for the test's lifetime.
        controller = Robolectric.buildService(AutoWakeupService.class).create().bind();
        service = controller.get();
        // Runs whatever onCreate and binding posted to the main looper.
        idle(0);
        return service;
    }

    public void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public void screenOff() {
        // The power state changes before the broadcast, so a receiver that asks the power manager
        // already sees the screen off.
        shadowOf(pm).setIsScreenOn(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
    }

    /** A reading of the wake-up sensor in the given mode, then the time the service takes to show. */
    public void wakeUp(int mode) {
        reading(2f, mode);
    }

    public void reading(float strength, int mode) {
        // The values are strength, mode and 0, stamped with the current nano time. AWLogTest
        // counts mode 1 as proximity and mode 2 as accelerometer.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mSensor)
                .setValues(new float[] {strength, mode, 0f}).setTimestamp(System.nanoTime()).build());
        awaitShow();
    }

    /** The service makes the overlay's list on a thread of its own and hands it to the view manager. */
    public void awaitShow() {
        // Advances simulated time 200 ms first, so the service's delayed show runs.
        idle(200);
        Object viewManager = ReflectionHelpers.getField(service, "mViewManager");
        // Polls in real time, at most 400 × 5 ms = 2 s, while the overlay is shown but the view
        // manager has no list yet. idle(0) delivers the list the worker thread posts back. If the
        // overlay is not shown, it returns at once.
        for (int i = 0; i < 400 && overlayShown() && ReflectionHelpers.getField(viewManager, "mNotiList") == null; i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(0);
        }
    }

    /** The display's frames: draws the overlay window every 16 ms while it is shown. */
    public void drawFrames(int count) {
        // A fixed 320 × 480 canvas, so every draw lays out the overlay at one size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count && overlayShown(); i++) {
            // Drawing drives the effect's per-frame animation, and idle(16) moves the clock one 16
            // ms frame forward.
            window().draw(canvas);
            idle(16);
        }
    }

    public void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        idle(0);
    }

    /** An active notification of the listener, with an intent that opens "open.title". */
    public StatusBarNotification post(String pkg, String tag, int id, String title, long postTime, int flags) {
        Notification n = new Notification.Builder(app).setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title).setContentText(title + " text")
                .setContentIntent(PendingIntent.getActivity(app, id, new Intent("open." + title), 0)).build();
        // Extra flags such as FLAG_AUTO_CANCEL are ORed onto the built notification.
        n.flags |= flags;
        // The package doubles as op package, the uid is this process's own, and the last argument
        // is the post time that orders the list.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, tag, Process.myUid(), 0, n,
                UserHandle.getUserHandleForUid(Process.myUid()), null, postTime);
        // Adds to the listener's active set, which getActiveNotifications and activeCount read
        // back.
        shadowOf(service).addActiveNotification(sbn);
        return sbn;
    }

    public View find(int id) {
        return window().findViewById(id);
    }

    public CharSequence text(int id) {
        return ((TextView) find(id)).getText();
    }

    public boolean visible(int id) {
        return find(id).getVisibility() == View.VISIBLE;
    }

    public int activeCount() {
        return service.getActiveNotifications().length;
    }

    public ViewGroup window() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // The first view added to the window manager is the overlay window; null before any is
        // added.
        return views.isEmpty() ? null : (ViewGroup) views.get(0);
    }

    public boolean overlayShown() {
        ViewGroup window = window();
        // Counts as shown only when it is visible and still contains the root view.
        return window != null && window.getVisibility() == View.VISIBLE && window.findViewById(R.id.root) != null;
    }

    /** A touch on the overlay window, at the main looper's time. */
    public void touch(long downTime, int action, float x, float y) {
        // The event time comes from the looper's clock, so auto-sleep and double-tap timing see
        // the simulated time advanced by idle.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        window().dispatchTouchEvent(event);
        // Recycled after dispatch, since MotionEvent.obtain takes the event from a pool.
        event.recycle();
    }

    public void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        // A 50 ms press keeps down and up within one tap.
        idle(50);
        touch(down, MotionEvent.ACTION_UP, x, y);
    }

    public void doubleTap(float x, float y) {
        tap(x, y);
        idle(100);
        // The second tap comes 100 ms after the first release and 5 px off diagonally.
        tap(x + 5, y + 5);
        idle(0);
    }

    public void drag(float x, float y, float toY) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        idle(16);
        // A single MOVE jumps straight to toY with x unchanged, so the drag distance is exactly |y
        // − toY|.
        touch(down, MotionEvent.ACTION_MOVE, x, toY);
        idle(16);
        touch(down, MotionEvent.ACTION_UP, x, toY);
    }

    public void key(int action, int code, int flags) {
        // A key with down time 0, no repeat, no meta state, device id 0 and scan code 0, carrying
        // only the given flags (such as FLAG_LONG_PRESS).
        window().dispatchKeyEvent(new KeyEvent(0, SystemClock.uptimeMillis(), action, code, 0, 0, 0, 0, flags));
        idle(0);
    }
}
