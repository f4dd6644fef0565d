/*
 * Reads and updates a device's e-mail subscription on the server and reports each result to
 * Observable observers as a string tag. updateSuscripcion posts an e-mail and an on or off flag
 * and announces exito_update or error. getSuscripcion fetches the stored subscription, keeps its
 * e-mail and flag for getEmail and isEnabled, and announces exito_get, no_existe or error. A JSON
 * error is recorded with Crashlytics before the error tag is sent.
 */
package cl.torvitro.moteles.service.rest;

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

import org.json.JSONException;
import org.json.JSONObject;

public class Suscripcion_service extends Observable {
    /**
     * Set only by a getSuscripcion reply whose Message is Ok; null before that.
     */
    private String email;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * False until a getSuscripcion reply sets it.
     */
    private boolean enabled;

    public Suscripcion_service() {
    }

    public void notificar(String tipo) {
        setChanged();
        notifyObservers(tipo);
    }

    /**
     * The email parameter shadows the field, and neither it nor enabled is written back, so
     * getEmail and isEnabled keep the values from the last getSuscripcion after an update.
     */
    public void updateSuscripcion(String link, String email, String device, boolean enabled, String key, String user_id) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("device", device));
        values.add(new BasicNameValuePair("email", email));
        values.add(new BasicNameValuePair("key", key));
        values.add(new BasicNameValuePair("user_id", user_id));
        // The device value goes out twice, under device and user_device.
        values.add(new BasicNameValuePair("user_device", device));
        // The region field is always the literal 38, whatever the caller passes.
        values.add(new BasicNameValuePair("region", "38"));
        if (enabled)
            values.add(new BasicNameValuePair("enabled", "1"));
        else
            values.add(new BasicNameValuePair("enabled", "0"));

        try {
            RestClientv2.getWithUrl("POST", link + Constantes.updateSuscripcion, values, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int status, Headers headers, String body) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // Success depends only on Message being exactly Ok; Result is not read
                        // here.
                        if (jsonObject.getString("Message").equals("Ok")) {
                            notificar("exito_update");
                        } else {
                            notificar("error");
                        }
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        notificar("error");
                    }
                }

                @Override
                public void onFailure(Response statusCode, Throwable error) {
                    notificar("error");
                }
            });
        } catch (IOException e) {
            notificar("error");
        }
    }

    public void getSuscripcion(String link, String device, String key, String user_device) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("device", device));
        values.add(new BasicNameValuePair("key", key));
        // The user_device parameter goes out under user_id, while device fills both device and
        // user_device.
        values.add(new BasicNameValuePair("user_id", user_device));
        values.add(new BasicNameValuePair("user_device", device));

        try {
            RestClientv2.getWithUrl("POST", link + Constantes.getSuscripcion, values, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int status, Headers headers, String body) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.getInt("Result");
                        // Result 0 means no stored subscription, and any other value falls through
                        // to the Message check.
                        if (code == 0) {
                            notificar("no_existe");
                        } else {
                            if (jsonObject.getString("Message").equals("Ok")) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("Suscription");
                                email = jsonObject1.getString("Email");
                                // getBoolean also accepts the strings true and false. Any other
                                // value throws and ends in error, with email already overwritten.
                                enabled = jsonObject1.getBoolean("Enabled");
                                notificar("exito_get");
                            } else {
                                notificar("error");
                            }
                        }
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        notificar("error");
                    }
                }

                @Override
                public void onFailure(Response statusCode, Throwable error) {
                    notificar("error");
                }
            });
        } catch (IOException e) {
            notificar("error");
        }
    }

    public String getEmail() {
        return email;
    }

}
