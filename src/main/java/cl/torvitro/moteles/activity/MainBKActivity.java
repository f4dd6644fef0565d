/*
 * Hosts the home screen: a toolbar with a navigation drawer, a content frame holding
 * home_fragment, and a drawer header that opens search. The ten drawer items launch a phone call
 * dialog, a WhatsApp chat, other screens or a country change. On creation it asks the booking
 * service for the last booking when the application has none, and update then opens the comment
 * screen for that booking if the user is not anonymous. Location permission outcomes are forwarded
 * to the home fragment. Calls pass a CALL_PHONE permission check before dialing, and answers to
 * the rating dialog are stored through DBCalificar.
 */
package cl.torvitro.moteles.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.adapter.navegationAdapter;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.RealmUserRepo;
import cl.torvitro.moteles.data.local.UserRepo;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.database.DBCalificar;
import cl.torvitro.moteles.dialog.CountryChangeDialog;
import cl.torvitro.moteles.dialog.Dialog_calificar;
import cl.torvitro.moteles.dialog.Dialog_llamar_v2;
import cl.torvitro.moteles.fragment.home_fragment;
import cl.torvitro.moteles.interfaces.Comunicator;
import cl.torvitro.moteles.objeto.ActiveBooking;
import cl.torvitro.moteles.objeto.Booking;
import cl.torvitro.moteles.objeto.PrecioPorDia;
import cl.torvitro.moteles.objeto.itemNavegationDrawer;
import cl.torvitro.moteles.service.booking.BookingService;
import cl.torvitro.moteles.service.rest.Booking_service;
import cl.torvitro.moteles.util.BaseActivityPermissionsDispatcher;
import cl.torvitro.moteles.util.Util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Implements Comunicator so that fragments can ask it to open motel details or check location.
 * Also implements the listener interfaces for the call, rating and country dialogs.
 */
public class MainBKActivity extends BaseActivity implements Comunicator, Dialog_llamar_v2.dialogLlamarListener, Dialog_calificar.dialogCalificarListener, CountryChangeDialog.onCountryDialogListener {

    /**
     * Request code shared by both requestPermissions calls. onRequestPermissionsResult acts only
     * on results carrying this code and passes everything to super.
     */
    protected static final int REQUEST_CALL_PHONE = 0;

    private ListView drawerList;
    private RelativeLayout rel;
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    private DrawerLayout drawerLayout;
    private ArrayList<itemNavegationDrawer> navItem;
    private navegationAdapter navAdapter;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar toolbar;

    /**
     * Holds the "tel:" URI built in onDialogLlamarAceptar. It must be set before next() runs,
     * including when next() is reached later from the permission result.
     */
    private String numero;
    private TextView version;

    private TypedArray navIcon;

    private UserRepo userRepo;
    private String[] opcionesMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        app = (MotelApplication) getApplication();

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle(getTitle());
        }

        // Both titles start as the activity label. mTitle is replaced through setTitle and
        // restored when the drawer closes, while mDrawerTitle is shown while the drawer is open.
        mTitle = mDrawerTitle = getTitle();

        opcionesMenu = getResources().getStringArray(R.array.opciones_menu);

        // Icon i of icon_menu pairs with string i of opciones_menu. Both arrays need at least ten
        // entries because indices 0 to 9 are read directly, and getResourceId yields -1 where an
        // icon is missing.
        navIcon = getResources().obtainTypedArray(R.array.icon_menu);

        rel = findViewById(R.id.relative_layout);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);
        version = findViewById(R.id.textView11);

        // Header
        @SuppressLint("InflateParams")
        View cabecera = getLayoutInflater().inflate(R.layout.header, null);
        LinearLayout busqueda = cabecera.findViewById(R.id.layout_busqueda);

        // The header is added before setAdapter and is not selectable, which shifts every item's
        // list position up by one. DrawerItemClickListener subtracts that one again.
        drawerList.addHeaderView(cabecera, null, false);
        drawerList.setHeaderDividersEnabled(true);
        navItem = new ArrayList<itemNavegationDrawer>();

        navItem.add(new itemNavegationDrawer(navIcon.getResourceId(0, -1), opcionesMenu[0]));
        navItem.add(new itemNavegationDrawer(navIcon.getResourceId(1, -1), opcionesMenu[1]));
        navItem.add(new itemNavegationDrawer(navIcon.getResourceId(2, -1), opcionesMenu[2]));
        navItem.add(new itemNavegationDrawer(navIcon.getResourceId(3, -1), opcionesMenu[3]));
        navItem.add(new itemNavegationDrawer(navIcon.getResourceId(4, -1), opcionesMenu[4]));
        navItem.add(new itemNavegationDrawer(navIcon.getResourceId(5, -1), opcionesMenu[5]));
        navItem.add(new itemNavegationDrawer(navIcon.getResourceId(6, -1), opcionesMenu[6]));
        navItem.add(new itemNavegationDrawer(navIcon.getResourceId(7, -1), opcionesMenu[7]));
        navItem.add(new itemNavegationDrawer(navIcon.getResourceId(8, -1), opcionesMenu[8]));
        navItem.add(new itemNavegationDrawer(navIcon.getResourceId(9, -1), opcionesMenu[9]));
        // Recycled once all ten icon ids have been read, so navIcon must not be used afterwards.
        navIcon.recycle();

        // Set the adapter for the list view
        navAdapter = new navegationAdapter(this, navItem);
        drawerList.setAdapter(navAdapter);
        // Builds the footer label from the installed package's versionName. If the package lookup
        // fails, the label keeps its layout text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            String texto = "v" + versionName + " © 2012-2020 Example Company.";
            version.setText(texto);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Listener busqueda
        busqueda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainBKActivity.this, BusquedaActivity.class);
                startActivity(intent);
            }
        });

        // Set the list's click listener
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Sets the drawer toggle
        drawerLayout = findViewById(R.id.drawer_layout);
        // Opening the drawer tracks a Menu screen view and shows mDrawerTitle, and closing it
        // restores mTitle. Both callbacks invalidate the options menu so that it is rebuilt for
        // the new state.
        mDrawerToggle = new ActionBarDrawerToggle(MainBKActivity.this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View v) {
                ActivityCompat.invalidateOptionsMenu(MainBKActivity.this);
                toolbar.setTitle(mTitle);
            }

            @Override
            public void onDrawerOpened(View v) {
                trackPantalla("Menu", MainBKActivity.this.getClass().getSimpleName());
                trackPantallaMeta("Menu", MainBKActivity.this.getClass().getSimpleName());
                ActivityCompat.invalidateOptionsMenu(MainBKActivity.this);
                toolbar.setTitle(mDrawerTitle);
            }
        };
        drawerLayout.setDrawerListener(mDrawerToggle);

        // Set the main view
        setInicial();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Requests the last booking only when the application holds none. The activity registers
        // as an observer first so that update receives the "getLastBooking" notification.
        if (!app.isHasBooking()) {
            service.addObserver(this);
            service.getLastBooking(country.getApi(), app.getUser_2(), app.getKey());
        }

    }

    /**
     * Replaces whatever is in content_frame with a new home_fragment, pushes the transaction onto
     * the back stack, then blanks the toolbar title.
     */
    private void setInicial() {
        Fragment fragment = new home_fragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction;
        transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack(null);
        transaction.replace(R.id.content_frame, fragment).commit();
        // Set the actionBar
        setTitle("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle consumes the hamburger press first. Only other items reach the switch.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else {
            switch (item.getItemId()) {
                case R.id.action_busqueda:
                    Intent intent = new Intent(this, BusquedaActivity.class);
                    startActivity(intent);
                    break;

                case R.id.action_call:
                    FragmentManager fm = getSupportFragmentManager();
                    // Opens the call dialog with the OfficePhone parameter. Accepting it returns
                    // through onDialogLlamarAceptar.
                    Dialog_llamar_v2.newInstance(app.getParameterString("OfficePhone"), "MotelNow").show(fm, "tagLlamar");
                    break;

                case R.id.action_whatsapp:
                    // If no app can handle the send URL, startActivity throws. The exception is
                    // recorded in Crashlytics and the user sees a toast instead of a crash.
                    try {
                        tracker.track("General", "Whatsapp", "Home");
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + app.getParameterString("WhatsappPhone"))));
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException((e));
                        Toast.makeText(this, "No tienes instalado Whatsapp para esta acción", Toast.LENGTH_LONG).show();
                    }
                    break;

                default:
                    return super.onOptionsItemSelected(item);

            }
            // Each handled case breaks to here and reports the item as consumed. Unknown ids
            // already returned through super.
            return true;
        }


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the hamburger icon with the drawer state after restoration. This happens here
        // rather than in onCreate so that the restored drawer state is already applied.
        mDrawerToggle.syncState();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * position is already corrected for the header, so 0 is the first drawer item. The cases must
     * follow the order of opciones_menu and icon_menu.
     */
    private void selectItem(int position) {
        Log.d("Item ", "" + position);

        switch (position) {

            case 0:
                track("Menu", "General", "CallOffice");
                FragmentManager fm = getSupportFragmentManager();
                Dialog_llamar_v2.newInstance(app.getParameterString("OfficePhone"), "MotelNow").show(fm, "tagLlamar");
                break;

            case 1:
                tracker.track("General", "Whatsapp", "Menu");

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + app.getParameterString("WhatsappPhone"))));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException((e));
                    Toast.makeText(this, "No tienes instalado Whatsapp para esta acción", Toast.LENGTH_LONG).show();
                }
                break;

            case 2:
                startActivity(new Intent(this, PromocionesActivity.class));
                break;

            case 3:
                startActivity(new Intent(this, ProfileActivity.class));
                break;

            case 4:
                startActivity(new Intent(this, MyBookingActivity.class));
                break;

            case 5:
                startActivity(new Intent(this, ReservasGratisActivity.class));
                break;

            case 6:
                Intent intent = new Intent(this, ContactenosActivity.class);
                intent.putExtra("type_form", "contactenos");
                startActivity(intent);
                break;

            case 7:
                Intent intent1 = new Intent(this, ContactenosActivity.class);
                intent1.putExtra("type_form", "tienes_motel");
                startActivity(intent1);
                break;

            case 8:
                startActivity(new Intent(this, TerminosCondicionesActivity.class));
                break;

            case 9:
                track("Menu", "General", "ChangeCountry");
                showCountryDialog();
                break;

            default:
                break;
        }
        // Unchecks the row just tapped by adding the header offset back (item 0 is list row 1),
        // then closes the drawer panel rel.
        drawerList.setItemChecked(position + 1, false);
        drawerLayout.closeDrawer(rel);
    }

    /**
     * Routes the activity title through the support action bar and remembers it in mTitle so that
     * onDrawerClosed can restore it.
     */
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean drawerOpen = drawerLayout.isDrawerOpen(rel);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Back with the drawer open only closes it and blanks the title. Otherwise the activity
     * finishes directly, without popping the back stack entry added in setInicial.
     */
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
            setTitle("");

        } else {

            this.finish();
        }
    }

    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Position 0 is the header view
            selectItem(position - 1);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Clears any drawer row still checked from the last selection when this screen returns.
        int seleccionado = drawerList.getCheckedItemPosition();
        drawerList.setItemChecked(seleccionado, false);
        trackPantalla("Nearby", getClass().getSimpleName());
    }

    @Override
    public void irActivityInfoMotel(Class clase, int motel_id, int room_id, String nombre, String direccion, ArrayList<PrecioPorDia> precios) {
        tracker.track("Motel", "Motel", "View", Util.getMotel(motel_id, app.getMoteles(realm)).getName());
        Intent i = new Intent(MainBKActivity.this, clase);
        i.putExtra("code", motel_id);
        // user preferences
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("code", motel_id);
        editor.apply();
        startActivity(i);
    }

    @Override
    public void checkLocationPermission() {
        // The three callbacks below forward each location permission outcome to the home fragment.
        BaseActivityPermissionsDispatcher.showLocationWithCheck(this);
    }

    @Override
    public void onLocationAccept() {
        try {
            // The cast or the call fails when content_frame holds no home_fragment. The catch then
            // only logs the failure.
            home_fragment homeFragment = (home_fragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
            homeFragment.enableMyLocation();
        } catch (Exception e) {
            Log.e("MainActivity", "Home Fragment Not Available");
        }

    }

    @Override
    public void onLocationDenied() {
        try {
            home_fragment homeFragment = (home_fragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // A denial turns location off in the home fragment, with the same fallback as
            // onLocationAccept.
            homeFragment.disableMyLocation();
        } catch (Exception e) {
            Log.e("MainActivity", "Home Fragment Not Available");
        }
    }

    @Override
    public void onLocationNeverAskAgain() {
        try {
            home_fragment homeFragment = (home_fragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // "Never ask again" is handled the same way as a denial.
            homeFragment.disableMyLocation();
        } catch (Exception e) {
            Log.e("MainActivity", "Home Fragment Not Available");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDialogCalificarAceptar() {
        // Reads the stored open count, deletes the stored rows, stores that count with 0, turns
        // off the app's rating flag, then opens the app's store page.
        DBCalificar db = new DBCalificar(this);
        int openapp = db.obtenerCantidad();
        db.delete();
        db.agregar(openapp, 0);
        app.setCalificar(false);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + "cl.torvitro.moteles"));
        try {
            // Without a market handler the launch fails. The error is only recorded, and the
            // rating state above has already been saved.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onDialogCalificarCancelar() {
        // Unlike the accept path, no delete runs before agregar.
        DBCalificar db = new DBCalificar(this);
        int openapp = db.obtenerCantidad();
        db.agregar(openapp, 0);
        app.setCalificar(false);
    }

    @Override
    public void onDialogCalificarMasTarde() {
        DBCalificar db = new DBCalificar(this);
        int openapp = db.obtenerCantidad();
        // "Later" stores the fixed pair 0 and 1 and also clears the app's rating flag.
        db.agregar(0, 1);
        app.setCalificar(false);
    }

    @Override
    public void onDialogLlamarAceptar(String phone) {
        // Stores the trimmed number as a tel: URI, so " 221234567 " becomes "tel:221234567". The
        // call is then placed only if CALL_PHONE is held.
        numero = "tel:" + phone.trim();
        getPermission();
    }

    private void next() {
        track("Nearby", "General", "CallOffice");
        // ACTION_CALL dials immediately and needs CALL_PHONE, which is why every path reaches it
        // only after the permission check.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(numero));
        startActivity(callIntent);
    }

    private void getPermission() {
        Log.d("Permission", "Get");
        if (!mayRequestCallPhone()) {
            return;
        } else {
            next();
        }
    }

    /**
     * Returns true only when CALL_PHONE is already granted. Otherwise it starts a request, showing
     * an explanation dialog first when the system asks for one, and returns false so the call
     * waits for onRequestPermissionsResult.
     */
    private boolean mayRequestCallPhone() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainBKActivity.this, android.Manifest.permission.CALL_PHONE)) {

                showMessageOKCancel("MotelNow necesita obtener permiso para realizar la llamada.",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ActivityCompat.requestPermissions(MainBKActivity.this,
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        REQUEST_CALL_PHONE);
                            }
                        });

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
            }

            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant in the first result entry places the pending call using numero, as does a grant
        // in either of the first two entries. Any other outcome shows a toast, and no call is
        // made.
        if (requestCode == REQUEST_CALL_PHONE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permisos", "Garantizado");
                next();

            } else if (grantResults.length > 1
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

                Log.d("Permisos", "Garantizado");
                next();

            } else {
                Log.d("Permisos", "Denegados");
                Util.showShortToast(this, "MotelNow no tiene permisos para realizar la llamada.");

            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows the explanation with a single Aceptar button that runs okListener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setMessage(message)
                .setTitle("Información")
                .setPositiveButton("Aceptar", okListener)
                .create()
                .show();
    }

    public void showCountryDialog() {

        // Copies the repository's countries into an ArrayList, the type the dialog's factory
        // takes.
        ArrayList<Country> arrayListCountries = new ArrayList<>(countryRepo.getCountries(true));

        FragmentManager fm = getSupportFragmentManager();
        CountryChangeDialog.newInstance(arrayListCountries).show(fm, "tagCountry");

    }

    @Override
    public void onCountryDialogSuccess(Country country) {

        tracker.track("General", "ChangeCountry", country.getName());

        // Countries are compared by code. Choosing the current country only shows a toast.
        if (country.getCode() == this.country.getCode()) {
            Util.showShortToast(this, "Seleccionaste el mismo país");

        } else {
            // user preferences
            SharedPreferences.Editor editor = prefs.edit();

            // Marks the chosen country active and every other one inactive, saving each through
            // countryRepo. country_code is written on every pass, always with the chosen code.
            for (Country bCountry : countryRepo.getCountries(true)) {
                if (bCountry.getCode() == country.getCode()) {
                    bCountry.setActive(true);
                } else {
                    bCountry.setActive(false);
                }

                editor.putInt("country_code", country.getCode());
                editor.apply();
                countryRepo.save(bCountry);
            }

            // borro los datos de user preferences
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

            // Stops the booking service, then ends the whole task instead of returning to any
            // earlier screen.
            Intent intent2 = new Intent(this, BookingService.class);
            stopService(intent2);

            finishAndRemoveTask();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);

        // arg is cast to String, so every notification from the observed service must carry a
        // String tag. Only "getLastBooking" is handled here, after super.update has run.
        switch ((String) arg) {

            case "getLastBooking":
                Log.d("getLastBooking", "isAnonymous " + user.isAnonymous());
                if (!user.isAnonymous()) {
                    // getLastBooking fills the active booking; the comment screen reads these fields.
                    ActiveBooking ab = ((Booking_service) o).getActiveBooking();
                    Booking b = new Booking();
                    b.setBooking(ab.getBooking());
                    b.setMotelCode(ab.getMotelCode());
                    b.setMotelName(ab.getMotelName());
                    b.setRoomTypeCode(ab.getRoomTypeCode());
                    b.setRoomTypeName(ab.getRoomTypeName());
                    b.setHours(ab.getHours());
                    b.setPrice(ab.getPrice());
                    b.setBookingTime(ab.getBookingTime());
                    b.setCode(ab.getCode());
                    // The copied Booking travels to ComentarActivity as the "booking" extra.
                    Intent i = new Intent(this, ComentarActivity.class);
                    i.putExtra("booking", b);
                    startActivity(i);
                }
                break;

        }


    }

}
