/*
 * Downloads the offer list with the same three request parameters and, when Message is "Ok",
 * replaces every stored Offers row and fills an in-memory list. Outcomes reach observers as
 * "offers", "error_token" or "error", and getOffers returns the list from the last run.
 */
package cl.torvitro.moteles.service.rest;

import android.util.Log;

import cl.torvitro.moteles.objeto.Offers;
import cl.torvitro.moteles.util.Constantes;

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

public class Offers_service extends Observable {

    private final String TAG = "Offers_service";
    /**
     * Reset to an empty list at the start of each run and on every error path, and filled only in
     * the "Ok" branch.
     */
    private ArrayList<Offers> offers;

    public Offers_service() {
    }

    /**
     * setChanged is required before notifyObservers, or java.util.Observable skips the
     * notification.
     */
    public void notificar(String evento) {
        setChanged();
        notifyObservers(evento);
    }

    /**
     * Observers must be registered before calling, since results are reported only through
     * notificar.
     */
    public void runService(Realm realm, String local, String key, String user_id, String user_device) {
        offers = new ArrayList<Offers>();
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("key", key));
        parameters.add(new BasicNameValuePair("user_id", user_id));
        parameters.add(new BasicNameValuePair("user_device", user_device));
        Log.d(TAG, local + Constantes.getOffers);
        Log.d(TAG, parameters.toString());

        try {
            RestClientv2.getWithUrl(
                    "POST", local + Constantes.getOffers, parameters,
                    new RestClientv2.HttpCallback() {
                        @Override
                        public void onSuccess(int status, Headers headers, String body) {
                            try {
                                // The body is parsed before the transaction opens. Invalid JSON
                                // therefore throws with no transaction open, which is why the
                                // catch checks isInTransaction before cancelling.
                                JSONObject response = new JSONObject(body);
                                realm.beginTransaction();
                                // Delete and inserts share one transaction, so the new set is
                                // committed together. On a non-"Ok" Message, the transaction is
                                // cancelled, which keeps the stored offers.
                                realm.delete(Offers.class);
                                // Only this branch commits. Every other outcome cancels, which
                                // also undoes the delete above.
                                if (response.getString("Message").equals("Ok")) {

                                    JSONArray offList = response.getJSONArray("Offers");
                                    for (int j = 0; j < offList.length(); j++) {
                                        JSONObject jsonOff = offList.getJSONObject(j);

                                        Offers o = new Offers();
                                        // All seven keys are required. One missing key in any
                                        // offer throws and cancels the whole reply, leaving the
                                        // previous offers in Realm.
                                        o.setCode(jsonOff.getInt("Id"));
                                        o.setMotel(jsonOff.getInt("MotelId"));
                                        o.setTitle(jsonOff.getString("Title"));
                                        o.setStart(jsonOff.getString("Start"));
                                        o.setFinish(jsonOff.getString("Finish"));
                                        o.setDescription(jsonOff.getString("Description"));
                                        o.setType(jsonOff.getString("Type"));

                                        offers.add(o);
                                        realm.copyToRealmOrUpdate(o);
                                    }
                                    // The commit comes before notificar, so "offers" observers can
                                    // read the new rows.
                                    realm.commitTransaction();
                                    notificar("offers");
                                } else {

                                    // A missing Result key throws here, inside the open
                                    // transaction. The catch cancels it, which keeps the stored
                                    // offers.
                                    if (response.getInt("Result") == -1) {
                                        realm.cancelTransaction();
                                        notificar("error_token");
                                    } else {
                                        realm.cancelTransaction();
                                        notificar("error");
                                    }
                                }
                            } catch (JSONException e) {
                                // no dejar la transaccion abierta si el error ocurrio dentro de ella
                                if (realm.isInTransaction()) {
                                    realm.cancelTransaction();
                                }
                                offers = new ArrayList<Offers>();
                                notificar("error");

                            }
                        }

                        @Override
                        public void onFailure(Response response, Throwable error) {
                            // A transport failure leaves Realm untouched. Only the list is
                            // emptied.
                            offers = new ArrayList<Offers>();
                            notificar("error");
                        }
                    });
        } catch (IOException e) {
            // Reached when getWithUrl throws. No callback runs, and no transaction was ever
            // opened.
            offers = new ArrayList<Offers>();
            notificar("error");
        }
    }

    /**
     * Returns the live field. A later run replaces it with a new list, so a reference a caller
     * already holds keeps the earlier results.
     */
    public ArrayList<Offers> getOffers() {
        return offers;
    }
}
