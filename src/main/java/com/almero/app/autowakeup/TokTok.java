/*
 * Detects a quick double tap in raw touch events and asks the service to put the device to sleep.
 * Every MotionEvent given to processTokTokTouchEvent goes to a GestureDetector. Its listener arms
 * on the first single tap up and records that tap's raw position and down time. On the second
 * tap's up, onDoubleTapEvent calls the callback's goToSleep only if that up came within 700 ms of
 * the first down and lies less than 50 dp from the first position. A static cancel flag makes the
 * next processed event reach the detector first as ACTION_CANCEL.
 */
package com.almero.app.autowakeup;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.almero.app.autowakeup.conf.Values;
import com.almero.app.autowakeup.service.AutoWakeupService;

public class TokTok {
    private static final String TAG = "AutoWakeupTokTok";
    private GestureDetector mGesture;
    private TokTokGestureListener mListener;
    private static final boolean DBG = Values.DEBUG;
    
    /**
     * Static, so a cancel requested through cancelTokTok reaches all instances, but the first
     * instance to process an event clears it.
     */
    private static boolean cancelTokTap = false;        
    
    private AutoWakeupService.ServiceCallback mCallback = null;
    
    public TokTok(Context context, AutoWakeupService.ServiceCallback callback) {
        mListener = new TokTokGestureListener(context);
        mGesture = new GestureDetector(context, mListener);
        mCallback = callback;
    }
    
    public void processTokTokTouchEvent(MotionEvent motionEvent) {
        
        if (cancelTokTap) {
            cancelTokTap = false;
            
            // The action is swapped to ACTION_CANCEL and then restored, so the detector resets its
            // state and the same event is still handled normally below.
            int saveAction = motionEvent.getAction();
            motionEvent.setAction(MotionEvent.ACTION_CANCEL);
            if(mGesture != null)
                mGesture.onTouchEvent(motionEvent);
            
            motionEvent.setAction(saveAction);
            // The listener drops its armed first tap too, so the next pair starts afresh.
            mListener.mFirstTap = false;
        }
        
        if(mGesture != null)
            mGesture.onTouchEvent(motionEvent);
    }
    
    public static void cancelTokTok() {
        cancelTokTap = true;
    }
    
    private final class TokTokGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final boolean DBG = Values.DEBUG;
        private final String TAG = "AutoWakeupTokTok2";
        private Context mCtx = null;
        boolean mFirstTap = false;
        private float mStartX = 0;
        private float mStartY =0;
        private long mDownTime = 0;
        private float mDistance = 0;
        /**
         * Scales MIN_TOKTOK_DISTANCE from dp to pixels; it stays 3 when the context is null or
         * reports a density of zero or less.
         */
        private float mDensity = 3;
        private final int MIN_TOKTOK_DISTANCE = 50;
        private final int MAX_TOKTOK_TIME = 700;
        
        TokTokGestureListener(Context context) {
            mCtx = context;
            if (context != null) {
                float density = context.getResources().getDisplayMetrics().density;
                if (density>0) {
                    mDensity = density;
                }
            }
        }

        private void initValues() {
            mStartX = 0;
            mStartY = 0;
            mDownTime = 0;
            mDistance = 0;
        }
        
        private float getDistance(MotionEvent ev) {
            float dx = Math.abs(ev.getRawX() - mStartX);
            float dy = Math.abs(ev.getRawY() - mStartY);
            return (float) Math.sqrt((dx*dx) + (dy*dy));
        }
        
        private boolean isAvailableGoToSleep(MotionEvent ev) {
            boolean ret = false;
            
            long interval = ev.getEventTime() - mDownTime;

            if (interval <= MAX_TOKTOK_TIME) {
                mDistance = getDistance(ev);
                // Example: at density 2.0 the limit is 100 px, so a second tap ending 80 px from
                // the first passes and one ending 120 px away does not.
                if (mDistance < MIN_TOKTOK_DISTANCE * mDensity) {
                    ret = true;
                }
            }
            
            return ret;
        }
        
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            
            // Ignored until onSingleTapUp has armed a first tap; returning true still consumes the
            // event.
            if (!mFirstTap) return true;
            if (mCtx == null) return true;
            
            Log.d(TAG, "onDoubleTapEvent() e:" + e);
            
            if (e.getAction() == MotionEvent.ACTION_UP) {
                // Disarmed on every second-tap up, whether or not the sleep check passes.
                mFirstTap = false;
                if (isAvailableGoToSleep(e)) {
                    if (mCallback != null) mCallback.goToSleep();
                }
            }

            return true;
        }
        
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (DBG) Log.d(TAG, "onSingleTapConfirmed() e:" + e);
            
            // The detector has ruled out a double tap here, so the armed first tap is dropped.
            mFirstTap = false;
          
            return super.onSingleTapConfirmed(e);
        }
        
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (DBG) Log.d(TAG, "onSingleTapUp() e:" + e);
            
            // Only the first up of a pair records the start point; while armed, later ups keep the
            // original position and time.
            if (!mFirstTap) {
                initValues();
                mFirstTap = true;
                
                mStartX = e.getRawX();
                mStartY = e.getRawY();
                mDownTime = e.getDownTime();
            }
            return super.onSingleTapUp(e);
        }
    }
}
