// Stand-in for Google Play services' DataBufferUtils, for the Places prediction buffer only.
package com.google.android.gms.common.data;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;

import java.util.ArrayList;

public final class DataBufferUtils {

    private DataBufferUtils() {
    }

    /** Copies the predictions into a list, then releases the buffer. */
    public static ArrayList<AutocompletePrediction> freezeAndClose(AutocompletePredictionBuffer buffer) {
        ArrayList<AutocompletePrediction> frozen = new ArrayList<>();
        for (AutocompletePrediction prediction : buffer) {
            frozen.add(prediction);
        }
        buffer.release();
        return frozen;
    }
}
