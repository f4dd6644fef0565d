/*
 * Shows one kind of filter over the motels of the current region and hands the matching motels to
 * MotelesResultActivity. The tipo value picks price, rating, category, service or location
 * filters, and any other value acts as location. Each branch builds the filter entries and an
 * adapter whose tabla maps a filter code to its motels. A tap on a single-choice filter passes its
 * motels on at once. For services, several entries can be checked, a footer counts the motels
 * offering all of them and opens them. The motels travel through the application's
 * setMoteles_filtro, not the intent.
 */
package cl.torvitro.moteles.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.adapter.AdapterFiltro;
import cl.torvitro.moteles.adapter.AdapterFiltroCategorias;
import cl.torvitro.moteles.adapter.AdapterFiltroComunas;
import cl.torvitro.moteles.adapter.AdapterFiltroPrecio;
import cl.torvitro.moteles.adapter.AdapterFiltroServicios;
import cl.torvitro.moteles.adapter.AdapterFiltroValoraciones;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Filtro;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.MotelCategoria;
import cl.torvitro.moteles.util.Util;

import io.realm.RealmResults;

import java.util.ArrayList;

public class FiltroActivity extends BaseActivity {

    private ListView lista;
    private RelativeLayout layout_cross;
    private TextView text_cross;
    /**
     * Set by whichever branch of onCreate runs and read by the services listener to find the
     * checked entries.
     */
    private AdapterFiltro adapter;
    private ArrayList<Motel> moteles;
    String tipo;

    String searchBy;
    String deeplink_value;


    /**
     * True only in the services branch; it picks the multi-check listener over the single-tap one.
     */
    private boolean servicio = false;
    /**
     * Motels of the first checked service, the candidates the services listener tests.
     */
    private ArrayList<Motel> motelesservicios;
    /**
     * Candidates still offering every checked service; its size is shown on the footer and it is
     * the list the footer opens. It is created only in the services branch.
     */
    private ArrayList<Motel> temp;

    ArrayList<Motel> motelesCategoria;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtro);

        app = (MotelApplication) getApplication();

        lista = (ListView) findViewById(R.id.listView_filtros);
        layout_cross = (RelativeLayout) findViewById(R.id.layout_cross);
        text_cross = (TextView) findViewById(R.id.textView_cross);

        // After recreation the values come from saved state.
        if(savedInstanceState != null)
        {
            // Recover data from saved instance state
            Log.e("RECOVERING","SAVED INSTANCE");
            tipo = savedInstanceState.getString("tipo","");
            searchBy = savedInstanceState.getString("searchBy","");
            deeplink_value = savedInstanceState.getString("deeplink_value","");
        }
        else
        {
            // On first creation the values come from the intent extras, with "" for any missing
            // key.
            tipo = getIntent().getExtras().getString("tipo","");
            searchBy = getIntent().getExtras().getString("searchBy","");
            deeplink_value = getIntent().getExtras().getString("deeplink_value","");

        }

        // Filter counts and lists below start from the motels of the application's current region,
        // except categories, which ask the application for region and category directly.
        moteles = Util.getMotelByRegion(app.getRegion(), app.getMoteles(realm));

        Log.e("FILTROACTIVITY",tipo);
        Log.e("FILTROACTIVITY",searchBy);

        if (tipo.equals("precio")) {
            this.trackPantalla("Price", this.getClass().getSimpleName());
            this.trackPantallaMeta("Price", this.getClass().getSimpleName());
            ArrayList<Filtro> filtros_precio = new ArrayList<Filtro>();

            for (Filtro filtro : app.getFiltro_precio(realm)) {

                Log.e("FILTRO SEARCH",filtro.getName());

                // A price range is listed only when Util.getMotelByPrecio finds at least one
                // regional motel for its lower and upper bounds, so empty ranges never appear.
                if (Util.getMotelByPrecio(moteles, app.getRoomTypes(realm), filtro.getLower(), filtro.getUpper()).size() > 0) {
                    filtros_precio.add(filtro);

                }

            }

            adapter = new AdapterFiltroPrecio(this, filtros_precio, moteles, app.getRoomTypes(realm));

            this.setTitle("Precio");
        } else if (tipo.equals("valoraciones")) {
            this.trackPantalla("Valoration", this.getClass().getSimpleName());
            this.trackPantallaMeta("Valoration", this.getClass().getSimpleName());

            adapter = new AdapterFiltroValoraciones(this, app.getFiltro_valoraciones(realm), moteles);

            this.setTitle("Valoración");
        } else if (tipo.equals("categorias")) {
            this.trackPantalla("Categories", this.getClass().getSimpleName());
            this.trackPantallaMeta("Categories", this.getClass().getSimpleName());

            RealmResults<MotelCategoria> categorias = realm.where(MotelCategoria.class).findAll();

            ArrayList<Filtro> filtros_categorias = new ArrayList<Filtro>();

            Filtro filtro;

            for (int i =0; i< categorias.size();i++) {
                filtro = new Filtro();
                // Category filters get codes 1, 2, 3 and so on from their position in the query
                // result, and upper holds the motel count rather than a bound; with three
                // categories the codes run from 1 to 3.
                filtro.setCode(i+1);
                filtro.setName(categorias.get(i).getCategoria());

                ArrayList<Motel> moteles = app.getMotelesByRegionByCategoria(realm,app.getRegion(), categorias.get(i).getCategoria());
                filtro.setUpper(moteles.size());
                filtro.setMoteles(moteles);

                filtros_categorias.add(filtro);
            }

            adapter = new AdapterFiltroCategorias(this, filtros_categorias);

            this.setTitle("Categoría");
        } else if (tipo.equals("servicios")) {
            this.trackPantalla("Services", this.getClass().getSimpleName());
            this.trackPantallaMeta("Services", this.getClass().getSimpleName());

            ArrayList<Filtro> filtros_servicios = new ArrayList<>();

            for (Filtro filtro : app.getFiltro_servicios(realm)) {
                // As with prices, a service is listed only when at least one regional motel has
                // it, found by first taking the motel-service links for its code.
                if (Util.getMotelsByService(Util.getMotelServiceByService(app.getMotelServices(realm),filtro.getCode()),moteles).size() > 0) {
                    filtros_servicios.add(filtro);
                }
            }

            temp = new ArrayList<>();
            motelesservicios = new ArrayList<Motel>();

            // The footer is made visible only in this branch.
            layout_cross.setVisibility(View.VISIBLE);
            servicio = true;

            lista.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            adapter = new AdapterFiltroServicios(this, app.getMotelServices(realm), filtros_servicios, moteles);

            this.setTitle("Servicios");
        }  else if (tipo.equals("location")) {
            this.trackPantalla("Locality", this.getClass().getSimpleName());
            this.trackPantallaMeta("Locality", this.getClass().getSimpleName());

            ArrayList<Filtro> filtros_comunas = new ArrayList<Filtro>();

            for (Ciudad ciudad : Util.getArrayCiudades(app.getCiudades(realm),app.getRegion())) {
                ArrayList<Motel> moteles = Util.getMotelByComuna(ciudad.getCode(), this.moteles);
                if (moteles.size() > 0) {
                    Filtro filtro = new Filtro();
                    filtro.setCode(ciudad.getCode());
                    filtro.setName(ciudad.getName());
                    filtro.setMoteles(moteles);
                    filtros_comunas.add(filtro);
                }
            }

            adapter = new AdapterFiltroComunas(this, filtros_comunas);

            // The title depends on the country code: code 1 gets "Localidad/Barrio", every other
            // code "Comunas".
            if (country.getCode() == 1) {
                this.setTitle("Localidad/Barrio");
            } else {
                this.setTitle("Comunas");
            }

        } else {
            this.trackPantalla("Locality", this.getClass().getSimpleName());
            this.trackPantallaMeta("Locality", this.getClass().getSimpleName());
            ArrayList<Filtro> filtros_comunas = new ArrayList<Filtro>();
            for (Ciudad ciudad : Util.getArrayCiudades(app.getCiudades(realm),app.getRegion())) {
                ArrayList<Motel> moteles = Util.getMotelByComuna(ciudad.getCode(), this.moteles);
                if (moteles.size() > 0) {
                    Filtro filtro = new Filtro();
                    filtro.setCode(ciudad.getCode());
                    filtro.setName(ciudad.getName());
                    filtro.setMoteles(moteles);
                    filtros_comunas.add(filtro);
                }
            }

            adapter = new AdapterFiltroComunas(this, filtros_comunas);

            if (country.getCode() == 1) {
                this.setTitle("Localidad/Barrio");
            } else {
                this.setTitle("Comunas");
            }
        }
        lista.setAdapter(adapter);

        if (servicio) {
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<Filtro> checkeditems = new ArrayList<Filtro>();
                    // The array can keep positions that were checked and later unchecked with a
                    // false value, so only entries whose value is true are collected.
                    SparseBooleanArray checked = lista.getCheckedItemPositions();
                    int size = checked.size(); // number of name-value pairs in the array
                    for (int i= 0; i < size; i++) {
                        int key = checked.keyAt(i);
                        if (checked.valueAt(i)) {
                            checkeditems.add(adapter.getItem(key));
                        }
                    }

                    // Both lists are rebuilt from scratch on each tap, so the count reflects the
                    // current checks.
                    motelesservicios.clear();
                    temp.clear();

                    // Start from the motels of the first checked service, then keep only those offering every checked service
                    int cont = 1;
                    for (Filtro filtro : checkeditems) {
                        ArrayList<Motel> tempmoteles = ((AdapterFiltro)parent.getAdapter()).tabla.get(filtro.getCode());

                        if (cont == 1) {
                            for (Motel motel : tempmoteles) {
                                temp.add(motel);
                                motelesservicios.add(motel);

                            }
                        } else {
                            break;
                        }

                        cont++;
                    }

                    // Removals go to temp while the loop walks motelesservicios, a separate list.
                    // Example: with service A (m1, m2, m3) and B (m2, m3, m4) checked, m1 is
                    // dropped, temp holds m2 and m3, and the footer reads "2 Moteles disponibles";
                    // with nothing checked the count is 0.
                    for (Motel motel : motelesservicios) {
                        for (Filtro filtro : checkeditems) {
                            if (!((AdapterFiltro)parent.getAdapter()).tabla.get(filtro.getCode()).contains(motel)) {
                                temp.remove(motel);
                            }
                        }
                    }

                    text_cross.setText(temp.size()+" Moteles disponibles");
                }
            });
        } else {
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Filtro filtro = ((AdapterFiltro) parent.getAdapter()).getItem(position);

                    ArrayList<Motel> moteles = new ArrayList<Motel>();

                    // Category entries are read through the categories adapter's own tabla; other
                    // modes through the base AdapterFiltro one.
                    if (tipo.equals("categorias")) {
                        moteles = ((AdapterFiltroCategorias) parent.getAdapter()).tabla.get(filtro.getCode());
                    } else {
                        moteles = ((AdapterFiltro) parent.getAdapter()).tabla.get(filtro.getCode());
                    }


                    // The results screen reads the motels from the application, and the entry name
                    // is passed as both its tipo and searchBy.
                    app.setMoteles_filtro(moteles);

                    Log.e("RESULTADOS","1");

                    Intent intent = new Intent(FiltroActivity.this, MotelesResultActivity.class);
                    intent.putExtra("tipo",filtro.getName());
                    intent.putExtra("searchBy",filtro.getName());
                    startActivity(intent);
                }
            });
        }

        // The footer is visible only in services mode; with no motel left it shows a toast instead
        // of opening results.
        layout_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (temp.size() > 0) {
                    app.setMoteles_filtro(temp);

                    Log.e("RESULTADOS","2");

                    Intent intent = new Intent(FiltroActivity.this, MotelesResultActivity.class);
                    intent.putExtra("tipo","Servicios");
                    intent.putExtra("searchBy","servicios");
                    startActivity(intent);
                } else {
                    Toast.makeText(FiltroActivity.this, "Debe haber al menos un motel disponible", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Log.e("PROBANDO",tipo);

        // For a location deep link, open the results of the given city directly, once: not again
        // when the activity is recreated.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (tipo.equals("location") && savedInstanceState == null) {
                    // Runs 500 ms after onCreate, on the main thread, with no user action.
                    // deeplink_value must name a city known to Util.getCiudad. Its motels are those
                    // of the region in that city.
                    Ciudad ciudad = Util.getCiudad(app.getCiudades(realm),deeplink_value);
                    int code = ciudad.getCode();

                    ArrayList<Motel> motels = Util.getMotelByComuna(code, moteles);
                    // Shares the city's motels through the application, as the tap handlers do.
                    app.setMoteles_filtro(motels);

                    Intent intent = new Intent(FiltroActivity.this, MotelesResultActivity.class);
                    intent.putExtra("tipo",deeplink_value);
                    intent.putExtra("searchBy",deeplink_value);

                    startActivity(intent);
                }
            }
        },500);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items to the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow acts as the back button.
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Save instance state data
        outState.putString("tipo", tipo);
        // onCreate reads these back, with "" as the default.
        outState.putString("searchBy", searchBy);
        outState.putString("deeplink_value", deeplink_value);

        // The superclass call is kept so the views also save their own state.
        super.onSaveInstanceState(outState);
    }

}
