/*
 * Posts the key, user_id and user_device fields to link plus Constantes.getTerminosCondiciones,
 * keeps the raw response body in web, and announces terminos on success or error otherwise.
 */
package cl.torvitro.moteles.service.rest;

import cl.torvitro.moteles.util.Constantes;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import okhttp3.Headers;
import okhttp3.Response;

public class TerminosCondiciones_service extends Observable {
    private String web;

    public TerminosCondiciones_service() {
    }

    /**
     * web is null until the terminos tag, and toString on null throws NullPointerException, so
     * call this only after that tag.
     */
    public String getweb() {
        return web.toString();
    }

    public void notificar(String tipo) {
        setChanged();
        notifyObservers(tipo);
    }

    public void runService(String link, String key, String user_id, String user_device) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("key", key));
        values.add(new BasicNameValuePair("user_id", user_id));
        values.add(new BasicNameValuePair("user_device", user_device));

        try {
            RestClientv2.getWithUrl("POST", link + Constantes.getTerminosCondiciones, values, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int status, Headers headers, String body) {
                    // The body is stored unparsed and the status is not checked, so observers get
                    // exactly what the server returned.
                    web = body;
                    notificar("terminos");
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
}
