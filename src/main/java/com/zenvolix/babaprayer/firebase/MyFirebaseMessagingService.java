/*
 * Receives Firebase Cloud Messaging data messages, stores their fields in the local notification
 * table through DBHelper, and posts a system notification that opens MainActivity.
 * onMessageReceived parses the data payload into a JSONObject and passes it to handleDataMessage.
 * handleDataMessage saves the fields first and only then calls addNotification. Any parse or
 * lookup failure is logged and the message is dropped.
 */
package com.zenvolix.babaprayer.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvolix.babaprayer.R;
import com.zenvolix.babaprayer.activities.MainActivity;
import com.zenvolix.babaprayer.others.DBHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    public MyFirebaseMessagingService() {}

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        // Messages without a data payload are only logged by sender and go no further.
        if(remoteMessage.getData().size() > 0)
        {
            Log.e(TAG, "DataPayload: " + remoteMessage.getData());

           try
           {
               JSONObject jsonObject = new JSONObject(remoteMessage.getData().toString());
                handleDataMessage(jsonObject);
           }
           catch (Exception e)
           {
               Log.e(TAG, "Exception: " + e.getMessage());
           }
        }
    }

    private void handleDataMessage(JSONObject jsonObject)
    {
        try
        {
            // Each field is read from a nested "data" object. getString throws when title, body,
            // timestamp or message_type is absent, which skips both storing and notifying.
            // optString lets a missing content fall back to an empty string.
            String title = jsonObject.getJSONObject("data").getString("title");
            String msgBody = jsonObject.getJSONObject("data").getString("body");
            String msgContent = jsonObject.getJSONObject("data").optString("content");
            String timeStamp = jsonObject.getJSONObject("data").getString("timestamp");
            String msgType = jsonObject.getJSONObject("data").getString("message_type");

            // A fresh helper is opened for each message and closed right after the insert.
            DBHelper helper = new DBHelper(getApplicationContext());
            helper.insertNotificationMsg(msgType, title, msgContent, timeStamp);
            helper.close();

            addNotification(title, msgBody);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        }
    }

    private void addNotification(String title, String msgBody)
    {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSound(soundUri)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(msgBody)
                .setAutoCancel(true);

        Intent resultIntent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
        // and updates it in place.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // With a fixed id of 0, each new notification replaces the one already shown instead of
        // stacking.
        mNotificationManager.notify(0, mBuilder.build());
    }
}
