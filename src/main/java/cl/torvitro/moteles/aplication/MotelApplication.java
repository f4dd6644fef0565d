/*
 * Starts the process-wide services when the app launches and then serves as a shared store that
 * screens reach through the static instance. onCreate runs first: it prepares Realm with a default
 * configuration and seed rows for two countries, sets up Firebase messaging, loads fonts and
 * records version and device data. After that there are three kinds of state. The query helpers
 * take a Realm the caller opened, read rows and return lists that hold either detached copies
 * built through setters or the managed rows themselves. Several getters and setters persist values
 * in the SharedPreferences file named after the package and cache them in fields. Plain fields
 * hold session-only values. Most query helpers open and commit their own write transaction, so the
 * caller must not already be inside one on the same Realm.
 */
package cl.torvitro.moteles.aplication;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.data.model.MotelService;
import cl.torvitro.moteles.data.model.RoomService;
import cl.torvitro.moteles.data.model.Service;
import cl.torvitro.moteles.objeto.ActiveBooking;
import cl.torvitro.moteles.objeto.Booking;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Filtro;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.MotelTag;
import cl.torvitro.moteles.objeto.Offers;
import cl.torvitro.moteles.objeto.ParameterItem;
import cl.torvitro.moteles.objeto.Parameters;
import cl.torvitro.moteles.objeto.Precio;
import cl.torvitro.moteles.objeto.PrecioPorDia;
import cl.torvitro.moteles.objeto.Region;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.objeto.Valoration;
import cl.torvitro.moteles.util.Constantes;

import com.bumptech.glide.request.target.ViewTarget;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MotelApplication extends MultiDexApplication {

    private final String TAG = "MotelApplication";
    private static final String KEY_APP_CRASHED = "KEY_APP_CRASHED";

    private Booking booking;
    private ActiveBooking activeBooking;
    /**
     * Held only in memory through setCurrentCountry and getCurrentCountry, so it is null after
     * each process start until something sets it again.
     */
    private Country current_country;
    /**
     * Lazy cache of the user id as text, filled from the "user_id" int preference by getUser_2.
     * setUser replaces it in memory only.
     */
    private String user;
    /**
     * Lazy cache of the "user_key" preference. setKey replaces it in memory only, so the stored
     * preference wins again after the process restarts.
     */
    private String key;
    private ArrayList<Motel> moteles;
    private ArrayList<Motel> moteles_filtro;
    private ArrayList<RoomType> roomTypes;
    private ArrayList<Precio> precios;
    private ArrayList<PrecioPorDia> preciospordia;

    private Region region;
    private ArrayList<Region> regiones;

    private Ciudad ciudad;
    private ArrayList<Ciudad> ciudades;

    private List<Service> services;
    private List<MotelService> motelServices;

    /**
     * Reassigned by nearly every method. It always points to the same private file named after the
     * package, so the reassignment does not change which data is read.
     */
    private SharedPreferences prefs;
    /**
     * app_version, os_version, device, analytics and advertising_id are filled in onCreate.
     * account_api and api change only through their setters.
     */
    private String account_api,api,analytics,app_version,os_version,device,advertising_id;
    private boolean ubicacion, hasBooking, calificar;

    private ArrayList<Valoration> valorations;
    private ArrayList<Filtro> filtro_precio, filtro_valoraciones, filtro_servicios;
    private ArrayList<Offers> offers;

    /**
     * Zero means "not yet loaded": getCurrentBookingId reads the preference whenever this field is
     * 0.
     */
    private int current_booking_id;
    /**
     * Written by setLatitud and setLongitud, but the getters ignore these fields and parse the
     * stored preference instead.
     */
    private Double latitud, longitud;

    private Parameters parameters;
    private String payment_mode, booking_type;

    private String maxnearmotels;
    private int maxnearzoommotels;

    private Precio price;

    /**
     * Assigned at the start of onCreate, so getInstance returns null for any code that runs before
     * the Application is created.
     */
    public static MotelApplication instance;

    /**
     * Returns a managed row, or null if none exists, and it stays usable only while the given
     * Realm is open. Only the row whose Id is 1 is looked up, so a booking that setBooking stored
     * under another Id is not returned here.
     */
    public ActiveBooking getBooking(Realm realm) {
        return realm.where(ActiveBooking.class).equalTo("Id", 1).findFirst();
    }

    /**
     * Null clears the booking. That path resets its four preference markers and deletes every
     * ActiveBooking row. A non-null booking is inserted, or it updates the stored row with the
     * same primary key. In both cases the in-memory field is left pointing at the argument.
     */
    public void setBooking(Realm realm, ActiveBooking booking) {


        if(booking==null){

            // Resets the pending code to 0 and the three "sent" markers to an empty string, so
            // flags from the old booking cannot carry over to a new one.
            prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("pending_booking_code", 0);
            editor.putString("current_booking_active_sent", "");
            editor.putString("current_booking_conversion_sent", "");
            editor.putString("current_booking_reversal_sent", "");
            editor.apply();

            Log.e("CLEARBOOKING", "Booking null");
            realm.beginTransaction();
            // Deletes all ActiveBooking rows, not only the one with Id 1 that getBooking reads.
            realm.delete(ActiveBooking.class);
            realm.commitTransaction();

        }else{
            Log.e("SETBOOKING", booking.getBooking() +" -- "+ booking.getId());
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(booking);
            realm.commitTransaction();
        }

        this.activeBooking = booking;

    }
    /**
     * Unlike setBooking(null), this deletes the rows only. It leaves the preference markers and
     * the activeBooking field as they were.
     */
    public void removeActiveBooking(Realm realm) {

        realm.beginTransaction();
        realm.delete(ActiveBooking.class);
        realm.commitTransaction();

    }

    /**
     * apply writes to disk in the background, so the field is updated too and getBookingType
     * returns the new value right away, without waiting for the write.
     */
    public void setBookingType(String booking_type){
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("var_booking_type", booking_type);
        editor.apply();
        this.booking_type = booking_type;
    }
    /**
     * Reads the preference only while the field is null. A type that was never set comes back as
     * "". After setBookingType(null), which removes the key, the next call reloads and caches "".
     */
    public String getBookingType() {
        if(this.booking_type == null) {
            prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            this.booking_type = prefs.getString("var_booking_type", "");
        }
        return booking_type;
    }

    /**
     * Follows the same pattern as setBookingType: the value is stored under "var_payment_mode" and
     * cached in the field for immediate reads.
     */
    public void setPaymentMode(String payment_mode){
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("var_payment_mode", payment_mode);
        editor.apply();
        this.payment_mode = payment_mode;
    }
    /**
     * The first call loads the stored value, or "" if there is none. Later calls return the cached
     * field until setPaymentMode changes it.
     */
    public String getPaymentMode() {
        if(this.payment_mode == null) {
            prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            this.payment_mode = prefs.getString("var_payment_mode", "");
        }
        return payment_mode;
    }
    /**
     * The id is stored as an int, so a user with no stored id gets "0" rather than null or "". The
     * text is cached after the first read.
     */
    public String getUser_2() {
        if(this.user == null) {
            prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            this.user = ""+prefs.getInt("user_id", 0);
        }
        return user;
    }
    /**
     * Returns "" when no key was ever stored. A value passed to setKey takes precedence until the
     * process restarts.
     */
    public String getKey() {
        if(this.key == null) {
            prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            this.key = prefs.getString("user_key", "");
        }
        // The key itself is never written to the log
        Log.e("GETKEY", ":" + (this.key == null || this.key.isEmpty() ? "" : "****"));
        return key;
    }
    /**
     * A stored 0 is indistinguishable from "not loaded", so while the id is 0 every call reads the
     * preference again. A nonzero id is read once and cached.
     */
    public int getCurrentBookingId() {
        if(this.current_booking_id == 0) {
            prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            this.current_booking_id = prefs.getInt("current_booking_id", 0);
        }
        return current_booking_id;
    }

    /**
     * Builds a fresh Region from the two preferences on every call and does not read the region
     * field. With nothing stored it returns code 0 and name "".
     */
    public Region getRegion() {
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        Region r = new Region();
        r.setCode(prefs.getInt("app_region_code", 0));
        r.setName(prefs.getString("app_region_name", ""));
        return r;
    }

    /**
     * The region must be non-null, because getCode is called on it. Its code and name are
     * persisted so that getRegion can rebuild it after a restart.
     */
    public void setRegion(Region region) {
        this.region = region;
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("app_region_code", region.getCode());
        editor.putString("app_region_name", region.getName());
        editor.apply();
    }

    /**
     * Returns the managed Filtro rows whose Type is "precios". They are tied to the given Realm
     * and also saved in filtro_precio, which is replaced with a new list on every call. When there
     * are no matching rows the result is an empty list, not null.
     */
    public ArrayList<Filtro> getFiltro_precio(Realm realm) {
        //Precios
        RealmQuery realm_filtro_precios = realm.where(Filtro.class);
        realm_filtro_precios.equalTo("Type", "precios");
        RealmResults<Filtro> results_filtro_precios = realm_filtro_precios.findAll();
        filtro_precio = new ArrayList<>();
        realm.beginTransaction();
        Log.e("FILTROPRECIO", ":" + results_filtro_precios.size());
        for (int i = 0; i < results_filtro_precios.size(); i++) {
            Log.e("FILTRO", results_filtro_precios.get(i).getName() +" -- "+ results_filtro_precios.get(i).getLower() + " < " + results_filtro_precios.get(i).getUpper());
            filtro_precio.add(results_filtro_precios.get(i));
        }
        realm.commitTransaction();
        return filtro_precio;
    }

    /**
     * Works like getFiltro_precio but selects Type "valoraciones" and stores the managed rows in
     * filtro_valoraciones.
     */
    public ArrayList<Filtro> getFiltro_valoraciones(Realm realm) {
        RealmQuery realm_filtro_precios = realm.where(Filtro.class);
        realm_filtro_precios.equalTo("Type", "valoraciones");
        RealmResults<Filtro> results_filtro_precios = realm_filtro_precios.findAll();
        filtro_valoraciones = new ArrayList<>();
        realm.beginTransaction();
        for (int i = 0; i < results_filtro_precios.size(); i++) {
            filtro_valoraciones.add(results_filtro_precios.get(i));
        }
        realm.commitTransaction();
        return filtro_valoraciones;
    }

    /**
     * Works like getFiltro_precio but selects Type "servicios" and stores the managed rows in
     * filtro_servicios.
     */
    public ArrayList<Filtro> getFiltro_servicios(Realm realm) {
        RealmQuery realm_filtro_precios = realm.where(Filtro.class);
        realm_filtro_precios.equalTo("Type", "servicios");
        RealmResults<Filtro> results_filtro_precios = realm_filtro_precios.findAll();
        filtro_servicios = new ArrayList<>();
        realm.beginTransaction();
        for (int i = 0; i < results_filtro_precios.size(); i++) {
            filtro_servicios.add(results_filtro_precios.get(i));
        }
        realm.commitTransaction();
        return filtro_servicios;
    }

    /**
     * Returns the managed Motel rows whose motelHasSuite is true. The query matches the one in
     * getMotelesByIsSuite, so both methods return the same rows.
     */
    public ArrayList<Motel> getMotelesByFiltro(Realm realm, int filtro) {
        RealmQuery realm_moteles = realm.where(Motel.class);
        realm_moteles.equalTo("motelHasSuite", true);
        RealmResults<Motel> results_moteles = realm_moteles.findAll();
        ArrayList<Motel> list = new ArrayList<>();
        realm.beginTransaction();
        for (int i = 0; i < results_moteles.size(); i++) {
            list.add(results_moteles.get(i));
        }
        realm.commitTransaction();
        return list;
    }

    /**
     * The returned rows are managed, so they reflect later writes and become invalid once the
     * caller closes the Realm.
     */
    public ArrayList<Motel> getMotelesByIsSuite(Realm realm) {
        RealmQuery realm_moteles = realm.where(Motel.class);
        realm_moteles.equalTo("motelHasSuite", true);
        RealmResults<Motel> results_moteles = realm_moteles.findAll();
        ArrayList<Motel> list = new ArrayList<>();
        realm.beginTransaction();
        for (int i = 0; i < results_moteles.size(); i++) {
            list.add(results_moteles.get(i));
        }
        realm.commitTransaction();
        return list;
    }

    /**
     * Keeps each motel that has at least one RoomType row with HasOffer true and a Motel value
     * equal to the motel's code. For example, motel 7 with two room types, one on offer, gives a
     * count of 1 and is included. This runs one count query per motel, and the motels returned are
     * managed rows.
     */
    public ArrayList<Motel> getMotelesByPromociones(Realm realm) {
        RealmQuery realm_moteles = realm.where(Motel.class);
        RealmResults<Motel> results_moteles = realm_moteles.findAll();
        ArrayList<Motel> list = new ArrayList<>();

        realm.beginTransaction();
        for (int i = 0; i < results_moteles.size(); i++) {

            RealmQuery realm_room_type = realm.where(RoomType.class);
            realm_room_type.equalTo("HasOffer", true);
            // The RoomType field is "Motel" with a capital M, while Motel itself uses "code".
            // Realm field names are case-sensitive, so these strings must match the model exactly.
            realm_room_type.and().equalTo("Motel", results_moteles.get(i).getCode());
            long count = realm_room_type.count();

            if(count > 0){
                list.add(results_moteles.get(i));
            }

        }
        realm.commitTransaction();
        return list;
    }

    /**
     * Returns detached copies of all offers. Only code, motel, description, start, finish, title
     * and type are copied, and any other Offers field keeps the value its constructor gives it.
     */
    public ArrayList<Offers> getOffers(Realm realm) {

        RealmQuery realm_preciodia = realm.where(Offers.class);
        RealmResults<Offers> results_preciodia = realm_preciodia.findAll();
        ArrayList<Offers> list = new ArrayList<>();
        realm.beginTransaction();
        for (int i = 0; i < results_preciodia.size(); i++) {

            Offers m = new Offers();
            m.setCode(results_preciodia.get(i).getCode());
            m.setMotel(results_preciodia.get(i).getMotel());

            m.setDescription(results_preciodia.get(i).getDescription());
            m.setStart(results_preciodia.get(i).getStart());
            m.setFinish(results_preciodia.get(i).getFinish());
            m.setTitle(results_preciodia.get(i).getTitle());
            m.setType(results_preciodia.get(i).getType());

            list.add(m);
        }
        realm.commitTransaction();
        return list;
    }

    /**
     * Returns detached copies of every Precio, copying 15 fields. The payment mode, method and
     * flow are not copied here; getPreciosByMotelRoom copies them.
     */
    public ArrayList<Precio> getPrecios(Realm realm) {

        RealmQuery realm_precio = realm.where(Precio.class);
        RealmResults<Precio> results_precio = realm_precio.findAll();
        ArrayList<Precio> list = new ArrayList<>();
        realm.beginTransaction();
        for (int i = 0; i < results_precio.size(); i++) {

            Precio m = new Precio();
            m.setCode(results_precio.get(i).getCode());
            m.setMotel(results_precio.get(i).getMotel());
            m.setBookingWait(results_precio.get(i).getBookingWait());
            m.setCheckOut(results_precio.get(i).getCheckOut());
            m.setDiscount(results_precio.get(i).getDiscount());
            m.setStartTime(results_precio.get(i).getStartTime());
            m.setEndTime(results_precio.get(i).getEndTime());
            m.setHours(results_precio.get(i).getHours());
            m.setMotelName(results_precio.get(i).getMotelName());
            m.setOfferDescription(results_precio.get(i).getOfferDescription());
            m.setPrice(results_precio.get(i).getPrice());
            m.setRealPrice(results_precio.get(i).getRealPrice());
            m.setRoomType(results_precio.get(i).getRoomType());
            m.setRoomTypeName(results_precio.get(i).getRoomTypeName());
            m.setStampsDiscount(results_precio.get(i).getStampsDiscount());
            list.add(m);
        }
        realm.commitTransaction();
        return list;
    }

    /**
     * Detached copies of every PrecioPorDia row, with the same 15 fields that getPrecios copies.
     */
    public ArrayList<PrecioPorDia> getPreciosPorDia(Realm realm) {

        RealmQuery realm_preciodia = realm.where(PrecioPorDia.class);
        RealmResults<PrecioPorDia> results_preciodia = realm_preciodia.findAll();
        ArrayList<PrecioPorDia> list = new ArrayList<>();
        realm.beginTransaction();
        for (int i = 0; i < results_preciodia.size(); i++) {

            PrecioPorDia m = new PrecioPorDia();
            m.setCode(results_preciodia.get(i).getCode());
            m.setMotel(results_preciodia.get(i).getMotel());
            m.setBookingWait(results_preciodia.get(i).getBookingWait());
            m.setCheckOut(results_preciodia.get(i).getCheckOut());
            m.setDiscount(results_preciodia.get(i).getDiscount());
            m.setStartTime(results_preciodia.get(i).getStartTime());
            m.setEndTime(results_preciodia.get(i).getEndTime());
            m.setHours(results_preciodia.get(i).getHours());
            m.setMotelName(results_preciodia.get(i).getMotelName());
            m.setOfferDescription(results_preciodia.get(i).getOfferDescription());
            m.setPrice(results_preciodia.get(i).getPrice());
            m.setRealPrice(results_preciodia.get(i).getRealPrice());
            m.setRoomType(results_preciodia.get(i).getRoomType());
            m.setRoomTypeName(results_preciodia.get(i).getRoomTypeName());
            m.setStampsDiscount(results_preciodia.get(i).getStampsDiscount());
            list.add(m);
        }
        realm.commitTransaction();
        return list;
    }

    /**
     * The two equalTo calls are combined with AND, so only rows that match both the motel and the
     * room type are copied.
     */
    public ArrayList<PrecioPorDia> getPreciosPorDia(Realm realm, int motel, int room_type) {

        RealmQuery realm_preciodia = realm.where(PrecioPorDia.class);
        realm_preciodia.equalTo("Motel", motel);
        realm_preciodia.equalTo("RoomType", room_type);
        RealmResults<PrecioPorDia> results_preciodia = realm_preciodia.findAll();
        ArrayList<PrecioPorDia> list = new ArrayList<>();
        realm.beginTransaction();
        for (int i = 0; i < results_preciodia.size(); i++) {

            PrecioPorDia m = new PrecioPorDia();
            m.setCode(results_preciodia.get(i).getCode());
            m.setMotel(results_preciodia.get(i).getMotel());
            m.setBookingWait(results_preciodia.get(i).getBookingWait());
            m.setCheckOut(results_preciodia.get(i).getCheckOut());
            m.setDiscount(results_preciodia.get(i).getDiscount());
            m.setStartTime(results_preciodia.get(i).getStartTime());
            m.setEndTime(results_preciodia.get(i).getEndTime());
            m.setHours(results_preciodia.get(i).getHours());
            m.setMotelName(results_preciodia.get(i).getMotelName());
            m.setOfferDescription(results_preciodia.get(i).getOfferDescription());
            m.setPrice(results_preciodia.get(i).getPrice());
            m.setRealPrice(results_preciodia.get(i).getRealPrice());
            m.setRoomType(results_preciodia.get(i).getRoomType());
            m.setRoomTypeName(results_preciodia.get(i).getRoomTypeName());
            m.setStampsDiscount(results_preciodia.get(i).getStampsDiscount());
            list.add(m);
        }
        realm.commitTransaction();
        return list;
    }

    /**
     * Filters only by motel, so a motel's prices for all room types come back in Realm result
     * order as detached copies without payment fields.
     */
    public ArrayList<Precio> getPreciosByMotel(Realm realm, int motel) {

        RealmQuery realm_preciodia = realm.where(Precio.class);
        realm_preciodia.equalTo("Motel", motel);
        RealmResults<Precio> results_preciodia = realm_preciodia.findAll();
        ArrayList<Precio> list = new ArrayList<>();
        realm.beginTransaction();
        for (int i = 0; i < results_preciodia.size(); i++) {

            Precio m = new Precio();
            m.setCode(results_preciodia.get(i).getCode());
            m.setMotel(results_preciodia.get(i).getMotel());
            m.setBookingWait(results_preciodia.get(i).getBookingWait());
            m.setCheckOut(results_preciodia.get(i).getCheckOut());
            m.setDiscount(results_preciodia.get(i).getDiscount());
            m.setStartTime(results_preciodia.get(i).getStartTime());
            m.setEndTime(results_preciodia.get(i).getEndTime());
            m.setHours(results_preciodia.get(i).getHours());
            m.setMotelName(results_preciodia.get(i).getMotelName());
            m.setOfferDescription(results_preciodia.get(i).getOfferDescription());
            m.setPrice(results_preciodia.get(i).getPrice());
            m.setRealPrice(results_preciodia.get(i).getRealPrice());
            m.setRoomType(results_preciodia.get(i).getRoomType());
            m.setRoomTypeName(results_preciodia.get(i).getRoomTypeName());
            m.setStampsDiscount(results_preciodia.get(i).getStampsDiscount());
            list.add(m);
        }
        realm.commitTransaction();
        return list;
    }

    /**
     * The only price helper that also copies paymentMode, paymentMethod and paymentFlow, so
     * callers that need the payment flow for a room must use this one.
     */
    public ArrayList<Precio> getPreciosByMotelRoom(Realm realm, int motel, int room_type) {

        RealmQuery realm_preciodia = realm.where(Precio.class);
        realm_preciodia.equalTo("Motel", motel);
        realm_preciodia.equalTo("RoomType", room_type);
        RealmResults<Precio> results_preciodia = realm_preciodia.findAll();
        ArrayList<Precio> list = new ArrayList<>();
        realm.beginTransaction();
        for (int i = 0; i < results_preciodia.size(); i++) {

            Precio m = new Precio();
            m.setCode(results_preciodia.get(i).getCode());
            m.setMotel(results_preciodia.get(i).getMotel());
            m.setBookingWait(results_preciodia.get(i).getBookingWait());
            m.setCheckOut(results_preciodia.get(i).getCheckOut());
            m.setDiscount(results_preciodia.get(i).getDiscount());
            m.setStartTime(results_preciodia.get(i).getStartTime());
            m.setEndTime(results_preciodia.get(i).getEndTime());
            m.setHours(results_preciodia.get(i).getHours());
            m.setMotelName(results_preciodia.get(i).getMotelName());
            m.setOfferDescription(results_preciodia.get(i).getOfferDescription());
            m.setPrice(results_preciodia.get(i).getPrice());
            m.setRealPrice(results_preciodia.get(i).getRealPrice());
            m.setRoomType(results_preciodia.get(i).getRoomType());
            m.setRoomTypeName(results_preciodia.get(i).getRoomTypeName());
            m.setStampsDiscount(results_preciodia.get(i).getStampsDiscount());
            m.setPaymentMode(results_preciodia.get(i).getPaymentMode());
            m.setPaymentMethod(results_preciodia.get(i).getPaymentMethod());
            m.setPaymentFlow(results_preciodia.get(i).getPaymentFlow());
            list.add(m);
        }
        realm.commitTransaction();
        return list;
    }

    /**
     * Each item's name becomes a key in the same preferences file that holds the user, booking and
     * region values, so an item whose name matches one of those keys replaces it. A null list
     * throws, and an empty list changes nothing.
     */
    public void setParameters(ArrayList<ParameterItem> paramet){
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for(int i = 0; i < paramet.size(); i++) {
            editor.putString(paramet.get(i).getName(), paramet.get(i).getValue());
        }
        editor.apply();
    }

    /**
     * Returns "" for a parameter that was never stored.
     */
    public String getParameterString(String parameter) {
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        return prefs.getString(parameter, "");
    }
    /**
     * Values written by setParameters are strings, so reading one of those keys here throws
     * ClassCastException. This only suits keys that were stored with putInt. A missing key gives
     * 0.
     */
    public int getParameterInt(String parameter) {
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        return prefs.getInt(parameter, 0);
    }

    /**
     * Opens and closes its own default Realm, so the regions are copied into new objects first,
     * because managed rows would be invalid after close. It needs the default configuration that
     * onCreate sets.
     */
    public ArrayList<Region> getRegiones() {

        Realm realm = Realm.getDefaultInstance();
        RealmQuery realm_regiones = realm.where(Region.class);
        RealmResults<Region> results_regiones = realm_regiones.findAll();
        ArrayList<Region> list = new ArrayList<>();
        realm.beginTransaction();
        for (int i = 0; i < results_regiones.size(); i++) {
            Region m = new Region();
            m.setCode(results_regiones.get(i).getCode());
            m.setName(results_regiones.get(i).getName());
            m.setCount(results_regiones.get(i).getCount());
            m.setLatitud(results_regiones.get(i).getLatitud());
            m.setLongitud(results_regiones.get(i).getLongitud());
            list.add(m);
        }
        realm.commitTransaction();
        realm.close();

        return list;
    }

    /**
     * SharedPreferences has no double type, so coordinates are kept as text, which preserves full
     * double precision. A missing value parses from "0" to 0.0.
     */
    public Double getLongitud() {
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        return Double.parseDouble(prefs.getString("app_longitud", "0"));
    }

    /**
     * Pass a non-null value: "" + null stores the text "null", and getLongitud's
     * Double.parseDouble throws NumberFormatException on it.
     */
    public void setLongitud(Double longitud) {
        this.longitud = longitud;
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("app_longitud", "" + longitud);
        editor.apply();
    }

    public Double getLatitud() {
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        return Double.parseDouble(prefs.getString("app_latitud", "0"));
    }

    /**
     * Stored as text for the same reason as the longitude, and getLatitud reads it back by
     * parsing.
     */
    public void setLatitud(Double latitud) {
        this.latitud = latitud;
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("app_latitud", "" + latitud);
        editor.apply();
    }

    /**
     * Loaded once in onCreate and shared by all screens. They are null until onCreate has run.
     */
    public Typeface fontHelveticaLT;
    public Typeface fontHelveticaMD;
    public Typeface fontHelveticaBD;
    public FirebaseAnalytics mFirebaseAnalytics;
    public AppEventsLogger fbLogger;


    /**
     * synchronized makes two threads that call at the same moment share a single instance, which
     * is created on the first call and reused after that.
     */
    synchronized public FirebaseAnalytics getFirebaseAnalytics(){
        if(mFirebaseAnalytics == null){
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return mFirebaseAnalytics;
    }

    /**
     * Lazily creates one logger bound to the application context and returns that same instance on
     * later calls.
     */
    synchronized public AppEventsLogger getFacebookLogger(){
        if(fbLogger == null){
            fbLogger = AppEventsLogger.newLogger(this);
        }
        return fbLogger;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else, so code reached from the rest of onCreate can already call
        // getInstance.
        instance = this;

        // Glide must be given this id before it loads any image. It then stores its request in
        // that tag slot, which leaves each view's plain setTag free for app code.
        ViewTarget.setTagId(R.id.glide_tag);

        Log.e("REALM", "CONFIGURATOR");
        // Realm.init must come before building a RealmConfiguration and before any
        // getDefaultInstance call, including the one in getRegiones.
        Realm.init(this);

        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        Log.e("PREFERENCE", "" + prefs.getInt("country_code", 0));

        // Any stored schema that differs from version 24 is deleted rather than migrated. This
        // drops all cached motels, prices and the active booking, and initialData then runs again
        // on the new empty file. Writes on the main thread are allowed because these helpers open
        // write transactions on whatever thread calls them.
        RealmConfiguration config1 = new RealmConfiguration.Builder()
            .schemaVersion(24)
            .deleteRealmIfMigrationNeeded()
            .allowWritesOnUiThread(true)
            .initialData(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    Country country1 = new Country();
                    country1.setCode(1);
                    country1.setName("Colombia");

                    if(prefs.getInt("country_code", 0) == 1) {
                        country1.setActive(true);
                    } else {
                        country1.setActive(false);
                    }
                    country1.setApi(Constantes.backendUrl("https://co-backend.example/api/v3/"));
                    country1.setAccountApi(Constantes.backendUrl("https://co-backend.example/api/v1/"));
                    country1.setMotelImages(Constantes.backendUrl("https://media-host.example/co/images/motel/"));
                    country1.setServicesImages(Constantes.backendUrl("https://media-host.example/cl/images/service/"));

                    Country country2 = new Country();
                    country2.setCode(2);
                    country2.setName("Chile");

                    if(prefs.getInt("country_code", 0) == 2) {
                        country2.setActive(true);
                    } else {
                        country2.setActive(false);
                    }

                    country2.setApi(Constantes.backendUrl("https://cl-backend.example/v4/"));
                    country2.setAccountApi(Constantes.backendUrl("https://cl-backend.example/v2/"));

                    country2.setMotelImages(Constantes.backendUrl("https://media-host.example/cl/images/motel/"));
                    country2.setServicesImages(Constantes.backendUrl("https://media-host.example/cl/images/service/"));

                    // Inserts both countries, or updates rows already stored with the same primary
                    // key, so running the seed again does not create duplicates.
                    realm.copyToRealmOrUpdate(country1);
                    realm.copyToRealmOrUpdate(country2);
                }
            })
            .build();
        Realm.setDefaultConfiguration(config1);

        // Firebase must be initialized before FirebaseMessaging.getInstance. Subscribing to a
        // topic named after the device's Android ID means messages sent to that topic reach only
        // devices subscribed under that ID.
        final String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
        FirebaseApp.initializeApp(getApplicationContext());
        FirebaseMessaging.getInstance().subscribeToTopic(android_id);

        fontHelveticaLT = ResourcesCompat.getFont(this, R.font.helvetica_neueltstd_lt);
        fontHelveticaMD = ResourcesCompat.getFont(this, R.font.helvetica_neueltstd_md);
        fontHelveticaBD = ResourcesCompat.getFont(this, R.font.helvetica_neueltstd_bd);

        // Every process start begins with no booking flagged, whatever happened in the previous
        // run.
        this.hasBooking = false;

        // Only getPackageInfo can throw here. If it does, the exception goes to Crashlytics and
        // none of the setters below run, so app_version, os_version and device stay null.
        try {

            String appversion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            String deviceid = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            String osversion = Build.VERSION.RELEASE;

            this.setApp_version(appversion);
            this.setOs_version(osversion);
            this.setDevice(deviceid);
            // Both start empty here. Nothing in onCreate fills them with real values.
            this.setAnalytics("");
            this.setAdvertisingId("");

        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Notification channels exist only on Android 8.0 (API 26) and later, so older devices skip
     * this. Calling it again with the same channel id does not create a second channel.
     */
    public void createChannelIfNeeded() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("canal_motelnow", "Posada App", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Este canal est\u00e1 destinado para recibir notificaciones de mensajes provenientes de la aplicaci\u00f3n Posada App");
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Returns the managed Motel whose "code" matches, or null. The transaction wraps only the
     * read, and the row stays valid only while the caller's Realm is open.
     */
    public Motel getMotel(Realm realm, int motel) {

        realm.beginTransaction();
        Motel m = realm.where(Motel.class).equalTo("code", motel).findFirst();
        realm.commitTransaction();

        return m;
    }

    /**
     * Returns detached copies of all motels with 26 fields copied, so the list can be used after
     * the Realm closes. Fields not copied here, such as the tag string, keep the Motel
     * constructor's values.
     */
    public ArrayList<Motel> getMoteles(Realm realm) {

        RealmQuery realm_moteles = realm.where(Motel.class);
        RealmResults<Motel> results_moteles = realm_moteles.findAll();
        ArrayList<Motel> list = new ArrayList<>();
        realm.beginTransaction();
        for (int i = 0; i < results_moteles.size(); i++) {
            Motel m = new Motel();
            m.setCode(results_moteles.get(i).getCode());
            m.setRegion(results_moteles.get(i).getRegion());
            m.setLocality(results_moteles.get(i).getLocality());
            m.setName(results_moteles.get(i).getName());
            m.setAddress(results_moteles.get(i).getAddress());
            m.setDescription(results_moteles.get(i).getDescription());
            m.setPhone(results_moteles.get(i).getPhone());
            m.setBookingPhone(results_moteles.get(i).getBookingPhone());
            m.setLatitud(results_moteles.get(i).getLatitud());
            m.setLongitud(results_moteles.get(i).getLongitud());
            m.setFeatured(results_moteles.get(i).getFeatured());
            m.setListingPriority(results_moteles.get(i).getListingPriority());
            m.setPerformanceTier(results_moteles.get(i).getPerformanceTier());
            m.setComments(results_moteles.get(i).getComments());
            m.setValorations(results_moteles.get(i).getValorations());
            m.setRating(results_moteles.get(i).getRating());
            m.setBookingType(results_moteles.get(i).getBookingType());
            m.setAllowStamps(results_moteles.get(i).getAllowStamps());
            m.setBookingAnticipationHours(results_moteles.get(i).getBookingAnticipationHours());
            m.setStamps(results_moteles.get(i).getStamps());
            m.setStampsDiscount(results_moteles.get(i).getStampsDiscount());
            m.setUpdated(results_moteles.get(i).getUpdated());
            m.setValorationUpdated(results_moteles.get(i).getValorationUpdated());
            m.setMotelHasSuite(results_moteles.get(i).isMotelHasSuite());
            m.setMotelUrlSuite(results_moteles.get(i).getMotelUrlSuite());
            m.setFirstCat(results_moteles.get(i).getFirstCat());
            list.add(m);
        }
        realm.commitTransaction();

        return list;
    }

    /**
     * Copies the same fields as getMoteles plus the express and scheduled booking counts. Home
     * screens that show those counts need this variant.
     */
    public ArrayList<Motel> getMotelesHome(Realm realm) {

        RealmQuery realm_moteles = realm.where(Motel.class);
        RealmResults<Motel> results_moteles = realm_moteles.findAll();
        ArrayList<Motel> list = new ArrayList<>();
        realm.beginTransaction();
        for (int i = 0; i < results_moteles.size(); i++) {

            Motel m = new Motel();
            m.setCode(results_moteles.get(i).getCode());
            m.setRegion(results_moteles.get(i).getRegion());
            m.setLocality(results_moteles.get(i).getLocality());
            m.setName(results_moteles.get(i).getName());
            m.setAddress(results_moteles.get(i).getAddress());
            m.setDescription(results_moteles.get(i).getDescription());
            m.setPhone(results_moteles.get(i).getPhone());
            m.setBookingPhone(results_moteles.get(i).getBookingPhone());
            m.setLatitud(results_moteles.get(i).getLatitud());
            m.setLongitud(results_moteles.get(i).getLongitud());
            m.setFeatured(results_moteles.get(i).getFeatured());
            m.setListingPriority(results_moteles.get(i).getListingPriority());
            m.setPerformanceTier(results_moteles.get(i).getPerformanceTier());
            m.setComments(results_moteles.get(i).getComments());
            m.setValorations(results_moteles.get(i).getValorations());
            m.setRating(results_moteles.get(i).getRating());
            m.setBookingType(results_moteles.get(i).getBookingType());
            m.setAllowStamps(results_moteles.get(i).getAllowStamps());
            m.setBookingAnticipationHours(results_moteles.get(i).getBookingAnticipationHours());
            m.setStamps(results_moteles.get(i).getStamps());
            m.setStampsDiscount(results_moteles.get(i).getStampsDiscount());
            m.setUpdated(results_moteles.get(i).getUpdated());
            m.setValorationUpdated(results_moteles.get(i).getValorationUpdated());
            m.setMotelHasSuite(results_moteles.get(i).isMotelHasSuite());
            m.setMotelUrlSuite(results_moteles.get(i).getMotelUrlSuite());
            m.setFirstCat(results_moteles.get(i).getFirstCat());
            m.setExpressBookings(results_moteles.get(i).getExpressBookings());
            m.setScheduledBookings(results_moteles.get(i).getScheduledBookings());
            list.add(m);
        }
        realm.commitTransaction();
        return list;
    }

    /**
     * Detached copies of every room type with 14 fields, including the images value as returned by
     * the getter.
     */
    public ArrayList<RoomType> getRoomTypes(Realm realm) {

        RealmQuery realm_roomtypes = realm.where(RoomType.class);
        RealmResults<RoomType> results_roomtypes = realm_roomtypes.findAll();
        ArrayList<RoomType> list = new ArrayList<>();
        realm.beginTransaction();
        for (int i = 0; i < results_roomtypes.size(); i++) {

            RoomType r = new RoomType();
            r.setMotel(results_roomtypes.get(i).getMotel());
            r.setCode(results_roomtypes.get(i).getCode());
            r.setName(results_roomtypes.get(i).getName());
            r.setRoomTypeDescriptionId(results_roomtypes.get(i).getRoomTypeDescriptionId());
            r.setDescription(results_roomtypes.get(i).getDescription());
            r.setDiscount(results_roomtypes.get(i).getDiscount());
            r.setHasAvailability(results_roomtypes.get(i).isHasAvailability());
            r.setHasOffer(results_roomtypes.get(i).isHasOffer());
            r.setHours(results_roomtypes.get(i).getHours());
            r.setImages(results_roomtypes.get(i).getImages());
            r.setOfferId(results_roomtypes.get(i).getOfferId());
            r.setPrice(results_roomtypes.get(i).getPrice());
            r.setRealPrice(results_roomtypes.get(i).getRealPrice());
            r.setRooms(results_roomtypes.get(i).getRooms());
            list.add(r);
        }
        realm.commitTransaction();
        return list;
    }

    /**
     * orden 1 sorts the copies by ascending price and any other value keeps Realm's order. For
     * example, prices 30000 and 25000 give compare = 5000 > 0, so 25000 comes first. The sort runs
     * on the detached list, so it does not touch stored rows.
     */
    public ArrayList<RoomType> getRoomTypesByMotel(Realm realm, int motel, int orden) {

        RealmQuery realm_moteles = realm.where(RoomType.class);
        realm_moteles.equalTo("Motel", motel);
        RealmResults<RoomType> results_moteles = realm_moteles.findAll();
        ArrayList<RoomType> list = new ArrayList<>();
        realm.beginTransaction();
        for (int i = 0; i < results_moteles.size(); i++) {
            RoomType r = new RoomType();
            r.setMotel(results_moteles.get(i).getMotel());
            r.setCode(results_moteles.get(i).getCode());
            r.setName(results_moteles.get(i).getName());
            r.setRoomTypeDescriptionId(results_moteles.get(i).getRoomTypeDescriptionId());
            r.setDescription(results_moteles.get(i).getDescription());
            r.setDiscount(results_moteles.get(i).getDiscount());
            r.setHasAvailability(results_moteles.get(i).isHasAvailability());
            r.setHasOffer(results_moteles.get(i).isHasOffer());
            r.setHours(results_moteles.get(i).getHours());
            r.setImages(results_moteles.get(i).getImages());
            r.setOfferId(results_moteles.get(i).getOfferId());
            r.setPrice(results_moteles.get(i).getPrice());
            r.setRealPrice(results_moteles.get(i).getRealPrice());
            r.setRooms(results_moteles.get(i).getRooms());

            list.add(r);
            Log.e("ROOMTYPES", results_moteles.get(i).getName() + " -- " + results_moteles.get(i).getPrice() +" -- "+ results_moteles.get(i).getRealPrice());
        }

        if(orden == 1){
            Collections.sort(list, new Comparator<RoomType>() {
                @Override
                public int compare(RoomType o1, RoomType o2) {
                    return o1.getPrice() - o2.getPrice();
                }
            });
        }

        realm.commitTransaction();

        return list;
    }

    /**
     * Returns detached copies of the link rows whose roomId is id. Each copy holds only tempId,
     * roomId and serviceId, and the Service rows themselves are not loaded.
     */
    public ArrayList<RoomService> getRoomServicesByRoomTypeId(Realm realm, int id) {

        RealmQuery realm_roomservices = realm.where(RoomService.class);
        realm_roomservices.equalTo("roomId", id);
        RealmResults<RoomService> results_roomservices = realm_roomservices.findAll();
        ArrayList<RoomService> list = new ArrayList<>();
        realm.beginTransaction();
        for (int i = 0; i < results_roomservices.size(); i++) {

            RoomService s = new RoomService();
            s.setTempId(results_roomservices.get(i).getTempId());
            s.setRoomId(results_roomservices.get(i).getRoomId());
            s.setServiceId(results_roomservices.get(i).getServiceId());
            list.add(s);
        }
        realm.commitTransaction();
        return list;
    }

    /**
     * Returns managed Service rows, one per RoomService link whose service is stored locally, so a
     * service linked twice appears twice.
     */
    public ArrayList<Service> getServicesByRoomTypeId(Realm realm, int id) {

        RealmQuery realm_roomservices = realm.where(RoomService.class);
        realm_roomservices.equalTo("roomId", id);
        RealmResults<RoomService> results_roomservices = realm_roomservices.findAll();
        ArrayList<Service> list = new ArrayList<>();
        realm.beginTransaction();
        for (int i = 0; i < results_roomservices.size(); i++) {

            Log.e("RoomService", results_roomservices.get(i).getRoomId() +" --- "+ results_roomservices.get(i).getServiceId());

            // One findFirst per link, so if several Service rows shared the same id only the first
            // would be returned.
            RealmQuery<Service> realm_services = realm.where(Service.class);
            realm_services.equalTo("id", results_roomservices.get(i).getServiceId());
            Service s = realm_services.findFirst();
            if (s == null) {
                continue;
            }

            Log.e("Service", s.getName() +" --- "+ s.getImage());

            list.add(s);
        }
        realm.commitTransaction();
        return list;
    }

    /**
     * Returns the managed tag rows whose lowercase "motel" field equals the code. An empty list
     * means the motel has no tag rows.
     */
    public ArrayList<MotelTag> getMotelTagsByMotel(Realm realm, int motel) {
        Log.e("getMotelTagsByMotel", "MOTEL " + motel);
        RealmQuery realm_category = realm.where(MotelTag.class);
        realm_category.equalTo("motel", motel);
        RealmResults<MotelTag> results_category = realm_category.findAll();
        ArrayList<MotelTag> list = new ArrayList<>();

        realm.beginTransaction();
        for (int i = 0; i < results_category.size(); i++) {
            Log.e("getMotelTagsByMotel", results_category.get(i).getMotel() +":"+ results_category.get(i).getPlatform());

            list.add(results_category.get(i));
        }
        realm.commitTransaction();

        return list;
    }

    /**
     * Counts tag rows for the motel whose platform equals tag and falls back to tag2 only when
     * that count is 0. For example, if motel 5 has one row with platform "a", then tag "b" and
     * tag2 "a" give 0 and then 1, so the result is 1. The two counts are never added together.
     */
    public long findTagInMotel(Realm realm, int motel, String tag, String tag2) {

        RealmResults<MotelTag> result_test = realm.where(MotelTag.class).findAll();

        RealmQuery realm_category = realm.where(MotelTag.class);
        realm_category.equalTo("motel", motel);
        realm_category.and().equalTo("platform", tag);
        long count = realm_category.count();
        if(count == 0){
            RealmQuery realm_category2 = realm.where(MotelTag.class);
            realm_category2.equalTo("motel", motel);
            realm_category2.and().equalTo("platform", tag2);
            long count2 = realm_category2.count();
            return count2;
        }

        return count;
    }

    /**
     * Matches against the motel's own ";"-separated tag string and ignores MotelTag rows. Each
     * piece and the category are trimmed and compared exactly, with case counting, so "spa;
     * jacuzzi" matches "jacuzzi". A null category throws at trim. The results are managed rows.
     */
    public ArrayList<Motel> getMotelesByCategoria(Realm realm, String category) {

        RealmQuery realm_moteles = realm.where(Motel.class);
        RealmResults<Motel> results_moteles = realm_moteles.findAll();
        ArrayList<Motel> list = new ArrayList<>();

        realm.beginTransaction();
        for (int i = 0; i < results_moteles.size(); i++) {
            Motel m = results_moteles.get(i);

            // Motels without tags cannot match any category
            if (m.getMotelTags() == null) {
                continue;
            }

            String[] MotelTags = m.getMotelTags().split(";");

            for (int y = 0; y < MotelTags.length; y++) {
                String clean = MotelTags[y].trim();
                if(clean.equals(category.trim())) {
                    list.add(m);
                    // break adds a motel once even if its string lists the same tag twice.
                    break;
                }
            }
        }
        realm.commitTransaction();

        return list;
    }

    /**
     * Limits the search to motels whose region equals region.getCode(). For each motel, its
     * MotelTag rows take precedence, and the ";" string is used only when the motel has none.
     */
    public ArrayList<Motel> getMotelesByRegionByCategoria(Realm realm, Region region, String category) {

        RealmQuery realm_moteles = realm.where(Motel.class);
        realm_moteles.equalTo("region", region.getCode());
        RealmResults<Motel> results_moteles = realm_moteles.findAll();
        ArrayList<Motel> list = new ArrayList<>();

        realm.beginTransaction();
        for (int i = 0; i < results_moteles.size(); i++) {
            Motel m = results_moteles.get(i);

            RealmQuery<MotelTag> realm_category = realm.where(MotelTag.class);
            realm_category.equalTo("motel", m.getCode());
            RealmResults<MotelTag> results_category = realm_category.findAll();

            if(results_category.size() > 0){

                for (int y = 0; y < results_category.size(); y++) {
                    String clean = results_category.get(y).getTag().trim();
                    // Only the stored tag is trimmed in this branch, so a category with
                    // surrounding spaces matches here only through the fallback branch, which
                    // trims both sides.
                    if(clean.equals(category)) {
                        list.add(m);
                        break;
                    }
                }
            }else if(m.getMotelTags() != null && !m.getMotelTags().equals("")) {
                String[] MotelTags = m.getMotelTags().split(";");

                for (int y = 0; y < MotelTags.length; y++) {
                    String clean = MotelTags[y].trim();
                    if(clean.equals(category.trim())) {
                        list.add(m);
                        break;
                    }
                }
            }

        }
        realm.commitTransaction();

        return list;
    }

    /**
     * Detached copies of all cities, including region, count and coordinates, so callers may keep
     * them after the Realm closes.
     */
    public ArrayList<Ciudad> getCiudades(Realm realm) {

        RealmQuery realm_ciudades = realm.where(Ciudad.class);
        RealmResults<Ciudad> results_ciudades = realm_ciudades.findAll();
        ArrayList<Ciudad> list = new ArrayList<>();
        realm.beginTransaction();

        for (int i = 0; i < results_ciudades.size(); i++) {

            Ciudad m1 = new Ciudad();
            m1.setCode(results_ciudades.get(i).getCode());
            m1.setName( results_ciudades.get(i).getName() );
            m1.setRegion( results_ciudades.get(i).getRegion() );
            m1.setCount( results_ciudades.get(i).getCount() );
            m1.setLatitud( results_ciudades.get(i).getLatitud() );
            m1.setLongitud( results_ciudades.get(i).getLongitud() );

            list.add(m1);
        }
        realm.commitTransaction();
        return list;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Runs before onCreate, so classes placed in secondary dex files are available to everything
     * onCreate touches. On API 21 and later the platform loads all dex files itself and install
     * does nothing.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Detached copies with only id, name and image set.
     */
    public List<Service> getServices(Realm realm) {
        RealmQuery<Service> realm_services = realm.where(Service.class);
        RealmResults<Service> results_services = realm_services.findAll();
        List<Service> list = new ArrayList<>();

        realm.beginTransaction();
        for (int i = 0; i < results_services.size(); i++) {

            Service m = new Service();
            m.setId(results_services.get(i).getId());
            m.setName(results_services.get(i).getName());
            m.setImage(results_services.get(i).getImage());
            list.add(m);
        }
        realm.commitTransaction();

        return list;
    }

    /**
     * Detached copies of every motel-to-service link, with only the two ids copied.
     */
    public List<MotelService> getMotelServices(Realm realm) {
        RealmQuery<MotelService> realm_motel_services = realm.where(MotelService.class);
        RealmResults<MotelService> results_motel_services = realm_motel_services.findAll();
        List<MotelService> list = new ArrayList<>();

        realm.beginTransaction();
        for (int i = 0; i < results_motel_services.size(); i++) {

            MotelService m = new MotelService();
            m.setMotelId(results_motel_services.get(i).getMotelId());
            m.setServiceId(results_motel_services.get(i).getServiceId());
            list.add(m);
        }

        realm.commitTransaction();
        return list;
    }

    /**
     * Null until onCreate has run for this process.
     */
    public static MotelApplication getInstance() {
        return instance;
    }

    /**
     * Not filled in by onCreate, so it stays null until setAccountApi is called.
     */
    public String getAccountApi() {
        return account_api;
    }

    public String getAdvertisingId() {
        return advertising_id;
    }

    public String getAnalytics() {
        return analytics;
    }

    /**
     * Null until setApi is called. onCreate stores the API address on the seeded countries, not in
     * this field.
     */
    public String getApi() {
        return api;
    }

    public String getApp_version() {
        return app_version;
    }

    public Ciudad getCiudad() {
        return ciudad;
    }

    public Country getCurrentCountry() {
        return current_country;
    }

    public String getDevice() {
        return device;
    }

    public ArrayList<Motel> getMoteles_filtro() {
        return moteles_filtro;
    }

    public String getOs_version() {
        return os_version;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public Precio getPrice() {
        return price;
    }

    public ArrayList<Valoration> getValorations() {
        return valorations;
    }

    /**
     * Reads the same field as getApp_version.
     */
    public String getVersion() {
        return app_version;
    }

    public boolean isCalificar() {
        return calificar;
    }

    public boolean isHasBooking() {
        return hasBooking;
    }

    public boolean isUbicacion() {
        return ubicacion;
    }

    public void setAccountApi(String account_api) {
        this.account_api = account_api;
    }

    public void setAdvertisingId(String advertising_id) {
        this.advertising_id = advertising_id;
    }

    public void setAnalytics(String analytics) {
        this.analytics = analytics;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setCalificar(boolean calificar) {
        this.calificar = calificar;
    }

    public void setCiudad(Ciudad ciudad) {
        this.ciudad = ciudad;
    }

    public void setCiudades(ArrayList<Ciudad> ciudades) { this.ciudades = ciudades; }

    /**
     * Memory only, not persisted. Setting 0 makes the next getCurrentBookingId read the stored
     * preference again.
     */
    public void setCurrentBookingId(int current_booking_id) {
        this.current_booking_id = current_booking_id;
    }

    public void setCurrentCountry(Country country) {
        this.current_country = country;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setFiltro_precio(ArrayList<Filtro> fp) { this.filtro_precio = fp; }

    public void setFiltro_servicios(ArrayList<Filtro> fs) { this.filtro_servicios = fs; }

    public void setFiltro_valoraciones(ArrayList<Filtro> fv) { this.filtro_valoraciones = fv; }

    public void setHasBooking(boolean hasBooking) {
        this.hasBooking = hasBooking;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMotelServices(List<MotelService> motelServices) {
        this.motelServices = motelServices;
    }

    /**
     * setMoteles and setMotelesHome write the same field, so whichever one is called last wins.
     */
    public void setMoteles(ArrayList<Motel> moteles) {
        this.moteles = moteles;
    }

    public void setMotelesHome(ArrayList<Motel> moteles) {
        this.moteles = moteles;
    }

    public void setMoteles_filtro(ArrayList<Motel> moteles_filtro) {
        this.moteles_filtro = moteles_filtro;
    }

    public void setOffers(ArrayList<Offers> offers) {
        this.offers = offers;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public void setPrecios(ArrayList<Precio> precios) {
        this.precios = precios;
    }

    public void setPreciosPorDia(ArrayList<PrecioPorDia> preciosp) {
        this.preciospordia = preciosp;
    }

    public void setPrice(Precio price) {
        this.price = price;
    }

    public void setRegiones(ArrayList<Region> regiones) {
        this.regiones = regiones;
    }

    public void setRoomTypes(ArrayList<RoomType> roomTypes) {
        this.roomTypes = roomTypes;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }

    public void setUbicacion(boolean ubicacion) {
        this.ubicacion = ubicacion;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setValorations(ArrayList<Valoration> valorations) {
        this.valorations = valorations;
    }

    /**
     * Writes the same field as setApp_version and overwrites the version that onCreate read from
     * the package.
     */
    public void setVersion(String version) {
        this.app_version = version;
    }

}
