/*
 * Drives the overlay through Host the way the service shows it after a wake-up: it posts
 * notifications, sends battery broadcasts, sensor readings, touches and keys. It then checks the
 * views, the started intents, the active notification count and the counted sleeps. Each test
 * starts the service with the screen off, so a wake-up reading can show the overlay.
 */
package com.almero.app.autowakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The overlay as the service shows it on a wake-up. */
@RunWith(RobolectricTestRunner.class)
public class AutoWakeupMainViewTest {
    /**
     * A new Host per test instance. Its constructor resets the static sleep counter and registers
     * the settings provider.
     */
    private final Host h = new Host();

    @Before
    public void setUp() {
        h.start();
        // The overlay only shows on a wake-up from screen off, so every test begins in that state.
        h.screenOff();
    }

    /**
     * A scale of 100 makes the level equal the percentage, and plugged 0 means on battery. idle(0)
     * delivers the broadcast.
     */
    private void battery(int level, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100);
        h.app.sendBroadcast(intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        h.idle(0);
    }

    @Test
    public void showsClockDateBatteryAndUpToFiveIconsThemedWhereOneMatches() {
        battery(57, 0);
        h.screenOff();
        // Six notifications for five slots. The email one has the newest post time (9000), so it
        // must land in slot 1 and show a themed drawable.
        for (int i = 0; i < 5; i++)
            h.post("com.example.app" + i, null, i, "n" + i, 1000 + i, 0);
        h.post("com.android.email", null, 9, "mail", 9000, 0);
        h.wakeUp(1);

        assertTrue(h.overlayShown());
        // Accepts both H:MM and HH:MM, so the check does not depend on the hour format's padding.
        assertTrue(h.text(R.id.clock).toString().matches("\\d{1,2}:\\d\\d"));
        assertFalse(h.text(R.id.date).toString().isEmpty());
        assertEquals("57%", h.text(R.id.battery).toString());
        int[] icons = {R.id.noti_icon_1, R.id.noti_icon_2, R.id.noti_icon_3, R.id.noti_icon_4, R.id.noti_icon_5};
        for (int id : icons)
            assertTrue(h.visible(id));
        ImageView newest = (ImageView) h.find(R.id.noti_icon_1);
        // getCreatedFromResId tells the themed resource apart from an app icon, which has no
        // resource id here.
        assertEquals(R.drawable.shortcut_icon_line_w_email, shadowOf(newest.getDrawable()).getCreatedFromResId());
        // every view of the layout resolves its resources when the overlay is drawn
        h.drawFrames(1);
    }

    @Test
    public void noNotificationsShowNoIcons() {
        h.wakeUp(1);
        assertTrue(h.overlayShown());
        assertFalse(h.visible(R.id.noti_icon_1));
    }

    @Test
    public void tapShowsInfoAndOpeningFiresIntentDismissesAutoCancelAndUnlocks() {
        h.post("com.example.chat", "t", 1, "old", 1000, 0);
        // Same package and tag with ids 1 and 2. The newer one (2000) sits in slot 1, and only it
        // carries FLAG_AUTO_CANCEL.
        h.post("com.example.chat", "t", 2, "new", 2000, Notification.FLAG_AUTO_CANCEL);
        h.wakeUp(1);

        h.find(R.id.noti_icon_1).performClick();
        assertTrue(h.visible(R.id.noti_info));
        assertEquals("new", h.text(R.id.noti_info_title).toString());
        assertEquals("new text", h.text(R.id.noti_info_subtitle).toString());
        assertFalse(h.text(R.id.noti_info_time).toString().isEmpty());

        h.find(R.id.noti_info).performClick();
        h.idle(0);
        assertEquals("open.new", shadowOf(h.app).getNextStartedActivity().getAction());
        // Two were active before the open; auto-cancel dismissed the opened one, so 1 remains.
        assertEquals(1, h.activeCount());
        assertFalse(h.overlayShown());
    }

    @Test
    public void openingKeepsANotificationThatDoesNotAutoCancel() {
        h.post("com.example.chat", null, 1, "kept", 1000, 0);
        h.wakeUp(1);
        h.find(R.id.noti_icon_1).performClick();
        h.find(R.id.noti_info).performClick();
        h.idle(0);
        assertEquals("open.kept", shadowOf(h.app).getNextStartedActivity().getAction());
        // Flags 0 means no dismissal, so the single notification is still active after opening it.
        assertEquals(1, h.activeCount());
    }

    @Test
    public void backKeyAndBackgroundTouchHideTheInfo() {
        h.post("com.example.chat", null, 1, "one", 1000, 0);
        h.wakeUp(1);
        h.find(R.id.noti_icon_1).performClick();
        h.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
        assertFalse(h.visible(R.id.noti_info));

        h.find(R.id.noti_icon_1).performClick();
        // A tap at (160, 440) reaches the background, not an icon. It must hide the panel but
        // leave the overlay up.
        h.tap(160, 440);
        assertFalse(h.visible(R.id.noti_info));
        assertTrue(h.overlayShown());
    }

    @Test
    public void longDragUnlocksAndShortDragDoesNot() {
        h.wakeUp(1);
        // A 40 px drag (460 to 420) must not unlock, while a 160 px drag (460 to 300) must.
        // drawFrames runs the effect animation until its end callback fires.
        h.drag(160, 460, 420);
        h.drawFrames(60);
        assertTrue(h.overlayShown());

        h.drag(160, 460, 300);
        h.drawFrames(60);
        assertFalse(h.overlayShown());
    }

    @Test
    public void homeKeyHidesAndStopsAutoSleep() {
        h.wakeUp(1);
        h.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME, 0);
        assertFalse(h.overlayShown());
        // 8000 ms is past the seven-second auto-sleep. No sleep may be counted once home has
        // hidden the overlay.
        h.idle(8000);
        assertEquals(0, Host.HostPowerManager.sleeps);
    }

    @Test
    public void volumeKeysChangeMusicVolume() {
        AudioManager am = (AudioManager) h.app.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        h.wakeUp(1);
        h.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0);
        // Music volume goes from 5 up to 6, then down twice to 4, and the overlay stays shown
        // throughout.
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        h.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0);
        h.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0);
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(h.overlayShown());
    }

    @Test
    public void longPowerPressHidesAndPowerUpSleeps() {
        h.wakeUp(1);
        // A plain power key release sleeps once. A long-press down instead hides the overlay.
        h.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POWER, 0);
        assertEquals(1, Host.HostPowerManager.sleeps);

        h.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER, KeyEvent.FLAG_LONG_PRESS);
        assertFalse(h.overlayShown());
    }

    @Test
    public void everyTouchDownRestartsTheSevenSecondAutoSleep() {
        h.wakeUp(1);
        h.idle(5000);
        h.tap(160, 440);
        h.idle(5000);
        // 5000 ms, then a tap, then 5000 ms: the timer restarted at the tap, so at 5000 ms after
        // it nothing has slept. Another 2100 ms puts it at 7100 ms after the tap, and it sleeps.
        assertEquals(0, Host.HostPowerManager.sleeps);
        h.idle(2100);
        assertEquals(1, Host.HostPowerManager.sleeps);
    }

    @Test
    public void doubleTapSleepsOnlyWhenTheTapsAreCloseTogether() {
        h.wakeUp(1);
        h.tap(160, 440);
        h.idle(100);
        // These two taps are 60 px apart, which must not count as a double tap. doubleTap below
        // puts them 5 px apart, which does sleep.
        h.tap(220, 440);
        h.idle(0);
        assertEquals(0, Host.HostPowerManager.sleeps);

        h.idle(1000);
        h.doubleTap(160, 440);
        assertEquals(1, Host.HostPowerManager.sleeps);
    }

    @Test
    public void batteryChangeShowsPercentageAndLowState() {
        h.wakeUp(1);
        battery(5, 0);
        TextView battery = (TextView) h.find(R.id.battery);
        assertEquals("5%", battery.getText().toString());
        assertEquals(Color.RED, battery.getCurrentTextColor());

        // The same 5% level while plugged into AC must drop the red colour, so low is more than
        // the level alone.
        battery(5, BatteryManager.BATTERY_PLUGGED_AC);
        assertTrue(battery.getCurrentTextColor() != Color.RED);
        battery(80, 0);
        assertEquals("80%", battery.getText().toString());
        assertTrue(battery.getCurrentTextColor() != Color.RED);
    }
}
