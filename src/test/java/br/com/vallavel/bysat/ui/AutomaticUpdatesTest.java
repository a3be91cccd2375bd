/*
 * Walks from the home screen through settings to AutomaticUpdatesSettingsActivity, then checks how
 * saving drives the settings preferences and the AlarmManager. Refused intervals keep the screen
 * open with an error and set no alarm. A valid interval is saved as pullInterval, along with the
 * notification choice, and schedules a repeating alarm aimed at PeriodicTaskReceiver. A newly
 * built screen must show the saved state; unticking automatic updates and saving removes the alarm
 * and stores checkingEnabled as false.
 */
package br.com.vallavel.bysat.ui;

import static br.com.vallavel.bysat.StandInServer.PASS;
import static br.com.vallavel.bysat.StandInServer.USER;
import static br.com.vallavel.bysat.StandInServer.signIn;
import static br.com.vallavel.bysat.StandInServer.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.StandInServer;
import br.com.vallavel.bysat.background.PeriodicTaskReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AutomaticUpdatesTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void savingAnIntervalOfFiveOrMoreSetsTheAlarmAndTurningOffCancelsIt() {
        HomeActivity home = signIn(USER, PASS);
        home.findViewById(R.id.textViewConfig).performClick();
        SettingsActivity settings = startNext(SettingsActivity.class);
        settings.findViewById(R.id.btn_automatic_updates).performClick();
        AutomaticUpdatesSettingsActivity updates = startNext(AutomaticUpdatesSettingsActivity.class);
        View options = updates.findViewById(R.id.other_options_container);
        // The extra options stay hidden until the automatic_updates box is ticked.
        assertEquals(View.GONE, options.getVisibility());
        updates.findViewById(R.id.automatic_updates).performClick();
        assertEquals(View.VISIBLE, options.getVisibility());

        EditText interval = updates.findViewById(R.id.pull_interval);
        // Each value is refused with the min_pull_interval error: one below five, an empty field,
        // and a number larger than an int can hold (over 2147483647).
        for (String refused : new String[]{"4", "", "99999999999"}) {
            interval.setText(refused);
            updates.findViewById(R.id.btn_save).performClick();
            assertEquals(updates.getString(R.string.min_pull_interval), interval.getError().toString());
            // A refused save keeps the screen open.
            assertFalse(updates.isFinishing());
        }
        ShadowAlarmManager alarms = shadowOf(updates.getSystemService(AlarmManager.class));
        // None of the refused saves set an alarm.
        assertNull(alarms.peekNextScheduledAlarm());

        // Spaces around the number are accepted, so the text is trimmed before parsing.
        interval.setText(" 10 ");
        // Ticks generate_notifications, which is read back below as true.
        updates.findViewById(R.id.generate_notifications).performClick();
        updates.findViewById(R.id.btn_save).performClick();
        assertTrue(updates.isFinishing());
        SharedPreferences prefs = updates.getSharedPreferences("settings", 0);
        assertEquals(10, prefs.getInt("pullInterval", 0));
        assertTrue(prefs.getBoolean("generateNotifications", false));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm repeats at the interval in milliseconds: 10 minutes is 10 * 60 * 1000 =
        // 600000.
        assertEquals(10 * 60 * 1000, alarm.interval);
        // The alarm's intent targets PeriodicTaskReceiver, the receiver that the background alert
        // test fires by hand.
        assertEquals(PeriodicTaskReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // reopened, the screen shows what was saved, its options in step with the box
        AutomaticUpdatesSettingsActivity again = Robolectric.buildActivity(AutomaticUpdatesSettingsActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.automatic_updates)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.other_options_container).getVisibility());
        // The interval is shown as saved, without the spaces that were typed.
        assertEquals("10", ((EditText) again.findViewById(R.id.pull_interval)).getText().toString());

        again.findViewById(R.id.automatic_updates).performClick();
        // Unticking hides the options at once, before any save.
        assertEquals(View.GONE, again.findViewById(R.id.other_options_container).getVisibility());
        again.findViewById(R.id.btn_save).performClick();
        // Saving with the box unticked cancels the alarm and writes checkingEnabled as false.
        // Reading with a default of true makes a missing key fail the test.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(prefs.getBoolean("checkingEnabled", true));
    }
}
