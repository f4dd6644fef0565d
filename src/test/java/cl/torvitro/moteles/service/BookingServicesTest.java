/*
 * Drives Booking_service and MercadoPagoService through a booking's life. Each test makes its own
 * booking with the inherited book helper and uses control requests to give the motel office's
 * answers on the backend. It then checks the notification the service sends, and either the
 * booking the service hands on or what stored() reads back from the backend's state. Tests share
 * no bookings, only the user and key signed in before each test.
 */
package cl.torvitro.moteles.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import cl.torvitro.moteles.objeto.ActiveBooking;
import cl.torvitro.moteles.service.rest.Booking_service;
import cl.torvitro.moteles.service.rest.MercadoPagoService;

/**
 * Booking_service and MercadoPagoService against the stand-in, whose control
 * requests take the motel office's part.
 */
public class BookingServicesTest extends ServiceTest {

    @Test
    public void addBookingHandsOnThePendingBooking() throws Exception {
        // An empty paymentMode makes book expect the plain "booking" notification and send no
        // payment fields, so the payment URL comes back empty and the wait is the plain 30.
        ActiveBooking booking = book(1, 11, 111, 3, 18000, "");
        assertTrue(booking.getBooking() > 0);
        assertEquals("Motel Los Andes", booking.getMotelName());
        assertEquals(111, booking.getRoomPriceCode());
        assertEquals("pending", booking.getState());
        assertEquals(0, booking.getDirectActive());
        assertEquals(30, booking.getBookingWait());
        assertEquals("", booking.getPaymentUrl());
        // The code the app shows must equal the one the backend stored for this booking id, read
        // back through the control state.
        assertEquals(booking.getCode(), stored("Bookings", "Id", booking.getBooking()).getString("Code"));
    }

    @Test
    public void stateFollowsTheOfficesAnswer() throws Exception {
        int id = book(3, 31, 311, 3, 32000, "").getBooking();
        // Marks the booking active on the backend before any read, so both state reads below must
        // report active rather than pending.
        control("booking?code=" + id + "&state=active");
        Booking_service service = new Booking_service();
        assertEquals("state", event(service, () -> service.GetBookingState(api, id, key, user, device)));
        assertEquals("active", service.getActiveBooking().getState());
        // LoadingActivity's one-time look at a pending code.
        assertEquals("state", event(service, () -> service.GetBookingStateOneTime(api, id, key, user, device)));
        assertEquals("active", service.getActiveBooking().getState());
        // The one-time read also carries the booking type; "express" is the type book always
        // sends.
        assertEquals("express", service.getActiveBooking().getBookingType());
    }

    @Test
    public void userAnswersChangeTheState() throws Exception {
        int id = book(1, 11, 111, 3, 18000, "").getBooking();
        // Checking in needs an active booking (ServiceErrorsTest expects "error" for a pending
        // one), so this control call must come before the change.
        control("booking?code=" + id + "&state=active");
        Booking_service service = new Booking_service();
        assertEquals("update", event(service, () -> service.changeBookingState(api, id, "checked", 0, key, user, device)));
        assertEquals("checked", service.getActiveBooking().getState());
        // An alternative in another motel, accepted: the booking is cancelled and the screen moves on.
        int other = book(2, 21, 211, 2, 12000, "").getBooking();
        // Offers an alternative at motel 5; the cancel with 1 accepts it, so the event becomes
        // update_and_redirect and the handed-on booking carries motel code 5.
        control("alternative?code=" + other + "&motel=5&room_type=51");
        assertEquals("update_and_redirect", event(service,
                () -> service.changeBookingState(api, other, "cancelled", 1, key, user, device)));
        assertEquals("cancelled", service.getActiveBooking().getState());
        assertEquals(5, service.getActiveBooking().getMotelCode());
    }

    @Test
    public void nameAndLocationReachTheBooking() throws Exception {
        int id = book(1, 12, 121, 3, 30000, "").getBooking();
        Booking_service service = new Booking_service();
        assertEquals("register", event(service, () -> service.addUserInfoBooking(api, id, "Ana", "ana@example.cl", key, user, device)));
        // The location upload notifies nothing: wait for the stand-in to have it.
        service.UpdateBookingLocation(api, id, -33.4301, -70.6201, key, user, device);
        JSONObject stored = stored("Bookings", "Id", id);
        // Polls at most 50 times with 50 ms pauses, about 2.5 s in all, while Lat still reads 0;
        // the name needs no wait because its register event already arrived.
        for (int i = 0; i < 50 && stored.getDouble("Lat") == 0; i++) {
            settle(50);
            stored = stored("Bookings", "Id", id);
        }
        assertEquals("Ana", stored.getString("Name"));
        assertEquals(-33.4301, stored.getDouble("Lat"), 1e-9);
        assertEquals(-70.6201, stored.getDouble("Lng"), 1e-9);
    }

    @Test
    public void anOnlinePaymentBookingGetsItsPreference() {
        // A "pay" rate makes book expect booking_with_payment and send the payment fields; this
        // rate's wait of 45 is the one runServicePrecio hands on for room type 32 of motel 3.
        ActiveBooking booking = book(3, 32, 321, 3, 55000, "pay");
        assertEquals(45, booking.getBookingWait());
        MercadoPagoService service = new MercadoPagoService();
        // addPaymment takes no booking id, only key, device and user; for a user with no
        // online-payment booking ServiceErrorsTest expects addpayment_error.
        assertEquals("mercadopago_addpayment", event(service, () -> service.addPaymment(api, key, device, user)));
        assertTrue(service.getPreferenceId().length() > 0);
        // The test requires the booking that book returned earlier to carry, after the payment
        // call, a URL ending in the new preference id.
        assertTrue(booking.getPaymentUrl().endsWith("pref_id=" + service.getPreferenceId()));
    }
}
