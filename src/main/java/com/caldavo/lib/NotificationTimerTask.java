/*
 * A TimerTask that posts a prebuilt notification under a fixed id when its Timer fires.
 */
package com.caldavo.lib;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;

import java.util.TimerTask;

public class NotificationTimerTask extends TimerTask {

    private Notification mTaskNotification = null;
    private Activity mTaskActivity = null;
    private int mId;

    public NotificationTimerTask(Notification aTaskNotification, Activity aTaskActivity, int aId) {
        mTaskActivity = aTaskActivity;
        mTaskNotification = aTaskNotification;
        mId = aId;
    }

	/**
	 * The activity is used only to reach NotificationManager, and notify with an id that is
	 * already showing replaces that notification.
	 */
	public void run() {
        ((NotificationManager) mTaskActivity.getSystemService( Activity.NOTIFICATION_SERVICE)).notify( mId, mTaskNotification );
	}
}
