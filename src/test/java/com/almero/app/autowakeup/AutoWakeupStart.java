package com.almero.app.autowakeup;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Starts the app in its host; an example, not a test (the test run's name patterns leave it out).
 * Robolectric plays the phone (Host, with the settings provider's stand-in): it creates
 * AutoWakeupService as the system does, turns the screen off, delivers a reading of the wake-up
 * sensor, prints what the overlay window shows and presses home. Run: mvn -q test -Dtest=AutoWakeupStart
 */
@RunWith(RobolectricTestRunner.class)
public class AutoWakeupStart {
    @Test
    public void run() {
        Host host = new Host();
        host.start();
        host.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100));
        long now = System.currentTimeMillis();
        host.post("com.android.email", null, 1, "Lunch at noon?", now - 60000, 0);
        host.post("com.example.chat", "chat", 2, "Meeting moved to 3 pm", now, 0);

        host.screenOff();
        System.out.println("Screen off: overlay window added, shown = " + host.overlayShown());
        host.wakeUp(2);
        System.out.println("Wake-up sensor reading: overlay shown = " + host.overlayShown());
        System.out.println("  clock:   " + host.text(R.id.clock));
        System.out.println("  date:    " + host.text(R.id.date));
        System.out.println("  battery: " + host.text(R.id.battery));
        int[] icons = {R.id.noti_icon_1, R.id.noti_icon_2, R.id.noti_icon_3, R.id.noti_icon_4, R.id.noti_icon_5};
        for (int i = 0; i < icons.length && host.visible(icons[i]); i++) {
            int res = Shadows.shadowOf(((ImageView) host.find(icons[i])).getDrawable()).getCreatedFromResId();
            System.out.println("  icon " + (i + 1) + ":  " + (res > 0 ? host.app.getResources().getResourceEntryName(res) : "app icon"));
        }
        host.find(icons[0]).performClick();
        System.out.println("  tapped icon 1: " + host.text(R.id.noti_info_title) + " / "
                + host.text(R.id.noti_info_subtitle) + " / " + host.text(R.id.noti_info_time));

        host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME, 0);
        System.out.println("Home key: overlay shown = " + host.overlayShown());
    }
}
