/*
 * Downloads the localities for the user and rewrites the stored Ciudad rows from them. runService
 * clears the in-memory list and posts key, user id and device through RestClientv2. On a Result of
 * 1 it deletes every Ciudad and inserts the reply inside one Realm transaction, then notifies. The
 * same unmanaged objects are kept in a list for getCiudades(). The callback runs on the main
 * looper, so the Realm passed in must be one that the main thread may use.
 */
package cl.torvitro.moteles.service.rest;

import android.util.Log;

import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.util.Constantes;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the localities (cities) and replaces the Ciudad rows in Realm, which is where every
 * screen reads them from (MotelApplication.getCiudades). Notifies "ciudad", "error_token" or
 * "error".
 */
public class Ciudades_service extends Observable {

    /**
     * Reset at the start of every runService, so it is empty while a request is pending and stays
     * empty after a Result of -1 or any other failure.
     */
    private ArrayList<Ciudad> ciudades = new ArrayList<>();

    public Ciudades_service() {
    }

    /**
     * setChanged() is required first, or Observable.notifyObservers skips the observers.
     */
    public void notificar(String tipo) {
        setChanged();
        notifyObservers(tipo);
    }

    public void runService(final Realm realm, String url, String key, String user_id, String user_device) {
        ciudades = new ArrayList<>();
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("key", key));
        values.add(new BasicNameValuePair("user_id", user_id));
        values.add(new BasicNameValuePair("user_device", user_device));

        try {
            RestClientv2.getWithUrl("POST", url + Constantes.getCiudades, values, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int status, Headers headers, String body) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int result = jsonObject.getInt("Result");
                        if (result == 1) {
                            JSONArray jArray = jsonObject.getJSONArray("Localities");
                            // The stored rows are replaced only by a reply that parses completely;
                            // a parse error cancels the transaction and keeps the old ones.
                            realm.beginTransaction();
                            // Deleting before inserting removes cities the server no longer lists;
                            // copyToRealmOrUpdate alone would keep them.
                            realm.delete(Ciudad.class);
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject oneObject = jArray.getJSONObject(i);
                                Ciudad ciudad = new Ciudad();
                                ciudad.setCode(oneObject.getInt("Id"));
                                ciudad.setRegion(oneObject.getInt("RegionId"));
                                ciudad.setName(oneObject.getString("Name"));
                                ciudad.setLatitud(oneObject.getDouble("Lat"));
                                ciudad.setLongitud(oneObject.getDouble("Lng"));
                                // Count is optional in the reply and defaults to 0. Every other
                                // field is required, and a missing one aborts the whole update.
                                ciudad.setCount(oneObject.optInt("Count", 0));
                                ciudades.add(ciudad);
                                // The list keeps the object built here, not the managed copy that
                                // copyToRealmOrUpdate stores.
                                realm.copyToRealmOrUpdate(ciudad);
                            }
                            realm.commitTransaction();
                            notificar("ciudad");
                        } else if (result == -1) {
                            notificar("error_token");
                        } else {
                            Log.d("Ciudades Service", "Error message");
                            notificar("error");
                        }
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.d("Ciudades Service", "JSONException");
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        // Cleared again because the entries parsed before the error were already
                        // added, for example three of five cities.
                        ciudades = new ArrayList<>();
                        notificar("error");
                    }
                }

                @Override
                public void onFailure(Response response, Throwable error) {
                    Log.d("Ciudades Service", "onFailure");
                    ciudades = new ArrayList<>();
                    notificar("error");
                }
            });
        } catch (IOException e) {
            Log.d("Ciudades Service", "onFailure");
            ciudades = new ArrayList<>();
            // Unlike the callback paths, this one notifies directly on the calling thread, before
            // runService returns.
            notificar("error");
        }
    }

    /**
     * Unmanaged copies of the cities of the last successful reply; empty after a failure.
     */
    public ArrayList<Ciudad> getCiudades() {
        return ciudades;
    }
}
