/*
 * Stand-in for Google Maps' BitmapDescriptor (see com.google.android.gms.maps.GoogleMap for why):
 * the image of a marker, here the drawable resource it was made from. getResourceId is for tests
 * (e.g. telling active and inactive markers apart); the real class has none.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
