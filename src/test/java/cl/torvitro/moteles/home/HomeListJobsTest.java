package cl.torvitro.moteles.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;

import org.junit.Test;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.InfoMotelActivity;
import cl.torvitro.moteles.activity.MainActivity;

/** The home's list and map of the region's motels, from the launcher. */
public class HomeListJobsTest extends HomeTest {

    @Test
    public void homeListsTheRegionsMotelsOnListAndMapAndOpensTheirPages() {
        MainActivity main = openHomeFromLauncher();

        assertEquals("Región Metropolitana", ((TextView) main.findViewById(R.id.txtRegionElegida)).getText().toString());
        // Listing priority first (5, 3, 2, 1), as the home sorts before the cut to MaxNearMotels.
        assertEquals(Arrays.asList("MOTEL JARDÍN ÑUÑOA", "MOTEL MAPOCHO", "MOTEL ALTO LAS CONDES", "MOTEL LOS ANDES"), rows(main));
        assertEquals("450.6 mts", ((TextView) row(main, "Motel Los Andes").findViewById(R.id.txtDistancia)).getText().toString());

        GoogleMap map = map(main);
        assertEquals(4, map.getMarkers().size());
        Marker nunoa = map.getMarkers().get(0);
        // The phone-only motel (booking not allowed) has an inactive marker, the others an active one.
        assertEquals(R.drawable.marker_map_inactivo, nunoa.getIcon().getResourceId());
        assertEquals(R.drawable.marker_map_activo, map.getMarkers().get(1).getIcon().getResourceId());

        row(main, "Motel Los Andes").performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoMotelActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("code", 0));

        map.performInfoWindowClick(map.getMarkers().get(1));
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("code", 0));
    }
}
