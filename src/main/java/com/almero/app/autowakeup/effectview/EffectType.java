/*
 * Abstract View that every effect must extend. It declares how an effect receives touches, is told
 * its animation ended, gets a background bitmap, and follows resume, pause and release. It
 * supplies only the three standard View constructors.
 */
package com.almero.app.autowakeup.effectview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public abstract class EffectType extends View {
    public EffectType(Context context) {
        super(context);
    }

    public EffectType(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectType(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract boolean onTouch(MotionEvent event, boolean unlocked);
    /**
     * This overload takes the coordinates and the action code directly, with no MotionEvent.
     */
    public abstract boolean onTouch(float touchX, float touchY, int action, boolean unlocked);
    public abstract void onEffectAnimationEnd(boolean unlocked);
    public abstract void setBackgroundBitmap(Bitmap bm);
    public abstract void release();
    public abstract boolean inActive();
    public abstract void onResume();
    public abstract void onPause();
}
