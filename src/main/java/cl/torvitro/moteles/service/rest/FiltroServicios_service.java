/*
 * Fetches the services that can be used as filters, adds them to the Filtro rows already stored in
 * Realm and keeps a sorted list of them, then tells observers the outcome. runService posts the
 * key and user fields and returns. The callback writes the rows in one transaction and notifies
 * "filtro_servicio", "error_token" or "error". getFiltro returns that list, which is empty until a
 * success and after any failure.
 */
package cl.torvitro.moteles.service.rest;

import cl.torvitro.moteles.objeto.Filtro;
import cl.torvitro.moteles.util.Constantes;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FiltroServicios_service extends Observable {

    /**
     * Service filters from the last run, sorted after parsing; replaced by an empty list when a
     * run starts and on each error.
     */
    private ArrayList<Filtro> filtros;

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

        try {
            RestClientv2.getWithUrl("POST", url+Constantes.getFiltroServicio, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String result) {
                    try {
                        realm.beginTransaction();

                        // Nothing is deleted first, so the ids carry on after the stored rows:
                        // with 5 rows already saved, three services get ids 5, 6 and 7.
                        int idFiltro = (int) realm.where(Filtro.class).count();

                        JSONObject json = new JSONObject(result);

                        String message = json.getString("Message");

                        if (message.equals("Ok")) {

                            JSONArray lista = json.getJSONArray("Services");

                            for (int i = 0; i < lista.length(); i++) {
                                JSONObject j = lista.getJSONObject(i);
                                Filtro f = new Filtro();
                                f.setId(idFiltro);
                                f.setType("servicios");
                                // Services carry only an Id and a Name, so Lower and Upper are
                                // left unset.
                                f.setCode(j.getInt("Id"));
                                f.setName(j.getString("Name"));
                                filtros.add(f);
                                realm.copyToRealmOrUpdate(f);

                                idFiltro++;
                            }

                            // Sorting uses Filtro's natural ordering and changes only the
                            // in-memory list; the rows in Realm keep the ids given in server
                            // order.
                            Collections.sort(filtros);
                            realm.commitTransaction();
                            notificar("filtro_servicio");

                        } else {

                            // A Result of -1 is reported as "error_token" and any other value as
                            // "error"; either way the transaction opened above is committed with
                            // nothing written.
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
                        // Reached on malformed JSON or a missing key; services copied before that
                        // point are still committed, while the list is emptied.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        filtros = new ArrayList<Filtro>();
                        realm.commitTransaction();
                        notificar("error");
                    }
                }
                @Override
                public void onFailure(Response response, Throwable error) {
                    // No response means Realm is left unchanged and observers only see "error".
                    filtros = new ArrayList<Filtro>();
                    notificar("error");
                }
            });
        } catch (IOException e) {
            filtros = new ArrayList<Filtro>();
            notificar("error");
        }

    }

    public ArrayList<Filtro> getFiltro(){
        return filtros;
    }

}
