/*
 * One wake-up log record holding sensor type, time, counts, start and end times and a user flag,
 * all as strings, passed between components as a Parcelable. Integer setters store decimal text
 * and the int getters parse it back, so an int getter throws NumberFormatException when its setter
 * was never called. The Parcel constructor reads in writeToParcel's order, which begins with
 * count, not sensor type.
 */
package com.almero.app.autowakeup.logging;

import android.os.Parcel;
import android.os.Parcelable;

public class AWLogData implements Parcelable{

    private final String mSensorType;
    private String mCount;
    private final String mTime;
    private String mLcdOnCount;
    private String mStartTime;
    private String mEndTime;
    private String mUserType;
    private String mAccelCount;
    private String mProxCount;
    public AWLogData (int type, String time) {
        // Stored as text; getSensorType parses it back, so 1 round-trips through "1".
        mSensorType = String.valueOf(type);
        mTime = time;
    }

    /**
     * Reads in writeToParcel's order; any field change must keep both in step.
     */
    public AWLogData(Parcel in) {
        mCount = in.readString();
        mSensorType = in.readString();
        mTime = in.readString();
        mLcdOnCount = in.readString();
        mStartTime = in.readString();
        mEndTime =  in.readString();
        mUserType = in.readString();
        mAccelCount = in.readString();
        mProxCount = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCount);
        dest.writeString(mSensorType);
        dest.writeString(mTime);
        dest.writeString(mLcdOnCount);
        dest.writeString(mStartTime);
        dest.writeString(mEndTime);
        dest.writeString(mUserType);
        dest.writeString(mAccelCount);
        dest.writeString(mProxCount);
    }

    public void setCount(int count) {
        mCount = String.valueOf(count);
    }
    
    public void setAccelCount(int count) {
        mAccelCount = String.valueOf(count);
    }
    
    public void setProxCount(int count) {
        mProxCount = String.valueOf(count);
    }
    
    public int getCount() {
        return Integer.parseInt(mCount);
    }

    public int getSensorType() {
        return Integer.parseInt(mSensorType);
    }

    public String getTime() {
        return mTime;
    }
    
    public String getUserType() {
        return mUserType;
    }
    
    public void setLcdOnCount(int count) {
        mLcdOnCount = String.valueOf(count);
    }

    public int getLcdOnCount() {
        return Integer.parseInt(mLcdOnCount);
    }
    
    public void setStartTime(String time) {
        mStartTime = time;
    }

    public void setUserType(boolean type) {
        // Stored as "true" or "false", and getUserType returns that text.
        mUserType = Boolean.toString(type);
    }
    
    public String getStartTime() {
        return mStartTime;
    }
    
    public void setEndTime(String time) {
        mEndTime = time;
    }

    public String getEndTime() {
        return mEndTime;
    }
    
    /**
     * Returns the stored text, null if never set, unlike getCount, which parses it.
     */
    public String getAccelCount() {
        return mAccelCount;
    }
    
    public String getProxCount() {
        return mProxCount;
    }

    public static final Parcelable.Creator<AWLogData> CREATOR
    = new Parcelable.Creator<AWLogData>() {
        @Override
        public AWLogData createFromParcel(Parcel in) {
            return new AWLogData(in);
        }

        @Override
        public AWLogData[] newArray(int size) {
            return new AWLogData[size];
        }
    };
}
