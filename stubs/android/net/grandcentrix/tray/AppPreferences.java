// Stand-in for Tray's AppPreferences (net.grandcentrix.tray): an app-private SharedPreferences
// file that wipe() clears.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("tray_app_preferences", Context.MODE_PRIVATE);
    }

    public boolean wipe() {
        return preferences.edit().clear().commit();
    }
}
