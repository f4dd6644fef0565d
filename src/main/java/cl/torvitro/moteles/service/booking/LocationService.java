/*
 * Foreground Android service that subscribes to GPS fixes on demand. Creating it shows an ongoing
 * notification at once. A bound client gets the instance through LocationServiceBinder.getService
 * and calls startTracking to register a listener, or stopTracking to unregister it. The location
 * manager is fetched lazily on the first startTracking. Only the latest listener is kept in
 * mLocationListener, and that is the one onDestroy removes. Each fix replaces the listener's
 * stored location and is logged.
 */
package cl.torvitro.moteles.service.booking;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cl.torvitro.moteles.R;

public class LocationService extends Service {

    /**
     * The same binder is returned to every client, and its getService hands back this running
     * instance, so all bound clients share one tracker.
     */
    private final LocationServiceBinder binder = new LocationServiceBinder();
    private NotificationManager notificationManager;
    private final String TAG = "BackgroundService";
    private LocationManager mLocationManager;
    /**
     * Passed as minTime, in milliseconds, to requestLocationUpdates; LOCATION_DISTANCE below is
     * passed as the minimum distance in meters.
     */
    private final int LOCATION_INTERVAL = 500;
    private final int LOCATION_DISTANCE = 10;
    private LocationListener mLocationListener;

    public class LocationServiceBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }



    private class LocationListener implements android.location.LocationListener {

        private Location lastLocation = null;
        private final String TAG = "LocationListener";
        /**
         * Starts as an empty Location tagged with the provider name until the first fix arrives,
         * then is overwritten by every fix from onLocationChanged.
         */
        private Location mLastLocation;

        public LocationListener(String provider) {
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            mLastLocation = location;
            Log.i(TAG, "LocationChanged: " + location);

        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e(TAG, "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e(TAG, "onStatusChanged: " + status);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    /**
     * Going to the foreground in onCreate makes the notification appear as soon as the service
     * exists, whether it was started or only bound.
     */
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        showForegroundNotification();
    }

    /**
     * If tracking was never started, mLocationManager is still null and nothing is removed. Any
     * exception from removeUpdates is logged and swallowed so teardown continues.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mLocationManager != null) {
            try {
                mLocationManager.removeUpdates(mLocationListener);
            } catch (Exception ex) {
                Log.i(TAG, "fail to remove location listners, ignore", ex);
            }
        }
    }

    private void initializeLocationManager() {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * Location updates are delivered on the calling thread's Looper, so call this from a thread
     * that has one, such as the main thread.
     */
    public void startTracking() {
        initializeLocationManager();

        // Each call removes the listener from the previous call before creating a new one, so
        // onDestroy only has the latest listener left to remove.
        if (mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        mLocationListener = new LocationListener(LocationManager.GPS_PROVIDER);

        try {
            // A missing location permission (SecurityException) or an unavailable provider
            // (IllegalArgumentException) is logged, so tracking just does not start and the
            // error shows in the log.
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListener);
        } catch (java.lang.SecurityException ex) {
            Log.e(TAG, "fail to request location update, missing permission", ex);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "gps provider does not exist", ex);
        }
    }

    /**
     * Reuses onDestroy only to remove the location updates: the service keeps running and its
     * notification stays, since neither stopSelf nor stopForeground is called.
     */
    public void stopTracking() {
        onDestroy();
    }

    /**
     * Notification channels exist only from Android 8.0 (API 26), so older versions skip this and
     * NotificationCompat ignores the builder's channel id there.
     */
    private void createChannelIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must match the channel id given to the NotificationCompat.Builder in
            // showForegroundNotification, or the notification targets a channel that was never
            // created.
            String id = "channel_motelnow_location";
            String nombre = "Servicio de conexión MotelNow";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel;
            channel = new NotificationChannel(id, nombre, importance);
            channel.setDescription("Este canal esta destinado a sostener una conexión con los servidores de MotelNow");
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private void showForegroundNotification() {
        createChannelIfNeeded();

        Bitmap notIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this, "channel_motelnow_location");

        notBuilder
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(Bitmap.createScaledBitmap(notIcon, 128, 128, false))
                .setContentTitle("MotelNow")
                .setContentText("Obteniendo ubicación en tiempo real")
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX);

        // Notification id 3 identifies this ongoing notification, which stays shown while the
        // service remains in the foreground.
        startForeground(3, notBuilder.build());
    }


}
