// Stand-in for the old Places GeoDataApi: predictions are the platform Geocoder's answers for the
// query, each given a place id that getPlaceById leads back to.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class GeoDataApi {

    private static final int MAX_RESULTS = 5;
    private static final int STATUS_ERROR = 13;

    /** Every place handed out in a prediction, by its id. */
    private static final Map<String, Place> PLACES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    GeoDataApi() {
    }

    /**
     * The Geocoder runs when the result is awaited, on the awaiting thread. The bounds and the
     * filter are ignored: the Geocoder is asked without bounds, as the bounds were only a bias.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, Object filter) {
        Context context = client.getContext();
        return new PendingResult<>(() -> predict(context, query));
    }

    /** An unknown id gives an empty buffer. */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String placeId) {
        return new PendingResult<>(() -> {
            Place place = placeId == null ? null : PLACES.get(placeId);
            List<Place> found = place == null ? Collections.emptyList() : Collections.singletonList(place);
            return new PlaceBuffer(found);
        });
    }

    private static AutocompletePredictionBuffer predict(Context context, String query) {
        List<Address> addresses;
        try {
            addresses = geocode(new Geocoder(context, Locale.getDefault()), query);
        } catch (IOException e) {
            return new AutocompletePredictionBuffer(new Status(STATUS_ERROR), Collections.emptyList());
        }
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Address address : addresses) {
            if (!address.hasLatitude() || !address.hasLongitude()) {
                continue;
            }
            String text = describe(address, query);
            String placeId = "geocoder-" + NEXT_ID.incrementAndGet();
            PLACES.put(placeId, new Place(text, new LatLng(address.getLatitude(), address.getLongitude())));
            predictions.add(new AutocompletePrediction(placeId, text));
        }
        return new AutocompletePredictionBuffer(new Status(0), predictions);
    }

    /**
     * From API 33 the blocking getFromLocationName is only a wrapper around the listener form, so
     * the listener form is called there (it is also the form Robolectric answers) and waited for.
     */
    private static List<Address> geocode(Geocoder geocoder, String query) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            List<Address> found = geocoder.getFromLocationName(query, MAX_RESULTS);
            return found == null ? Collections.emptyList() : found;
        }
        List<Address> found = new ArrayList<>();
        String[] error = new String[1];
        CountDownLatch answered = new CountDownLatch(1);
        geocoder.getFromLocationName(query, MAX_RESULTS, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.addAll(addresses);
                answered.countDown();
            }

            @Override
            public void onError(String message) {
                error[0] = message == null ? "Geocoder error" : message;
                answered.countDown();
            }
        });
        try {
            if (!answered.await(30, TimeUnit.SECONDS)) {
                throw new IOException("Geocoder timed out");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Geocoder interrupted");
        }
        if (error[0] != null) {
            throw new IOException(error[0]);
        }
        return found;
    }

    /** The address lines joined with ", ", else the feature name, else the query. */
    private static String describe(Address address, String query) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (address.getAddressLine(i) == null) {
                continue;
            }
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(address.getAddressLine(i));
        }
        if (text.length() > 0) {
            return text.toString();
        }
        return address.getFeatureName() != null ? address.getFeatureName() : query;
    }
}
