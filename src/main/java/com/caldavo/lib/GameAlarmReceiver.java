/*
 * Receives the broadcast of a scheduled alarm, takes the Notification parceled in its extras and
 * posts it through the system NotificationManager.
 */
package com.caldavo.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the notification that PushHelper scheduled, under the id it was given.
 */
public class GameAlarmReceiver extends BroadcastReceiver
{
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION = "notification";

    @Override
    public void onReceive( Context context, Intent intent )
    {
        Notification notification = intent.getParcelableExtra( NOTIFICATION );
        if ( notification == null )
        {
            return;
        }
        // A missing id falls back to 0; posting again under an id that is already shown replaces
        // that notification.
        int id = intent.getIntExtra( NOTIFICATION_ID, 0 );
        NotificationManager manager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        manager.notify( id, notification );
    }
}
