/*
 * Posts one of the app's forms, chosen by type_form, to the backend with the sender's name, email,
 * phone and message. The reply's Message becomes getMensaje(), and a Result of 1 selects the
 * success tag. Every other outcome ends in send_message_error, with a fixed text when no server
 * message could be read.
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

/**
 * Sends the contact form ("contactenos") or the "¿Tienes un motel?" form ("tienes_motel").
 * Notifies "send_message_success" or "send_message_error"; both set getMensaje() first.
 */
public class ContactService extends Observable {

    private String mensaje;

    public ContactService() {
    }

    /**
     * setChanged() comes first, since Observable only notifies when the changed flag is set.
     */
    public void notificar(String tipo) {
        setChanged();
        notifyObservers(tipo);
    }

    public void sendMessage(String url, String key, String device, String user_id, String type_form,
                            String name, String email, String phone, String message) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("key", key));
        values.add(new BasicNameValuePair("user_id", user_id));
        values.add(new BasicNameValuePair("user_device", device));
        values.add(new BasicNameValuePair("type", type_form));
        values.add(new BasicNameValuePair("name", name));
        values.add(new BasicNameValuePair("email", email));
        values.add(new BasicNameValuePair("phone", phone));
        values.add(new BasicNameValuePair("message", message));

        try {
            RestClientv2.getWithUrl("POST", url + Constantes.contactMessage, values, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int status, Headers headers, String body) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // Message is read with getString before Result, so a reply without Message
                        // fails as a JSONException even when Result is 1, and the fixed text is
                        // shown instead.
                        mensaje = jsonObject.getString("Message");
                        if (jsonObject.getInt("Result") == 1) {
                            notificar("send_message_success");
                        } else {
                            // There is no separate tag for Result -1: any value other than 1 lands
                            // here with the server's message.
                            notificar("send_message_error");
                        }
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        mensaje = "¡Ups! Ocurrió un error";
                        notificar("send_message_error");
                    }
                }

                @Override
                public void onFailure(Response response, Throwable error) {
                    mensaje = "¡Ups! Ocurrió un error";
                    notificar("send_message_error");
                }
            });
        } catch (IOException e) {
            mensaje = "¡Ups! Ocurrió un error";
            // Reached synchronously on the calling thread, before sendMessage returns, when url
            // plus the script does not parse as an http(s) URL.
            notificar("send_message_error");
        }
    }

    public String getMensaje() {
        return mensaje;
    }
}
