/*
 * Edits the background update settings kept in the "settings" preferences, and schedules or
 * cancels the repeating alarm that broadcasts to PeriodicTaskReceiver. onCreate binds the widgets
 * and opens one shared editor, and onResume copies the stored values into them each time the
 * screen returns. Save checks the interval, stages the values in that editor and commits them
 * before finishing. The static setAlarm and cancelAlarm build the same PendingIntent, so a later
 * call replaces or removes the alarm set by an earlier one.
 */
package br.com.vallavel.bysat.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.background.PeriodicTaskReceiver;
import br.com.vallavel.bysat.util.AnimationUtils;

import butterknife.ButterKnife;

public class AutomaticUpdatesSettingsActivity extends BaseActivity {

    private CheckBox automaticUpdates;
    private EditText pullInterval;
    private CheckBox generateNotifications;
    private CheckBox soundEnabled;
    private View otherOptionsContainer;

    private Button btnSave;
    private View view;


    /**
     * Preference keys under which the settings are stored; DEFAULT_INTERVAL, in minutes, is used
     * when no interval is stored.
     */
    public static final String CHECKING_ENABLED = "checkingEnabled";
    public static final String PULL_INTERVAL = "pullInterval";
    public static final String GENERATE_NOTIFICATIONS = "generateNotifications";
    public static final String SOUND_ENABLED = "toggleSound";
    public static final int DEFAULT_INTERVAL = 5;

    SharedPreferences prefs;
    /**
     * One editor is created in onCreate and reused by every save step, so values put by earlier
     * steps go out with the next commit.
     */
    SharedPreferences.Editor editor;
    private CheckBox cbxAutoUpdate;

    public void itemsInitialize(){
        automaticUpdates = (CheckBox) getView().findViewById(R.id.automatic_updates);
        pullInterval = (EditText) getView().findViewById(R.id.pull_interval);
        generateNotifications = (CheckBox) getView().findViewById(R.id.generate_notifications);
        soundEnabled = (CheckBox) getView().findViewById(R.id.sound_enabled);
        otherOptionsContainer = (View) getView().findViewById(R.id.other_options_container);
        btnSave = (Button) getView().findViewById(R.id.btn_save);
        btnSave.setOnClickListener(save());
        // Looks up the same view as automaticUpdates; its click listener shows or hides the other
        // options.
        cbxAutoUpdate = (CheckBox) getView().findViewById(R.id.automatic_updates);
        cbxAutoUpdate.setOnClickListener(toggleAutomaticUpdates());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setView(getLayoutInflater().inflate(R.layout.activity_settings_alerts, null));
        setContentView(this.getView());
        itemsInitialize();

        ButterKnife.bind(this);
        setupCheckBoxListener();

        prefs = getSharedPreferences("settings", MODE_PRIVATE);
        editor = prefs.edit();

        setupToolbar();
    }

    private void setupCheckBoxListener() {
        // The sound option starts hidden and appears only when the notifications box changes to
        // checked. Unchecking notifications also clears the sound box before fading it out.
        soundEnabled.setVisibility(View.GONE);
        generateNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    AnimationUtils.fadeIn(soundEnabled);
                } else {
                    if (soundEnabled.isChecked())
                        soundEnabled.setChecked(false);
                    AnimationUtils.fadeOut(soundEnabled);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean checkingEnabled = prefs.getBoolean(CHECKING_ENABLED, false);
        boolean generateNotifications = prefs.getBoolean(GENERATE_NOTIFICATIONS, false);
        boolean soundEnabled = prefs.getBoolean(SOUND_ENABLED, false);
        int pullInterval = prefs.getInt(PULL_INTERVAL, DEFAULT_INTERVAL);

        this.automaticUpdates.setChecked(checkingEnabled);
        // The toggle listener is run by hand because setChecked does not fire click listeners, so
        // the options container would otherwise keep its previous visibility.
        toggleAutomaticUpdates().onClick(automaticUpdates);
        this.pullInterval.setText(String.valueOf(pullInterval));
        // Sound is set before notifications, and the notifications listener fires only if the
        // stored value differs from the box's current state.
        this.soundEnabled.setChecked(soundEnabled);
        this.generateNotifications.setChecked(generateNotifications);

    }

    public View.OnClickListener toggleAutomaticUpdates() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (automaticUpdates.isChecked()) {
                    otherOptionsContainer.setVisibility(View.VISIBLE);
                } else {
                    otherOptionsContainer.setVisibility(View.GONE);
                }
            }
        };
    }

    public View.OnClickListener save() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With updates on, everything is saved only if the interval is valid; otherwise
                // savePullInterval shows an error and the screen stays open. With updates off,
                // only the flag is saved and the alarm is cancelled.
                if (automaticUpdates.isChecked() && savePullInterval()) {
                    saveAutomaticUpdates();
                    saveToggleNotifications();
                    saveToggleSound();
                    editor.commit();
                    finish();
                } else if (!automaticUpdates.isChecked()) {
                    saveAutomaticUpdates();
                    editor.commit();
                    finish();
                }
            }
        };
    }

    private void saveAutomaticUpdates() {
        editor.putBoolean(CHECKING_ENABLED, automaticUpdates.isChecked());
        if (automaticUpdates.isChecked()) {
            // Commit first so a pending interval change is read back
            editor.commit();
            int interval = prefs.getInt(PULL_INTERVAL, DEFAULT_INTERVAL);
            // Reads back whichever interval is now stored, either the one savePullInterval just
            // put or the previous one, and reschedules with it.
            setAlarm(this, interval);
        } else
            cancelAlarm(this);
    }

    protected void saveToggleNotifications() {
        editor.putBoolean(GENERATE_NOTIFICATIONS, generateNotifications.isChecked());
    }

    protected void saveToggleSound() {
        editor.putBoolean(SOUND_ENABLED, soundEnabled.isChecked());
        // This step commits on its own as well, and save commits once more afterwards.
        editor.commit();
    }

    /**
     * Returns true when the field holds a whole number of at least 5. For example, "3" shows the
     * error and returns false; "10" with 5 stored puts 10 and schedules the alarm; "5" with 5
     * stored returns true without touching the editor or the alarm.
     */
    protected boolean savePullInterval() {
        String interval = pullInterval.getText().toString();
        if (interval.trim().isEmpty()){
            pullInterval.setError(getString(R.string.min_pull_interval));
            return false;
        } else {
            int newInterval;
            // A number beyond int range is refused like one under 5.
            try {
                newInterval = Integer.parseInt(interval.trim());
            } catch (NumberFormatException e) {
                pullInterval.setError(getString(R.string.min_pull_interval));
                return false;
            }
            // The comparison uses the committed value, not anything staged in the editor but not
            // yet committed.
            int oldInterval = prefs.getInt(PULL_INTERVAL, DEFAULT_INTERVAL);

            if (newInterval < 5){
                pullInterval.setError(getString(R.string.min_pull_interval));
                return false;
            } else if (newInterval == oldInterval){
                return true;
            } else {
                editor.putInt(PULL_INTERVAL, newInterval);
                setAlarm(this, newInterval);
                return true;
            }
        }
    }

    // Schedules a repeating alarm that fires every intervalMinutes
    public static void setAlarm(Context context, int intervalMinutes){
        // FLAG_UPDATE_CURRENT with the same request code and receiver intent reuses one
        // PendingIntent, and AlarmManager replaces any alarm already set with it.
        PendingIntent pend = PendingIntent.getBroadcast(context, PeriodicTaskReceiver.REQUEST_CODE,
                new Intent(context, PeriodicTaskReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // First fires now, then every interval. Example: 5 minutes gives 300000 ms.
        long initialStart = System.currentTimeMillis();
        int millisPerMinute = 1000 * 60;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The cast widens before multiplying, so large intervals do not overflow int: 40000
        // minutes is 2400000000 ms, which is beyond the int range.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, initialStart,
                (long) intervalMinutes * millisPerMinute, pend);
    }

    // Cancel alarm
    public static void cancelAlarm(Context context){
        // For cancel to find the alarm, the PendingIntent must match the one setAlarm used in
        // request code and intent.
        PendingIntent pend  = PendingIntent.getBroadcast(context, PeriodicTaskReceiver.REQUEST_CODE,
                new Intent(context, PeriodicTaskReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = ((AlarmManager) context.getSystemService(ALARM_SERVICE));
        alarmManager.cancel(pend);
    }

    @Override
    public void registerAnalytics() {

    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
