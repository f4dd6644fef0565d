/*
 * Downloads the list of regions, replaces the stored Region rows in Realm, and reports the result
 * to observers as a status string. runService posts the key and user fields to url plus
 * Constantes.getRegiones. On an Ok reply it deletes every stored region, then parses the Regions
 * array, adds each region to the list that getRegiones returns and writes it to Realm. Unlike the
 * price services, each write here is its own committed transaction.
 */
package cl.torvitro.moteles.service.rest;

import android.util.Log;

import cl.torvitro.moteles.objeto.Region;
import cl.torvitro.moteles.util.Constantes;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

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

public class Regiones_service extends Observable {
    private ArrayList<Region> regiones;

    public Regiones_service() {
    }

    public void notificar(String message) {

        this.setChanged();
        this.notifyObservers(message);
    }

    public void runService(final Realm realm, String url, String accesstoken, String userid,  String userdevice) {

        regiones = new ArrayList<>();
        List<BasicNameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("key", accesstoken));
        params.add(new BasicNameValuePair("user_id", userid));
        params.add(new BasicNameValuePair("user_device", userdevice));

        try {
            Log.e("REGIONES", url + Constantes.getRegiones);

            RestClientv2.getWithUrl("POST", url + Constantes.getRegiones, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String responseString){

                    JSONObject jObject;
                    try {
                        jObject = new JSONObject(responseString);
                        Log.d("Region Service","onSuccess");
                        // The delete is committed by itself before parsing starts. A later parse
                        // failure leaves the table empty or partly refilled rather than restored.
                        if (jObject.getString("Message").equals("Ok")) {
                            // Stored regions are deleted and committed only once Message is Ok.
                            realm.beginTransaction();
                            realm.delete(Region.class);
                            realm.commitTransaction();

                            JSONArray jArray = jObject.getJSONArray("Regions");
                            Region region;

                            JSONObject oneObject;

                            // Pulling items from the array
                            for (int i = 0; i < jArray.length(); i++) {
                                oneObject = jArray.getJSONObject(i);

                                region = new Region();
                                region.setCode(oneObject.getInt("Id"));
                                region.setLatitud(oneObject.getDouble("Lat"));
                                region.setLongitud(oneObject.getDouble("Lng"));
                                region.setName(oneObject.getString("Name"));

                                regiones.add(region);

                                realm.beginTransaction();
                                realm.copyToRealmOrUpdate(region);
                                realm.commitTransaction();
                            }

                            notificar("region");
                        } else {
                            // A non-Ok reply without a Result key throws and is handled by the
                            // catch below.
                            if (jObject.getInt("Result") == -1) {
                                notificar("error_token");
                            }
                            else {
                                Log.d("Region Service", "Error message");
                                notificar("error");
                            }
                        }
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.d("Region Service", "JSONException");
                        // A parse failure is reported with the success string "region" and an
                        // empty list, not with "error". Stored regions written before the failure
                        // remain.
                        regiones = new ArrayList<>();
                        notificar("region");
                    }

                }

                @Override
                public void onFailure(Response response, Throwable arg3) {
                    Log.d("Region Service","onFailure");
                    regiones = new ArrayList<>();
                    notificar("error");
                }

            });
        } catch (IOException e) {
            Log.d("Region Service","onFailure");
            regiones = new ArrayList<>();
            notificar("error");
        }
    }

    public ArrayList<Region> getRegiones() {
        return regiones;
    }
}
