/*
 * Stand-in for Google Maps' CameraUpdate (see GoogleMap for why): made by CameraUpdateFactory and
 * handed to the map, which draws nothing and so moves no camera.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
