/*
 * Search hub that offers several ways into the motel list. Filter tiles (price, rating, services,
 * communes) open FiltroActivity, and the suite and promotion tiles open MotelesResultActivity only
 * if the application finds matching motels. A list shows one entry per Realm category with its
 * motel count for the current region. The toolbar SearchView delivers queries to SearchActivity,
 * submitting typed text automatically after two seconds without changes. State such as realm,
 * country and app is shared with the BaseActivity parent.
 */
package cl.torvitro.moteles.activity;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.adapter.AdapterFiltro;
import cl.torvitro.moteles.adapter.AdapterFiltroCategoriasv2;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.database.DBFavoritos;
import cl.torvitro.moteles.objeto.Filtro;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.MotelCategoria;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BusquedaActivity  extends BaseActivity{

	/*------------------------------------------------------------------------------------------------------------------------------------------------------
	 * VARIABLES LOCALES
	 ------------------------------------------------------------------------------------------------------------------------------------------------------*/

    private RelativeLayout layout_precios;
    private RelativeLayout layout_valoraciones;
    private RelativeLayout layout_servicios;
    private RelativeLayout layout_comunas;
    private RelativeLayout layout_suite;
    private RelativeLayout layout_promociones;
    private RelativeLayout layout_categorias;

    private LinearLayout parent_layout_suite;

    private LinearLayout linearCategorias;

    /**
     * Created in onCreate; not read further in this class.
     */
    private DBFavoritos dbFavoritos;
	private ArrayList<Motel> favoritos;
    private TextView textView_commune;
	private ListView listaCategorias;
    /**
     * Kept so the category adapter outlives onCreate; item clicks read the adapter back from the
     * ListView instead.
     */
    private AdapterFiltro adapterCategorias;
    private SearchView searchView;
    /**
     * Debounce timer. A cancelled Timer cannot schedule again, so onQueryTextChange creates a
     * fresh one for each pending submit.
     */
    private Timer timer = new Timer();
    /**
     * Milliseconds of typing inactivity before the query is submitted automatically.
     */
    private final long DELAY = 2000;
    /**
     * Last non-empty trimmed query seen by onQueryTextChange.
     */
    private String lastText = "";

    /*------------------------------------------------------------------------------------------------------------------------------------------------------
	 * METODOS SOBREESCRITOS
	 ------------------------------------------------------------------------------------------------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busqueda);
        app = (MotelApplication) getApplication();
        dbFavoritos = new DBFavoritos(this);
        layout_precios = (RelativeLayout) findViewById(R.id.layout_precios);
        layout_valoraciones = (RelativeLayout) findViewById(R.id.layout_valoracion);
        layout_servicios = (RelativeLayout) findViewById(R.id.layout_servicios_busqueda);
        layout_comunas = (RelativeLayout) findViewById(R.id.layout_comuna);
        layout_suite = (RelativeLayout)findViewById(R.id.layout_suite);
        layout_promociones = (RelativeLayout) findViewById(R.id.layout_promotion);
        textView_commune = (TextView) findViewById(R.id.textView_commune);
        listaCategorias = (ListView) findViewById(R.id.listaCategorias);
        parent_layout_suite = (LinearLayout) findViewById(R.id.parent_layout_suite);

        layout_precios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            irFiltroActivity("precio");
            }
        });

        layout_valoraciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            irFiltroActivity("valoraciones");
            }
        });

        layout_servicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            irFiltroActivity("servicios");
            }
        });

        layout_comunas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                irFiltroActivity("comunas");
            }
        });

        layout_suite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runs the same suite query that the check below repeats, only to log its size.
                Log.e("CONSULTA SIZE",":"+app.getMotelesByIsSuite(realm).size());

                // Opening the results screen only with at least one match avoids an empty list;
                // the extras tell MotelesResultActivity which set to show.
                if(app.getMotelesByIsSuite(realm).size() > 0)
                {
                    trackPantalla("HasSuite", getClass().getSimpleName());
                    trackPantallaMeta("HasSuite", getClass().getSimpleName());

                    Intent i = new Intent(BusquedaActivity.this, MotelesResultActivity.class);
                    i.putExtra("tipo", "Reservan para otro día");
                    i.putExtra("searchBy", "motelHasSuite");
                    startActivity(i);
                }
                else
                {
                    Toast.makeText(BusquedaActivity.this, "No hay moteles que permitan reservar para otro día", Toast.LENGTH_SHORT).show();
                }

            }
        });

        layout_promociones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("CONSULTA SIZE",":"+app.getMotelesByPromociones(realm).size());

                if(app.getMotelesByPromociones(realm).size() > 0)
                {
                    trackPantalla("HasActiveOffers", getClass().getSimpleName());
                    trackPantallaMeta("HasActiveOffers", getClass().getSimpleName());

                    Intent i = new Intent(BusquedaActivity.this, MotelesResultActivity.class);
                    i.putExtra("tipo", "Promociones ahora");
                    i.putExtra("searchBy", "promociones");
                    startActivity(i);
                }
                else
                {
                    Toast.makeText(BusquedaActivity.this, "No hay moteles con promociones ahora", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Country code 1 relabels the commune tile and hides the book-for-another-day suite option
        // for that country.
        if (country.getCode() == 1) {
            textView_commune.setText("Localidad/Barrio");
            parent_layout_suite.setVisibility(View.GONE);
        }

        // Every stored category becomes one list entry, whether or not it has motels in the
        // region.
        RealmResults<MotelCategoria> categorias = realm.where(MotelCategoria.class).findAll();
        ArrayList<Filtro> filtro = new ArrayList<>();
        //Guardamos la cantidad de cada filtro en una variable
        for(int i = 0; i < categorias.size(); i++){
            Filtro f = new Filtro();
            // Codes start at 1, so three categories get codes 1, 2 and 3. Item clicks use this
            // code to look up the adapter's tabla.
            f.setCode(i+1);
            f.setName(categorias.get(i).getCategoria());
            ArrayList<Motel> mot = app.getMotelesByRegionByCategoria(realm, app.getRegion(), categorias.get(i).getCategoria());
            // The count shown for the entry is the number of motels found in the current region
            // for that category.
            f.setUpper(mot.size());
            f.setMoteles(mot);
            filtro.add(f);
        }
        AdapterFiltroCategoriasv2 adapter = new AdapterFiltroCategoriasv2(this, filtro);
        adapterCategorias = adapter;
        listaCategorias.setAdapter(adapter);
        listaCategorias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Filtro f = ((AdapterFiltro) adapterView.getAdapter()).getItem(position);
                ArrayList<Motel> moteles = new ArrayList<>();
                // The motel list comes from the adapter's tabla keyed by the entry's code, not
                // from the Filtro's own list. It is then handed to the application object before
                // MotelesResultActivity opens.
                moteles = ((AdapterFiltroCategoriasv2)adapterView.getAdapter()).tabla.get(f.getCode());
                app.setMoteles_filtro(moteles);
                Log.e("RESULTADOS","1");
                Log.e("BUSQUEDAACTIVITY",f.getName());
                Intent business_activity = new Intent(BusquedaActivity.this, MotelesResultActivity.class);
                business_activity.putExtra("tipo", f.getName());
                business_activity.putExtra("searchBy", f.getName());
                startActivity(business_activity);
            }
        });
    }

	/**
	 * Both extras carry the same filter name, which FiltroActivity receives as its type and search
	 * key.
	 */
	private void irFiltroActivity(String tipo) {
		Intent i = new Intent(BusquedaActivity.this, FiltroActivity.class);
		i.putExtra("tipo", tipo);
		i.putExtra("searchBy", tipo);
		startActivity(i);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_busqueda, menu);

        // Caputura el searchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.menu_buscar).getActionView();
        // Ties the SearchView to SearchActivity's searchable configuration, so a submitted query
        // opens that activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SearchActivity.class)));
        searchView.setIconifiedByDefault(false); //opcion para que el SearchView esté expandido
        if (country.getCode() == 1) {
            searchView.setQueryHint("Localidad, calle, nombre motel, etc ...");
        }

        // Configura el texto de búsqueda
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String search_text) {
                searchView.clearFocus();
                searchView.setQuery("", false);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                if (timer != null)
                    timer.cancel();

                if (!searchView.getQuery().toString().trim().equals("")) {
                    Log.e("BUSQUEDA", "Tipeot: " + searchView.getQuery().toString());
                    lastText = searchView.getQuery().toString().trim();
                }
                else {
                    Log.e("VACIOOO", "VACIOO");
                }

                //If the text has at least 2 characters, submit the query after the delay
                if(searchView.getQuery().length() >= 2) {
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        // TimerTask runs on the timer's own thread, so the
                                        // SearchView is touched only on the UI thread. Passing
                                        // true submits the current text.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                searchView.setQuery(searchView.getQuery(), true);
                                            }
                                        });
                                    }catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            , DELAY
                    );
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    // Callback para menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home arrow behaves like the back button.
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onDestroy() {
        // Cancelling stops a pending auto-submit from touching the SearchView after the activity
        // is gone.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
		Log.d("Destroy: ", (String) getTitle());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to the screen, so each visit is tracked.
		trackPantalla("Search", getClass().getSimpleName());
		trackPantallaMeta("Search", getClass().getSimpleName());
	}

    @Override public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

}
