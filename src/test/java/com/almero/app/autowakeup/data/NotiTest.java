/*
 * Round-trips a Noti through a Parcel and checks that each field read back equals the one written,
 * which holds only if writing and reading keep the same field order.
 */
package com.almero.app.autowakeup.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotiTest {
    @Test
    public void parcelKeepsEveryFieldInOrder() {
        // The intent is null, so the round trip must carry a null PendingIntent and read it back
        // as null.
        Noti noti = new Noti("com.example.a", 7, null, null, 3, 16, "title", null, "text", 42, null, 1234L, true, "tag");
        Parcel parcel = Parcel.obtain();
        noti.writeToParcel(parcel, 0);
        // Rewinds to the start, since writing left the position at the end.
        parcel.setDataPosition(0);
        Noti copy = (Noti) Noti.CREATOR.createFromParcel(parcel);
        assertEquals("com.example.a", copy.getPackageName());
        assertEquals(7, copy.getId());
        assertNull(copy.getIntent());
        assertEquals(3, copy.getCount());
        assertEquals(16, copy.getFlags());
        assertEquals("title", copy.getTitle());
        assertEquals("text", copy.getText());
        assertEquals(42, copy.getIcon());
        assertEquals(1234L, copy.getPostTime());
        assertTrue(copy.isOnGoing());
        assertEquals("tag", copy.getTag());
    }
}
