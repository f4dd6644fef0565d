/*
 * Opens MenuActivity with the intent the home started when its footer button was clicked, then
 * clicks rows by position and checks what each does: starts another screen, shows a dialog, opens
 * a WhatsApp link, or, for the country change, rewrites prefs and Realm and restarts at
 * SplashActivity. Rows are counted from the end of R.id.left_drawer's children, so row indexes 0
 * to 9 do not depend on any views placed before them.
 */
package cl.torvitro.moteles.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.BusquedaActivity;
import cl.torvitro.moteles.activity.ContactenosActivity;
import cl.torvitro.moteles.activity.MainActivity;
import cl.torvitro.moteles.activity.MenuActivity;
import cl.torvitro.moteles.activity.MyBookingActivity;
import cl.torvitro.moteles.activity.ProfileActivity;
import cl.torvitro.moteles.activity.PromocionesActivity;
import cl.torvitro.moteles.activity.SplashActivity;
import cl.torvitro.moteles.activity.TerminosCondicionesActivity;
import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.data.model.Country;
import io.realm.Realm;

/** The menu screen's ten rows, change of country included. */
public class MenuJobsTest extends HomeTest {

    private MenuActivity openMenu() {
        MainActivity main = openHome();
        click(main, R.id.footerMas);
        // Building the menu from the intent the home started gives it whatever extras the home
        // passes.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle(0);
        return menu;
    }

    private static void clickRow(MenuActivity menu, int row) {
        ViewGroup rows = menu.findViewById(R.id.left_drawer);
        // The last ten children are rows 0 to 9: with 12 children, row 0 is child 2 and row 9 is
        // child 11.
        rows.getChildAt(rows.getChildCount() - 10 + row).performClick();
        settle(0);
    }

    @Test
    public void menuRowsLeadWhereTheyName() {
        MenuActivity menu = openMenu();
        // Only the "v1.0 " prefix of the version label is checked.
        assertTrue(((TextView) menu.findViewById(R.id.textView11)).getText().toString().startsWith("v1.0 "));

        clickRow(menu, 5);
        // Row 5 shows the "tagLlamar" dialog and leaves the menu open, which is why it is null in
        // the array below.
        assertTrue(dialog(menu, "tagLlamar").isShowing());
        assertFalse(menu.isFinishing());

        // The index is the row number; rows 1 and 5 are null because they are checked separately,
        // and row 9, the country change, is outside the array's nine entries.
        Class<?>[] screens = {BusquedaActivity.class, null, PromocionesActivity.class, ProfileActivity.class, MyBookingActivity.class,
            null, ContactenosActivity.class, ContactenosActivity.class, TerminosCondicionesActivity.class};
        for (int row = 0; row < screens.length; row++) {
            if (screens[row] != null) {
                clickRow(menu, row);
                Intent next = shadowOf(menu).getNextStartedActivity();
                assertEquals(screens[row].getName(), next.getComponent().getClassName());
                // Rows 6 and 7 both open ContactenosActivity and differ only in the type_form
                // extra.
                if (row == 6 || row == 7) {
                    assertEquals(row == 6 ? "contactenos" : "tienes_motel", next.getStringExtra("type_form"));
                }
            }
        }
        clickRow(menu, 1);
        // Row 1 opens the WhatsApp link built from the WhatsappPhone parameter, and the assert
        // after it shows this row finishes the menu.
        assertEquals("https://api.whatsapp.com/send?phone=56987654321", shadowOf(menu).getNextStartedActivity().getDataString());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void changeCountryMarksTheChosenOneSignsOutAndRestartsFromTheLauncher() {
        MenuActivity menu = openMenu();

        clickRow(menu, 9);
        // Choosing Chile, the country already active, only shows a toast and keeps the menu open.
        dialog(menu, "tagCountry").findViewById(R.id.linearLayout_chile).performClick();
        settle(0);
        assertEquals("Seleccionaste el mismo país", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());

        clickRow(menu, 9);
        dialog(menu, "tagCountry").findViewById(R.id.linearLayout_colombia).performClick();
        settle(0);
        // Choosing Colombia sets country_code to 1, removes user_id, which signs the user out, and
        // makes country 1 the active one in Realm.
        assertEquals(1, prefs().getInt("country_code", 0));
        assertFalse(prefs().contains("user_id"));
        Country active = new RealmCountryRepo(Realm.getDefaultInstance()).getCountry(true, true);
        assertEquals(1, active.getCode());
        Intent restart = shadowOf(menu).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK on the restart intent clears the task, so the launcher starts
        // with no earlier screens behind it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(menu.isFinishing());
    }
}
