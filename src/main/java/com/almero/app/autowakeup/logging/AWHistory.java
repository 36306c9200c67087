/*
 * Holds one day's wake-up counters keyed by a date string (overall total, proximity, accelerometer
 * and user counts), set through setters or setData and passed between components as a Parcelable.
 * writeToParcel and the Parcel constructor use the same field order (date, total, accel, prox,
 * user), and both must change together when fields are added.
 */
package com.almero.app.autowakeup.logging;

import android.os.Parcel;
import android.os.Parcelable;

public class AWHistory implements Parcelable{
    private final String mDate;
    private int mTotal = 0;
    private int mProxTotal = 0;
    private int mAccelTotal = 0;
    private int mUserTotal = 0;

    public AWHistory(String date) {
        mDate = date;
    }

    /**
     * Reads in writeToParcel's order, where accel comes before prox.
     */
    public AWHistory(Parcel in) {
        mDate = in.readString();
        mTotal = in.readInt();
        mAccelTotal = in.readInt();
        mProxTotal = in.readInt();
        mUserTotal = in.readInt();
    }

    public void setTotal(int total) {
        mTotal = total;
    }

    public void setAccelTotal(int total) {
        mAccelTotal = total;
    }

    public void setProxTotal(int total) {
        mProxTotal = total;
    }

    /**
     * Arguments come in the order total, prox, accel; the user count is left unchanged.
     */
    public void setData(int total, int prox, int accel) {
        mTotal = total;
        mAccelTotal = accel;
        mProxTotal = prox;
    }

    public void setUserTotal(int total) {
        mUserTotal = total;
    }

    public int getTotal() {
        return mTotal;
    }

    public int getAccelTotal() {
        return mAccelTotal;
    }

    public int getProxTotal() {
        return mProxTotal;
    }

    public String getDate() {
        return mDate;
    }

    public int getUserTotal() {
        return mUserTotal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDate);
        dest.writeInt(mTotal);
        dest.writeInt(mAccelTotal);
        dest.writeInt(mProxTotal);
        dest.writeInt(mUserTotal);
    }

    public static final Parcelable.Creator<AWHistory> CREATOR
    = new Parcelable.Creator<AWHistory>() {
        @Override
        public AWHistory createFromParcel(Parcel in) {
            return new AWHistory(in);
        }

        @Override
        public AWHistory[] newArray(int size) {
            return new AWHistory[size];
        }
    };
}
