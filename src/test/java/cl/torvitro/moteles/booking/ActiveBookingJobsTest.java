/*
 * Robolectric tests of BookingActivity for a booking that is resumed rather than made on screen.
 * resumeActiveBooking creates a booking through Booking_service, has the office side mark it
 * active, fetches it back, stores it as the app's active booking, starts BookingService and builds
 * the screen. Each test then moves the simulated location, clicks buttons or changes the booking's
 * state on the office side, and checks the dialogs shown, the intents launched, the stored booking
 * and the office's record. All waiting goes through BookNowTest's run, runUntil and dialogOf,
 * which pump the main looper in step with real time.
 */
package cl.torvitro.moteles.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.BookingActivity;
import cl.torvitro.moteles.activity.MainActivity;
import cl.torvitro.moteles.dialog.DialogBooking_cancelarpreguntar;
import cl.torvitro.moteles.dialog.DialogBooking_cancelledbyoffice;
import cl.torvitro.moteles.dialog.DialogBooking_distancecheck;
import cl.torvitro.moteles.dialog.DialogBooking_llamar;
import cl.torvitro.moteles.dialog.DialogBooking_showcheck;
import cl.torvitro.moteles.dialog.DialogConfirmationCheck;
import cl.torvitro.moteles.service.booking.BookingService;
import cl.torvitro.moteles.service.rest.Booking_service;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

/** The active booking's screen, and the resume after a restart that leads to it. */
public class ActiveBookingJobsTest extends BookNowTest {
    /**
     * Kept so that a test can stop and restart the same screen instance.
     */
    private ActivityController<BookingActivity> screen;
    /**
     * The code of the booking the current test created; each test resumes its own booking.
     */
    private String code;

    /**
     * A booking made and accepted before the app restarted, resumed as LoadingActivity does it:
     * get_active_booking stored as the active row, BookingService started, then the booking screen.
     */
    private BookingActivity resumeActiveBooking() {
        final Booking_service bookings = new Booking_service();
        await(bookings, "booking", new Runnable() {
            public void run() {
                bookings.AddBooking(app.getApi(), MOTEL, ROOM, 111, 3, 18000, "express", app.getDevice(), app.getVersion(),
                        app.getLatitud(), app.getLongitud(), app.getKey(), app.getUser_2(), "+56991234567", "demo@example.cl", 0, 0, "", "Camila", "", "", "");
            }
        });
        // Booking_service keeps the booking it created, so its code is read from the service
        // rather than from the screen.
        code = bookings.getActiveBooking().getCode();
        // The office side marks this booking active, as if the motel had accepted it.
        office("booking?code=" + code + "&state=active");
        await(bookings, "getActiveBooking", new Runnable() {
            public void run() {
                bookings.getActiveBooking(app.getApi(), app.getUser_2(), app.getKey());
            }
        });
        // Stored as the app's active booking in Realm, which booking() and the screen read.
        app.setBooking(realm, bookings.getActiveBooking());
        // The start command is delivered directly, as the system would deliver it after a restart.
        bookingService.withIntent(new Intent(app, BookingService.class)).startCommand(0, 1);
        screen = Robolectric.buildActivity(BookingActivity.class, new Intent(app, BookingActivity.class).putExtra("firstTimeRequest", 1)).setup();
        // Lets the screen's first queued messages and requests run before the test acts.
        run(500);
        return screen.get();
    }

    /**
     * Sends a simulated fix through the shadow LocationManager, which reaches the app's registered
     * location listeners.
     */
    private void moveTo(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location(lat, lng));
    }

    private GoogleMap map(BookingActivity active) {
        // A one-element array serves as a mutable holder the anonymous callback can write to.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) active.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap m) {
                map[0] = m;
            }
        });
        // The map callback runs on the looper, so the looper is run briefly; null is returned if
        // it has not fired by then.
        run(100);
        return map[0];
    }

    @Test
    public void resumeShowsCodeQrCountdownAndRoute() {
        BookingActivity active = resumeActiveBooking();
        // Puts the user about a kilometre south of the motel, as set up in BookNowTest.
        moveTo(-33.4353, -70.6170);
        run(2000);
        assertEquals(code, ((TextView) active.findViewById(R.id.textView_codigo)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) active.findViewById(R.id.imageView_QR)).getDrawable()).getBitmap());
        // The pattern accepts 30:xx or 29:xx, since time passes between the resume and this check.
        assertTrue(((TextView) active.findViewById(R.id.textView_timer)).getText().toString().matches("(29|30):\\d\\d"));
        GoogleMap map = map(active);
        assertEquals(2, map.getMarkers().size());
        // The first marker on the map must be the motel's.
        Marker motel = map.getMarkers().get(0);
        assertEquals("Motel Los Andes", motel.getTitle());
        motel.showInfoWindow();
        assertEquals("2 mins", ((TextView) map.getInfoWindowView().findViewById(R.id.textView_map_tiempo)).getText().toString());
    }

    @Test
    public void navigateWhatsappAndCall() {
        BookingActivity active = resumeActiveBooking();
        active.findViewById(R.id.btnNavigate).performClick();
        // Coordinates are printed as doubles, so -70.6170 appears as -70.617 in the geo URI.
        assertEquals("geo:-33.4263,-70.617?q=-33.4263,-70.617 (Motel Los Andes)", shadowOf(active).getNextStartedActivity().getData().toString());
        active.findViewById(R.id.button_contactar_reserva).performClick();
        assertTrue(shadowOf(active).getNextStartedActivity().getData().toString().startsWith("https://api.whatsapp.com/send?phone=56987654321&text="));
        // The call permission is granted before the call button is clicked.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        active.findViewById(R.id.button_crear_reserva).performClick();
        ((MaterialDialog) dialogOf(active, DialogBooking_llamar.class, 3000).getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent call = shadowOf(active).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The pattern accepts the phone number with one or two leading plus signs.
        assertTrue(call.getData().toString(), call.getData().toString().matches("tel:\\+\\+?56222334456"));
    }

    @Test
    public void cancel() throws Exception {
        BookingActivity active = resumeActiveBooking();
        active.findViewById(R.id.button_cancelar_reserva).performClick();
        // Accepting the question dialog confirms the cancellation.
        click(dialogOf(active, DialogBooking_cancelarpreguntar.class, 3000).getDialog(), R.id.button_aceptar);
        opened(active, MainActivity.class);
        // Gives the cancel request time to finish before the stored booking and the office record
        // are checked.
        run(1500);
        // After a cancel the app holds no active booking.
        assertNull(booking());
        assertEquals("cancelled", officeBooking(code).getString("State"));
    }

    @Test
    public void checkInOnlyNearTheMotel() throws Exception {
        BookingActivity active = resumeActiveBooking();
        moveTo(-33.4353, -70.6170);
        run(500);
        active.findViewById(R.id.button_checked_reserva).performClick();
        // About a kilometre away, the check-in button must show the distance dialog instead of
        // confirming.
        dialogOf(active, DialogBooking_distancecheck.class, 3000);
        run(5000);
        // 0.0001 degree of latitude is about 11 m, so this point is next to the motel.
        moveTo(-33.4264, -70.6170);
        run(500);
        active.findViewById(R.id.button_checked_reserva).performClick();
        run(200);
        // The confirmation dialog is found by its tag rather than through the screen's dialog
        // field.
        DialogConfirmationCheck check = (DialogConfirmationCheck) active.getSupportFragmentManager().findFragmentByTag("tagConfirmation");
        click(check.getDialog(), R.id.button_aceptar);
        // The check-in result may take up to 25 s to appear.
        click(dialogOf(active, DialogBooking_showcheck.class, 25000).getDialog(), R.id.button_cerrar);
        opened(active, MainActivity.class);
        assertEquals("checked", officeBooking(code).getString("State"));
        assertNull(booking());
    }

    @Test
    public void timeToArriveRunsOut() {
        BookingActivity active = resumeActiveBooking();
        // The office side ends the booking by timeout while the screen is showing.
        office("booking?code=" + code + "&state=cancelled_after_timeout");
        DialogBooking_cancelledbyoffice notice = dialogOf(active, DialogBooking_cancelledbyoffice.class, 25000);
        assertEquals("Se acabó el tiempo para llegar al motel", ((TextView) notice.getDialog().findViewById(R.id.textView_texto)).getText().toString());
    }

    @Test
    public void bookingEndedWhileHiddenIsShownOnReturn() {
        resumeActiveBooking();
        // Hides the screen before the office ends the booking.
        screen.pause().stop();
        office("booking?code=" + code + "&state=cancelled_by_office");
        // The app must clear the active booking while its screen is stopped.
        runUntil("the booking ended", 25000, new Condition() {
            public boolean holds() {
                return booking() == null;
            }
        });
        // Bringing the same screen back must show the office's cancellation notice.
        screen.start().resume();
        dialogOf(screen.get(), DialogBooking_cancelledbyoffice.class, 3000);
    }
}
