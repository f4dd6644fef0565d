/*
 * Sends booking requests to a REST API and reports each outcome to observers as a string tag.
 * Every request method builds form pairs, posts them with RestClientv2.getWithUrl to currentApi
 * plus a path from Constantes, and parses the JSON reply inside the callback it passes along.
 * Parsed data is stored in this instance's fields, which observers read through the getters once
 * the matching tag arrives through notificar. Several requests write the same activeBooking field,
 * so an observer should read it on the tag of its own call, before another call replaces it. A
 * caller needs to register an Observer before starting a request, or the tags reach no one.
 */
package cl.torvitro.moteles.service.rest;

import android.util.Log;

import cl.torvitro.moteles.objeto.ActiveBooking;
import cl.torvitro.moteles.objeto.Booking;
import cl.torvitro.moteles.objeto.Comment;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends java.util.Observable so the component that calls a request can addObserver and switch on
 * the String arg passed to update. Tags used across the methods include "booking",
 * "booking_with_payment", "state", "update", "bookings", "hidden", "register" and
 * "getActiveBooking", plus failure tags such as "error", "json", "conexion" and "result". Each
 * method's comments name its own tags.
 */
public class Booking_service extends Observable {

    private final String TAG = "Booking_service";

    /**
     * Current booking snapshot, read via getActiveBooking(). AddBooking creates it before sending.
     * GetBookingState, GetBookingStateOneTime and changeBookingState replace it only after the
     * reply has Result 1 and a Booking object. getLastBooking and the request form of
     * getActiveBooking assign it only after every field has parsed. So a failed reply can leave
     * the earlier value, or, for the first three, a partly filled new one.
     */
    private ActiveBooking activeBooking;
    private Booking booking;
    /**
     * Result string of the last successful getBookingEndTime reply, returned by
     * getFormatedCheckout; null until then.
     */
    private String formatedCheckout;
    /**
     * Replaced by a fresh list on each getUserBooking reply with Result 1; null before the first.
     */
    private ArrayList<Booking> bookings;

    public Booking_service() {
    }

    /**
     * setChanged is required because Observable.notifyObservers returns without calling anyone
     * unless the changed flag is set. notifyObservers clears the flag again, so each call reaches
     * the observers once, with m as the update argument.
     */
    public void notificar(String m) {
        setChanged();
        notifyObservers(m);
    }


    /**
     * Creates a booking and reports "booking" or "booking_with_payment" on success, "result" when
     * the server declines with a Result other than 1, and "error" on parse, connection or
     * IOException failures. booking_type and payment_mode must be non-null, because equals is
     * called on them. Numbers are sent through string concatenation, so lat -33.45 is posted as
     * "-33.45" and hours 3 as "3". device is sent three times: as device, inside device_name with
     * an "Android-" prefix, and as user_device.
     */
    public void AddBooking(String currentApi, int motel_code, int room_type_code, int room_price_code, int hours, int price, String booking_type, String device, String version, double lat, double lng, String key, String userId, String phone, String email, int stamps, int anonymous, String time, String name, String payment_method,String payment_mode,String payment_flow) {
        // Made before the request so that the "result" branch has an object to hold the server
        // Message; observers read it via getActiveBooking().
        activeBooking = new ActiveBooking();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("motel", motel_code + ""));
        params.add(new BasicNameValuePair("room_type", room_type_code + ""));
        params.add(new BasicNameValuePair("hours", hours + ""));
        params.add(new BasicNameValuePair("price", price + ""));
        params.add(new BasicNameValuePair("booking_type", booking_type));
        params.add(new BasicNameValuePair("device", device));
        params.add(new BasicNameValuePair("os", "Android"));
        params.add(new BasicNameValuePair("device_name", "Android-" + device));
        params.add(new BasicNameValuePair("version", version));
        params.add(new BasicNameValuePair("lat", lat + ""));
        params.add(new BasicNameValuePair("lng", lng + ""));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("stamps", stamps + ""));
        params.add(new BasicNameValuePair("anonymous", anonymous + ""));
        params.add(new BasicNameValuePair("room_price_id", room_price_code + ""));
        // time is posted only for scheduled bookings and is ignored for any other booking_type.
        if (booking_type.equals("scheduled")) {
            params.add(new BasicNameValuePair("booking_time", time));
        }

        // Only "pay" adds the payment fields and with_payment "1". Any other mode sends just
        // with_payment "0", so payment_method and payment_flow are not sent.
        if (payment_mode.equals("pay")){
            params.add(new BasicNameValuePair("payment_method",payment_method));
            params.add(new BasicNameValuePair("payment_flow",payment_flow));
            params.add(new BasicNameValuePair("payment_mode",payment_mode));
            params.add(new BasicNameValuePair("with_payment","1"));
        } else {
            params.add(new BasicNameValuePair("with_payment","0"));
        }

        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_device", device));

        // Logs only the endpoint URL, not the parameter values.
        Log.e("PARAMS", currentApi + Constantes.addBooking);
        try {
            RestClientv2.getWithUrl("POST", currentApi + Constantes.addBooking, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String res) {
                    Log.e("JSON AB", res.toString());
                    try {
                        JSONObject jobj = new JSONObject(res);
                        Log.e("JSON AB", jobj.toString());
                        // Result is read with getInt, so a reply without it throws into the catch
                        // below and reports "error".
                        if (jobj.getInt("Result") == 1) {
                            // Starts as the plain tag and switches to "booking_with_payment" only
                            // when BookingType is present in the reply and payment_mode is "pay".
                            // For example, a pay request whose reply lacks BookingType falls into
                            // the inner catch, takes the requested booking_type and still reports
                            // "booking".
                            String payment_type = "booking";
                            JSONObject jbooking = jobj.getJSONObject("Booking");
                            activeBooking.setId(1); //ID 1 ACTIVE BOOKING
                            activeBooking.setBooking(jbooking.getInt("Id"));
                            activeBooking.setMotelCode(jbooking.getInt("MotelId"));
                            // The requested payment_mode ("pay" or not), as the state polls store it.
                            activeBooking.setPaymentMode(payment_mode);
                            try {
                                activeBooking.setBookingType(jbooking.getString("BookingType"));
                                if (payment_mode.equals("pay")){
                                    payment_type = "booking_with_payment";
                                }
                            } catch (JSONException e) {
                                activeBooking.setBookingType(booking_type);
                            }
                            // From here on every key is required. A missing one throws into the
                            // outer catch, which reports "error" with activeBooking already partly
                            // filled.
                            activeBooking.setMotelName(jbooking.getString("MotelName"));
                            activeBooking.setRoomTypeCode(jbooking.getInt("RoomTypeId"));
                            activeBooking.setRoomTypeName(jbooking.getString("RoomTypeName"));
                            activeBooking.setRoomPriceCode(jbooking.getInt("RoomPriceId"));
                            activeBooking.setHours(jbooking.getInt("Hours"));
                            activeBooking.setPrice(jbooking.getInt("Price"));
                            activeBooking.setCode(jbooking.getString("Code"));
                            activeBooking.setBookingTime(jbooking.getString("Time"));
                            activeBooking.setBookingWait(jbooking.getInt("Wait"));
                            activeBooking.setCommission(jbooking.getString("Commission"));
                            activeBooking.setValidThru(jbooking.getString("ValidThru"));
                            activeBooking.setTimeOut(jbooking.getInt("TimeOut"));
                            activeBooking.setState(jbooking.getString("State"));
                            activeBooking.setMessage(jbooking.getString("Message"));
                            activeBooking.setRoomName(jbooking.getString("RoomName"));
                            // directActive is 1 only when the server returns the booking already
                            // in state "active"; every other state gives 0.
                            if (jbooking.getString("State").equals("active")) {
                                activeBooking.setDirectActive(1);
                            } else {
                                activeBooking.setDirectActive(0);
                            }
                            // Payment and its mp_init_point are optional. Without either one, the
                            // payment URL is set to the empty string.
                            try {
                                JSONObject payment = jbooking.getJSONObject("Payment");
                                activeBooking.setPaymentUrl(payment.getString("mp_init_point"));
                            } catch (JSONException e) {
                                activeBooking.setPaymentUrl("");
                            }
                            notificar(payment_type);
                        } else {
                            // getString throws if the decline carries no Message, and that case
                            // ends in "error" instead of "result".
                            activeBooking.setMessage(jobj.getString("Message"));
                            notificar("result");
                        }
                    } catch (JSONException e) {
                        // Recorded to Crashlytics as a non-fatal before the tag goes out.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("Error", e.getMessage());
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


    /**
     * Fetches one booking by code and reports "state" with a new activeBooking. It reports
     * "result" when Result is not 1, "json" when parsing fails, and "conexion" on a connection
     * failure or IOException. It posts to the same endpoint as GetBookingStateOneTime, but also
     * decides RoomName from the motel integration flags.
     */
    public void GetBookingState(String currentApi, int bookingCode, String key, String userId, String userDevice) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("code", bookingCode + ""));
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_device", userDevice));

        Log.e("PARAMS", currentApi + Constantes.getBookingState);
        try {
            RestClientv2.getWithUrl("POST", currentApi + Constantes.getBookingState, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String res) {
                    try {
                        JSONObject jobj = new JSONObject(res);

                        if (jobj.getInt("Result") == 1) {
                            JSONObject jbooking = jobj.getJSONObject("Booking");
                            // Replaced only after Result 1 and a Booking object are found, so on
                            // "result" observers still see the previous booking.
                            activeBooking = new ActiveBooking();

                            //CAMPOS OBLIGATORIOS
                            activeBooking.setId(1); //ID 1 ACTIVE BOOKING
                            activeBooking.setBooking(jbooking.getInt("Id"));
                            activeBooking.setMotelCode(jbooking.getInt("MotelId"));
                            activeBooking.setMotelName(jbooking.getString("MotelName"));
                            activeBooking.setRoomTypeCode(jbooking.getInt("RoomTypeId"));
                            activeBooking.setRoomTypeName(jbooking.getString("RoomTypeName"));
                            // BookingType, Payment and CheckIn/CheckOut are optional. Each missing
                            // part is only logged and leaves the matching property at whatever a
                            // new ActiveBooking holds.
                            try {
                                activeBooking.setBookingType(jbooking.getString("BookingType"));
                            } catch (JSONException e) {
                                Log.e("Error", ":" + e.getMessage());
                            }
                            try {
                                // The first setPaymentMode is overwritten by the next line. The
                                // net effect is that payment mode becomes "pay" only when Payment
                                // exists and has mp_init_point, since otherwise getString throws
                                // before the second call.
                                JSONObject payment = jbooking.getJSONObject("Payment");
                                activeBooking.setPaymentMode(payment.getString("mp_init_point"));
                                activeBooking.setPaymentMode("pay");
                            } catch (JSONException e) {
                                Log.e("Error", ":" + e.getMessage());
                            }
                            activeBooking.setRoomPriceCode(jbooking.getInt("RoomPriceId"));
                            activeBooking.setHours(jbooking.getInt("Hours"));
                            activeBooking.setPrice(jbooking.getInt("Price"));
                            activeBooking.setCommission(jbooking.getString("Commission"));
                            activeBooking.setCode(jbooking.getString("Code"));
                            activeBooking.setBookingTime(jbooking.getString("Time"));
                            try {
                                // Both reads share one try, so a reply with CheckIn but no
                                // CheckOut sets the check-in and leaves the check-out unset.
                                activeBooking.setCheckin(jbooking.getString("CheckIn"));
                                activeBooking.setCheckout(jbooking.getString("CheckOut"));
                            } catch (JSONException e) {
                                Log.e("Error", ":" + e.getMessage());
                            }

                            activeBooking.setBookingWait(jbooking.getInt("Wait"));
                            activeBooking.setValidThru(jbooking.getString("ValidThru"));
                            activeBooking.setTimeOut(jbooking.getInt("TimeOut"));
                            activeBooking.setState(jbooking.getString("State"));
                            activeBooking.setMessage(jbooking.getString("Message"));
                            //CAMPOS CONDICIONALES
                            int motel_integracion_espora = 0;
                            if (!jbooking.isNull("MotelIntegrationActive")) {
                                motel_integracion_espora = jbooking.getInt("MotelIntegrationActive");
                            }
                            int motel_integracion_homologado = jbooking.getInt("MotelUsesPanelRooms");

                            // RoomName is read only when at least one flag equals 1. For example,
                            // flags 0 and 1 read it, while 0 and 0, or 2 and 0, set the empty
                            // string without looking at RoomName at all.
                            if ((motel_integracion_espora != 1) && (motel_integracion_homologado != 1)) {
                                activeBooking.setRoomName("");
                            } else {
                                activeBooking.setRoomName(jbooking.getString("RoomName"));
                            }

                            notificar("state");

                        } else {
                            Log.e("Mensaje", "error");
                            notificar("result");
                        }
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("Mensaje", e.getMessage());
                        notificar("json");
                    }
                }

                @Override
                public void onFailure(Response statusCode, Throwable error) {
                    notificar("conexion");
                }
            });
        } catch (IOException e) {
            notificar("conexion");
        }
    }

    /**
     * Same request and tags as GetBookingState, but without the integration flags and RoomName. So
     * a reply lacking MotelUsesPanelRooms still reports "state" here, and the room name stays at
     * the ActiveBooking default.
     */
    public void GetBookingStateOneTime(String currentApi, int bookingCode, String key, String userId, String userDevice) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("code", bookingCode + ""));
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_device", userDevice));

        Log.e("PARAMS", currentApi + Constantes.getBookingState);
        try {
            RestClientv2.getWithUrl("POST", currentApi + Constantes.getBookingState, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String res) {
                    try {
                        JSONObject jobj = new JSONObject(res);

                        if (jobj.getInt("Result") == 1) {
                            JSONObject jbooking = jobj.getJSONObject("Booking");
                            activeBooking = new ActiveBooking();

                            //CAMPOS OBLIGATORIOS
                            activeBooking.setId(1); //ID 1 ACTIVE BOOKING
                            activeBooking.setBooking(jbooking.getInt("Id"));
                            activeBooking.setMotelCode(jbooking.getInt("MotelId"));
                            activeBooking.setMotelName(jbooking.getString("MotelName"));
                            activeBooking.setRoomTypeCode(jbooking.getInt("RoomTypeId"));
                            activeBooking.setRoomTypeName(jbooking.getString("RoomTypeName"));
                            try {
                                activeBooking.setBookingType(jbooking.getString("BookingType"));
                            } catch (JSONException e) {
                                Log.e("Error", ":" + e.getMessage());
                            }
                            try {
                                JSONObject payment = jbooking.getJSONObject("Payment");
                                activeBooking.setPaymentMode(payment.getString("mp_init_point"));
                                activeBooking.setPaymentMode("pay");
                            } catch (JSONException e) {
                                Log.e("Error", ":" + e.getMessage());
                            }
                            activeBooking.setRoomPriceCode(jbooking.getInt("RoomPriceId"));
                            activeBooking.setHours(jbooking.getInt("Hours"));
                            activeBooking.setPrice(jbooking.getInt("Price"));
                            activeBooking.setCode(jbooking.getString("Code"));

                            activeBooking.setCommission(jbooking.getString("Commission"));
                            activeBooking.setBookingTime(jbooking.getString("Time"));
                            try {
                                activeBooking.setCheckin(jbooking.getString("CheckIn"));
                                activeBooking.setCheckout(jbooking.getString("CheckOut"));
                            } catch (JSONException e) {
                                Log.e("Error", ":" + e.getMessage());
                            }

                            activeBooking.setBookingWait(jbooking.getInt("Wait"));
                            activeBooking.setValidThru(jbooking.getString("ValidThru"));
                            activeBooking.setTimeOut(jbooking.getInt("TimeOut"));
                            activeBooking.setState(jbooking.getString("State"));
                            activeBooking.setMessage(jbooking.getString("Message"));
                            notificar("state");

                        } else {
                            Log.e("Mensaje", "error");
                            notificar("result");
                        }
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("Mensaje", e.getMessage());
                        notificar("json");
                    }
                }

                @Override
                public void onFailure(Response statusCode, Throwable error) {
                    notificar("conexion");
                }
            });
        } catch (IOException e) {
            notificar("conexion");
        }
    }

    /**
     * Posts a new state for the booking and, on Result 1, rebuilds activeBooking from the reply.
     * Declines, parse errors, connection failures and IOException all report "error". The rebuilt
     * object skips BookingType, payment, check-in/out and RoomName, so those properties return to
     * ActiveBooking defaults after a change.
     */
    public void changeBookingState(String currentApi, int bookingCode, String state, final int cambio_motel, String key, String userId, String userDevice) {
        Log.d("Booking Service", "changeBookingState");

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("code", bookingCode + ""));
        params.add(new BasicNameValuePair("state", state));
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_device", userDevice));

        try {
            RestClientv2.getWithUrl("POST", currentApi + Constantes.changeBookingState, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String res) {
                    Log.d("Booking Service", "onSuccess");
                    try {
                        JSONObject jobj = new JSONObject(res);
                        if (jobj.getInt("Result") == 1) {
                            JSONObject jbooking = jobj.getJSONObject("Booking");

                            activeBooking = new ActiveBooking();
                            //CAMPOS OBLIGATORIOS
                            activeBooking.setId(1); //ID 1 ACTIVE BOOKING
                            activeBooking.setBooking(jbooking.getInt("Id"));
                            activeBooking.setMotelCode(jbooking.getInt("MotelId"));
                            activeBooking.setMotelName(jbooking.getString("MotelName"));
                            activeBooking.setRoomTypeCode(jbooking.getInt("RoomTypeId"));
                            activeBooking.setRoomTypeName(jbooking.getString("RoomTypeName"));
                            activeBooking.setRoomPriceCode(jbooking.getInt("RoomPriceId"));
                            activeBooking.setHours(jbooking.getInt("Hours"));
                            activeBooking.setPrice(jbooking.getInt("Price"));
                            activeBooking.setCode(jbooking.getString("Code"));
                            activeBooking.setCommission(jbooking.getString("Commission"));
                            activeBooking.setBookingTime(jbooking.getString("Time"));
                            activeBooking.setBookingWait(jbooking.getInt("Wait"));

                            activeBooking.setValidThru(jbooking.getString("ValidThru"));
                            activeBooking.setTimeOut(jbooking.getInt("TimeOut"));
                            activeBooking.setState(jbooking.getString("State"));
                            activeBooking.setMessage(jbooking.getString("Message"));

                            // cambio_motel 1 selects "update_and_redirect" and any other value
                            // "update". The parameter is final so the anonymous callback can read
                            // it.
                            if (cambio_motel == 1) {
                                notificar("update_and_redirect");
                            } else {
                                notificar("update");
                            }

                        } else {
                            // A decline without Message makes getString throw, which still ends in
                            // "error" through the catch below.
                            Log.e("Servicio", "Result " + jobj.getString("Message"));
                            notificar("error");
                        }
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("Servicio", "JSON " + e.getMessage());
                        notificar("error");
                    }
                }

                @Override
                public void onFailure(Response statusCode, Throwable error) {
                    Log.d("Booking Service", "onFailure");
                    notificar("error");
                }
            });
        } catch (IOException e) {
            notificar("error");
        }
    }

    /**
     * Attaches a name and email to a booking. It reports "register" on Result 1 and
     * "register_error" for every other outcome, and stores nothing on this instance.
     */
    public void addUserInfoBooking(String currentApi, int bookingCode, String name, String email, String key, String userId, String userDevice){
        Log.d("Booking Service", "addUserInfoBooking");

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("key",key));
        params.add(new BasicNameValuePair("code",bookingCode+""));
        params.add(new BasicNameValuePair("email",email));
        params.add(new BasicNameValuePair("name",name));
        params.add(new BasicNameValuePair("user_id",userId));
        params.add(new BasicNameValuePair("user_device",userDevice));

        try {
            RestClientv2.getWithUrl("POST",currentApi+Constantes.addUserInfoBooking, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String res) {
                    Log.d("Booking Service", "onSuccess");
                    try {
                        JSONObject jobj = new JSONObject(res);
                        if(jobj.getInt("Result") == 1){
                            notificar("register");
                        } else {
                            notificar("register_error");
                        }
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        notificar("register_error");
                    }
                }

                @Override
                public void onFailure(Response statusCode, Throwable error) {
                    notificar("register_error");
                }
            });
        } catch (IOException e) {
            notificar("register_error");
        }
    }

    /**
     * Loads the user's bookings into the bookings list and reports "bookings". A Result other than
     * 1, parse errors and connection failures all report "error".
     */
    public void getUserBooking(String currentApi, String key, String userId, String userDevice) {
        Log.d("Booking Service", "getUserBooking");

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_device", userDevice));

        try {
            RestClientv2.getWithUrl("POST", currentApi + Constantes.getUserBooking, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String res) {
                    Log.d("Booking Service", "onSuccess");
                    try {
                        JSONObject jobj = new JSONObject(res);
                        if (jobj.getInt("Result") == 1) {
                            // The list is assigned before the loop, so a parse error on, say, the
                            // third entry leaves the first two in bookings when "error" is sent.
                            bookings = new ArrayList<Booking>();
                            JSONArray jbookings = jobj.getJSONArray("Bookings");
                            // An empty Bookings array still reports "bookings", with an empty
                            // list.
                            for (int i = 0; i < jbookings.length(); i++) {
                                JSONObject jbooking = jbookings.getJSONObject(i);

                                // This local Booking shadows the booking field, which the loop
                                // never sets.
                                Booking booking = new Booking();
                                booking.setBooking(jbooking.getInt("Id"));
                                booking.setMotelCode(jbooking.getInt("MotelId"));
                                booking.setMotelName(jbooking.getString("MotelName"));
                                booking.setRoomTypeCode(jbooking.getInt("RoomTypeId"));
                                booking.setRoomTypeName(jbooking.getString("RoomTypeName"));
                                booking.setRoomPriceCode(jbooking.getInt("RoomPriceId"));
                                booking.setHours(jbooking.getInt("Hours"));
                                booking.setPrice(jbooking.getInt("Price"));
                                booking.setCode(jbooking.getString("Code"));
                                booking.setBookingTime(jbooking.getString("Time"));
                                booking.setState(jbooking.getString("State"));

                                // Comment is optional. has is true even when the key holds JSON
                                // null, and getJSONObject then throws, ending in "error".
                                if (jbooking.has("Comment")) {
                                    JSONObject jcomment = jbooking.getJSONObject("Comment");

                                    Comment comment = new Comment();
                                    comment.setCode(jcomment.getInt("Id"));
                                    // intValue truncates toward zero, so a rating of 4.7 is stored
                                    // as 4, not 5.
                                    comment.setRating(Double.valueOf(jcomment.getDouble("Rating")).intValue());
                                    comment.setTitle(jcomment.getString("Title"));
                                    comment.setReview(jcomment.getString("Review"));
                                    comment.setAdded(jcomment.getString("Added"));
                                    booking.setComment(comment);
                                }

                                bookings.add(booking);
                            }
                            Log.d("Booking_service", "success " + bookings.size());
                            notificar("bookings");
                        } else {
                            Log.d("Booking_service", "error result");
                            notificar("error");
                        }
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.d("Booking_service", "error: " + e.getMessage());
                        notificar("error");
                    }
                }

                @Override
                public void onFailure(Response statusCode, Throwable error) {
                    Log.d("Booking_service", "error: " + error.getMessage());
                    notificar("error");
                }
            });
        } catch (IOException e) {
            notificar("error");
        }
    }

    /**
     * Hides one booking for the user, reporting "hidden" on Result 1 and "error" otherwise. Unlike
     * most requests here, it sends no user_device.
     */
    public void hideBooking(String currentApi, String key, String userId, int bookingCode) {
        Log.d("Booking Service", "hideBooking");

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("key",key));
        params.add(new BasicNameValuePair("user_id",userId));
        params.add(new BasicNameValuePair("code",bookingCode+""));

        try {
            RestClientv2.getWithUrl("POST",currentApi+Constantes.hideUserBooking, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String res) {
                    Log.d("Booking Service", "onSuccess");

                    try {
                        JSONObject jobj = new JSONObject(res);
                        if(jobj.getInt("Result") == 1){
                            notificar("hidden");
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

    /**
     * Loads the user's most recent booking and reports "getLastBooking" only for a Result 1 reply
     * that parses completely. A decline, parse error, connection failure or IOException sends no
     * tag at all, so an observer waiting on this call gets no signal on failure.
     */
    public void getLastBooking(String currentApi, String userId, String key) {
        Log.d("Booking Service", "getLastBooking");

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("key",key));
        params.add(new BasicNameValuePair("user_id",userId));

        Log.e("PARAMS", currentApi + Constantes.getLastBooking);

        try {
            RestClientv2.getWithUrl("POST",currentApi+Constantes.getLastBooking, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String res) {
                    Log.d("Booking Service", "onSuccess");
                    try {
                        JSONObject jobj = new JSONObject(res);
                        if(jobj.getInt("Result") == 1){
                            JSONObject jbooking = jobj.getJSONObject("Booking");
                            // Built in a local that shadows the field, and published through
                            // Booking_service.this only after every key has parsed, so a missing
                            // key leaves the previous activeBooking untouched.
                            ActiveBooking activeBooking = new ActiveBooking();

                            //CAMPOS OBLIGATORIOS
                            activeBooking.setId(1); //ID 1 ACTIVE BOOKING
                            activeBooking.setBooking(jbooking.getInt("Id"));
                            activeBooking.setMotelCode(jbooking.getInt("MotelId"));
                            activeBooking.setMotelName(jbooking.getString("MotelName"));
                            activeBooking.setRoomTypeCode(jbooking.getInt("RoomTypeId"));
                            activeBooking.setRoomTypeName(jbooking.getString("RoomTypeName"));
                            activeBooking.setHours(jbooking.getInt("Hours"));
                            activeBooking.setPrice(jbooking.getInt("Price"));
                            activeBooking.setCommission(jbooking.getString("Commission"));
                            activeBooking.setCode(jbooking.getString("Code"));
                            activeBooking.setBookingTime(jbooking.getString("Time"));
                            activeBooking.setState(jbooking.getString("State"));

                            Booking_service.this.activeBooking = activeBooking;
                            notificar("getLastBooking");
                        }
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                @Override
                public void onFailure(Response statusCode, Throwable error) {

                }
            });
        } catch (IOException e) {

        }
    }

    /**
     * Only express bookings count as active. Any other type, or a Result other than 1, sends
     * "getActiveBookingNull". A parse or connection failure sends "error".
     */
    public void getActiveBooking(String currentApi, String userId, String key){
        Log.d("Booking Service", "getActiveBooking");

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("key",key));
        params.add(new BasicNameValuePair("user_id",userId));

        Log.e("PARAMS", currentApi + Constantes.getActiveBooking);

        try {
            RestClientv2.getWithUrl("POST",currentApi+Constantes.getActiveBooking, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String res) {
                    Log.d("Booking Service", "onSuccess");
                    try {
                        JSONObject jobj = new JSONObject(res);
                        if(jobj.getInt("Result") == 1){
                            JSONObject jbooking = jobj.getJSONObject("Booking");
                            // A missing BookingType throws here, before the fallback below, so
                            // that case ends in the catch with "error".
                            if (jbooking.getString("BookingType").equals("express")) {
                                // Built locally and assigned to the field only once all keys
                                // parse, so a missing key sends "error" without replacing the
                                // earlier booking.
                                ActiveBooking activeBooking = new ActiveBooking();
                                //CAMPOS OBLIGATORIOS
                                activeBooking.setId(1); //ID 1 ACTIVE BOOKING
                                activeBooking.setBooking(jbooking.getInt("Id"));
                                activeBooking.setMotelCode(jbooking.getInt("MotelId"));
                                activeBooking.setMotelName(jbooking.getString("MotelName"));
                                activeBooking.setRoomTypeCode(jbooking.getInt("RoomTypeId"));
                                activeBooking.setRoomTypeName(jbooking.getString("RoomTypeName"));
                                try {
                                    activeBooking.setBookingType(jbooking.getString("BookingType"));
                                } catch (JSONException e) {
                                    activeBooking.setBookingType("express");
                                }
                                activeBooking.setHours(jbooking.getInt("Hours"));
                                activeBooking.setPrice(jbooking.getInt("Price"));
                                activeBooking.setCode(jbooking.getString("Code"));
                                activeBooking.setCommission(jbooking.getString("Commission"));
                                activeBooking.setBookingTime(jbooking.getString("Time"));
                                activeBooking.setBookingWait(jbooking.getInt("Wait"));

                                activeBooking.setValidThru(jbooking.getString("ValidThru"));
                                activeBooking.setTimeOut(jbooking.getInt("TimeOut"));
                                activeBooking.setState(jbooking.getString("State"));
                                activeBooking.setMessage(jbooking.getString("Message"));

                                Booking_service.this.activeBooking = activeBooking;
                                notificar("getActiveBooking");
                            }else {
                                notificar("getActiveBookingNull");
                            }
                        } else{
                            notificar("getActiveBookingNull");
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

    /**
     * Asks the server for the end time of a stay that begins at start. It reports
     * "getBookingEndTimeOk" with formatedCheckout set, or "getBookingEndTimeNull" on any failure.
     * hours must be non-null, because hours==0 unboxes it.
     */
    public void getBookingEndTime(String currentApi, String userId, String key, String start, Integer hours,String checkOut) {
        Log.d("Booking Service", "getBookingEndTime");

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("key",key));
        params.add(new BasicNameValuePair("user_id",userId));
        params.add(new BasicNameValuePair("start",start));
        params.add(new BasicNameValuePair("hours",hours+""));
        // check_out goes out only for a zero-hour stay. For example, hours 3 posts just key,
        // user_id, start and hours, while hours 0 adds check_out as well.
        if (hours==0){
            params.add(new BasicNameValuePair("check_out",checkOut));
        }


        Log.e("PARAMS", currentApi + Constantes.getBookingEndTime);

        try {
            RestClientv2.getWithUrl("POST",currentApi+Constantes.getBookingEndTime, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String res) {
                    Log.d("Booking Service", "onSuccess");
                    try {
                        JSONObject jobj = new JSONObject(res);
                        // Result is not compared to 1 here; its value is taken as the end time
                        // itself, and only a missing Result goes to the catch.
                        formatedCheckout = jobj.getString("Result");
                        notificar("getBookingEndTimeOk");

                    } catch (JSONException e) {
                        notificar("getBookingEndTimeNull");
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                @Override
                public void onFailure(Response statusCode, Throwable error) {
                    notificar("getBookingEndTimeNull");
                }
            });
        } catch (IOException e) {
            notificar("getBookingEndTimeNull");
        }
    }

    /**
     * Posts the current position for a booking. Every outcome, including failure, is ignored, and
     * no observer is notified.
     */
    public void UpdateBookingLocation(String currentApi, int bookingCode, double lat, double lng, String key, String userId, String userDevice) {
        Log.d("Service", "Update Location");

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_device", userDevice));
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("code", bookingCode + ""));
        params.add(new BasicNameValuePair("lat", lat + ""));
        params.add(new BasicNameValuePair("lng", lng + ""));

        Log.e("PARAMS", currentApi + Constantes.updateBookingLocation);

        try {
            RestClientv2.getWithUrl("POST", currentApi + Constantes.updateBookingLocation, params, new RestClientv2.HttpCallback() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String res) {
                }

                @Override
                public void onFailure(Response statusCode, Throwable error) {

                }
            });
        } catch (IOException e) {

        }
    }

    public void updateBookingDevice(String currentApi, String userId, String userDevice, String key, String code, String device) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_device", userDevice));
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("code", code));
        params.add(new BasicNameValuePair("state", device));
    }

    /**
     * Returns the shared field, which is null until some request sets it. This is the no-argument
     * overload of the request method with the same name.
     */
    public ActiveBooking getActiveBooking() {
        return activeBooking;
    }

    public Booking getBooking() {
        return booking;
    }

    /**
     * Returns the list itself, so changes a caller makes alter what later reads see, until the
     * next getUserBooking replaces it.
     */
    public ArrayList<Booking> getBookings() {
        return bookings;
    }

    public String getFormatedCheckout(){
        return formatedCheckout;
    }
}
