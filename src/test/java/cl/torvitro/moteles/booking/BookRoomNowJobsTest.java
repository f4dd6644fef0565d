/*
 * Drives the book-now flow through real activities under Robolectric. confirmationScreen goes from
 * a room's page to the confirmation screen, and book fills the phone, confirms, accepts paying at
 * the motel and waits for the wait dialog. Each test then changes the booking on the office side
 * with office(...) and checks which dialog appears and what is left in the stored booking and in
 * prefs. Every test calls confirmationScreen first, because it sets the screen controller that
 * later lifecycle calls use. Waits are in simulated milliseconds, and each dialogOf call gets its
 * own time limit.
 */
package cl.torvitro.moteles.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.BookingActivity;
import cl.torvitro.moteles.activity.ConfirmationBookingActivity;
import cl.torvitro.moteles.activity.InfoRoomActivity;
import cl.torvitro.moteles.activity.MainActivity;
import cl.torvitro.moteles.activity.SplashActivity;
import cl.torvitro.moteles.dialog.DialogBooking;
import cl.torvitro.moteles.dialog.DialogBooking_active;
import cl.torvitro.moteles.dialog.DialogBooking_cancelledbyoffice;
import cl.torvitro.moteles.dialog.DialogBooking_confirmation_v2;
import cl.torvitro.moteles.dialog.DialogBooking_distancereserva;
import cl.torvitro.moteles.dialog.DialogBooking_overdue;
import cl.torvitro.moteles.dialog.DialogBooking_paymentmethod;
import cl.torvitro.moteles.dialog.DialogBooking_rejected;
import cl.torvitro.moteles.dialog.DialogBooking_wait;

/** The room for now, confirming it, the wait for the motel's answer and each answer. */
public class BookRoomNowJobsTest extends BookNowTest {
    /**
     * Controller of the confirmation activity, kept so tests can pause, stop, start and resume it;
     * it is null until confirmationScreen runs.
     */
    private ActivityController<ConfirmationBookingActivity> screen;

    /** From the room's page to the confirmation screen, with today's 3-hour rate chosen. */
    private ConfirmationBookingActivity confirmationScreen() {
        InfoRoomActivity room = roomPage().get();
        // Gives the room page a second of simulated time to fill its rates before they are
        // counted.
        run(1000);
        RadioGroup rates = room.findViewById(R.id.radioGroup_tarifas);
        // The room offers three rates, and the selected price is code 111, which is the rate later
        // sent with the booking.
        assertEquals(3, rates.getChildCount());
        assertEquals(111, app.getPrice().getCode());
        // On the room page this button starts the booking, which opens the confirmation screen.
        room.findViewById(R.id.button_reservar).performClick();
        // next returns the controller of the ConfirmationBookingActivity that the room page
        // started, and it is kept in screen for later lifecycle calls.
        screen = next(room, ConfirmationBookingActivity.class);
        ConfirmationBookingActivity confirm = screen.get();
        assertEquals("Motel Los Andes - Estándar", ((TextView) confirm.findViewById(R.id.txtMotelRoom)).getText().toString());
        // The hours line must show an end time ("hasta las") for the chosen 3-hour rate.
        assertTrue(((TextView) confirm.findViewById(R.id.txtHoras)).getText().toString().contains("hasta las"));
        return confirm;
    }

    /** "Confirmar": the user's data saved, the distance checked, paying at the motel, then the motel's wait. */
    private void book(ConfirmationBookingActivity confirm) throws Exception {
        // The user picks Chile (a phone would find it from its SIM) and types a mobile number.
        ((CountryCodePicker) confirm.findViewById(R.id.txtCountryPopup)).setCountryForNameCode("CL");
        ((TextView) confirm.findViewById(R.id.txtTelefono)).setText("991234567");
        // The same id on the confirmation screen is "Confirmar".
        confirm.findViewById(R.id.button_reservar).performClick();
        // Confirming first asks for the payment method, and accepting it means paying at the
        // motel, after which the wait dialog opens.
        DialogBooking_paymentmethod payment = dialogOf(confirm, DialogBooking_paymentmethod.class, 15000);
        click(payment.getDialog(), R.id.button_aceptar);
        dialogOf(confirm, DialogBooking_wait.class, 15000);
        // The booking is stored locally as pending until the office answers.
        assertEquals("pending", booking().getState());
        // The office receives the phone in international form: Chile's +56 joined to the typed
        // 991234567 gives +56991234567.
        assertEquals("+56991234567", officeBooking(booking().getCode()).getString("Phone"));
    }

    @Test
    public void createAndGetAccepted() throws Exception {
        ConfirmationBookingActivity confirm = confirmationScreen();
        book(confirm);
        // The pending booking's number is also kept in prefs under pending_booking_code, and an
        // ending resets it to 0.
        assertEquals(booking().getBooking(), prefs.getInt("pending_booking_code", 0));
        // The acceptance is made on the office side, so the screen must find it by itself within
        // the 15 s given to the dialog.
        office("booking?code=" + booking().getCode() + "&state=active");
        DialogBooking_active accepted = dialogOf(confirm, DialogBooking_active.class, 15000);
        click(accepted.getDialog(), R.id.button_cerrar);
        // Closing the acceptance dialog leads to BookingActivity.
        next(confirm, BookingActivity.class);
    }

    @Test
    public void everyOtherAnswerWhileWaiting() throws Exception {
        ConfirmationBookingActivity confirm = confirmationScreen();
        // Pairs each ending state the office can send with the dialog the screen must show for it.
        Object[][] answers = {
                {"rejected", DialogBooking_rejected.class},
                {"overdue", DialogBooking_overdue.class},
                {"cancelled_by_office", DialogBooking_cancelledbyoffice.class}};
        // The same confirmation screen is reused for every round, so each ending must leave it
        // ready to confirm again.
        for (Object[] answer : answers) {
            book(confirm);
            office("booking?code=" + booking().getCode() + "&state=" + answer[0]);
            // The cast is unchecked, and it holds because every second column is a DialogBooking
            // subclass.
            dialogOf(confirm, (Class<? extends DialogBooking>) answer[1], 15000);
            // The -1 default shows that pending_booking_code was written back as 0, not merely
            // left absent.
            assertNull(answer[0].toString(), booking());
            assertEquals(0, prefs.getInt("pending_booking_code", -1));
        }
        // Only the last answer's dialog (cancelled_by_office) is closed, and closing it returns
        // the user to MainActivity.
        click(confirm.dialog.getDialog(), R.id.button_cerrar);
        opened(confirm, MainActivity.class);
    }

    @Test
    public void alternativeAcceptedSeenOrRefused() throws Exception {
        ConfirmationBookingActivity confirm = confirmationScreen();
        // Another room of the same motel: accepting it makes the booking active.
        book(confirm);
        // motel=1 is the booked motel, so this offers another room type, 12, in the same motel.
        office("alternative?code=" + booking().getCode() + "&motel=1&room_type=12");
        // Accepting the confirmation_v2 offer turns the booking active with the offered room type.
        click(dialogOf(confirm, DialogBooking_confirmation_v2.class, 15000).getDialog(), R.id.button_aceptar);
        dialogOf(confirm, DialogBooking_active.class, 15000);
        assertEquals(12, booking().getRoomTypeCode());
        // Ends the accepted booking from the office side, so the same screen can book again for
        // the refusal case.
        office("booking?code=" + booking().getCode() + "&state=cancelled_by_office");
        dialogOf(confirm, DialogBooking_cancelledbyoffice.class, 15000);
        // Refusing it ends the booking and closes the offer.
        book(confirm);
        office("alternative?code=" + booking().getCode() + "&motel=1&room_type=12");
        // Refusing opens no dialog to wait for, so the test waits until the stored booking is
        // gone.
        click(dialogOf(confirm, DialogBooking_confirmation_v2.class, 15000).getDialog(), R.id.button_cancelar);
        runUntil("refusal seen", 15000, new Condition() {
            public boolean holds() {
                return booking() == null;
            }
        });
    }

    @Test
    public void alternativeInAnotherMotelIsSeenAndBooked() throws Exception {
        ConfirmationBookingActivity confirm = confirmationScreen();
        // A room of another motel: "Ver motel" cancels this booking and shows that motel's room at its rate.
        book(confirm);
        // motel=2 is a different motel, and the offer's RoomPriceId is read from the office reply
        // so it can be compared with what the next booking sends.
        int offered = office("alternative?code=" + booking().getCode() + "&motel=2&room_type=21")
                .getJSONObject("Booking").getInt("RoomPriceId");
        click(dialogOf(confirm, DialogBooking_confirmation_v2.class, 15000).getDialog(), R.id.button_aceptar);
        // No dialog marks this step, so three seconds are given for the cancellation and for the
        // screen to switch to the other motel.
        run(3000);
        assertNull(booking());
        assertEquals("Motel Mapocho - Estándar", ((TextView) confirm.findViewById(R.id.txtMotelRoom)).getText().toString());
        // Booking again from the same screen must send motel 2 with the offered rate, not the
        // first motel's rate.
        book(confirm);
        JSONObject sent = officeBooking(booking().getCode());
        assertEquals(2, sent.getInt("MotelId"));
        assertEquals(offered, sent.getInt("RoomPriceId"));
    }

    @Test
    public void cancelWhileWaiting() throws Exception {
        ConfirmationBookingActivity confirm = confirmationScreen();
        book(confirm);
        // The code is read before cancelling, because booking() is null afterwards.
        String code = booking().getCode();
        // The wait dialog's cancel button ends the booking from the user's side.
        click(confirm.dialog.getDialog(), R.id.button_cancelar);
        run(1500);
        assertNull(booking());
        // The office side records the user's cancellation as "cancelled".
        assertEquals("cancelled", officeBooking(code).getString("State"));
    }

    /** While the screen is hidden the answer is a notification, and the screen shows it on return. */
    @Test
    public void answerWhileHiddenIsNotifiedAndShownOnReturn() throws Exception {
        ConfirmationBookingActivity confirm = confirmationScreen();
        book(confirm);
        // Stopping the screen means the answer cannot appear as a dialog and has to come as a
        // notification.
        screen.pause().stop();
        office("booking?code=" + booking().getCode() + "&state=active");
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        runUntil("notification", 15000, new Condition() {
            public boolean holds() {
                // The test expects the answer under notification id 1.
                return shadowOf(nm).getNotification(1) != null;
            }
        });
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Reserva aceptada", shadowOf(n).getContentTitle().toString());
        // Its tap opens the launcher, which routes by the booking's state.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The tap goes to SplashActivity rather than straight back to the confirmation screen.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // On return the acceptance dialog must appear within 3 s, without any further answer from
        // the office.
        screen.start().resume();
        dialogOf(confirm, DialogBooking_active.class, 3000);
    }

    /** The wait's poll stopped by onPause starts again on return (it used to be left dead). */
    @Test
    public void leavingBeforeTheBookingIsStoredStillShowsTheWait() throws Exception {
        ConfirmationBookingActivity confirm = confirmationScreen();
        ((CountryCodePicker) confirm.findViewById(R.id.txtCountryPopup)).setCountryForNameCode("CL");
        ((TextView) confirm.findViewById(R.id.txtTelefono)).setText("991234567");
        // These are book's steps without its wait for the wait dialog, so the screen can be paused
        // right after the payment choice, before the booking is stored.
        confirm.findViewById(R.id.button_reservar).performClick();
        click(dialogOf(confirm, DialogBooking_paymentmethod.class, 15000).getDialog(), R.id.button_aceptar);
        screen.pause();
        runUntil("the booking stored", 15000, new Condition() {
            public boolean holds() {
                return booking() != null;
            }
        });
        // Lets a further 2.5 s of the wait's polling time pass while the screen is still paused.
        run(2500);
        // Only resume is needed, because the activity was paused but not stopped.
        screen.resume();
        dialogOf(confirm, DialogBooking_wait.class, 5000);
    }

    /** A motel too far to reach in the wait time is not booked, and "Confirmar" can be used again. */
    @Test
    public void tooFarToBookNow() throws Exception {
        ConfirmationBookingActivity confirm = confirmationScreen();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Moves the simulated device far enough from the motel for the distance check made on
        // "Confirmar" to refuse.
        shadowOf(lm).simulateLocation(location(-33.0245, -71.5518));
        ((CountryCodePicker) confirm.findViewById(R.id.txtCountryPopup)).setCountryForNameCode("CL");
        ((TextView) confirm.findViewById(R.id.txtTelefono)).setText("991234567");
        confirm.findViewById(R.id.button_reservar).performClick();
        // The distance dialog appears instead of the payment method, and closing it leaves no
        // booking stored.
        click(dialogOf(confirm, DialogBooking_distancereserva.class, 15000).getDialog(), R.id.button_cerrar);
        assertNull(booking());
        assertTrue(confirm.findViewById(R.id.button_reservar).isEnabled());
    }
}
