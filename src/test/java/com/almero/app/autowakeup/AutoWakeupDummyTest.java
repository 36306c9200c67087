/*
 * Checks that launching the AutoWakeupDummy activity (create through resume via setup) leaves its
 * own component disabled in the package manager.
 */
package com.almero.app.autowakeup;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoWakeupDummyTest {
    @Test
    public void launchingDisablesItsOwnComponent() {
        Robolectric.buildActivity(AutoWakeupDummy.class).setup();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName dummy = new ComponentName(RuntimeEnvironment.getApplication(), AutoWakeupDummy.class);
        // Read back from the package manager right after setup, so the disabling must have
        // happened during launch.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(dummy));
    }
}
