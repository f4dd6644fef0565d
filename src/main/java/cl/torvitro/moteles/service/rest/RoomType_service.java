/*
 * Downloads the room types with their prices, replaces every RoomType row in Realm with them and
 * tells observers the outcome. Each run posts key, user_id and user_device through RestClientv2.
 * The callback opens a transaction, deletes all stored room types and inserts each entry,
 * committing only if the reply parses and its Message is "Ok". Otherwise the transaction is
 * cancelled, which restores the deleted rows. Observers get "roomtype" or "error".
 * RoomDescriptions_service matches these rows by Code and RoomTypeDescriptionId, so this run must
 * come first.
 */
package cl.torvitro.moteles.service.rest;

import android.util.Log;

import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.util.Constantes;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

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

public class RoomType_service extends Observable {

    private final String TAG = "RoomType_service";
    /**
     * Entries from the latest run. It is reset when each run starts and replaced with an empty
     * list on exceptions and request failures.
     */
    private ArrayList<RoomType> roomTypes;

    /**
     * Flags the change first, because java.util.Observable skips notifyObservers otherwise.
     */
    public void notificar(String action){
        setChanged();
        notifyObservers(action);
    }

    public void runService(Realm realm, String StringUrl, String key, String user_id, String user_device) {
        roomTypes = new ArrayList<>();

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("key",key));
        params.add(new BasicNameValuePair("user_id",user_id));
        params.add(new BasicNameValuePair("user_device",user_device));
        try {
            RestClientv2.getWithUrl("POST", StringUrl + Constantes.getRoomTypes, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String response) {
                    // The stored room types are replaced by the server's list
                    realm.beginTransaction();
                    // The delete runs inside the transaction, so it only becomes permanent when
                    // commitTransaction runs.
                    realm.delete(RoomType.class);
                    try {
                        JSONObject json = new JSONObject(response);
                        String mensaje = json.getString("Message");
                        if (mensaje.equals("Ok")) {

                            JSONArray roomTypeArray = json.getJSONArray("RoomTypes");
                            for (int i = 0; i < roomTypeArray.length(); i++) {

                                JSONObject objeto = roomTypeArray.getJSONObject(i);
                                RoomType o = new RoomType();
                                // Ids are the entries' positions in the reply, 0 to n-1; three
                                // entries get 0, 1 and 2. The rows that held the old ids were just
                                // deleted.
                                o.setId(i);
                                o.setMotel(objeto.getInt("MotelId"));
                                o.setCode(objeto.getInt("Id"));
                                // Price, Hours, Discount and Tariff are required ints; a missing
                                // one throws, cancels the transaction and keeps the old rows.
                                // Tariff is stored as the real price.
                                o.setPrice(objeto.getInt("Price"));
                                o.setHours(objeto.getInt("Hours"));
                                o.setDiscount(objeto.getInt("Discount"));
                                o.setRealPrice(objeto.getInt("Tariff"));
                                // A missing OfferId counts as 0. hasOffer is true only for a
                                // positive id: OfferId 7 gives true, while 0 or -1 gives false.
                                o.setOfferId(objeto.optInt("OfferId",0));
                                o.setHasOffer(false);
                                if(o.getOfferId() > 0){
                                    o.setHasOffer(true);
                                }
                                // This value and Code are the keys RoomDescriptions_service uses
                                // to find rows to describe.
                                o.setRoomTypeDescriptionId(objeto.getInt("RoomDescriptionId"));
                                roomTypes.add(o);
                                // copyToRealmOrUpdate updates any row with the same primary key
                                // instead of adding a second one.
                                realm.copyToRealmOrUpdate(o);

                            }
                            // The commit comes before the notification, so observers that read
                            // Realm see the new list.
                            realm.commitTransaction();
                            notificar("roomtype");
                        } else {
                            // A message other than "Ok" cancels the transaction, so the delete is
                            // undone and the stored room types remain.
                            realm.cancelTransaction();
                            notificar("error");
                        }
                    } catch (JSONException e) {
                        // A transaction is always open here, because beginTransaction runs before
                        // the try. Cancelling it restores the deleted rows.
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("Habitaciones", e.getMessage());
                        // Entries added before the bad one are dropped, matching the rolled-back
                        // Realm state.
                        roomTypes = new ArrayList<>();
                        notificar("error");
                    }
                }

                // The callback opens no transaction on a request failure, so Realm keeps its rows.
                @Override
                public void onFailure(Response response, Throwable throwable) {
                    roomTypes = new ArrayList<>();
                    notificar("error");
                }
            });
        }catch (IOException e) {
            roomTypes = new ArrayList<>();
            notificar("error");
        }
    }

    /**
     * Identical to runService, except that each entry is printed to standard output before
     * parsing.
     */
    public void runLoopService(Realm realm, String StringUrl, String key, String user_id, String user_device) {
        roomTypes = new ArrayList<>();

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("key",key));
        params.add(new BasicNameValuePair("user_id",user_id));
        params.add(new BasicNameValuePair("user_device",user_device));
        try {
            RestClientv2.getWithUrl("POST", StringUrl + Constantes.getRoomTypes, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String response) {
                    // The stored room types are replaced by the server's list
                    realm.beginTransaction();
                    realm.delete(RoomType.class);
                    try {
                        JSONObject json = new JSONObject(response);
                        String mensaje = json.getString("Message");
                        if (mensaje.equals("Ok")) {

                            JSONArray roomTypeArray = json.getJSONArray("RoomTypes");
                            for (int i = 0; i < roomTypeArray.length(); i++) {

                                JSONObject objeto = roomTypeArray.getJSONObject(i);
                                RoomType o = new RoomType();
                                System.out.println(objeto.toString());
                                o.setId(i);
                                o.setMotel(objeto.getInt("MotelId"));
                                o.setCode(objeto.getInt("Id"));
                                o.setPrice(objeto.getInt("Price"));
                                o.setHours(objeto.getInt("Hours"));
                                o.setDiscount(objeto.getInt("Discount"));
                                o.setRealPrice(objeto.getInt("Tariff"));
                                o.setOfferId(objeto.optInt("OfferId",0));
                                o.setHasOffer(false);
                                if(o.getOfferId() > 0){
                                    o.setHasOffer(true);
                                }
                                o.setRoomTypeDescriptionId(objeto.getInt("RoomDescriptionId"));
                                roomTypes.add(o);
                                realm.copyToRealmOrUpdate(o);

                            }
                            realm.commitTransaction();
                            notificar("roomtype");
                        } else {
                            // Same rollback as in runService: the deleted rows come back.
                            realm.cancelTransaction();
                            notificar("error");
                        }
                    } catch (JSONException e) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("Habitaciones", e.getMessage());
                        roomTypes = new ArrayList<>();
                        notificar("error");
                    }
                }

                @Override
                public void onFailure(Response response, Throwable throwable) {
                    roomTypes = new ArrayList<>();
                    notificar("error");
                }
            });
        }catch (IOException e) {
            roomTypes = new ArrayList<>();
            notificar("error");
        }
    }

    /**
     * Returns the field itself, not a copy; it is empty after any exception or request failure.
     */
    public ArrayList<RoomType> getRoomTypes(){
        return roomTypes;
    }

}
