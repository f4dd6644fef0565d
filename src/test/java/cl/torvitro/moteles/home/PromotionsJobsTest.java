/*
 * Opens PromocionesActivity in two ways: with the intent the home starts from its promotions
 * footer, and directly with a "code" and type "motel" as a motel's page would. Each open settles
 * for 1500 ms while the offers load, and tab contents are read from each page fragment's
 * RecyclerView after laying it out. From the home, the region's offers fill both tabs and the
 * offer dialog's button opens InfoMotelActivity with the motel's code; for a motel, only its
 * offers show, or the list is hidden behind an empty-state text.
 */
package cl.torvitro.moteles.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.InfoMotelActivity;
import cl.torvitro.moteles.activity.MainActivity;
import cl.torvitro.moteles.activity.PromocionesActivity;

/** The promotions screen, from the home or from a motel's page. */
public class PromotionsJobsTest extends HomeTest {

    private static PromocionesActivity open(Intent intent) {
        PromocionesActivity promos = Robolectric.buildActivity(PromocionesActivity.class, intent).setup().get();
        settle(1500);
        return promos;
    }

    /** The offers list of a tab (0 "Activas ahora", 1 "Todas"), laid out. */
    private static RecyclerView offers(PromocionesActivity promos, int tab) {
        // The fragment manager's list is taken to hold the tab pages in tab order at positions 0
        // and 1.
        Fragment page = promos.getSupportFragmentManager().getFragments().get(tab);
        RecyclerView list = page.getView().findViewById(R.id.recyclerView_promociones);
        // An exact 1080 by 5000 px layout binds every offer row, so getChildCount counts them all.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    @Test
    public void regionOffersInTwoTabsAndVerOpensTheMotel() {
        MainActivity main = openHome();
        click(main, R.id.footerPromociones);
        PromocionesActivity promos = open(shadowOf(main).getNextStartedActivity());

        TabLayout tabs = promos.findViewById(R.id.appbartabs);
        assertEquals("Activas ahora", tabs.getTabAt(0).getText().toString());
        assertEquals("Todas", tabs.getTabAt(1).getText().toString());
        assertEquals(1, offers(promos, 1).getChildCount());
        RecyclerView active = offers(promos, 0);
        assertEquals(1, active.getChildCount());

        // Clicking an offer's content shows the "tagPromocion" dialog, and its "ver" button starts
        // the motel's page.
        active.getChildAt(0).findViewById(R.id.linearContent).performClick();
        dialog(promos, "tagPromocion").findViewById(R.id.button_ver).performClick();
        Intent page = shadowOf(promos).getNextStartedActivity();
        assertEquals(InfoMotelActivity.class.getName(), page.getComponent().getClassName());
        // Motel code 1 owns the single active offer, the same motel whose page lists one offer in
        // the next test.
        assertEquals(1, page.getIntExtra("code", 0));
    }

    @Test
    public void fromAMotelsPageOnlyThatMotelsOffersShow() {
        MainActivity main = openHome();

        PromocionesActivity promos = open(new Intent(main, PromocionesActivity.class).putExtra("code", 3).putExtra("type", "motel"));
        // Motel 3 has no offers: its list is gone and the empty-state text shows.
        assertEquals(View.GONE, offers(promos, 1).getVisibility());
        assertEquals(View.VISIBLE, promos.getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.textView_empty_promotions).getVisibility());

        promos = open(new Intent(main, PromocionesActivity.class).putExtra("code", 1).putExtra("type", "motel"));
        assertEquals(1, offers(promos, 1).getChildCount());
    }
}
