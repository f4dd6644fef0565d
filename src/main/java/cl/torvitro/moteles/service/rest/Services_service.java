/*
 * Fetches three catalogues from the server and caches each one in a Realm table, keeping the last
 * parsed list in a field. The catalogues are the services themselves, motel and service id pairs,
 * and room and service id pairs. Each fetch posts the same two credential fields to link plus a
 * path from Constantes. Its RestClientv2 callback swaps the cached rows inside one transaction, so
 * a Result other than 1 or a parse error leaves the previous rows in place. Outcomes reach
 * Observable observers as a string tag such as services_success or room_services_error, and
 * observers then read the list from the matching getter or the error text from getMessage, which
 * all three fetches share.
 */
package cl.torvitro.moteles.service.rest;

import android.util.Log;

import cl.torvitro.moteles.data.model.MotelService;
import cl.torvitro.moteles.data.model.RoomService;
import cl.torvitro.moteles.data.model.Service;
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

public class Services_service extends Observable {
    private final String TAG = Services_service.class.getSimpleName();
    /**
     * Holds the text for the latest error tag, either the server's Message or the generic Spanish
     * fallback. No path clears it, so it can still show an old error after a later success.
     */
    private String message;
    /**
     * Null until getServices parses a reply with Result 1; each such reply replaces it with a new
     * list.
     */
    private List<cl.torvitro.moteles.data.model.Service> services;
    private List<MotelService> motelServices;
    private List<RoomService> roomServices;

    public Services_service() {
    }

    /**
     * setChanged is required because notifyObservers does nothing unless the changed flag is set.
     * notifyObservers then calls each observer's update on the current thread with tipo as the
     * argument and clears the flag.
     */
    public void notificar(String tipo) {
        setChanged();
        notifyObservers(tipo);
    }


    /**
     * Returns as soon as the request is handed to RestClientv2, and the outcome arrives later as
     * services_success or services_error. The key argument is sent under the field name user_id
     * and user_device under key.
     */
    public void getServices(final Realm realm, String link, String key, String user_device) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("user_id", key));
        values.add(new BasicNameValuePair("key", user_device));

        try {
            // An IOException thrown by getWithUrl while starting the request is reported as
            // services_error from the catch below, on the caller's thread.
            RestClientv2.getWithUrl("POST", link + Constantes.getServices, values, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int status, Headers headers, String body) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // The delete runs before Result is checked. A response whose Result is not
                        // 1 cancels the transaction, so the cached services stay.
                        realm.beginTransaction();
                        realm.delete(cl.torvitro.moteles.data.model.Service.class);
                        if (jsonObject.getInt("Result") == 1) {
                            // The field gets its new list before any entry is parsed. If the third
                            // of five entries lacks Image, the field ends up with two entries
                            // while the Realm rows are rolled back to the old set.
                            services = new ArrayList<>();
                            // This local array shadows the field named services, which is why the
                            // loop adds through Services_service.this.services.
                            JSONArray services = jsonObject.getJSONArray("Services");
                            for (int i = 0; i < services.length(); i++) {
                                JSONObject tmp = services.getJSONObject(i);
                                Service service = new Service();
                                service.setId(tmp.getInt("Id"));
                                service.setName(tmp.getString("Name"));
                                service.setImage(tmp.getString("Image"));
                                Services_service.this.services.add(service);
                                realm.copyToRealmOrUpdate(service);
                            }
                            // Committing only after the whole array has parsed means the table
                            // holds either the previous set or the complete new one, never a mix.
                            realm.commitTransaction();
                            notificar("services_success");
                        } else {
                            realm.cancelTransaction();
                            // If Message is absent, getString throws after the cancel; the catch
                            // then finds no open transaction and sends the generic text with
                            // services_error.
                            setMessage(jsonObject.getString("Message"));
                            notificar("services_error");
                        }
                    } catch (JSONException e) {
                        // Cancelling here discards whatever ran before the parse error: the delete
                        // and any rows already copied are rolled back. The check matters when the
                        // body itself failed to parse, because then no transaction was opened.
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        setMessage("¡Ups! Ocurrió un error");
                        notificar("services_error");
                    }
                }

                @Override
                public void onFailure(Response statusCode, Throwable error) {
                    // A failed request leaves both the cached rows and the services field as they
                    // were.
                    setMessage("¡Ups! Ocurrió un error");
                    notificar("services_error");
                }
            });
        } catch (IOException e) {
            setMessage("¡Ups! Ocurrió un error");
            notificar("services_error");
        }

    }

    /**
     * Follows getServices step for step, filling the MotelService table and the motelServices
     * field and reporting motel_services_success or motel_services_error.
     */
    public void getMotelServices(final Realm realm, String link, String key, String user_device) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("user_id", key));
        values.add(new BasicNameValuePair("key", user_device));

        try {
            RestClientv2.getWithUrl("POST", link + Constantes.getMotelServices, values, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int status, Headers headers, String body) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        realm.beginTransaction();
                        realm.delete(MotelService.class);
                        if (jsonObject.getInt("Result") == 1) {
                            motelServices = new ArrayList<>();
                            JSONArray services = jsonObject.getJSONArray("Services");
                            for (int i = 0; i < services.length(); i++) {
                                JSONObject tmp = services.getJSONObject(i);
                                MotelService service = new MotelService();
                                // Keys are positions in this reply, so entries for motels 4, 9 and
                                // 4 become keys 1, 2 and 3. They cannot meet older rows because
                                // the table was emptied earlier in the same transaction.
                                service.setTempId(i + 1); // primary key generation
                                service.setMotelId(tmp.getInt("MotelId"));
                                service.setServiceId(tmp.getInt("ServiceId"));
                                motelServices.add(service);
                                realm.copyToRealmOrUpdate(service);
                            }
                            realm.commitTransaction();
                            notificar("motel_services_success");
                        } else {
                            realm.cancelTransaction();
                            setMessage(jsonObject.getString("Message"));
                            notificar("motel_services_error");
                        }
                    } catch (JSONException e) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        setMessage("¡Ups! Ocurrió un error");
                        notificar("motel_services_error");
                    }
                }

                @Override
                public void onFailure(Response statusCode, Throwable error) {
                    setMessage("¡Ups! Ocurrió un error");
                    notificar("motel_services_error");
                }
            });
        } catch (IOException e)

        {
            setMessage("¡Ups! Ocurrió un error");
            notificar("motel_services_error");
        }

    }

    /**
     * Like the other two fetches, this one clears cached rows only when Result is 1, but it
     * stores only the entries for room_id.
     */
    public void getRoomServices(final Realm realm, String link, String key, String user_device, final int room_id) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("user_id", key));
        values.add(new BasicNameValuePair("key", user_device));
        values.add(new BasicNameValuePair("room_id", room_id + ""));

        Log.e("CALLROOMSERVICES", link + Constantes.getRoomServices);

        try {
            RestClientv2.getWithUrl("POST", link + Constantes.getRoomServices, values, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int status, Headers headers, String body) {
                    try {
                        List<Integer> idsServices = new ArrayList<Integer>();
                        JSONObject jsonObject = new JSONObject(body);
                        // Here the transaction opens only after Result is 1, so the else branch
                        // has no transaction to cancel and leaves the table as it was.
                        if (jsonObject.getInt("Result") == 1) {
                            roomServices = new ArrayList<>();
                            JSONArray services = jsonObject.getJSONArray("Services");
                            // The delete shares one transaction with the inserts, so it is rolled
                            // back if a later entry fails to parse.
                            realm.beginTransaction();
                            realm.delete(RoomService.class);
                            for (int i = 0; i < services.length(); i++) {
                                JSONObject tmp = services.getJSONObject(i);
                                RoomService service = new RoomService();
                                // The counter runs over every entry, not just the stored ones, so
                                // stored keys can have gaps. With entries for rooms 5, 7 and 5 and
                                // a room_id of 5, keys 1 and 3 are stored.
                                service.setTempId(i + 1); // primary key generation
                                service.setRoomId(tmp.getInt("RoomDescriptionId"));
                                service.setServiceId(tmp.getInt("ServiceId"));
                                // The field list keeps every entry of the reply, including those
                                // for other rooms, while only matching entries reach Realm.
                                roomServices.add(service);
                                if (service.getRoomId() == room_id) {
                                    realm.copyToRealmOrUpdate(service);
                                    idsServices.add(service.getServiceId());
                                }
                            }

                            realm.commitTransaction();
                            notificar("room_services_success");
                        } else {
                            setMessage(jsonObject.getString("Message"));
                            notificar("room_services_error");
                        }
                    } catch (JSONException e) {
                        // A missing Result or Services field throws before beginTransaction, so
                        // there may be no transaction to cancel.
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        setMessage("¡Ups! Ocurrió un error");
                        notificar("room_services_error");
                    }
                }

                @Override
                public void onFailure(Response statusCode, Throwable error) {
                    setMessage("¡Ups! Ocurrió un error");
                    notificar("room_services_error");
                }
            });
        } catch (IOException e)

        {
            setMessage("¡Ups! Ocurrió un error");
            notificar("room_services_error");
        }

    }


    public String getMessage() {
        return message;
    }

    /**
     * The getters return the fields themselves, so a caller that changes a list also changes what
     * later readers see, until the next successful fetch replaces it.
     */
    public List<MotelService> getMotelServices() {
        return motelServices;
    }

    public List<RoomService> getRoomServices() {
        return roomServices;
    }

    public List<cl.torvitro.moteles.data.model.Service> getServices() {
        return services;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The setters only replace the in-memory lists and leave the Realm tables untouched.
     */
    public void setMotelServices(List<MotelService> motelServices) {
        this.motelServices = motelServices;
    }

    public void setRoomServices(List<RoomService> roomServices) {
        this.roomServices = roomServices;
    }

    public void setServices(List<cl.torvitro.moteles.data.model.Service> services) {
        this.services = services;
    }
}
