/*
 * Calls each catalogue service as its screens do and checks what lands in Realm, or in the
 * service's own list, against the fixed Chile catalogue the backend serves. Every call goes
 * through event, so results are read only after the first notification arrives. The expected
 * counts (5 motels, 8 room types, 6 cities and so on) are the catalogue's own. Where a service
 * hands data on without storing it, the test gathers its list into a map keyed by name, table or
 * motel before checking.
 */
package cl.torvitro.moteles.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import cl.torvitro.moteles.data.model.MotelService;
import cl.torvitro.moteles.data.model.RoomService;
import cl.torvitro.moteles.data.model.Service;
import cl.torvitro.moteles.objeto.Change;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Comment;
import cl.torvitro.moteles.objeto.Filtro;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.MotelTag;
import cl.torvitro.moteles.objeto.Offers;
import cl.torvitro.moteles.objeto.ParameterItem;
import cl.torvitro.moteles.objeto.Precio;
import cl.torvitro.moteles.objeto.PrecioPorDia;
import cl.torvitro.moteles.objeto.Region;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.objeto.Valoration;
import cl.torvitro.moteles.service.rest.Changes_service;
import cl.torvitro.moteles.service.rest.Ciudades_service;
import cl.torvitro.moteles.service.rest.Comment_service;
import cl.torvitro.moteles.service.rest.FiltroPrecio_service;
import cl.torvitro.moteles.service.rest.FiltroServicios_service;
import cl.torvitro.moteles.service.rest.FiltroValoracion_service;
import cl.torvitro.moteles.service.rest.Motel_service;
import cl.torvitro.moteles.service.rest.Offers_service;
import cl.torvitro.moteles.service.rest.Parameters_service;
import cl.torvitro.moteles.service.rest.PreciosPorDia_service;
import cl.torvitro.moteles.service.rest.Precios_service;
import cl.torvitro.moteles.service.rest.Regiones_service;
import cl.torvitro.moteles.service.rest.RoomDescriptions_service;
import cl.torvitro.moteles.service.rest.RoomType_service;
import cl.torvitro.moteles.service.rest.Services_service;
import cl.torvitro.moteles.service.rest.Valoration_service;
import cl.torvitro.moteles.util.Constantes;

/** The catalogue services, called as LoadingActivity's chain (or their other callers) call them, against catalog.json's Chile. */
public class CatalogueServicesTest extends ServiceTest {

    @Test
    public void motelsAreStoredWithTheirAndroidTags() {
        // The expected counts read the whole Motel table of the default Realm, so the 5 motels
        // must replace rather than add to rows stored by earlier calls.
        Motel_service service = new Motel_service();
        assertEquals("motel", event(service, () -> service.runService(realm, api, key, user, device)));
        assertEquals(5, realm.where(Motel.class).count());
        Motel motel = realm.where(Motel.class).equalTo("code", 1).findFirst();
        assertEquals("Motel Los Andes", motel.getName());
        assertEquals(1302, motel.getLocality());
        assertEquals("Temático", motel.getFirstCat());
        // Tags are joined with semicolons, the first one is also the first category, and each tag
        // gets its own MotelTag row: two for motel 1.
        assertEquals("Temático;Jacuzzi", motel.getMotelTags());
        assertEquals(2, realm.where(MotelTag.class).equalTo("motel", 1).count());
        // BookingService's refresh reads the other key set of the same answer.
        assertEquals("motel", event(service, () -> service.runLoopService(realm, api, key, user, device)));
        motel = realm.where(Motel.class).equalTo("code", 3).findFirst();
        assertEquals(1303, motel.getLocality());
        // Motel 3's services count of 7 agrees with the seven MotelService rows that the services
        // test below expects for that motel.
        assertEquals(7, motel.getServices());
        assertTrue(motel.isMotelHasSuite());
    }

    @Test
    public void servicesOfTheCatalogueMotelsAndRoomsAreStored() {
        Services_service service = new Services_service();
        // The services calls take user before key, unlike runService's key before user; swapping
        // the two sends each value in the other's place.
        assertEquals("services_success", event(service, () -> service.getServices(realm, api, user, key)));
        assertEquals(7, realm.where(Service.class).count());
        assertEquals("jacuzzi.png", realm.where(Service.class).equalTo("id", 1).findFirst().getImage());
        assertEquals("motel_services_success", event(service, () -> service.getMotelServices(realm, api, user, key)));
        assertEquals(7, realm.where(MotelService.class).equalTo("motelId", 3).count());
        // The confirmation screens ask for the services of one room description.
        assertEquals("room_services_success", event(service, () -> service.getRoomServices(realm, api, user, key, 512)));
        // The room call is for description 512 alone, so the whole RoomService table and the rows
        // filtered by 512 must both count 5.
        assertEquals(5, realm.where(RoomService.class).count());
        assertEquals(5, realm.where(RoomService.class).equalTo("roomId", 512).count());
    }

    @Test
    public void roomTypesTakeTheirDescriptions() {
        RoomType_service types = new RoomType_service();
        // Types are stored first and descriptions after; the checks on room type 12 come after
        // both calls, so they see the fields either call sets.
        assertEquals("roomtype", event(types, () -> types.runService(realm, api, key, user, device)));
        assertEquals(8, realm.where(RoomType.class).count());
        RoomDescriptions_service descriptions = new RoomDescriptions_service();
        assertEquals("roomdescriptions", event(descriptions, () -> descriptions.runService(realm, api, key, user, device)));
        RoomType suite = realm.where(RoomType.class).equalTo("Code", 12).findFirst();
        assertEquals(1, suite.getMotel());
        // The real price 35000 is the undiscounted one; rate 121 for this room below reports 30000
        // with this same real price, and the offer id ties the room to it.
        assertEquals(35000, suite.getRealPrice());
        assertTrue(suite.getOfferId() > 0);
        assertEquals("Suite Jacuzzi", suite.getName());
        assertEquals(3, suite.getImages());
    }

    @Test
    public void citiesAreStoredInRealm() {
        Ciudades_service service = new Ciudades_service();
        // getCiudades hands on the same 6 cities that were stored; code 1302, Providencia, is the
        // locality stored for motel 1.
        assertEquals("ciudad", event(service, () -> service.runService(realm, api, key, user, device)));
        assertEquals(6, realm.where(Ciudad.class).count());
        Ciudad city = realm.where(Ciudad.class).equalTo("code", 1302).findFirst();
        assertEquals("Providencia", city.getName());
        assertEquals(13, city.getRegion());
        assertEquals(1, city.getCount());
        assertEquals(6, service.getCiudades().size());
    }

    @Test
    public void parametersAreHandedOnAsText() {
        Parameters_service service = new Parameters_service();
        // Parameters_service takes the app-wide Constantes.apiKey, not the user's key; with a
        // replaced user key it answers error_key (see ServiceErrorsTest).
        assertEquals("parameter", event(service, () -> service.runService(api, Constantes.apiKey, user, device)));
        Map<String, String> values = new HashMap<>();
        for (ParameterItem item : service.getParametersArray()) {
            values.put(item.getName(), item.getValue());
        }
        // Ten distinct names; a repeated name would overwrite its entry in the map and lower this
        // count. Values stay text, so numbers are compared as strings.
        assertEquals(10, values.size());
        assertEquals("30", values.get("BookingWait"));
        assertEquals("300", values.get("ChangeRefreshInterval"));
    }

    @Test
    public void ratesForNowAreStoredAndOneRoomsAreFetched() {
        Precios_service service = new Precios_service();
        // Fifteen rates for now are stored; rate 121 carries both its offer price and its real
        // price together with the offer text.
        assertEquals("precios", event(service, () -> service.runService(realm, api, key, user, device)));
        assertEquals(15, realm.where(Precio.class).count());
        Precio offer = realm.where(Precio.class).equalTo("Code", 121).findFirst();
        assertEquals(30000, offer.getPrice());
        assertEquals(35000, offer.getRealPrice());
        assertEquals("Suite Jacuzzi con descuento", offer.getOfferDescription());
        // InfoRoomActivity's call, for room type 32 of motel 3.
        assertEquals("precios", event(service, () -> service.runServicePrecio(realm, api, key, user, device, 32, 3)));
        // The one-room call hands its single rate on through getPrecios, with the "pay" mode and
        // the 45 wait that the online-payment booking test also sees.
        assertEquals(1, service.getPrecios().size());
        assertEquals("pay", service.getPrecios().get(0).getPaymentMode());
        assertEquals(45, service.getPrecios().get(0).getBookingWait());
    }

    @Test
    public void ratesPerDayAreStoredOrPickedForADate() {
        PreciosPorDia_service service = new PreciosPorDia_service();
        // An empty date with zero motel and room type stores every per-day rate in Realm: 7 rows,
        // among them rate 117 with 0 hours starting at 20:00:00.
        assertEquals("preciospordia", event(service, () -> service.runService(realm, api, "", 0, 0, key, user, device)));
        assertEquals(7, realm.where(PrecioPorDia.class).count());
        PrecioPorDia night = realm.where(PrecioPorDia.class).equalTo("Code", 117).findFirst();
        assertEquals(0, night.getHours());
        assertEquals("20:00:00", night.getStartTime());
        // InfoRoomOtroDiaActivity's call: a Monday, room type 11 of motel 1, three tariffs that day.
        assertEquals("preciospordia", event(service, () -> service.runService(realm, api, "2024-05-06", 1, 11, key, user, device)));
        // With a date the three tariffs of that day come through getPreciosPorDia; the test reads
        // no Realm rows for this call.
        assertEquals(3, service.getPreciosPorDia().size());
    }

    @Test
    public void offersAreStored() {
        Offers_service service = new Offers_service();
        // One offer, of motel 1; the finish value is only checked to have three dash-separated
        // parts, not parsed.
        assertEquals("offers", event(service, () -> service.runService(realm, api, key, user, device)));
        assertEquals(1, realm.where(Offers.class).count());
        Offers offer = realm.where(Offers.class).findFirst();
        assertEquals(1, offer.getMotel());
        assertEquals("booking_link", offer.getType());
        assertEquals(3, offer.getFinish().split("-").length);
    }

    @Test
    public void priceRatingAndServiceFiltersAreStoredTogether() {
        FiltroPrecio_service prices = new FiltroPrecio_service();
        // The three filter services write into the one Filtro table and are told apart by Type, so
        // every count below also filters by Type; the 7 service filters match the 7 catalogue
        // services.
        assertEquals("filtro_precio", event(prices, () -> prices.runService(realm, api, key, user, device)));
        FiltroValoracion_service ratings = new FiltroValoracion_service();
        assertEquals("filtro_valoracion", event(ratings, () -> ratings.runService(realm, api, key, user, device)));
        FiltroServicios_service services = new FiltroServicios_service();
        assertEquals("filtro_servicio", event(services, () -> services.runService(realm, api, key, user, device)));
        assertEquals(3, realm.where(Filtro.class).equalTo("Type", "precios").count());
        assertEquals(3, realm.where(Filtro.class).equalTo("Type", "valoraciones").count());
        assertEquals(7, realm.where(Filtro.class).equalTo("Type", "servicios").count());
        // Price band 2 spans 20000 to 35000 as lower and upper bounds.
        Filtro middle = realm.where(Filtro.class).equalTo("Type", "precios").equalTo("Code", 2).findFirst();
        assertEquals(20000, middle.getLower());
        assertEquals(35000, middle.getUpper());
    }

    @Test
    public void changesNameTheTablesWithTheirDates() {
        Changes_service service = new Changes_service();
        // GetChanges takes device before key and user, an order unlike the runService calls.
        assertEquals("changes", event(service, () -> service.GetChanges(api, device, key, user)));
        Map<String, String> dates = new HashMap<>();
        for (Change change : service.getChanges()) {
            dates.put(change.getTable(), change.getDate());
        }
        // Dates are full date-times; the pattern fixes the year-month-day hours:minutes:seconds
        // format the change checks compare.
        assertTrue(dates.get("Motel").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(dates.containsKey("Parameter") && dates.containsKey("RoomType"));
    }

    @Test
    public void valorationsOfEveryMotelAreHandedOn() {
        Valoration_service service = new Valoration_service();
        // Valorations are not stored; each of the 5 motels gets one entry, keyed here by its code.
        assertEquals("valoraciones", event(service, () -> service.runService(api, key, user, device)));
        Map<Integer, Valoration> byMotel = new HashMap<>();
        for (Valoration valoration : service.getValorations()) {
            byMotel.put(valoration.getCode(), valoration);
        }
        assertEquals(5, byMotel.size());
        // Motel 4 takes no bookings, so it never gets a comment.
        assertEquals(0, byMotel.get(4).getComments());
        // Only "at least two" comments for motel 1, since other tests may add more; the rating
        // only has to be positive.
        assertTrue(byMotel.get(1).getComments() >= 2 && byMotel.get(1).getRating() > 0);
    }

    @Test
    public void regionsAreStored() {
        Regiones_service service = new Regiones_service();
        // Regions also take Constantes.apiKey; Realm and getRegiones must both hold the same 2
        // regions.
        assertEquals("region", event(service, () -> service.runService(realm, api, Constantes.apiKey, user, device)));
        assertEquals(2, realm.where(Region.class).count());
        assertEquals("Valparaíso", realm.where(Region.class).equalTo("code", 5).findFirst().getName());
        assertEquals(2, service.getRegiones().size());
    }

    @Test
    public void aMotelsCommentsAreHandedOnNewestFirst() {
        Comment_service service = new Comment_service();
        // The second argument is the motel whose comments are fetched, motel 1 here.
        assertEquals("comment", event(service, () -> service.runService(api, 1, key, user, device)));
        List<Comment> comments = service.getComments();
        // The catalogue's two come last (other tests may have added newer ones).
        Comment oldest = comments.get(comments.size() - 1);
        assertEquals("Excelente", oldest.getTitle());
        assertEquals(5, oldest.getRating());
        // The added time is compared as the text the service hands on, not as a parsed date.
        assertEquals("2024-03-02 22:10:00", oldest.getAdded());
        assertEquals("Buena atención", comments.get(comments.size() - 2).getTitle());
    }
}
