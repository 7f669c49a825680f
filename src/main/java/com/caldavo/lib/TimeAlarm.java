/*
 * Schedules local notifications and shows them when they fire. addNotify packs its arguments into
 * a NotificationData extra on a broadcast intent aimed at this receiver and sets an RTC_WAKEUP
 * alarm delay seconds ahead. It also records each PendingIntent in a static list that
 * clearAllNotifications cancels. When the alarm fires, onReceive unpacks the data, resolves the
 * activity class by name, posts the notification and, for repeated ones, schedules the next one
 * with the same delay.
 */
package com.caldavo.lib;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.caldavo.columbus.R;

import java.util.ArrayList;

/**
 * Local notifications BroadcastReceiver.
 */
public class TimeAlarm extends BroadcastReceiver {

    /**
     * Held only in process memory, so clearAllNotifications can cancel only the alarms added since
     * the process started.
     */
    static ArrayList<PendingIntent>  pendingAlarms = new ArrayList<PendingIntent>();

    public static void addNotify(Context activityContext, int delay, String message, int badgeNumber, String caption, int iconId, Class<?> app, boolean isRepeated) {
        try {
            long nowTime = System.currentTimeMillis();

            final NotificationData data = new NotificationData(badgeNumber, delay, message, caption, iconId, app, isRepeated);
            final AlarmManager alarmManager = (AlarmManager) activityContext.getSystemService(Context.ALARM_SERVICE);
            final Intent intent = new Intent(activityContext, TimeAlarm.class);
            intent.putExtra("paramNotificationData", data);
            // The current time in milliseconds, cast to int, is the request code, so each call
            // normally gets a distinct PendingIntent. Two calls in the same millisecond share one,
            // and FLAG_UPDATE_CURRENT then replaces the first call's extras.
            final PendingIntent	sender = PendingIntent.getBroadcast(
                    activityContext,
                    (int)nowTime,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            pendingAlarms.add(sender);
            // delay is in seconds; for example, 60 fires at now + 60000 ms, and the long literal
            // keeps the multiplication from overflowing int.
            alarmManager.set(AlarmManager.RTC_WAKEUP, nowTime + delay * 1000L, sender);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The list is cleared even when the AlarmManager is null, so those alarms can no longer be
     * cancelled through it.
     */
    static public void clearAllNotifications(Context context) {
        try {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (alarmMgr != null) {
                for (int i = 0; i < pendingAlarms.size(); i++) {
                    alarmMgr.cancel(pendingAlarms.get(i));
                }
            }
            pendingAlarms.clear();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The current time serves as both the PendingIntent request code and the notification id, so
     * each notification posted gets its own entry instead of replacing the last. On Android O and
     * above, the channel is created before building, because those versions require a channel id.
     */
    private void showNotify(Context context, int badgeNumber, long delay, String message, String caption, int iconId, Class<?> app) {

        try {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            long when = System.currentTimeMillis();
            Intent targetIntent = (app != null)? new Intent(context, app) : new Intent();
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            int sdkVersion = Build.VERSION.SDK_INT;
            PendingIntent contentIntent = PendingIntent.getActivity(context, (int) when, targetIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder;
            if (sdkVersion >= Build.VERSION_CODES.O) {
                String channelId = context.getString(R.string.default_notification_channel_id);
                NotificationChannel channel = new NotificationChannel(channelId,
                        context.getString(R.string.channel_name), NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(context.getString(R.string.channel_description));
                notificationManager.createNotificationChannel(channel);
                builder = new Notification.Builder(context, channelId);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setContentTitle(caption).setContentText(message).setSmallIcon(iconId).setNumber(badgeNumber)
                    .setWhen(when).setContentIntent(contentIntent).setAutoCancel(true);
            notificationManager.notify((int) when, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if ((context == null) || (intent == null)) {
            return;
        }
        try {
            NotificationData data = intent.getParcelableExtra("paramNotificationData");
            if(data == null) {
                return;
            }

            Class<?> app = null;
            try {
                // data.app holds a class name. If it cannot be found, app stays null and
                // showNotify falls back to an empty Intent.
                app = Class.forName(data.app);
            } catch (ClassNotFoundException e){
                e.printStackTrace();
            }

            showNotify(context, data.badgeNumber, data.delay, data.message, data.caption, data.iconId, app);
            // The repeat goes through addNotify, so it gets a new request code and is added to
            // pendingAlarms in the process that received the alarm.
            if (data.isRepeated == 1) {
                addNotify(context, data.delay, data.message, data.badgeNumber, data.caption, data.iconId, app, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
