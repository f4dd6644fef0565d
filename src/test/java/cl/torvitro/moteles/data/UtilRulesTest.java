/*
 * Tests Util's sorting and filtering of the home list over motels the app's services store in
 * Realm. The motels() helper loads motels, room types and regions, then calls Util.getRegion with
 * a fixed point, which sets each motel's distance and sorts the list by it. Each test passes that
 * sorted list, a region and integer modes to ordenarMotelesHome or OrdenarFiltrarMotelesHome, so
 * the expected orders all start from the distance order 1, 2, 4, 3, 5.
 */
package cl.torvitro.moteles.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.Region;
import cl.torvitro.moteles.service.rest.Regiones_service;
import cl.torvitro.moteles.util.Constantes;
import cl.torvitro.moteles.util.Util;
import io.realm.Realm;

/** Util's sorting and filtering of the home list, over the catalogue the app stores. */
public class UtilRulesTest extends DataTest {

    /** The catalogue's Chilean motels, with their distances from Motel Los Andes as the home sets them. */
    private ArrayList<Motel> motels(Realm realm) {
        loadMotelsAndRooms(realm);
        Regiones_service regions = new Regiones_service();
        // Regions must be stored too, because getRegiones feeds the getRegion calls that follow.
        assertEquals("region", await(regions, () -> regions.runService(realm, api(realm), Constantes.apiKey, "0", "")));
        ArrayList<Motel> motels = app().getMotelesHome(realm);
        Location here = new Location("gps");
        here.setLatitude(-33.4263);
        here.setLongitude(-70.617);
        // Sets every distance and sorts by it: 0, 3.4, 3.9, 4.7 and 98 km.
        assertEquals(13, Util.getRegion(motels, app().getRegiones(), here).getCode());
        // Distance order is 0 km for motel 1, then 3.4 for 2, 3.9 for 4, 4.7 for 3 and 98 for 5.
        assertEquals(Arrays.asList(1, 2, 4, 3, 5), codes(motels));
        return motels;
    }

    @Test
    public void homeListOrdersTheRegionByPriorityThenAppendsTheOthers() {
        Realm realm = chile();
        ArrayList<Motel> motels = motels(realm);
        Region santiago = Util.getRegion(13, app().getRegiones());
        // Mode 1 lists region 13 by priority (4, 2, 3, 1) and appends motel 5 from the other
        // region. A fourth argument of 1 drops the motels outside the region, and mode 2 keeps the
        // distance order.
        assertEquals(Arrays.asList(4, 2, 3, 1, 5), codes(Util.ordenarMotelesHome(realm, motels, santiago, 0, 1)));
        assertEquals(Arrays.asList(4, 2, 3, 1), codes(Util.ordenarMotelesHome(realm, motels, santiago, 1, 1)));
        assertEquals(Arrays.asList(1, 2, 4, 3, 5), codes(Util.ordenarMotelesHome(realm, motels, santiago, 0, 2)));
        // Other regions: featured motels first, each group in the given order.
        assertEquals(Arrays.asList(5, 1, 3, 2, 4), codes(Util.ordenarMotelesHome(realm, motels, Util.getRegion(5, app().getRegiones()), 0, 1)));

        // Prices are indexed by code minus one: motel 1 costs 18000, motel 2 12000, motel 3 32000,
        // motel 4 14000 and motel 5 22000.
        int[] minPrices = {18000, 12000, 32000, 14000, 22000};
        for (Motel m : motels) {
            m.setMinPrice(minPrices[m.getCode() - 1]);
            m.setRating(m.getCode() == 3 ? 5.0 : 4.0);
            m.setComments(m.getCode());
        }
        // Mode 3 puts the higher rating first (motel 3, rated 5.0), then more comments, 5, 4, 2,
        // 1. Mode 4 is cheapest first, 12000 up to 32000, and mode 5 is dearest first.
        assertEquals(Arrays.asList(3, 5, 4, 2, 1), codes(Util.ordenarMotelesHome(realm, motels, santiago, 0, 3)));
        assertEquals(Arrays.asList(2, 4, 1, 5, 3), codes(Util.ordenarMotelesHome(realm, motels, santiago, 0, 4)));
        assertEquals(Arrays.asList(3, 5, 1, 4, 2), codes(Util.ordenarMotelesHome(realm, motels, santiago, 0, 5)));
        // "2" keeps the first two motels, and a count above the list size returns the same list
        // instance.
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
}
