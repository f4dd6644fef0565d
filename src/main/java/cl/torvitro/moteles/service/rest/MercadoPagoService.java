/*
 * Asks the server to create a Mercado Pago payment and keeps the preference id and the message
 * from the reply for observers to read. addPaymment posts the user and device fields and returns.
 * The callback stores the values with the setters and only then notifies "mercadopago_addpayment",
 * "error_token" or "addpayment_error", so observers can call getPreferenceId and getMensaje as
 * soon as they are told. The user field is only set and read through its accessors.
 */
package cl.torvitro.moteles.service.rest;

import android.util.Log;

import cl.torvitro.moteles.data.model.User;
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

public class MercadoPagoService extends Observable {

    /**
     * Server message from the last reply, or the fixed Spanish fallback on failures; it keeps its
     * previous value when the reply reports -1.
     */
    private String mensaje;

    private User user;

    /**
     * Set only on success and left unchanged otherwise, so observers should read it only after
     * "mercadopago_addpayment".
     */
    private String preferenceId;

    private final String TAG = "MercadoPagoService";

    public interface CallbackAdvertisingId {
        void onResult(String adId);
    }

    /**
     * Logs each message at debug level, then calls setChanged so that notifyObservers actually
     * reaches the observers.
     */
    public void notificar(String msg){
        Log.d("notificar", ":"+msg);
        setChanged ();
        notifyObservers(msg);
    }

    public void addPaymment(String url, String key, String user_device, String user_id){

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // If adding the user_id pair throws, an empty user_id is sent instead and the exception is
        // recorded.
        try {
            params.add(new BasicNameValuePair("user_id", user_id));
        }catch (Exception e){
            params.add(new BasicNameValuePair("user_id", ""));
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("user_device", user_device));
        params.add(new BasicNameValuePair("booking_id", user_device));

        try {

            Log.e(TAG, url+Constantes.mercadopago_addpaymment);

            RestClientv2.getWithUrl("POST", url+Constantes.mercadopago_addpaymment, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String result) {
                    try{
                        JSONObject json = new JSONObject(result);

                        Log.e(TAG, ":"+json.toString());

                        // Result is first read as a string and compared with lowercase "ok"; any
                        // other value is read again as an int in the else branch.
                        String payment = json.getString("Result");

                        Log.e(TAG, ":"+payment);

                        if (payment.equals("ok")) {
                            JSONObject Pay = json.getJSONObject("Payment");
                            // The preference id is nested under Payment, and it is set before the
                            // notification so observers find it ready.
                            setPreferenceId(Pay.getString("preference_id"));
                            setMensaje(json.getString("Message"));
                            notificar("mercadopago_addpayment");

                        } else {
                            int result2 = json.getInt("Result");
                            if(result2==-1) {
                                notificar("error_token");
                            }else{
                                setMensaje(json.getString("Message"));
                                notificar("addpayment_error");

                            }
                        }
                    }catch (JSONException e){
                        // Malformed JSON or a missing key ends with the generic fallback message
                        // and "addpayment_error".
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                        setMensaje("¡Ups! Ocurrió un error");
                        notificar("addpayment_error");
                    }
                }
                @Override
                public void onFailure(Response response, Throwable error) {
                    // A failed request with no usable reply is reported the same way as a parse
                    // error.
                    setMensaje("¡Ups! Ocurrió un error");
                    notificar("addpayment_error");
                }
            });

        } catch (IOException e) {
            // An IOException raised while starting the request is also reported as
            // "addpayment_error" with the fallback message.
            setMensaje("¡Ups! Ocurrió un error");
            notificar("addpayment_error");
        }
    }

    public String getMensaje(){
        return mensaje;
    }
    public String getPreferenceId(){
        return preferenceId;
    }
    public User getUser(){
        return user;
    }

    public void setMensaje(String msg){
        mensaje=msg;
    }
    public void setPreferenceId(String pref) { preferenceId=pref; }
    public void setUser(User usr){
        user=usr;
    }

}
