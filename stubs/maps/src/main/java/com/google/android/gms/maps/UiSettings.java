/*
 * Stand-in for Google Maps' UiSettings (see GoogleMap for why): the two settings the app changes,
 * which a map that draws nothing has no use for.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
