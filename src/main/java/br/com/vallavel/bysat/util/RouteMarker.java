/*
 * Wraps a Google Maps marker. Icon and location are set first through chainable setters; draw then
 * adds a marker to the given map and keeps it, and remove takes that kept marker off the map. The
 * icon resource id is kept beside the built descriptor so callers can read it back.
 */
package br.com.vallavel.bysat.util;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class RouteMarker {

    private LatLng location;
    private BitmapDescriptor icon;
    private Marker marker;
    private int iconRes;

    public RouteMarker() {

    }

    /**
     * Works only after a draw that produced a marker; until then the marker field is null.
     */
    public RouteMarker remove() {

        this.marker.remove();

        return this;
    }

    public RouteMarker icon(int ico) {

        this.icon = BitmapDescriptorFactory.fromResource(ico);
        this.iconRes = ico;

        return this;
    }

    public RouteMarker location(LatLng latLng) {

        this.location = latLng;

        return this;
    }

    public Marker draw(GoogleMap googleMap) {

        // With no location nothing is added, and any marker kept from an earlier draw stays
        // stored.
        if (this.location == null) {
            return null;
        }

        // Each call adds a new marker and overwrites the field, so an earlier marker stays on the
        // map unless remove was called first.
        this.marker = googleMap.addMarker(new MarkerOptions()
                .position(this.location)
                .icon(this.icon)
        );

        return this.marker;
    }

    public LatLng getLocation() {

        return location;
    }

    public Marker getMarker() {

        return marker;
    }

    public BitmapDescriptor getIcon() {

        return icon;
    }

    public int getIconRes() {

        return iconRes;
    }
}
