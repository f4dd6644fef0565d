/*
 * Checks MotelApplication's start and its Realm query methods against rows that the app's own REST
 * services write into the default Realm. Each test first fixes the stored country code, mostly
 * through chile(), and then fetches the Realm. The services run through await, so their rows are
 * stored before any query reads them. The app singleton, its SharedPreferences and the default
 * Realm are shared by every call in a test, so the order of steps matters: preferences first, then
 * services, then queries.
 */
package cl.torvitro.moteles.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.objeto.ActiveBooking;
import cl.torvitro.moteles.objeto.Filtro;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.Region;
import cl.torvitro.moteles.service.rest.FiltroPrecio_service;
import cl.torvitro.moteles.service.rest.FiltroServicios_service;
import cl.torvitro.moteles.service.rest.FiltroValoracion_service;
import cl.torvitro.moteles.util.Constantes;
import io.realm.Realm;

/** MotelApplication's start and its Realm-backed rules, over the catalogue the app's services store. */
public class MotelApplicationRulesTest extends DataTest {

    @Test
    public void startSeedsBothCountriesActiveByStoredCountryCode() {
        // The Robolectric application is the app singleton, so app() and prefs() reach the same
        // instance that the services and the rules use.
        assertSame(RuntimeEnvironment.getApplication(), MotelApplication.getInstance());
        assertEquals("", app().getAnalytics());
        // The code is stored before the Realm is fetched, as chile() does. With 1 stored, Colombia
        // (listed first) is active and Chile is not, the mirror image of chile() storing 2.
        prefs().edit().putInt("country_code", 1).apply();
        List<Country> countries = new RealmCountryRepo(Realm.getDefaultInstance()).getCountries(true);
        assertEquals(2, countries.size());
        assertEquals("Colombia", countries.get(0).getName());
        assertTrue(countries.get(0).isActive());
        // Colombia's API address is the backend's base URL followed by a fixed path, so api()
        // hands the services an address under backend.baseUrl().
        assertEquals(backend.baseUrl() + "co-backend.example/api/v3/", countries.get(0).getApi());
        assertEquals("Chile", countries.get(1).getName());
        assertFalse(countries.get(1).isActive());
    }

    @Test
    public void filtersAreReadByType() {
        Realm realm = chile();
        FiltroPrecio_service prices = new FiltroPrecio_service();
        FiltroValoracion_service ratings = new FiltroValoracion_service();
        FiltroServicios_service services = new FiltroServicios_service();
        // In LoadingActivity's order: the price filters' service first clears every stored filter.
        assertEquals("filtro_precio", await(prices, () -> prices.runService(realm, api(realm), Constantes.apiKey, "0", "")));
        // Ratings and service filters run only after the price service, because its clearing step
        // would otherwise delete them again.
        assertEquals("filtro_valoracion", await(ratings, () -> ratings.runService(realm, api(realm), Constantes.apiKey, "0", "")));
        assertEquals("filtro_servicio", await(services, () -> services.runService(realm, api(realm), Constantes.apiKey, "0", "")));
        // Each getter reads only the filters of its own type from the one shared store, so the
        // three services' rows stay apart.
        ArrayList<Filtro> byPrice = app().getFiltro_precio(realm);
        assertEquals(Arrays.asList("Hasta $20.000", "$20.000 a $35.000", "Más de $35.000"), names(byPrice));
        // The third price filter's lower bound, 35000, matches its name "Más de $35.000".
        assertEquals(35000, byPrice.get(2).getLower());
        // The getters return managed Realm rows, not copies, so changing them needs a write
        // transaction on that Realm.
        assertTrue(byPrice.get(0).isManaged());
        assertEquals(Arrays.asList("4 estrellas o más", "3 estrellas o más", "Todas"), names(app().getFiltro_valoraciones(realm)));
        assertEquals(7, app().getFiltro_servicios(realm).size());
    }

    @Test
    public void suitesAndPromotions() {
        Realm realm = chile();
        // Promotions are decided by room types, so both the motel and the room type services must
        // have stored their rows first.
        loadMotelsAndRooms(realm);
        assertEquals(Arrays.asList(3), codes(app().getMotelesByIsSuite(realm)));
        // Filter 0 selects the same motels as the suite query.
        assertEquals(Arrays.asList(3), codes(app().getMotelesByFiltro(realm, 0)));
        // Motel 1's Suite Jacuzzi is the catalogue's only room type with an offer.
        assertEquals(Arrays.asList(1), codes(app().getMotelesByPromociones(realm)));
    }

    @Test
    public void motelsByCategoryAndRegion() {
        Realm realm = chile();
        loadMotelsAndRooms(realm);
        // Spaces around the category name are ignored: " Económico " still matches motels 2 and 4.
        assertEquals(Arrays.asList(2, 4), codes(app().getMotelesByCategoria(realm, " Económico ")));
        assertEquals(Arrays.asList(1), codes(app().getMotelesByCategoria(realm, "Jacuzzi")));
        // The region carries only its code, so the match goes by code. Region 13 holds both
        // "Económico" motels, region 5 holds none of them, and its only motel is 5, tagged "Vista
        // al mar".
        assertEquals(Arrays.asList(2, 4), codes(app().getMotelesByRegionByCategoria(realm, region(13), "Económico")));
        assertEquals(Arrays.asList(), codes(app().getMotelesByRegionByCategoria(realm, region(5), "Económico")));
        assertEquals(Arrays.asList(5), codes(app().getMotelesByRegionByCategoria(realm, region(5), "Vista al mar")));
    }

    @Test
    public void activeBookingRowIdOneIsSetClearedAndRemoved() {
        Realm realm = chile();
        // setBooking stores the row; getBooking reads the row with id 1 back as a managed object.
        app().setBooking(realm, booking(1, 1234));
        assertEquals(1234, app().getBooking(realm).getBooking());
        assertTrue(app().getBooking(realm).isManaged());
        app().setBooking(realm, booking(1, 1235));
        // Id 1 is overwritten by 1235, and the row with id 2 does not change what getBooking
        // returns.
        app().setBooking(realm, booking(2, 99));
        assertEquals(1235, app().getBooking(realm).getBooking());

        // These preferences are set so that removeActiveBooking can be compared with
        // setBooking(null) below.
        prefs().edit().putInt("pending_booking_code", 1235).putString("current_booking_active_sent", "1235").apply();
        // removeActiveBooking deletes every ActiveBooking row but leaves pending_booking_code as
        // it was.
        app().removeActiveBooking(realm);
        assertNull(app().getBooking(realm));
        assertEquals(0, realm.where(ActiveBooking.class).count());
        assertEquals(1235, prefs().getInt("pending_booking_code", 0));

        app().setBooking(realm, booking(1, 1236));
        // Setting null clears the booking and, unlike removal, resets pending_booking_code to 0
        // and current_booking_active_sent to "".
        app().setBooking(realm, null);
        assertNull(app().getBooking(realm));
        assertEquals(0, prefs().getInt("pending_booking_code", -1));
        assertEquals("", prefs().getString("current_booking_active_sent", null));
    }

    /**
     * Only the code is set, which is enough for the region queries above.
     */
    private static Region region(int code) {
        Region region = new Region();
        region.setCode(code);
        return region;
    }

    /**
     * Builds an unmanaged booking; setBooking stores it under the given id.
     */
    private static ActiveBooking booking(int id, int booking) {
        ActiveBooking b = new ActiveBooking();
        b.setId(id);
        b.setBooking(booking);
        return b;
    }

    private static List<String> names(List<Filtro> filters) {
        List<String> names = new ArrayList<>();
        for (Filtro f : filters) {
            names.add(f.getName());
        }
        return names;
    }
}
