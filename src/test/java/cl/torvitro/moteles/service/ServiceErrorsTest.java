/*
 * Checks the failure notification each service sends, in three groups: a key that a later sign-in
 * replaced, requests the backend refuses by its own rules, and calls to a local port where nothing
 * listens. Each case pairs one call with the exact string event returns, so renaming a
 * notification breaks the matching case here. Where a service keeps its data on error, the test
 * compares Realm counts before and after the failing call.
 */
package cl.torvitro.moteles.service;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;

import com.google.android.gms.maps.model.LatLng;

import cl.torvitro.moteles.data.model.User;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.Precio;
import cl.torvitro.moteles.service.rest.AccountService;
import cl.torvitro.moteles.service.rest.Booking_service;
import cl.torvitro.moteles.service.rest.Changes_service;
import cl.torvitro.moteles.service.rest.Ciudades_service;
import cl.torvitro.moteles.service.rest.Comment_service;
import cl.torvitro.moteles.service.rest.ContactService;
import cl.torvitro.moteles.service.rest.Direccion_service;
import cl.torvitro.moteles.service.rest.FiltroPrecio_service;
import cl.torvitro.moteles.service.rest.FiltroServicios_service;
import cl.torvitro.moteles.service.rest.FiltroValoracion_service;
import cl.torvitro.moteles.service.rest.MercadoPagoService;
import cl.torvitro.moteles.service.rest.Motel_service;
import cl.torvitro.moteles.service.rest.Offers_service;
import cl.torvitro.moteles.service.rest.Parameters_service;
import cl.torvitro.moteles.service.rest.PreciosPorDia_service;
import cl.torvitro.moteles.service.rest.Precios_service;
import cl.torvitro.moteles.service.rest.Regiones_service;
import cl.torvitro.moteles.service.rest.RoomDescriptions_service;
import cl.torvitro.moteles.service.rest.RoomType_service;
import cl.torvitro.moteles.service.rest.Services_service;
import cl.torvitro.moteles.service.rest.Suscripcion_service;
import cl.torvitro.moteles.service.rest.TerminosCondiciones_service;
import cl.torvitro.moteles.service.rest.Valoration_service;
import cl.torvitro.moteles.util.Constantes;

/** The error paths the services share: a replaced key (Result -1), a refused request, an unreachable server. */
public class ServiceErrorsTest extends ServiceTest {

    /** A later sign-in of the same account replaces its key; the old one gets Result -1. */
    @Test
    public void aReplacedKeyEndsInErrorToken() {
        // Signing in twice with the same social id gives one account with a new key, so the first
        // key is the replaced one.
        User first = signIn("google", "g-" + user);
        User second = signIn("google", "g-" + user);
        assertEquals(first.getId(), second.getId());
        String old = first.getKey();
        String id = String.valueOf(first.getId());
        Motel_service motels = new Motel_service();
        // A call with the current key stores motels first, so the count after the failing calls
        // has something to keep.
        assertEquals("motel", event(motels, () -> motels.runService(realm, api, second.getKey(), id, device)));
        long storedMotels = realm.where(Motel.class).count();
        // Both Motel_service entry points report the old key as error_token.
        assertEquals("error_token", event(motels, () -> motels.runService(realm, api, old, id, device)));
        assertEquals("error_token", event(motels, () -> motels.runLoopService(realm, api, old, id, device)));
        // The error keeps what was stored.
        assertEquals(storedMotels, realm.where(Motel.class).count());
        Precios_service prices = new Precios_service();
        assertEquals("precios", event(prices, () -> prices.runService(realm, api, second.getKey(), id, device)));
        // Same pattern for rates: store with the good key, fail with the old one, and the stored
        // count must not change.
        long storedPrices = realm.where(Precio.class).count();
        assertEquals("error_token", event(prices, () -> prices.runService(realm, api, old, id, device)));
        assertEquals(storedPrices, realm.where(Precio.class).count());
        // runServicePrecio reports the old key as error_token even though its connection failure
        // below is error_price.
        assertEquals("error_token", event(prices, () -> prices.runServicePrecio(realm, api, old, id, device, 11, 1)));
        PreciosPorDia_service dayPrices = new PreciosPorDia_service();
        // The remaining catalogue services, Changes_service, Comment_service and
        // MercadoPagoService all report the old key the same way; every call uses this account's
        // id, not the anonymous user's.
        assertEquals("error_token", event(dayPrices, () -> dayPrices.runService(realm, api, "", 0, 0, old, id, device)));
        Offers_service offers = new Offers_service();
        assertEquals("error_token", event(offers, () -> offers.runService(realm, api, old, id, device)));
        FiltroPrecio_service priceFilters = new FiltroPrecio_service();
        assertEquals("error_token", event(priceFilters, () -> priceFilters.runService(realm, api, old, id, device)));
        FiltroValoracion_service ratingFilters = new FiltroValoracion_service();
        assertEquals("error_token", event(ratingFilters, () -> ratingFilters.runService(realm, api, old, id, device)));
        FiltroServicios_service serviceFilters = new FiltroServicios_service();
        assertEquals("error_token", event(serviceFilters, () -> serviceFilters.runService(realm, api, old, id, device)));
        Ciudades_service cities = new Ciudades_service();
        assertEquals("error_token", event(cities, () -> cities.runService(realm, api, old, id, device)));
        Changes_service changes = new Changes_service();
        assertEquals("error_token", event(changes, () -> changes.GetChanges(api, device, old, id)));
        Comment_service comments = new Comment_service();
        assertEquals("error_token", event(comments, () -> comments.runService(api, 1, old, id, device)));
        MercadoPagoService payments = new MercadoPagoService();
        assertEquals("error_token", event(payments, () -> payments.addPaymment(api, old, device, id)));
        // Parameters_service names it error_key (BaseActivity sends the user's key).
        Parameters_service parameters = new Parameters_service();
        assertEquals("error_key", event(parameters, () -> parameters.runService(api, old, id, device)));
    }

    @Test
    public void refusedBookingRequestsReachTheirErrorNotifications() {
        Booking_service service = new Booking_service();
        // Motel 4 takes no bookings from the app.
        assertEquals("result", event(service, () -> service.AddBooking(api, 4, 41, 411, 3, 14000, "express", device,
                app.getVersion(), -33.43, -70.62, key, user, "", "", 0, 1, "", "", "", "", "")));
        // The refusal arrives as "result", the same event as a normal state read; it is told apart
        // only by the message on the handed-on booking.
        assertEquals("Este motel no recibe reservas desde la app", service.getActiveBooking().getMessage());
        // Left pending: no control call makes it active.
        int id = book(1, 11, 111, 3, 18000, "").getBooking();
        // A pending booking can be neither checked in nor commented.
        assertEquals("error", event(service, () -> service.changeBookingState(api, id, "checked", 0, key, user, device)));
        Comment_service comments = new Comment_service();
        assertEquals("error", event(comments, () -> comments.addComment(api, key, user, "", app.getVersion(), device,
                1, id, 5f, "Bien", "Bien")));
        assertEquals("Solo puedes comentar una reserva terminada", comments.getMensaje());
        // A code that is none of the user's bookings is not found.
        int others = id - 1;
        // Not found also arrives as "result" from GetBookingState, while the other calls name
        // their own error.
        assertEquals("result", event(service, () -> service.GetBookingState(api, others, key, user, device)));
        assertEquals("register_error", event(service, () -> service.addUserInfoBooking(api, others, "Ana", "", key, user, device)));
        assertEquals("error", event(service, () -> service.hideBooking(api, key, user, others)));
        // With empty arguments no end time is found, reported as getBookingEndTimeNull.
        assertEquals("getBookingEndTimeNull", event(service, () -> service.getBookingEndTime(api, user, key, "", 3, "")));
    }

    @Test
    public void otherRefusalsReachTheirErrorNotifications() {
        // No booking with online payment to pay.
        MercadoPagoService payments = new MercadoPagoService();
        // This test's user has just signed in and booked nothing, so there is nothing to pay.
        assertEquals("addpayment_error", event(payments, () -> payments.addPaymment(api, key, device, user)));
        assertEquals("No tienes una reserva con pago en línea", payments.getMensaje());
        ContactService contact = new ContactService();
        // Empty fields in the form make the backend refuse it, and the reason comes back through
        // getMensaje.
        assertEquals("send_message_error", event(contact, () -> contact.sendMessage(api, key, device, user,
                "contactenos", "Ana", "ana@example.cl", "", "")));
        assertEquals("Completa tu nombre, correo y mensaje", contact.getMensaje());
        Suscripcion_service subscription = new Suscripcion_service();
        // A device id never seen before has no subscription, reported as no_existe rather than an
        // error.
        assertEquals("no_existe", event(subscription, () -> subscription.getSuscripcion(api, "new-device-" + user, key, user)));
    }

    /** Every service's own failure notification when nothing listens on the port. */
    @Test
    public void aClosedPortEndsInEachServicesFailure() throws Exception {
        // Binding port 0 lets the system choose a free port; the socket closes at the end of the
        // try, leaving nothing listening, so connections are refused.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Only host and port matter: the connection fails before any path is read.
        String down = "http://127.0.0.1:" + port + "/cl-backend.example/v4/";
        Motel_service motels = new Motel_service();
        // Most services report plain "error" on failure, but several name their own: the
        // Services_service calls, runServicePrecio, ContactService, MercadoPagoService,
        // AccountService and addUserInfoBooking, and the two state reads report "conexion".
        assertEquals("error", event(motels, () -> motels.runService(realm, down, key, user, device)));
        Services_service services = new Services_service();
        assertEquals("services_error", event(services, () -> services.getServices(realm, down, user, key)));
        assertEquals("motel_services_error", event(services, () -> services.getMotelServices(realm, down, user, key)));
        RoomType_service types = new RoomType_service();
        assertEquals("error", event(types, () -> types.runService(realm, down, key, user, device)));
        RoomDescriptions_service descriptions = new RoomDescriptions_service();
        assertEquals("error", event(descriptions, () -> descriptions.runService(realm, down, key, user, device)));
        Ciudades_service cities = new Ciudades_service();
        assertEquals("error", event(cities, () -> cities.runService(realm, down, key, user, device)));
        Parameters_service parameters = new Parameters_service();
        assertEquals("error", event(parameters, () -> parameters.runService(down, Constantes.apiKey, user, device)));
        Precios_service prices = new Precios_service();
        assertEquals("error", event(prices, () -> prices.runService(realm, down, key, user, device)));
        assertEquals("error_price", event(prices, () -> prices.runServicePrecio(realm, down, key, user, device, 11, 1)));
        PreciosPorDia_service dayPrices = new PreciosPorDia_service();
        assertEquals("error", event(dayPrices, () -> dayPrices.runService(realm, down, "", 0, 0, key, user, device)));
        Offers_service offers = new Offers_service();
        assertEquals("error", event(offers, () -> offers.runService(realm, down, key, user, device)));
        FiltroPrecio_service priceFilters = new FiltroPrecio_service();
        assertEquals("error", event(priceFilters, () -> priceFilters.runService(realm, down, key, user, device)));
        FiltroValoracion_service ratingFilters = new FiltroValoracion_service();
        assertEquals("error", event(ratingFilters, () -> ratingFilters.runService(realm, down, key, user, device)));
        FiltroServicios_service serviceFilters = new FiltroServicios_service();
        assertEquals("error", event(serviceFilters, () -> serviceFilters.runService(realm, down, key, user, device)));
        Changes_service changes = new Changes_service();
        assertEquals("error", event(changes, () -> changes.GetChanges(down, device, key, user)));
        Valoration_service valorations = new Valoration_service();
        assertEquals("error", event(valorations, () -> valorations.runService(down, key, user, device)));
        Regiones_service regions = new Regiones_service();
        assertEquals("error", event(regions, () -> regions.runService(realm, down, Constantes.apiKey, user, device)));
        Comment_service comments = new Comment_service();
        assertEquals("error", event(comments, () -> comments.runService(down, 1, key, user, device)));
        assertEquals("error", event(comments, () -> comments.addComment(down, key, user, "", "", device, 1, 1, 5f, "", "")));
        TerminosCondiciones_service terms = new TerminosCondiciones_service();
        assertEquals("error", event(terms, () -> terms.runService(down, key, user, device)));
        Suscripcion_service subscription = new Suscripcion_service();
        assertEquals("error", event(subscription, () -> subscription.getSuscripcion(down, device, key, user)));
        assertEquals("error", event(subscription, () -> subscription.updateSuscripcion(down, "", device, true, key, user)));
        ContactService contact = new ContactService();
        assertEquals("send_message_error", event(contact, () -> contact.sendMessage(down, key, device, user, "contactenos", "", "", "", "")));
        MercadoPagoService payments = new MercadoPagoService();
        assertEquals("addpayment_error", event(payments, () -> payments.addPaymment(down, key, device, user)));
        AccountService account = new AccountService();
        assertEquals("register_device_error", event(account, () -> account.registerDevice(down, 1, key, "fid")));
        Booking_service booking = new Booking_service();
        assertEquals("error", event(booking, () -> booking.AddBooking(down, 1, 11, 111, 3, 18000, "express", device,
                "", 0, 0, key, user, "", "", 0, 1, "", "", "", "", "")));
        // Both state reads report conexion, so a lost connection is told apart from a refused or
        // unknown booking, which arrives as result.
        assertEquals("conexion", event(booking, () -> booking.GetBookingState(down, 1, key, user, device)));
        assertEquals("conexion", event(booking, () -> booking.GetBookingStateOneTime(down, 1, key, user, device)));
        assertEquals("error", event(booking, () -> booking.changeBookingState(down, 1, "cancelled", 0, key, user, device)));
        assertEquals("register_error", event(booking, () -> booking.addUserInfoBooking(down, 1, "", "", key, user, device)));
        assertEquals("error", event(booking, () -> booking.getUserBooking(down, key, user, device)));
        assertEquals("error", event(booking, () -> booking.hideBooking(down, key, user, 1)));
        // Directions go to the (rewritten) Google URL: point the setting at the closed port.
        Constantes.backendHost = "http://127.0.0.1:" + port + "/";
        Direccion_service directions = new Direccion_service();
        // Direccion_service takes the app and two points instead of an API base, so the host
        // setting changed above is what makes it fail.
        assertEquals("error", event(directions, () -> directions.runService(app, new LatLng(-33.43, -70.65), new LatLng(-33.42, -70.61))));
    }
}
