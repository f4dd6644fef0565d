package cl.torvitro.moteles.service.rest;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cl.torvitro.moteles.util.Constantes;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Driving route between two points from the Google Directions API (through RestClientGoogle).
 * The request runs on a worker thread, because RestClientGoogle blocks; "direccion" or "error"
 * is notified on the main thread of the given context, where the observers write Realm and views.
 */
public class Direccion_service extends Observable {

    private double tiempo;
    private String duracion = "";
    private ArrayList<LatLng> listGeopoints = new ArrayList<>();

    public Direccion_service() {
    }

    public void notificar(String tipo) {
        setChanged();
        notifyObservers(tipo);
    }

    public void runService(Context context, LatLng origin, LatLng destination) {
        final Handler mainHandler = new Handler(context.getMainLooper());
        final RequestParams params = new RequestParams();
        params.put("origin", origin.latitude + "," + origin.longitude);
        params.put("destination", destination.latitude + "," + destination.longitude);
        params.put("key", Constantes.apiKeyGoogle);

        // Built here, on the caller's (looper) thread, as the handler requires; RestClientGoogle's
        // synchronous client then calls it back on the worker thread.
        final TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                try {
                    // The first route: its whole line and its first leg's duration.
                    JSONObject json = new JSONObject(body);
                    if (!json.getString("status").equals("OK")) {
                        Log.d("Direccion Service", "status " + json.getString("status"));
                        deliver(mainHandler, null, 0, null);
                        return;
                    }
                    JSONObject route = json.getJSONArray("routes").getJSONObject(0);
                    JSONObject duration = route.getJSONArray("legs").getJSONObject(0).getJSONObject("duration");
                    ArrayList<LatLng> points = decodePolyline(route.getJSONObject("overview_polyline").getString("points"));
                    deliver(mainHandler, points, duration.getDouble("value"), duration.getString("text"));
                } catch (JSONException | IndexOutOfBoundsException e) {
                    // A reply without routes, or a cut polyline.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    deliver(mainHandler, null, 0, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                Log.d("Direccion Service", "onFailure");
                deliver(mainHandler, null, 0, null);
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                RestClientGoogle.get("", params, handler);
            }
        }, "Direccion_service").start();
    }

    /**
     * Stores the result and notifies on the main thread; points == null means "error".
     */
    private void deliver(Handler mainHandler, final ArrayList<LatLng> points, final double seconds, final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (points == null) {
                    notificar("error");
                } else {
                    listGeopoints = points;
                    tiempo = seconds;
                    duracion = text;
                    notificar("direccion");
                }
            }
        });
    }

    /**
     * Decodes an encoded polyline: each coordinate is the difference from the previous one, in
     * 1e-5 degrees, zigzag-signed and written in 5-bit groups (+63), low group first, 0x20 marking
     * that another group follows.
     */
    private static ArrayList<LatLng> decodePolyline(String encoded) {
        ArrayList<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0;
                int value = 0;
                int chunk;
                do {
                    chunk = encoded.charAt(index++) - 63;
                    value |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                delta[k] = (value & 1) != 0 ? ~(value >> 1) : (value >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    /**
     * Travel time of the last route, in seconds.
     */
    public double getTiempo() {
        return tiempo;
    }

    /**
     * Travel time of the last route as text, e.g. "5 mins".
     */
    public String getDuracion() {
        return duracion;
    }

    public ArrayList<LatLng> getListGeopoints() {
        return listGeopoints;
    }
}
