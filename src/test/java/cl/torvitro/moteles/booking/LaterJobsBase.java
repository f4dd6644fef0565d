/*
 * Prepares the app for booking tests by choosing a country, signing a new user up and in against
 * the backend, then fetching each kind of reference data through the app's own service classes and
 * storing every result on the MotelApplication. The first region and first city become the current
 * place, and the region's coordinates become the user's position. Each fetch goes through call,
 * which attaches an Observer, runs the request and polls the main looper until the service
 * notifies, then asserts the notification string. load must run first because it sets app, realm,
 * user and the BookingService controller that the other helpers rely on. pass drives the main
 * looper and delivers BookingService starts, while office and lastBooking change or read the
 * backend through its control path.
 */
package cl.torvitro.moteles.booking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;


import cl.torvitro.moteles.AppTest;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.data.local.RealmUserRepo;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.data.model.User;
import cl.torvitro.moteles.objeto.Region;
import cl.torvitro.moteles.service.booking.BookingService;
import cl.torvitro.moteles.service.rest.AccountService;
import cl.torvitro.moteles.service.rest.Booking_service;
import cl.torvitro.moteles.service.rest.Ciudades_service;
import cl.torvitro.moteles.service.rest.FiltroPrecio_service;
import cl.torvitro.moteles.service.rest.FiltroServicios_service;
import cl.torvitro.moteles.service.rest.FiltroValoracion_service;
import cl.torvitro.moteles.service.rest.Motel_service;
import cl.torvitro.moteles.service.rest.Offers_service;
import cl.torvitro.moteles.service.rest.Parameters_service;
import cl.torvitro.moteles.service.rest.PreciosPorDia_service;
import cl.torvitro.moteles.service.rest.Precios_service;
import cl.torvitro.moteles.service.rest.Regiones_service;
import cl.torvitro.moteles.service.rest.RoomDescriptions_service;
import cl.torvitro.moteles.service.rest.RoomType_service;
import cl.torvitro.moteles.service.rest.Services_service;
import cl.torvitro.moteles.service.rest.Valoration_service;
import cl.torvitro.moteles.util.Constantes;
import io.realm.Realm;

/**
 * Leaves the app as LoadingActivity would (the country, a signed-in user, the reference data in
 * Realm and the app's fields, the first region and its position), filled by the app's own services
 * against the backend stand-in, and runs BookingService as the system would (bound and started).
 */
public abstract class LaterJobsBase extends AppTest {
    /**
     * Static, so it keeps counting across every test in the JVM; each non-anonymous load
     * increments it, and together with System.nanoTime it keeps each signed-up email distinct.
     */
    private static int users;

    protected MotelApplication app;
    protected Realm realm;
    protected User user;
    /**
     * Created but not started at the end of load; pass hands it each start intent aimed at
     * BookingService.
     */
    private ServiceController<BookingService> bookingService;

    /**
     * Values stored under "country_code" in the app's preferences before the country is read from
     * Realm.
     */
    protected static final int COLOMBIA = 1, CHILE = 2;

    /** Loads the country (CHILE or COLOMBIA) with a new signed-in user. */
    protected void load(int countryCode) {
        load(countryCode, false);
    }

    /** Loads the country with a new user, signed in by email or, if anonymous, as "continue without an account" does. */
    protected void load(int countryCode, boolean anonymous) {
        app = (MotelApplication) RuntimeEnvironment.getApplication();
        prefs().edit().putInt("country_code", countryCode).apply();
        realm = Realm.getDefaultInstance();
        Country country = new RealmCountryRepo(realm).getCountry(true, false);
        // The booking API and the account API both point at the same country address.
        app.setApi(country.getApi());
        app.setAccountApi(country.getApi());
        app.setCurrentCountry(country);
        String api = country.getApi();
        // A null email is what sends signIn down its anonymous branch; otherwise the email is
        // "later", the counter and the nanosecond clock joined together.
        signIn(api, anonymous ? null : "later" + (++users) + System.nanoTime() + "@example.cl");

        // Read only after signIn has set the user and key, so sign-in must come first; every later
        // request reuses these three values.
        String key = app.getKey(), id = app.getUser_2(), device = app.getDevice();
        loadMotels();
        Services_service services = new Services_service();
        // This service yields two lists, each with its own success notification, so call runs
        // twice on the same object.
        call(services, "services_success", () -> services.getServices(realm, api, id, key));
        app.setServices(services.getServices());
        call(services, "motel_services_success", () -> services.getMotelServices(realm, api, id, key));
        app.setMotelServices(services.getMotelServices());
        RoomType_service rooms = new RoomType_service();
        call(rooms, "roomtype", () -> rooms.runService(realm, api, key, id, device));
        RoomDescriptions_service descriptions = new RoomDescriptions_service();
        call(descriptions, "roomdescriptions", () -> descriptions.runService(realm, api, key, id, device));
        app.setRoomTypes(descriptions.getRoomTypes());
        Ciudades_service cities = new Ciudades_service();
        call(cities, "ciudad", () -> cities.runService(realm, api, key, id, device));
        app.setCiudades(cities.getCiudades());
        Parameters_service parameters = new Parameters_service();
        // Parameters and regions send Constantes.apiKey instead of the signed-in user's key.
        call(parameters, "parameter", () -> parameters.runService(api, Constantes.apiKey, id, device));
        app.setParameters(parameters.getParametersArray());
        Precios_service prices = new Precios_service();
        call(prices, "precios", () -> prices.runService(realm, api, key, id, device));
        app.setPrecios(prices.getPrecios());
        PreciosPorDia_service dayPrices = new PreciosPorDia_service();
        // Day prices are requested with an empty string and two zeros for their extra arguments.
        call(dayPrices, "preciospordia", () -> dayPrices.runService(realm, api, "", 0, 0, key, id, device));
        app.setPreciosPorDia(dayPrices.getPreciosPorDia());
        Offers_service offers = new Offers_service();
        call(offers, "offers", () -> offers.runService(realm, api, key, id, device));
        app.setOffers(offers.getOffers());
        FiltroPrecio_service byPrice = new FiltroPrecio_service();
        call(byPrice, "filtro_precio", () -> byPrice.runService(realm, api, key, id, device));
        app.setFiltro_precio(byPrice.getFiltro());
        FiltroValoracion_service byRating = new FiltroValoracion_service();
        call(byRating, "filtro_valoracion", () -> byRating.runService(realm, api, key, id, device));
        app.setFiltro_valoraciones(byRating.getFiltro());
        FiltroServicios_service byService = new FiltroServicios_service();
        call(byService, "filtro_servicio", () -> byService.runService(realm, api, key, id, device));
        app.setFiltro_servicios(byService.getFiltro());
        Valoration_service valorations = new Valoration_service();
        call(valorations, "valoraciones", () -> valorations.runService(api, key, id, device));
        app.setValorations(valorations.getValorations());
        Regiones_service regions = new Regiones_service();
        call(regions, "region", () -> regions.runService(realm, api, Constantes.apiKey, id, device));
        app.setRegiones(regions.getRegiones());
        // get(0) throws if the backend returns no regions; the chosen region's latitude and
        // longitude stand in for a GPS fix.
        Region region = app.getRegiones().get(0);
        app.setRegion(region);
        app.setCiudad(app.getCiudades(realm).get(0));
        app.setLatitud(region.getLatitud());
        app.setLongitud(region.getLongitud());
        app.setUbicacion(true);
        // No location provider: the booking screens go straight to the booking, as without GPS.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(false);

        // create() runs the service's onCreate only; onStartCommand happens later, from pass.
        bookingService = bindableBookingService().create();
    }

    /** The motels, with this user's stamps. */
    protected void loadMotels() {
        Motel_service motels = new Motel_service();
        // Reads the API, key and user from app rather than locals, so a test can call it again
        // after load to refresh the motels.
        call(motels, "motel", () -> motels.runService(realm, app.getApi(), app.getKey(), app.getUser_2(), app.getDevice()));
        app.setMoteles(motels.getMotel());
    }

    /** Signs up and in as the sign-up and sign-in screens do, storing the user as they do. */
    private void signIn(String api, String email) {
        AccountService account = new AccountService();
        if (email == null) {
            // The anonymous path skips sign-up and expects only "sign_in_success"; the email path
            // must see both notifications in turn, or call fails the test.
            call(account, "sign_in_success", () -> account.signIn(api, "anonymous", "", "", "", "", "15", "1.0", app.getDevice(), "", ""));
        } else {
            call(account, "sign_up_success", () -> account.signUp(api, "Ana Prueba", email, "clave123", "15", "1.0", "", "", app.getDevice()));
            call(account, "sign_in_success", () -> account.signIn(api, "email", "", email, "clave123", "", "15", "1.0", app.getDevice(), "", ""));
        }
        user = account.getUser();
        // The user is kept in three places: the preferences under these keys, Realm through
        // RealmUserRepo, and the app's user id and key fields.
        prefs().edit().putInt("user_id", user.getId()).putString("user_key", user.getKey())
                .putString("user_name", user.getName()).putString("user_email", user.getEmail())
                .putString("user_phone", user.getPhone()).putString("user_type", user.getType()).apply();
        new RealmUserRepo(realm).save(user);
        app.setUser(String.valueOf(user.getId()));
        app.setKey(user.getKey());
    }

    /** A stay booked now through the app's booking request, then set by the office to state; its code. */
    protected String stay(int motel, int roomType, int rate, int hours, int price, String state) throws Exception {
        Booking_service bookings = new Booking_service();
        call(bookings, "booking", () -> bookings.AddBooking(app.getApi(), motel, roomType, rate, hours, price, "express", app.getDevice(),
                "1.0", app.getLatitud(), app.getLongitud(), app.getKey(), app.getUser_2(), "+56987654321", user.getEmail(), 0, 0, "",
                user.getName(), "", "", ""));
        // The booking service keeps the booking it just created; its code is then used to set the
        // booking's state on the backend.
        String code = bookings.getActiveBooking().getCode();
        // For example, code 1001 and state "active" send "booking?code=1001&state=active".
        office("booking?code=" + code + "&state=" + state);
        return code;
    }

    protected SharedPreferences prefs() {
        // Preferences file named after the package, private mode.
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Runs a request of one of the app's services and waits for its notification. */
    protected static void call(Observable service, String expected, Runnable request) {
        // Collects every notification the service sends; only the first one is compared.
        final List<Object> got = new ArrayList<>();
        Observer observer = (o, arg) -> got.add(arg);
        service.addObserver(observer);
        request.run();
        // A ten-second real-time deadline; settle(10) between checks lets main-looper callbacks
        // that finish the request run.
        long end = System.currentTimeMillis() + 10000;
        while (got.isEmpty() && System.currentTimeMillis() < end) {
            settle(10);
        }
        service.deleteObserver(observer);
        // A timeout compares against null, and a different notification, for example an error
        // string, fails with both values shown.
        assertEquals(expected, got.isEmpty() ? null : got.get(0));
    }

    /**
     * Lets millis of real time pass with the app's clock running 5 times as fast; main-looper
     * tasks run one at a time, and a start of BookingService reaches its onStartCommand as soon as
     * the task that asked for it ends, as the system would deliver it.
     */
    protected void pass(long millis) {
        // Runs main-looper tasks one at a time rather than all at once, so a start request is
        // delivered before the next task runs.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + millis;
        do {
            while (!main.isIdle()) {
                main.runOneTask();
                Intent started;
                // Drains every pending started-service intent after each task; intents for other
                // services are taken and dropped.
                while ((started = shadowOf(app).getNextStartedService()) != null) {
                    if (started.getComponent().getClassName().equals(BookingService.class.getName())) {
                        // Flags 0 and start id 1 on every delivery.
                        bookingService.withIntent(started).startCommand(0, 1);
                    }
                }
            }
            // Each round moves the app clock 100 ms and sleeps 20 ms of real time, hence five
            // times as fast; pass(1000) makes about 50 rounds, roughly 5000 ms of app time, fewer
            // when tasks take real time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** A control request to the stand-in (the motel office's part), e.g. "booking?code=1001&state=active". */
    protected static JSONObject office(String request) throws Exception {
        // backend comes from AppTest; the "\\A" delimiter makes Scanner return the whole body as
        // one token, and an empty body throws NoSuchElementException.
        try (InputStream in = new URL(backend.baseUrl() + "control/" + request).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** The stand-in's record of this user's latest booking in the country. */
    protected JSONObject lastBooking(String country) throws Exception {
        // Walks the bookings in array order and keeps overwriting, so the last one matching this
        // user's id wins; returns null when none match.
        JSONArray all = office("state").getJSONObject("Countries").getJSONObject(country).getJSONArray("Bookings");
        JSONObject last = null;
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("UserId") == user.getId()) {
                last = all.getJSONObject(i);
            }
        }
        return last;
    }
}
