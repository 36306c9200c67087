/*
 * Activity that, when created, disables its own component via the package manager, removing that
 * entry.
 */
package com.almero.app.autowakeup;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AutoWakeupDummy extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideAppIcon();
	}
	
	private void hideAppIcon() {
        ComponentName cn=new ComponentName(this, AutoWakeupDummy.class);
        // Flags 0 omits DONT_KILL_APP, so the app process may be stopped.
        getPackageManager().setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
	}
	

}
