/*
 * Checks the background alert check end to end under Robolectric. Each test signs in, turns
 * notifications on, and then either fires the alarm that setAlarm schedules or delivers a boot
 * broadcast. Either path should start CheckForAlertUpdates. runCheck takes that started-service
 * intent and drives the service through create and one start command. The tests then wait for a
 * single notification, an unread count of four in the "settings" preferences, and, in the alarm
 * test, the service stopping itself.
 */
package br.com.vallavel.bysat.background;

import static br.com.vallavel.bysat.StandInServer.PASS;
import static br.com.vallavel.bysat.StandInServer.USER;
import static br.com.vallavel.bysat.StandInServer.signIn;
import static br.com.vallavel.bysat.StandInServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import br.com.vallavel.bysat.StandInServer;
import br.com.vallavel.bysat.ui.AlertsDetailActivity;
import br.com.vallavel.bysat.ui.AutomaticUpdatesSettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlertCheckTest {

    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAlarmCountsNewAlertsAndPostsANotification() throws InterruptedException {
        signIn(USER, PASS);
        // Notifications are switched on before the receiver fires, so the check already sees the
        // preference when it runs.
        settings().edit().putBoolean("generateNotifications", true).commit();
        // Schedules the repeating alarm with an interval of 5. The next line reads that alarm back
        // from the shadow AlarmManager.
        AutomaticUpdatesSettingsActivity.setAlarm(app, 5);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // Hands the alarm's saved intent straight to the receiver, as the system would when the
        // alarm goes off. The receiver is expected to start the service that runCheck picks up.
        new PeriodicTaskReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        CheckForAlertUpdates service = runCheck();
        // the count is asked for on the main looper, which has not run yet: the service waits
        Thread.sleep(500);
        // The service must not have stopped itself while its answer is still pending.
        assertFalse(shadowOf(service).isStoppedBySelf());

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Polls until exactly one notification has been posted, since the count arrives
        // asynchronously.
        waitUntil(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // the four alerts of the last minutes
        assertEquals("4 novos alertas", notification.extras.getString(Notification.EXTRA_TEXT));
        // The same count is stored under UNREAD_COUNT, so the notification text and the stored
        // number must agree.
        assertEquals(4, settings().getInt(CheckForAlertUpdates.UNREAD_COUNT, 0));
        // The notification's content intent must open AlertsDetailActivity with
        // CLEAR_UNREAD_ALERTS set to true.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(AlertsDetailActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra(CheckForAlertUpdates.CLEAR_UNREAD_ALERTS, false));
        // Once its work is done, the service is expected to stop itself.
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void atBootTheCheckRunsToo() {
        signIn(USER, PASS);
        settings().edit().putBoolean("generateNotifications", true).commit();
        // The boot broadcast is delivered directly. It must start the same service with no alarm
        // involved.
        new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        runCheck();
        // Waits on the stored count rather than on the notification, then checks that one
        // notification was posted.
        waitUntil(() -> settings().getInt(CheckForAlertUpdates.UNREAD_COUNT, 0) == 4);
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    /** Runs the service that the receiver started. */
    private CheckForAlertUpdates runCheck() {
        // Takes the next started-service intent recorded by the shadow application and asserts
        // that it targets CheckForAlertUpdates, so a receiver that started nothing fails here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CheckForAlertUpdates.class.getName(), started.getComponent().getClassName());
        // Builds the service with that intent and runs onCreate, then onStartCommand with flags 0
        // and start id 1. It returns the live instance so a test can watch whether it stops
        // itself.
        return Robolectric.buildService(CheckForAlertUpdates.class, started).create().startCommand(0, 1).get();
    }

    private SharedPreferences settings() {
        // Mode 0 is MODE_PRIVATE. "settings" is the file both tests write to and read the unread
        // count from.
        return app.getSharedPreferences("settings", 0);
    }
}
