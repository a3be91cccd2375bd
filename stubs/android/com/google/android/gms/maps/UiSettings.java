// Stand-in for Google Maps' UiSettings: keeps the one setting the app changes.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean myLocationButtonEnabled;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
