package br.com.vallavel.bysat;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The running application. Code with no Context of its own reaches it through getInstance().
 */
public class BySatApp extends Application {

    private static BySatApp instance;

    private Tracker tracker;

    public static BySatApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The app's one analytics tracker, made on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.app_name));
        }
        return tracker;
    }
}
