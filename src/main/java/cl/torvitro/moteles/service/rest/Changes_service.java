/*
 * Asks the backend for the last change date of each server table and passes the result to
 * observers. GetChanges posts the key, user id and device as a form, and RestClientv2 calls back
 * on the main looper. The callback parses the reply, stores the list and notifies a tag, after
 * which observers read getChanges(). GetChangesLoop only delegates to GetChanges, so both entry
 * points behave the same.
 */
package cl.torvitro.moteles.service.rest;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cl.torvitro.moteles.objeto.Change;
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

/**
 * Fetches the last change date of each server table and notifies "changes", "error_token" or
 * "error", always on the main thread.
 */
public class Changes_service extends Observable {

    /**
     * Replaced only by a reply whose Result is 1. Every failure leaves the previous list in place,
     * so after an error notification getChanges() still returns the last successful data.
     */
    private ArrayList<Change> changes = new ArrayList<>();

    public Changes_service() {
    }

    /**
     * setChanged() must come first: Observable.notifyObservers does nothing unless the changed
     * flag is set, and it clears the flag again.
     */
    public void notificar(String tipo) {
        setChanged();
        notifyObservers(tipo);
    }

    /**
     * Same request as GetChanges, for BookingService's Timer thread: every notification, the
     * failure before sending included, reaches the observers on the main thread.
     */
    public void GetChangesLoop(String api, String device, String key, String user) {
        GetChanges(api, device, key, user);
    }

    public void GetChanges(String api, String device, String key, String user) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("key", key));
        values.add(new BasicNameValuePair("user_id", user));
        values.add(new BasicNameValuePair("user_device", device));

        try {
            // api is the base URL and Constantes.getChanges the script. If they do not form an
            // http(s) URL, getWithUrl throws before sending, which the catch below handles.
            RestClientv2.getWithUrl("POST", api + Constantes.getChanges, values, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int status, Headers headers, String body) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int result = jsonObject.getInt("Result");
                        if (result == 1) {
                            // Built in a local list and assigned only after the whole array
                            // parses, so a JSONException on, say, the third entry leaves the old
                            // changes untouched.
                            ArrayList<Change> list = new ArrayList<>();
                            JSONArray jArray = jsonObject.getJSONArray("Changes");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject oneObject = jArray.getJSONObject(i);
                                Change change = new Change();
                                change.setTable(oneObject.getString("Table"));
                                change.setDate(oneObject.getString("Date"));
                                list.add(change);
                            }
                            changes = list;
                            notificar("changes");
                        } else if (result == -1) {
                            notificar("error_token");
                        } else {
                            Log.d("Changes Service", "Error message");
                            notificar("error");
                        }
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.d("Changes Service", "JSONException");
                        notificar("error");
                    }
                }

                @Override
                public void onFailure(Response response, Throwable error) {
                    Log.d("Changes Service", "onFailure");
                    notificar("error");
                }
            });
        } catch (IOException e) {
            Log.d("Changes Service", "onFailure");
            // Posted to the main looper here too, because this catch runs on whichever thread
            // called GetChanges.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notificar("error");
                }
            });
        }
    }

    /**
     * The changes of the last successful reply; empty before the first one.
     */
    public ArrayList<Change> getChanges() {
        return changes;
    }
}
