/*
 * Reads and writes string settings kept by a content provider in rows of name and value. Reads go
 * to the provider once Utils.isSystemBooted reports true, and otherwise to a system property named
 * with the persist.sys.sso. prefix. A provider read that throws while reading the cursor also
 * falls back to that property. getBoolean compares the read string with an expected value.
 * setDataToAlmeroDb inserts a row and reports whether the insert call returned without throwing.
 */
package com.almero.app.autowakeup.conf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

public class SettingUtils {
    private static boolean DEBUG = true;
    private static String TAG = Values.TAG + "Setting";

    private static final String SETTING_DEFAULT_PROPERTY_PREFIX = "persist.sys.sso.";

    private static final String SKYSETTING_AUTHORITY = "com.almero.apps.SkySetting.SkySettingsOracle";
    private static final Uri SKYSETTING_CONTENT_URI = Uri.parse("content://"
            + SKYSETTING_AUTHORITY);
    private static final String _NAME = "_name";
    private static final String _VALUE = "_value";

    public static boolean setDataToAlmeroDb(ContentResolver cr, String key, String value) {
        boolean bRetVal = false;

        // A null resolver or key returns false without touching the provider.
        if(cr != null && key != null){
            try {
                ContentValues values = new ContentValues();
                values.put(_NAME,  key);
                values.put(_VALUE,  value);
                values.put("_isPro", "false"); 
                cr.insert(SKYSETTING_CONTENT_URI, values);
                bRetVal = true;
            } catch ( Exception e) {
                bRetVal = false;
            }
        } else {
            bRetVal = false;
        }
        return bRetVal;     
    }

    public static String getString(ContentResolver cr, String key, String def) {
        String value;
        if(Utils.isSystemBooted() == false) {
            value = getProp(key, def);
        } else {
            value = readFromAlmeroDb(cr, key, def);
        }
        return value;
    }

    public static boolean getBoolean(ContentResolver cr, String key, String strValue, String defValue) {
        String value;
        if(Utils.isSystemBooted() == false) {
            value = getProp(key, defValue);
        } else {
            value = readFromAlmeroDb(cr, key, defValue);
        }
       
        // A null or empty read counts as false, even when strValue is empty as well.
        if(TextUtils.isEmpty(value)) {
            return false;
        }else {
            return value.equals(strValue);
        }
    }


    private static String getProp( String key, String def) {
        String value = null;
        try{
            // A null default selects the get overload that takes no default value.
            if(def != null) {
                value = SystemProperties.get(SETTING_DEFAULT_PROPERTY_PREFIX + key, def);
            }else {
                value = SystemProperties.get(SETTING_DEFAULT_PROPERTY_PREFIX + key);
            }
        }catch(Exception e){
            if(DEBUG) Log.w(TAG, "SystemProperties.get ERROR!!! KEY = " + SETTING_DEFAULT_PROPERTY_PREFIX + key);
        }
        
        return value;
    }
    
    private static String readFromAlmeroDb(ContentResolver cr, String key, String defValue) {
        // defValue is returned unchanged if the cursor is null or empty or lacks the value column;
        // only the first matching row is read.
        String result = defValue;
        String [] proj = {_NAME, _VALUE};
        String selection = _NAME + "= '" + key + "'";
        Cursor c = cr.query(SKYSETTING_CONTENT_URI, proj, selection, null, null);


        try {
            if (c != null && c.moveToFirst()) {
                int col = c.getColumnIndex(_VALUE);
                if (col >= 0) {
                    result = c.getString(col);
                }
            }
        }catch(Exception e) {
            // Only exceptions thrown while reading the cursor are caught; the query call above
            // sits outside the try.
            result = getProp(key, defValue);
        }
        finally{
            if(c != null) c.close();
        }
       
        return result;
    }
}
