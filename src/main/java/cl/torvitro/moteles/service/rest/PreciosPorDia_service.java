/*
 * Downloads per-day room prices for a booking time and either stores them in Realm or keeps them
 * only in memory, then reports the outcome to observers as a status string. runService posts the
 * key, the user fields, booking_time, an optional motel filter and with_options=1. It parses the
 * Prices array into PrecioPorDia objects and fills the list that getPreciosPorDia returns. An
 * empty date means a full refresh: all stored rows are deleted and every parsed row is saved in
 * one transaction. A non-empty date saves nothing and keeps rows only in the list, optionally
 * narrowed to one room type. Observers receive "preciospordia" on success and "error" or
 * "error_token" otherwise.
 */
package cl.torvitro.moteles.service.rest;

import android.util.Log;

import cl.torvitro.moteles.objeto.PrecioPorDia;
import cl.torvitro.moteles.util.Constantes;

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

public class PreciosPorDia_service extends Observable {

    /**
     * Empty after any error notice. Each run starts it empty, failure paths assign a new empty
     * list, and the "error_token" branch adds nothing.
     */
    private ArrayList<PrecioPorDia> preciospordia;

    public PreciosPorDia_service() {
    }

    public void notificar(String message) {
        this.setChanged();
        this.notifyObservers(message);
    }

    /**
     * motel greater than zero adds the motel field to the request, and zero or less sends none. t
     * greater than zero keeps only rows of that room type, and only when date is non-empty.
     */
    public void runService(final Realm realm, final String url, final String date, final Integer motel, final Integer t, String accesstoken,String userid, String userdevice) {

        preciospordia = new ArrayList<>();
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("key", accesstoken));
        params.add(new BasicNameValuePair("user_id", userid));
        params.add(new BasicNameValuePair("user_device", userdevice));
        params.add(new BasicNameValuePair("booking_time", date));

        if (motel > 0)
            params.add(new BasicNameValuePair("motel", "" + motel));

        params.add(new BasicNameValuePair("with_options", "1"));

        Log.e("PARAMS", url + Constantes.getPreciosPorDia+params.toString());

        try {
            RestClientv2.getWithUrl("POST", url + Constantes.getPreciosPorDia, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String responseString) {
                    JSONObject jObject = null;
                    try {

                        jObject = new JSONObject(responseString);

                        // A missing Message, or a missing Result in the else branch, raises
                        // JSONException and ends in the catch with "error".
                        if(jObject.getString("Message").equals("Ok")) {
                            // An empty-date call clears the stored rows in the same transaction
                            // as all inserts, committed once after the loop.
                            realm.beginTransaction();
                            if (date.equals("")) {
                                realm.delete(PrecioPorDia.class);
                            }
                            JSONArray jArray = jObject.getJSONArray("Prices");
                            PrecioPorDia region;

                            JSONObject oneObject;

                            // Pulling items from the array
                            for (int i = 0; i < jArray.length(); i++) {
                                oneObject = jArray.getJSONObject(i);

                                // MotelId, Id, RoomTypeId, Hours, Price, StampsDiscount, CheckOut,
                                // Discount, Tariff, StartTime, EndTime, Priority, Title and
                                // Subtitle are required. Any missing one throws, and the catch
                                // cancels the whole transaction. Tariff fills the real price, and
                                // the motel and room type names are left empty.
                                region = new PrecioPorDia();
                                region.setMotel(oneObject.getInt("MotelId"));
                                region.setCode(oneObject.getInt("Id"));
                                region.setMotelName("");
                                region.setRoomType(oneObject.getInt("RoomTypeId"));
                                region.setRoomTypeName("");
                                region.setHours(oneObject.getInt("Hours"));
                                region.setPrice(oneObject.getInt("Price"));
                                region.setStampsDiscount(oneObject.getInt("StampsDiscount"));
                                region.setCheckOut(oneObject.getString("CheckOut"));
                                region.setDiscount(oneObject.getInt("Discount"));
                                region.setRealPrice(oneObject.getInt("Tariff"));
                                region.setStartTime(oneObject.getString("StartTime"));
                                region.setEndTime(oneObject.getString("EndTime"));

                                // The three payment fields fall back as a group: if any one is
                                // missing, all three become empty, even those already set.
                                // Example: PaymentMode present but PaymentMethod absent gives
                                // mode, method and flow all equal to "".
                                try {
                                    region.setPaymentMode(oneObject.getString("PaymentMode"));
                                    region.setPaymentMethod(oneObject.getString("PaymentMethod"));
                                    region.setPaymentFlow(oneObject.getString("PaymentFlow"));
                                } catch (Exception ex) {
                                    region.setPaymentMode("");
                                    region.setPaymentMethod("");
                                    region.setPaymentFlow("");
                                }

                                region.setPriority(oneObject.getInt("Priority"));
                                region.setTitle(oneObject.getString("Title"));
                                region.setSubtitle(oneObject.getString("Subtitle"));

                                // OfferDescription is optional on its own, and a missing key
                                // yields an empty string.
                                try {
                                    region.setOfferDescription(oneObject.getString("OfferDescription"));
                                } catch (Exception ex) {
                                    region.setOfferDescription("");
                                }

                                // Only dated requests are filtered. Example: with t=3 and rows of
                                // RoomTypeId 2, 3 and 3, the two type-3 rows are kept, and t=0
                                // keeps all three. Dated rows are never written to Realm, so the
                                // transaction opened above commits with no changes.
                                if (!date.equals("")) {

                                    if (t > 0) {
                                        if (region.getRoomType() == t) {
                                            Log.e("preciospordia", region.getRoomType() + "==" + region.getRoomType() + " ==> " + region.getHours() + " ==> " + region.getPrice());
                                            preciospordia.add(region);
                                        }
                                    } else {
                                        preciospordia.add(region);
                                    }

                                } else {
                                    // Undated rows go to both the list and Realm. The copy
                                    // returned by copyToRealmOrUpdate is not kept, so the list
                                    // holds the objects built here.
                                    preciospordia.add(region);
                                    realm.copyToRealmOrUpdate(region);
                                }
                            }

                            realm.commitTransaction();

                            notificar("preciospordia");
                        }
                        else{
                            // Result -1 sends "error_token". This branch never opened a
                            // transaction, so there is nothing to cancel.
                            if (jObject.getInt("Result") == -1) {
                                notificar("error_token");
                            } else {
                                preciospordia = new ArrayList<>();
                                notificar("error");
                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure mid-loop leaves the transaction open. Cancelling it
                        // discards the delete and every insert, so the stored prices stay as they
                        // were. A failure while building the JSONObject happens before any
                        // transaction, and the check skips the cancel.
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        preciospordia = new ArrayList<>();
                        notificar("error");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Response response, Throwable arg3) {
                    preciospordia = new ArrayList<>();
                    notificar("error");
                }

            });
        } catch ( IOException e) {
            preciospordia = new ArrayList<>();
            notificar("error");
        }
    }


    public ArrayList<PrecioPorDia> getPreciosPorDia() {
        return this.preciospordia;
    }
}
