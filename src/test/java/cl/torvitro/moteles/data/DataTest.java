package cl.torvitro.moteles.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.function.BooleanSupplier;

import cl.torvitro.moteles.AppTest;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.service.rest.Motel_service;
import cl.torvitro.moteles.service.rest.RoomType_service;
import cl.torvitro.moteles.util.Constantes;
import io.realm.Realm;

/** Base of the data tests: the app's services are run against the backend stand-in and awaited. */
public abstract class DataTest extends AppTest {

    protected static MotelApplication app() {
        return MotelApplication.getInstance();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE);
    }

    /** Runs one request of an app service and returns the first event it notifies. */
    protected static String await(Observable service, Runnable request) {
        final List<Object> events = new ArrayList<>();
        Observer observer = (o, event) -> events.add(event);
        service.addObserver(observer);
        request.run();
        until(() -> !events.isEmpty(), 10000);
        service.deleteObserver(observer);
        assertFalse("no answer to " + service.getClass().getSimpleName(), events.isEmpty());
        return String.valueOf(events.get(0));
    }

    /** Runs the main looper until the condition holds, up to a time. */
    protected static void until(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(10);
        }
    }

    /** The app's Realm, first opened with Chile as the stored country (so Chile is the active Country). */
    protected static Realm chile() {
        prefs().edit().putInt("country_code", 2).apply();
        return Realm.getDefaultInstance();
    }

    protected static String api(Realm realm) {
        return new RealmCountryRepo(realm).getCountry(true, false).getApi();
    }

    /** The catalogue's motels (with their tags) and room types, stored by the app's services as LoadingActivity runs them. */
    protected static void loadMotelsAndRooms(Realm realm) {
        Motel_service motels = new Motel_service();
        assertEquals("motel", await(motels, () -> motels.runService(realm, api(realm), Constantes.apiKey, app().getUser_2(), app().getDevice())));
        RoomType_service rooms = new RoomType_service();
        assertEquals("roomtype", await(rooms, () -> rooms.runService(realm, api(realm), Constantes.apiKey, app().getUser_2(), app().getDevice())));
    }

    protected static List<Integer> codes(List<Motel> motels) {
        List<Integer> codes = new ArrayList<>();
        for (Motel m : motels) {
            codes.add(m.getCode());
        }
        return codes;
    }
}
