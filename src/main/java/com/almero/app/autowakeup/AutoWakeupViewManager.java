/*
 * Owns a single full-screen overlay window added through the given ViewManager: a black
 * FrameLayout host holding an inflated main view and a background view. Notification and battery
 * updates from the service are cached in fields and also forwarded to the main view when it
 * exists, so a view inflated later by createAutoWakeupView starts with current data. show builds
 * or reuses the views, picks a random gradient or black backdrop and makes the host visible. hide
 * detaches the main view on the host's queue and reports autoWakeupViewGone, while cleanUp removes
 * the whole window. The host turns keys and touches into service callback calls such as
 * userAction, startAutoSleep and goToSleep.
 */
package com.almero.app.autowakeup;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.almero.app.autowakeup.conf.Values;
import com.almero.app.autowakeup.data.Noti;
import com.almero.app.autowakeup.service.AutoWakeupService;

import java.util.ArrayList;
import java.util.Random;

public class AutoWakeupViewManager {
    
    /**
     * Delay before the background fade-in starts and the length of that fade, in milliseconds;
     * both are used only by fadeInWhenShow.
     */
    private static final long FADE_IN_DELAY_INTV = 300;
    private static final long FADE_IN_ANI_DURATION = 400;
    /**
     * A zero delay still defers hide's removal to a later pass of the host's message queue instead
     * of running it inline.
     */
    private static final int HIDE_VIEW_DELAY = 0;
    
    private final Context mContext;
    private final ViewManager mViewManager;
    private final AutoWakeupService.ServiceCallback mServiceCallback;
    private ViewManagerHost mHostView;
    
    private AutoWakeupMainView mAutoWakeupView;
    private View mAutoWakeupBackgroundView;
    private WindowManager.LayoutParams mWindowLayoutParams;
    private ArrayList<Noti> mNotiList;
    private boolean mEnableBg;
    private AudioManager mAudioManager;
    private int mOldBrightnessMode;
    private boolean mEnableTokTok;
    /**
     * -1 means no battery report yet; createAutoWakeupView only pushes battery state once this is
     * 0 or more.
     */
    private int mBatteryPercentage = -1;
    private boolean mBatteryLow;
    
    /*********************************************
     *  When you want to add some backgrounds to screen,
     *  put ID of background to new field in front of mCurrentBgId;
     */
    private int[] mBgArray = {
            R.drawable.auto_wake_up_gradient_bg,
            R.drawable.auto_wake_up_gradient_bg2,
            R.drawable.auto_wake_up_gradient_bg3,
            R.drawable.auto_wake_up_gradient_bg4,
            R.drawable.auto_wake_up_gradient_bg5
    };
    private int mCurrentBgId = mBgArray[0];
    
    SparseArray<Parcelable> mStateContainer;
    public AutoWakeupViewManager(Context context, ViewManager viewManager, AutoWakeupService.ServiceCallback serviceCallback){
        mStateContainer = new SparseArray<Parcelable>();
        mContext = context;
        mViewManager = viewManager;
        mServiceCallback = serviceCallback;
    }
    
    /**
     * Caches the list for later inflations and, only when a main view exists, forwards the change
     * with its posted flag and screen state.
     */
    public void notificationChanged(ArrayList<Noti> notiList, Noti notiChanged, boolean posted, boolean isLCDOn){
        mNotiList = notiList;
        if(mAutoWakeupView!=null) {
            mAutoWakeupView.setNotiList(mNotiList, notiChanged, posted, isLCDOn);
        }
    }
    
    public void notificationChanged(Noti notiChanged, boolean posted){

    }
    
    public void batteryChanged(int percentage, boolean isLow) {
        // Kept like mNotiList, so that a view inflated later shows it too.
        mBatteryPercentage = percentage;
        mBatteryLow = isLow;
        if(mAutoWakeupView != null) {
            mAutoWakeupView.batteryChanged(percentage, isLow);
        }
    }
    
    /**
     * False both before the first show and right after hide, since hide nulls mAutoWakeupView
     * before its removal runs.
     */
    public boolean isVisible(){
        return mAutoWakeupView!=null && mAutoWakeupView.getVisibility() == View.VISIBLE;
    }
    
    public boolean isHostVisible() {
        return mHostView != null && mHostView.getVisibility() == View.VISIBLE;
    }
    
    public void setTokTok(boolean enable){
        mEnableTokTok = enable;
    }
    
    /**
     * Passing true forces the main view to be re-inflated even if one exists, so the window is
     * built fresh and then hidden; the host window is created on first use, so mHostView is
     * non-null at the next line.
     */
    public synchronized void createAndGone () {
        Log.i(Values.TAG, "createAndGone");
        createAutoWakeupView(true);
        mHostView.setVisibility(View.GONE);
    }
    
    public void setBgSetting(boolean enable){
        mEnableBg = enable;
    }
    
    public boolean getBgSetting(){
        return mEnableBg;
    }
    
    /**
     * Order matters: createAutoWakeupView makes sure the host and both views exist before the
     * background is chosen and the host shown; with the background setting off the backdrop is
     * plain black.
     */
    public void show (ArrayList<Noti> notiList){
        brightnessControl(true);
        mNotiList = notiList;
        createAutoWakeupView(false);
        if(mHostView != null) {
            if(getBgSetting()) {
                int bgResId = getRandomBgId();
                mAutoWakeupBackgroundView.setBackgroundResource(bgResId);
                
            } else {
                mAutoWakeupBackgroundView.setBackgroundColor(Color.BLACK);                
            }
            mHostView.setVisibility(View.VISIBLE);
        }
        if(mAutoWakeupView != null) {
            mAutoWakeupView.requestFocus();
        }
    }

    /**
     * Reuses the existing host and main view unless forced; on a first call the host is added and
     * the layout inflated, then cached notifications and any battery reading are pushed in so the
     * new view starts current. Example: after hide, mAutoWakeupView is null, so the next show
     * re-inflates into the same host.
     */
    private void createAutoWakeupView(boolean isCreateAndGone){
        if(mHostView!=null){
            mHostView.saveHierarchyState(mStateContainer);
        }

        if(mHostView == null){
            createHostView();
        }

        if(isCreateAndGone || mAutoWakeupView == null){
            mHostView.removeAllViews();
            inflateAutoWakeupView();
        }

        mAutoWakeupView.setNotiList(mNotiList, null, false, false);
        if(mBatteryPercentage >= 0) {
            mAutoWakeupView.batteryChanged(mBatteryPercentage, mBatteryLow);
        }
        // Needs the host already added to the ViewManager, which the block above ensures.
        mViewManager.updateViewLayout(mHostView, mWindowLayoutParams);
        mHostView.saveHierarchyState(mStateContainer);
    }
    
    /**
     * Picks a random background and hides it, then after 300 ms on the main view's queue makes it
     * visible and fades its alpha from 0 to 1 over 400 ms.
     */
    private void fadeInWhenShow() {
        int bgResId = getRandomBgId();
        mAutoWakeupBackgroundView.setBackgroundResource(bgResId);
        mAutoWakeupBackgroundView.setVisibility(View.INVISIBLE);
        
        mAutoWakeupView.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                mAutoWakeupBackgroundView.setVisibility(View.VISIBLE);
                final AlphaAnimation anim = new AlphaAnimation(0, 1);
                anim.setDuration(FADE_IN_ANI_DURATION);
                mAutoWakeupBackgroundView.startAnimation(anim);
            }
        }, FADE_IN_DELAY_INTV);
    }
    
    /**
     * A negative resId selects a random gradient; any other value is used directly as a drawable
     * resource id.
     */
    private void setBackground(int resId) {
        if(resId < 0) {
            mAutoWakeupBackgroundView.setBackgroundResource(getRandomBgId());
            
        } else {
            mAutoWakeupBackgroundView.setBackgroundResource(resId);
        }
    }
    
    /**
     * Uniform pick over mBgArray: with 5 entries nextInt(5) yields 0 to 4, so a result of 2
     * selects auto_wake_up_gradient_bg3; the choice is also kept in mCurrentBgId.
     */
    private int getRandomBgId() {
        Random rand = new Random();
        mCurrentBgId = mBgArray[rand.nextInt(mBgArray.length)];
        
        return mCurrentBgId;
    }

    /**
     * Adds a full-screen translucent overlay window; this must run before any updateViewLayout or
     * removeView on mHostView, since those need the view to be attached.
     */
    private void createHostView(){
        Log.i(Values.TAG, "createHostView()");
        mHostView = new ViewManagerHost(mContext);
        final int stretch = ViewGroup.LayoutParams.MATCH_PARENT;
        final int flags = getWindowFlags();
        // A system window type, so the overlay sits above ordinary app windows and, with
        // FLAG_SHOW_WHEN_LOCKED, above the keyguard.
        final int type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        final int format = PixelFormat.TRANSLUCENT;

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                stretch, stretch, type, flags, format);

        lp.x = 0;
        lp.y = 0;
        lp.setTitle("AutoWakeup");
        // Fixes the orientation so turning the device does not rotate the overlay.
        lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        lp.windowAnimations = R.style.Animation_AutoWakeup;
        mWindowLayoutParams = lp;
        
        mViewManager.addView(mHostView, lp);
    }
    
    /**
     * Removes any earlier root before inflating so the host never holds two copies; because
     * inflate attaches to the host, containerView is the host itself and the ids are looked up
     * inside it.
     */
    private void inflateAutoWakeupView(){
        if(mHostView!=null){
            View oldView = mHostView.findViewById(R.id.root);
            if(oldView!=null) mHostView.removeView(oldView);
            LayoutInflater inflate = LayoutInflater.from(mContext);
            View containerView = inflate.inflate(R.layout.autowakeup_main, mHostView, true);
            
            mAutoWakeupView = containerView.findViewById(R.id.root);
            mAutoWakeupView.setServiceCallback(mServiceCallback);
            
            mAutoWakeupBackgroundView = containerView.findViewById(R.id.background);

            // Touching the background acts like the back key
            mAutoWakeupBackgroundView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if ( mAutoWakeupView != null ) {
                        mAutoWakeupView.handleBackKey();
                    }
                    // Returning false leaves the touch unconsumed, so normal dispatch continues
                    // after the back-key handling.
                    return false;
                }
            });
            
        }
    }
    
    /**
     * Base flags shared by the initial window and every addFlagAndUpdate call.
     */
    private int getWindowFlags () {
        return WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }
    
    /**
     * Flags are rebuilt from the base set each time, so only the latest extra flag is kept:
     * calling with A and then B leaves base | B, not base | A | B. Does nothing until the host
     * window exists.
     */
    synchronized public void addFlagAndUpdate (int addFlag) {
        if(mWindowLayoutParams != null && mViewManager != null && mHostView != null) {
            int newFlags = addFlag | getWindowFlags();
            mWindowLayoutParams.flags = newFlags;
            mViewManager.updateViewLayout(mHostView, mWindowLayoutParams);
        }
    }
    
    private int getWindowOemFlags () {
        int flags = 0;
        flags |= 1 | 2;
        return flags;
    }
    
    /**
     * The public entry also notifies brightnessControl before detaching the view.
     */
    public void hide () {
        brightnessControl(false);
        hide(true);
    }
    
    /**
     * Removes the overlay window from the ViewManager.
     */
    public void cleanUp () {
        if (mHostView != null) {
            mViewManager.removeView(mHostView);
        }
    }
    
    /**
     * mAutoWakeupView is cleared at once so isVisible turns false and the next show re-inflates.
     * The actual removal, hiding the host and the autoWakeupViewGone callback run later on the
     * host's queue using the captured lastView.
     */
    synchronized private void hide(boolean removeView) {
        Log.e(Values.TAG, " !!!  hide() !!! ");
        // Drops the saved view state so a later show starts without it.
        if(mHostView!=null && mStateContainer!=null) mStateContainer.clear(); 
        if (mAutoWakeupView != null && mHostView != null) {

            final AutoWakeupMainView lastView = mAutoWakeupView;
            mAutoWakeupView = null;
            mHostView.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    mHostView.removeView(lastView);
                    mHostView.setVisibility(View.GONE);
                    mServiceCallback.autoWakeupViewGone();
                }
            }, HIDE_VIEW_DELAY);

        }
    }
    
    public void setVisibility(int visibility){
        if(mHostView!=null)mHostView.setVisibility(visibility);
    }
    

    /**
     * Only makes sure the empty host window exists and shows it; it does not inflate the main
     * view.
     */
    public void setVisibleAndCreateIfNeeded() {
        if(mHostView == null) {
            createHostView();
        }
        setVisibility(View.VISIBLE);
    }
    
    public void brightnessControl (boolean isShowAutoWakeup) {
    }
    
    /**
     * Root of the overlay window; it sees keys and touches before its children so it can report
     * user activity and sleep requests to the service callback.
     */
    class ViewManagerHost extends FrameLayout{
        
        private TokTok mTok;
        
        public ViewManagerHost(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
            mTok = new TokTok(context, mServiceCallback);
            
        }
        
        /**
         * On key-down, Home stops auto-sleep and hides, the volume keys change the music stream
         * and are consumed, a long Power press hides, and Back goes to the main view. Every down
         * event other than Home and volume reports userAction. On Power key-up while the host is
         * visible the service is asked to sleep. Events not consumed here still reach super.
         */
        @Override
        public boolean dispatchKeyEvent (KeyEvent event) {
            Log.d(Values.TAG, "  >> dispatchKeyEvent keycode = " + event.getKeyCode());
            int action = event.getAction();
            int keyCode = event.getKeyCode();

            if( action == KeyEvent.ACTION_DOWN ){
                if(keyCode == KeyEvent.KEYCODE_HOME ){
                    mServiceCallback.stopAutoSleep();
                    hide();
                    return true;
                }
                
                else if( keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ){
                    if( mAudioManager == null ){
                        synchronized(this){
                            // Double-checked lazy fetch of the audio service on the first volume
                            // key.
                            if( mAudioManager == null ){
                                mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                            }
                        }
                    }
                    // Flags 0 means no volume panel or sound accompanies the change.
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, keyCode == KeyEvent.KEYCODE_VOLUME_UP? AudioManager.ADJUST_RAISE: AudioManager.ADJUST_LOWER, 0);
                    return true;
                }
                
                else if(keyCode == KeyEvent.KEYCODE_POWER){
                    if(event.isLongPress()){
                        hide();
                    }
                }
                else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mAutoWakeupView != null) {
                        mAutoWakeupView.handleBackKey();
                    }
                }
                mServiceCallback.userAction();
            }
            if(action == KeyEvent.ACTION_UP){
                if(keyCode == KeyEvent.KEYCODE_POWER){
                    Log.d(Values.TAG, "  >> KEYCODE_POWER hostview visibility = " + getVisibility());

                    if(getVisibility() == View.VISIBLE){
                        mServiceCallback.goToSleep();
                    }
                }
            }
            return super.dispatchKeyEvent(event);
        }
        
        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // TokTok sees every touch, including moves and ups, but only while setTokTok(true) is
            // in force.
            if(mTok != null && mEnableTokTok){
                mTok.processTokTokTouchEvent(event);
            }
            
            // Each new touch restarts auto-sleep and counts as user activity; the event is then
            // dispatched normally.
            if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                mServiceCallback.startAutoSleep();
                mServiceCallback.userAction();
            }
            return super.dispatchTouchEvent(event);
        }
    }
}
