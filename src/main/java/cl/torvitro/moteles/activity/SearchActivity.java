package cl.torvitro.moteles.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.util.Util;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Free-text search: the motels of the current region whose name, address or locality holds the
 * text, shown as list and map the way MotelesResultActivity shows a filter. The text comes from
 * the search screen's SearchView (ACTION_SEARCH with SearchManager.QUERY) or from the "term" deep
 * link (extra "filtro", with searchBy "deeplink_term").
 */
public class SearchActivity extends MotelesResultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String query = Intent.ACTION_SEARCH.equals(intent.getAction())
                ? intent.getStringExtra(SearchManager.QUERY) : intent.getStringExtra("filtro");
        query = (query == null) ? "" : query.trim();

        // MotelesResultActivity lists app.getMoteles_filtro() under the title "tipo", so both are
        // set before it builds the screen.
        MotelApplication application = (MotelApplication) getApplication();
        Realm realm = Realm.getDefaultInstance();
        ArrayList<Motel> encontrados = buscar(query,
                Util.getMotelByRegion(application.getRegion(), application.getMoteles(realm)),
                application.getCiudades(realm));
        realm.close();
        application.setMoteles_filtro(encontrados);
        intent.putExtra("tipo", query);

        super.onCreate(savedInstanceState);

        if (encontrados.isEmpty()) {
            Toast.makeText(this, "No encontramos moteles para \"" + query + "\"", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Motels whose name, address or locality name contains the text, ignoring case.
     * An empty text finds nothing.
     */
    private static ArrayList<Motel> buscar(String texto, ArrayList<Motel> moteles, ArrayList<Ciudad> ciudades) {
        ArrayList<Motel> encontrados = new ArrayList<>();
        String buscado = normalizar(texto);
        if (buscado.isEmpty()) {
            return encontrados;
        }
        for (Motel motel : moteles) {
            String localidad = Util.getCiudad(ciudades, motel.getLocality()).getName();
            if (normalizar(motel.getName()).contains(buscado)
                    || normalizar(motel.getAddress()).contains(buscado)
                    || normalizar(localidad).contains(buscado)) {
                encontrados.add(motel);
            }
        }
        return encontrados;
    }

    /** Lower case, so "ÑUÑOA" matches "Ñuñoa". */
    private static String normalizar(String texto) {
        return texto == null ? "" : texto.toLowerCase(new Locale("es", "CL")).trim();
    }
}
