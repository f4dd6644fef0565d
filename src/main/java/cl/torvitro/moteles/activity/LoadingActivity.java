/*
 * Splash screen that loads the catalog data through a fixed chain of observed REST services, then
 * works out the user's region and opens the right next screen. update() receives each service's
 * string id, stores the result in MotelApplication, changes the progress text and starts the next
 * call. After the booking check sets init_status, location access is requested; a GPS fix or a
 * region picked in a dialog sets the region, and init_status chooses between home, active booking
 * and pending booking. The Realm instance opened in onCreate is shared by the repos and services
 * and closed in onDestroy.
 */
package cl.torvitro.moteles.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.CountryRepo;
import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.data.local.RealmUserRepo;
import cl.torvitro.moteles.data.local.UserRepo;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.data.model.MotelService;
import cl.torvitro.moteles.data.model.Service;
import cl.torvitro.moteles.data.model.User;
import cl.torvitro.moteles.database.DBCalificar;
import cl.torvitro.moteles.database.DBTables;
import cl.torvitro.moteles.dialog.CountryDialog;
import cl.torvitro.moteles.dialog.Dialog_error_v2;
import cl.torvitro.moteles.dialog.RegionDialog;
import cl.torvitro.moteles.objeto.Change;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Region;
import cl.torvitro.moteles.service.booking.BookingService;
import cl.torvitro.moteles.service.rest.Booking_service;
import cl.torvitro.moteles.service.rest.Changes_service;
import cl.torvitro.moteles.service.rest.Ciudades_service;
import cl.torvitro.moteles.service.rest.FiltroPrecio_service;
import cl.torvitro.moteles.service.rest.FiltroServicios_service;
import cl.torvitro.moteles.service.rest.FiltroValoracion_service;
import cl.torvitro.moteles.service.rest.Motel_service;
import cl.torvitro.moteles.service.rest.Offers_service;
import cl.torvitro.moteles.service.rest.Parameters_service;
import cl.torvitro.moteles.service.rest.PreciosPorDia_service;
import cl.torvitro.moteles.service.rest.Precios_service;
import cl.torvitro.moteles.service.rest.Regiones_service;
import cl.torvitro.moteles.service.rest.RoomDescriptions_service;
import cl.torvitro.moteles.service.rest.RoomType_service;
import cl.torvitro.moteles.service.rest.Services_service;
import cl.torvitro.moteles.service.rest.Valoration_service;
import cl.torvitro.moteles.util.BaseAbstractActivity;
import cl.torvitro.moteles.util.BaseActivityPermissionsDispatcher;
import cl.torvitro.moteles.util.Constantes;
import cl.torvitro.moteles.util.GPSManagerV2;
import cl.torvitro.moteles.util.GPSManagerV3;
import cl.torvitro.moteles.util.TrackerTool;
import cl.torvitro.moteles.util.Util;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements the callbacks of the error dialog, GPSManagerV3 and the region and country dialogs,
 * so each of those components reports back to this activity.
 */
public class LoadingActivity extends BaseAbstractActivity implements Observer, Dialog_error_v2.dialogErrorListener, GPSManagerV3.LocationCallback, RegionDialog.onRegionDialogListener, CountryDialog.onCountryDialogListener {

    private View childLayout;
    private MotelApplication app;
    private TrackerTool tracker;
    private TextView cargando;
    private Motel_service motel_service;
    private RoomType_service room_service;
    private Ciudades_service ciudad_service;
    private Regiones_service region_service;
    private Services_service services_services;
    private RoomDescriptions_service roomdesc_service;
    private GPSManagerV2 gpsManagerV2;
    private GPSManagerV3 gpsManagerV3;
    private Parameters_service parameters_service;
    private Precios_service precios_service;
    private PreciosPorDia_service preciospordia_service;
    private Offers_service offers_service;
    private FiltroPrecio_service filtroPrecio_service;
    private FiltroValoracion_service filtroValoracion_service;
    private FiltroServicios_service filtroServicio_service;
    private Valoration_service valoration_service;
    private Changes_service changes_service;
    private Booking_service booking_service;
    private User user;
    private UserRepo userRepo;
    private CountryRepo countryRepo;

    private Realm realm;
    /**
     * Chooses the screen opened once a region is known. It is "home" by default, "active" after an
     * active booking is found, and "pending" when the stored pending booking is still pending. The
     * dispatch treats "confirmation" the same as "pending".
     */
    private String init_status = "home";
    /**
     * Active country read from Realm in onCreate; its getApi() value is the base address passed to
     * every service call in the chain.
     */
    private Country country;

    public FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        cargando = (TextView) findViewById(R.id.textView_cargando);
        childLayout = findViewById(R.id.childLayout);

        this.app = (MotelApplication) this.getApplication();
        // This activity is the LocationCallback, so fixes and failures come back through
        // onLocationChange and onLocationError.
        gpsManagerV3 = new GPSManagerV3(getApplicationContext(), this);

        // Obtain a Realm instance
        this.realm = Realm.getDefaultInstance();
        this.countryRepo = new RealmCountryRepo(realm);
        this.userRepo = new RealmUserRepo(realm);
        user = userRepo.getUser(false);
        // country must not be null here, because initServices dereferences it straight away.
        country = countryRepo.getCountry(true, false);

        this.tracker = new TrackerTool(this.app);

        changes_service = new Changes_service();
        filtroPrecio_service = new FiltroPrecio_service();
        motel_service = new Motel_service();
        room_service = new RoomType_service();
        roomdesc_service = new RoomDescriptions_service();
        ciudad_service = new Ciudades_service();
        region_service = new Regiones_service();
        parameters_service = new Parameters_service();
        precios_service = new Precios_service();
        preciospordia_service = new PreciosPorDia_service();
        offers_service = new Offers_service();
        filtroValoracion_service = new FiltroValoracion_service();
        filtroServicio_service = new FiltroServicios_service();
        valoration_service = new Valoration_service();
        services_services = new Services_service();
        booking_service = new Booking_service();

        // Every service is observed before initServices starts the chain, so no completion notice
        // arrives without a listener.
        valoration_service.addObserver(this);
        changes_service.addObserver(this);
        filtroServicio_service.addObserver(this);
        filtroValoracion_service.addObserver(this);
        filtroPrecio_service.addObserver(this);
        region_service.addObserver(this);
        room_service.addObserver(this);
        roomdesc_service.addObserver(this);
        motel_service.addObserver(this);
        ciudad_service.addObserver(this);
        parameters_service.addObserver(this);
        precios_service.addObserver(this);
        preciospordia_service.addObserver(this);
        offers_service.addObserver(this);
        services_services.addObserver(this);
        booking_service.addObserver(this);

        initServices();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initServices() {
        // First link of the chain. The retry snackbar also calls this method, so a retry restarts
        // from the motel list and not from the step that failed.
        motel_service.runService(realm, country.getApi(), app.getKey(), app.getUser_2(), app.getDevice());
        cargando.setText("Cargando moteles");
    }

    private void showError() {
        // The snackbar action re-runs the whole loading chain from its first request.
        Util.showSnackBarError(this, childLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initServices();
            }
        });
    }

    private void showSignError(String message) {
        Util.showSnackbar(this, childLayout, message, "Actualizar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=cl.torvitro.moteles"));
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // Mode 0 is MODE_PRIVATE. The file is named after the package and holds the booking and
        // user keys read and cleared below.
        SharedPreferences settings         = this.getSharedPreferences(this.getPackageName(), 0);
        // data must be a non-null String: any other type throws ClassCastException, and null
        // throws at equals.
        String id = (String) data;
        // Each branch casts observable to the service that sends that id, then stores its result
        // and starts the next request.
        if(id.equals("motel")){
            app.setMoteles(((Motel_service) observable).getMotel());
            cargando.setText("Cargando servicios");
            // Services_service is called twice in a row: first for the general service list, then,
            // on "services_success", for the per-motel services.
            services_services.getServices(realm, country.getApi(), app.getUser_2(), app.getKey());
        }else if(id.equals("services_success")){
            List<Service> servicios = ((Services_service) observable).getServices();
            app.setServices(servicios);
            cargando.setText("Cargando servicios");
            services_services.getMotelServices(realm, country.getApi(), app.getUser_2(), app.getKey());
        }else if(id.equals("motel_services_success")){
            List<MotelService> servicios = ((Services_service) observable).getMotelServices();
            app.setMotelServices(servicios);
            cargando.setText("Cargando habitaciones");
            room_service.runService(realm, country.getApi(), app.getKey(), app.getUser_2(), app.getDevice());
        }else if(id.equals("roomtype")){
            cargando.setText("Cargando habitaciones");
            roomdesc_service.runService(realm, country.getApi(), app.getKey(), app.getUser_2(), app.getDevice());
        }else if(id.equals("roomdescriptions")){
            app.setRoomTypes(((RoomDescriptions_service) observable).getRoomTypes());
            cargando.setText("Cargando recursos");
            ciudad_service.runService(realm, country.getApi(), app.getKey(), app.getUser_2(), app.getDevice());
        }else if(id.equals("ciudad")){
            app.setCiudades(((Ciudades_service) observable).getCiudades());
            cargando.setText("Cargando parámetros");
            String url = country.getApi();
            // Parameters use the fixed Constantes.apiKey instead of app.getKey(), as the regions
            // request does later.
            parameters_service.runService(url, Constantes.apiKey, app.getUser_2(), app.getDevice());
        }else if(id.equals("parameter")){
            app.setParameters(((Parameters_service) observable).getParametersArray());
            //INICIO Calificar
            DBCalificar dbCalificar = new DBCalificar(this);
            // The rating prompt is counted only when the stored state is 1.
            int tiempo = dbCalificar.obtenerEstado();
            // Reset on every launch, so the prompt flag is true only on the launch where the
            // counter reaches the threshold.
            app.setCalificar(false);
            if (tiempo == 1) {
                // Integer.parseInt throws NumberFormatException if the ValorationTimes parameter
                // is not a decimal integer.
                int valoration_times = Integer.parseInt( app.getParameterString("ValorationTimes"));
                int cantidad = dbCalificar.obtenerCantidad();

                // Example: with ValorationTimes "5" and a stored count of 4, the row is replaced
                // with 5 and the flag is set. On the next launch the count is 5, so nothing
                // changes and the flag stays false.
                if (cantidad != valoration_times) {
                    // The row is replaced, not updated: it is deleted and re-added with the new
                    // count and the same state.
                    dbCalificar.delete();
                    cantidad++;
                    dbCalificar.agregar(cantidad, tiempo);
                    if (cantidad == valoration_times) {
                        app.setCalificar(true);
                    }
                }
            }
            //FIN Calificar
            cargando.setText("Cargando precios");
            precios_service.runService(realm, country.getApi(), app.getKey(), app.getUser_2(), app.getDevice());
        }else if(id.equals("precios")){
            app.setPrecios(((Precios_service) observable).getPrecios());
            // This step sets no new progress text, so "Cargando precios" stays on screen until
            // offers start loading.
            preciospordia_service.runService(realm, country.getApi(),"", 0, 0,app.getKey(), app.getUser_2(), app.getDevice());
        }else if(id.equals("preciospordia")){
            app.setPreciosPorDia(((PreciosPorDia_service) observable).getPreciosPorDia());
            cargando.setText("Cargando promociones");
            offers_service.runService(realm, country.getApi(), app.getKey(), app.getUser_2(), app.getDevice());
        }else if(id.equals("offers")){
            app.setOffers(((Offers_service) observable).getOffers());
            cargando.setText("Cargando filtros");
            filtroPrecio_service.runService(realm, country.getApi(), app.getKey(), app.getUser_2(), app.getDevice());
        }else if(id.equals("filtro_precio")){
            app.setFiltro_precio(((FiltroPrecio_service) observable).getFiltro());
            filtroValoracion_service.runService(realm, country.getApi(), app.getKey(), app.getUser_2(), app.getDevice());
        }else if(id.equals("filtro_valoracion")){
            app.setFiltro_valoraciones(((FiltroValoracion_service) observable).getFiltro());
            filtroServicio_service.runService(realm, country.getApi(), app.getKey(), app.getUser_2(), app.getDevice());
        }else if(id.equals("filtro_servicio")){
            app.setFiltro_servicios(((FiltroServicios_service) observable).getFiltro());
            changes_service.GetChanges(country.getApi(), app.getDevice(), app.getKey(), app.getUser_2());
        }else if(id.equals("changes")){
            DBTables new_table = new DBTables(this);
            List<Change> list_change = ((Changes_service) observable).getChanges();

            // Upserts each table name and date from the server into the local DBTables record.
            for (Change change : list_change) {
                if(new_table.existeTable(change.getTable())){
                    new_table.updateTable(change.getTable(), change.getDate());
                }else{
                    new_table.insertTable(change.getTable(), change.getDate());
                }
            }
            cargando.setText("Cargando valoraciones");
            valoration_service.runService(country.getApi(), app.getKey(), app.getUser_2(), app.getDevice());
        }else if(id.equals("valoraciones")){
            app.setValorations(((Valoration_service) observable).getValorations());
            region_service.runService(realm, country.getApi(), Constantes.apiKey, app.getUser_2(), app.getDevice());
            cargando.setText("Cargando regiones");
        }else if(id.equals("region")){
            Log.d("Splash Activity", "Set regions");
            app.setRegiones(((Regiones_service) observable).getRegiones());
            cargando.setText("Cargando booking");
            // The reply id is "getActiveBooking" when an active booking exists and
            // "getActiveBookingNull" when there is none.
            booking_service.getActiveBooking(country.getApi(), app.getUser_2(), app.getKey());

        }else if(id.equals("getActiveBooking")){
            Log.e("LOADING", "SI TIENE BOOKING ACTIVE");
            app.setBooking(realm, booking_service.getActiveBooking());
            init_status = "active";
            // Ends the loading chain with a location permission request; the splash then moves on
            // only from a location fix or a region chosen in the dialog.
            BaseActivityPermissionsDispatcher.showLocationWithCheck(this);
        }else if(id.equals("getActiveBookingNull")){
            // pending_booking_code 0 means no pending booking is stored; a positive code triggers
            // a one-time state lookup for that booking.
            Log.e("LOADING", "NO TIENE BOOKING ACTIVE...BUSCANDO PENDING : "+settings.getInt("pending_booking_code",0));
            // Any exception during the lookup falls through to the location step, so the splash is
            // not left waiting.
            try{
                if(settings.getInt("pending_booking_code",0) > 0){
                    booking_service.GetBookingStateOneTime(country.getApi(), settings.getInt("pending_booking_code",0), app.getKey(), app.getUser_2(), app.getDevice());
                }else{
                    BaseActivityPermissionsDispatcher.showLocationWithCheck(this);
                }

            }catch (Exception e){
                Log.d("Booking Service","Booking NULL");
                BaseActivityPermissionsDispatcher.showLocationWithCheck(this);
            }
        }else if(id.equals("state")){
            Log.e("BOOKING STATE", ":"+booking_service.getActiveBooking().getState());
            // Only the "pending" state keeps the booking; any other state clears it along with the
            // stored booking keys.
            if(booking_service.getActiveBooking().getState().equals("pending")){
                app.setBooking(realm, booking_service.getActiveBooking());
                init_status = "pending";
                BaseActivityPermissionsDispatcher.showLocationWithCheck(this);
            }else{
                app.setBooking(realm, null);
                // Resetting the code to 0 means the next launch skips the pending lookup; the
                // three "sent" markers are reset to empty strings.
                SharedPreferences.Editor booking_editor = settings.edit();
                booking_editor.putInt("pending_booking_code", 0); // Storing Integer
                booking_editor.putString("current_booking_active_sent", "");
                booking_editor.putString("current_booking_conversion_sent", "");
                booking_editor.putString("current_booking_reversal_sent", "");
                booking_editor.apply();
                BaseActivityPermissionsDispatcher.showLocationWithCheck(this);
            }
        }else if(id.equals("result")){
            // Same cleanup as the non-pending state branch, but it also removes the active booking
            // from the app and Realm.
            app.removeActiveBooking(realm);
            SharedPreferences.Editor booking_editor = this.getSharedPreferences(this.getPackageName(), 0).edit();
            booking_editor.putInt("pending_booking_code", 0); // Storing Integer
            booking_editor.putString("current_booking_active_sent", "");
            booking_editor.putString("current_booking_conversion_sent", "");
            booking_editor.putString("current_booking_reversal_sent", "");
            booking_editor.apply();
            BaseActivityPermissionsDispatcher.showLocationWithCheck(this);
        }else if(id.equals("error_token")){
            // Clicking Aceptar removes every stored user preference, deletes the Realm user, and
            // replaces the splash with SignInActivity (from_profile false).
            showModalErrorToken("Tu sesión fue cerrada por otro dispositivo. Por favor vuelve a iniciar sesión.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences settings = getSharedPreferences(getPackageName(), 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.remove("user_id");
                    editor.remove("user_key");
                    editor.remove("user_name");
                    editor.remove("user_email");
                    editor.remove("user_code");
                    editor.remove("user_phone");
                    editor.remove("user_password");
                    editor.remove("user_type");

                    editor.apply();

                    userRepo = new RealmUserRepo(realm);
                    userRepo.deleteAll();

                    Intent intent = new Intent(LoadingActivity.this, SignInActivity.class);
                    intent.putExtra("from_profile", false);
                    startActivity(intent);
                    finish();
                }
            });
        }else if(id.equals("error") || id.equals("services_error") || id.equals("motel_services_error")){
            showError();
        }else if(id.equals("error_key")){
            // Shares the session-expired title and the same logout path as "error_token", with a
            // different message.
            showModalErrorToken("Ocurrió un error de seguridad, por favor reinicia la App.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences settings = getSharedPreferences(getPackageName(), 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.remove("user_id");
                    editor.remove("user_key");
                    editor.remove("user_name");
                    editor.remove("user_email");
                    editor.remove("user_code");
                    editor.remove("user_phone");
                    editor.remove("user_password");
                    editor.remove("user_type");

                    editor.apply();

                    userRepo = new RealmUserRepo(realm);
                    userRepo.deleteAll();

                    Intent intent = new Intent(LoadingActivity.this, SignInActivity.class);
                    intent.putExtra("from_profile", false);
                    startActivity(intent);
                    finish();
                }
            });
        }else{
            BaseActivityPermissionsDispatcher.showLocationWithCheck(this);

        }
    }

    private void showModalErrorToken(String mensaje, DialogInterface.OnClickListener onClickListener){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(LoadingActivity.this, R.style.MyDialogTheme);
        builder1.setMessage(mensaje);
        builder1.setTitle("Sesión caducada");
        builder1.setPositiveButton(
                "Aceptar",
                onClickListener);

        // Not cancelable, so the dialog can only be closed with Aceptar, which always runs the
        // given listener.
        builder1.setCancelable(false);

        AlertDialog alert11 = builder1.create();
        alert11.show();

    }

    private void initBookingActive(){
        // app.getRegion() must already be set, which both region paths do before calling here.
        Log.e("REGION", "" + app.getRegion().getName());
        Log.d("Splash Activity", "Init Home");
        Intent mServiceIntent = new Intent(this, BookingService.class);
        // On Oreo and later the booking service is started as a foreground service through
        // AndroidApiHelper; earlier versions use a plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AndroidApiHelper.startForegroundService(this, mServiceIntent);
        } else {
            startService(mServiceIntent);
        }
        Intent intent = new Intent(this, BookingActivity.class);
        intent.putExtra("firstTimeRequest", 1);
        startActivity(intent);
        finish();
    }

    /**
     * Reads type, check-in and check-out from booking_service.getActiveBooking(), so this needs
     * the booking set by the "state" branch.
     */
    private void initBookingPending(int motel_code, int roomtype_code, int room_price_code){
        Log.e("REGION", "" + app.getRegion().getName());
        Log.d("Splash Activity", "Init Home");
        Intent intent = new Intent(this, ConfirmationBookingActivity.class);
        intent.putExtra("code", motel_code);
        intent.putExtra("tipo", roomtype_code);
        intent.putExtra("booking_type", booking_service.getActiveBooking().getBookingType());
        intent.putExtra("checkin", booking_service.getActiveBooking().getCheckin());
        intent.putExtra("checkout", booking_service.getActiveBooking().getCheckout());
        intent.putExtra("room_price_id", room_price_code);
        intent.putExtra("firstTimeRequest", 1);
        intent.putExtra("manualRunStateService", 1);
        intent.putExtra("desdeLoading", 1);
        startActivity(intent);
        finish();
    }

    private void initHome() {
        Log.d("Splash Activity", "Init Home");
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDialogErrorAceptar() {
        // Accepting the error dialog closes the splash.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location listener and the Realm instance when the splash goes away.
        gpsManagerV3.stopListener();
        realm.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        gpsManagerV3.onResume();
    }

    @Override
    protected void onPause() {
        // The GPS manager is paused before the activity's own pause handling runs.
        gpsManagerV3.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        gpsManagerV3.onStop();
        super.onStop();
    }

    @Override
    public void onLocationAccept() {
        // Permission granted: start location updates, whose result arrives in onLocationChange.
        gpsManagerV3.startLocationService();
    }

    @Override
    public void onLocationDenied() {
        // Without location access the user picks a region by hand.
        showRegionDialog();
    }

    @Override
    public void onLocationNeverAskAgain() {
        showRegionDialog();
    }

    @Override
    public void onLocationChange(Location location) {
        if (location != null) {
            app.setLatitud(location.getLatitude());
            app.setLongitud(location.getLongitude());
            Log.d("Latitud ",""+app.getLatitud());
            Log.d("Longitud ",""+app.getLongitud());
            app.setUbicacion(true);

            // A fresh Location carrying only the stored coordinates is built for Util.getRegion;
            // the provider name is left empty.
            Location location_region = new Location("");
            location_region.setLatitude(app.getLatitud());
            location_region.setLongitude(app.getLongitud());

            // Holds the matching region at index 0 and the city at index 1
            ArrayList region = Util.getRegion(app.getMoteles(realm), app.getRegiones(), app.getCiudades(realm), location_region );

            app.setRegion((Region) region.get(0));
            app.setCiudad((Ciudad) region.get(1));

            Log.e("init_status", ":"+init_status);

            // Same dispatch as in onRegionDialogSuccess; any other init_status value opens no
            // screen.
            if(init_status.equals("home")){
                initHome();
            }else if(init_status.equals("active")){
                initBookingActive();
            }else if (init_status.equals("pending") || init_status.equals("confirmation")){
                initBookingPending(booking_service.getActiveBooking().getMotelCode(), booking_service.getActiveBooking().getRoomTypeCode(), booking_service.getActiveBooking().getRoomPriceCode());
            }
        } else {
            // A null fix is treated like a failure and falls back to choosing the region by hand.
            showRegionDialog();
        }
    }

    @Override
    public void onLocationError() {
        showRegionDialog();
    }

    public void showRegionDialog(){
        // Create the fragment and show it as a dialog.
        FragmentManager fragmentManager = getSupportFragmentManager();
        RegionDialog newFragment = RegionDialog.newInstance(app.getRegiones(), country);
        // Not cancelable, so the splash can only continue once a region is chosen.
        newFragment.setCancelable(false);
        newFragment.show(fragmentManager, "tagLocalizacion");
    }

    @Override
    public void onRegionDialogSuccess(Region region) {
        // The region's own coordinates replace a GPS fix and location is marked as known; unlike
        // the GPS path, no city is set here.
        app.setLatitud(region.getLatitud());
        app.setLongitud(region.getLongitud());
        app.setUbicacion(true);
        // The region is looked up again by code in the app's region list, not taken straight from
        // the dialog's object.
        app.setRegion(Util.getRegion(region.getCode(), app.getRegiones()));

        Log.e("init_status", ":"+init_status);

        if(init_status.equals("home")){
            initHome();
        }else if(init_status.equals("active")){
            initBookingActive();
        }else if (init_status.equals("pending") || init_status.equals("confirmation")){
            initBookingPending(booking_service.getActiveBooking().getMotelCode(), booking_service.getActiveBooking().getRoomTypeCode(), booking_service.getActiveBooking().getRoomPriceCode());
        }
    }

    public void showCountryDialog(ArrayList<Country> list_countries){
        // Create the fragment and show it as a dialog.
        FragmentManager fragmentManager = getSupportFragmentManager();
        CountryDialog newFragment = CountryDialog.newInstance(list_countries);
        // Unlike the region dialog, this one is left cancelable.
        newFragment.show(fragmentManager, "tagCountry");
    }

    @Override
    public void onCountryDialogSuccess(Country country) {
        // Marks the chosen country active, stores its code in preferences and Realm, and points
        // both app API settings at its address. It only changes the progress text and does not
        // start a request itself.
        tracker.track("General", "SelectCountry", country.getName());
        //Save country as active
        this.country = country;
        country.setActive(true);
        //Update shared preference for user
        SharedPreferences settings = this.getSharedPreferences(this.getPackageName(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("country_code", this.country.getCode()); // Storing Integer
        editor.apply();

        this.countryRepo.save(this.country);
        this.app.setApi(country.getApi());
        this.app.setAccountApi(country.getApi());
        this.app.setCurrentCountry(country);
        cargando.setText("Cargando credenciales");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}
