/*
 * Shows the app's side menu as a full-screen activity: onCreate wires the toolbar shortcuts and
 * builds ten menu rows from paired string and icon resource arrays, and each row acts by its index
 * by opening another screen, an external chat link or a dialog. A Realm instance opened in
 * onCreate backs the country and user repositories and is closed in onDestroy. Calling the office
 * goes through the call dialog, whose accept callback stores the number in numero and then checks
 * the CALL_PHONE permission, so the call is placed either at once or later from
 * onRequestPermissionsResult. Picking a different country in the country dialog wipes stored user
 * data, stops the booking service and relaunches the app.
 */
package cl.torvitro.moteles.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.CountryRepo;
import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.data.local.RealmUserRepo;
import cl.torvitro.moteles.data.local.UserRepo;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.data.model.User;
import cl.torvitro.moteles.dialog.CountryChangeDialog;
import cl.torvitro.moteles.dialog.Dialog_llamar_v2;
import cl.torvitro.moteles.objeto.CustomMenuItem;
import cl.torvitro.moteles.objeto.itemNavegationDrawer;
import cl.torvitro.moteles.service.booking.BookingService;
import cl.torvitro.moteles.util.BaseAbstractActivity;
import cl.torvitro.moteles.util.TrackerTool;
import cl.torvitro.moteles.util.Util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as the listener for both the call dialog and the country dialog; its Observer update has
 * an empty body.
 */
public class MenuActivity extends BaseAbstractActivity implements Dialog_llamar_v2.dialogLlamarListener, Observer, CountryChangeDialog.onCountryDialogListener {


    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * for any other code only reach the super call.
     */
    protected static final int REQUEST_CALL_PHONE = 0;
    public static final String MyPREFERENCES = "Variables";
    Activity mActivity;
    Context mContext;
    ImageView imgTienda;
    Toolbar toolbar;
    /**
     * Menu titles and icons read from resources; entry i of each array describes row i, so both
     * arrays need at least ten entries for the fixed reads below.
     */
    private String[] opcionesMenu;
    private TypedArray navIcon;
    private LinearLayout mDrawerList;
    List<itemNavegationDrawer> dataList;
    /**
     * Full tel: URI of the number to dial, set before the permission check so next() can still use
     * it when the grant arrives later through onRequestPermissionsResult.
     */
    private String numero;
    public SharedPreferences.Editor editor;
    public SharedPreferences sharedpreferences = null;
    public MotelApplication app;
    /**
     * Opened in onCreate and closed in onDestroy; both repositories and the objects they return
     * depend on it staying open for the activity's lifetime.
     */
    protected Realm realm;
    protected CountryRepo countryRepo;
    /**
     * Country active when the screen was created; onCountryDialogSuccess compares its code with
     * the one the user picks.
     */
    protected Country country;
    protected User user;
    protected UserRepo userRepo;
    protected TrackerTool tracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // The picker and header lookups further down call toolbar.findViewById without a check, so
        // the layout must provide this view.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle(getTitle());
            toolbar.setContentInsetsAbsolute(0,0);
        }

        // Hides the action bar's up arrow; navigation back is handled by the custom back button
        // wired below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);


        mContext = this;
        mActivity = this;
        app = (MotelApplication)getApplication();
        tracker = new TrackerTool(app);
        // Each getDefaultInstance call must be balanced by close(), which onDestroy does.
        realm = Realm.getDefaultInstance();
        countryRepo = new RealmCountryRepo(realm);
        userRepo = new RealmUserRepo(realm);
        country = countryRepo.getCountry(true, false);
        user = userRepo.getUser(false);

        mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);
        RelativeLayout bgTransparent = (RelativeLayout) findViewById(R.id.bgtransparent);

        opcionesMenu    = getResources().getStringArray(R.array.opciones_menu);
        // A TypedArray from obtainTypedArray must be recycled once read, which happens right after
        // the ten icon ids are taken.
        navIcon         = getResources().obtainTypedArray(R.array.icon_menu);

        // Tapping the background view closes the menu with the same slide animation as the back
        // button.
        bgTransparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });


        // The shared toolbar layout's city picker and main header are hidden so only the menu
        // buttons remain.
        LinearLayout layoutCiudadPicker = (LinearLayout)toolbar.findViewById(R.id.layoutCiudadPicker);
        layoutCiudadPicker.setVisibility(View.GONE);

        LinearLayout layoutTopMain = (LinearLayout)toolbar.findViewById(R.id.layoutTopHeadMain);
        layoutTopMain.setVisibility(View.GONE);

        RelativeLayout btnMenuIcon = (RelativeLayout)findViewById(R.id.btnMenuIcon);
        RelativeLayout btnMenuBack = (RelativeLayout)findViewById(R.id.btnMenuBack);
        RelativeLayout btnMenuWhatsapp = (RelativeLayout) findViewById(R.id.btnMenuWhatsapp);
        RelativeLayout btnMenuPhone = (RelativeLayout) findViewById(R.id.btnMenuPhone);
        RelativeLayout btnMenuSearch = (RelativeLayout) findViewById(R.id.btnMenuSearch);
        // The menu icon is swapped for a back button, since this screen is the menu itself.
        btnMenuIcon.setVisibility(View.GONE);
        btnMenuBack.setVisibility(View.VISIBLE);

        btnMenuBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        btnMenuWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    tracker.track("General", "Whatsapp", "Home");
                    // The WhatsappPhone parameter is appended to the send link; if no activity can
                    // open the URI, startActivity throws, and the catch records the exception and
                    // shows a toast instead of crashing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + MenuActivity.this.app.getParameterString("WhatsappPhone")));
                    MenuActivity.this.startActivity(intent);

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Toast.makeText(MenuActivity.this, "No tienes instalado Whatsapp para esta acción", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnMenuPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentManager fm = getSupportFragmentManager();
                // When the user accepts in this dialog, the number comes back through
                // onDialogLlamarAceptar.
                Dialog_llamar_v2 dialog_llamar = Dialog_llamar_v2.newInstance(app.getParameterString("OfficePhone"),"MotelNow");
                dialog_llamar.show(fm, "tagLlamar");

            }
        });

        btnMenuSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(MenuActivity.this, BusquedaActivity.class);

                startActivity(intent);
            }
        });


        TextView txtVersion = (TextView) findViewById(R.id.textView11);

        try {
            // The version name is read from the installed package info; a NameNotFoundException is
            // only printed, leaving the text as set in the layout.
            txtVersion.setText("v"+getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " © 2012-2020 Example Corp.");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        dataList = new ArrayList<>();

        // One item per index 0 to 9; getResourceId returns the default -1 for an icon slot that
        // holds no resource.
        dataList.add(new itemNavegationDrawer(navIcon.getResourceId(0, -1), opcionesMenu[0]));
        dataList.add(new itemNavegationDrawer(navIcon.getResourceId(1, -1), opcionesMenu[1]));
        dataList.add(new itemNavegationDrawer(navIcon.getResourceId(2, -1), opcionesMenu[2]));
        dataList.add(new itemNavegationDrawer(navIcon.getResourceId(3, -1), opcionesMenu[3]));
        dataList.add(new itemNavegationDrawer(navIcon.getResourceId(4, -1), opcionesMenu[4]));
        dataList.add(new itemNavegationDrawer(navIcon.getResourceId(5, -1), opcionesMenu[5]));
        dataList.add(new itemNavegationDrawer(navIcon.getResourceId(6, -1), opcionesMenu[6]));
        dataList.add(new itemNavegationDrawer(navIcon.getResourceId(7, -1), opcionesMenu[7]));
        dataList.add(new itemNavegationDrawer(navIcon.getResourceId(8, -1), opcionesMenu[8]));
        dataList.add(new itemNavegationDrawer(navIcon.getResourceId(9, -1), opcionesMenu[9]));
        navIcon.recycle();

        for (int i=0; i < dataList.size(); i++) {

            // Rows are appended to the drawer in list order, so each row's on-screen position
            // equals its index in the resource arrays.
            CustomMenuItem row = new CustomMenuItem(mContext);

            row.rowText.setText(dataList.get(i).getTitulo());
            row.rowIcon.setImageResource(dataList.get(i).getIcono());
            // Copied into a final local so each listener captures its own row index rather than
            // the loop variable.
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Index 0 opens search, 1 the chat link, 2 promotions, 3 the profile, 4 the
                    // user's bookings, 5 the office call dialog, 6 and 7 the contact screen with
                    // type_form contactenos or tienes_motel, 8 the terms screen and 9 the country
                    // dialog; reordering the resource arrays changes what each row does.
                    switch (position) {
                        case 0:
                            track("Menu", "General", "Búsqueda");
                            intent = new Intent(MenuActivity.this, BusquedaActivity.class);

                            startActivity(intent);
                            break;
                        case 1:
                            tracker.track("General", "Whatsapp", "Menu");
                            try {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + MenuActivity.this.app.getParameterString("WhatsappPhone")));
                                startActivity(intent);

                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                Toast.makeText(MenuActivity.this, "No tienes instalado Whatsapp para esta acción", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 2:

                            intent = new Intent(MenuActivity.this, PromocionesActivity.class);

                            startActivity(intent);

                            break;
                        case 3:
                            intent = new Intent(MenuActivity.this, ProfileActivity.class);
                            startActivity(intent);
                            break;
                        case 4:
                            intent = new Intent(MenuActivity.this, MyBookingActivity.class);
                            startActivity(intent);
                            break;
                        case 5:
                            track("Menu", "General", "CallOffice");

                            FragmentManager fm = getSupportFragmentManager();
                            Dialog_llamar_v2 dialog_llamar = Dialog_llamar_v2.newInstance(app.getParameterString("OfficePhone"),"MotelNow");
                            dialog_llamar.show(fm, "tagLlamar");
                            break;
                        case 6:
                            intent = new Intent(MenuActivity.this, ContactenosActivity.class);
                            intent.putExtra("type_form", "contactenos");
                            startActivity(intent);
                            break;
                        case 7:
                            intent = new Intent(MenuActivity.this, ContactenosActivity.class);
                            intent.putExtra("type_form", "tienes_motel");
                            startActivity(intent);

                            break;
                        case 8:
                            intent = new Intent(MenuActivity.this, TerminosCondicionesActivity.class);
                            startActivity(intent);
                            break;

                        case 9:
                            track("Menu", "General", "ChangeCountry");
                            showCountryDialog();
                            break;
                    }

                    // Calling the office and changing country open a dialog, so the menu stays open
                    if (position != 5 && position != 9) {
                        finish();
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }

                }
            });


            mDrawerList.addView(row);
        }
    }

    /**
     * The repository's countries are copied into an ArrayList because newInstance takes one; the
     * choice comes back through onCountryDialogSuccess.
     */
    public void showCountryDialog() {
        ArrayList<Country> countries = new ArrayList<>(countryRepo.getCountries(true));
        FragmentManager fm = getSupportFragmentManager();
        CountryChangeDialog dialog_country = CountryChangeDialog.newInstance(countries);
        dialog_country.show(fm, "tagCountry");
    }
    /**
     * Picking the current country only shows a toast. Otherwise every country is saved with only
     * the matching code active, the new code goes to country_code, the stored user fields and
     * every Realm user are deleted, the booking service is stopped, and the app restarts from its
     * launch intent.
     */
    @Override
    public void onCountryDialogSuccess(Country country) {

        tracker.track("General", "ChangeCountry", country.getName());
        if(country.getCode() != this.country.getCode()) {
            SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE
            );
            SharedPreferences.Editor editor = sharedPref.edit();


            // With countries coded 1, 2 and 3 and code 2 chosen, country 2 is saved active and
            // countries 1 and 3 inactive.
            for(Country c : countryRepo.getCountries(true)) {

                if(c.getCode() == country.getCode()) {
                    c.setActive(true);

                }
                else {
                    c.setActive(false);
                }

                editor.putInt("country_code", country.getCode());
                editor.apply();
                countryRepo.save(c);
            }

            // These keys are cleared so no user data from the previous country remains in the
            // package preferences after the restart.
            editor.remove("user_id");
            editor.remove("user_key");
            editor.remove("user_name");
            editor.remove("user_email");
            editor.remove("user_code");
            editor.remove("user_phone");
            editor.remove("user_password");
            editor.remove("user_type");

            editor.apply();

            // A new repository on the same Realm clears every stored user record.
            userRepo = new RealmUserRepo(realm);
            userRepo.deleteAll();

            // Stops BookingService; stopService on a service that is not running has no effect.
            Intent srv = new Intent(this, BookingService.class);

            this.stopService(srv);


            // Restart the app from its launcher activity with a fresh task
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
            // NEW_TASK together with CLEAR_TASK removes every activity of the existing task before
            // the launch activity starts.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);

            // Ends this activity too so it is not left running with the old country and Realm
            // state.
            finish();



        }
        else {
            Util.showShortToast(this,"Seleccionaste el mismo país");
        }
    }



    /**
     * Thin wrapper that forwards the three-part event to the tracker.
     */
    public void track(String category,String action,String label){
        tracker.track(category,action,label);
    }

    /**
     * Plays the menu's slide-out animation after the normal back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Whitespace is trimmed before building the URI, so " 123 " becomes tel:123, which next()
     * dials.
     */
    @Override
    public void onDialogLlamarAceptar(String phone) {
        numero = "tel:" + phone.trim();
        getPermission();
    }

    /**
     * ACTION_CALL dials directly and needs CALL_PHONE, so this is reached only after the
     * permission is confirmed or granted.
     */
    private void next() {
        tracker.track("Motel","Motel","Call","MotelNow");
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(numero)));
    }
    /**
     * Places the call at once when permission is already held; otherwise the request has been
     * started and the call waits for onRequestPermissionsResult.
     */
    private void getPermission() {

        Log.d("Permission","Get");
        if (!mayRequestCallPhone()) {
            return;
        }

        next();


    }
    /**
     * Returns true only when CALL_PHONE is already granted. Otherwise it starts the request, first
     * showing an explanation dialog whose OK button makes the request when the system asks for a
     * rationale, and returns false.
     */
    private boolean mayRequestCallPhone() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED)
            return true;

        if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE))) {
            showMessageOKCancel("MotelNow necesita obtener permiso para realizar la llamada.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    ActivityCompat.requestPermissions(MenuActivity.this, new String[] {Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        }
        return false;
    }
    /**
     * An empty grantResults, as when the request is interrupted, counts as denied; a grant in the
     * first result, or in the second when there are two, places the call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_CALL_PHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permisos","Garantizado");
                next();
            } else if ((grantResults.length > 1) && ((grantResults[0] == PackageManager.PERMISSION_GRANTED) || (grantResults[1] == PackageManager.PERMISSION_GRANTED))){
                Log.d("Permisos","Garantizado");
                next();
            } else {
                Log.d("Permisos","Denegados");
                Util.showShortToast(MenuActivity.this, "MotelNow no tiene permisos para realizar la llamada.");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Only a positive button is set, so closing the dialog any other way leaves the permission
     * unrequested and no call is made.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this,R.style.MyDialogTheme)
                .setMessage(message)
                .setTitle("Información")
                .setPositiveButton("Aceptar", okListener)
                .create()
                .show();
    }

    /**
     * Closes the Realm opened in onCreate before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    /**
     * Empty body, so any notification delivered here is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {

    }
}
