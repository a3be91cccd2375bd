/*
 * A Robolectric shadow that stands in for Geocoder in tests, using three fixed places of Belo
 * Horizonte kept in NAMES and POINTS at matching indices. Reverse lookups return the nearest of
 * the three places. Name lookups return every place whose name contains the query. Both kinds
 * build their results through address, and isPresent makes Geocoder.isPresent() answer true.
 */
package br.com.vallavel.bysat;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's geocoding service for the tests: a few places of Belo Horizonte, found by name or by
 * the nearest one to a point.
 */
@Implements(Geocoder.class)
public class PlacesGeocoder {

    public static final String[] NAMES = {"Praça da Liberdade", "Mineirão", "Praça Sete"};
    /**
     * Latitude and longitude pairs, in the same order as NAMES.
     */
    public static final double[][] POINTS = {{-19.9320, -43.9380}, {-19.8659, -43.9711}, {-19.9191, -43.9386}};

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Nearest by straight-line distance in degrees, and ties keep the lower index. For
        // example, (-19.92, -43.94) is about 0.0017 from Praça Sete and 0.012 from Praça da
        // Liberdade, so Praça Sete wins.
        int nearest = 0;
        for (int i = 1; i < POINTS.length; i++) {
            if (Math.hypot(POINTS[i][0] - latitude, POINTS[i][1] - longitude)
                    < Math.hypot(POINTS[nearest][0] - latitude, POINTS[nearest][1] - longitude)) {
                nearest = i;
            }
        }
        List<Address> found = new ArrayList<>();
        // Always one address, with the nearest place's name but the coordinates that were asked
        // for, not the place's own.
        found.add(address(nearest, latitude, longitude));
        return found;
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        List<Address> found = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            // Case-insensitive substring match. "praça" finds Praça da Liberdade and Praça Sete,
            // "sete" finds only Praça Sete, an empty query finds all three places, and a query
            // that matches nothing gives an empty list.
            if (NAMES[i].toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                found.add(address(i, POINTS[i][0], POINTS[i][1]));
            }
        }
        // The listener runs before this method returns, on the caller's thread.
        listener.onGeocode(found);
    }

    private static Address address(int place, double latitude, double longitude) {
        // Only the first address line, locality, admin area, country and coordinates are set.
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, NAMES[place]);
        address.setLocality("Belo Horizonte");
        address.setAdminArea("MG");
        address.setCountryName("Brasil");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }
}
