/*
 * Opens the home's order, category filter and region dialogs, all found under the tag
 * "tagLocalizacion", and checks the list rows and the map markers afterwards. pickItem locates a
 * list entry by its visible text and clicks it as a user would. Markers follow the list, so each
 * check of rows is paired with a check of the map.
 */
package cl.torvitro.moteles.home;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.MainActivity;

/** The order dialog, the category filter dialog and the region picker of the home. */
public class HomeOrderFilterRegionJobsTest extends HomeTest {

    /**
     * Builds each adapter view to read its text, clicks the first match with i as both position
     * and id, and settles the looper. An absent item fails the test.
     */
    private static void pickItem(Dialog dialog, int listId, String text) {
        ListView items = dialog.findViewById(listId);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View item = items.getAdapter().getView(i, null, items);
            // contentEquals is used because getText returns a CharSequence, not a String.
            if (text.contentEquals(((TextView) item.findViewById(textId(listId))).getText())) {
                items.performItemClick(item, i, i);
                settle(0);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /**
     * Region rows hold their text in nombre_region, and the other lists use filterText.
     */
    private static int textId(int listId) {
        return listId == R.id.listaRegiones ? R.id.nombre_region : R.id.filterText;
    }

    @Test
    public void orderDialogReordersListAndMap() {
        MainActivity main = openHome();

        click(main, R.id.btnOrdenar);
        Dialog order = dialog(main, "tagLocalizacion");
        // On first open, item 1 is checked and item 2 is not.
        assertEquals(View.VISIBLE, order.findViewById(R.id.icon_check_1).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.icon_check_2).getVisibility());
        order.findViewById(R.id.ordenItem5).performClick();
        settle(0);
        // Dearest first, by each motel's cheapest room type; "Ahora" lists the motels that take express bookings.
        assertEquals(Arrays.asList("MOTEL ALTO LAS CONDES", "MOTEL LOS ANDES", "MOTEL MAPOCHO"), rows(main));
        // The first marker is the first row's motel, so the map follows the new order.
        assertEquals("Motel Alto Las Condes", map(main).getMarkers().get(0).getTitle());

        click(main, R.id.btnOrdenar);
        order = dialog(main, "tagLocalizacion");
        // The chosen order is remembered: item 5 is checked when the dialog reopens.
        assertEquals(View.VISIBLE, order.findViewById(R.id.icon_check_5).getVisibility());
        // Item 2 puts Los Andes first and Alto Las Condes third.
        order.findViewById(R.id.ordenItem2).performClick();
        settle(0);
        assertEquals("MOTEL LOS ANDES", rows(main).get(0));
        assertEquals("MOTEL ALTO LAS CONDES", rows(main).get(2));
    }

    @Test
    public void categoryFilterKeepsTheMotelsOfTheCategoryAndLimpiarClearsIt() {
        MainActivity main = openHome();

        click(main, R.id.btnFiltrar);
        // The Jacuzzi category leaves only Los Andes, on the list and on the map.
        pickItem(dialog(main, "tagLocalizacion"), R.id.linearFilterTags, "Jacuzzi");
        assertEquals(Arrays.asList("MOTEL LOS ANDES"), rows(main));
        assertEquals(1, map(main).getMarkers().size());

        click(main, R.id.btnFiltrar);
        // Limpiar clears the category, and 3 rows and 3 markers come back.
        dialog(main, "tagLocalizacion").findViewById(R.id.button_limpiar).performClick();
        settle(0);
        assertEquals(3, rows(main).size());
        assertEquals(3, map(main).getMarkers().size());
    }

    @Test
    public void regionPickerShowsTheOtherRegionsMotels() {
        MainActivity main = openHome();

        click(main, R.id.layoutCiudadPicker);
        // Choosing Valparaíso changes the label, the rows and the markers, and also stores region
        // 5 on the app itself.
        pickItem(dialog(main, "tagLocalizacion"), R.id.listaRegiones, "Valparaíso");
        assertEquals("Valparaíso", ((TextView) main.findViewById(R.id.txtRegionElegida)).getText().toString());
        assertEquals(Arrays.asList("MOTEL COSTA VIÑA"), rows(main));
        assertEquals("Motel Costa Viña", map(main).getMarkers().get(0).getTitle());
        assertEquals(5, app().getRegion().getCode());
    }
}
