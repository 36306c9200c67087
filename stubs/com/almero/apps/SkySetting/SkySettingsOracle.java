package com.almero.apps.SkySetting;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone maker's settings provider (authority
 * com.almero.apps.SkySetting.SkySettingsOracle), which can't be had here. One SQLite table of
 * (_name, _value, _isPro) rows: a query runs the caller's projection and selection as given, an
 * insert stores or replaces the row by _name and notifies content://authority/_name. The tests and
 * the start example register it; it is not part of the app.
 */
public class SkySettingsOracle extends ContentProvider {
    private static final String TABLE = "settings";

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE " + TABLE + " (_name TEXT PRIMARY KEY, _value TEXT, _isPro TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mDb.replace(TABLE, null, values);
        Uri row = Uri.withAppendedPath(uri, values.getAsString("_name"));
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
