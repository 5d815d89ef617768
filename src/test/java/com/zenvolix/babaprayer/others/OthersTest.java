package com.zenvolix.babaprayer.others;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OthersTest {

    @Test
    public void theNotificationStoreListsNewestFirstAndDeletesAll() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertNotificationMsg("notification", "First", "one", "2026-12-15 08:00");
        db.insertNotificationMsg("update", "Second", "two", "2026-12-16 08:00");
        Cursor all = db.getAllNotification();
        assertEquals(2, all.getCount());
        all.moveToFirst();
        assertEquals("Second", all.getString(all.getColumnIndex(DBHelper.NOTIFICATION_TITLE)));
        all.close();
        db.deleteAllNotifications();
        all = db.getAllNotification();
        assertEquals(0, all.getCount());
        all.close();
        db.close();
    }

    @Test
    public void theBounceIsADampedCosine() {
        BounceInterpolator bounce = new BounceInterpolator(1, 1);
        assertEquals(0f, bounce.getInterpolation(0f), 1e-6f);
        assertEquals(0.80f, bounce.getInterpolation(1f), 0.01f);
    }
}
