// Stand-in for Google Maps' BitmapDescriptorFactory: no image is loaded.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_AZURE = 210f;

    private BitmapDescriptorFactory() {
    }

    /**
     * Loads no image, so an invalid id goes unnoticed here.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor("resource 0x" + Integer.toHexString(resourceId));
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor("default marker, hue " + hue);
    }
}
