/*
 * Downloads room type descriptions and copies them onto the RoomType rows already stored in Realm,
 * then tells observers the outcome. Each run posts key, user_id and user_device through
 * RestClientv2 and parses the reply in the callback. Every entry is applied inside one Realm
 * transaction, which commits only if all entries parse. Observers get "roomdescriptions" after a
 * commit or "error" otherwise, and getRoomTypes then returns the entries that run built. Rows are
 * found by Code, so they must already be stored for any update to land.
 */
package cl.torvitro.moteles.service.rest;

import android.util.Log;

import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.util.Constantes;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomDescriptions_service extends Observable {

    private final String TAG = "RoomType_descriptions";
    /**
     * Entries built by the latest run. It is replaced with a new empty list when each run starts
     * and on every exception or request failure, so it is empty after an error.
     */
    private ArrayList<RoomType> roomDescriptions;

    /**
     * setChanged is required because java.util.Observable ignores notifyObservers unless the
     * changed flag is set. The action string reaches each observer's update as its argument.
     */
    public void notificar(String action){
        setChanged();
        notifyObservers(action);
    }

    /**
     * Matches stored rows on both Code and RoomTypeDescriptionId and does not write the built
     * entries to Realm; runLoopService differs in both.
     */
    public void runService(Realm realm, String StringUrl, String key, String user_id, String user_device) {
        roomDescriptions = new ArrayList<>();

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("key",key));
        params.add(new BasicNameValuePair("user_id",user_id));
        params.add(new BasicNameValuePair("user_device",user_device));
        try {
            RestClientv2.getWithUrl("POST", StringUrl + Constantes.getRoomDescriptions, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String response) {
                    try {
                        // A reply with invalid JSON or no "Message" throws JSONException here,
                        // before any transaction is open, and ends in "error".
                        JSONObject json = new JSONObject(response);
                        String mensaje = json.getString("Message");
                        // This is an exact, case-sensitive match: any other text skips Realm
                        // entirely and reports "error".
                        if (mensaje.equals("Ok")) {
                            // All entries share one transaction, so a JSONException on a later
                            // entry cancels the updates already made for earlier ones.
                            realm.beginTransaction();
                            JSONArray roomTypeArray = json.getJSONArray("Descriptions");
                            for (int i = 0; i < roomTypeArray.length(); i++) {
                                JSONObject objeto = roomTypeArray.getJSONObject(i);
                                RoomType o = new RoomType();
                                o.setName(objeto.getString("RoomTypeName"));
                                o.setDescription(objeto.getString("Description"));
                                // Rooms, HasAvailability and Images fall back to 0, false and 0
                                // when absent. A missing RoomTypeName or Description throws and
                                // aborts the whole batch.
                                o.setRooms(objeto.optInt("Rooms", 0));
                                o.setHasAvailability(objeto.optBoolean("HasAvailability", false));
                                o.setImages(objeto.optInt("Images", 0));
                                // Copy the description onto the stored room types it belongs to
                                RealmResults<RoomType> realmRoomType = realm.where(RoomType.class).equalTo("Code", objeto.getInt("RoomTypeId")).equalTo("RoomTypeDescriptionId", objeto.getInt("Id")).findAll();
                                // Example: an entry with RoomTypeId 5 and Id 12 updates only rows
                                // whose Code is 5 and RoomTypeDescriptionId is 12. If no row
                                // matches, nothing is written, but the entry is still added to the
                                // list.
                                for (int j = 0; j < realmRoomType.size(); j++) {
                                    RoomType rt = realmRoomType.get(j);
                                    rt.setName(objeto.getString("RoomTypeName"));
                                    rt.setDescription(objeto.getString("Description"));
                                    rt.setRooms(objeto.optInt("Rooms", 0));
                                    rt.setHasAvailability(objeto.optBoolean("HasAvailability", false));
                                    rt.setImages(objeto.optInt("Images", 0));
                                    realm.copyToRealmOrUpdate(rt);
                                }
                                // This method never writes o to Realm; it only feeds getRoomTypes.
                                roomDescriptions.add(o);
                            }
                            // The commit comes before the notification, so observers that read
                            // Realm on "roomdescriptions" see the new values.
                            realm.commitTransaction();
                            notificar("roomdescriptions");
                        } else {
                            notificar("error");
                        }
                    } catch (JSONException e) {
                        // The exception can occur before beginTransaction, when no transaction is
                        // open, hence the check before cancelling.
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("Habitaciones", e.getMessage());
                        roomDescriptions = new ArrayList<>();
                        notificar("error");
                    }
                }

                // On a request failure Realm is not touched, the list is emptied and observers get
                // "error".
                @Override
                public void onFailure(Response response, Throwable throwable) {
                    roomDescriptions = new ArrayList<>();
                    notificar("error");
                }
            });
        }catch (IOException e) {
            roomDescriptions = new ArrayList<>();
            notificar("error");
        }
    }

    /**
     * Differs from runService in three ways: entries also need MotelId, stored rows are matched on
     * Code alone, and each built entry is itself written to Realm.
     */
    public void runLoopService(Realm realm, String StringUrl, String key, String user_id, String user_device) {
        roomDescriptions = new ArrayList<>();

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("key",key));
        params.add(new BasicNameValuePair("user_id",user_id));
        params.add(new BasicNameValuePair("user_device",user_device));
        try {
            RestClientv2.getWithUrl("POST", StringUrl + Constantes.getRoomDescriptions, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String mensaje = json.getString("Message");
                        if (mensaje.equals("Ok")) {
                            realm.beginTransaction();
                            JSONArray roomTypeArray = json.getJSONArray("Descriptions");
                            for (int i = 0; i < roomTypeArray.length(); i++) {
                                JSONObject objeto = roomTypeArray.getJSONObject(i);
                                RoomType o = new RoomType();
                                // Prints every entry to standard output before it is parsed.
                                System.out.println(objeto.toString());
                                o.setMotel(objeto.getInt("MotelId"));
                                o.setName(objeto.getString("RoomTypeName"));
                                // RoomTypeDescriptionId is taken from "RoomTypeId", not "Id". For
                                // RoomTypeId 5 the entry gets 5 here and updates every row whose
                                // Code is 5.
                                o.setRoomTypeDescriptionId(objeto.getInt("RoomTypeId"));
                                o.setDescription(objeto.getString("Description"));
                                o.setRooms(objeto.optInt("Rooms",0));
                                o.setHasAvailability(objeto.optBoolean("HasAvailability",false));
                                o.setImages(objeto.optInt("Images",0));
                                // Copy the description onto the stored room types with this code
                                RealmResults<RoomType> realmRoomType = realm.where(RoomType.class).equalTo("Code", objeto.getInt("RoomTypeId")).findAll();
                                for (int j = 0; j < realmRoomType.size(); j++) {
                                    RoomType rt = realmRoomType.get(j);
                                    rt.setName(objeto.getString("RoomTypeName"));
                                    rt.setDescription(objeto.getString("Description"));
                                    rt.setRooms(objeto.optInt("Rooms", 0));
                                    rt.setHasAvailability(objeto.optBoolean("HasAvailability", false));
                                    rt.setImages(objeto.optInt("Images", 0));
                                    realm.copyToRealmOrUpdate(rt);
                                }
                                roomDescriptions.add(o);
                                // Written inside the same transaction, so it is rolled back along
                                // with the row updates if a later entry fails.
                                realm.copyToRealmOrUpdate(o);
                            }
                            realm.commitTransaction();
                            notificar("roomdescriptions");
                        } else {
                            notificar("error");
                        }
                    } catch (JSONException e) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("Habitaciones", e.getMessage());
                        roomDescriptions = new ArrayList<>();
                        notificar("error");
                    }
                }

                @Override
                public void onFailure(Response response, Throwable throwable) {
                    roomDescriptions = new ArrayList<>();
                    notificar("error");
                }
            });
        } catch (IOException e) {
            roomDescriptions = new ArrayList<>();
            notificar("error");
        }
    }

    /**
     * Returns the field itself, not a copy. It is filled before the "roomdescriptions"
     * notification and emptied on errors, so read it after that notification.
     */
    public ArrayList<RoomType> getRoomTypes(){
        return roomDescriptions;
    }

}
