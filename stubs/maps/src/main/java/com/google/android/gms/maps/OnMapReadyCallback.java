/*
 * Stand-in for Google Maps' OnMapReadyCallback. The Maps SDK draws through Google Play services,
 * which do not exist on the JVM (Robolectric tests), so this project keeps its own map classes with
 * only the members its code calls; see GoogleMap.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
