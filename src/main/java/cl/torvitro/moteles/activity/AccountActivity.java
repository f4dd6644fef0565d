/*
 * Starting screen for choosing how to enter the app: sign up, sign in, or continue anonymously.
 * Before any of that it settles the active country, taken from the stored Realm data or else
 * derived from a GPS fix through the geocoder and matched to a stored country. Failing that, the
 * user picks one in a CountryDialog. The location permission check starts in onCreate, and every
 * GPSManagerV3 callback ends in validarUbicacion. Anonymous sign-in goes through AccountService,
 * which reports back through the Observer update method. Its outcome is saved to SharedPreferences
 * and Realm before LoadingActivity opens.
 */
package cl.torvitro.moteles.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.CountryRepo;
import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.data.local.RealmUserRepo;
import cl.torvitro.moteles.data.local.UserRepo;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.data.model.User;
import cl.torvitro.moteles.dialog.CountryDialog;
import cl.torvitro.moteles.service.rest.AccountService;
import cl.torvitro.moteles.util.BaseAbstractActivity;
import cl.torvitro.moteles.util.BaseActivityPermissionsDispatcher;
import cl.torvitro.moteles.util.GPSManagerV3;
import cl.torvitro.moteles.util.TrackerTool;

import io.realm.Realm;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class AccountActivity extends BaseAbstractActivity implements CountryDialog.onCountryDialogListener, GPSManagerV3.LocationCallback, Observer {

    /*------------------------------------------------------------------------------------------------------------------------------------------------------
     * VARIABLES LOCALES
     ------------------------------------------------------------------------------------------------------------------------------------------------------*/
    private MotelApplication app;
    /**
     * Sends "SelectCountry" events when the user settles on a country.
     */
    private TrackerTool tracker;
    /**
     * Forwards this activity's lifecycle events and reports permission results and fixes back
     * through the LocationCallback methods below.
     */
    private GPSManagerV3 gpsManagerV3;
    private final String TAG = AccountActivity.class.getSimpleName();
    /**
     * Active country; null until one is loaded from Realm in onCreate or chosen through
     * onCountryDialogSuccess. anonymousSignIn refuses to run while it is null.
     */
    private Country country;
    /**
     * Single Realm instance shared by both repositories, opened in onCreate and closed in
     * onDestroy.
     */
    private Realm realm;

    /*------------------------------------------------------------------------------------------------------------------------------------------------------
     * SERVICIOS
     ------------------------------------------------------------------------------------------------------------------------------------------------------*/
    private AccountService account_service;

    /*------------------------------------------------------------------------------------------------------------------------------------------------------
     * COMPONENTES VISUALES
     ------------------------------------------------------------------------------------------------------------------------------------------------------*/
    Button sign_up_button, sign_in_button, continue_button;

    /*------------------------------------------------------------------------------------------------------------------------------------------------------
     * DATABASES
     ------------------------------------------------------------------------------------------------------------------------------------------------------*/
    private CountryRepo countryRepo;
    /**
     * Holds the signed-in user locally; update keeps at most one record in it.
     */
    private UserRepo userRepo;

    /*------------------------------------------------------------------------------------------------------------------------------------------------------
     * VARIABLES
     ------------------------------------------------------------------------------------------------------------------------------------------------------*/
    private int flag_modal_visible = 0;
    /**
     * Two-letter code from the geocoder. It starts empty, so a denied permission leaves it "" and
     * validarUbicacion falls through to the country dialog; a geocoder IOException sets it to
     * null.
     */
    String country_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        /*------------------------------------------------------------------------------------------------------------------------------------------------------
         * COMPONENTES VISUALES
         ------------------------------------------------------------------------------------------------------------------------------------------------------*/
        sign_up_button = findViewById(R.id.button_account_sign_up);
        sign_in_button = findViewById(R.id.button_account_sign_in);
        continue_button = findViewById(R.id.button_account_continue);

        /*------------------------------------------------------------------------------------------------------------------------------------------------------
         * INICIALIZACIÓN
         ------------------------------------------------------------------------------------------------------------------------------------------------------*/
        app = (MotelApplication) getApplication();
        // Passes this activity as the LocationCallback, which is how the location methods at the
        // bottom get called.
        gpsManagerV3 = new GPSManagerV3(getApplicationContext(), this);
        realm = Realm.getDefaultInstance();
        countryRepo = new RealmCountryRepo(realm);
        userRepo = new RealmUserRepo(realm);
        account_service = new AccountService();
        // Registers for the "sign_in_success" and "sign_in_error" notifications handled in update;
        // removed again in onDestroy.
        account_service.addObserver(this);
        tracker = new TrackerTool(app);

        sign_up_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });

        sign_in_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        continue_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anonymousSignIn();
            }
        });

        // Loads the stored country before the permission flow starts, so validarUbicacion can skip
        // the dialog when one already exists.
        country = countryRepo.getCountry(true, true);
        // Triggers the permission flow whose outcome arrives in onLocationAccept, onLocationDenied
        // or onLocationNeverAskAgain.
        BaseActivityPermissionsDispatcher.showLocationWithCheck(this);
    }

    /**
     * Runs at most once per activity, because both branches set flag_modal_visible to 1 even
     * though several location callbacks can call it. With no stored country, a code of "CL" picks
     * stored country 2, "CO" picks country 1, and anything else, including "" or null, opens the
     * dialog. With a stored country, it only pushes that country's API into the application
     * object.
     */
    public void validarUbicacion() {
        Log.e("VALIDARUBICACION", "CALLED");
        if (flag_modal_visible == 0) {
            if (country == null) {
                Log.e("JAJA", ":" + country_code);
                if (country_code != null) {
                    if (country_code.equals("CL")) {
                        onCountryDialogSuccess(getCountry(2));
                    } else if (country_code.equals("CO")) {
                        onCountryDialogSuccess(getCountry(1));
                    } else {
                        showCountryDialog(countryRepo.getCountries(true));
                    }
                } else {
                    Log.e("ERROR", "country_code es nulo!");
                    showCountryDialog(countryRepo.getCountries(true));
                }
                flag_modal_visible = 1;
            } else {
                app.setApi(country.getApi());
                app.setAccountApi(country.getApi());
                app.setCurrentCountry(country);
                flag_modal_visible = 1;
            }
        }
    }

    //OBTENER CODIGO DE PAIS POR COORDENADAS
    public String getAddress(Context ctx, double lat, double lng) {
        Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());
        try {
            List<Address> address = geocoder.getFromLocation(lat, lng, 1);
            Address obj = address.get(0);
            String code_country = obj.getCountryCode();
            return code_country;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void signUp(){
        Intent signup_intent = new Intent(AccountActivity.this, SignUpActivity.class);
        signup_intent.putExtra("from_profile",false);
        startActivity(signup_intent);
    }

    private void signIn(){
        Intent signin_intent = new Intent(AccountActivity.this, SignInActivity.class);
        signin_intent.putExtra("from_profile",false);
        startActivity(signin_intent);
    }

    /**
     * Needs a country because the request goes to that country's API. Without one it reopens the
     * dialog and returns, and the user taps again after choosing.
     */
    private void anonymousSignIn(){
        if (country == null) {
            showCountryDialog(countryRepo.getCountries(true));
            return;
        }
        // Realiza el cargar inicial
        showLoadingDialog("Cargando información inicial");
        // The reply comes asynchronously through update; the loading dialog shown above is hidden
        // there on success or error.
        account_service.signIn(
                                country.getApi(),
                                "anonymous",
                                "",
                                "",
                                "",
                                "",
                                app.getOs_version(),
                                app.getApp_version(),
                                app.getDevice(),
                                app.getAnalytics(),
                                app.getAdvertisingId()
                              );
    }

    public void showCountryDialog(List<Country> country_list){
        FragmentManager fm = getSupportFragmentManager();
        CountryDialog countryDialog = CountryDialog.newInstance(country_list);
        countryDialog.show(fm, "tagCountry");
    }

    /**
     * Linear scan of the stored countries by numeric code, returning the first match or null.
     */
    private Country getCountry(int country_code) {
        List<Country> country_list = countryRepo.getCountries(true);
        Country country = null;
        for (Country c : country_list) {
            if (c.getCode() == country_code) {
                country = c;
                break;
            }
        }
        return country;
    }

    @Override
    public void onCountryDialogSuccess(Country selected_country) {
        tracker.track("General",
                "SelectCountry",
                selected_country.getName());

        country = selected_country;

        // Guarda el país seleccionado a través de Realm
        List<Country> country_list = countryRepo.getCountries(true);
        for (Country c : country_list) {

            if (c.getCode() == selected_country.getCode()) {
                c.setActive(true);
            }
            else{
                c.setActive(false);
            }

            // Setting Shared preferences
            SharedPreferences settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("country_code", selected_country.getCode());
            editor.apply();

            countryRepo.save(c);
        }

        // Sets both the general and account API to the chosen country's endpoint before any
        // sign-in uses them.
        app.setApi(country.getApi());
        app.setAccountApi(country.getApi());
        app.setCurrentCountry(country);
    }

    /*--------------------------------------------------------------------------------------------------------------------------------------------------------------
     * BEGIN - Método que recibe información de los servicios
     -------------------------------------------------------------------------------------------------------------------------------------------------------------*/
    @Override
    public void update(Observable observable, Object data) {
        // Realiza el inicio de sesión

        if (data.equals("sign_in_success")) {
            hideLoadingDialog();

            // The service holds the parsed user, so it has to be read from the notifying instance.
            User user = ((AccountService)observable).getUser();

            // Setting Shared preferences
            SharedPreferences settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("user_id", user.getId());
            editor.putString("user_key", user.getKey());
            editor.putString("user_name", user.getName());
            editor.putString("user_email", user.getEmail());
            editor.putString("user_code", user.getCode());
            editor.putString("user_phone", user.getPhone());
            editor.putString("user_password", user.getPassword());
            editor.putString("user_type", user.getType());
            editor.apply();

            // Actualiza en el local tambien

            userRepo.deleteAll();
            userRepo.save(user);

            app.setUser(user.getId() + "");
            app.setKey(user.getKey());

            Intent loading_intent = new Intent(AccountActivity.this, LoadingActivity.class);
            startActivity(loading_intent);
            // Finishing removes this screen from the back stack once signed in.
            finish();
        } else {
            if (data.equals("sign_in_error")) {
                hideLoadingDialog();
                showToast(((AccountService)observable).getMensaje());
            }
        }
    }
    /*--------------------------------------------------------------------------------------------------------------------------------------------------------------
     * FIN - Método que recibe información de los servicios
     -------------------------------------------------------------------------------------------------------------------------------------------------------------*/

    @Override
    protected void onStart() {
        super.onStart();
        gpsManagerV3.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        gpsManagerV3.onResume();
    }

    @Override
    protected void onPause() {
        // Stops GPS work before the base class pauses, mirroring onStart and onResume, which start
        // it after.
        gpsManagerV3.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        gpsManagerV3.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before Realm closes, so a sign-in reply arriving late can no longer reach
        // update, which writes through userRepo on that Realm.
        account_service.deleteObserver(this);
        realm.close();
        super.onDestroy();
    }

    /*--------------------------------------------------------------------------------------------------------------------------------------------------------------
     * BEGIN: GPSManagerV3.LocationCallback
     -------------------------------------------------------------------------------------------------------------------------------------------------------------*/
    @Override
    public void onLocationAccept() {
        // Only an accepted permission starts updates; validarUbicacion then waits for the first
        // onLocationChange.
        gpsManagerV3.startLocationService();
    }

    @Override
    public void onLocationDenied() {
        validarUbicacion();
    }

    @Override
    public void onLocationNeverAskAgain() {
        validarUbicacion();
    }

    /**
     * Stores the fix in the application object and marks location as available. It then attempts
     * the country lookup, and calls validarUbicacion even when the location is null.
     */
    @Override
    public void onLocationChange(Location location) {
        if (location != null) {
            app.setLatitud(location.getLatitude());
            app.setLongitud(location.getLongitude());

            Log.d("Latitud ", "" + app.getLatitud());
            Log.d("Longitud ", "" + app.getLongitud());

            app.setUbicacion(true);
            try {
                country_code = getAddress(AccountActivity.this, app.getLatitud(), app.getLongitud());
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.e("COUNTRY CODE", ":" + country_code);
        }

        validarUbicacion();
    }

    @Override
    public void onLocationError() {
        validarUbicacion();
    }
    /*--------------------------------------------------------------------------------------------------------------------------------------------------------------
     * END: GPSManagerV3.LocationCallback
     -------------------------------------------------------------------------------------------------------------------------------------------------------------*/
}
