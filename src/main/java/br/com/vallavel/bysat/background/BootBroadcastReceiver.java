/*
 * Starts CheckForAlertUpdates through startWakefulService whenever any broadcast reaches it,
 * keeping a wake lock that the service releases after its check.
 */
package br.com.vallavel.bysat.background;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class BootBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent checkAlertsIntent = new Intent(context, CheckForAlertUpdates.class);
        startWakefulService(context, checkAlertsIntent);
    }
}
