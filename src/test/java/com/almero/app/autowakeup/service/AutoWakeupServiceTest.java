/*
 * Robolectric tests that drive AutoWakeupService through a Host helper. Most tests start the
 * service and turn the screen off, then feed it sensor readings, broadcasts, posted notifications
 * or call state, and check the overlay window, sensor listeners, wake lock and sleep count. The
 * screen-off step has to come first, because the sensor listener and the hidden overlay only
 * appear after it. The helpers count the service's own receivers and its content observers, so the
 * tests can prove that destroying the service undoes every registration.
 */
package com.almero.app.autowakeup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.IWindowManager;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.almero.app.autowakeup.Host;
import com.almero.app.autowakeup.R;
import com.almero.app.autowakeup.conf.Values;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

/** AutoWakeupService as the system runs it. */
@RunWith(RobolectricTestRunner.class)
public class AutoWakeupServiceTest {
    /**
     * Prefix of the settings provider's content URIs; observers() appends a setting name to it to
     * get the URI that is watched.
     */
    private static final String SETTINGS = "content://com.almero.apps.SkySetting.SkySettingsOracle/";

    /**
     * JUnit makes a new test instance per test method, so each test gets a fresh Host. The two
     * fields below read h.app, so h has to be declared before them.
     */
    private final Host h = new Host();
    private final ContentResolver cr = h.app.getContentResolver();
    private final TelephonyManager tm = (TelephonyManager) h.app.getSystemService(Context.TELEPHONY_SERVICE);

    /**
     * Counts only AutoWakeupReceiver instances, so receivers from any other code do not change the
     * count. The test expects 2 while running and 0 after destroy.
     */
    private int receivers() {
        int count = 0;
        for (ShadowApplication.Wrapper w : shadowOf(h.app).getRegisteredReceivers())
            if (w.getBroadcastReceiver() instanceof AutoWakeupService.AutoWakeupReceiver)
                count++;
        return count;
    }

    private int observers(Uri uri) {
        return shadowOf(cr).getContentObservers(uri).size();
    }

    /**
     * Sum over the two settings rows and the provisioning flag. With provisioning off the running
     * service is expected to have 3 in total.
     */
    private int observers() {
        return observers(Uri.parse(SETTINGS + "double_tap_off")) + observers(Uri.parse(SETTINGS + "autowakeupcolor"))
                + observers(Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED));
    }

    /**
     * Start first, then screen off; the overlay window and sensor listener appear only after the
     * screen-off step.
     */
    private void startWithScreenOff() {
        h.start();
        h.screenOff();
    }

    @Test
    public void createRegistersEverythingAndDestroyUndoesIt() {
        // Provisioning is set to 0 so that the provisioning observer stays registered and is
        // counted; overlayWaitsForProvisioning shows it is dropped once provisioning becomes 1.
        Settings.Global.putInt(cr, Settings.Global.DEVICE_PROVISIONED, 0);
        shadowOf(h.pm).setIsScreenOn(false);
        h.start();
        NotificationManager nm = (NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the shadow's private registration map by field name. The same map object is
        // checked again after destroy, so the check relies on the shadow removing entries from it.
        Map<?, ?> callListeners = ReflectionHelpers.getField(shadowOf(tm), "phoneStateRegistrations");

        assertEquals(2, receivers());
        assertEquals(1, callListeners.size());
        assertEquals(3, observers());
        assertEquals(1, shadowOf(h.sm).getListeners().size());
        // The service's own notification has to be ongoing.
        Notification running = shadowOf(nm).getAllNotifications().get(0);
        assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        h.screenOff();
        assertNotNull(h.window());

        // Unbind before destroy, the order a bound service is torn down in.
        h.controller.unbind().destroy();
        assertEquals(0, receivers());
        assertEquals(0, callListeners.size());
        assertEquals(0, observers());
        assertTrue(shadowOf(h.sm).getListeners().isEmpty());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertNull(h.window());
    }

    @Test
    public void screenOffArmsTheSensorAndPreparesTheHiddenOverlay() {
        h.start();
        assertTrue(shadowOf(h.sm).getListeners().isEmpty());
        assertNull(h.window());

        h.screenOff();
        assertEquals(1, shadowOf(h.sm).getListeners().size());
        // The overlay is added when the screen turns off but stays GONE until a wake-up.
        assertEquals(View.GONE, h.window().getVisibility());
        assertNotNull(h.find(R.id.root));
    }

    @Test
    public void wakeUpShowsFilteredNotificationsNewestFirstAndSleepsAfterSevenSeconds() {
        startWithScreenOff();
        // Of the five posts, the ongoing one, the one from the "android" package and the
        // FLAG_LOCAL_ONLY one are filtered out, leaving two icons. That is why icon 2 is visible
        // and icon 3 is not.
        h.post("com.example.a", null, 1, "older", 1000, 0);
        h.post("com.example.b", null, 2, "newer", 2000, 0);
        h.post("com.example.c", null, 3, "ongoing", 3000, Notification.FLAG_ONGOING_EVENT);
        h.post("android", null, 4, "system", 4000, 0);
        h.post("com.example.d", null, 5, "flagged", 5000, Notification.FLAG_LOCAL_ONLY);
        h.wakeUp(2);

        assertTrue(h.overlayShown());
        assertTrue(h.pm.isScreenOn());
        assertTrue(h.visible(R.id.noti_icon_2));
        assertFalse(h.visible(R.id.noti_icon_3));
        // Icon 1 is the newest: clicking it shows "newer" (post time 2000), not "older" (1000).
        h.find(R.id.noti_icon_1).performClick();
        assertEquals("newer", h.text(R.id.noti_info_title).toString());
        // The wake lock was taken exactly once and has already been released by the time the
        // overlay is shown.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals(1, shadowOf(lock).getTimesHeld());
        assertFalse(lock.isHeld());

        // 6700 + 300 = 7000 ms: no sleep has happened at 6700 ms, and exactly one has happened at
        // 7000 ms.
        h.idle(6700);
        assertEquals(0, Host.HostPowerManager.sleeps);
        h.idle(300);
        assertEquals(1, Host.HostPowerManager.sleeps);
    }

    @Test
    public void aWeakReadingDoesNotWake() {
        startWithScreenOff();
        // A reading of 1f does not show the overlay, unlike the reading that wakeUp feeds.
        h.reading(1f, 1);
        assertFalse(h.overlayShown());
    }

    @Test
    public void wakeUpBroadcastShowsTheOverlayAsAReadingDoes() {
        startWithScreenOff();
        h.post("com.example.a", null, 1, "one", 1000, 0);
        // The timer broadcast goes through the receiver instead of the sensor, so the test waits
        // with awaitShow before asserting.
        h.broadcast(Values.TIMER_WAKEUP_ACTION);
        h.awaitShow();
        assertTrue(h.overlayShown());
        assertTrue(h.visible(R.id.noti_icon_1));
    }

    @Test
    public void failedStartConditionsKeepTheOverlayHidden() {
        startWithScreenOff();
        // A SIM waiting for a PIN blocks the overlay.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        h.wakeUp(1);
        assertFalse(h.overlayShown());

        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        DevicePolicyManager dpm = (DevicePolicyManager) h.app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // With the SIM ready again, an active device admin with this component name still blocks
        // the overlay.
        shadowOf(dpm).setActiveAdmin(new ComponentName("com.sktelecom.ssm_go", "com.sktelecom.ssm_go.Admin"));
        h.broadcast(Values.TIMER_WAKEUP_ACTION);
        h.awaitShow();
        assertFalse(h.overlayShown());
    }

    @Test
    public void postedAndRemovedNotificationsRefreshTheShownOverlay() {
        startWithScreenOff();
        StatusBarNotification first = h.post("com.example.a", null, 1, "first", 1000, 0);
        h.wakeUp(1);
        h.find(R.id.noti_icon_1).performClick();

        StatusBarNotification second = h.post("com.example.b", null, 2, "second", 2000, 0);
        // Posting through the host does not call the listener, so the test calls
        // onNotificationPosted itself and idles 200 ms for the refresh.
        h.service.onNotificationPosted(second);
        h.idle(200);
        assertTrue(h.visible(R.id.noti_icon_2));
        assertTrue(h.visible(R.id.noti_info));

        // The notification is cancelled before the callback, so the refresh sees only one
        // notification. Icon 2 and the open info panel are then hidden.
        h.service.cancelNotification(first.getKey());
        h.service.onNotificationRemoved(first);
        h.idle(200);
        assertFalse(h.visible(R.id.noti_icon_2));
        assertFalse(h.visible(R.id.noti_info));
    }

    /**
     * Sends the clear broadcast with package, tag and id extras; idle(0) lets the receiver run.
     */
    private void clear(String pkg, String tag, int id) {
        h.app.sendBroadcast(new Intent(Values.CLEAR_NOTI_ACTION).putExtra(Values.CLEAR_NOTI_PKG_EXTRA, pkg)
                .putExtra(Values.CLEAR_NOTI_TAG_EXTRA, tag).putExtra(Values.CLEAR_NOTI_ID_EXTRA, id));
        h.idle(0);
    }

    @Test
    public void clearNotificationBroadcastFromAPermittedSenderCancelsOnlyTheMatchingNotification() {
        h.start();
        h.post("com.example.a", "tag", 7, "one", 1000, 0);
        // Without the permission the broadcast cancels nothing.
        clear("com.example.a", "tag", 7);
        assertEquals(1, h.activeCount());

        // Once the permission is granted, a wrong id, tag or package each leaves the notification.
        // Only the exact triple cancels it.
        shadowOf(h.app).grantPermissions("com.almero.app.autowakeup.permission.CLEAR_NOTI");
        clear("com.example.a", "tag", 8);
        clear("com.example.a", "other", 7);
        clear("com.example.b", "tag", 7);
        assertEquals(1, h.activeCount());
        clear("com.example.a", "tag", 7);
        assertEquals(0, h.activeCount());
    }

    @Test
    public void vProtectionLockKeepsTheOverlayHidden() {
        startWithScreenOff();
        // A locked V protection state blocks the wake-up until an unlocked broadcast arrives.
        h.app.sendBroadcast(new Intent(Values.V_PROTECTION_ACTION).putExtra(Values.V_PRO_EXTRA, Values.V_PRO_LOCKED));
        h.wakeUp(1);
        assertFalse(h.overlayShown());

        h.app.sendBroadcast(new Intent(Values.V_PROTECTION_ACTION).putExtra(Values.V_PRO_EXTRA, Values.V_PRO_UNLOCKED));
        h.wakeUp(1);
        assertTrue(h.overlayShown());
    }

    @Test
    public void ringingCallHidesTheOverlayAndStopsAutoSleep() {
        startWithScreenOff();
        h.wakeUp(1);
        // A ringing call hides the overlay within 1000 ms. Another 7000 ms pass with no sleep, and
        // a later wake-up stays hidden while the call state is still ringing.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        h.idle(1000);
        assertFalse(h.overlayShown());
        h.idle(7000);
        assertEquals(0, Host.HostPowerManager.sleeps);

        h.screenOff();
        h.wakeUp(1);
        assertFalse(h.overlayShown());
    }

    @Test
    public void screenOnReleasesTheSensor() {
        startWithScreenOff();
        // The power manager reports the screen as on before the broadcast, so the service sees a
        // consistent state.
        shadowOf(h.pm).setIsScreenOn(true);
        h.broadcast(Intent.ACTION_SCREEN_ON);
        assertTrue(shadowOf(h.sm).getListeners().isEmpty());
    }

    @Test
    public void unlockDismissesOnlyALockedKeyguardThatIsNotSecure() {
        IWindowManager original = WindowManagerGlobal.getWindowManagerService();
        // A one-element array so the lambda can switch the secure flag between the two rounds.
        final boolean[] secure = {true};
        final List<String> dismissed = new ArrayList<>();
        // The proxy always reports the keyguard as locked and secure per the flag, records dismiss
        // calls, and forwards every other call to the original manager.
        IWindowManager keyguard = (IWindowManager) Proxy.newProxyInstance(IWindowManager.class.getClassLoader(),
                new Class<?>[] {IWindowManager.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "isKeyguardLocked": return true;
                    case "isKeyguardSecure": return secure[0];
                    case "dismissKeyguard":
                        dismissed.add(method.getName());
                        return null;
                    default: return method.invoke(original, args);
                    }
                });
        // Swaps the static window manager service; the finally block puts the original back so
        // other tests are not affected.
        ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sWindowManagerService", keyguard);
        try {
            startWithScreenOff();
            h.post("com.example.a", null, 1, "one", 1000, 0);
            h.wakeUp(1);
            // With a secure keyguard, opening the info panel hides the overlay without dismissing
            // the keyguard.
            h.find(R.id.noti_icon_1).performClick();
            h.find(R.id.noti_info).performClick();
            h.idle(0);
            assertTrue(dismissed.isEmpty());
            assertFalse(h.overlayShown());

            // With an insecure keyguard, the same clicks dismiss it exactly once.
            secure[0] = false;
            h.screenOff();
            h.wakeUp(1);
            h.find(R.id.noti_icon_1).performClick();
            h.find(R.id.noti_info).performClick();
            h.idle(0);
            assertEquals(1, dismissed.size());
            assertFalse(h.overlayShown());
        } finally {
            ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sWindowManagerService", original);
        }
    }

    @Test
    public void overlayWaitsForProvisioning() {
        Settings.Global.putInt(cr, Settings.Global.DEVICE_PROVISIONED, 0);
        startWithScreenOff();
        h.wakeUp(1);
        assertFalse(h.overlayShown());

        Settings.Global.putInt(cr, Settings.Global.DEVICE_PROVISIONED, 1);
        // Idling delivers the provisioning change, after which the observer unregisters itself and
        // the next wake-up shows the overlay.
        h.idle(0);
        assertEquals(0, observers(Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED)));
        h.wakeUp(1);
        assertTrue(h.overlayShown());
    }
}
