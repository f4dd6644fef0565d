/*
 * Stand-in for Google Maps' CameraUpdate (see GoogleMap for why). Made by CameraUpdateFactory: it
 * keeps the bounds to show, the padding and, for the four-argument form, the size in pixels of
 * the area they must fit in (0 for the map's own size). Its getters let tests see where the
 * camera was sent; the real class has none.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPadding() {
        return padding;
    }
}
