package br.com.vallavel.bysat.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PeriodicTaskReceiver extends BroadcastReceiver {

    public static final String ACTION = "bt.com.vallavel.bysat.alerts";
    public static final int REQUEST_CODE = 12122;

    public PeriodicTaskReceiver() {
    }

    // This method is called when the BroadcastReceiver is receiving
    // an Intent broadcast.
    @Override
    public void onReceive(Context context, Intent intent) {
        // No wake lock is taken here. The service's completeWakefulIntent call therefore has
        // nothing to release.
        context.startService(new Intent(context, CheckForAlertUpdates.class));
    }
}
