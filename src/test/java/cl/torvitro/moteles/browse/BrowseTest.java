/*
 * Leaves the state that the browse tests start from, and gives them helpers to drive screens and
 * read what those screens show. Subclasses call prepareData at the start of each test. It works in
 * a fixed order: the country first, since its api is the base for every request; then the user,
 * since each later request carries the user's key and id; then the catalogue, one service after
 * another. await makes each asynchronous service call blocking by observing the service and
 * polling until it notifies. The BookingService controller is the state shared between prepareData
 * and the @After method that destroys it.
 */
package cl.torvitro.moteles.browse;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;


import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import cl.torvitro.moteles.AppTest;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.data.local.RealmUserRepo;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.data.model.User;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.Region;
import cl.torvitro.moteles.service.booking.BookingService;
import cl.torvitro.moteles.service.rest.AccountService;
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
import cl.torvitro.moteles.util.Constantes;
import io.realm.Realm;

/**
 * Leaves what sign-in and LoadingActivity would have left, without running the start-up screens:
 * Chile active, the demo user signed in (prefs and Realm as SignInActivity leaves them), the Realm
 * rows that the app's own services write from the stand-in's answers (called as LoadingActivity
 * calls them), the Región Metropolitana as region and a position in Santiago (location granted).
 * BookingService, which every screen binds, is bound as the system would bind it.
 */
public abstract class BrowseTest extends AppTest {
    /**
     * The Robolectric application cast to the app's own class; it stays null until prepareData
     * runs.
     */
    protected MotelApplication app;
    /**
     * Default Realm instance opened by prepareData and handed to every repo and service.
     * Subclasses use it for lookups and for their own write transactions.
     */
    protected Realm realm;
    /**
     * Stays null in tests that never call prepareData, which is why stopBookingService checks it
     * first.
     */
    private ServiceController<BookingService> bookingService;

    protected void prepareData() {
        app = (MotelApplication) RuntimeEnvironment.getApplication();
        // Prefs file named after the package, in mode 0 (private). Each write below uses commit()
        // rather than apply(), so the values are on disk before the next line reads them.
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
        prefs.edit().putInt("country_code", 2).commit();
        realm = Realm.getDefaultInstance();
        // This country's api is the base that every request below is sent to.
        Country country = new RealmCountryRepo(realm).getCountry(true, true);
        app.setApi(country.getApi());
        app.setCurrentCountry(country);

        final AccountService account = new AccountService();
        // The observer is added before signIn runs, so a notification sent synchronously is still
        // caught. Any notification other than "sign_in_success" fails the test here, before
        // anything reads the user.
        await(account, "sign_in_success", () -> account.signIn(country.getApi(), "email", "", "demo@example.cl", "demo1234", "",
                app.getOs_version(), app.getApp_version(), app.getDevice(), app.getAnalytics(), app.getAdvertisingId()));
        User user = account.getUser();
        prefs.edit().putInt("user_id", user.getId()).putString("user_key", user.getKey())
                .putString("user_name", user.getName()).putString("user_email", user.getEmail())
                .putString("user_type", user.getType()).commit();
        new RealmUserRepo(realm).save(user);
        // setUser takes a String, so the int id is joined with "" (for example, 7 becomes "7").
        app.setUser(user.getId() + "");
        app.setKey(user.getKey());

        // Read once, after setUser and setKey above, and captured by every request lambda below,
        // so all the calls send the same values.
        String api = country.getApi(), key = app.getKey(), id = app.getUser_2(), device = app.getDevice();
        Motel_service motels = new Motel_service();
        // Each service is awaited before the next one starts, so its rows are in Realm before any
        // later call runs. The string is the notification that service sends on success; any other
        // notification fails the test.
        await(motels, "motel", () -> motels.runService(realm, api, key, id, device));
        Services_service services = new Services_service();
        await(services, "services_success", () -> services.getServices(realm, api, id, key));
        await(services, "motel_services_success", () -> services.getMotelServices(realm, api, id, key));
        RoomType_service rooms = new RoomType_service();
        await(rooms, "roomtype", () -> rooms.runService(realm, api, key, id, device));
        RoomDescriptions_service descriptions = new RoomDescriptions_service();
        await(descriptions, "roomdescriptions", () -> descriptions.runService(realm, api, key, id, device));
        Ciudades_service cities = new Ciudades_service();
        await(cities, "ciudad", () -> cities.runService(realm, api, key, id, device));
        Parameters_service parameters = new Parameters_service();
        // Parameters and regions are requested with Constantes.apiKey instead of the user's key.
        // No Realm is passed for parameters: the result is read from the service and kept on the
        // app.
        await(parameters, "parameter", () -> parameters.runService(api, Constantes.apiKey, id, device));
        app.setParameters(parameters.getParametersArray());
        Precios_service prices = new Precios_service();
        await(prices, "precios", () -> prices.runService(realm, api, key, id, device));
        PreciosPorDia_service dayPrices = new PreciosPorDia_service();
        await(dayPrices, "preciospordia", () -> dayPrices.runService(realm, api, "", 0, 0, key, id, device));
        Offers_service offers = new Offers_service();
        await(offers, "offers", () -> offers.runService(realm, api, key, id, device));
        FiltroPrecio_service priceFilters = new FiltroPrecio_service();
        await(priceFilters, "filtro_precio", () -> priceFilters.runService(realm, api, key, id, device));
        FiltroValoracion_service ratingFilters = new FiltroValoracion_service();
        await(ratingFilters, "filtro_valoracion", () -> ratingFilters.runService(realm, api, key, id, device));
        FiltroServicios_service serviceFilters = new FiltroServicios_service();
        await(serviceFilters, "filtro_servicio", () -> serviceFilters.runService(realm, api, key, id, device));
        Regiones_service regions = new Regiones_service();
        await(regions, "region", () -> regions.runService(realm, api, Constantes.apiKey, id, device));

        // The region is built by hand here rather than read from the stored rows; only its code
        // and name are set.
        Region metropolitana = new Region();
        metropolitana.setCode(13);
        metropolitana.setName("Región Metropolitana");
        app.setRegion(metropolitana);
        app.setLatitud(-33.4372);
        app.setLongitud(-70.6506);
        // Granted on the shadow application, so permission checks for either location permission
        // pass on every screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        // create() runs the service's onCreate. The controller is kept so the @After method can
        // destroy it.
        bookingService = bindableBookingService().create();
    }

    /**
     * Runs after every test, including tests that never bound the service.
     */
    @After
    public void stopBookingService() {
        if (bookingService != null) {
            bookingService.destroy();
        }
    }

    /** Lays a list out tall enough to draw all its rows, as scrolling through it would. */
    protected static void drawRows(ListView list) {
        // EXACTLY specs force a 480 by 4000 pixel size whatever the list's layout params say. The
        // layout call then lets the ListView build child views for as many rows as fit in 4000
        // pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /** The codes of the motels, in their order. */
    protected static List<Integer> codes(List<Motel> motels) {
        List<Integer> codes = new ArrayList<>();
        for (Motel motel : motels) {
            codes.add(motel.getCode());
        }
        return codes;
    }

    /** The codes of the motels that a list shows, in its order. */
    protected static List<Integer> codes(ListView list) {
        List<Motel> motels = new ArrayList<>();
        // Each adapter item is cast to Motel; an adapter holding anything else ends the test with
        // a ClassCastException.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            motels.add((Motel) list.getAdapter().getItem(i));
        }
        return codes(motels);
    }

    /** The activity that the screen started last, checked to be of the given class. */
    protected static Intent started(Activity from, Class<?> expected) {
        // Robolectric returns the oldest started intent not yet taken and removes it from the
        // queue. If nothing was started it returns null, and the next line fails with a
        // NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Runs a request of a service and waits for its notification, which must be the expected one. */
    protected static void await(Observable service, String expected, Runnable request) {
        // A one-element array lets the lambda store the result, because captured locals must be
        // effectively final.
        final String[] got = new String[1];
        // Each notification overwrites got[0]. The loop stops at the first non-null value it sees,
        // so a later notification can still replace it before that check runs.
        Observer observer = (o, data) -> got[0] = (String) data;
        service.addObserver(observer);
        request.run();
        // Ten-second deadline. If it passes with no notification, got[0] stays null and the
        // assertion below reports null against the expected name.
        long end = System.currentTimeMillis() + 10000;
        while (got[0] == null && System.currentTimeMillis() < end) {
            settle(20);
        }
        // Removed before the assertion, so the observer is not left on the service when the
        // assertion fails.
        service.deleteObserver(observer);
        assertEquals(expected, got[0]);
    }
}
