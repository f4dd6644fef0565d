/*
 * Shared setup and timing helpers for the booking tests. The @Before method fills the protected
 * fields (app, realm, prefs, bookingService) that subclasses use, and @After destroys the service
 * after each test. run advances the main looper by virtual time while also sleeping in real time,
 * so backend requests on other threads can finish; it also hands BookingService any start the app
 * asked for. Service calls are bridged through await, which watches an Observable service for its
 * notification, and office and officeBooking read or change what the backend's office side holds.
 * dialogOf, next, opened and click let tests follow the screens and dialogs the app opens.
 */
package cl.torvitro.moteles.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;


import cl.torvitro.moteles.AppTest;
import cl.torvitro.moteles.activity.BaseActivity;
import cl.torvitro.moteles.activity.InfoRoomActivity;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.data.local.RealmUserRepo;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.data.model.User;
import cl.torvitro.moteles.objeto.ActiveBooking;
import cl.torvitro.moteles.objeto.Region;
import cl.torvitro.moteles.service.booking.BookingService;
import cl.torvitro.moteles.service.rest.AccountService;
import cl.torvitro.moteles.service.rest.Ciudades_service;
import cl.torvitro.moteles.service.rest.Motel_service;
import cl.torvitro.moteles.service.rest.Parameters_service;
import cl.torvitro.moteles.service.rest.Precios_service;
import cl.torvitro.moteles.service.rest.Regiones_service;
import cl.torvitro.moteles.service.rest.RoomDescriptions_service;
import cl.torvitro.moteles.service.rest.RoomType_service;
import cl.torvitro.moteles.util.Util;

import io.realm.Realm;

/**
 * Booking tests start where LoadingActivity leaves the app: Chile chosen, the demo user signed in
 * through the stand-in's sign_in, the reference data in Realm and the preferences filled by the
 * app's own services, a region and a location. BookingService runs as the system would run it:
 * created when a screen first binds it, its start commands delivered after the messages already
 * queued.
 */
public abstract class BookNowTest extends AppTest {
    /** Motel Los Andes, room Estándar (3 h at $18.000, pay at the motel), at -33.4263, -70.6170. */
    protected static final int MOTEL = 1;
    /**
     * The room type id used with MOTEL in bookings and on the room page.
     */
    protected static final int ROOM = 11;

    protected MotelApplication app;
    protected Realm realm;
    protected SharedPreferences prefs;
    /**
     * Created once per test in prepareApp; its start commands come from run and from the tests.
     */
    protected ServiceController<BookingService> bookingService;
    /**
     * A static counter across tests in the same JVM, combined with the current millis to make each
     * test's email unique; the local users below shadows it.
     */
    private static int users;

    @Before
    public void prepareApp() {
        app = (MotelApplication) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // commit rather than apply, so the country code is written before the repository reads it.
        prefs.edit().putInt("country_code", 2).commit();
        realm = Realm.getDefaultInstance();
        Country country = new RealmCountryRepo(realm).getCountry(true, false);
        app.setApi(country.getApi());
        // Bookings and account calls both use the chosen country's API.
        app.setAccountApi(country.getApi());
        app.setCurrentCountry(country);
        final String api = country.getApi();

        // A user of this test's own, so that no other test's booking is theirs.
        final String email = "booknow" + (++users) + "." + System.currentTimeMillis() + "@example.cl";
        final AccountService account = new AccountService();
        // Sign-up must succeed before sign-in with the same email and password; each await fails
        // the test on any other event.
        await(account, "sign_up_success", new Runnable() {
            public void run() {
                account.signUp(api, "Camila Prueba", email, "clave123", app.getOs_version(), app.getApp_version(), "", "", app.getDevice());
            }
        });
        await(account, "sign_in_success", new Runnable() {
            public void run() {
                account.signIn(api, "email", "", email, "clave123", "", app.getOs_version(), app.getApp_version(), app.getDevice(), "", "");
            }
        });
        User user = account.getUser();
        // The preferences mirror the signed-in user field by field.
        prefs.edit().putInt("user_id", user.getId()).putString("user_key", user.getKey()).putString("user_name", user.getName())
                .putString("user_email", user.getEmail()).putString("user_code", user.getCode()).putString("user_phone", user.getPhone())
                .putString("user_password", user.getPassword()).putString("user_type", user.getType()).commit();
        RealmUserRepo users = new RealmUserRepo(realm);
        // Clearing first leaves this test's user as the only stored one.
        users.deleteAll();
        users.save(user);
        app.setUser(String.valueOf(user.getId()));
        app.setKey(user.getKey());
        // Final locals so the anonymous Runnables below can capture them.
        final String key = app.getKey();
        final String id = app.getUser_2();
        final String device = app.getDevice();

        final Motel_service motels = new Motel_service();
        // The reference data is loaded one service at a time, each awaited to its own success
        // event before the next starts.
        await(motels, "motel", new Runnable() {
            public void run() {
                motels.runService(realm, api, key, id, device);
            }
        });
        final RoomType_service rooms = new RoomType_service();
        await(rooms, "roomtype", new Runnable() {
            public void run() {
                rooms.runService(realm, api, key, id, device);
            }
        });
        final RoomDescriptions_service descriptions = new RoomDescriptions_service();
        await(descriptions, "roomdescriptions", new Runnable() {
            public void run() {
                descriptions.runService(realm, api, key, id, device);
            }
        });
        final Ciudades_service cities = new Ciudades_service();
        await(cities, "ciudad", new Runnable() {
            public void run() {
                cities.runService(realm, api, key, id, device);
            }
        });
        final Parameters_service parameters = new Parameters_service();
        await(parameters, "parameter", new Runnable() {
            public void run() {
                // Parameters and regions are called with Constantes.apiKey rather than the user's
                // key.
                parameters.runService(api, cl.torvitro.moteles.util.Constantes.apiKey, id, device);
            }
        });
        // Read only after await, once the parameters have arrived.
        app.setParameters(parameters.getParametersArray());
        final Precios_service prices = new Precios_service();
        await(prices, "precios", new Runnable() {
            public void run() {
                prices.runService(realm, api, key, id, device);
            }
        });
        final Regiones_service regions = new Regiones_service();
        await(regions, "region", new Runnable() {
            public void run() {
                regions.runService(realm, api, cl.torvitro.moteles.util.Constantes.apiKey, id, device);
            }
        });
        // About a kilometre south of the motel: 3 minutes away at the stand-in's 30 km/h.
        Location here = location(-33.4353, -70.6170);
        app.setLatitud(here.getLatitude());
        app.setLongitud(here.getLongitude());
        app.setUbicacion(true);
        // The region is derived from the stored motels, regions and cities and this location; an
        // empty result would throw here.
        app.setRegion((Region) Util.getRegion(app.getMoteles(realm), app.getRegiones(), app.getCiudades(realm), here).get(0));

        // Permissions and providers are enabled before the fix is simulated.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);

        // Only created here; screens bind it and run delivers its start commands.
        bookingService = bindableBookingService().create();
    }

    @After
    public void stopBookingService() throws Exception {
        bookingService.destroy();
    }

    /**
     * Builds a complete GPS fix: provider, 5 m accuracy and both times set, so it counts as
     * current.
     */
    protected static Location location(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** Runs the main looper in step with the clock, and hands BookingService the starts the app asked for. */
    protected void run(long millis) {
        // A do-while, so even run(0) makes one pass; run(100) makes about two passes of 20 ms
        // virtual plus about 20 ms real time each.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent started;
            // Drains every service start recorded so far; starts without extras or for other
            // services are dropped.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                // Robolectric lists bindService's intents among the started ones; the app starts
                // this service with extras (manualRunStateService).
                if (started.getExtras() != null && started.getComponent().getClassName().equals(BookingService.class.getName())) {
                    bookingService.withIntent(started).startCommand(0, 1);
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an unchecked exception, so the test fails instead of
                // continuing early.
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds, for at most the given time. */
    protected void runUntil(String what, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each run, so one that already holds returns at once; the
        // test fails only after the deadline has passed.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("Not within " + millis + " ms: " + what);
            }
            run(50);
        }
    }

    /**
     * Used with anonymous classes in the tests.
     */
    protected interface Condition {
        boolean holds();
    }

    /** Calls a service of the app and runs until it notifies the expected event. */
    protected void await(Observable service, final String expected, Runnable call) {
        // Every notification argument is collected, not only the expected one.
        final List<Object> events = new ArrayList<>();
        Observer observer = new Observer() {
            public void update(Observable o, Object arg) {
                events.add(arg);
            }
        };
        service.addObserver(observer);
        // The call is made after the observer is added, so a notification sent during the call is
        // also caught.
        call.run();
        // Stops at the first event of any kind; if it is not the expected one the assertion below
        // fails then, not after the full 10 s.
        runUntil(expected + " from " + service.getClass().getSimpleName() + ", got " + events, 10000, new Condition() {
            public boolean holds() {
                return !events.isEmpty();
            }
        });
        // Removed so later awaits on the same service do not collect into this list.
        service.deleteObserver(observer);
        assertTrue("expected " + expected + ", got " + events, events.contains(expected));
    }

    /** The motel office's part: a control request to the stand-in, e.g. "booking?code=X&state=active". */
    protected static JSONObject office(String request) {
        try {
            // A plain GET to the backend's control path; the whole answer is parsed as one JSON
            // object.
            HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "control/" + request).openConnection();
            InputStream in = c.getInputStream();
            JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            // Any Result other than 1 fails the test, with the answer as the message.
            assertEquals(answer.toString(), 1, answer.getInt("Result"));
            return answer;
        } catch (IOException | JSONException e) {
            // I/O and JSON errors become unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** The booking as the stand-in holds it (Chile's). */
    protected static JSONObject officeBooking(String code) {
        try {
            // Searches Chile's booking list by Code; an AssertionError follows if none matches.
            JSONArray bookings = office("state").getJSONObject("Countries").getJSONObject("cl").getJSONArray("Bookings");
            for (int i = 0; i < bookings.length(); i++) {
                if (bookings.getJSONObject(i).getString("Code").equals(code)) {
                    return bookings.getJSONObject(i);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("no booking " + code);
    }

    protected ActiveBooking booking() {
        // Null when the app holds no active booking, as after a cancel or check-in.
        return app.getBooking(realm);
    }

    /** The room's page as InfoMotelActivity opens it for a booking now. */
    protected ActivityController<InfoRoomActivity> roomPage() {
        Intent intent = new Intent(app, InfoRoomActivity.class);
        // The extras "code" and "tipo" carry the motel and the room type.
        intent.putExtra("code", MOTEL);
        intent.putExtra("tipo", ROOM);
        return Robolectric.buildActivity(InfoRoomActivity.class, intent).setup();
    }

    /** Starts the screen that the activity asked to open, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        // Consumes the next recorded start; the test fails if there is none or it targets another
        // screen, and then the screen is built and set up.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Checks that the activity asked to open the given screen (without starting it). */
    protected static void opened(Activity from, Class<? extends Activity> expected) {
        // Consumes the next recorded start like next, but leaves the screen unstarted.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && intent.getComponent().getClassName().equals(expected.getName()));
    }

    /** The booking dialog the screen shows now, once it is of the given type. */
    protected <T> T dialogOf(final BaseActivity screen, final Class<T> type, long millis) {
        runUntil(type.getSimpleName() + " shown", millis, new Condition() {
            public boolean holds() {
                // Waits on the screen's dialog field until it holds the given type and its Dialog
                // is showing.
                return type.isInstance(screen.dialog) && screen.dialog.getDialog() != null && screen.dialog.getDialog().isShowing();
            }
        });
        return type.cast(screen.dialog);
    }

    protected static void click(Dialog dialog, int id) {
        View v = dialog.findViewById(id);
        // Fails if the view is missing or performClick returns false because it has no click
        // listener.
        assertTrue("view in dialog", v != null && v.performClick());
    }
}
