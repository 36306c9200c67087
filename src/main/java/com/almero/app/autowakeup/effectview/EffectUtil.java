/*
 * Static helpers shared by the effect views: cached display size and density with dp/px
 * conversion, keyguard status queries, a screenshot path, SoundPool effect sounds, in-place
 * RenderScript blur, and launching keyguard activities. Every cache lives in a static field, so
 * the first Context passed to getDisplay or initSound fixes the WindowManager and AudioManager
 * used afterwards. Sound needs initSound (or playSound, which calls it) before pause, resume or
 * stop have a stream to act on, and deinitSound releases it. Blur allocations persist between
 * calls until destroyBitmapBlur. No method synchronizes on these fields.
 */
package com.almero.app.autowakeup.effectview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.ServiceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Display;
import android.view.IWindowManager;
import android.view.WindowManager;

public class EffectUtil {

    private static IWindowManager mIWindowManager = null;
    private static WindowManager mWindowManager = null;
    private static Display mDisplay = null;
    private static Point mRealSize = null;
    /**
     * Returned as is by getStatusBarHeight; at its initial 0, getScreenshot crops no rows.
     */
    private static int mStatusBarHeight = 0; // cache
    /**
     * 0 means not yet read; getDensity fills it on first use.
     */
    private static float mDensity = 0; // cache

    private static boolean mSoundEnabled = false;
    private static AudioManager mAudioManager = null;
    /**
     * Maximum STREAM_SYSTEM volume, read once; 0 means unread.
     */
    private static float mMaxVolume = 0; // cache
    private static SoundPool mSoundPool = null;
    /**
     * Per sound type, the SoundPool sample id from load, or 0 when that type has no resource,
     * which makes it silent.
     */
    private static int mSoundIds[] = null; // cache
    /**
     * Per sound type, the id of its last played stream, or 0 when none; stopSound resets it to 0.
     */
    private static int mStreamIds[] = null; // cache

    /**
     * RenderScript context and blur kernel are kept for reuse; the two allocations below are
     * resized to each bitmap in getBitmapBlur.
     */
    private static RenderScript mBlurRS = null;
    private static ScriptIntrinsicBlur mBlurScript = null;
    private static Allocation mBlurInput = null;
    private static Allocation mBlurOutput = null;

    /**
     * Does nothing, so log calls through here produce no output.
     */
    public static void Log(String tag, String log) {
    }

    /**
     * Always null, so getPackageArrayUnderKeyguard also yields null.
     */
    public static String getPackageNamesUnderKeyguard() {
        return null;
    }

    public static String[] getPackageArrayUnderKeyguard() {
        String packageNames = getPackageNamesUnderKeyguard();
        // Names are separated by '/', so "a/b" splits into {"a", "b"}.
        return packageNames != null ? packageNames.split("/") : null;
    }

    public static int getStatusUnderKeyguard() {
        if (mIWindowManager == null) {
            // Looked up once and cached; the returned status does not depend on it.
            mIWindowManager = IWindowManager.Stub.asInterface(ServiceManager.checkService(Context.WINDOW_SERVICE));
        }
        // AOSP's window manager lacks getStatusUnderKeyguard, so the status is portrait.
        return EffectConst.KEYGUARD_UNDER_STATUS_PORTRAIT;
    }

    public static boolean isLandscapeUnderKeyguard() {
        // The status is always portrait, so this returns false.
        return (getStatusUnderKeyguard() == EffectConst.KEYGUARD_UNDER_STATUS_LANDSCAPE);
    }

    /**
     * No-op.
     */
    public static void notifyWindowChange() {
    }

    public static Display getDisplay(Context context) {
        // WindowManager and Display are cached from the first context, so later contexts do not
        // change which display is measured.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (mDisplay == null) {
            mDisplay = mWindowManager.getDefaultDisplay();
        }
        return mDisplay;
    }

    public static Point getRealSize(Context context) {
        // One Point is reused and refilled on every call, so a caller holding it sees later sizes;
        // copy it to keep a value.
        if (mRealSize == null) {
            mRealSize = new Point();
        }
        getDisplay(context).getRealSize(mRealSize);
        return mRealSize;
    }

    public static int getRealWidth(Context context) {
        return getRealSize(context).x;
    }

    public static int getRealHeight(Context context) {
        return getRealSize(context).y;
    }

    public static float getDensity(Context context) {
        // 0 means unread; if the metrics report 0, the read repeats on the next call.
        if (mDensity == 0) {
            mDensity = context.getResources().getDisplayMetrics().density;
        }
        return mDensity;
    }

    public static float dp2px(Context context, float dp) {
        float density = getDensity(context);
        // Falls back to 1 when density is 0. With density 2.0, 8 dp gives 16 px, and px2dp
        // reverses it.
        return ( dp * (density == 0 ? 1f : density) );
    }

    public static float px2dp(Context context, float px) {
        float density = getDensity(context);
        return ( px / (density == 0 ? 1f : density) );
    }

    public static int getStatusBarHeight(Context context) {
        // Returns the cached value; context is unused.
        return mStatusBarHeight;
    }

    /**
     * Both x coordinates come first, then both y: getDistance(3, 0, 4, 0) is 5.
     */
    public static float getDistance(float x1, float x2, float y1, float y2) {
        float xd = (x1 - x2);
        float yd = (y1 - y2);
        return (float) Math.sqrt((xd * xd) + (yd * yd));
    }

    /**
     * Length of the vector (x, y) from the origin.
     */
    public static float getDistance(float x, float y) {
        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * Returns null if the capture fails, is empty, or the class is missing; AOSP's SurfaceControl has
     * no screenshot(width, height, minLayer, maxLayer), so here there is no capture. With removeStatusBar,
     * a copy cropped by getStatusBarHeight rows from the top is returned, and the source is
     * recycled unless the crop is the source itself.
     */
    public static Bitmap getScreenshot(Context context, boolean removeStatusBar) {
        Bitmap screenBitmap = null;
        Point size = getRealSize(context);
        try {
            Bitmap src = null;
            if (src != null && src.getWidth() != 0 && src.getHeight() != 0) {
                screenBitmap = src;
                if (removeStatusBar) {
                    int statusBarHeight = getStatusBarHeight(context);
                    // Keeps the rows from statusBarHeight down. With height 0 the region is the
                    // whole bitmap and createBitmap can hand back src itself, hence the identity
                    // check before recycling.
                    screenBitmap = Bitmap.createBitmap(src, 0, statusBarHeight, src.getWidth(), src.getHeight() - statusBarHeight);
                    if (screenBitmap != src)
                        src.recycle();
                }
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        return screenBitmap;
    }

    public static void setSoundEnabled(boolean enabled) {
        mSoundEnabled = enabled;
        // Only disabling acts at once, stopping every type's stream. stopSound ignores the flag,
        // which is why this still works after the flag is cleared.
        if (!mSoundEnabled) {
            for (int i = 0; i < EffectConst.SOUND_TYPE_COUNT; i++) {
                stopSound(i);
            }
        }
    }

    public static void initSound(Context context) {
        // Each resource is created only when missing, so repeated calls are cheap; playSound calls
        // this on every play.
        if (mAudioManager == null) {
            mAudioManager =  (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (mMaxVolume == 0) {
            // 0 means unread, so a 0 maximum is read again next time.
            mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        }
        if (mSoundPool == null) {
            // One simultaneous stream per sound type.
            mSoundPool = new SoundPool(EffectConst.SOUND_TYPE_COUNT, AudioManager.STREAM_SYSTEM, 0);
        }
        // Samples load only when the array is missing or sized for another type count; a resource
        // id of 0 or less leaves that type's sample id at 0.
        if (mSoundIds == null || mSoundIds.length != EffectConst.SOUND_TYPE_COUNT) {
            mSoundIds = new int[EffectConst.SOUND_TYPE_COUNT];
            for (int i = 0; i < EffectConst.SOUND_TYPE_COUNT; i++) {
                if (EffectConst.SOUND_TYPE_RES_IDS[i] > 0) {
                    // SoundPool loads asynchronously, and a play issued before loading ends can
                    // return 0 and make no sound.
                    mSoundIds[i] = mSoundPool.load(context, EffectConst.SOUND_TYPE_RES_IDS[i], 1);
                }
            }
        }
        if (mStreamIds == null || mStreamIds.length != EffectConst.SOUND_TYPE_COUNT) {
            mStreamIds = new int[EffectConst.SOUND_TYPE_COUNT];
        }
    }

    public static void deinitSound() {
        // Samples are unloaded before the pool is released; afterwards initSound rebuilds
        // everything.
        if (mSoundPool != null) {
            if (mSoundIds != null) {
                int size = mSoundIds.length;
                for (int i = 0; i < size; i++) {
                    if (mSoundIds[i] > 0) {
                        mSoundPool.unload(mSoundIds[i]);
                    }
                }
            }
            mSoundPool.release();
            mSoundPool = null;
        }
        mSoundIds = null;
        mStreamIds = null;
    }

    public static void reloadSound(Context context) {
        // Unlike deinitSound, the pool is kept; only the samples are unloaded, and initSound then
        // reloads them.
        if (mSoundPool != null && mSoundIds != null) {
            int size = mSoundIds.length;
            for (int i = 0; i < size; i++) {
                if (mSoundIds[i] > 0) {
                    mSoundPool.unload(mSoundIds[i]);
                }
            }
        }
        mSoundIds = null;
        mStreamIds = null;
        initSound(context);
    }

    public static void playSound(Context context, int type, boolean repeat) {
        // Silent when disabled or the type is out of range; initSound guarantees the arrays exist
        // before they are indexed.
        if (mSoundEnabled &&  type >= 0 && type < EffectConst.SOUND_TYPE_COUNT) {
            initSound(context);
            if (mSoundIds[type] > 0) {
                // Volume follows the square root of the system stream's level: at 4 of 16 it is
                // sqrt(0.25) = 0.5 times SOUND_VOLUME_FACTOR, which lifts low settings more than a
                // linear scale would.
                float volume = (float) Math.sqrt((float)mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) / (mMaxVolume != 0 ? mMaxVolume : 1f)) * EffectConst.SOUND_VOLUME_FACTOR;
                if (repeat) {
                    // A looping type keeps one stream: an existing one is resumed, otherwise a new
                    // one plays with loop -1 (forever) and its id is stored for pause, resume and
                    // stop.
                    if (mStreamIds[type] > 0) {
                        mSoundPool.resume(mStreamIds[type]);
                    } else {
                        mStreamIds[type] = mSoundPool.play(mSoundIds[type], volume, volume, 1, -1, 1);
                    }
                } else {
                    // One-shot plays replace the stored stream id, so pause and stop then act on
                    // the newest play.
                    mStreamIds[type] = mSoundPool.play(mSoundIds[type], volume, volume, 1, 0, 1);
                }
            }
        }
    }

    public static void resumeSound(int type) {
        // Needs sound enabled, a pool and a stored stream id; otherwise nothing happens.
        // pauseSound follows the same rule.
        if (mSoundEnabled && type >= 0 && type < EffectConst.SOUND_TYPE_COUNT && mSoundPool != null) {
            if (mStreamIds != null && mStreamIds.length > type && mStreamIds[type] > 0) {
                mSoundPool.resume(mStreamIds[type]);
            }
        }
    }

    public static void pauseSound(int type) {
        if (mSoundEnabled && type >= 0 && type < EffectConst.SOUND_TYPE_COUNT && mSoundPool != null) {
            if (mStreamIds != null && mStreamIds.length > type && mStreamIds[type] > 0) {
                mSoundPool.pause(mStreamIds[type]);
            }
        }
    }

    public static void stopSound(int type) {
        // Unlike pause and resume, runs even while sound is disabled. Clearing the id makes the
        // next looping play start a new stream instead of resuming.
        if (type >= 0 && type < EffectConst.SOUND_TYPE_COUNT && mSoundPool != null) {
            if (mStreamIds != null && mStreamIds.length > type && mStreamIds[type] > 0) {
                mSoundPool.stop(mStreamIds[type]);
                mStreamIds[type] = 0;
            }
        }
    }

    public static boolean isValidBitmap(Bitmap bitmap) {
        // Rejects null, recycled, zero-width and zero-height bitmaps.
        return (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() != 0 && bitmap.getHeight() != 0);
    }

    public static Bitmap getBitmapBlur(Context context, Bitmap bitmap, float radius) {
        // Blurs in place: the result is copied back into the argument, which is also returned;
        // invalid bitmaps come back untouched.
        if (isValidBitmap(bitmap)) {
            if (mBlurRS == null) {
                mBlurRS = RenderScript.create(context);
            }
            if (mBlurScript == null) {
                mBlurScript = ScriptIntrinsicBlur.create(mBlurRS, Element.U8_4(mBlurRS));
            }
            // Allocations are reused while the byte size and width match. The script keeps its
            // input, so setInput is called only when a new input allocation is made.
            if (mBlurInput != null && mBlurInput.getBytesSize() == bitmap.getByteCount()
                    && mBlurInput.getType().getX() == bitmap.getWidth()) {
                mBlurInput.copyFrom(bitmap);
            } else {
                if (mBlurInput != null) {
                    mBlurInput.destroy();
                    mBlurInput = null;
                }
                mBlurInput = Allocation.createFromBitmap(mBlurRS, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                mBlurScript.setInput(mBlurInput);
            }
            if (mBlurOutput == null || mBlurOutput.getBytesSize() != bitmap.getByteCount()
                    || mBlurOutput.getType().getX() != bitmap.getWidth()) {
                if (mBlurOutput != null) {
                    mBlurOutput.destroy();
                    mBlurOutput = null;
                }
                // Output takes the input's type, so both match in size and element.
                mBlurOutput = Allocation.createTyped(mBlurRS, mBlurInput.getType());
            }
            // ScriptIntrinsicBlur accepts a radius above 0 up to 25; other values make setRadius
            // throw.
            mBlurScript.setRadius(radius);
            mBlurScript.forEach(mBlurOutput);
            // copyTo writes the blurred pixels back over the caller's bitmap.
            mBlurOutput.copyTo(bitmap);
        }
        return bitmap;
    }

    public static void destroyBitmapBlur() {
        // Only the allocations are freed; the RenderScript context and script stay, and the next
        // blur makes new allocations and calls setInput again.
        if (mBlurInput != null) {
            mBlurInput.destroy();
            mBlurInput = null;
        }
        if (mBlurOutput != null) {
            mBlurOutput.destroy();
            mBlurOutput = null;
        }
    }

    public static void startKeyguardActivityTransparent(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClassName(EffectConst.KEYGUARD_ACTIVITY_PACKAGE_NAME, EffectConst.KEYGUARD_ACTIVITY_TRANSPARENT_NAME);
            // NEW_TASK lets a context that is not an Activity start the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void startKeyguardActivityLauncher(Context context) {
       try {
               Intent intent = new Intent();
               intent.setClassName(EffectConst.KEYGUARD_UNDER_PACKAGE_LAUNCHER, EffectConst.KEYGUARD_UNDER_ACTIVITY_LAUNCHER);
               // SINGLE_TOP reuses the launcher activity when it is already on top of its task
               // instead of stacking another.
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
               context.startActivity(intent);
           } catch (ActivityNotFoundException e) {
               e.printStackTrace();
           }
    }

}
