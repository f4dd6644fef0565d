/*
 * Fetches per-motel rating data and collects it into a list of Valoration objects that observers
 * read through getValorations after a notification. runService posts the credential fields and
 * parses the Motels array of a reply whose Message is Ok, then announces valoraciones. Every
 * failure path announces error instead.
 */
package cl.torvitro.moteles.service.rest;

import android.util.Log;

import cl.torvitro.moteles.objeto.Valoration;
import cl.torvitro.moteles.util.Constantes;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Valoration_service extends Observable {

    /**
     * After an error tag this holds no entries from the failed reply, because each failure path
     * either resets it or leaves the empty list made at the start of runService.
     */
    private ArrayList<Valoration> valorations;

    public Valoration_service() {
    }

    //Activa y notifica a los observadores
    public void notificar(String tipo) {
        setChanged();
        notifyObservers(tipo);
    }

    public void runService(String link, String key, String user_id, String user_device) {
        // Resetting before the request means a read while it is in flight sees an empty list, not
        // the previous results.
        valorations = new ArrayList<Valoration>();
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("key", key));
        values.add(new BasicNameValuePair("user_id", user_id));
        values.add(new BasicNameValuePair("user_device", user_device));

        try {
            RestClientv2.getWithUrl("POST", link + Constantes.getMotelValorations, values, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int status, Headers headers, String body) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        Log.d("Valoration Service", "onSuccess");
                        // Message must be exactly Ok, and Result is not consulted.
                        if (jsonObject.getString("Message").equals("Ok")) {
                            // This local array shadows the field, which is why entries are added
                            // through Valoration_service.this.valorations.
                            JSONArray valorations = jsonObject.getJSONArray("Motels");
                            for (int i = 0; i < valorations.length(); i++) {
                                JSONObject tmp = valorations.getJSONObject(i);
                                Valoration valoration = new Valoration();
                                valoration.setCode(tmp.getInt("Code"));
                                valoration.setComments(tmp.getInt("Comments"));
                                valoration.setRating(tmp.getDouble("Rating"));
                                valoration.setValorationUpdated(tmp.getString("ValorationUpdated"));
                                Valoration_service.this.valorations.add(valoration);
                            }

                            notificar("valoraciones");
                        } else {
                            Log.d("Valoration Service", "Error message");
                            notificar("error");
                        }

                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.d("Valoration Service", "JSONException");
                        // Drops entries already parsed: if the third of three entries lacks
                        // Rating, the first two are discarded, so observers never see a partial
                        // list.
                        valorations = new ArrayList<Valoration>();
                        notificar("error");
                    }
                }

                @Override
                public void onFailure(Response statusCode, Throwable error) {
                    Log.d("Valoration Service", "onFailure");
                    // Network or request failures also leave an empty list, so observers can read
                    // getValorations without a null check.
                    valorations = new ArrayList<Valoration>();
                    notificar("error");
                }
            });
        } catch (IOException e) {
            Log.d("Valoration Service", "onFailure");
            valorations = new ArrayList<Valoration>();
            notificar("error");
        }

    }

    public ArrayList<Valoration> getValorations() {
        return valorations;
    }

    public void setValorations(ArrayList<Valoration> valorations) {
        this.valorations = valorations;
    }
}
