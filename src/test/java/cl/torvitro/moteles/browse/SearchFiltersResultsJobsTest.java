/*
 * Drives free-text search, the price, rating, comuna, services and location filters, the category,
 * suite and promotion entries, the results screen with its list and map, and favourites. Each
 * check is on which motel codes a screen reaches. Most filter screens hand their motels to
 * MotelesResultActivity through the application: a test taps a row and then reads
 * app.getMoteles_filtro(), so the tap must come first. pick() lays the filter list out, taps a row
 * by its name, checks the results intent's title and returns the codes sorted. The last group of
 * tests checks the Util filters on hand-built motels, rooms, services and cities, with no prepared
 * data.
 */
package cl.torvitro.moteles.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.BusquedaActivity;
import cl.torvitro.moteles.activity.FavoritosActivity;
import cl.torvitro.moteles.activity.FiltroActivity;
import cl.torvitro.moteles.activity.InfoMotelActivity;
import cl.torvitro.moteles.activity.MotelesResultActivity;
import cl.torvitro.moteles.activity.SearchActivity;
import cl.torvitro.moteles.adapter.AdapterFiltro;
import cl.torvitro.moteles.data.model.MotelService;
import cl.torvitro.moteles.database.DBFavoritos;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Filtro;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.Region;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.util.Util;

/**
 * Free-text search, the filters, the location link, categories, suites and promotions,
 * the results screen and favourites; then the rules they rest on.
 */
public class SearchFiltersResultsJobsTest extends BrowseTest {

    @Test
    public void freeTextSearchListsMatchingMotelsAndOpensOne() {
        prepareData();
        // What the SearchView sends to its searchable activity on submit.
        Intent search = new Intent(app, SearchActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "providencia");
        SearchActivity activity = start(SearchActivity.class, search);
        ListView list = activity.findViewById(R.id.listView_moteles);
        // Only motel 1 matches "providencia", and tapping its row opens the motel page with that
        // code.
        assertEquals(Arrays.asList(1), codes(list));
        shadowOf(list).performItemClick(0);
        assertEquals(1, started(activity, InfoMotelActivity.class).getIntExtra("code", 0));
    }

    @Test
    public void searchMatchesNameAddressOrLocalityOfTheRegionOnly() {
        prepareData();
        assertEquals(Arrays.asList(4), search("ÑUÑOA"));      // name and locality, case aside
        assertEquals(Arrays.asList(3), search("apoquindo"));  // address
        assertEquals(Arrays.asList(2), search("Mapocho"));    // name
        assertEquals(Collections.emptyList(), search("Viña"));  // a motel of another region
        // When nothing matches, the toast quotes the term.
        assertEquals("No encontramos moteles para \"Viña\"", ShadowToast.getTextOfLatestToast());
    }

    /** The ?term= deep link's screen, as MainActivity starts it. */
    private List<Integer> search(String term) {
        // The deep-link form puts searchBy "deeplink_term" and the term itself in "filtro".
        Intent link = new Intent(app, SearchActivity.class).putExtra("searchBy", "deeplink_term").putExtra("filtro", term);
        // Each call starts a new activity and returns its list's codes in list order.
        return codes((ListView) start(SearchActivity.class, link).findViewById(R.id.listView_moteles));
    }

    @Test
    public void priceRatingAndComunaFiltersOpenTheirMotels() {
        prepareData();
        // Each entry on this screen starts a FiltroActivity, which the test then starts from the
        // intent that was sent.
        BusquedaActivity busqueda = start(BusquedaActivity.class, new Intent(app, BusquedaActivity.class));
        busqueda.findViewById(R.id.layout_precios).performClick();
        FiltroActivity precio = start(FiltroActivity.class, started(busqueda, FiltroActivity.class));
        assertEquals(Arrays.asList("Hasta $20.000", "$20.000 a $35.000"), rows(precio));
        // pick sorts the codes, so the comparison does not depend on the results' order.
        assertEquals(Arrays.asList(1, 2, 4), pick(precio, "Hasta $20.000"));

        busqueda.findViewById(R.id.layout_valoracion).performClick();
        FiltroActivity valoracion = start(FiltroActivity.class, started(busqueda, FiltroActivity.class));
        assertEquals(Arrays.asList(1, 3), pick(valoracion, "4 estrellas o más"));

        busqueda.findViewById(R.id.layout_comuna).performClick();
        FiltroActivity comunas = start(FiltroActivity.class, started(busqueda, FiltroActivity.class));
        // The comunas are compared in the order the list shows them.
        assertEquals(Arrays.asList("Santiago", "Providencia", "Las Condes", "Ñuñoa"), rows(comunas));
        assertEquals(Arrays.asList(3), pick(comunas, "Las Condes"));
    }

    @Test
    public void servicesFilterCountsMotelsWithEveryCheckedService() {
        prepareData();
        // The services screen is opened directly with "servicios" as both tipo and searchBy.
        FiltroActivity activity = start(FiltroActivity.class, new Intent(app, FiltroActivity.class)
                .putExtra("tipo", "servicios").putExtra("searchBy", "servicios"));
        ListView list = activity.findViewById(R.id.listView_filtros);
        TextView count = activity.findViewById(R.id.textView_cross);
        // Rows are found by name. The count shows motels that have every checked service: Jacuzzi
        // alone gives 2, and adding Sauna gives 1.
        shadowOf(list).performItemClick(rows(activity).indexOf("Jacuzzi"));
        assertEquals("2 Moteles disponibles", count.getText().toString());
        shadowOf(list).performItemClick(rows(activity).indexOf("Sauna"));
        assertEquals("1 Moteles disponibles", count.getText().toString());
        // The results screen is titled "Servicios", and the app's filtered list holds only motel
        // 3.
        activity.findViewById(R.id.layout_cross).performClick();
        assertEquals("Servicios", started(activity, MotelesResultActivity.class).getStringExtra("tipo"));
        assertEquals(Arrays.asList(3), codes(app.getMoteles_filtro()));
    }

    @Test
    public void locationLinkOpensTheCitysMotelsOnceEvenBeforeItsRowIsDrawn() {
        prepareData();
        Intent link = new Intent(app, FiltroActivity.class).putExtra("tipo", "location")
                .putExtra("searchBy", "location").putExtra("deeplink_value", "Ñuñoa");
        // Created but not yet drawn: the adapter has built no row.
        ActivityController<FiltroActivity> controller = Robolectric.buildActivity(FiltroActivity.class, link).create().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("Ñuñoa", started(controller.get(), MotelesResultActivity.class).getStringExtra("tipo"));
        assertEquals(Arrays.asList(4), codes(app.getMoteles_filtro()));

        // After making the page visible and recreating it, no second results screen starts, so the
        // link acts once.
        controller.visible().recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void categorySuitesAndPromotionsOpenTheirResults() {
        prepareData();
        BusquedaActivity busqueda = start(BusquedaActivity.class, new Intent(app, BusquedaActivity.class));
        // The names are collected first, so the category can be tapped by name instead of
        // position.
        ListView categorias = busqueda.findViewById(R.id.listaCategorias);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < categorias.getAdapter().getCount(); i++) {
            names.add(((Filtro) categorias.getAdapter().getItem(i)).getName());
        }
        // The rows are laid out before the tap.
        drawRows(categorias);
        shadowOf(categorias).performItemClick(names.indexOf("Económico"));
        assertEquals("Económico", started(busqueda, MotelesResultActivity.class).getStringExtra("tipo"));
        assertEquals(Arrays.asList(2, 4), codes(app.getMoteles_filtro()));

        busqueda.findViewById(R.id.layout_suite).performClick();
        Intent suites = started(busqueda, MotelesResultActivity.class);
        assertEquals("motelHasSuite", suites.getStringExtra("searchBy"));
        assertEquals(Arrays.asList(3), codes((ListView) start(MotelesResultActivity.class, suites).findViewById(R.id.listView_moteles)));

        busqueda.findViewById(R.id.layout_promotion).performClick();
        Intent promociones = started(busqueda, MotelesResultActivity.class);
        assertEquals(Arrays.asList(1), codes((ListView) start(MotelesResultActivity.class, promociones).findViewById(R.id.listView_moteles)));

        // Without motels that take bookings for another day.
        Motel suite = app.getMotel(realm, 3);
        realm.beginTransaction();
        suite.setMotelHasSuite(false);
        realm.commitTransaction();
        busqueda.findViewById(R.id.layout_suite).performClick();
        assertEquals("No hay moteles que permitan reservar para otro día", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(busqueda).getNextStartedActivity());
    }

    @Test
    public void resultsShowListAndMapInTheRegionsOrder() {
        prepareData();
        FiltroActivity valoracion = start(FiltroActivity.class, new Intent(app, FiltroActivity.class)
                .putExtra("tipo", "valoraciones").putExtra("searchBy", "valoraciones"));
        // Picking "Todas" fills the app's filtered list before the results screen starts with the
        // same title.
        pick(valoracion, "Todas");
        MotelesResultActivity results = start(MotelesResultActivity.class, new Intent(app, MotelesResultActivity.class)
                .putExtra("tipo", "Todas").putExtra("searchBy", "Todas"));
        settle(100);
        // Listing priority first (5, 3, 2, 1); every motel has its distance from the user.
        ListView list = results.findViewById(R.id.listView_moteles);
        assertEquals(Arrays.asList(4, 2, 3, 1), codes(list));
        // Row 1 is motel 2, less than 100 from the user, and row 3 is motel 1, more than 3000
        // away.
        assertTrue(((Motel) list.getAdapter().getItem(1)).getDistance() < 100);
        assertTrue(((Motel) list.getAdapter().getItem(3)).getDistance() > 3000);

        GoogleMap map = map(results);
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        // Four distinct marker titles, one for each motel in the list.
        assertEquals(4, new java.util.HashSet<>(titles).size());
        // Marker 0 is motel 2, the list's second row. Its info window shows that row's duration,
        // and clicking the window opens motel 2's page.
        map.performInfoWindowClick(map.getMarkers().get(0));
        assertEquals(((Motel) list.getAdapter().getItem(1)).getDuracion(), ((TextView) map.getInfoWindowView().findViewById(R.id.textView_map_tiempo)).getText().toString());
        assertEquals(2, started(results, InfoMotelActivity.class).getIntExtra("code", 0));

        // radiobutton2 switches to the map: the list layout is hidden and the map layout shown.
        results.findViewById(R.id.radiobutton2).performClick();
        assertEquals(View.GONE, results.findViewById(R.id.layout_home_lista).getVisibility());
        assertEquals(View.VISIBLE, results.findViewById(R.id.layout_home_mapa).getVisibility());
    }

    /**
     * Package-private and static, so MotelPageJobsTest also uses it. settle(0) lets the
     * getMapAsync callback run; if it has not run, null is returned.
     */
    static GoogleMap map(android.app.Activity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        settle(0);
        return map[0];
    }

    @Test
    public void favouritesListTheSavedMotelsAndOpenOne() {
        prepareData();
        // The favourite is stored before the screen starts, so the screen's list holds motel 3.
        new DBFavoritos(app).insertFavorito(3);
        FavoritosActivity activity = start(FavoritosActivity.class, new Intent(app, FavoritosActivity.class));
        ListView list = activity.findViewById(R.id.listView_favoritos);
        assertEquals(Arrays.asList(3), codes(list));
        shadowOf(list).performItemClick(0);
        assertEquals(3, started(activity, InfoMotelActivity.class).getIntExtra("code", 0));
        // Opening a motel from favourites also finishes the favourites screen.
        assertTrue(activity.isFinishing());
    }

    /** The names of a filter screen's rows. */
    private static List<String> rows(FiltroActivity activity) {
        ListView list = activity.findViewById(R.id.listView_filtros);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Cast to AdapterFiltro so that getItem returns a typed filter row with a name.
            names.add(((AdapterFiltro) list.getAdapter()).getItem(i).getName());
        }
        return names;
    }

    /** Taps a filter row: it opens the results titled with its name; the codes of their motels. */
    private List<Integer> pick(FiltroActivity activity, String row) {
        // The list is laid out before the tap, as a user scrolling to the row would do.
        drawRows((ListView) activity.findViewById(R.id.listView_filtros));
        shadowOf((ListView) activity.findViewById(R.id.listView_filtros)).performItemClick(rows(activity).indexOf(row));
        assertEquals(row, started(activity, MotelesResultActivity.class).getStringExtra("tipo"));
        List<Integer> codes = codes(app.getMoteles_filtro());
        Collections.sort(codes);
        return codes;
    }

    // ---- The rules ----

    @Test
    public void priceFilterTakesEachMotelsCheapestRoomWithinInclusiveBounds() {
        // Motel 1's rooms cost 30000 and 20000, and its cheapest, 20000, falls inside 0 to 20000.
        // Motel 2's only room, 20001, falls inside 20001 to 35000. Bounds of 0 to 0 return only
        // motel 3, which has no rooms; 0 to 20000 leaves it out.
        ArrayList<Motel> motels = new ArrayList<>(Arrays.asList(motel(1, 13, 0), motel(2, 13, 0), motel(3, 13, 0)));
        ArrayList<RoomType> rooms = new ArrayList<>(Arrays.asList(room(1, 30000), room(1, 20000), room(2, 20001)));
        assertEquals(Arrays.asList(1), codes(Util.getMotelByPrecio(motels, rooms, 0, 20000)));
        assertEquals(Arrays.asList(2), codes(Util.getMotelByPrecio(motels, rooms, 20001, 35000)));
        assertEquals(Arrays.asList(3), codes(Util.getMotelByPrecio(motels, rooms, 0, 0)));  // no rooms
    }

    @Test
    public void ratingFilterKeepsRatingsWithinInclusiveBounds() {
        // Ratings 3.9, 4 and 5: the range 4 to 5 keeps motels 2 and 3, and 0 to 4 keeps motels 1
        // and 2. Motel 2, at exactly 4, is in both, so both bounds are inclusive.
        ArrayList<Motel> motels = new ArrayList<>(Arrays.asList(motel(1, 13, 3.9), motel(2, 13, 4), motel(3, 13, 5)));
        assertEquals(Arrays.asList(2, 3), codes(Util.getMotelByValoracion(motels, 4, 5)));
        assertEquals(Arrays.asList(1, 2), codes(Util.getMotelByValoracion(motels, 0, 4)));
    }

    @Test
    public void servicesGiveEachOfferingMotelOnceInServiceOrder() {
        ArrayList<Motel> motels = new ArrayList<>(Arrays.asList(motel(1, 13, 0), motel(2, 13, 0), motel(3, 13, 0)));
        // The pairs are (motel 3, service 1), (1, 2), (3, 2) and (2, 5). Motels come out in order
        // of first appearance, 3, 1, 2, with motel 3 listed once. Filtering for service 2 leaves
        // motels 1 and 3, and a null list gives an empty list.
        List<MotelService> services = Arrays.asList(service(3, 1), service(1, 2), service(3, 2), service(2, 5));
        assertEquals(Arrays.asList(3, 1, 2), codes(Util.getMotelsByService(services, motels)));
        assertEquals(Arrays.asList(1, 3), codes(Util.getMotelsByService(Util.getMotelServiceByService(services, 2), motels)));
        assertEquals(Collections.emptyList(), Util.getMotelsByService(null, motels));
    }

    @Test
    public void citiesAreThoseOfTheRegion() {
        Region region = new Region();
        region.setCode(13);
        // Cities 1301 and 1302 are in region 13 and 501 is in region 5. Only region 13's cities
        // stay, in their original order.
        ArrayList<Ciudad> cities = new ArrayList<>(Arrays.asList(city(1301, 13), city(501, 5), city(1302, 13)));
        List<Integer> codes = new ArrayList<>();
        for (Ciudad city : Util.getArrayCiudades(cities, region)) {
            codes.add(city.getCode());
        }
        assertEquals(Arrays.asList(1301, 1302), codes);
    }

    /**
     * Builds a motel with only the code, region and rating that the rules above read.
     */
    private static Motel motel(int code, int region, double rating) {
        Motel motel = new Motel();
        motel.setCode(code);
        motel.setRegion(region);
        motel.setRating(rating);
        return motel;
    }

    private static RoomType room(int motel, int realPrice) {
        RoomType room = new RoomType();
        room.setMotel(motel);
        room.setRealPrice(realPrice);
        return room;
    }

    private static MotelService service(int motel, int service) {
        MotelService motelService = new MotelService();
        motelService.setMotelId(motel);
        motelService.setServiceId(service);
        return motelService;
    }

    private static Ciudad city(int code, int region) {
        Ciudad city = new Ciudad();
        city.setCode(code);
        city.setRegion(region);
        return city;
    }
}
