// Stand-in for Google Maps' BitmapDescriptor: only says which image it stands for.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final String description;

    BitmapDescriptor(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
