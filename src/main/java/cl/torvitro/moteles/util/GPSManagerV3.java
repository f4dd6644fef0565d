package cl.torvitro.moteles.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cl.torvitro.moteles.R;

/**
 * Location fixes from the platform LocationManager (GPS and network providers), handed to a
 * LocationCallback on the main thread. It never asks for the permission itself (it holds the
 * application context): without it, or with no provider on, it reports onLocationError.
 *
 * startLocationService() asks for updates until stopLocationService() or stopListener(). When
 * FIX_DEADLINE_MS pass with no fix, it reports onLocationError and goes on listening. The
 * lifecycle calls that the screens forward pause them (onPause, onStop, pauseLocationService) and
 * take them up again (onResume, onStart). onStart() without running updates fetches one fix (or
 * an error) when the permission is held; without it, it waits for the owner's permission request.
 */
public class GPSManagerV3 implements LocationListener {

    public interface LocationCallback {
        void onLocationChange(Location location);

        void onLocationError();
    }

    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 5;
    private static final long FIX_DEADLINE_MS = 8000;

    private final Context context;
    private final LocationCallback callback;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Updates wanted by the owner (startLocationService, until stopLocationService). */
    private boolean requested;
    /** Updates registered with the LocationManager now. */
    private boolean listening;
    /** Registered for one fix only (onStart without running updates). */
    private boolean oneShot;
    /** No fix since the updates were registered: the owner hears onLocationError. */
    private final Runnable deadline = new Runnable() {
        @Override
        public void run() {
            callback.onLocationError();
        }
    };

    public GPSManagerV3(Context context, LocationCallback callback) {
        this.context = context;
        this.callback = callback;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when the GPS or the network provider is on.
     */
    public boolean canGetLocation() {
        return isEnabled(LocationManager.GPS_PROVIDER) || isEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Starts (or restarts) updates; the last known fix, if any, is delivered first.
     */
    public void startLocationService() {
        requested = true;
        oneShot = false;
        if (listen()) {
            Location last = lastKnownLocation();
            if (last != null) {
                deliver(last);
            }
        }
    }

    public void stopLocationService() {
        requested = false;
        oneShot = false;
        unlisten();
    }

    /**
     * Stops the updates for now; startLocationService or onResume/onStart take them up again.
     */
    public void pauseLocationService() {
        unlisten();
    }

    /**
     * Drops the listener for good (the owner is going away).
     */
    public void stopListener() {
        stopLocationService();
        handler.removeCallbacksAndMessages(null);
    }

    public void onStart() {
        if (requested) {
            listen();
            return;
        }
        Location last = hasPermission() ? lastKnownLocation() : null;
        if (last != null) {
            deliver(last);
        } else if (hasPermission() && listen()) {
            oneShot = true;
        }
    }

    public void onResume() {
        if (requested) {
            listen();
        }
    }

    public void onPause() {
        if (!oneShot) {
            unlisten();
        }
    }

    public void onStop() {
        oneShot = false;
        unlisten();
    }

    /**
     * Offers the location settings when the GPS provider is off.
     */
    public void checkStatusGPS(final Activity activity) {
        if (isEnabled(LocationManager.GPS_PROVIDER) || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity, R.style.MyDialogTheme)
                .setMessage("El GPS está desactivado. ¿Deseas activarlo?")
                .setPositiveButton("Activar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    /**
     * Registers for updates from the providers that are on and allowed; reports an error (and
     * returns false) when there is none.
     */
    private boolean listen() {
        if (listening) {
            return true;
        }
        boolean fine = granted(Manifest.permission.ACCESS_FINE_LOCATION);
        if (locationManager != null && (fine || granted(Manifest.permission.ACCESS_COARSE_LOCATION))) {
            try {
                if (fine && isEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                    listening = true;
                }
                if (isEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                    listening = true;
                }
            } catch (SecurityException e) {
                unlisten();
            }
        }
        if (listening) {
            handler.postDelayed(deadline, FIX_DEADLINE_MS);
        } else {
            reportError();
        }
        return listening;
    }

    private void unlisten() {
        if (listening && locationManager != null) {
            locationManager.removeUpdates(this);
        }
        handler.removeCallbacks(deadline);
        listening = false;
    }

    private Location lastKnownLocation() {
        Location best = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = locationManager == null ? null : locationManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
        return best;
    }

    private boolean hasPermission() {
        return granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isEnabled(String provider) {
        try {
            return locationManager != null && locationManager.isProviderEnabled(provider);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Posted, so the callback never runs inside the caller's own call. */
    private void deliver(final Location location) {
        handler.removeCallbacks(deadline);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLocationChange(location);
            }
        });
    }

    private void reportError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLocationError();
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        handler.removeCallbacks(deadline);
        if (oneShot) {
            oneShot = false;
            unlisten();
        }
        callback.onLocationChange(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (listening && !canGetLocation()) {
            callback.onLocationError();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
