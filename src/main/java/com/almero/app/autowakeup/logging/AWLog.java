/*
 * Counts wake-up events overall and per day, persisting every counter through AWPreferences and
 * keeping an in-memory list of AWHistory entries, one per date. Overall counters use fixed keys,
 * per-day counters use the date string followed by the same key, and the list of dates is stored
 * newline-joined under history_dates. addData and addUserAction reread stored counters, update
 * both overall and today's values, and persist through saveHistory, with addData rolling over to a
 * new day when the date string changes.
 */
package com.almero.app.autowakeup.logging;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import java.text.DateFormat;
import java.util.ArrayList;

public class AWLog {
    private static final String PREF_TOTAL_COUNT = "total";
    private static final String PREF_PROX_COUNT = "prox_total";
    private static final String PREF_ACCEL_COUNT = "accel_total";
    private static final String PREF_USER_COUNT = "user_total";
    private static final String PREF_HISTORY_DATES = "history_dates";

    private final Context mContext;
    private final AWPreferences mPref;

    private ArrayList<AWHistory> mHistoryList;
    /**
     * Today's entry, which is the last element of mHistoryList once saved; null until today has
     * data.
     */
    private AWHistory mTodayData;

    /**
     * Date key in use, in the locale's short date format; per-day counters are read and written
     * under this prefix.
     */
    private String mDate;

    /**
     * Set after a counted user action; until resetUserAction, further user actions are ignored.
     */
    private boolean mUserActionBlocked;
    
    private int mProxTotal;
    private int mAccelTotal;
    private int mTotal;
    private int mUserTotal;
    
    private int mTodayTotal;
    private int mTodayProxTotal;
    private int mTodayAccelTotal;
    private int mTodayUserTotal;
    
    
    public AWLog(Context context) {
        mContext = context;
        mDate = getCurrentTime();

        mPref = new AWPreferences(mContext);
        getPreference();
        loadHistory();
    }

    public void addData(int type) {
        // Stored counters are reread first, so the increments start from the persisted values.
        getPreference();
        mTotal++;

        // 1: proximity, 2: accelerometer
        if (type == 1) {
            mProxTotal++;
        } else if (type == 2) {
            mAccelTotal++;
        }
        
        String now = getCurrentTime();
        // On a new date, saveHistory runs while mDate still holds the old date, so the finished
        // day's counters are stored under its key before today's counters are zeroed.
        if (!now.equals(mDate)) {
            saveHistory();

            mTodayData = null;

            mTodayAccelTotal = 0;
            mTodayProxTotal = 0;
            mTodayTotal = 0;
            mTodayUserTotal = 0;
            mDate = now;
        }

        if (mTodayData == null) mTodayData = new AWHistory(now);

        // Example: type 2 raises mTotal, mAccelTotal, mTodayTotal and mTodayAccelTotal by one
        // each; any other type raises only the two totals.
        increaseTodayData(type);

        // setData leaves the user count in mTodayData unchanged.
        mTodayData.setData(mTodayTotal, mTodayProxTotal, mTodayAccelTotal);

        saveHistory();
    }

    public void addUserAction() {
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // Counted only while the screen is on, and once per resetUserAction.
        if( powerManager.isScreenOn()) {
            if( !mUserActionBlocked ) {
                mUserTotal = mPref.getInt(PREF_USER_COUNT);
                mTodayUserTotal = mPref.getInt(mDate + PREF_USER_COUNT);
                mUserTotal++;
                mTodayUserTotal++;
                if (mTodayData == null) {
                    mTodayData = new AWHistory(mDate);
                    mTodayData.setData(mTodayTotal, mTodayProxTotal, mTodayAccelTotal);
                }
                mTodayData.setUserTotal(mTodayUserTotal);
                mUserActionBlocked = true;
                // saveHistory writes all counters through setPreference; the two puts after it
                // write the user counts again.
                saveHistory();
                mPref.put(PREF_USER_COUNT, mUserTotal);
                mPref.put(mDate + PREF_USER_COUNT, mTodayUserTotal);
            }
        }
    }

    public void resetUserAction() {
        mUserActionBlocked = false;
    }

    private void increaseTodayData(int type) {
        mTodayTotal++;

        if (type == 1) {
            mTodayProxTotal++;
        } else if (type == 2) {
            mTodayAccelTotal++;
        }
    }

    private void setPreference() {
        if (mPref != null) {
            mPref.put(PREF_TOTAL_COUNT, mTotal);
            mPref.put(PREF_PROX_COUNT, mProxTotal);
            mPref.put(PREF_ACCEL_COUNT, mAccelTotal);
            mPref.put(PREF_USER_COUNT, mUserTotal);

            // Per-day keys are the date string followed by the overall key, such as mDate +
            // "total".
            mPref.put(mDate + PREF_TOTAL_COUNT, mTodayTotal);
            mPref.put(mDate + PREF_PROX_COUNT, mTodayProxTotal);
            mPref.put(mDate + PREF_ACCEL_COUNT, mTodayAccelTotal);
            mPref.put(mDate + PREF_USER_COUNT, mTodayUserTotal);
        }
    }

    private void getPreference() {
        if (mPref != null) {
            mTotal = mPref.getInt(PREF_TOTAL_COUNT);
            mProxTotal = mPref.getInt(PREF_PROX_COUNT);
            mAccelTotal = mPref.getInt(PREF_ACCEL_COUNT);
            mUserTotal = mPref.getInt(PREF_USER_COUNT);

            mTodayTotal = mPref.getInt(mDate + PREF_TOTAL_COUNT);
            mTodayProxTotal = mPref.getInt(mDate + PREF_PROX_COUNT);
            mTodayAccelTotal = mPref.getInt(mDate + PREF_ACCEL_COUNT);
            mTodayUserTotal = mPref.getInt(mDate + PREF_USER_COUNT);
        }
    }

    /**
     * The last entry is replaced when its date is today, so each date appears once at the end.
     * With mTodayData null, today's entry is just removed.
     */
    public void saveHistory() {
        if (mHistoryList == null) mHistoryList = new ArrayList<AWHistory>();

        if (mHistoryList.size() > 0) {
            int index = mHistoryList.size() - 1;
            if (mHistoryList.get(index).getDate().equals(mDate)) {
                mHistoryList.remove(index);
            }
        }

        if (mTodayData != null) {
            mHistoryList.add(mTodayData);
        }

        setPreference();
        ArrayList<String> dates = new ArrayList<String>();
        for (AWHistory history : mHistoryList) dates.add(history.getDate());
        // loadHistory rebuilds entries only for the dates listed here.
        mPref.put(PREF_HISTORY_DATES, TextUtils.join("\n", dates));
    }

    /**
     * Rebuilds the list from the dates that saveHistory stored and each date's counters. An entry
     * for today becomes mTodayData, so the next saveHistory keeps it.
     */
    private void loadHistory() {
        mHistoryList = new ArrayList<AWHistory>();
        // An empty stored string splits into no dates, giving an empty list.
        for (String date : TextUtils.split(mPref.getString(PREF_HISTORY_DATES), "\n")) {
            AWHistory history = new AWHistory(date);
            history.setData(mPref.getInt(date + PREF_TOTAL_COUNT), mPref.getInt(date + PREF_PROX_COUNT),
                    mPref.getInt(date + PREF_ACCEL_COUNT));
            history.setUserTotal(mPref.getInt(date + PREF_USER_COUNT));
            mHistoryList.add(history);
            if (date.equals(mDate)) mTodayData = history;
        }
    }

    public void removeHistory(int i) {
        if (mHistoryList != null) {
            // Only indices 1 to size - 1 are removed; index 0 and out-of-range values leave the
            // list unchanged. The stored dates change at the next saveHistory.
            if (i > 0 && i < mHistoryList.size())
                mHistoryList.remove(i);
        }
    }

    private String getCurrentTime() {
        // Depends on the locale, so the same day can get a different key under another locale.
        return DateFormat.getDateInstance(DateFormat.SHORT).format(System.currentTimeMillis());
    }

    public int getTotal() {
        return mTotal;
    }

    public int getProxTotal() {
        return mProxTotal;
    }

    public int getAccelTotal() {
        return mAccelTotal;
    }
    
    public int getUserTotal() {
        return mUserTotal;
    }

    public String getToday() {
        return getCurrentTime();
    }

    public ArrayList<AWHistory> getHistoryList() {
        // Saves first, so today's entry is in the list and stored before the caller sees it.
        saveHistory();
        return mHistoryList;
    }

    public void resetToday() {
        // Subtracts today's counts from the overall totals, then clears today; the user counters
        // are left as they are.
        mTotal -= mTodayTotal;
        mAccelTotal -= mTodayAccelTotal;
        mProxTotal -= mTodayProxTotal;

        mTodayAccelTotal = 0;
        mTodayProxTotal = 0;
        mTodayTotal = 0;
        mTodayData = null;

        saveHistory();
    }

    public void resetAll() {
        mProxTotal = 0;
        mAccelTotal = 0;
        mTotal = 0;
        mTodayAccelTotal = 0;
        mTodayProxTotal = 0;
        mTodayTotal = 0;
        // The list is emptied and the dates key is rewritten empty; stored values of earlier dates
        // and the user totals stay as they were.
        mHistoryList = new ArrayList<AWHistory>();
        mDate = getCurrentTime();
        mTodayData = null;
        saveHistory();
    }
}
