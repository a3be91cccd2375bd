// Stand-in for Firebase App Indexing's FirebaseUserActions: actions are logged, not reported.
package com.google.firebase.appindexing;

import android.content.Context;
import android.util.Log;

/**
 * Unlike Firebase, start and end return void, not a Task.
 */
public final class FirebaseUserActions {

    private static final String TAG = "FirebaseUserActions";
    private static FirebaseUserActions instance;

    private FirebaseUserActions() {
    }

    public static synchronized FirebaseUserActions getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseUserActions();
        }
        return instance;
    }

    public void start(Action action) {
        Log.d(TAG, "start: " + action);
    }

    public void end(Action action) {
        Log.d(TAG, "end: " + action);
    }
}
