// Stand-in for the old Places AutocompletePrediction: a place id and its full text.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public class AutocompletePrediction {

    private final String placeId;
    private final CharSequence fullText;

    public AutocompletePrediction(String placeId, CharSequence fullText) {
        this.placeId = placeId;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The style (for matched parts) is ignored; the plain text is returned. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return fullText;
    }
}
