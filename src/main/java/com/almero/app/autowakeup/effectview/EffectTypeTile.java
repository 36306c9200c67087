/*
 * Draws a background bitmap and, while a finger is down, opens a translucent rectangle centred on
 * the touch point that grows, follows the finger, and shrinks back on release, or spreads over the
 * whole view once the gesture unlocks. Touch input arrives through onTouch(float, float, int,
 * boolean), which sets mTouchAction, mUnlocked and the rectangle size, rebuilds the geometry and
 * calls invalidate. onDraw then moves the animation forward one step per frame and keeps calling
 * invalidate until that step ends. When an animation finishes, Callback receives the final unlock
 * flag. mSync guards only the background bitmap reference; all other state is read and written by
 * the touch and draw methods.
 */
package com.almero.app.autowakeup.effectview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.almero.app.autowakeup.R;

/**
 * 상하좌우 타일 형태가 열리는 Effect 타입 클래스.
 *
 */
public class EffectTypeTile extends EffectType {
    /**
     * Fired once per gesture with the final mUnlocked value: when the release animation shrinks to
     * zero, when the unlock expansion covers the view, or from skipDraw when drawing is skipped in
     * landscape.
     */
    public interface Callback {
        void onEffectAnimationEnd(boolean unlocked); // 효과가 끝난 경우 호출.
    }

    private static final int TOUCH_NONE = 0; // 상태 none.
    private static final int TOUCH_DOWN = 1; // 상태 down.
    private static final int TOUCH_MOVE = 2; // 상태 move.
    private static final int TOUCH_UP   = 3; // 상태 up.

    private static final float TOUCH_TOLERANCE = 4; // 터치 반경 크기.

    private static final float ANIM_OPEN    = 10;  // 애니메이션 open 속도.
    private static final float ANIM_CLOSE   = 20;  // 애니메이션 close 속도.
    private static final float ANIM_UNLOCK  = 100; // unlock 일 때 애니메이션 close 속도.
    private static final float ANIM_SCALE   = 10;  // 축소 애니메이션 속도.
    private static final float SLIDE_SCALE  = 1.2f; // 축소 factor.
    private static final float SLIDE_FACTOR = 0.2f; // 슬라이드 factor.
    private static final float LIGHT_FACTOR = 70;   // 라이트 factor.

    private static final int FILL_COLOR = 0xff000000; // fill 색상.
    private static final int FILL_ALPHA = 0x77;       // 알파.

    private static final int TILE_OPEN  = 76; // 타일 열리는 max 크기.

    private static final int TILE_COUNT = 9; // 주변 타일 사각형 갯수.
    private static final int RECT_COUNT = 4; // 축소 타일 사각형 갯수.

    private static final int RECT_TP = 0; // 위쪽.
    private static final int RECT_LT = 1; // 왼쪽.
    private static final int RECT_RT = 2; // 오른쪽.
    private static final int RECT_BT = 3; // 아래쪽.

    private Context mContext;

    /**
     * One of TOUCH_NONE, TOUCH_DOWN, TOUCH_MOVE or TOUCH_UP; onDraw picks its animation step from
     * this value, and anything other than TOUCH_NONE means an end callback may still be due.
     */
    private int mTouchAction;
    private boolean mUnlocked;
    /**
     * Latched true once the finger's horizontal distance from the down point passes mTileOpen, and
     * cleared only by the next ACTION_DOWN; after that the half-width follows the finger exactly.
     */
    private boolean mTouchCrossX;
    private boolean mTouchCrossY;

    private boolean mLandscape;
    private boolean mScaled;
    // 현재 position으로부터 touch down position, down position으로부터 상하좌우 영역을 개별적으로 처리함.
    private RectF mTileCenter;
    /**
     * Nine rectangles in a 3x3 grid around mTileCenter, numbered row by row from the top-left,
     * with index 4 equal to the centre itself.
     */
    private RectF[] mTileRects;
    /**
     * Copies of the four edge tiles, indexed by RECT_TP, RECT_LT, RECT_RT and RECT_BT.
     */
    private RectF[] mSlideRects;
    private RectF mSlideScale;
    /**
     * Per-side offsets that move back and forth between bounds computed in getSlidePos, by
     * SLIDE_FACTOR on each animated step.
     */
    private float[] mSlidePosX;
    private float[] mSlidePosY;
    /**
     * Per-side sign (+1 or -1) that getSlidePos multiplies into each step; it flips when an offset
     * hits a bound.
     */
    private int[] mSlideFlowX;
    private int[] mSlideFlowY;

    private RectF mLightRect;

    private Callback mCallback;

    private Bitmap mBitmapBack;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private int mViewWidth;
    private int mViewHeight;
    private float mScaleX;
    private float mScaleY;

    private Bitmap mLightPort;
    private Bitmap mLightLand;

    private Paint mPaintClear;
    private Paint mPaintFill;
    /**
     * Lock for reading and writing mBitmapBack, so the draw pass and setBackgroundBitmap each take
     * one consistent reference.
     */
    private Object mSync;

    // touch 처리용 변수.
    private float mTouchDownX;
    private float mTouchDownY;
    private float mTouchMoveX;
    private float mTouchMoveY;
    /**
     * Half-width and half-height of the open rectangle around the down point; getTileRect clamps
     * them to zero or more.
     */
    private float mTouchSizeX;
    private float mTouchSizeY;
    /**
     * Largest half-size the rectangle opens to on its own, set in computeSize to half of TILE_OPEN
     * dp.
     */
    private float mTileOpen;
    /**
     * Phase offset of the light animation, moved forward by LIGHT_FACTOR on every drawLight2 frame
     * and reset when a phase ends.
     */
    private float mLightMove;
    /**
     * Half the landscape light bitmap's height, used as the half-thickness of every light band,
     * horizontal and vertical.
     */
    private float mLightHalf;
    private int mLightWidth;
    private int mLightHeight;
    /**
     * Selects which of the two light phases is running; drawLight2 switches it when mLightMove
     * passes that phase's limit.
     */
    private boolean mLightIn;

    public EffectTypeTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EffectTypeTile(Context context) {
        super(context);
        init(context);
    }

    /**
     * Same as the single-argument constructor, then sets the listener that will receive
     * end-of-effect callbacks.
     */
    public EffectTypeTile(Context context, Callback listener) {
        super(context);
        init(context);
        setCallback(listener);
    }

    private void init(Context context) {
        mContext = context;
        mSync = new Object();

        mPaintClear = new Paint();
        // Faint white (alpha 0x11 of 0xff) used to tint the open centre rectangle over the
        // background.
        mPaintClear.setColor(0xffffffff);
        mPaintClear.setAlpha(0x11);
        mPaintClear.setStyle(Paint.Style.FILL);

        mPaintFill = new Paint();
        mPaintFill.setColor(FILL_COLOR);
        mPaintFill.setAlpha(FILL_ALPHA);
        mPaintFill.setStyle(Paint.Style.FILL);

        mTileCenter = new RectF();
        mTileRects = new RectF[TILE_COUNT];
        mSlideRects = new RectF[RECT_COUNT];
        mSlideScale = new RectF();
        mSlidePosX = new float[RECT_COUNT];
        mSlidePosY = new float[RECT_COUNT];
        mSlideFlowX = new int[RECT_COUNT];
        mSlideFlowY = new int[RECT_COUNT];
        mLightRect = new RectF();

        for (int i = 0; i < TILE_COUNT; i++) {
            mTileRects[i] = new RectF();
        }

        for (int i = 0; i < RECT_COUNT; i++) {
            mSlideRects[i] = new RectF();
        }

        // Both light bitmaps are decoded once here and recycled in release; mLightWidth and
        // mLightHeight come from the landscape one only.
        mLightPort = BitmapFactory.decodeResource(getResources(), R.drawable.wake_up_motion_line_height);
        mLightLand = BitmapFactory.decodeResource(getResources(), R.drawable.wake_up_motion_line_width);
        mLightWidth = mLightLand.getWidth();
        mLightHeight = mLightLand.getHeight();
        // The division is done on ints, so an odd height rounds down: a height of 25 gives a half
        // of 12.
        mLightHalf = mLightHeight / 2;
    }

    /**
     * 효과에 대한 콜백을 설정한다.
     *
     * @param listener
     *            콜백.
     */
    public void setCallback(Callback listener) {
        mCallback = listener;
    }

    @Override
    public void onResume() {
        // Clears a finished unlock, so ACTION_DOWN is accepted again and inActive can go back to
        // false.
        mUnlocked = false;
        mTouchAction = TOUCH_NONE;
    }

    @Override
    public void onPause() {
        // Drops any gesture in progress without sending an end callback, and stops the looping
        // move sound.
        mTouchAction = TOUCH_NONE;
        EffectUtil.stopSound(EffectConst.SOUND_TYPE_MOVE);
    }

    @Override
    public void release() {
        // The bitmaps are nulled after recycling, so later draws fail the isValidBitmap check in
        // drawLight2 and skip the light bands.
        if (mLightPort != null) {
            mLightPort.recycle();
        }
        mLightPort = null;

        if (mLightLand != null) {
            mLightLand.recycle();
        }
        mLightLand = null;
    }

    @Override
    public boolean inActive() {
        // True while an unlock is in progress or finished, or while any gesture or its close
        // animation is still running.
        return mUnlocked || mTouchAction != TOUCH_NONE;
    }

    @Override
    public void setBackgroundBitmap(Bitmap bitmap) {
        // Only the reference swap is locked. The size computation and the redraw run outside the
        // lock.
        synchronized(mSync) {
            mBitmapBack = bitmap;
        }
        // Before the first layout the view size is still zero, so computeSize returns at once;
        // onSizeChanged repeats it once the real size is known.
        computeSize(mViewWidth, mViewHeight, mBitmapBack);

        invalidate();
    }

    @Override
    public void onEffectAnimationEnd(boolean unlocked) {
        if (mCallback != null) {
            mCallback.onEffectAnimationEnd(unlocked);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Orientation is judged only by the view's own shape; a square view counts as portrait.
        mLandscape = w > h;
        mViewWidth = w;
        mViewHeight = h;

        computeSize(mViewWidth, mViewHeight, mBitmapBack);
    }

    private void computeSize(int viewWidth, int viewHeight, Bitmap src) {
        // Skips the computation before layout, when there is no size to base the tile limit on.
        if (viewWidth == 0 || viewHeight == 0) return;

        Bitmap bitmap;
        synchronized (mSync) {
            bitmap = src;
        }

        // Without a usable bitmap, the bitmap dimensions fall back to the view size.
        if (EffectUtil.isValidBitmap(bitmap)) {
            mBitmapWidth = bitmap.getWidth();
            mBitmapHeight = bitmap.getHeight();
        } else {
            mBitmapWidth = viewWidth;
            mBitmapHeight = viewHeight;
        }

        mScaled = false;

        if (mScaled) {
            mScaleX = (float)viewWidth / (float)mBitmapWidth;
            mScaleY = (float)viewHeight / (float)mBitmapHeight;
        } else {
            mScaleX = 1.0f;
            mScaleY = 1.0f;
        }

        // For example, if dp2px turns 76 dp into 152 px, the rectangle opens to a half-size of 76
        // px, so 152 px across.
        mTileOpen = EffectUtil.dp2px(mContext, TILE_OPEN) / 2.0f;
    }

    private void skipDraw() {
        // Only an unlock or a release is waiting for an end callback. A touch that is still down
        // or moving is dropped without one, and an unlock that already ended sends none again.
        if (mTouchAction != TOUCH_NONE && (mUnlocked || mTouchAction == TOUCH_UP)) {
            onEffectAnimationEnd(mUnlocked);
        }
        
        mTouchAction = TOUCH_NONE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 가로화면일 때는 이펙트가 그려지지 않는다.
        if (mLandscape) {
            // Paints the view black in place of the effect; skipDraw then ends any pending gesture
            // so the listener is not left waiting.
            canvas.drawColor(FILL_COLOR);
            skipDraw();

            return;
        }

        Bitmap bitmap;
        // Takes the current bitmap under the lock, so a swap made during this frame does not
        // change the bitmap partway through drawing.
        synchronized(mSync) {
            bitmap = mBitmapBack;
        }
        boolean bitmapValid = EffectUtil.isValidBitmap(bitmap);

        if (bitmapValid) {
            if (mScaled) {
                canvas.save();
                canvas.scale(mScaleX, mScaleY);
                canvas.drawBitmap(bitmap, 0, 0, null);
                canvas.restore();
            } else {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
        }


        // The tint and light bands show during a gesture and during the unlock expansion. Once the
        // state returns to TOUCH_NONE with no unlock, only the background is drawn, which clears
        // the rectangle.
        if (mUnlocked || mTouchAction != TOUCH_NONE) {
            canvas.drawRect(mTileCenter, mPaintClear);

            drawLight2(canvas);
        }

        // The unlock expansion runs ahead of every touch state, so an unlock reported on
        // ACTION_MOVE or ACTION_UP always expands instead of shrinking.
        if (mUnlocked) {
            mTouchSizeX += ANIM_UNLOCK;
            mTouchSizeY += ANIM_UNLOCK;

            // Grows 100 px per frame on both axes until both half-sizes exceed the view. In a
            // 1080x1920 view, a half-size of 38 passes 1920 after 19 frames.
            if (mTouchSizeX > mViewWidth && mTouchSizeY > mViewHeight) {
                // No invalidate is requested here, so the unlock frame loop ends after this
                // callback. TOUCH_NONE keeps later redraws from sending it again.
                if (mTouchAction != TOUCH_NONE) onEffectAnimationEnd(mUnlocked);
                mTouchAction = TOUCH_NONE;
            } else {
                getTileRect(true);
                invalidate();
            }

            return;
        }

        // Opening easing: each frame adds a tenth of the current size plus 10. From 0 that gives
        // 10, 21, 33.1, 46.41, and so on, until the size reaches mTileOpen.
        if (mTouchAction == TOUCH_DOWN) {
            mTouchSizeX += mTouchSizeX / ANIM_OPEN + ANIM_OPEN;
            mTouchSizeY += mTouchSizeY / ANIM_OPEN + ANIM_OPEN;

            // Both axes start at 0 and grow by the same rule, so they reach the limit on the same
            // frame; the size is clamped and the state switches to TOUCH_MOVE.
            if (mTouchSizeX >= mTileOpen) {
                mTouchSizeX = mTileOpen;
                mTouchAction = TOUCH_MOVE;
            }

            if (mTouchSizeY >= mTileOpen) {
                mTouchSizeY = mTileOpen;
                mTouchAction = TOUCH_MOVE;
            }

            getTileRect(true);
            invalidate();
        } else if (mTouchAction == TOUCH_MOVE) {
            // With a valid background the frame loop keeps running, which recomputes the slide
            // offsets and advances the light; otherwise redraws come only from touch events.
            if (bitmapValid) {
                getTileRect(true);
                invalidate();
            }
        } else if (mTouchAction == TOUCH_UP) {
            // Closing easing: each frame subtracts a tenth of the size plus 20. From 38 that gives
            // 38 - 3.8 - 20 = 14.2, and then a negative value that is clamped to 0.
            mTouchSizeX -= mTouchSizeX / ANIM_OPEN + ANIM_CLOSE;
            mTouchSizeY -= mTouchSizeY / ANIM_OPEN + ANIM_CLOSE;

            if (mTouchSizeX < 0) {
                mTouchSizeX = 0;
            }

            if (mTouchSizeY < 0) {
                mTouchSizeY = 0;
            }

            // The callback fires only when both axes reach zero, and the state is set to
            // TOUCH_NONE first, so the next frame does not send it again.
            if (mTouchSizeX == 0 && mTouchSizeY == 0) {
                mTouchAction = TOUCH_NONE;
                onEffectAnimationEnd(mUnlocked);
            }

            // One more frame is requested after the end, so the background is drawn without the
            // tint and the rectangle disappears.
            getTileRect(true);
            invalidate();
        }
    }

    @Override
    public boolean onTouch(MotionEvent event, boolean unlocked) {
        return true;
    }

    @Override
    public boolean onTouch(float touchX, float touchY, int action, boolean unlocked) {
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // While an unlock is in progress or finished, new gestures are ignored until onResume
            // clears mUnlocked.
            if (mUnlocked) return true;

            mUnlocked = false;
            mTouchAction = TOUCH_DOWN;
            mTouchDownX = touchX;
            mTouchDownY = touchY;
            mTouchMoveX = 0;
            mTouchMoveY = 0;
            mTouchSizeX = 0;
            mTouchSizeY = 0;
            mTouchCrossX = false;
            mTouchCrossY = false;

            // Resets the per-side slide offsets to 0 and their directions to +1, so each gesture
            // starts the slide motion from the same place.
            for (int i = 0; i < RECT_COUNT; i++) {
                mSlidePosX[i] = 0.0f;
                mSlidePosY[i] = 0.0f;
                mSlideFlowX[i] = 1;
                mSlideFlowY[i] = 1;
            }
            mLightIn = false;
            // Starts the light animation in the outward phase, one bitmap width before its start
            // point.
            mLightMove = -mLightWidth;

            // Passes false: building the rectangles from a touch event re-clamps the slide offsets
            // without advancing them, which only onDraw does.
            getTileRect(false);
            invalidate();

            // ACTION_MOVE starts the move sound and ACTION_UP stops it. Stopping it here keeps a
            // leftover from the last gesture from overlapping the down sound.
            EffectUtil.stopSound(EffectConst.SOUND_TYPE_MOVE);
            EffectUtil.playSound(mContext, EffectConst.SOUND_TYPE_DOWN, false);

            break;
        case MotionEvent.ACTION_MOVE:
            if (mUnlocked) return true;

            // The caller's unlock flag is applied here, so the next onDraw enters the unlock
            // expansion, even if mTouchAction is still TOUCH_MOVE.
            mUnlocked = unlocked;

            // Distances from the down point are absolute, so moving left or right opens the
            // rectangle in the same way.
            mTouchMoveX = Math.abs(touchX - mTouchDownX);
            mTouchMoveY = Math.abs(touchY - mTouchDownY);

            // While the DOWN animation runs, a move is ignored unless it covers at least
            // TOUCH_TOLERANCE and at least EffectUtil.getDistance of the current half-sizes;
            // otherwise the opening animation keeps control. Once in TOUCH_MOVE, these checks are
            // skipped.
            if (mTouchAction != TOUCH_MOVE) {
                float moveSize = EffectUtil.getDistance(mTouchMoveX, mTouchMoveY);

                if (moveSize < TOUCH_TOLERANCE) break;

                if (moveSize < EffectUtil.getDistance(mTouchSizeX, mTouchSizeY)) break;

                mTouchAction = TOUCH_MOVE;
            }

            // Crossing latches, so after the finger once passes the rectangle's edge on an axis,
            // that axis follows the finger, both out and back in.
            if (mTouchMoveX > mTileOpen) mTouchCrossX = true;
            if (mTouchMoveY > mTileOpen) mTouchCrossY = true;

            if (mTouchCrossX) {
                mTouchSizeX = mTouchMoveX;
            } else {
                // Before crossing, vertical motion widens the rectangle by moving halfway toward
                // the vertical distance, and the width never shrinks. For example, a half-width of
                // 20 with a vertical distance of 60 becomes max(20, 40) = 40, then 50 on the next
                // event, and it is capped at mTileOpen.
                mTouchSizeX = Math.max(mTouchSizeX, (mTouchSizeX + mTouchMoveY) / 2);

                if (mTouchSizeX > mTileOpen) mTouchSizeX = mTileOpen;
            }

            if (mTouchCrossY) {
                mTouchSizeY = mTouchMoveY;
            } else {
                mTouchSizeY = Math.max(mTouchSizeY, (mTouchSizeY + mTouchMoveX) / 2);

                if (mTouchSizeY > mTileOpen) mTouchSizeY = mTileOpen;
            }

            getTileRect(false);
            invalidate();

            // The move sound starts on every move event and is stopped when the gesture unlocks;
            // the down and up handlers also stop it.
            if (!mUnlocked) {
                EffectUtil.playSound(mContext, EffectConst.SOUND_TYPE_MOVE, true);
            } else {
                EffectUtil.stopSound(EffectConst.SOUND_TYPE_MOVE);
            }

            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mUnlocked) return true;
            // An unlock reported only on release still starts the expansion. In that case no up
            // sound plays, and the end callback reports true.
            mUnlocked = unlocked;

            // TOUCH_UP starts the close animation in onDraw, unless mUnlocked was just set, in
            // which case the unlock branch runs instead.
            mTouchAction = TOUCH_UP;

            getTileRect(false);
            invalidate();

            EffectUtil.stopSound(EffectConst.SOUND_TYPE_MOVE);
            if (!mUnlocked) {
                EffectUtil.playSound(mContext, EffectConst.SOUND_TYPE_UP, false);
            }

            break;
        }

        return true;
    }

    // down position을 제외한 나머지 뷰 전체의 사각형 좌표 설정.
    private void getTileRect(boolean animated) {
        // Negative half-sizes (from the close step or a stray value) become zero, so the centre
        // can shrink to a point but never turns inside out.
        if (mTouchSizeX < 0) mTouchSizeX = 0;
        if (mTouchSizeY < 0) mTouchSizeY = 0;

        // The centre is the down point plus or minus the half-sizes, cut to the view. For example,
        // a down point of (500, 800) with half-sizes of 38 gives 462..538 by 762..838.
        mTileCenter.left = mTouchDownX - mTouchSizeX;
        mTileCenter.right = mTouchDownX + mTouchSizeX;
        mTileCenter.top = mTouchDownY - mTouchSizeY;
        mTileCenter.bottom = mTouchDownY + mTouchSizeY;

        if (mTileCenter.left < 0) mTileCenter.left = 0;
        if (mTileCenter.right > mViewWidth) mTileCenter.right = mViewWidth;
        if (mTileCenter.top < 0) mTileCenter.top = 0;
        if (mTileCenter.bottom > mViewHeight) mTileCenter.bottom = mViewHeight;

        // The outer tiles run from the centre's edges to the view's edges, so the nine tiles
        // together cover the whole view.
        mTileRects[0].left   = 0;
        mTileRects[0].right  = mTileCenter.left;
        mTileRects[0].top    = 0;
        mTileRects[0].bottom = mTileCenter.top;

        mTileRects[1].left   = mTileCenter.left;
        mTileRects[1].right  = mTileCenter.right;
        mTileRects[1].top    = 0;
        // The four edge tiles (1, 3, 5, 7) reach one pixel into the centre, so they overlap it
        // instead of leaving a gap.
        mTileRects[1].bottom = mTileCenter.top + 1;

        mTileRects[2].left   = mTileCenter.right;
        mTileRects[2].right  = mViewWidth;
        mTileRects[2].top    = 0;
        mTileRects[2].bottom = mTileCenter.top;

        mTileRects[3].left   = 0;
        mTileRects[3].right  = mTileCenter.left + 1;
        mTileRects[3].top    = mTileCenter.top;
        mTileRects[3].bottom = mTileCenter.bottom;

        mTileRects[4].left   = mTileCenter.left;
        mTileRects[4].right  = mTileCenter.right;
        mTileRects[4].top    = mTileCenter.top;
        mTileRects[4].bottom = mTileCenter.bottom;

        mTileRects[5].left   = mTileCenter.right - 1;
        mTileRects[5].right  = mViewWidth;
        mTileRects[5].top    = mTileCenter.top;
        mTileRects[5].bottom = mTileCenter.bottom;

        mTileRects[6].left   = 0;
        mTileRects[6].right  = mTileCenter.left;
        mTileRects[6].top    = mTileCenter.bottom;
        mTileRects[6].bottom = mViewHeight;

        mTileRects[7].left   = mTileCenter.left;
        mTileRects[7].right  = mTileCenter.right;
        mTileRects[7].top    = mTileCenter.bottom - 1;
        mTileRects[7].bottom = mViewHeight;

        mTileRects[8].left   = mTileCenter.right;
        mTileRects[8].right  = mViewWidth;
        mTileRects[8].top    = mTileCenter.bottom;
        mTileRects[8].bottom = mViewHeight;

        getSlideRect(animated);
    }

    private void getSlideRect(boolean animated) {
        // Maps the top, left, right and bottom edge tiles onto RECT_TP, RECT_LT, RECT_RT and
        // RECT_BT, in the order shown in the diagram below.
        mSlideRects[0].set(mTileRects[1]);
        mSlideRects[1].set(mTileRects[3]);
        // --------------------------------------
        //      0
        //   1     2
        //      3
        // --------------------------------------

        mSlideRects[2].set(mTileRects[5]);
        mSlideRects[3].set(mTileRects[7]);

        // Only the frames drawn by onDraw pass animated=true, so offsets move once per frame and
        // are only re-clamped on touch events.
        for (int i = 0; i < RECT_COUNT; i++) {
            getSlidePos(i, animated);
        }
    }

    private void getSlidePos(int type, boolean animated) {
        int fx = 1;
        int fy = 1;

        // The signs fx and fy differ per side, and so does the first direction each side moves in,
        // since the flows start at +1.
        if (type == RECT_TP) {
            fx =  1;
            fy =  1;
        } else if (type == RECT_LT) {
            fx = -1;
            fy = -1;
        } else if (type == RECT_RT) {
            fx =  1;
            fy =  1;
        } else if (type == RECT_BT) {
            fx = -1;
            fy =  1;
        }

        // Each step moves 0.2 px in the direction fx or fy times the side's flow value.
        if (animated) {
            mSlidePosX[type] += fx * SLIDE_FACTOR * mSlideFlowX[type];
            mSlidePosY[type] += fy * SLIDE_FACTOR * mSlideFlowY[type];
        }

        // The bounds come from the edge tile divided by SLIDE_SCALE. A tile spanning 462..538
        // gives 385..448.3.
        mSlideScale.left   = mSlideRects[type].left / SLIDE_SCALE;
        mSlideScale.right  = mSlideRects[type].right / SLIDE_SCALE;
        mSlideScale.top    = mSlideRects[type].top / SLIDE_SCALE;
        mSlideScale.bottom = mSlideRects[type].bottom / SLIDE_SCALE;

        // The offset stays between scaledRight - viewWidth and scaledLeft; for the example above
        // in a 1080-wide view, that is -631.7..385. At the upper bound the flow becomes -fx, so
        // the next step is -0.2 whatever the sign of fx; at the lower bound it becomes fx, giving
        // +0.2.
        if (mSlidePosX[type] > mSlideScale.left) {
            mSlidePosX[type] = mSlideScale.left;
            mSlideFlowX[type] = -fx;
        } else if (mSlidePosX[type] + mViewWidth < mSlideScale.right) {
            mSlidePosX[type] = mSlideScale.right - mViewWidth;
            mSlideFlowX[type] = fx;
        }

        // The vertical axis bounces the same way, between scaledBottom - viewHeight and scaledTop.
        if (mSlidePosY[type] > mSlideScale.top) {
            mSlidePosY[type] = mSlideScale.top;
            mSlideFlowY[type] = -fy;
        } else if (mSlidePosY[type] + mViewHeight < mSlideScale.bottom) {
            mSlidePosY[type] = mSlideScale.bottom - mViewHeight;
            mSlideFlowY[type] = fy;
        }
    }

    // 주변 사각형 테두리 빛 연출.
    private void drawLight(Canvas canvas) {
        if (mUnlocked || mTouchAction == TOUCH_UP) {
            return;
        }

        if (!EffectUtil.isValidBitmap(mLightPort) || !EffectUtil.isValidBitmap(mLightLand)) return;

        if (mLightIn) {
            mLightMove += LIGHT_FACTOR;
            if (mLightMove > 0) {
                mLightIn = false;
                mLightMove = -mLightWidth * 1.5f;
            }
        } else {
            mLightMove += LIGHT_FACTOR;
            if (mLightMove > mLightWidth) {
                mLightIn = true;
                mLightMove = -mLightWidth * 2;
            }
        }

        if (mLightIn) {
            mLightRect.left   = 0;
            mLightRect.right  = mTileCenter.right;
            mLightRect.top    = mTileCenter.top - mLightHalf;
            mLightRect.bottom = mTileCenter.top + mLightHalf;

            canvas.save();
            canvas.clipRect(mLightRect);
            canvas.drawBitmap(mLightLand, mTileCenter.right + mLightMove, mLightRect.top, null);
            canvas.restore();

            mLightRect.left   = mTileCenter.right - mLightHalf;
            mLightRect.right  = mTileCenter.right + mLightHalf;
            mLightRect.top    = 0;
            mLightRect.bottom = mTileCenter.bottom;

            canvas.save();
            canvas.clipRect(mLightRect);
            canvas.drawBitmap(mLightPort, mLightRect.left, mTileCenter.bottom + mLightMove, null);
            canvas.restore();

            mLightRect.left   = mTileCenter.left;
            mLightRect.right  = mViewWidth;
            mLightRect.top    = mTileCenter.bottom - mLightHalf;
            mLightRect.bottom = mTileCenter.bottom + mLightHalf;

            canvas.save();
            canvas.clipRect(mLightRect);
            canvas.drawBitmap(mLightLand, mTileCenter.left - mLightMove - mLightWidth, mLightRect.top, null);
            canvas.restore();

            mLightRect.left   = mTileCenter.left - mLightHalf;
            mLightRect.right  = mTileCenter.left + mLightHalf;
            mLightRect.top    = mTileCenter.top;
            mLightRect.bottom = mViewHeight;

            canvas.save();
            canvas.clipRect(mLightRect);
            canvas.drawBitmap(mLightPort, mLightRect.left, mTileCenter.top - mLightMove - mLightWidth, null);
            canvas.restore();
        } else {
            mLightRect.left   = mTileCenter.left;
            mLightRect.right  = mViewWidth;
            mLightRect.top    = mTileCenter.top - mLightHalf;
            mLightRect.bottom = mTileCenter.top + mLightHalf;

            canvas.save();
            canvas.clipRect(mLightRect);
            canvas.drawBitmap(mLightLand, mTileCenter.left + mLightMove, mLightRect.top, null);
            canvas.restore();

            mLightRect.left   = mTileCenter.right - mLightHalf;
            mLightRect.right  = mTileCenter.right + mLightHalf;
            mLightRect.top    = mTileCenter.top;
            mLightRect.bottom = mViewHeight;

            canvas.save();
            canvas.clipRect(mLightRect);
            canvas.drawBitmap(mLightPort, mLightRect.left, mTileCenter.top + mLightMove, null);
            canvas.restore();

            mLightRect.left   = 0;
            mLightRect.right  = mTileCenter.right;
            mLightRect.top    = mTileCenter.bottom - mLightHalf;
            mLightRect.bottom = mTileCenter.bottom + mLightHalf;

            canvas.save();
            canvas.clipRect(mLightRect);
            canvas.drawBitmap(mLightLand, mTileCenter.right - mLightMove - mLightWidth, mLightRect.top, null);
            canvas.restore();

            mLightRect.left   = mTileCenter.left - mLightHalf;
            mLightRect.right  = mTileCenter.left + mLightHalf;
            mLightRect.top    = 0;
            mLightRect.bottom = mTileCenter.bottom;

            canvas.save();
            canvas.clipRect(mLightRect);
            canvas.drawBitmap(mLightPort, mLightRect.left, mTileCenter.bottom - mLightMove - mLightWidth, null);
            canvas.restore();
        }
    }

    // 뷰 전체 길이로 테두리 빛 연출.
    private void drawLight2(Canvas canvas) {
        // Light bands are drawn only while the rectangle is opening or following the finger, not
        // while it closes or expands on unlock.
        if (mUnlocked || mTouchAction == TOUCH_UP) {
            return;
        }

        if (!EffectUtil.isValidBitmap(mLightPort) || !EffectUtil.isValidBitmap(mLightLand)) return;

        // The phases alternate. The outward phase adds 70 until the offset passes the bitmap
        // width, then the inward phase starts at -2 widths and runs until it passes 0, then the
        // outward phase restarts at -1.5 widths. With a width of 200: -200 becomes 220 after 6
        // frames, then the offset goes to -400.
        if (mLightIn) {
            mLightMove += LIGHT_FACTOR;
            if (mLightMove > 0) {
                mLightIn = false;
                mLightMove = -mLightWidth * 1.5f;
            }
        } else {
            mLightMove += LIGHT_FACTOR;
            if (mLightMove > mLightWidth) {
                mLightIn = true;
                mLightMove = -mLightWidth * 2;
            }
        }

        // Each band has the light bitmap's height in thickness and is centred on one edge line of
        // the centre rectangle, running the full length of the view; clipping cuts each bitmap to
        // its band.
        mLightRect.left   = 0;
        mLightRect.right  = mViewWidth;
        mLightRect.top    = mTileCenter.top - mLightHalf;
        mLightRect.bottom = mTileCenter.top + mLightHalf;

        canvas.save();
        canvas.clipRect(mLightRect);
        // The landscape bitmap is drawn from the left edge of the view at the band's top, so only
        // the part inside the clip shows.
        canvas.drawBitmap(mLightLand, 0, mLightRect.top, null);
        canvas.restore();

        mLightRect.left   = mTileCenter.right - mLightHalf;
        mLightRect.right  = mTileCenter.right + mLightHalf;
        mLightRect.top    = 0;
        mLightRect.bottom = mViewHeight;

        canvas.save();
        canvas.clipRect(mLightRect);
        // Vertical bands use the portrait bitmap from the top of the view, aligned to the band's
        // left edge, with the same half-thickness as the horizontal bands.
        canvas.drawBitmap(mLightPort, mLightRect.left, 0, null);
        canvas.restore();

        mLightRect.left   = 0;
        mLightRect.right  = mViewWidth;
        mLightRect.top    = mTileCenter.bottom - mLightHalf;
        mLightRect.bottom = mTileCenter.bottom + mLightHalf;

        canvas.save();
        canvas.clipRect(mLightRect);
        canvas.drawBitmap(mLightLand, 0, mLightRect.top, null);
        canvas.restore();

        mLightRect.left   = mTileCenter.left - mLightHalf;
        mLightRect.right  = mTileCenter.left + mLightHalf;
        mLightRect.top    = 0;
        mLightRect.bottom = mViewHeight;

        canvas.save();
        canvas.clipRect(mLightRect);
        canvas.drawBitmap(mLightPort, mLightRect.left, 0, null);
        canvas.restore();
    }
}
