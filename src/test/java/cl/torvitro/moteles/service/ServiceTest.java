package cl.torvitro.moteles.service;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import cl.torvitro.moteles.AppTest;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.data.model.User;
import cl.torvitro.moteles.objeto.ActiveBooking;
import cl.torvitro.moteles.service.rest.AccountService;
import cl.torvitro.moteles.service.rest.Booking_service;
import io.realm.Realm;

/**
 * Base of the service tests: the Chile API from the Country row that MotelApplication seeds, a user
 * signed in anonymously as AccountActivity does (its key and id are what app.getKey() and
 * app.getUser_2() send), and the first notification a service gives its observers.
 */
public abstract class ServiceTest extends AppTest {
    protected MotelApplication app;
    protected Realm realm;
    protected String api;
    protected String key;
    protected String user;
    protected String device;

    @Before
    public void signInAnonymously() {
        app = (MotelApplication) RuntimeEnvironment.getApplication();
        realm = Realm.getDefaultInstance();
        api = new RealmCountryRepo(realm).getCountry(2, true).getApi();
        device = app.getDevice();
        User anonymous = signIn("anonymous", "");
        key = anonymous.getKey();
        user = String.valueOf(anonymous.getId());
    }

    /** Observes the service, makes the call and returns the first event it notifies (null if none in 15 s). */
    protected static String event(Observable service, Runnable call) {
        final List<Object> events = new ArrayList<>();
        service.addObserver((observable, data) -> events.add(data));
        call.run();
        for (long end = System.currentTimeMillis() + 15000; events.isEmpty() && System.currentTimeMillis() < end; ) {
            settle(20);
        }
        return events.isEmpty() ? null : (String) events.get(0);
    }

    protected User signIn(String type, String social) {
        AccountService account = new AccountService();
        assertEquals("sign_in_success", event(account, () -> account.signIn(api, type, "", "", "", social,
                app.getOs_version(), app.getApp_version(), device, app.getAnalytics(), app.getAdvertisingId())));
        return account.getUser();
    }

    /**
     * Books a room for now as BookingService does on message 4, with the chosen rate's motel, room
     * type, id, hours, price and payment options; returns the booking that Booking_service hands on.
     */
    protected ActiveBooking book(int motel, int roomType, int rate, int hours, int price, String paymentMode) {
        Booking_service service = new Booking_service();
        boolean pay = paymentMode.equals("pay");
        assertEquals(pay ? "booking_with_payment" : "booking", event(service, () -> service.AddBooking(api, motel,
                roomType, rate, hours, price, "express", device, app.getVersion(), -33.43, -70.62, key, user,
                "+56911112222", "ana@example.cl", 0, 1, "", "Ana", pay ? "mercadopago" : "", paymentMode,
                pay ? "checkout" : "")));
        return service.getActiveBooking();
    }

    /** A control request of the stand-in (the motel office's part), e.g. "booking?code=1001&state=active". */
    protected static JSONObject control(String request) throws Exception {
        try (InputStream in = new URL(backend.baseUrl() + "control/" + request).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** What the stand-in holds for Chile: the entry of list ("Users", "Bookings", "Messages") whose name field has value. */
    protected static JSONObject stored(String list, String name, Object value) throws Exception {
        JSONArray entries = control("state").getJSONObject("Countries").getJSONObject("cl").getJSONArray(list);
        for (int i = 0; i < entries.length(); i++) {
            if (String.valueOf(value).equals(entries.getJSONObject(i).optString(name))) {
                return entries.getJSONObject(i);
            }
        }
        return null;
    }
}
