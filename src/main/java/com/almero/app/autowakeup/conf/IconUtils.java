/*
 * Maps a component or package string to one of eight built-in shortcut icon drawables.
 * findSKYMenuID scans the groups in order and returns the index of the first group holding an
 * exact match, or MENU_DEFAULT if none does. getIconThemeImage turns that index into a drawable
 * resource through a switch and loads it. It returns null when nothing matched.
 */
package com.almero.app.autowakeup.conf;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.almero.app.autowakeup.R;

public final class IconUtils {
   
    private static final String TAG = "AutoWakeup.IconUtils";

    /**
     * Entries are either package/activity component names or bare package names, and matching uses
     * exact string equality, so a component string does not match a bare-package entry.
     */
    static final String[] MENU_ALARM = {
            "com.android.alarmclock/com.android.alarmclock.AlarmClock",
            "com.android.deskclock/com.android.deskclock.DeskClock",
            "com.android.deskclock/com.android.deskclock.AlarmClock",
            "com.almero.app.clock/com.almero.app.clock.ClockLauncher",
            "com.android.deskclock/com.almero.app.clock.ClockLauncher"};
    static final int ICON_ALARM = R.drawable.shortcut_icon_line_w_alarm;
    static final String[] MENU_G_MAIL = {
            "com.google.android.gm"};
    static final int ICON_G_MAIL = R.drawable.shortcut_icon_line_w_gmail;
    static final String[] MENU_CALL = {
            "com.android.phone",
            "com.almero.app.vt"};
    static final int ICON_CALL = R.drawable.shortcut_icon_line_w_phone;
    static final String[] MENU_MESSAGE = {
            "com.almero.app.mms"};
    static final int ICON_MESSAGE = R.drawable.shortcut_icon_line_w_message;
    static final String[] MENU_PLAYSTORE = {
            "com.android.vending"};
    static final int ICON_PLAYSTORE = R.drawable.shortcut_icon_line_w_playstore;
    static final String[] MENU_EMAIL = {
            "com.android.email"};
    static final int ICON_EMAIL = R.drawable.shortcut_icon_line_w_email;
    static final String[] MENU_VACCINE = {
            "com.hauri.VrmaProLite"};
    static final int ICON_VACCINE = R.drawable.shortcut_icon_line_w_vaccine;
    static final String[] MENU_APPSPLAY = {
            "com.almero.app.appsplay"};
    static final int ICON_APPSPLAY = R.drawable.shortcut_icon_line_w_appsplay;
    
    /**
     * Position in this array is the menu ID; adding or reordering groups needs the same change in
     * the switch of getIconThemeImage and in SKYCATEGORY_NAME, which lists the group names in this
     * order.
     */
    static final String[][] MENU_SKYCATEGORY = {
        MENU_ALARM,
        MENU_G_MAIL,
        MENU_CALL,
        MENU_MESSAGE,
        MENU_PLAYSTORE,
        MENU_EMAIL,
        MENU_VACCINE,
        MENU_APPSPLAY
    };
    
    /**
     * Returned when no group matches; 200 lies outside the index range 0 to 7, so it reaches the
     * default case of the switch.
     */
    public static final int MENU_DEFAULT = 200;
    
    static final String[] SKYCATEGORY_NAME = {
        "MENU_ALARM",
        "MENU_G_MAIL",
        "MENU_CALL",
        "MENU_MESSAGE",
        "MENU_PLAYSTORE",
        "MENU_EMAIL",
        "MENU_VACCINE",
        "MENU_APPSPLAY"
    };
    
    public static int findSKYMenuID(String info) 
    {
        int ret = MENU_DEFAULT;

        // Example: "com.android.vending" first matches group 4, so 4 is returned; when a string
        // appears in several groups, the earliest one wins.
        for(int i=0; i<MENU_SKYCATEGORY.length; i++){                   
            if(isIconInThisMenu(MENU_SKYCATEGORY[i],info)){                 
                ret = i;
                break;
            }
        }       
        return ret;
    }
       
    private static boolean isIconInThisMenu(String[] menu, String info)
	{
        boolean result = false;

	    for (int i = 0 ; i < menu.length; i++)
        {
            // info must not be null, since equals is called on it.
            if(info.equals(menu[i]))
            {
                result = true;
                break;
            }
        }
        
        return result;      
    }
    
	public static Drawable getIconThemeImage( Context context, String packageActivityName )
	{
		int id = 0;
		
		switch (findSKYMenuID(packageActivityName))
        {
            case 0:
            	id = ICON_ALARM;
            	break;
            case 1:
            	id = ICON_G_MAIL;
            	break;
            case 2:
            	id = ICON_CALL;
            	break;
            case 3:
            	id = ICON_MESSAGE;
            	break;
            case 4:
            	id = ICON_PLAYSTORE;
            	break;
            case 5:
            	id = ICON_EMAIL;
            	break;
            case 6:
            	id = ICON_VACCINE;
            	break;
            case 7:
            	id = ICON_APPSPLAY;
            	break;
            default:
            
            break;
        }
		
		// id stays 0 for an unmatched string, which yields null instead of a resource lookup.
		if(id > 0)
		{
            return context.getResources().getDrawable(id);
		}
		
		return null;
	}
}
