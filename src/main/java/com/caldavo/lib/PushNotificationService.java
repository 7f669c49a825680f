/*
 * A Service that runs notifications through its own Timer and exposes the live instance through a
 * static field set in onCreate and cleared in onDestroy.
 */
package com.caldavo.lib;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;

public class PushNotificationService extends Service {

    /**
     * Null before the service is created and after it is destroyed.
     */
    public static PushNotificationService shared() {
        return inst;
    }

    private Timer mTimer = new Timer();

    public void addNotificationToQueue(Notification aTaskNotification, Activity aTaskActivity, int aId, long aTime) {
        NotificationTimerTask timerTask = new NotificationTimerTask(aTaskNotification, aTaskActivity, aId);
        // aTime is the delay in milliseconds before the notification is posted.
        mTimer.schedule(timerTask, aTime );
    }

    @Override
    public void onCreate() {
        super.onCreate();
        inst = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling drops every task still waiting, so notifications not yet posted are lost.
        mTimer.cancel();
        inst = null;
    }

    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    static public  PushNotificationService inst = null;
}
