/*
 * Checks that the double-tap and background settings are read from the settings provider when the
 * service starts and are followed again after a change. It also checks SettingUtils' exact-match
 * and default rules.
 */
package com.almero.app.autowakeup.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.almero.app.autowakeup.Host;
import com.almero.app.autowakeup.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The double-tap and background settings, read from the phone's settings provider. */
@RunWith(RobolectricTestRunner.class)
public class SettingUtilsTest {
    private final Host h = new Host();
    private final ContentResolver cr = h.app.getContentResolver();

    @Test
    public void doubleTapAndBackgroundFollowTheObservedSettings() {
        // Written before start so the service reads them at creation. With "0" a double tap does
        // not sleep and the background is plain black.
        SettingUtils.setDataToAlmeroDb(cr, "double_tap_off", "0");
        SettingUtils.setDataToAlmeroDb(cr, "autowakeupcolor", "0");
        h.start();
        h.screenOff();
        h.wakeUp(1);
        h.doubleTap(160, 440);
        assertEquals(0, Host.HostPowerManager.sleeps);
        assertEquals(Color.BLACK, ((ColorDrawable) h.find(R.id.background).getBackground()).getColor());

        SettingUtils.setDataToAlmeroDb(cr, "double_tap_off", "1");
        SettingUtils.setDataToAlmeroDb(cr, "autowakeupcolor", "1");
        // idle(0) delivers the provider's change notification. Another screen-off and wake-up then
        // shows the new state.
        h.idle(0);
        h.screenOff();
        h.wakeUp(1);
        // With "1" the background comes from one of five gradient drawables, so any of them
        // passes.
        int bg = shadowOf(h.find(R.id.background).getBackground()).getCreatedFromResId();
        assertTrue(Arrays.asList(R.drawable.auto_wake_up_gradient_bg, R.drawable.auto_wake_up_gradient_bg2,
                R.drawable.auto_wake_up_gradient_bg3, R.drawable.auto_wake_up_gradient_bg4,
                R.drawable.auto_wake_up_gradient_bg5).contains(bg));
        h.doubleTap(160, 440);
        assertEquals(1, Host.HostPowerManager.sleeps);
    }

    @Test
    public void getBooleanMatchesExactlyAndDefaultsOnlyWithoutARow() {
        assertTrue(SettingUtils.getBoolean(cr, "key", "1", "1"));
        assertFalse(SettingUtils.getBoolean(cr, "key", "1", "0"));

        SettingUtils.setDataToAlmeroDb(cr, "key", "11");
        assertFalse(SettingUtils.getBoolean(cr, "key", "1", "1"));
        SettingUtils.setDataToAlmeroDb(cr, "key", "");
        assertFalse(SettingUtils.getBoolean(cr, "key", "1", "1"));
        assertEquals("", SettingUtils.getString(cr, "key", "1"));
        SettingUtils.setDataToAlmeroDb(cr, "key", "1");
        assertTrue(SettingUtils.getBoolean(cr, "key", "1", "0"));
    }
}
