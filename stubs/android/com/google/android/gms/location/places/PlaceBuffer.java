// Stand-in for the old Places PlaceBuffer: the places found for the ids asked for.
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.List;

public class PlaceBuffer {

    private final List<Place> places;

    public PlaceBuffer(List<Place> places) {
        this.places = new ArrayList<>(places);
    }

    public int getCount() {
        return places.size();
    }

    public Place get(int position) {
        return places.get(position);
    }
}
