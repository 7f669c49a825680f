/*
 * Tests local notifications under Robolectric. PushHelper and TimeAlarm hand PendingIntents to the
 * shadowed AlarmManager. A test fires one by sending its operation and draining the main looper,
 * then reads what NotificationManager posted. setUp unregisters every push before each test,
 * because later registrations are numbered from the state that call leaves behind: after it,
 * request codes start again at one. The file also checks NotificationData's parcel round trip,
 * that TimeAlarm ignores an empty broadcast, and that PushNotificationService posts a queued
 * notification after its delay.
 */
package com.caldavo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;

import com.caldavo.columbus.Game;
import com.caldavo.columbus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import support.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Game game;
    /**
     * Shadow of the game's AlarmManager, so tests can list and fire scheduled alarms instead of
     * waiting for them.
     */
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // The started Game activity doubles as the Context for every system service and helper
        // call below.
        game = TestSdk.startGame();
        // Cancels alarms and resets the request-code counter;
        // unregisteringAllLeavesNoAlarmAndIdsRestartAtOne shows codes restart at 1 after this
        // call.
        PushHelper.nativeUnregistrationAllPush();
        alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Sends the alarm's PendingIntent the way AlarmManager would, then idles the main looper so
     * the receiver's posted work runs before the caller asserts.
     */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void registeredPushIsAnAlarmThatPostsTheNotification() throws Exception {
        // The last argument is in seconds: 60 becomes a trigger at elapsedRealtime() + 60000 ms,
        // and the check relies on the clock not moving between the two calls.
        PushHelper.nativeRegistrationPush("Your ships are back", "Title", 60);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.triggerAtTime);

        fire(alarm);
        // Id 1 is the request code the first registration after setUp receives.
        Notification posted = shadowOf(notifications).getNotification(1);
        assertEquals("Your ships are back", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(game.getString(R.string.default_notification_channel_id), posted.getChannelId());
        // The channel exists, so posting did not go to a channel that was never created.
        assertNotNull(notifications.getNotificationChannel(posted.getChannelId()));
    }

    @Test
    public void unregisteringAllLeavesNoAlarmAndIdsRestartAtOne() {
        PushHelper.nativeRegistrationPush("first", "Title", 10);
        PushHelper.nativeRegistrationPush("second", "Title", 20);
        // A set, so the check holds whatever order getScheduledAlarms returns.
        java.util.Set<Integer> ids = new java.util.HashSet<Integer>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ids.add(shadowOf(alarm.operation).getRequestCode());
        }
        assertEquals(new java.util.HashSet<Integer>(java.util.Arrays.asList(1, 2)), ids);
        // A TimeAlarm is scheduled next to the two pushes, so the next check counts three alarms.
        TimeAlarm.addNotify(game, 30, "later", 1, "Caption", R.drawable.small_push_icon, Game.class, false);
        assertEquals(3, alarms.getScheduledAlarms().size());

        PushHelper.nativeUnregistrationAllPush();
        // TimeAlarm's alarm is gone too, so unregistering all reaches alarms made through both
        // helpers.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        PushHelper.nativeRegistrationPush("again", "Title", 10);
        assertEquals(1, shadowOf(alarms.getNextScheduledAlarm().operation).getRequestCode());
    }

    @Test
    public void timeAlarmShowsItsNotificationAndRepeats() throws Exception {
        // Arguments as the assertions show them: 30 delay, message text, badge 3, caption as
        // title, icon, activity opened on tap, repeating true.
        TimeAlarm.addNotify(game, 30, "Harbour is ready", 3, "Columbus", R.drawable.small_push_icon, Game.class, true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Wall-clock RTC_WAKEUP, unlike the elapsed-time alarm used for pushes.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);

        fire(alarm);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Columbus", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Harbour is ready", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, posted.number);
        assertEquals(game.getString(R.string.channel_description),
                notifications.getNotificationChannel(posted.getChannelId()).getDescription());
        // The tap target is the class passed to addNotify.
        Intent target = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Game.class.getName(), target.getComponent().getClassName());
        // The repeating alarm scheduled itself again.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Also cancels the alarm the repeat re-armed.
        TimeAlarm.clearAllNotifications(game);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void timeAlarmIgnoresABroadcastWithoutItsData() {
        // A bare Intent carries no notification data, and the receiver posts nothing for it.
        new TimeAlarm().onReceive(game, new Intent());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void notificationDataSurvivesAParcel() {
        // Constructor order as read back below: badge 2, delay 40, message, caption, icon 7,
        // target class, repeating.
        NotificationData data = new NotificationData(2, 40, "msg", "cap", 7, Game.class, true);
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Rewinds to the start, or createFromParcel would read past the written data.
        parcel.setDataPosition(0);
        NotificationData copy = NotificationData.CREATOR.createFromParcel(parcel);
        assertEquals(2, copy.badgeNumber);
        assertEquals(40, copy.delay);
        assertEquals("msg", copy.message);
        assertEquals("cap", copy.caption);
        assertEquals(7, copy.iconId);
        // The class survives only as its name.
        assertEquals(Game.class.getName(), copy.app);
        // The boolean is stored as an int, true becoming 1.
        assertEquals(1, copy.isRepeated);
    }

    @Test
    public void startedServicePostsQueuedNotificationAfterItsDelay() throws Exception {
        PushHelper.nativeStartService();
        // The shadow records the start request without running the service, so the test starts it
        // by hand next.
        Intent started = shadowOf(game.getApplication()).getNextStartedService();
        assertEquals(PushNotificationService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(PushNotificationService.class, started).create().startCommand(0, 1);
        Notification notification = new Notification.Builder(game, "columbus_default")
                .setSmallIcon(R.drawable.small_push_icon).setContentText("queued").build();
        // Queues for id 5 with delay 50. Posting does not happen within this call, so the loop
        // polls up to 50 times 20 ms (about one second).
        PushNotificationService.shared().addNotificationToQueue(notification, game, 5, 50);
        for (int i = 0; i < 50 && shadowOf(notifications).getNotification(5) == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("queued", shadowOf(notifications).getNotification(5).extras.getString(Notification.EXTRA_TEXT));
    }
}
