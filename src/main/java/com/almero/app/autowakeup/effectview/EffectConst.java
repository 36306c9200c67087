/*
 * Shared constants for the effect view: the keyguard package and activity name, two intent action
 * strings, package and activity names of apps that may sit under the keyguard, status codes for
 * that app, and sound-type indices with a volume factor. The class holds only static final values
 * and has no behaviour.
 */
package com.almero.app.autowakeup.effectview;

public class EffectConst {
    public static final boolean KEYGUARD_DEBUG = false;

    static final public int EFFECT_TYPE_TILE = 0;

    static public final String KEYGUARD_ACTIVITY_PACKAGE_NAME = "com.android.keyguard";
    static public final String KEYGUARD_ACTIVITY_TRANSPARENT_NAME = "com.android.lockeffect.effectview.VegaKeyguardActivityTransparent";
    /**
     * These are intent action strings, so sender and receiver must use the identical text.
     */
    static public final String KEYGUARD_ACTION_ACTIVITY_FINISH = "com.android.lockeffect.effectview.KEYGUARD_ACTION_ACTIVITY_FINISH";
    static public final String KEYGUARD_ACTION_UPDATE_SCREEN = "com.android.lockeffect.effectview.KEYGUARD_ACTION_UPDATE_SCREEN";

    static public final String KEYGUARD_UNDER_PACKAGE_NAVERMUSIC = "com.nhn.android.music";
    static public final String KEYGUARD_UNDER_PACKAGE_LAUNCHER = "com.almero.launcher3";
    static public final String KEYGUARD_UNDER_ACTIVITY_LAUNCHER = "com.almero.launcher3.Launcher";
    static public final String KEYGUARD_UNDER_PACKAGE_PLAYSTORE = "com.android.vending";

    /**
     * The four statuses are distinct ints from 0 to 3, which lets them be compared directly or
     * used in a switch.
     */
    static public final int KEYGUARD_UNDER_STATUS_PORTRAIT = 0;
    static public final int KEYGUARD_UNDER_STATUS_LANDSCAPE = 1;
    static public final int KEYGUARD_UNDER_STATUS_NOUPDATE = 2;
    static public final int KEYGUARD_UNDER_STATUS_LAUNCHER = 3;

    /**
     * Sound types are indices 0 to 2, and SOUND_TYPE_COUNT is the number of them.
     */
    public static final int SOUND_TYPE_DOWN = 0;
    public static final int SOUND_TYPE_MOVE = 1;
    public static final int SOUND_TYPE_UP = 2;
    public static final int SOUND_TYPE_COUNT = 3;
    public static final int[] SOUND_TYPE_RES_IDS = new int[1];
    public static final float SOUND_VOLUME_FACTOR = 0.59999996F;
}
