// Stand-in for Google Play services' PendingResult: the result is worked out once, on the thread
// that first asks for it.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class PendingResult<R> {

    private final Supplier<R> source;
    private R result;
    private boolean done;

    public PendingResult(Supplier<R> source) {
        this.source = source;
    }

    /** Works the result out on the calling thread (blocking if the source blocks). */
    public synchronized R await() {
        if (!done) {
            result = source.get();
            done = true;
        }
        return result;
    }

    /**
     * Posts to the main looper a task that works the result out and hands it to the callback, so
     * both happen on the main thread.
     */
    public void setResultCallback(ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(await()));
    }
}
