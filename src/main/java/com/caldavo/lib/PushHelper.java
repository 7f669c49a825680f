/*
 * Schedules local push notifications. nativeRegistrationPush builds a notification right away and
 * registers an AlarmManager broadcast to GameAlarmReceiver that carries the notification and its
 * id and fires a given number of seconds later. A static counter gives each push its own
 * notification id and PendingIntent request code. nativeUnregistrationAllPush resets that counter
 * and hands the clearing to TimeAlarm.
 */
package com.caldavo.lib;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.caldavo.columbus.Game;
import com.caldavo.columbus.R;

public class PushHelper {
    /**
     * Next id to hand out; it starts at 1 and only goes up until nativeUnregistrationAllPush
     * resets it.
     */
    private static int NOTIFICATION_ID = 1;

    static void nativeStartService() {
        Context context = Cocos2dxActivityExtension.shared();
        // Starts PushNotificationService, whose onCreate makes PushNotificationService.shared()
        // non-null.
        context.startService(new Intent(context, PushNotificationService.class));
    }

    /**
     * time is a delay in seconds from now; title and msg become the notification's title and its
     * collapsed and expanded text.
     */
    static void nativeRegistrationPush( String msg, String title, long time ) {
        try {
            Log.d("PushHelper", ">>nativeRegistrationPush: " + title + "msg: " + msg + " time: " + time);

            int version = android.os.Build.VERSION.SDK_INT;
            Context context = Cocos2dxActivityExtension.shared();

            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.big_push_icon);

            // Take the current id, then advance the counter, so two calls never share an id until
            // a reset.
            int notificationId = NOTIFICATION_ID;
            ++NOTIFICATION_ID;

            String channelId = "";
            String channelName = "";
            String channelDescription = "channelDescription";

            // Read on every version because the builder takes the id. The channel itself is
            // created only on Android 8.0 and later, where NotificationChannel exists, and
            // repeating the call for an existing id creates no duplicate.
            channelId = String.valueOf(context.getText(R.string.default_notification_channel_id));
            if (version >= Build.VERSION_CODES.O) {
                channelName = context.getString(R.string.channel_name);
                channelDescription = context.getString(R.string.channel_description);

                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(channelDescription);

                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }

            final android.app.Notification notification;

            // Create an explicit intent for an Activity in your app
            Intent intent = new Intent(context, Game.class);

            // Using notificationId as the request code keeps this PendingIntent separate from
            // those of other pushes; with a shared code, FLAG_CANCEL_CURRENT would cancel the
            // earlier one.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder mBuilder  = new NotificationCompat.Builder(Cocos2dxActivityExtension.shared(), channelId);

            mBuilder.setSmallIcon(R.drawable.small_push_icon);
            mBuilder.setLargeIcon(icon);
            mBuilder.setContentTitle(title);
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(msg);
            mBuilder.setStyle(bigText);
            mBuilder.setContentText(msg);

            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

            mBuilder.setContentIntent(pendingIntent);
            notification = mBuilder.build();

            // The alarm receiver posts the built notification when the time comes
            Intent notificationIntent = new Intent(context, GameAlarmReceiver.class);
            notificationIntent.putExtra(GameAlarmReceiver.NOTIFICATION_ID, notificationId);
            notificationIntent.putExtra(GameAlarmReceiver.NOTIFICATION, notification);

            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            // Example: time 600 gives a trigger 600,000 ms from now on the elapsed-realtime clock,
            // which keeps counting while the device sleeps, and the WAKEUP alarm wakes the device.
            long futureInMillis = SystemClock.elapsedRealtime() + time * 1000;

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, alarmIntent);
            // Kept with TimeAlarm's alarms so that nativeUnregistrationAllPush cancels it too.
            TimeAlarm.pendingAlarms.add(alarmIntent);
        } catch (Exception e) {
            // Errors are only printed: nothing is scheduled, though the id may already be used up.
            e.printStackTrace();
        }
    }

    static void nativeUnregistrationAllPush() {
        try {
            // Ids restart at 1 after all pending notifications are cleared; this cancels the pushes
            // scheduled here as well as TimeAlarm's own.
            NOTIFICATION_ID = 1;
            TimeAlarm.clearAllNotifications(Cocos2dxActivityExtension.shared());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
