/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (see com.google.android.gms.maps.GoogleMap for
 * why), with the one factory the app calls.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
