/*
 * Fetches the rating ranges used as filters, adds them to the Filtro rows already stored in Realm
 * and keeps them in a list, then tells observers how the request ended. runService builds the key
 * and user fields, logs the endpoint and posts the request. The callback writes every entry in one
 * transaction and notifies "filtro_valoracion", "error_token" or "error". getFiltro returns the
 * list from the last run, which is empty until a success arrives and after any failure.
 */
package cl.torvitro.moteles.service.rest;

import android.util.Log;

import cl.torvitro.moteles.objeto.Filtro;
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

public class FiltroValoracion_service extends Observable {

    /**
     * Rating filters from the last run, in server order; reset to an empty list when a run starts
     * and on each error path.
     */
    private ArrayList<Filtro> filtros;

    /**
     * setChanged is needed before notifyObservers, otherwise Observable sends nothing.
     */
    public void notificar(String msg){
        setChanged ();
        notifyObservers(msg);
    }

    public void runService(final Realm realm, String url, String key, String user_id, String user_device){
        filtros = new ArrayList<Filtro>();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("user_id", user_id));
        params.add(new BasicNameValuePair("user_device", user_device));
        Log.e("FILTRO VALORACION", url + Constantes.getFiltroValoracion);

        try {
            RestClientv2.getWithUrl("POST", url + Constantes.getFiltroValoracion, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String result) {
                    try {
                        realm.beginTransaction();

                        // The ids continue after the rows already stored: if 4 price filters are
                        // saved, three ratings get ids 4, 5 and 6.
                        int idFiltro = (int) realm.where(Filtro.class).count();

                        JSONObject json = new JSONObject(result);
                        String message = json.getString("Message");

                        if (message.equals("Ok")) {

                            // Each entry must hold Code, Lower, Upper and Name; a missing key
                            // throws JSONException and stops the loop partway.
                            JSONArray lista = json.getJSONArray("Valorations");

                            for (int i = 0; i<lista.length(); i++) {
                                JSONObject j = lista.getJSONObject(i);
                                Filtro f = new Filtro();
                                f.setId(idFiltro);
                                f.setType("valoraciones");
                                f.setCode(j.getInt("Code"));
                                f.setLower(j.getInt("Lower"));
                                f.setUpper(j.getInt("Upper"));
                                f.setName(j.getString("Name"));
                                filtros.add(f);
                                // Writes or replaces the row with this id inside the open
                                // transaction; the list and Realm receive the same objects in the
                                // same order.
                                realm.copyToRealmOrUpdate(f);

                                idFiltro++;
                            }

                            realm.commitTransaction();
                            notificar("filtro_valoracion");

                        } else {
                            // A Message other than "Ok" is resolved by Result: -1 becomes
                            // "error_token" and anything else becomes "error".
                            int result2 = json.getInt("Result");
                            if(result2==-1) {
                                realm.commitTransaction();
                                notificar("error_token");
                            } else{
                                realm.commitTransaction();
                                notificar("error");
                            }
                        }
                    } catch (JSONException e) {
                        // Entries copied before the failure are committed by the check below,
                        // while the list callers read is emptied.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        filtros = new ArrayList<Filtro>();
                        if (realm.isInTransaction()) {
                            realm.commitTransaction();
                        }
                        notificar("error");
                    }
                }
                @Override
                public void onFailure(Response response, Throwable error) {
                    // Realm is not touched when the request fails.
                    filtros = new ArrayList<Filtro>();
                    notificar("error");
                }
            });
        } catch (IOException e) {
            filtros = new ArrayList<Filtro>();
            notificar("error");
        }

    }

    /**
     * Returns the live field, not a copy.
     */
    public ArrayList<Filtro> getFiltro(){
        return filtros;
    }

}
