/*
 * Stand-in for Google Maps' Marker (see com.google.android.gms.maps.GoogleMap for why): one marker
 * on a map, made by GoogleMap.addMarker. Markers are equal only to themselves (one object per
 * marker, as addMarker returns), so they stay usable as HashMap keys when moved. Its info window is
 * shown by its map through the map's InfoWindowAdapter. getIcon is for tests; the real class has
 * none.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    /** What a marker asks of the map it is on; GoogleMap gives it one. Not in the SDK. */
    public interface InfoWindowHost {

        void show(Marker marker);

        void hide(Marker marker);
    }

    private final InfoWindowHost host;
    private final String id;
    private LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(InfoWindowHost host, String id, MarkerOptions options) {
        this.host = host;
        this.id = id;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        host.show(this);
    }

    public void hideInfoWindow() {
        host.hide(this);
    }
}
