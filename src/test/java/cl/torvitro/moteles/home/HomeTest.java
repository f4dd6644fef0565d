/*
 * Supplies the shared fixture for the home tests: returningUser signs in through AccountService,
 * writes the user's prefs, grants location and feeds a GPS fix; openHome or openHomeFromLauncher
 * then drive LoadingActivity until it starts MainActivity, which startHome builds. The finders and
 * click run settle on the Robolectric main looper before they read, so work that was posted, such
 * as fragment commits and map callbacks, is visible. user and homeIntent are set by returningUser
 * and fromLoading and read by subclasses; both stay null until one of the open methods has run.
 */
package cl.torvitro.moteles.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cl.torvitro.moteles.AppTest;
import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.LoadingActivity;
import cl.torvitro.moteles.activity.MainActivity;
import cl.torvitro.moteles.activity.SplashActivity;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.data.local.RealmUserRepo;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.data.model.User;
import cl.torvitro.moteles.service.booking.BookingService;
import cl.torvitro.moteles.service.rest.AccountService;
import io.realm.Realm;

/**
 * Base of the home tests: an anonymous Chilean user, signed in with the app's AccountService as the
 * account screen does, located in Providencia with the location permission granted, reaches the
 * home through LoadingActivity (the 17 requests against the stand-in) as the app joins them.
 */
public abstract class HomeTest extends AppTest {

    /**
     * Set by returningUser from the sign-in result; subclasses compare its key with backend data.
     */
    protected User user;

    /**
     * The cast assumes the tests run with the app's own MotelApplication as the application.
     */
    protected static MotelApplication app() {
        return (MotelApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * The preferences file named after the package in private mode; the country change test shows
     * the app reads and writes country_code and user_id here.
     */
    protected static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE);
    }

    /** A returning user: the user_* prefs as the sign-in screens write them, and country_code (Chile). */
    protected void returningUser() {
        prefs().edit().putInt("country_code", 2).apply();
        // country_code must be written before this lookup so that the active country, and its api,
        // are the right ones.
        String api = new RealmCountryRepo(Realm.getDefaultInstance()).getCountry(true, true).getApi();
        AccountService service = new AccountService();
        // A one-element array lets the anonymous Observer hand back the notification; it stays
        // null until the sign-in answers.
        final Object[] result = new Object[1];
        service.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                result[0] = arg;
            }
        });
        service.signIn(api, "anonymous", "", "", "", "", "15", "1.0", "device", "", "");
        // Polls up to 100 times with 50 ms settles; the assertion then fails both on a timeout
        // (still null) and on any result other than "sign_in_success".
        for (int i = 0; i < 100 && result[0] == null; i++) {
            settle(50);
        }
        assertEquals("sign_in_success", result[0]);
        user = service.getUser();
        prefs().edit().putInt("user_id", user.getId()).putString("user_key", user.getKey())
                .putString("user_name", user.getName()).putString("user_email", user.getEmail())
                .putString("user_code", user.getCode()).putString("user_phone", user.getPhone())
                .putString("user_password", user.getPassword()).putString("user_type", user.getType()).apply();

        Application application = app();
        // Both location permissions are granted before any activity starts, and the fix at
        // latitude -33.43, longitude -70.615 carries the current time.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.4300);
        fix.setLongitude(-70.6150);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // What the system does for bindService: the app's own BookingService answers the screens.
        bindableBookingService().create();
    }

    /** From the launcher (SplashActivity) to the home. */
    protected MainActivity openHomeFromLauncher() {
        returningUser();
        // setup() creates, starts and resumes the splash; the intent it starts is the one
        // fromLoading uses to build LoadingActivity.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return fromLoading(waitNext(splash));
    }

    /** To the home from LoadingActivity, with what SplashActivity leaves for a returning user. */
    protected MainActivity openHome() {
        returningUser();
        // Writes what the launcher path would otherwise leave: the user saved in Realm, plus the
        // user id, key, both api values and the current country on the application.
        Realm realm = Realm.getDefaultInstance();
        new RealmUserRepo(realm).save(user);
        Country country = new RealmCountryRepo(realm).getCountry(true, true);
        app().setUser(String.valueOf(user.getId()));
        app().setKey(user.getKey());
        app().setApi(country.getApi());
        app().setAccountApi(country.getApi());
        app().setCurrentCountry(country);
        return fromLoading(new Intent(app(), LoadingActivity.class));
    }

    private MainActivity fromLoading(Intent intent) {
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        // Kept in homeIntent so tests can restart the home, or build a second controller, without
        // running LoadingActivity again.
        homeIntent = waitNext(loading);
        assertEquals(MainActivity.class.getName(), homeIntent.getComponent().getClassName());
        return startHome(homeIntent);
    }

    /** The intent LoadingActivity opened the home with. */
    protected Intent homeIntent;

    protected static MainActivity startHome(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Gives the home's posted and background work 200 ms before tests read its views.
        settle(200);
        return main;
    }

    protected static Intent waitNext(Activity a) {
        // Waits up to 200 rounds of 50 ms; getNextStartedActivity removes the intent it returns,
        // so the next call sees only intents started after it.
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            settle(50);
        }
        // On timeout the test fails with the activity named in the message.
        throw new AssertionError("nothing started from " + a);
    }

    protected static String startedClass(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Returns null when nothing was started, and like waitNext it consumes the intent it
        // returns.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The home list laid out whole, so every row has its view. */
    protected static RecyclerView list(Activity a) {
        RecyclerView list = a.findViewById(R.id.listView_moteles);
        // An exact 1080 by 20000 px layout makes the RecyclerView bind a view for every row, not
        // just those that fit a normal screen; rows beyond 20000 px would still be missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The motel names of the home list, top to bottom. */
    protected static List<String> rows(Activity a) {
        RecyclerView list = list(a);
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so the result is complete only because list() made room
        // for every row.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.nombre_motel)).getText().toString());
        }
        return names;
    }

    protected static View row(Activity a, String name) {
        RecyclerView list = list(a);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The match ignores case because rows show names in upper case ("MOTEL LOS ANDES")
            // while callers pass "Motel Los Andes".
            if (((TextView) row.findViewById(R.id.nombre_motel)).getText().toString().equalsIgnoreCase(name)) {
                return row;
            }
        }
        // The failure lists the current rows to show what was there instead.
        throw new AssertionError("no row " + name + " in " + rows(a));
    }

    protected static GoogleMap map(FragmentActivity a) {
        SupportMapFragment fragment = (SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map);
        final GoogleMap[] map = new GoogleMap[1];
        // The map arrives through a callback into the one-element array; settle(0) runs that
        // callback, and null is returned if the map is not ready by then.
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        settle(0);
        return map[0];
    }

    /** The dialog of the dialog fragment shown last under this tag. */
    protected static Dialog dialog(FragmentActivity a, String tag) {
        // Settling first commits pending fragment transactions before the tag lookup; the result
        // is null when no fragment has the tag or it holds no dialog.
        settle(0);
        DialogFragment fragment = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    protected static void click(Activity a, int id) {
        // The settle after the click runs its posted effects, such as started dialogs, before the
        // caller checks.
        a.findViewById(id).performClick();
        settle(0);
    }
}
