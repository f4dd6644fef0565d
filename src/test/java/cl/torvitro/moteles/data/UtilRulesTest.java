package cl.torvitro.moteles.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import cl.torvitro.moteles.data.model.MotelService;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.PrecioPorDia;
import cl.torvitro.moteles.objeto.Region;
import cl.torvitro.moteles.service.rest.PreciosPorDia_service;
import cl.torvitro.moteles.service.rest.Regiones_service;
import cl.torvitro.moteles.service.rest.Services_service;
import cl.torvitro.moteles.util.Constantes;
import cl.torvitro.moteles.util.Util;
import io.realm.Realm;

/** Util's sorting and filtering of the home list and the search filters, over the catalogue the app stores. */
public class UtilRulesTest extends DataTest {

    /** The catalogue's Chilean motels, with their distances from Motel Los Andes as the home sets them. */
    private ArrayList<Motel> motels(Realm realm) {
        loadMotelsAndRooms(realm);
        Regiones_service regions = new Regiones_service();
        assertEquals("region", await(regions, () -> regions.runService(realm, api(realm), Constantes.apiKey, "0", "")));
        ArrayList<Motel> motels = app().getMotelesHome(realm);
        Location here = new Location("gps");
        here.setLatitude(-33.4263);
        here.setLongitude(-70.617);
        // Sets every distance and sorts by it: 0, 3.4, 3.9, 4.7 and 98 km.
        assertEquals(13, Util.getRegion(motels, app().getRegiones(), here).getCode());
        assertEquals(Arrays.asList(1, 2, 4, 3, 5), codes(motels));
        return motels;
    }

    @Test
    public void homeListOrdersTheRegionByPriorityThenAppendsTheOthers() {
        Realm realm = chile();
        ArrayList<Motel> motels = motels(realm);
        Region santiago = Util.getRegion(13, app().getRegiones());
        assertEquals(Arrays.asList(4, 2, 3, 1, 5), codes(Util.ordenarMotelesHome(realm, motels, santiago, 0, 1)));
        assertEquals(Arrays.asList(4, 2, 3, 1), codes(Util.ordenarMotelesHome(realm, motels, santiago, 1, 1)));
        assertEquals(Arrays.asList(1, 2, 4, 3, 5), codes(Util.ordenarMotelesHome(realm, motels, santiago, 0, 2)));
        // Other regions: featured motels first, each group in the given order.
        assertEquals(Arrays.asList(5, 1, 3, 2, 4), codes(Util.ordenarMotelesHome(realm, motels, Util.getRegion(5, app().getRegiones()), 0, 1)));

        int[] minPrices = {18000, 12000, 32000, 14000, 22000};
        for (Motel m : motels) {
            m.setMinPrice(minPrices[m.getCode() - 1]);
            m.setRating(m.getCode() == 3 ? 5.0 : 4.0);
            m.setComments(m.getCode());
        }
        assertEquals(Arrays.asList(3, 5, 4, 2, 1), codes(Util.ordenarMotelesHome(realm, motels, santiago, 0, 3)));
        assertEquals(Arrays.asList(2, 4, 1, 5, 3), codes(Util.ordenarMotelesHome(realm, motels, santiago, 0, 4)));
        assertEquals(Arrays.asList(3, 5, 1, 4, 2), codes(Util.ordenarMotelesHome(realm, motels, santiago, 0, 5)));
        assertEquals(Arrays.asList(1, 2), codes(Util.getCantidadMoteles(motels, "2")));
        assertSame(motels, Util.getCantidadMoteles(motels, "10"));
    }

    @Test
    public void homeFilterKeepsTheRegionsBookableMotelsWithTheCategory() {
        Realm realm = chile();
        ArrayList<Motel> motels = motels(realm);
        Region santiago = Util.getRegion(13, app().getRegiones());
        // Motel 4 takes no bookings; motel 2 takes no bookings for another day.
        assertEquals(Arrays.asList(2, 3, 1), codes(Util.OrdenarFiltrarMotelesHome(realm, motels, santiago, 1, 1, "", 0)));
        assertEquals(Arrays.asList(3, 1), codes(Util.OrdenarFiltrarMotelesHome(realm, motels, santiago, 1, 1, "", 1)));
        assertEquals(Arrays.asList(3, 1, 5), codes(Util.OrdenarFiltrarMotelesHome(realm, motels, santiago, 0, 1, "", 1)));
        assertEquals(Arrays.asList(2), codes(Util.OrdenarFiltrarMotelesHome(realm, motels, santiago, 1, 1, "Económico", 0)));
        assertEquals(Arrays.asList(5), codes(Util.OrdenarFiltrarMotelesHome(realm, motels, santiago, 0, 1, "Vista al mar", 0)));
    }

    @Test
    public void searchFiltersByPriceRatingAndService() {
        Realm realm = chile();
        ArrayList<Motel> motels = motels(realm);
        // A motel's cheapest room (its tariff) decides, bounds included.
        assertEquals(Arrays.asList(1), codes(Util.getMotelByPrecio(motels, app().getRoomTypes(realm), 15000, 20000)));
        assertEquals(Arrays.asList(2, 4), codes(Util.getMotelByPrecio(motels, app().getRoomTypes(realm), 12000, 14000)));
        assertEquals(Arrays.asList(), codes(Util.getMotelByPrecio(motels, app().getRoomTypes(realm), 0, 0)));
        for (Motel m : motels) {
            m.setRating(m.getCode());
        }
        assertEquals(Arrays.asList(4, 3), codes(Util.getMotelByValoracion(motels, 3, 4)));

        Services_service services = new Services_service();
        assertEquals("motel_services_success", await(services, () -> services.getMotelServices(realm, api(realm), "0", Constantes.apiKey)));
        List<MotelService> links = app().getMotelServices(realm);
        assertEquals(Arrays.asList(3), codes(Util.getMotelsByService(Util.getMotelServiceByService(links, 5), motels)));
        assertEquals(Arrays.asList(1, 3), codes(Util.getMotelsByService(Util.getMotelServiceByService(links, 1), motels)));
        assertEquals(Arrays.asList(), codes(Util.getMotelsByService(null, motels)));
    }

    @Test
    public void dayPricesEndStrictlyAfterTheTime() {
        Realm realm = chile();
        PreciosPorDia_service service = new PreciosPorDia_service();
        assertEquals("preciospordia", await(service, () -> service.runService(realm, api(realm), "", 0, 0, Constantes.apiKey, "0", "")));
        ArrayList<PrecioPorDia> prices = app().getPreciosPorDia(realm);
        // Motel 1's day rates end at 18:00 (115), 23:59 (116, 117) and, for its suite, 23:59 (125).
        assertEquals(Arrays.asList(116, 117, 125), priceCodes(Util.getPreciosPorDia(prices, 1, 0, "18:00")));
        assertEquals(Arrays.asList(115, 116, 117), priceCodes(Util.getPreciosPorDia(prices, 1, 11, "17:59")));
        assertEquals(Arrays.asList(), priceCodes(Util.getPreciosPorDia(prices, 1, 0, "23:59")));
        assertEquals(Arrays.asList(115, 116, 117), priceCodes(Util.getPreciosPorDiaRoomType(prices, 1, 11)));
        assertFalse(Util.checktimings("22:00", "02:00"));
    }

    private static List<Integer> priceCodes(List<PrecioPorDia> prices) {
        List<Integer> codes = new ArrayList<>();
        for (PrecioPorDia p : prices) {
            codes.add(p.getCode());
        }
        return codes;
    }
}
