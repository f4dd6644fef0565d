/*
 * Starts MainActivity with ACTION_VIEW link intents and checks either the activity it launches
 * next, with its extras, or how the home's region label and list change. Each test opens the home
 * once and then delivers links through link(), which restarts the home with that intent.
 */
package cl.torvitro.moteles.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.FiltroActivity;
import cl.torvitro.moteles.activity.InfoMotelActivity;
import cl.torvitro.moteles.activity.MainActivity;
import cl.torvitro.moteles.activity.PromocionesActivity;
import cl.torvitro.moteles.activity.SearchActivity;

/** Links into the home (https://motels.example/...). */
public class DeepLinkJobsTest extends HomeTest {

    /**
     * Copies homeIntent so the base intent is not altered, then adds the view action and the
     * parsed URI.
     */
    private MainActivity link(String url) {
        return startHome(new Intent(homeIntent).setAction(Intent.ACTION_VIEW).setData(Uri.parse(url)));
    }

    @Test
    public void motelLinkOpensTheMotelsPage() {
        openHome();
        // The leading number of the path segment "3-motel-alto-las-condes" becomes the "code"
        // extra, 3.
        MainActivity main = link("https://motels.example/motels/3-motel-alto-las-condes");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoMotelActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(3, page.getIntExtra("code", 0));
    }

    @Test
    public void linkParametersLeadToSearchCityRegionOrPromotions() {
        openHome();

        // A term parameter opens SearchActivity with searchBy "deeplink_term" and the term in
        // "filtro".
        Intent search = shadowOf(link("https://motels.example/motels?term=jacuzzi")).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("deeplink_term", search.getStringExtra("searchBy"));
        assertEquals("jacuzzi", search.getStringExtra("filtro"));

        // A city of the current region: its results at once.
        Intent city = shadowOf(link("https://motels.example/motels?location=Providencia")).getNextStartedActivity();
        assertEquals(FiltroActivity.class.getName(), city.getComponent().getClassName());
        assertEquals("location", city.getStringExtra("tipo"));
        assertEquals("Providencia", city.getStringExtra("deeplink_value"));

        // A city of another region: the home moves to that region first.
        MainActivity main = link("https://motels.example/motels?location=Vi%C3%B1a%20del%20Mar");
        assertEquals("Valparaíso", ((TextView) main.findViewById(R.id.txtRegionElegida)).getText().toString());
        assertEquals("Viña del Mar", shadowOf(main).getNextStartedActivity().getStringExtra("deeplink_value"));

        // A region_and_locality link only switches the region and its list (4 rows), and it
        // launches no activity.
        main = link("https://motels.example/motels?region_and_locality=Regi%C3%B3n%20Metropolitana");
        assertEquals("Región Metropolitana", ((TextView) main.findViewById(R.id.txtRegionElegida)).getText().toString());
        assertEquals(4, rows(main).size());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The /promociones path opens PromocionesActivity.
        assertEquals(PromocionesActivity.class.getName(), startedClass(link("https://motels.example/promociones")));
        // An unknown city changes nothing.
        assertNull(shadowOf(link("https://motels.example/motels?location=Atlantis")).getNextStartedActivity());
    }
}
