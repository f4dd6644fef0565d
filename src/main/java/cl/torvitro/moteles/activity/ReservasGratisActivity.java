/*
 * Lists motels for the free-reservation screen, sorted by distance from the location stored in the
 * app object, and labels each one with an estimated travel time. Anonymous users also see a
 * sign-in and registration layer. onCreate loads the data through the app object from a Realm it
 * opens, wires the listeners and calls initMotels(), which measures distances, sorts, filters by
 * region, reorders and binds the adapter. Tapping a motel goes through irActivityInfoMotel(),
 * which logs the event, stores the motel code and opens the details screen.
 */
package cl.torvitro.moteles.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.adapter.AdapterReservasGratis;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.interfaces.Comunicator;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.Offers;
import cl.torvitro.moteles.objeto.Precio;
import cl.torvitro.moteles.objeto.PrecioPorDia;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.util.TrackerTool;
import cl.torvitro.moteles.util.Util;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Observer;

public class ReservasGratisActivity extends BaseActivity implements Comunicator, Observer {
    /**
     * Points to this activity itself, so list taps end up in irActivityInfoMotel() below.
     */
    public Comunicator comunicator;
    private int code;
    private ArrayList<Motel> moteles;
    private ArrayList<Motel> moteles_cercanos;
    private ArrayList<RoomType> roomTypes;
    private ArrayList<Ciudad> ciudades;
    private ArrayList<Offers> promociones;
    private ArrayList<Precio> precios;

    private Motel motel;
    private AdapterReservasGratis adapter;

    private ListView lista;

    RelativeLayout layerSignIn;
    Button button_register;
    Button button_profile_sign_in;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservas_gratis);
        // Reads the motel code last written under "code" by screens that open motel details.
        code = prefs.getInt("code", 0);
        app = (MotelApplication) getApplication();
        comunicator = ReservasGratisActivity.this;
        realm = Realm.getDefaultInstance();
        countryRepo = new RealmCountryRepo(realm);
        country = countryRepo.getCountry(true, false);
        tracker = new TrackerTool(app);

        moteles = app.getMoteles(realm);
        roomTypes = app.getRoomTypes(realm);
        ciudades = app.getCiudades(realm);
        promociones = app.getOffers(realm);
        precios = app.getPrecios(realm);
        moteles_cercanos = new ArrayList<>();
        lista = (ListView) findViewById(R.id.listView_moteles);
        layerSignIn = (RelativeLayout) findViewById(R.id.layerSignIn);
        button_profile_sign_in = (Button) findViewById(R.id.button_profile_sign_in);
        button_register = (Button) findViewById(R.id.button_register);

        // The list items are Motel objects, so the tapped item's code is passed on with a zero
        // stamp, empty dates and an empty price list.
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View vista,
                                    int position, long id) {
                Motel selection = (Motel) parent.getItemAtPosition(position);
                comunicator.irActivityInfoMotel(InfoMotelActivity.class, selection.getCode(), 0, "", "", new ArrayList<PrecioPorDia>());
            }
        });

        // The layer is made visible only for anonymous users; otherwise it keeps whatever
        // visibility the layout gives it.
        if (user.isAnonymous()) {
            layerSignIn.setVisibility(View.VISIBLE);
        }

        button_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });

        button_profile_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        initMotels();
    }

    private void signIn() {
        final Intent intent = new Intent(this, SignInActivity.class);
        // Passes false for "from_profile", whereas ProfileActivity passes true when it opens these
        // screens.
        intent.putExtra("from_profile", false);
        startActivity(intent);
    }

    private void signUp() {
        final Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("from_profile", false);
        startActivity(intent);
    }

    /**
     * Reloads motels and room types, then gives each motel its distance from the app's latitude
     * and longitude and a travel-time text.
     */
    private void initMotels() {

        Log.d("home_fragment", "initMotels");
        moteles = app.getMoteles(realm);
        roomTypes = app.getRoomTypes(realm);

        Location currentLocation = new Location("");
        currentLocation.setLatitude(app.getLatitud());
        currentLocation.setLongitude(app.getLongitud());

        for (Motel motel : moteles) {
            Location location = new Location("m");
            location.setLongitude(motel.getLongitud());
            location.setLatitude(motel.getLatitud());
            motel.setDistance(Util.getDistance(currentLocation, location));

            // The distance is divided by 1000 and multiplied by 3.5, then truncated to an int. For
            // example, 12000 gives 42, shown as "42 mins". 30000 gives 105, which is over 60, so
            // integer division gives "1 hrs". Exactly 60 stays "60 mins".
            int duration = (int) (((motel.getDistance() / 1000) * 3.5));
            int duration_final = duration;
            String type = "mins";

            if (duration > 60) {

                duration_final = duration / 60;
                type = "hrs";
            }

            motel.setDuracion(duration_final + " " + type);
        }

        // Sorting by distance happens first, then the list is filtered by the app's region; the
        // final order is whatever Util.ordenarMoteles returns.
        Collections.sort(moteles, new Util.ComparadorDistanciaMotel());

        moteles = Util.getMotelByRegionAndStamp(app.getRegion(), moteles, true);

        try {
            app.getParameterInt("MaxNearZoomMotels");
        } catch (Exception e) {
        }

        moteles = Util.ordenarMoteles(moteles);

        // The adapter gets the filtered and reordered list, together with the room types, cities,
        // offers and prices loaded in onCreate and the country's motel images.
        adapter = new AdapterReservasGratis(this, moteles, roomTypes, ciudades, promociones, precios, country.getMotelImages(), country);
        lista.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up button behaves exactly like the system back button.
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void irActivityInfoMotel(Class ventana, int code, int stamp, String date_in, String date_out, ArrayList<PrecioPorDia> precios) {
        // The motel is looked up in Realm by code so that its name can be logged. The code is then
        // passed both as an intent extra and under "code" in preferences.
        Motel motel = app.getMotel(realm, code);
        tracker.track("ReservasGratis", "Motel", "View", motel.getName());

        Intent intent = new Intent(ReservasGratisActivity.this, ventana);
        intent.putExtra("code", code);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("code", code);
        editor.apply();

        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this screen shows no menu items.
        return true;
    }

    @Override
    public void checkLocationPermission() {

    }

    // onCreate opened the Realm a second time into the inherited field; BaseActivity closes it
    // once more.
    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }
}
