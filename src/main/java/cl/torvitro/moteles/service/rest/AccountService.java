/*
 * Sends account requests as form POSTs to URLs made of baseUrl plus a path constant. Each outcome
 * goes to java.util.Observable observers as a fixed event string. Each request method collects
 * BasicNameValuePair parameters, calls RestClientv2.getWithUrl, and in the callback parses a JSON
 * reply in which an integer Result of 1 means success. Before notifying, failures store text in
 * mensaje. The sign-in, profile and user-data calls also store a parsed User in user, so observers
 * can read those fields through the getters when the event arrives. getAdvertisingId is separate
 * and answers through its own callback.
 */
package cl.torvitro.moteles.service.rest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cl.torvitro.moteles.data.model.User;
import cl.torvitro.moteles.util.Constantes;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountService extends Observable {

    /**
     * Receives the advertising id on the main thread once the lookup ends; the value is an empty
     * string when the lookup failed.
     */
    public interface CallbackAdvertisingId{
        void onResult(String result);
    }

    /**
     * Last error text for observers, either the server's Message or the fixed generic message.
     * Success paths never clear it, so it is only meaningful right after an error event.
     */
    private String mensaje;
    /**
     * Replaced by a new User only when signIn, updateProfile or changeUserData succeeds; failures
     * and the other calls leave the previous value in place.
     */
    private User user;
    private final String TAG = "AccountService";

    public AccountService(){
    }

    public String getMensaje() {
        return mensaje;
    }

    public User getUser() {
        return user;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public void setUser(User user) {
        this.user = user;
    }



    /**
     * setChanged must come first because Observable.notifyObservers does nothing unless the
     * changed flag is set, and it clears the flag afterwards. The argument is the event name, not
     * the mensaje field. Observers run synchronously on whichever thread calls this, here the
     * thread the HTTP callback runs on.
     */
    public void notificar(String mensaje){
        setChanged();
        notifyObservers(mensaje);
    }

    /**
     * On success, the reply's User must contain Id and Key: if either is missing, getInt or
     * getString throws JSONException and the call ends in sign_in_error with the generic message.
     * Name, Email, Code and Phone fall back to empty strings.
     */
    public void signIn(final String baseUrl, final String type, final String name, final String email, final String password, final String social, final String version, final String app, final String device, final String analytics, final String firebase) {

        String url = baseUrl + Constantes.signIn;

        // Every argument, the password included, is sent as a form field next to the fixed API key
        // and os_name Android.
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("key", Constantes.apiKey));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("social", social));
        params.add(new BasicNameValuePair("os_name", "Android"));
        params.add(new BasicNameValuePair("os_version", version));
        params.add(new BasicNameValuePair("app_version", app));
        params.add(new BasicNameValuePair("device", device));
        params.add(new BasicNameValuePair("analytics", analytics));
        params.add(new BasicNameValuePair("firebase", firebase));

        Log.e("PARAMS",url );


        try {
            // An IOException thrown by getWithUrl itself is caught below. It ends in the same
            // sign_in_error and generic message as a transport failure or an unreadable reply, so
            // observers cannot tell these cases apart.
            RestClientv2.getWithUrl("POST", url, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String response) {
                    try {
                        JSONObject jObj = new JSONObject(response);

                        // Example: {"Result":0,"Message":"x"} stores x and emits sign_in_error.
                        // {"Result":0} without Message makes getString throw, which lands in the
                        // catch and stores the generic text instead. A missing or non-numeric
                        // Result takes the same catch path.
                        if (jObj.getInt("Result") == 1) {
                            JSONObject userObject = jObj.getJSONObject("User");

                            // A fresh User is built on each success, so observers still holding
                            // the previous instance do not see it change.
                            user = new User();

                            user.setId(userObject.getInt("Id"));
                            user.setKey(userObject.getString("Key"));
                            user.setName(userObject.optString("Name", ""));
                            user.setEmail(userObject.optString("Email", ""));
                            user.setCode(userObject.optString("Code", ""));
                            user.setPhone(userObject.optString("Phone", ""));
                            // Type and password come from the arguments, not the reply, so the
                            // stored User keeps what the caller signed in with.
                            user.setType(type);
                            user.setPassword(password);

                            notificar("sign_in_success");

                        } else {
                            setMensaje(jObj.getString("Message"));
                            notificar("sign_in_error");
                        }
                    } catch (JSONException excJson) {
                        FirebaseCrashlytics.getInstance().recordException(excJson);
                        setMensaje("¡Ups! Ocurrió un error");
                        notificar("sign_in_error");
                    }

                }

                @Override
                public void onFailure(Response response, Throwable throwable) {
                    setMensaje("¡Ups! Ocurrió un error");
                    notificar("sign_in_error");
                }
            });
        } catch (IOException exc) {
            setMensaje("¡Ups! Ocurrió un error");
            notificar("sign_in_error");
        }

    }

    /**
     * Unlike signIn, success stores no User and only emits sign_up_success. sdkInstanceId is sent
     * under the parameter name firebase.
     */
    public void signUp(final String baseUrl, final String name, final String email, final String password, final String version, final String app, final String analytics, final String sdkInstanceId, final String device) {

        String url = baseUrl + Constantes.signUp;

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("key", Constantes.apiKey));
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("os_name", "Android"));
        params.add(new BasicNameValuePair("os_version", version));
        params.add(new BasicNameValuePair("app_version", app));
        params.add(new BasicNameValuePair("analytics", analytics));
        params.add(new BasicNameValuePair("firebase", sdkInstanceId));
        params.add(new BasicNameValuePair("device", device));

        try {
            RestClientv2.getWithUrl("POST", url, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String response) {

                    try {
                        JSONObject jObj = new JSONObject(response);
                        // Only Result and, on failure, Message are read from the reply.
                        if (jObj.getInt("Result") == 1) {
                            notificar("sign_up_success");
                        } else {
                            setMensaje(jObj.getString("Message"));
                            notificar("sign_up_error");
                        }

                    } catch (JSONException excJson) {
                        FirebaseCrashlytics.getInstance().recordException(excJson);
                        setMensaje("¡Ups! Ocurrió un error");
                        notificar("sign_up_error");
                    }

                }

                @Override
                public void onFailure(Response response, Throwable throwable) {
                    setMensaje("¡Ups! Ocurrió un error");
                    notificar("sign_up_error");
                }
            });
        } catch (IOException exc) {
            setMensaje("¡Ups! Ocurrió un error");
            notificar("sign_up_error");
        }
    }

    /**
     * Sends the email, and the hash as user_device, together with the API key; the outcome is only
     * reset_success or reset_error.
     */
    public void resetPassword(final String baseUrl, final String email, final String hash) {

        String url = baseUrl + Constantes.resetPassword;

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("key", Constantes.apiKey));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("user_device", hash));

        try {
            RestClientv2.getWithUrl("POST", url, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String response) {
                    try {
                        JSONObject jObj = new JSONObject(response);

                        if (jObj.getInt("Result") == 1) {
                            notificar("reset_success");
                        } else {
                            setMensaje(jObj.getString("Message"));
                            notificar("reset_error");
                        }

                    } catch (JSONException excJson) {
                        FirebaseCrashlytics.getInstance().recordException(excJson);
                        setMensaje("¡Ups! Ocurrió un error");
                        notificar("reset_error");
                    }
                }

                @Override
                public void onFailure(Response response, Throwable throwable) {
                    setMensaje("¡Ups! Ocurrió un error");
                    notificar("reset_error");
                }
            });
        } catch (IOException exc) {
            setMensaje("¡Ups! Ocurrió un error");
            notificar("reset_error");
        }
    }

    /**
     * Authenticates with the caller's user id and key instead of Constantes.apiKey. type is not
     * sent and is only copied onto the stored User. The User is rebuilt from the reply by the same
     * rules as signIn, with Id and Key required.
     */
    public void updateProfile(final String baseUrl, final int userid, final String key, final String type, final String name, final String phone, final String password) {

        String url = baseUrl + Constantes.updateProfile;

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", "" + userid));
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("password", password));

        try {
            RestClientv2.getWithUrl("POST", url, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String response) {
                    try {
                        JSONObject jObj = new JSONObject(response);

                        if (jObj.getInt("Result") == 1) {
                            JSONObject userObject = jObj.getJSONObject("User");

                            user = new User();

                            user.setId(userObject.getInt("Id"));
                            user.setKey(userObject.getString("Key"));
                            user.setName(userObject.optString("Name", ""));
                            user.setEmail(userObject.optString("Email", ""));
                            user.setCode(userObject.optString("Code", ""));
                            user.setPhone(userObject.optString("Phone", ""));
                            user.setType(type);
                            user.setPassword(password);

                            notificar("profile_success");
                        } else {
                            setMensaje(jObj.getString("Message"));
                            notificar("profile_error");
                        }

                    } catch (JSONException excJson) {
                        FirebaseCrashlytics.getInstance().recordException(excJson);
                        setMensaje("¡Ups! Ocurrió un error");
                        notificar("profile_error");
                    }

                }

                @Override
                public void onFailure(Response response, Throwable throwable) {
                    setMensaje("¡Ups! Ocurrió un error");
                    notificar("profile_error");
                }
            });
        } catch (IOException exc) {
            setMensaje("¡Ups! Ocurrió un error");
            notificar("profile_error");
        }
    }

    /**
     * Only name, phone and email are sent, along with user id and key. type, authType and pass are
     * not sent; they are stored on the new User as given: code gets type, type gets authType and
     * password gets pass. The key comes from the argument, not the reply. Success emits
     * change_user_data_success, but every failure emits profile_error, so observers of this call
     * must listen for that event too.
     */
    public void changeUserData(final String baseUrl, final int userid, final String key, final String type, final String authType, final String name, final String pass, final String phone, final String email) {

        String url = baseUrl + Constantes.changeUserData;

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", "" + userid));
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("email", email));

        Log.e(TAG,baseUrl + Constantes.changeUserData);

        try {
            RestClientv2.getWithUrl("POST", url, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String response) {

                    try {
                        JSONObject jObj = new JSONObject(response);

                        if (jObj.getInt("Result") == 1) {
                            JSONObject userObject = jObj.getJSONObject("User");

                            user = new User();
                            user.setId(userObject.getInt("Id"));
                            user.setKey(key);
                            user.setName(userObject.optString("Name", ""));
                            user.setEmail(userObject.optString("Email", ""));
                            user.setCode(type);
                            user.setPhone(userObject.optString("Phone", ""));
                            user.setType(authType);
                            user.setPassword(pass);
                            notificar("change_user_data_success");
                        } else {
                            setMensaje(jObj.getString("Message"));
                            notificar("profile_error");
                        }

                    } catch (JSONException excJson) {
                        FirebaseCrashlytics.getInstance().recordException(excJson);
                        setMensaje("¡Ups! Ocurrió un error");
                        notificar("profile_error");
                    }
                }

                @Override
                public void onFailure(Response response, Throwable throwable) {
                    setMensaje("¡Ups! Ocurrió un error");
                    notificar("profile_error");
                }
            });
        } catch (IOException exc) {
            setMensaje("¡Ups! Ocurrió un error");
            notificar("profile_error");
        }
    }

    /**
     * The lookup runs in doInBackground because AdvertisingIdClient must not be called on the main
     * thread; the result reaches cb in onPostExecute on the main thread. If Play services are
     * unavailable or the lookup throws IOException, adInfo stays null. getId then raises
     * NullPointerException, which is recorded in Crashlytics, and cb receives an empty string.
     */
    public void getAdvertisingId(Context context, CallbackAdvertisingId cb){
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {

                }
                String adId = "";
                try {
                    adId = adInfo.getId();
                } catch (NullPointerException e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                return adId;
            }

            @Override
            protected void onPostExecute(String s) {
                cb.onResult(s);
            }
        };

        // execute queues the task on AsyncTask's shared serial executor, so it waits behind other
        // tasks started the same way.
        task.execute();
    }

    /**
     * Sends the Firebase installation id for the user identified by user id and key. A success
     * changes neither user nor mensaje; it only emits register_device_success.
     */
    public void registerDevice(final String baseUrl, final int userid, final String key, final String firebaseSdkInstanceId) {
        String url = baseUrl + Constantes.registerDevice;

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", "" + userid));
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("user_firebase_installation_id", firebaseSdkInstanceId));

        Log.d("AccountService", url);

        try {
            RestClientv2.getWithUrl("POST", url, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String response) {
                    try {
                        JSONObject jObj = new JSONObject(response);

                        if (jObj.getInt("Result") == 1) {
                            notificar("register_device_success");

                        } else {
                            setMensaje(jObj.getString("Message"));
                            notificar("register_device_error");
                        }

                    } catch (JSONException excJson) {
                        FirebaseCrashlytics.getInstance().recordException(excJson);
                        setMensaje("¡Ups! Ocurrió un error");
                        notificar("register_device_error");
                    }
                }

                @Override
                public void onFailure(Response response, Throwable throwable) {
                    setMensaje("¡Ups! Ocurrió un error");
                    notificar("register_device_error");
                }
            });
        } catch (IOException exc) {
            setMensaje("¡Ups! Ocurrió un error");
            notificar("register_device_error");
        }
    }
}
