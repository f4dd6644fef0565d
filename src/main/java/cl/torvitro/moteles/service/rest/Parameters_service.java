/*
 * Fetches named parameters from the backend and reports the outcome to observers as a status
 * string. A caller registers as an Observer, calls runService or runLoopService, and on the
 * "parameter" notice reads getParameters for the name-to-value container or getParametersArray for
 * the same pairs in response order. Both run methods post key, user_id and user_device to url plus
 * Constantes.getParameters and parse the reply in the same way. They differ only in the notice
 * sent when Message is not Ok. Each run replaces parametersArray at once, but parameters is
 * replaced only once an Ok reply arrives.
 */
package cl.torvitro.moteles.service.rest;

import android.util.Log;

import cl.torvitro.moteles.objeto.ParameterItem;
import cl.torvitro.moteles.objeto.Parameters;
import cl.torvitro.moteles.util.Constantes;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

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

public class Parameters_service extends Observable {

    /**
     * Gets a new container only inside the Ok branch, so it is null until the first Ok reply.
     */
    private Parameters parameters;
    /**
     * Replaced with an empty list at the start of every run, so it holds only the current run's
     * entries. A parse failure partway through the loop leaves the entries added before it.
     */
    private ArrayList<ParameterItem> parametersArray;

    public Parameters_service () {
    }

    /**
     * setChanged must come first, because java.util.Observable.notifyObservers does nothing unless
     * the changed flag is set, and it clears the flag after notifying. The string tells observers
     * which outcome occurred.
     */
    public void notificar(String cual){
        this.setChanged();
        this.notifyObservers(cual);
    }

    public void runService(String url, String accesstoken, String userid,String userdevice) {

        parametersArray = new ArrayList<>();
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("key", accesstoken));
        params.add(new BasicNameValuePair("user_id", userid));
        params.add(new BasicNameValuePair("user_device", userdevice));

        try {
            Log.e("PARAMETERS", url + Constantes.getParameters +"?"+ params.toString());
            RestClientv2.getWithUrl("POST", url + Constantes.getParameters, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String responseString) {
                    JSONObject jObject = null;
                    try {
                        jObject = new JSONObject(responseString);
                        // getString throws JSONException when Message is absent, so a reply
                        // without it ends in the catch and sends "error" rather than "error_key".
                        if(jObject.getString("Message").equals("Ok")){
                            parameters = new Parameters();

                            JSONArray jArray = jObject.getJSONArray("Parameters");
                            ParameterItem p;

                            // Each element must carry string Name and Value. One missing key
                            // aborts the loop through the catch and leaves the earlier pairs in
                            // both collections. Example: [{"Name":"a","Value":"1"},{"Name":"b"}]
                            // adds a=1 to both, then fails on b, and observers get "error".
                            for(int i=0; i<jArray.length();i++){
                                JSONObject oneObject = jArray.getJSONObject(i);

                                parameters.addParameter(oneObject.getString("Name"),oneObject.getString("Value"));

                                p = new ParameterItem();
                                p.setName(oneObject.getString("Name"));
                                p.setValue(oneObject.getString("Value"));

                                parametersArray.add(p);

                            }

                            notificar("parameter");
                        }
                        else{
                            // A well-formed reply whose Message is anything other than Ok is
                            // reported as "error_key", apart from transport and parse failures.
                            notificar("error_key");
                        }
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("Error: ", e.getMessage());
                        notificar("error");
                    }
                }

                @Override
                public void onFailure(Response response, Throwable arg3) {
                    // Transport failures send the plain "error" notice, and parameters keeps
                    // whatever value it held before.
                    notificar("error");
                }

            });
        } catch (IOException e) {
            notificar("error");
        }
    }


    /**
     * Same request and parsing as runService. The only difference is that a non-Ok Message sends
     * "error" instead of "error_key", so its observers get the same string for a refused reply and
     * for a failure.
     */
    public void runLoopService(String url, String accesstoken, String userid,String userdevice) {

        parametersArray = new ArrayList<>();
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("key", accesstoken));
        params.add(new BasicNameValuePair("user_id", userid));
        params.add(new BasicNameValuePair("user_device", userdevice));

        try {
            Log.e("PARAMETERS", url + Constantes.getParameters +"?"+ params.toString());
            RestClientv2.getWithUrl("POST", url + Constantes.getParameters, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String responseString) {
                    JSONObject jObject = null;
                    try {
                        jObject = new JSONObject(responseString);
                        if(jObject.getString("Message").equals("Ok")){
                            parameters = new Parameters();

                            JSONArray jArray = jObject.getJSONArray("Parameters");
                            ParameterItem p;

                            for(int i=0; i<jArray.length();i++){
                                JSONObject oneObject = jArray.getJSONObject(i);

                                parameters.addParameter(oneObject.getString("Name"),oneObject.getString("Value"));

                                p = new ParameterItem();
                                p.setName(oneObject.getString("Name"));
                                p.setValue(oneObject.getString("Value"));

                                parametersArray.add(p);

                            }

                            notificar("parameter");
                        }
                        else{
                            notificar("error");
                        }
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("Error: ", e.getMessage());
                        notificar("error");
                    }
                }

                @Override
                public void onFailure(Response response, Throwable arg3) {
                    notificar("error");
                }

            });
        } catch (IOException e) {
            notificar("error");
        }
    }

    /**
     * Returns the field itself. A caller that already holds the result keeps the old object when a
     * later Ok reply assigns a new one.
     */
    public Parameters getParameters() {
        return this.parameters;
    }

    /**
     * A caller holding the returned list keeps the old list after the next run, because each run
     * assigns a fresh list and does not clear the old one.
     */
    public ArrayList<ParameterItem> getParametersArray() {
        return parametersArray;
    }
}
