/*
 * Starts MyFirebaseMessagingService explicitly on any broadcast it receives; setClass pins the
 * target component, so the action string plays no part in resolving it.
 */
package com.zenvolix.babaprayer.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent myIntent = new Intent("com.zenvolix.babaprayer.firebase.MyFirebaseMessagingService");
        myIntent.setClass(context, MyFirebaseMessagingService.class);
        context.startService(myIntent);
    }
}
