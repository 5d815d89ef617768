/*
 * Tests push messaging. A message's "data" JSON must be stored through DBHelper and shown as a
 * notification that opens the main screen. A boot broadcast must start the messaging service.
 */
package com.zenvolix.babaprayer.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.firebase.messaging.RemoteMessage;
import com.zenvolix.babaprayer.AppTestCase;
import com.zenvolix.babaprayer.activities.MainActivity;
import com.zenvolix.babaprayer.others.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MessagingTest extends AppTestCase {

    /**
     * The payload is a single "data" entry that carries the JSON as a string.
     */
    private static RemoteMessage message(String data) {
        return new RemoteMessage.Builder("sender@gcm.googleapis.com").addData("data", data).build();
    }

    @Test
    public void aPushMessageIsStoredAndNotified() {
        Application app = RuntimeEnvironment.getApplication();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(message("{\"title\":\"Evening aarti\",\"body\":\"Starts at seven\",\"content\":\"Join us\","
                + "\"timestamp\":\"2026-12-16 18:00\",\"message_type\":\"notification\"}"));
        // A payload that is not JSON must neither be stored nor make the service fail, so exactly
        // one row remains.
        service.onMessageReceived(message("not json"));

        Cursor stored = new DBHelper(app).getAllNotification();
        assertEquals(1, stored.getCount());
        stored.moveToFirst();
        assertEquals("Evening aarti", stored.getString(stored.getColumnIndex(DBHelper.NOTIFICATION_TITLE)));
        assertEquals("Join us", stored.getString(stored.getColumnIndex(DBHelper.NOTIFICATION_CONTENT)));
        assertEquals("notification", stored.getString(stored.getColumnIndex(DBHelper.NOTIFICATION_TYPE)));
        stored.close();

        // Index 0 is the notification from the valid message, the only one posted.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Evening aarti", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts at seven", shown.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent behind the notification's tap target names MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootStartsTheMessagingService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The idle delivers the broadcast to its receiver, which then starts the service.
        idle();
        assertEquals(MyFirebaseMessagingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
