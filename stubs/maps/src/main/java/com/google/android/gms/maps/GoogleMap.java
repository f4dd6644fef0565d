/*
 * Stand-in for Google Maps' GoogleMap. The Maps SDK is a renderer backed by Google Play services,
 * which do not exist on the JVM (Robolectric tests), so the real map never becomes ready there.
 * This one draws no tiles: it keeps what the app puts on it (markers, polylines, listeners) and calls the app back as the real map does, on the main looper.
 *
 * Each SupportMapFragment or MapFragment owns one GoogleMap and hands it to getMapAsync callbacks
 * once the fragment's view exists (posted to the main looper, so code after getMapAsync runs
 * first). setOnMapLoadedCallback and animateCamera's CancelableCallback are also called back on
 * the main looper, as if drawing took one turn of it. A shown info window is the adapter's view
 * (getInfoWindow, else getInfoContents, else a text with the marker's title) placed in the
 * fragment's view. setMyLocationEnabled(true) throws SecurityException without a location
 * permission, as the SDK does.
 *
 * For tests: getMarkers, getPolylines, getInfoWindowView and
 * performInfoWindowClick, which shows a marker's info window and then calls the click listener
 * as a tap on it does.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {

        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {

        void onMapLoaded();
    }

    public interface CancelableCallback {

        void onFinish();

        void onCancel();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> readyCallbacks = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private FrameLayout view;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapLoadedCallback onMapLoadedCallback;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private int nextMarkerId;
    private final Marker.InfoWindowHost infoWindows = new Marker.InfoWindowHost() {
        @Override
        public void show(Marker marker) {
            showInfoWindow(marker);
        }

        @Override
        public void hide(Marker marker) {
            hideInfoWindow(marker);
        }
    };

    GoogleMap() {
    }

    /** The fragment's view now exists: callbacks waiting in getMapAsync are called. */
    void attachView(FrameLayout view) {
        this.view = view;
        deliverReady();
    }

    void detachView() {
        hideInfoWindow(infoWindowMarker);
        view = null;
    }

    void getMapAsync(OnMapReadyCallback callback) {
        readyCallbacks.add(callback);
        if (view != null) {
            deliverReady();
        }
    }

    private void deliverReady() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Without a view (destroyed meanwhile) the callbacks wait for the next one.
                if (view == null || readyCallbacks.isEmpty()) {
                    return;
                }
                List<OnMapReadyCallback> ready = new ArrayList<>(readyCallbacks);
                readyCallbacks.clear();
                for (OnMapReadyCallback callback : ready) {
                    callback.onMapReady(GoogleMap.this);
                }
            }
        });
    }

    public void clear() {
        hideInfoWindow(infoWindowMarker);
        markers.clear();
        polylines.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(infoWindows, "m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /** The callback is called once, on the main looper; a later call replaces a waiting one. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback loaded = onMapLoadedCallback;
                onMapLoadedCallback = null;
                if (loaded != null) {
                    loaded.onMapLoaded();
                }
            }
        });
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void animateCamera(CameraUpdate update) {
    }

    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && view != null) {
            Context context = view.getContext();
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("my location requires ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
        }
    }

    private void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        hideInfoWindow(infoWindowMarker);
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && view != null && marker.getTitle() != null) {
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            title.setBackgroundColor(0xFFFFFFFF);
            title.setTextColor(0xFF000000);
            window = title;
        }
        infoWindowMarker = marker;
        infoWindowView = window;
        if (view != null && window != null && window.getParent() == null) {
            view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    private void hideInfoWindow(Marker marker) {
        if (marker == null || marker != infoWindowMarker) {
            return;
        }
        if (view != null && infoWindowView != null && infoWindowView.getParent() == view) {
            view.removeView(infoWindowView);
        }
        infoWindowMarker = null;
        infoWindowView = null;
    }

    /** For tests: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** For tests: the polylines on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /** For tests: the view of the info window shown now, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /** For tests: a tap on the marker's info window; shows it first if it is not shown. */
    public void performInfoWindowClick(Marker marker) {
        if (!markers.contains(marker)) {
            throw new IllegalArgumentException("the marker is not on the map");
        }
        if (marker != infoWindowMarker) {
            showInfoWindow(marker);
        }
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
