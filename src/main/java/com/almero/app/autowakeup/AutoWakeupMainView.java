/*
 * Shows the overlay's clock, date, battery reading and up to five notification icons, and turns
 * taps and drags into opening a notification or unlocking. setNotiList stores the list, refreshes
 * the time text and fills the icon slots. A click on an icon looks up its entry in that stored
 * list and fills the info panel. A click on the panel sends that entry's intent and unlocks. Every
 * dispatched touch also feeds the tile effect, whose end callback unlocks after a long enough
 * drag. setServiceCallback must be called before any open or unlock, because both paths
 * dereference the callback.
 */
package com.almero.app.autowakeup;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.autowakeup.conf.IconUtils;
import com.almero.app.autowakeup.conf.Values;
import com.almero.app.autowakeup.data.Noti;
import com.almero.app.autowakeup.effectview.EffectTypeTile;
import com.almero.app.autowakeup.effectview.EffectUtil;
import com.almero.app.autowakeup.service.AutoWakeupService;

import java.util.ArrayList;

/**
 * Root of layout autowakeup_main: clock, date, battery, the icons of the newest notifications with
 * the info of the tapped one, and the tile effect that unlocks on a long drag.
 */
public class AutoWakeupMainView extends FrameLayout implements EffectTypeTile.Callback {
    /**
     * Slot i shows entry i of mNotiList, so the first slot holds the list's head. The tests find
     * the newest notification there.
     */
    private static final int[] ICON_IDS = {
            R.id.noti_icon_1, R.id.noti_icon_2, R.id.noti_icon_3, R.id.noti_icon_4, R.id.noti_icon_5
    };

    /**
     * Stays null until setServiceCallback is called. Until then, openNoti and an unlocking
     * animation end would throw.
     */
    private AutoWakeupService.ServiceCallback mServiceCallback;
    /**
     * The list from the last setNotiList call. Icon listeners read it at click time, so a click
     * always follows the latest list.
     */
    private ArrayList<Noti> mNotiList;
    /**
     * The notification whose info panel is showing, or null when the panel is hidden.
     * handleBackKey clears it.
     */
    private Noti mShownNoti;
    private EffectTypeTile mEffect;
    private TextView mClock;
    private TextView mDate;
    private TextView mBattery;
    private View mNotiInfo;
    /**
     * Where the last ACTION_DOWN landed. Every later event of the gesture measures its drag
     * distance from this point.
     */
    private float mDownX;
    private float mDownY;

    public AutoWakeupMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEffect = findViewById(R.id.background);
        mEffect.setCallback(this);
        mClock = findViewById(R.id.clock);
        mDate = findViewById(R.id.date);
        mBattery = findViewById(R.id.battery);
        mNotiInfo = findViewById(R.id.noti_info);
        // Reads mShownNoti at click time. The panel only becomes visible through showNotiInfo,
        // which sets that field first.
        mNotiInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNoti(mShownNoti);
            }
        });
        for (int i = 0; i < ICON_IDS.length; i++) {
            // A per-iteration final copy, so each anonymous listener captures its own slot index.
            final int index = i;
            findViewById(ICON_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNotiInfo(mNotiList.get(index));
                }
            });
        }
    }

    public void setServiceCallback(AutoWakeupService.ServiceCallback callback) {
        mServiceCallback = callback;
    }

    public void setNotiList(ArrayList<Noti> list, Noti changed, boolean posted, boolean isLCDOn) {
        mNotiList = list;
        long now = System.currentTimeMillis();
        mClock.setText(DateFormat.format(getContext().getString(R.string.hours_format), now));
        mDate.setText(DateFormat.format(getContext().getString(R.string.date_format), now));

        // A null list gives 0, which hides every slot. For example, a list of 3 shows slots 1 to 3
        // and sets slots 4 and 5 to GONE. The loop stops at ICON_IDS.length whatever the maximum
        // is.
        int count = list == null ? 0 : Math.min(list.size(), Values.MAX_DISPLAY_NOTI_ITEMS);
        for (int i = 0; i < ICON_IDS.length; i++) {
            ImageView icon = findViewById(ICON_IDS[i]);
            if (i < count) {
                icon.setImageDrawable(getIcon(list.get(i).getPackageName()));
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
        }

        // A removal (posted false) of the notification whose info is showing closes the panel. The
        // match uses package and id only; the tag is not compared.
        if (!posted && changed != null && mShownNoti != null
                && changed.getPackageName().equals(mShownNoti.getPackageName())
                && changed.getId() == mShownNoti.getId()) {
            handleBackKey();
        }
    }

    /**
     * Tries the themed icon first, then the app's own icon. A package the PackageManager does not
     * know falls back to the default activity icon.
     */
    private Drawable getIcon(String packageName) {
        Drawable icon = IconUtils.getIconThemeImage(getContext(), packageName);
        if (icon != null)
            return icon;
        PackageManager pm = getContext().getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }

    public void batteryChanged(int percentage, boolean isLow) {
        mBattery.setText(percentage + "%");
        // Low battery shows red; any other state gets the layout's default text colour back, so a
        // recovery clears the red.
        mBattery.setTextColor(isLow ? Color.RED : getResources().getColor(R.color.text_def_color));
    }

    private void showNotiInfo(Noti noti) {
        // Set before the panel becomes visible, so the panel's click listener never sees a stale
        // entry.
        mShownNoti = noti;
        ((TextView) findViewById(R.id.noti_info_title)).setText(noti.getTitle());
        ((TextView) findViewById(R.id.noti_info_subtitle)).setText(noti.getText());
        ((TextView) findViewById(R.id.noti_info_time)).setText(
                DateFormat.getTimeFormat(getContext()).format(noti.getPostTime()));
        mNotiInfo.setVisibility(View.VISIBLE);
    }

    /**
     * A cancelled PendingIntent is only logged and does not stop the method, so an auto-cancel
     * notification is still dismissed and the overlay still unlocks. A notification with no intent
     * just dismisses and unlocks.
     */
    private void openNoti(Noti noti) {
        if (noti.getIntent() != null) {
            try {
                noti.getIntent().send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
        if ((noti.getFlags() & Notification.FLAG_AUTO_CANCEL) != 0)
            mServiceCallback.dismissNoti(noti.getPackageName(), noti.getTag(), noti.getId());
        mServiceCallback.unlock();
    }

    public void handleBackKey() {
        mShownNoti = null;
        mNotiInfo.setVisibility(View.GONE);
    }

    /**
     * Every touch on the overlay drives the tile effect; it unlocks once the finger is farther
     * than Values.MAX_UNLOCK_DISTANCE dp from where it touched down.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a down event resets the origin. MOVE and UP events are measured against it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        }
        float distance = EffectUtil.getDistance(event.getX(), mDownX, event.getY(), mDownY);
        // The distance in pixels is converted to dp before it is compared, so the threshold covers
        // the same physical drag on any screen density.
        boolean unlocked = EffectUtil.px2dp(getContext(), distance) > Values.MAX_UNLOCK_DISTANCE;
        // The effect gets every action together with the current unlocked flag. Whether it finally
        // unlocks comes back later through onEffectAnimationEnd.
        mEffect.onTouch(event.getX(), event.getY(), event.getActionMasked(), unlocked);
        // The event still reaches the children, so icon and panel clicks keep working alongside
        // the effect.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onEffectAnimationEnd(boolean unlocked) {
        // Only an animation that ended in the unlocked state hands control back to the service.
        // Otherwise the overlay stays.
        if (unlocked)
            mServiceCallback.unlock();
    }
}
