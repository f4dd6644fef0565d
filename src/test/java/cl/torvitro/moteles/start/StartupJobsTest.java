/*
 * Runs the app's start-up path under Robolectric against the test backend. Each test sets up a
 * device (a location fix, the permissions) and often a stored user, launches a screen, then
 * follows each activity started by the previous one through next, asserting on preferences,
 * dialogs and the home list. ChileGeocoder replaces the platform geocoder and can be put out of
 * service per test. BookingService's controller is created with the first launch and destroyed
 * after each test. Some tests post straight to the backend to set up bookings, and one puts an
 * HTTP proxy in front of it to fail one request.
 */
package cl.torvitro.moteles.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import cl.torvitro.moteles.AppTest;
import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.AccountActivity;
import cl.torvitro.moteles.activity.BookingActivity;
import cl.torvitro.moteles.activity.ConfirmationBookingActivity;
import cl.torvitro.moteles.activity.LoadingActivity;
import cl.torvitro.moteles.activity.MainActivity;
import cl.torvitro.moteles.activity.SignInActivity;
import cl.torvitro.moteles.activity.SplashActivity;
import cl.torvitro.moteles.activity.TutorialActivity;
import cl.torvitro.moteles.data.model.User;
import cl.torvitro.moteles.database.DBTables;
import cl.torvitro.moteles.objeto.Region;
import cl.torvitro.moteles.service.booking.BookingService;
import cl.torvitro.moteles.util.Constantes;

/** From the launcher to the home, against the backend stand-in. */
@Config(shadows = StartupJobsTest.ChileGeocoder.class)
public class StartupJobsTest extends AppTest {
    /**
     * Read when the test instance is built; prefs(), device() and the shadow lookups all use this
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BookingService> bookingService;

    /** The device's geocoding service: every point is in Chile (Robolectric's own answers nothing); or it is out of service. */
    @Implements(Geocoder.class)
    public static class ChileGeocoder {
        /**
         * Static so a test can switch it before launching; the Resetter puts it back to true
         * between tests, so turning it off does not leak into the next test.
         */
        static boolean inService = true;

        @Resetter
        public static void reset() {
            inService = true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (!inService) {
                throw new IOException("Service not Available");
            }
            // One address in the default locale with only its country code set, whatever the
            // coordinates and maxResults; fields such as the locality stay empty.
            Address address = new Address(Locale.getDefault());
            address.setCountryCode("CL");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void bindBookingService() {
        // Built before each test but not yet created; launch creates it and endProcess destroys
        // it.
        bookingService = bindableBookingService();
    }

    /** Starts the first screen; BookingService comes up with it, as the system creates it at the first bind. */
    private <T extends Activity> T launch(Class<T> type) {
        // Created before the first activity, which may bind to BookingService at once.
        bookingService.create();
        return start(type, null);
    }

    @After
    public void endProcess() {
        bookingService.destroy();
    }

    @Test
    public void firstRunReachesTheHomeByAnonymousContinue() {
        device(-33.0245, -71.5518, false); // Viña del Mar
        TutorialActivity tutorial = next(launch(SplashActivity.class), TutorialActivity.class);
        TextView continuar = tutorial.findViewById(R.id.textView_tutorial_continue);
        ((ViewPager) tutorial.findViewById(R.id.viewpager_tutorial)).setCurrentItem(1);
        assertEquals(View.VISIBLE, continuar.getVisibility());
        continuar.performClick();

        AccountActivity account = next(tutorial, AccountActivity.class);
        // Replays the permission dialog's answer: the activity's own request code and permissions
        // come back both granted, after the grant is recorded on the device.
        ShadowActivity.PermissionsRequest asked = shadowOf(account).getLastRequestedPermission();
        grantLocation();
        account.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        settle(300);
        // Geocoding the fix through ChileGeocoder gives CL, which the app stores as country_code
        // 2.
        assertEquals(2, prefs().getInt("country_code", 0));
        account.findViewById(R.id.button_account_continue).performClick();

        MainActivity main = home(next(account, LoadingActivity.class));
        assertEquals("anonymous", prefs().getString("user_type", ""));
        assertEquals("Valparaíso", prefs().getString("app_region_name", ""));
        // One motel is expected for Valparaíso, against four for Región Metropolitana in
        // returningUserReachesTheHome.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.listView_moteles)).getAdapter().getItemCount());
    }

    @Test
    public void nullCountryCodeShowsTheCountryDialog() {
        // With the geocoder out of service the country cannot come from the fix, so the dialog
        // comes up by itself.
        ChileGeocoder.inService = false;
        device(-33.0245, -71.5518, true);
        AccountActivity account = launch(AccountActivity.class);
        settle(300);
        DialogFragment country = (DialogFragment) account.getSupportFragmentManager().findFragmentByTag("tagCountry");
        country.getDialog().onBackPressed(); // a country must be chosen
        assertTrue(country.getDialog().isShowing());
    }

    @Test
    public void continueBeforeAnyCountryAsksForOne() {
        AccountActivity account = launch(AccountActivity.class); // the location permission not yet answered
        settle(300);
        // With the permission unanswered no dialog comes up on its own; only the continue click
        // asks for a country.
        assertNull(account.getSupportFragmentManager().findFragmentByTag("tagCountry"));
        account.findViewById(R.id.button_account_continue).performClick();
        // After Chile is chosen, the second continue click is what starts LoadingActivity.
        awaitDialog(account, "tagCountry").getDialog().findViewById(R.id.linearLayout_chile).performClick();
        account.findViewById(R.id.button_account_continue).performClick();
        next(account, LoadingActivity.class);
    }

    @Test
    public void noFixShowsTheCountryDialogThenTheRegionDialog() {
        grantLocation(); // the providers are on, but no fix is known and none comes in time
        AccountActivity account = launch(AccountActivity.class);
        // awaitDialog advances the main looper's clock in 10 s steps, so the app's wait for a fix
        // runs out without the test sleeping.
        DialogFragment country = awaitDialog(account, "tagCountry");
        country.getDialog().findViewById(R.id.linearLayout_chile).performClick();
        assertEquals(2, prefs().getInt("country_code", 0));
        account.findViewById(R.id.button_account_continue).performClick();
        LoadingActivity loading = next(account, LoadingActivity.class);
        assertNotNull(awaitDialog(loading, "tagLocalizacion").getDialog().findViewById(R.id.listaRegiones));
        // The fix comes late (a cold GPS): the manager still listens, and Loading goes on from it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(-33.4378, -70.6505));
        home(loading);
        // The region follows from the late Santiago fix, with no region picked in the dialog.
        assertEquals("Región Metropolitana", prefs().getString("app_region_name", ""));
    }

    @Test
    public void returningUserReachesTheHome() {
        ReturningUser.store(app, ReturningUser.signIn());
        device(-33.4378, -70.6505, true); // Santiago
        MainActivity main = home(next(launch(SplashActivity.class), LoadingActivity.class));
        assertEquals("Región Metropolitana", prefs().getString("app_region_name", ""));
        // The Motel table must carry a date of the form yyyy-MM-dd followed by a space and a time
        // part.
        assertTrue(new DBTables(app).obtenerTable("Motel").getDate().matches("\\d{4}-\\d\\d-\\d\\d .*"));
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.listView_moteles)).getAdapter().getItemCount());
    }

    @Test
    public void refusedLocationOpensTheRegionDialog() {
        ReturningUser.store(app, ReturningUser.signIn());
        LoadingActivity loading = next(launch(SplashActivity.class), LoadingActivity.class);
        // The long settle lets Loading reach its permission request before the answer is replayed.
        settle(3000);
        ShadowActivity.PermissionsRequest asked = shadowOf(loading).getLastRequestedPermission();
        // Both permissions are denied, so Loading has no fix and the region dialog is the way
        // forward.
        loading.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        settle(300);
        ListView regions = ((DialogFragment) loading.getSupportFragmentManager().findFragmentByTag("tagLocalizacion"))
                .getDialog().findViewById(R.id.listaRegiones);
        // Valparaíso is found by name rather than position, so the list order does not matter.
        for (int i = 0; i < regions.getAdapter().getCount(); i++) {
            if (((Region) regions.getAdapter().getItem(i)).getName().equals("Valparaíso")) {
                regions.performItemClick(null, i, i);
            }
        }
        home(loading);
        assertEquals("Valparaíso", prefs().getString("app_region_name", ""));
    }

    @Test
    public void failedRequestOffersRetry() throws Exception {
        // Between the app and the stand-in: the first request for the active booking fails.
        final String target = backend.baseUrl();
        // A one-element array so the handler lambda can flip it: only the first get_active_booking
        // request is failed with 503, later ones pass through.
        final boolean[] failed = {false};
        // Port 0 lets the system pick a free port, read back below to build backendHost.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            byte[] body;
            int code = 503;
            if (ex.getRequestURI().getPath().endsWith("get_active_booking.php") && !failed[0]) {
                failed[0] = true;
                body = "Service Unavailable".getBytes();
            } else {
                // Forwards to the same path on the backend; dropping the request path's leading
                // slash relies on baseUrl ending in one.
                HttpURLConnection c = (HttpURLConnection) new URL(target + ex.getRequestURI().toString().substring(1)).openConnection();
                c.setRequestMethod(ex.getRequestMethod());
                c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
                // Only the method, the Content-Type header and POST bodies are carried over.
                c.setDoOutput(ex.getRequestMethod().equals("POST"));
                if (c.getDoOutput()) {
                    c.getOutputStream().write(read(ex.getRequestBody()));
                }
                code = c.getResponseCode();
                // Error statuses are relayed with their error body, so the app sees the backend's
                // own failures unchanged.
                body = read(code < 400 ? c.getInputStream() : c.getErrorStream());
            }
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        proxy.start();
        try {
            // Set before any request of the test, so the app's traffic goes through the proxy.
            Constantes.backendHost = "http://127.0.0.1:" + proxy.getAddress().getPort() + "/";
            ReturningUser.store(app, ReturningUser.signIn());
            device(-33.4378, -70.6505, true);
            LoadingActivity loading = next(launch(SplashActivity.class), LoadingActivity.class);
            settle(3000);
            // The label and the Reintentar snackbar action show Loading stopped at the booking
            // step; the click repeats the request, which the proxy now forwards.
            assertEquals("Cargando booking", ((TextView) loading.findViewById(R.id.textView_cargando)).getText().toString());
            View retry = loading.findViewById(com.google.android.material.R.id.snackbar_action);
            assertEquals("Reintentar", ((TextView) retry).getText().toString());
            retry.performClick();
            home(loading);
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            proxy.stop(0);
        }
    }

    @Test
    public void acceptedBookingResumesAtStart() throws Exception {
        User user = ReturningUser.store(app, ReturningUser.signIn());
        // Creates an express booking straight on the backend for this user, then sets it active
        // through the control path.
        JSONObject booking = post("cl-backend.example/v4/add_booking.php", "key=" + user.getKey() + "&user_id=" + user.getId()
                + "&motel=2&room_type=21&room_price_id=211&hours=2&booking_type=express");
        post("control/booking", "code=" + booking.getJSONObject("Booking").getInt("Id") + "&state=active");
        Intent opened = openedAtStart();
        assertEquals(BookingActivity.class.getName(), opened.getComponent().getClassName());
        // An active booking makes the start path open BookingActivity with firstTimeRequest 1 and
        // start BookingService.
        assertEquals(1, opened.getIntExtra("firstTimeRequest", 0));
        assertEquals(BookingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pendingBookingResumesAtStart() throws Exception {
        pendingBooking("&motel=2&room_type=21&room_price_id=211&hours=2&booking_type=express");
        Intent opened = openedAtStart();
        assertEquals(ConfirmationBookingActivity.class.getName(), opened.getComponent().getClassName());
        // The extras come from the booking form: motel=2 arrives as code 2, room_type=21 as tipo
        // 21, room_price_id=211 unchanged.
        assertEquals(2, opened.getIntExtra("code", 0));
        assertEquals(21, opened.getIntExtra("tipo", 0));
        assertEquals(211, opened.getIntExtra("room_price_id", 0));
        assertEquals("express", opened.getStringExtra("booking_type"));
    }

    @Test
    public void pendingScheduledBookingResumesWithItsDayRates() throws Exception {
        // Two days ahead at 86400000 ms a day, formatted in the default time zone; the "+" in the
        // form is the URL-encoded space before 21:00.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 2 * 86400000L));
        pendingBooking("&motel=1&room_type=11&room_price_id=117&hours=0&booking_type=scheduled&booking_time=" + day + "+21:00");
        Intent opened = openedAtStart();
        assertEquals("scheduled", opened.getStringExtra("booking_type"));
        ConfirmationBookingActivity confirmation = start(ConfirmationBookingActivity.class, opened);
        RadioGroup rates = confirmation.findViewById(R.id.radioGroup_tarifas);
        // Polls up to 100 times 50 ms for the rates to load from the backend.
        for (int i = 0; i < 100 && rates.getChildCount() == 0; i++) {
            settle(50);
        }
        // The night rates of the booking's own day that hold 21:00: the one it was made with.
        assertEquals(1, rates.getChildCount());
    }

    /** A returning user's booking that the motel hasn't answered yet, with what BookingService stores meanwhile. */
    private void pendingBooking(String booking) throws Exception {
        User user = ReturningUser.store(app, ReturningUser.signIn());
        // The office has closed this user's stays accepted earlier on the stand-in (it lives for the whole class).
        JSONArray earlier = post("cl-backend.example/v4/get_bookings.php", "key=" + user.getKey() + "&user_id=" + user.getId())
                .getJSONArray("Bookings");
        // Only bookings in state active are moved to checked_by_office; other states are left as
        // they are.
        for (int i = 0; i < earlier.length(); i++) {
            if (earlier.getJSONObject(i).getString("State").equals("active")) {
                post("control/booking", "code=" + earlier.getJSONObject(i).getInt("Id") + "&state=checked_by_office");
            }
        }
        JSONObject added = post("cl-backend.example/v4/add_booking.php", "key=" + user.getKey() + "&user_id=" + user.getId() + booking);
        // The new booking's id is stored under pending_booking_code before the start path runs.
        prefs().edit().putInt("pending_booking_code", added.getJSONObject("Booking").getInt("Id")).apply();
    }

    @Test
    public void expiredSessionLeadsToSignIn() {
        ReturningUser.store(app, ReturningUser.signIn());
        ReturningUser.signIn(); // on another device: the stored key is no longer current
        LoadingActivity loading = next(launch(SplashActivity.class), LoadingActivity.class);
        settle(1500);
        // The latest dialog is expected to be the expired-session alert; its positive button must
        // lead to SignInActivity and clear the stored user id.
        AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sesión caducada", ((TextView) expired.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(loading, SignInActivity.class);
        assertEquals(0, prefs().getInt("user_id", 0));
    }

    @Test
    public void crashRestartsAtSplash() {
        // The JVM's handler is saved first; the handler invoked below is whatever default is
        // installed once the home is reached, and the saved one is restored in finally for later
        // tests.
        Thread.UncaughtExceptionHandler jvm = Thread.getDefaultUncaughtExceptionHandler();
        ReturningUser.store(app, ReturningUser.signIn());
        device(-33.4378, -70.6505, true);
        home(next(launch(SplashActivity.class), LoadingActivity.class));
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(jvm);
        }
        // The expected effect of the crash is an alarm whose PendingIntent opens SplashActivity.
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(SplashActivity.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
    }

    // ---- the device and the screens ----

    /** A location fix known to the device; the permission already granted or not. */
    private void device(double lat, double lng, boolean granted) {
        // Without granted, the fix is still known, but the app must ask for the permission.
        if (granted) {
            grantLocation();
        }
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lng));
    }

    private static Location fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Stamped with the current time so the fix reads as fresh.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    private void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Lets the network answer, then opens the activity that `from` started, which must be of `type`. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Only one started activity is taken, checked against type and started through AppTest's
        // start.
        settle(500);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started after " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Lets the network answer and the time for a location fix pass, until the dialog of that tag shows. */
    private static DialogFragment awaitDialog(AppCompatActivity activity, String tag) {
        // Up to 100 rounds; returns null if the dialog never shows, so the caller then fails on
        // use.
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().findFragmentByTag(tag) == null; i++) {
            settle(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A returning user's start in Santiago: what Loading opens once its chain has run. */
    private Intent openedAtStart() {
        // Splash, then Loading; whatever Loading starts after its 3 s settle is returned
        // unlaunched.
        device(-33.4378, -70.6505, true);
        next(launch(SplashActivity.class), LoadingActivity.class);
        settle(3000);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Loading's chain to the home: MainActivity with its map ready. */
    private static MainActivity home(LoadingActivity loading) {
        settle(3000);
        MainActivity main = next(loading, MainActivity.class);
        settle(500);
        return main;
    }

    /**
     * Posts a form relative to baseUrl and asserts Result is 1, with the whole answer as the
     * failure message.
     */
    private JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        JSONObject answer = new JSONObject(new String(read(c.getInputStream()), "UTF-8"));
        assertEquals(answer.toString(), 1, answer.getInt("Result"));
        return answer;
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        // Copies the stream in 8 KB chunks to its end, then closes it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
