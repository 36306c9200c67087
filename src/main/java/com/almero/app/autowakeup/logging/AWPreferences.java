package com.almero.app.autowakeup.logging;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The wake-up log's counters, kept in the app's SharedPreferences.
 */
public class AWPreferences {
    private static final String PREF_NAME = "autowakeup_log";

    private final SharedPreferences mPref;

    public AWPreferences(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 0 when the key is absent.
     */
    public int getInt(String key) {
        return mPref.getInt(key, 0);
    }

    /**
     * "" when the key is absent.
     */
    public String getString(String key) {
        return mPref.getString(key, "");
    }

    public void put(String key, String value) {
        mPref.edit().putString(key, value).commit();
    }

    public void put(String key, int value) {
        mPref.edit().putInt(key, value).commit();
    }
}
