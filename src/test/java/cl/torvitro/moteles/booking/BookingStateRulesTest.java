/*
 * Tests BookingService's handling of office answers without any screen. register binds to the
 * service and sends MSG_REGISTER_CLIENT with a reply Messenger, which records each reply's what
 * code in received. book then sends MSG_CREATE_BOOKING with a Mensaje and the contact and payment
 * extras, and waits until a booking is stored. Each test changes the state on the office side,
 * then checks the stored booking, pending_booking_code in prefs and exactly which message codes
 * arrived. register must run before book, because book sends through the service field that
 * register sets.
 */
package cl.torvitro.moteles.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import cl.torvitro.moteles.objeto.Mensaje;
import cl.torvitro.moteles.service.booking.BookingService;
import cl.torvitro.moteles.util.Util;

/**
 * BookingService's rules for what the motel answers (its update), seen as a screen sees them: a
 * client registered on the service's Messenger that asks for a booking and gets its messages.
 */
public class BookingStateRulesTest extends BookNowTest {
    /**
     * The what code of each message the service sent to the registered client, in arrival order;
     * tests clear it so they can look at one step at a time.
     */
    private final List<Integer> received = new ArrayList<>();
    /**
     * Set by register and null before it, so book cannot run first.
     */
    private Messenger service;

    private void register(ServiceController<BookingService> controller) throws RemoteException {
        // onBind with a null intent returns the binder, which is wrapped in a Messenger so the
        // test can talk to the service the way a bound client does.
        service = new Messenger(controller.get().onBind(null));
        Message hello = Message.obtain(null, BookingService.MSG_REGISTER_CLIENT);
        // Replies are handled on the main looper, so they are recorded only as simulated time
        // runs, which is why run(50) follows the send.
        hello.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        });
        service.send(hello);
        run(50);
    }

    /** Asks for a booking of the given rate as ConfirmationBookingActivity does (message 4), before any start command. */
    private String book(int motel, int room, int rate) throws RemoteException {
        Mensaje mensaje = new Mensaje();
        // The request carries the app's current device, session, version and location.
        mensaje.device = app.getDevice();
        mensaje.key = app.getKey();
        mensaje.user = app.getUser_2();
        mensaje.version = app.getVersion();
        mensaje.latitud = app.getLatitud();
        mensaje.longitud = app.getLongitud();
        mensaje.motel = app.getMotel(realm, motel);
        // The price comes from Util.getRoomPrice over this motel room's prices and the given rate
        // code, and its payment method, mode and flow feed the extras below.
        mensaje.precio = Util.getRoomPrice(app.getPreciosByMotelRoom(realm, motel, room), rate);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mensaje", mensaje);
        bundle.putString("perfil_phone", "+56991234567");
        bundle.putString("perfil_email", "prueba@example.cl");
        bundle.putString("booking_type", "express");
        bundle.putString("payment_method", mensaje.precio.getPaymentMethod());
        bundle.putString("payment_mode", mensaje.precio.getPaymentMode());
        bundle.putString("payment_flow", mensaje.precio.getPaymentFlow());
        // The booking type and payment mode are set on the app as well as sent in the bundle.
        app.setBookingType("express");
        app.setPaymentMode(mensaje.precio.getPaymentMode());
        Message msg = Message.obtain(null, BookingService.MSG_CREATE_BOOKING);
        msg.setData(bundle);
        service.send(msg);
        // The service answers asynchronously, so the booking counts as made only once it shows up
        // in storage.
        runUntil("the booking stored", 15000, new Condition() {
            public boolean holds() {
                return booking() != null;
            }
        });
        return booking().getCode();
    }

    @Test
    public void pendingIsStoredAndAcceptanceToldOnce() throws Exception {
        register(bookingService);
        String code = book(MOTEL, ROOM, 111);
        assertEquals("pending", booking().getState());
        assertEquals(booking().getBooking(), prefs.getInt("pending_booking_code", 0));
        // By the time the booking is stored, the client has already been sent MSG_SEND_BOOKING.
        assertTrue(received.contains(BookingService.MSG_SEND_BOOKING));
        office("booking?code=" + code + "&state=active");
        runUntil("acceptance told", 15000, new Condition() {
            public boolean holds() {
                return received.contains(BookingService.MSG_ACTIVE_BOOKING);
            }
        });
        assertEquals("active", booking().getState());
        assertEquals("express", booking().getBookingType());
        // The next polls (every 10 s now) find it active as stored: nothing more is told.
        received.clear();
        // 11 s covers at least one poll, enough to catch any repeat message about the active
        // state.
        run(11000);
        assertTrue(received.toString(), received.isEmpty());
    }

    @Test
    public void endingStatesClearTheBookingAndTellTheScreens() throws Exception {
        register(bookingService);
        // Each ending state maps to the one message the client must get; "cancelled" maps to no
        // message at all but must still clear the booking.
        Object[][] endings = {
                {"rejected", BookingService.MSG_RJT_BOOKING},
                {"overdue", BookingService.MSG_OVERDUE_BOOKING},
                {"cancelled_by_office", BookingService.MSG_CANCELLED_BY_OFFICE_BOOKING},
                {"cancelled_after_timeout", BookingService.MSG_TIMEOUT_BOOKING},
                {"checked_by_office", BookingService.MSG_CHECKED_BY_OFFICE_BOOKING},
                {"cancelled", null}};
        for (Object[] ending : endings) {
            // A fresh booking is made for each round, because the previous ending cleared the last
            // one.
            String code = book(MOTEL, ROOM, 111);
            received.clear();
            office("booking?code=" + code + "&state=" + ending[0]);
            runUntil(ending[0] + " seen", 15000, new Condition() {
                public boolean holds() {
                    return booking() == null;
                }
            });
            // A short extra run lets any late message arrive, so an extra message fails the
            // comparison below.
            run(100);
            assertEquals(0, prefs.getInt("pending_booking_code", -1));
            // The whole received list is compared: exactly the one expected code, or an empty list
            // for "cancelled".
            assertEquals(ending[0].toString(), ending[1] == null ? new ArrayList<Integer>() : java.util.Collections.singletonList(ending[1]), received);
        }
    }

    @Test
    public void timeoutStateChangesNothing() throws Exception {
        register(bookingService);
        String code = book(MOTEL, ROOM, 111);
        received.clear();
        office("booking?code=" + code + "&state=timeout");
        // After 4.5 s, a "timeout" state has left the booking stored, still pending, and with no
        // message sent.
        run(4500);
        assertNotNull(booking());
        assertEquals("pending", booking().getState());
        assertTrue(received.isEmpty());
    }

    /** Every start of the service as a foreground service is followed by its notification, also for a booking paid online. */
    @Test
    public void restartWithAPaidBookingStaysInTheForeground() throws Exception {
        register(bookingService);
        // Motel 3, room 32 at rate 321 makes the online-paid booking that the notification text
        // below refers to.
        book(3, 32, 321);
        // A second service instance is built and started with the booking still stored, as after a
        // restart.
        ServiceController<BookingService> restarted = Robolectric.buildService(BookingService.class, new Intent(app, BookingService.class)).create();
        // Starts the service with no flags and start id 1.
        restarted.startCommand(0, 1);
        // startCommand must have put the service in the foreground, with a notification saying the
        // payment is awaited.
        Notification n = shadowOf(restarted.get()).getLastForegroundNotification();
        assertNotNull(n);
        assertEquals("Esperando pago de la Reserva", shadowOf(n).getContentText().toString());
        // Destroying the restarted instance ends it inside this test.
        restarted.destroy();
    }
}
