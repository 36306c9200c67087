/*
 * Noti holds one notification's package name, id, tap and delete intents, text, icons, post time,
 * ongoing state and tag, and lets it travel between Android components as a Parcelable. One
 * constructor fills the fields from arguments; the other rebuilds them from a Parcel in exactly
 * the order writeToParcel writes them, and CREATOR calls that second constructor. Each nullable
 * Parcelable field goes into the stream behind an int marker, so the two sides stay aligned even
 * when a field is null.
 */
package com.almero.app.autowakeup.data;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.RemoteViews;

public class Noti implements Parcelable {
    private final String pkgName;
    private final int id;
    private final PendingIntent intent;
    private final PendingIntent deleteIntent;
    private final int count;
    private final int flags;
    private final String title;
    private final RemoteViews contentView;
    private final String text;
    private final int icon;
    private Bitmap largeIcon;
    private final long postTime;
    /**
     * Stored as an int, 1 or 0, so it can be written with a plain writeInt; isOnGoing turns it
     * back into a boolean.
     */
    private final int onGoing;
    private final String tag;

    public Noti(String pkgName, int id, PendingIntent intent,
            PendingIntent deleteIntent, int count, int flags, String title,
            RemoteViews contentView, String text, int icon, Bitmap largeIcon,
            long postTime, boolean onGoing, String tag) {
        this.pkgName = pkgName;
        this.id = id;
        this.intent = intent;
        this.deleteIntent = deleteIntent;
        this.count = count;
        this.flags = flags;
        this.title = title;
        this.contentView = contentView;
        this.text = text;
        this.icon = icon;
        this.largeIcon = largeIcon;
        this.postTime = postTime;
        if (onGoing)
            this.onGoing = 1;
        else
            this.onGoing = 0;
        this.tag = tag;
    }

    /**
     * The reads must match writeToParcel field for field and type for type. Adding, removing or
     * reordering a field on one side only shifts every later read and corrupts the rest of the
     * object.
     */
    public Noti(Parcel in) {
        pkgName = in.readString();
        id = in.readInt();
        // A nonzero marker means a PendingIntent follows. Zero means the field is null and nothing
        // more was written for it, so nothing more is read.
        if (in.readInt() != 0)
            intent = PendingIntent.CREATOR.createFromParcel(in);
        else
            intent = null;
        if (in.readInt() != 0)
            deleteIntent = PendingIntent.CREATOR.createFromParcel(in);
        else
            deleteIntent = null;
        count = in.readInt();
        flags = in.readInt();
        title = in.readString();
        if (in.readInt() != 0)
            contentView = RemoteViews.CREATOR.createFromParcel(in);
        else
            contentView = null;
        text = in.readString();
        icon = in.readInt();
        if (in.readInt() != 0)
            largeIcon = Bitmap.CREATOR.createFromParcel(in);
        else
            largeIcon = null;
        postTime = in.readLong();
        // The raw int is kept as read. Any nonzero value, not just 1, makes isOnGoing return true.
        onGoing = in.readInt();
        tag = in.readString();
    }

    public String getPackageName() {
        return pkgName;
    }

    public int getId() {
        return id;
    }

    public PendingIntent getIntent() {
        return intent;
    }

    public PendingIntent getDeleteIntent() {
        return deleteIntent;
    }

    public int getCount() {
        return count;
    }

    public int getFlags() {
        return flags;
    }

    public String getTitle() {
        return title;
    }

    public RemoteViews getContentView() {
        return contentView;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public long getPostTime() {
        return postTime;
    }

    public boolean isOnGoing() {
        return (onGoing != 0);
    }

    public String getTag() {
        return tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeInt(id);
        if (intent != null) {
            dest.writeInt(1);
            intent.writeToParcel(dest, 0);
        } else {
            dest.writeInt(0);
        }
        if (deleteIntent != null) {
            dest.writeInt(1);
            deleteIntent.writeToParcel(dest, 0);
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(count);
        // The this prefix is needed because the parameter named flags shadows the field. Without
        // it the parcel flags would be stored instead of the notification flags.
        dest.writeInt(this.flags);
        dest.writeString(title);
        if (contentView != null) {
            dest.writeInt(1);
            contentView.writeToParcel(dest, 0);
        } else {
            dest.writeInt(0);
        }
        dest.writeString(text);
        dest.writeInt(icon);
        if (largeIcon != null) {
            dest.writeInt(1);
            largeIcon.writeToParcel(dest, 0);
        } else {
            dest.writeInt(0);
        }
        dest.writeLong(postTime);
        dest.writeInt(onGoing);
        dest.writeString(tag);
    }

    /**
     * Android uses this to rebuild a Noti from a Parcel and to size Noti arrays.
     */
    public static final Parcelable.Creator<Noti> CREATOR = new Parcelable.Creator<Noti>() {
        public Noti createFromParcel(Parcel in) {
            return new Noti(in);
        }

        public Noti[] newArray(int size) {
            return new Noti[size];
        }
    };
}
