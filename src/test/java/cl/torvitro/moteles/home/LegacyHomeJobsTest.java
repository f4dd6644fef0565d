/*
 * Builds the legacy MainBKActivity after openHome has prepared the user, country and location,
 * lets it settle for 500 ms, then reads the motels from the ListView inside the fragment at
 * R.id.content_frame and counts the markers on its map. Five motels are expected in the list and
 * five markers on the map.
 */
package cl.torvitro.moteles.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.MainBKActivity;
import cl.torvitro.moteles.objeto.Motel;

/** The legacy home MainBKActivity, started by its intent, lists and maps the motels near the user, the region's first. */
public class LegacyHomeJobsTest extends HomeTest {

    @Test
    public void legacyHomeListsAndMapsTheNearbyMotels() {
        openHome();
        // A plain intent with no extras, not homeIntent, starts the legacy screen.
        MainBKActivity legacy = Robolectric.buildActivity(MainBKActivity.class, new Intent(app(), MainBKActivity.class)).setup().get();
        settle(500);

        ListAdapter adapter = ((ListView) legacy.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getView().findViewById(R.id.listView_moteles)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Upper-casing makes the comparison independent of the capitalisation of the adapter's
            // data.
            names.add(((Motel) adapter.getItem(i)).getName().toUpperCase());
        }
        // The nearest motels (up to MaxNearMotels), the region's first by listing priority, then the others.
        assertEquals(Arrays.asList("MOTEL JARDÍN ÑUÑOA", "MOTEL MAPOCHO", "MOTEL ALTO LAS CONDES", "MOTEL LOS ANDES",
                "MOTEL COSTA VIÑA"), names);

        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) legacy.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        settle(0);
        // settle(0) has run the map callback, so map[0] is set unless the map was not ready.
        assertEquals(5, map[0].getMarkers().size());
    }
}
