/*
 * Runs the home screen. It loads motels, room types, cities, offers and prices from Realm through
 * the application object, then shows them both as a RecyclerView list and as Google Map markers,
 * in a "now" mode or a "later date" mode. setInicial reads the local data and finds the views. The
 * first onMapReady calls initMotels, which computes distances, price ranges and markers. Later
 * order, filter, region and date choices rebuild the shared motelesFiltrado or
 * motelesFiltradoHoraAnticip list and redraw the markers. A picked date starts
 * PreciosPorDia_service, whose answer arrives in update(). The activity also handles deep links,
 * call and location permissions, rating and country dialogs.
 */
package cl.torvitro.moteles.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.adapter.AdapterMotelesHome;
import cl.torvitro.moteles.adapter.navegationAdapter;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.CountryRepo;
import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.data.local.RealmUserRepo;
import cl.torvitro.moteles.data.local.UserRepo;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.database.DBCalificar;
import cl.torvitro.moteles.dialog.CountryChangeDialog;
import cl.torvitro.moteles.dialog.DialogBooking_pickdate;
import cl.torvitro.moteles.dialog.DialogLoading;
import cl.torvitro.moteles.dialog.Dialog_calificar;
import cl.torvitro.moteles.dialog.Dialog_info_v2;
import cl.torvitro.moteles.dialog.Dialog_llamar_v2;
import cl.torvitro.moteles.dialog.FilterDialog;
import cl.torvitro.moteles.dialog.RegionDialog;
import cl.torvitro.moteles.dialog.RegionOnlyDialog;
import cl.torvitro.moteles.dialog.SelectOrderDialog;
import cl.torvitro.moteles.interfaces.Comunicator;
import cl.torvitro.moteles.objeto.ActiveBooking;
import cl.torvitro.moteles.objeto.Booking;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Filtro;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.MotelCategoria;
import cl.torvitro.moteles.objeto.Offers;
import cl.torvitro.moteles.objeto.Precio;
import cl.torvitro.moteles.objeto.PrecioPorDia;
import cl.torvitro.moteles.objeto.Region;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.objeto.itemNavegationDrawer;
import cl.torvitro.moteles.service.booking.BookingService;
import cl.torvitro.moteles.service.rest.AccountService;
import cl.torvitro.moteles.service.rest.Booking_service;
import cl.torvitro.moteles.service.rest.PreciosPorDia_service;
import cl.torvitro.moteles.util.BaseActivityPermissionsDispatcher;
import cl.torvitro.moteles.util.TrackerTool;
import cl.torvitro.moteles.util.Util;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.skydoves.balloon.BalloonHighlightAnimation;
import com.skydoves.balloon.overlay.BalloonOverlayAnimation;
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the listener for every dialog it opens, so each dialog reports its result by calling
 * back into this activity. As an Observer it receives string events from the price, account and
 * last-booking services in update().
 */
public class MainActivity extends BaseActivity implements Comunicator, Observer, Dialog_llamar_v2.dialogLlamarListener, Dialog_calificar.dialogCalificarListener, DialogBooking_pickdate.dialogBookingPickDate, CountryChangeDialog.onCountryDialogListener, FilterDialog.onFilterDialogListener, SelectOrderDialog.onOrderDialogListener, RegionOnlyDialog.onRegionOnlyDialogListener, OnMapReadyCallback {

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] opcionesMenu;
    private TypedArray navIcon;
    private navegationAdapter navAdapter;
    private ArrayList<itemNavegationDrawer> navItem;
    /**
     * Hint bubble built once in onCreate and anchored below toggleParaCuando. Clicks on the
     * bubble, outside it and on its overlay are all disabled, so its OK button is the only way to
     * dismiss it.
     */
    Balloon balloon;

    private SupportMapFragment mapFragment;
    private GoogleMap map;

    private RelativeLayout rel;

    private RecyclerView lista;
    private SegmentedGroup radioGroup;

    private ArrayList<Motel> moteles_cercanos;

    private TextView anuncio;
    private TextView version;

    private ImageButton buttonBanner;

    private LinearLayout layoutMapa;
    private LinearLayout layoutLista;
    private LinearLayout layoutBotones;
    private LinearLayout layoutBanner;

    private AdapterMotelesHome adapter;
    private Toolbar toolbar;
    /**
     * moteles holds the home motels loaded from Realm, and motelesFiltrado is the region-ordered
     * and filtered subset used in the first mode. motelesFiltradoHoraAnticip is the subset of
     * scheduled-booking motels whose anticipation hours fit the picked date.
     */
    private ArrayList<Motel> moteles;
    private ArrayList<Motel> motelesFiltrado;
    private ArrayList<Motel> motelesFiltradoHoraAnticip;
    private ArrayList<RoomType> roomTypes;
    private ArrayList<Ciudad> ciudades;
    private ArrayList<Offers> promociones;
    private ArrayList<Precio> precios;

    /**
     * preciospordiaProcesado is the sorted service response. preciospordia keeps only the entries
     * whose time window contains picked_time, and it stays null until the first response reaches
     * update().
     */
    private ArrayList<PrecioPorDia> preciospordia;
    private ArrayList<PrecioPorDia> preciospordiaProcesado;
    private PreciosPorDia_service preciospordia_service;
    private AccountService account_service;

    /**
     * Request code passed with the CALL_PHONE prompt and matched again in
     * onRequestPermissionsResult.
     */
    protected static final int REQUEST_CALL_PHONE = 0;

    public Comunicator comunicator;

    /**
     * Maps each marker added to the map to its motel code. The info-window adapter and the
     * info-window click listener both resolve the motel through this map.
     */
    HashMap<Marker,Integer> hashtable;
    /**
     * Last camera bounds, built from the first MaxNearZoomMotels markers. onMapReady animates back
     * to them when the map becomes ready again after onStart.
     */
    LatLngBounds bounds;
    private TextView txtRegionElegida;
    private TextView txtFechaOtroDia;

    Country country;
    CountryRepo countryRepo;
    private UserRepo userRepo;

    private RelativeLayout btnOrdenar;
    private RelativeLayout btnFiltrar;
    MaterialButtonToggleGroup toggleParaCuando;

    MainActivity mContext;
    RegionDialog dialogo = null;

    /**
     * Filled in onCreate from the display size. For a 1080 by 2340 display, padding_map =
     * (int)(1080 * 0.10) = 108 pixels of padding around the marker bounds.
     */
    int screen_width = 0;
    int screen_height = 0;
    int padding_map = 0;
    public MotelApplication app;

    public DialogLoading dialogProcessing;

    public Realm realm;

    private boolean loaded = false;
    protected TrackerTool tracker;

    /**
     * Set to 1 by initMotels. Each onStart requests the map again, and this flag keeps later
     * onMapReady calls from reloading motels or repeating the rating prompt.
     */
    int first_time = 0;

    ArrayList<Filtro> filtros;

    ImageView imgFooterInicio;
    ImageView imgFooterMapa;
    ImageView imgFooterPromociones;
    ImageView imgFooterPerfil;
    ImageView imgFooterMas;

    LinearLayout footerInicio;
    LinearLayout footerMapa;
    LinearLayout footerPromociones;
    LinearLayout footerPerfil;
    LinearLayout footerMas;
    /**
     * Order code passed to Util.OrdenarFiltrarMotelesHome; it starts at 1. picked_filter is the
     * string returned by FilterDialog and stays empty until a filter is chosen.
     */
    public int picked_order = 1;
    public String picked_filter = "";

    /**
     * 0 while the first toggle button is checked and 1 for the second. It chooses which motel list
     * feeds the list and the markers, and whether date extras go to the detail screen.
     */
    int para_otro_dia = 0;
    /**
     * Becomes true after the first confirmed date. From then on the picker opens on the stored
     * picked_date and picked_time instead of now plus the anticipation hours.
     */
    Boolean firstDatePicked = false;
    LinearLayout layoutFecha;
    LinearLayout layoutCiudadPicker;
    LinearLayout layoutTopHeadMain;

    /**
     * City taken from a location deep link whose region differs from the current one. initMotels
     * applies it once the adapter and map exist, then clears it.
     */
    Ciudad cityFromDeepLink;

    /**
     * picked_date uses the dd/MM/yyyy pattern and picked_time uses HH:mm. Both are joined with a
     * space and parsed as "dd/MM/yyyy HH:mm" in several places, so they must keep these patterns.
     */
    private String picked_date = "";
    private String picked_time = "";
    private String numero;
    MaterialButton btnIrAhora;
    MaterialButton btnIrOtroDia;
    Region regionPicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = (MotelApplication) getApplication();

        toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle(getTitle());
            toolbar.setContentInsetsAbsolute(0,0);
        }

        // The cast cannot fail because this class implements Comunicator. Navigation to the motel
        // detail screen and the location check both go through this field.
        try {
            comunicator = (Comunicator) this;
        } catch (ClassCastException e) {

        }

        mContext = this;

        // Requests the Firebase installation ID asynchronously. On success the ID is registered
        // through account_service for the current country and user; on failure only an error is
        // logged.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    account_service.registerDevice(country.getApi(), user.getId(), user.getKey(), task.getResult());
                    String installationId = task.getResult();
                    Log.d("Installations", "Installation ID: " + installationId);
                } else {
                    Log.e("Installations", "Unable to get Installation ID");
                }
            }
        });

        Log.e("TRACK","LIMPIANDO VARIABLES INNECESARIAS");
        // Resets the three current_booking_*_sent preference values to empty strings each time the
        // activity is created. The same editor later stores the balloon flag.
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("current_booking_active_sent", "");
        editor.putString("current_booking_conversion_sent", "");
        editor.putString("current_booking_reversal_sent", "");

        editor.apply();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screen_width = size.x;
        screen_height = size.y;

        // Ten percent of the shorter screen side, so the padding stays proportional in portrait
        // and in landscape.
        padding_map = (int)(Math.min(screen_width,screen_height)*0.10);

        toggleParaCuando = toolbar.findViewById(R.id.toggleParaCuando);

        // The listener fires on both check and uncheck, and only the checked event acts. The child
        // index, not the view ID, picks the mode, so the order of the buttons in the layout
        // decides which is which.
        toggleParaCuando.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    Integer indexInGroup =  group.indexOfChild(findViewById(checkedId));
                    // First button: hides the date row, rebuilds the adapter on motelesFiltrado,
                    // and lets cambiarFechaReserva re-sort the list and redraw markers for the
                    // first mode.
                    if (indexInGroup == 0) {
                        para_otro_dia = 0;
                        layoutFecha.setVisibility(View.GONE);
                        tracker.track("Booking","click","clickIrAhora",country.getName());
                        adapter = new AdapterMotelesHome(app, mContext, motelesFiltrado, roomTypes, ciudades, promociones, precios, preciospordia, para_otro_dia, country.getMotelImages(), country,realm);
                        lista.setAdapter(adapter);
                        cambiarFechaReserva();
                    } else if (indexInGroup == 1) {
                        para_otro_dia = 1;
                        layoutFecha.setVisibility(View.VISIBLE);
                        tracker.track("Booking","click","clickOtroMomento",country.getName());
                        // With no date chosen yet, the search time defaults to now plus
                        // BookingAnticipationHours. At 14:30 with a value of 3 this gives
                        // picked_time 17:30 today; Calendar.add moves the date forward when the
                        // hours pass midnight. Integer.parseInt throws if the parameter is not an
                        // integer.
                        if (picked_date.equals("")) {
                            int anticipacionBusqueda = Integer.parseInt(app.getParameterString("BookingAnticipationHours"));
                            Date date = Calendar.getInstance().getTime();
                            Calendar dt = Calendar.getInstance();
                            dt.setTime(date);
                            dt.add(Calendar.HOUR_OF_DAY, anticipacionBusqueda);

                            // These two patterns produce the dd/MM/yyyy and HH:mm strings that
                            // filtrarPorFechaAnticipacion parses after joining them with a space.
                            SimpleDateFormat dateParseFecha = new SimpleDateFormat("dd/MM/yyyy");
                            SimpleDateFormat dateParseHora = new SimpleDateFormat("HH:mm");

                            String f = dateParseFecha.format(dt.getTime());
                            String h = dateParseHora.format(dt.getTime());

                            picked_date = f;
                            picked_time = h;

                            filtrarPorFechaAnticipacion(picked_date+" "+picked_time);
                            adapter = new AdapterMotelesHome(app, mContext, motelesFiltradoHoraAnticip, roomTypes, ciudades, promociones, precios, preciospordia, 0, country.getMotelImages(), country,realm);
                            lista.setAdapter(adapter);
                        } else {
                            // A date is already set. The list is rebuilt only after a price
                            // response has set preciospordia; until then the current adapter stays
                            // in place.
                            if (preciospordia != null) {
                                filtrarPorFechaAnticipacion(picked_date+" "+picked_time);
                                adapter = new AdapterMotelesHome(app, mContext, motelesFiltradoHoraAnticip, roomTypes, ciudades, promociones, precios, preciospordia, para_otro_dia, country.getMotelImages(), country,realm);
                                lista.setAdapter(adapter);
                            }
                        }

                        // para_otro_dia is now 1, so cambiarFechaReserva draws the markers from
                        // motelesFiltradoHoraAnticip.
                        cambiarFechaReserva();
                    }
                }
            }
        });

        btnIrAhora = toolbar.findViewById(R.id.btnIrAhora);
        btnIrOtroDia = toolbar.findViewById(R.id.btnIrOtroDia);

        balloon = new Balloon.Builder(this)
                .setLayout(R.layout.layout_balloon_ir_otro_dia)
                .setArrowSize(10)
                .setArrowOrientation(ArrowOrientation.BOTTOM)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(2.5f)
                .setWidth(Integer.MIN_VALUE)
                .setHeight(Integer.MIN_VALUE)
                .setAlpha(0.9f)
                .setDismissWhenClicked(false)
                .setDismissWhenTouchOutside(false)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setIsVisibleOverlay(true)
                .setOverlayColorResource(R.color.balloonBackgroundColor)
                .setOverlayPadding(0.0f)
                .setOverlayPaddingColorResource(R.color.black)
                .setBalloonOverlayAnimation(BalloonOverlayAnimation.FADE)
                .setDismissWhenOverlayClicked(false)
                .setBalloonHighlightAnimation(BalloonHighlightAnimation.BREATH)
                .setOverlayShape(new BalloonOverlayRoundRect(15f, 15f))
                .build();

        // The OK button in the balloon layout is the only control wired to dismiss the hint.
        Button butt = balloon.getContentView().findViewById(R.id.btnBalloonOk);

        butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                balloon.dismiss();
            }
        });

        txtRegionElegida = toolbar.findViewById(R.id.txtRegionElegida);
        txtRegionElegida.setTypeface(app.fontHelveticaBD);

        txtFechaOtroDia = toolbar.findViewById(R.id.txtFechaOtroDia);
        txtFechaOtroDia.setTypeface(app.fontHelveticaBD);

        // Until a date is picked, the header shows today's date formatted with the Spanish (Chile)
        // locale, with the full month name.
        SimpleDateFormat sdfFechaOtroDia = new SimpleDateFormat("dd MMMM yyyy", new Locale("es","CL"));
        java.util.Date fechaOtroDia = new java.util.Date();

        txtFechaOtroDia.setText(sdfFechaOtroDia.format(fechaOtroDia));

        layoutFecha = toolbar.findViewById(R.id.layoutFecha);
        // Opens the date picker. Before the first confirmed pick it starts at now plus
        // BookingAnticipationHours; after that it starts at the stored date and time. The result
        // returns in onDialogBookingPickDateAceptar.
        layoutFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!firstDatePicked) {
                    int anticipacionBusqueda = Integer.parseInt(app.getParameterString("BookingAnticipationHours"));
                    Log.e("BookingAnticipationHours",": "+anticipacionBusqueda);

                    java.util.Date date = new java.util.Date();
                    Calendar dt = Calendar.getInstance();
                    dt.setTime(date);
                    dt.add(Calendar.HOUR_OF_DAY, anticipacionBusqueda);

                    dialog = DialogBooking_pickdate.newInstance(dt);
                    dialog.setCancelable(false);
                    dialog.show(getSupportFragmentManager(), "processing");
                } else {
                    // If the stored date and time fail to parse, the exception is printed and no
                    // picker is shown.
                    java.util.Date fecha1 = null;
                    try {
                        SimpleDateFormat dateParse = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                        fecha1 = dateParse.parse(picked_date+" "+picked_time);
                        Calendar dt = Calendar.getInstance();
                        dt.setTime(fecha1);

                        dialog = DialogBooking_pickdate.newInstance(dt);
                        dialog.setCancelable(false);
                        dialog.show(getSupportFragmentManager(), "processing");

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        layoutTopHeadMain = toolbar.findViewById(R.id.layoutTopHeadMain);

        layoutCiudadPicker = toolbar.findViewById(R.id.layoutCiudadPicker);
        layoutCiudadPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegionOnlyDialog();
            }
        });


        mTitle = mDrawerTitle = getTitle();
        opcionesMenu = getResources().getStringArray(R.array.opciones_menu);
        navIcon = getResources().obtainTypedArray(R.array.icon_menu);
        rel = (RelativeLayout) findViewById(R.id.relative_layout);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        btnOrdenar = findViewById(R.id.btnOrdenar);

        btnOrdenar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectOrderDialog();
            }
        });

        btnFiltrar = findViewById(R.id.btnFiltrar);

        btnFiltrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });

        imgFooterInicio = findViewById(R.id.imgFooterInicio);
        imgFooterMapa = findViewById(R.id.imgFooterMapa);
        imgFooterPromociones = findViewById(R.id.imgFooterPromociones);
        imgFooterPerfil = findViewById(R.id.imgFooterPerfil);
        imgFooterMas = findViewById(R.id.imgFooterMas);

        footerInicio = findViewById(R.id.footerInicio);
        footerMapa = findViewById(R.id.footerMapa);

        footerPromociones = findViewById(R.id.footerPromociones);
        footerPerfil = findViewById(R.id.footerPerfil);
        footerMas = findViewById(R.id.footerMas);

        // The home and map footer tabs swap list and map in place by changing weights and
        // visibility, and they switch the tab icons between on and off.
        footerInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWeight(1);
                imgFooterMapa.setImageResource(R.drawable.footer_icon_map_off);
                imgFooterPromociones.setImageResource(R.drawable.footer_icon_promo_off);
                imgFooterPerfil.setImageResource(R.drawable.footer_icon_profile_off);
                imgFooterMas.setImageResource(R.drawable.footer_icon_more_off);
                imgFooterInicio.setImageResource(R.drawable.footer_icon_home_on);
                layoutMapa.setVisibility(View.GONE);
                layoutLista.setVisibility(View.VISIBLE);
            }
        });

        footerMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWeight(2);
                imgFooterInicio.setImageResource(R.drawable.footer_icon_home_off);
                imgFooterPromociones.setImageResource(R.drawable.footer_icon_promo_off);
                imgFooterPerfil.setImageResource(R.drawable.footer_icon_profile_off);
                imgFooterMas.setImageResource(R.drawable.footer_icon_more_off);
                imgFooterMapa.setImageResource(R.drawable.footer_icon_map_on);
                layoutLista.setVisibility(View.GONE);
                layoutMapa.setVisibility(View.VISIBLE);
            }
        });

        // Promotions and profile open separate activities without waiting for a result.
        footerPromociones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PromocionesActivity.class);
                startActivity(intent);

            }
        });

        footerPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });

        // The more tab and the menu icon both start MenuActivity with request code 1. The slide
        // animation is applied right after startActivityForResult so that it affects this
        // transition.
        footerMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, MenuActivity.class);
                startActivityForResult(intent, 1);

                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        });

        RelativeLayout btnIcon = findViewById(R.id.btnMenuIcon);

        RelativeLayout btnBack = findViewById(R.id.btnMenuBack);
        RelativeLayout btnWhatsapp = findViewById(R.id.btnMenuWhatsapp);
        RelativeLayout btnPhone = findViewById(R.id.btnMenuPhone);
        RelativeLayout btnSearch = findViewById(R.id.btnMenuSearch);

        // Only the menu icon is shown in this header; the back button is hidden on the home
        // screen.
        btnBack.setVisibility(View.GONE);
        btnIcon.setVisibility(View.VISIBLE);

        btnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("MENU ACTIVITY","CLICK!!");
                Intent intent = new Intent(MainActivity.this,MenuActivity.class);
                startActivityForResult(intent,1);
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        });

        // Builds a WhatsApp send link from the WhatsappPhone parameter. Any exception, including
        // having no activity to handle the intent, is recorded in Crashlytics and shown to the
        // user as a toast.
        btnWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    tracker.track("General","Whatsapp","Home");
                    final Intent intentWhatsapp = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://api.whatsapp.com/send?phone="+app.getParameterString("WhatsappPhone")));

                    startActivity(intentWhatsapp);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Toast.makeText(MainActivity.this, "No tienes instalado Whatsapp para esta acción", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Opens the call dialog with the OfficePhone parameter. When the user accepts,
        // onDialogLlamarAceptar starts the permission flow.
        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                Dialog_llamar_v2 dialogo = Dialog_llamar_v2.newInstance(app.getParameterString("OfficePhone"),"MotelNow");
                dialogo.show(fm, "tagLlamar");
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BusquedaActivity.class);
                startActivity(intent);
            }
        });

        // Read before setInicial so the region dialog and the deep-link handling start from the
        // application's current region.
        regionPicked = app.getRegion();

        // Must run after the toolbar views are found, because it writes the region name into
        // txtRegionElegida. It must also run before the code below, which uses country, realm and
        // tracker.
        setInicial();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        // Both services report back to update() through Observer, so they are registered before
        // any request is made.
        preciospordia_service = new PreciosPorDia_service();
        preciospordia_service.addObserver(this);

        account_service = new AccountService();
        account_service.addObserver(this);

        // The last booking is asked for only when the application holds no booking. The answer
        // comes back in update() as the getLastBooking event.
        if (!app.isHasBooking()) {
            service.addObserver(this);
            service.getLastBooking(country.getApi(), app.getUser_2(), app.getKey());
        }

        // Runs after setInicial because it needs realm, regionPicked and the app lists.
        handleDeepLink();

        // Balloon hint for "otro día", shown only once
        boolean ballonIrOtroDia = prefs.getBoolean("balloon_ir_otro_dia",false);

        if (!ballonIrOtroDia) {
            // Shows the hint once, 2000 ms after creation, and saves the flag at that moment. The
            // hint is shown only if the activity lives long enough for the Runnable to run.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    balloon.showAlignBottom(toggleParaCuando);
                    editor.putBoolean("balloon_ir_otro_dia",true);
                    editor.apply();
                }
            }, 2000);
        }
    }

    /**
     * Routes the launch URI by its path segments. A "motels" segment followed by a second segment
     * opens the detail screen with the number before the first dash, so "42-some-name" gives code
     * 42. "motels" alone checks the term, then location, then region_and_locality query values, in
     * that order, and "promociones" opens the promotions screen.
     */
    private void handleDeepLink() { // e.g. https://motels.example/motels/166-motel-name
        try {
            // A normal launch has no data, so the first call on data throws and the catch only
            // logs it. The booking log after the try still runs.
            Uri data = this.getIntent().getData();
            Log.e("DEEPLINK 1", data.getHost());
            Log.e("DEEPLINK 2", data.getPath());
            List<String> params = data.getPathSegments();

            if (params.size() > 0) {
                if (params.get(0).equals("motels")) {

                    if (params.size() > 1) {
                        String[] part = params.get(1).split("-");
                        // A first part that is not numeric makes parseInt throw, which ends
                        // deep-link handling in the catch.
                        int code = Integer.parseInt(part[0]);
                        comunicator.irActivityInfoMotel(InfoMotelActivity.class, code, para_otro_dia, picked_date, picked_time, preciospordia);
                    } else {
                        String term = data.getQueryParameter("term");
                        // Missing query values become empty strings, so the chain below can test
                        // each one with equals("").
                        if (term == null) {
                            term = "";
                        }

                        String location = data.getQueryParameter("location");
                        if (location == null) {
                            location = "";
                        }

                        String region_and_locality = data.getQueryParameter("region_and_locality");
                        if (region_and_locality == null) {
                            region_and_locality = "";
                        }

                        if (!term.equals("")) {
                            Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                            intent.putExtra("searchBy", "deeplink_term");
                            intent.putExtra("filtro", term);
                            startActivity(intent);
                        } else if (!location.equals("")) {
                            Ciudad newCity = Util.getCiudad(app.getCiudades(realm), location);
                            Log.e("DEEPLINKLOCATION", ": " + regionPicked.getCode());
                            Log.e("DEEPLINKLOCATION", ": " + newCity.getRegion());

                            // A city code of 0 or less is treated as not found, and the link does
                            // nothing more.
                            if (newCity.getCode() > 0) {
                                // When the city is in another region, the link is stored rather
                                // than handled now. initMotels later switches the region and opens
                                // the filter screen, after the adapter and map exist.
                                if (regionPicked.getCode() != newCity.getRegion() ) {
                                    cityFromDeepLink = newCity;
                                } else {
                                    Intent intent = new Intent(MainActivity.this, FiltroActivity.class);
                                    intent.putExtra("tipo", "location");
                                    intent.putExtra("searchBy", "location");
                                    intent.putExtra("deeplink_value", newCity.getName());
                                    startActivity(intent);
                                }
                            }
                        } else if (!region_and_locality.equals("")) {
                            Region region = Util.getRegion(region_and_locality, app.getRegiones());
                            // A region is applied only when it differs from the current one and
                            // has a positive code.
                            if (regionPicked.getCode() != region.getCode()) {
                                if (region.getCode() > 0) {
                                    changeRegion(region);
                                }
                            }
                        }
                    }
                } else if (params.get(0).equals("promociones")) {

                    Intent intent = new Intent(MainActivity.this, PromocionesActivity.class);
                    startActivity(intent);

                }
            }
        } catch (Exception error) {
            Log.e("DEEPLINK ERR", error.getMessage());
        }

        if (app.getBooking(realm) != null) {
            Log.e("MAINBOOKING", "existe");
        } else {
            Log.e("MAINBOOKING","NO existe");
        }
    }

    /**
     * Opens the activity's Realm instance and loads the cached lists through the application
     * object. It also builds one Filtro per stored category and finds the list, map and layout
     * views that later methods use. Any method that touches realm, country, tracker, filtros or
     * these views depends on this having run.
     */
    private void setInicial() {

        Log.d("home_fragment","onActivityCreated");

        app = (MotelApplication) getApplication();

        // This instance is closed in onDestroy; every Realm query in the activity goes through it.
        realm = Realm.getDefaultInstance();

        countryRepo = new RealmCountryRepo(realm);
        country = countryRepo.getCountry(true, false);

        tracker = new TrackerTool(app);

        moteles = app.getMotelesHome(realm);
        roomTypes = app.getRoomTypes(realm);
        ciudades = app.getCiudades(realm);
        promociones = app.getOffers(realm);
        precios = app.getPrecios(realm);
        moteles_cercanos = new ArrayList<>();

        final RealmResults<MotelCategoria> categorias = realm.where(MotelCategoria.class).findAll();
        Filtro filtro;
        filtros = new ArrayList<>();
        // Filter codes start at 1 and follow the order of the Realm results: the first category
        // gets code 1 and the third gets code 3. Each filter's upper value is the number of motels
        // in the current region for that category.
        for(int i = 0, cat = 1;i < categorias.size();i++,cat++){


            filtro = new Filtro();

            filtro.setCode(cat);
            filtro.setName(categorias.get(i).getCategoria());
            ArrayList<Motel> moteles = app.getMotelesByRegionByCategoria(realm,app.getRegion(), categorias.get(i).getCategoria());
            filtro.setUpper(moteles.size());
            filtro.setMoteles(moteles);
            filtros.add(filtro);
        }

        // Names shorter than five characters get two spaces on each side, so a three-letter name
        // is shown as seven characters wide.
        if (app.getRegion().getName().length() < 5) {
            txtRegionElegida.setText("  "+app.getRegion().getName()+"  ");
        } else {
            txtRegionElegida.setText(app.getRegion().getName());
        }

        hashtable = new HashMap<Marker, Integer>();


        lista = findViewById(R.id.listView_moteles);
        lista.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this));


        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously; markers and camera moves happen only after onMapReady
        // stores map.
        mapFragment.getMapAsync(this);

        radioGroup = (SegmentedGroup)findViewById(R.id.segmented2);
        buttonBanner = (ImageButton)findViewById(R.id.imageButton_banner);
        anuncio = (TextView)findViewById(R.id.textView_anuncio);

        layoutMapa = (LinearLayout)findViewById(R.id.layout_home_mapa);
        layoutLista = (LinearLayout)findViewById(R.id.layout_home_lista);
        layoutBotones = (LinearLayout)findViewById(R.id.layout_home_botones);
        layoutBanner = (LinearLayout)findViewById(R.id.layout_home_banner);

        String anuncioTexto = getResources().getString(R.string.anuncio_banner);

        // The banner text has a "time" placeholder. It takes the BookingWait parameter, or "30" if
        // reading that parameter throws.
        try {
            anuncioTexto = anuncioTexto.replace("time", app.getParameterString("BookingWait"));
        } catch (Exception e) {
            anuncioTexto = anuncioTexto.replace("time", "30");
        }
        anuncio.setText(anuncioTexto);

        // The segmented control switches between list and map in the same way as the home and map
        // footer tabs.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {


                switch (i) {
                    case R.id.radiobutton1:
                        setWeight(1);
                        layoutMapa.setVisibility(View.GONE);
                        layoutLista.setVisibility(View.VISIBLE);
                        break;
                    case R.id.radiobutton2:
                        setWeight(2);
                        layoutLista.setVisibility(View.GONE);
                        layoutMapa.setVisibility(View.VISIBLE);
                        break;
                }

            }
        });

        // Shows the info dialog with the same "time" placeholder filled from BookingWait. This
        // handler has no fallback when the parameter cannot be read.
        buttonBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tracker.track("General","Info","No");
                String texto = getResources().getString(R.string.info_dialog_text);
                texto = texto.replace("time", app.getParameterString("BookingWait"));
                FragmentManager fm = getSupportFragmentManager();
                final Dialog_info_v2 dialogo = Dialog_info_v2.newInstance(texto);
                dialogo.setCancelable(false);
                dialogo.show(fm, "info");
            }
        });

        Log.d("home_fragment","onCreated");

        setTitle("");


    }

    /**
     * Opens the detail screen only when getRoomTypesByMotel returns at least one room type for the
     * motel; otherwise the click is ignored.
     */
    public void listaMotelesSetClick(Motel m) {
        int roomTypeCount = app.getRoomTypesByMotel(realm, m.getCode(), 1).size();

        if (roomTypeCount > 0) {
            comunicator.irActivityInfoMotel(InfoMotelActivity.class,m.getCode(),para_otro_dia,picked_date,picked_time,preciospordia);
        }
    }

    /**
     * Keeps mTitle in step with the support action bar. setInicial calls this with an empty string
     * to clear the toolbar's default title.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }
	
	/**
	 * Back closes the home activity directly instead of using the default back handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Each start requests the map again. After the first load, onMapReady only re-animates to
        // the stored bounds.
        mapFragment.getMapAsync(this);

        String anuncioTexto = "";

        // If the BookingWait parameter cannot be read, the configuration is treated as not loaded:
        // the loading screen is started and this activity finishes.
        try {
            anuncioTexto = getResources().getString(R.string.anuncio_banner);
            anuncioTexto = anuncioTexto.replace("time", app.getParameterString("BookingWait"));
            anuncio.setText(anuncioTexto);
        } catch (Exception e) {
            Intent intent = new Intent(MainActivity.this,LoadingActivity.class);
            startActivity(intent);
            finish();
        }

        trackPantalla("Motels","motels/");
        trackPantallaMeta("android_motels","Motels");
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void irActivityInfoMotel(Class clase, int code, int para_otro_dia, String date, String time, ArrayList<PrecioPorDia> precios) {

        // Looks the motel up in Realm to use its name for tracking. It is called from the list,
        // from deep links and from marker info windows.
        Motel MOTEL = app.getMotel(realm, code);
        tracker.track("Motel", "Motel", "View", MOTEL.getName());

        Intent intent = new Intent(this, clase);
        intent.putExtra("code", code);

        // Date extras are added only in the later-date mode. The price list goes in as a
        // Serializable ArrayList, so its elements must be serializable for the intent to be
        // delivered.
        if (para_otro_dia == 1) {
            intent.putExtra("para_otro_dia", para_otro_dia);
            intent.putExtra("picked_date", date);
            intent.putExtra("picked_time", time);
            intent.putExtra("precios_por_dia", precios);
        }

        // Stores the last opened motel code in the shared preferences before the detail screen
        // starts.
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("code", code);
        e.apply();
        startActivity(intent);
    }

    // ALL PERMISSIONS
    @Override
    public void checkLocationPermission() {
        // Called from onMapReady every time the map becomes ready.
        BaseActivityPermissionsDispatcher.showLocationWithCheck(this);
    }

    /**
     * enableMyLocation needs both map and the location permission. Before onMapReady map is null,
     * and without permission the map throws SecurityException; the catch only logs either case.
     */
    @Override
    public void onLocationAccept() {
        try {
            enableMyLocation();
        } catch (Exception e) {
            Log.e("MainActivity","Error Not Available");
        }
    }

    @Override
    public void onLocationDenied() {
        try {
            disableMyLocation();
        } catch (Exception e) {
            Log.e("MainActivity","Error Not Available");
        }
    }

    @Override
    public void onLocationNeverAskAgain() {
        try {
            disableMyLocation();
        } catch (Exception e) {
            Log.e("MainActivity","Error Not Available");
        }
    }

    /**
     * Closes the Realm instance opened in setInicial before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    /**
     * Reads the stored count, clears the table and writes the count back with a second value of 0.
     * It then clears the application's rating flag and opens the app's store page; if no store app
     * can handle the market link, the failure is only recorded in Crashlytics.
     */
    @Override
    public void onDialogCalificarAceptar() {
        DBCalificar dbCalificar = new DBCalificar(this);
        int contador = dbCalificar.obtenerCantidad();
        dbCalificar.delete();
        dbCalificar.agregar(contador,0);

        app.setCalificar(false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=cl.torvitro.moteles"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Adds the current count with 0 without clearing the table first, and clears the rating flag.
     */
    @Override
    public void onDialogCalificarCancelar() {
        DBCalificar dbCalificar = new DBCalificar(this);
        int contador = dbCalificar.obtenerCantidad();
        dbCalificar.agregar(contador, 0);

        app.setCalificar(false);
    }

    /**
     * Adds 0 and 1 regardless of the stored count, and clears the rating flag.
     */
    @Override
    public void onDialogCalificarMasTarde() {
        DBCalificar dbCalificar = new DBCalificar(this);
        int contador = dbCalificar.obtenerCantidad();
        dbCalificar.agregar(0, 1);

        app.setCalificar(false);
    }

    @Override
    public void onDialogLlamarAceptar(String numero) {
        // Surrounding spaces are trimmed before the "tel:" prefix is added, because the value is
        // later parsed directly as the call URI.
        this.numero = "tel:"+numero.trim();
        getPermission();
    }

    /**
     * ACTION_CALL dials directly and needs CALL_PHONE. This method is reached only from
     * getPermission when the permission is granted, or from the permission result.
     */
    private void next() {
        track("Nearby","General","CallOffice");
        Intent intent = new Intent(
                Intent.ACTION_CALL,
                Uri.parse(numero)
        );

        startActivity(intent);
    }

    /**
     * If the permission is missing, this returns without calling. The call then continues in
     * onRequestPermissionsResult once the user answers the prompt.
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
     * through an explanation dialog if the system says a rationale is due, and returns false.
     */
    private boolean mayRequestCallPhone() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {

            showMessageOKCancel("MotelNow necesita obtener permiso para realizar la llamada.",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
                        }
                    });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only one permission is requested with this code, so the first result is the one that
        // matters. A denial shows a short toast and does not call.
        if (requestCode == REQUEST_CALL_PHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permisos", "Garantizado");
                next();
            } else if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                Log.d("Permisos", "Garantizado");
                next();
            } else {
                Log.d("Permisos", "Denegados");
                Util.showShortToast(this, "MotelNow no tiene permisos para realizar la llamada.");
            }
        }

        // Runs for every request code, so the base class also receives results for requests this
        // method does not handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Shows a titled dialog with only a positive button; the listener passed in decides what
     * accepting does.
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
        // Copies the active-country list into an ArrayList for the dialog. The selection returns
        // in onCountryDialogSuccess.
        ArrayList<Country> paises = new ArrayList<>(countryRepo.getCountries(true));
        FragmentManager fm = getSupportFragmentManager();
        CountryChangeDialog countryChangeDialog = CountryChangeDialog.newInstance(paises);
        countryChangeDialog.show(fm, "tagCountry");
    }

    @Override
    public void onCountryDialogSuccess(Country country) {

        tracker.track("General", "ChangeCountry", country.getName());

        if (country.getCode() == this.country.getCode()) {
            Util.showShortToast(this, "Seleccionaste el mismo país");
        } else {

            SharedPreferences.Editor editor = prefs.edit();

            // Each stored country is marked active only when its code matches the choice.
            // country_code is written in every pass, with the same value each time.
            for ( Country item: countryRepo.getCountries(true)) {
                if (item.getCode() == country.getCode()) {
                    item.setActive(true);
                } else {
                    item.setActive(false);
                }
                editor.putInt("country_code", country.getCode());
                editor.apply();
                countryRepo.save(item);
            }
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

            stopService(new Intent(this, BookingService.class));
            finishAndRemoveTask();
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // The base class handles the event first. Events are identified by a string:
        // getLastBooking comes from the booking service and preciospordia from
        // PreciosPorDia_service.
        super.update(observable, o);

        String opcion = (String) o;

        if (opcion.equals("getLastBooking")) {
            Log.d("getLastBooking", "isAnonymous " + user.isAnonymous());
            // Anonymous users get nothing. Otherwise the active booking is copied field by field
            // into a Booking and passed to the comments screen.
            if (user.isAnonymous()) {

            } else {

                ActiveBooking activeBooking = ((Booking_service)observable).getActiveBooking();

                Booking booking = new Booking();
                booking.setBooking(activeBooking.getBooking());
                booking.setValidThru(activeBooking.getValidThru());
                booking.setTimeOut(activeBooking.getTimeOut());
                booking.setState(activeBooking.getState());
                booking.setRoomTypeName(activeBooking.getRoomTypeName());
                booking.setRoomTypeCode(activeBooking.getRoomTypeCode());
                booking.setRoomPriceCode(activeBooking.getRoomPriceCode());
                booking.setRoom(activeBooking.getRoom());
                booking.setPrice(activeBooking.getPrice());
                booking.setMotelName(activeBooking.getMotelName());
                booking.setMotelCode(activeBooking.getMotelCode());
                booking.setMessage(activeBooking.getMessage());
                booking.setHours(activeBooking.getHours());
                booking.setBookingWait(activeBooking.getBookingWait());
                booking.setBookingTime(activeBooking.getBookingTime());
                booking.setCode(activeBooking.getCode());

                Intent intent = new Intent(MainActivity.this, ComentarActivity.class);
                intent.putExtra("booking", booking);
                startActivity(intent);
            }
        } else if (opcion.equals("preciospordia")) {

            preciospordia = new ArrayList<>();
            // Replaces both lists on every response, so a newer date choice discards the entries
            // from the previous one.
            preciospordiaProcesado = ((PreciosPorDia_service)observable).getPreciosPorDia();

            Comparator<PrecioPorDia> comparator = new Comparator<PrecioPorDia>() {
                @Override
                public int compare(PrecioPorDia itemA, PrecioPorDia itemB) {
                    // Sorts by the string "start - end", which follows time order for zero-padded
                    // values: "08:00 - 12:00" comes before "10:00 - 11:00".
                    return (itemA.getStartTime() + " - " + itemA.getEndTime()).compareTo(itemB.getStartTime()+" - "+itemB.getEndTime());
                }
            };
            Collections.sort(preciospordiaProcesado, comparator);

            LayoutInflater inflater = getLayoutInflater();
            Locale currentLocale = new Locale("es", "CL");
            NumberFormat formatNumber = NumberFormat.getCurrencyInstance(currentLocale);
            SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss", currentLocale);
            SimpleDateFormat formatoTime = new SimpleDateFormat("HH:mm", currentLocale);

            for(PrecioPorDia item: preciospordiaProcesado) {

                Motel motel = app.getMotel(realm, item.getMotel());

                // Only motels that accept scheduled bookings can contribute price entries.
                if (motel.getScheduledBookings()) {
                    Boolean permitido = false;
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    Date inicio = null;
                    Date fin = null;
                    Date hora = null;
                    try {
                        inicio = sdf.parse(item.getStartTime());
                        fin = sdf.parse(item.getEndTime());
                        hora = sdf.parse(picked_time);

                        // Both bounds are exclusive. With a window from 10:00 to 18:00,
                        // picked_time 10:00 or 18:00 is dropped and 10:01 is kept. A parse failure
                        // leaves permitido false, so that entry is dropped too.
                        if (hora.after(inicio) && hora.before(fin)) {
                            permitido = true;
                        } else {
                            permitido = false;
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (permitido) {
                        preciospordia.add(item);
                    }
                }
            }

            //Filtramos motels por anticipacion de horas.
            filtrarPorFechaAnticipacion(picked_date+" "+picked_time);

            // Rebuilds the list on the date-filtered motels with the narrowed prices, then redraws
            // the markers for the same subset.
            adapter = new AdapterMotelesHome(app, this, motelesFiltradoHoraAnticip, roomTypes, ciudades, promociones, precios, preciospordia, para_otro_dia, country.getMotelImages(), country,realm);

            lista.setAdapter(adapter);

            cambiarFechaReserva();

            // Closes the loading dialog that onDialogBookingPickDateAceptar opened before starting
            // the service.
            if (dialogProcessing != null) {
                dialogProcessing.dismiss();
            }

        }
    }
    /**
     * Keeps the scheduled-booking motels from motelesFiltrado without checking any date.
     */
    private void filtrarPorFlagScheduled() {

        motelesFiltradoHoraAnticip = new ArrayList<>();

        for (int m = 0; m < motelesFiltrado.size(); m++) {

            if (motelesFiltrado.get(m).getScheduledBookings()) {
                motelesFiltradoHoraAnticip.add(motelesFiltrado.get(m));
            }

        }

        Log.e("motelesFiltradoHoraAnticip",":"+motelesFiltradoHoraAnticip.size());
    }
    /**
     * Keeps the scheduled-booking motels from motelesFiltrado whose BookingAnticipationHours fit
     * the whole hours between now and fechaExacta. At 14:30, a pick of 10:00 the next day gives
     * 19.5 hours, truncated to 19. A motel needing 12 hours is kept and one needing 24 is dropped.
     */
    private void filtrarPorFechaAnticipacion(String fechaExacta) {

        motelesFiltradoHoraAnticip = new ArrayList<>();

        for (int m = 0; m < motelesFiltrado.size(); m++) {

            if (motelesFiltrado.get(m).getScheduledBookings()) {

                Calendar calendarNow = Calendar.getInstance();
                // Builds "now" as year-month-day hour:minute without zero padding and drops the
                // seconds. The default lenient parse of yyyy-MM-dd HH:mm still reads the
                // single-digit fields.
                String fechaActual = calendarNow.get(Calendar.YEAR)
                        + "-" + (calendarNow.get(Calendar.MONTH) + 1)
                        + "-" + calendarNow.get(Calendar.DAY_OF_MONTH)
                        + " " + calendarNow.get(Calendar.HOUR_OF_DAY)
                        + ":" + calendarNow.get(Calendar.MINUTE);

                long diffHours = 0;

                try {
                    Date d1 = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(fechaExacta);
                    Date d2 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(fechaActual);

                    // whole hours between now and the requested date
                    long diff = (d1.getTime() - d2.getTime())/1000/60/60;

                    diffHours = diff;
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                int hora = calendarNow.get(Calendar.HOUR_OF_DAY);
                int minutos = calendarNow.get(Calendar.MINUTE);

                if (diffHours >= motelesFiltrado.get(m).getBookingAnticipationHours()) {
                    motelesFiltradoHoraAnticip.add(motelesFiltrado.get(m));
                    Log.e("DIFFHOUR",motelesFiltrado.get(m).getName()+" //  "+fechaActual+" - " + fechaExacta + " --- " + diffHours +  " >= " + motelesFiltrado.get(m).getBookingAnticipationHours());
                }
            }
        }
        
        Log.e("motelesFiltradoHoraAnticip",":"+motelesFiltradoHoraAnticip.size());
    }

    /**
     * Runs once from initScreen when the map first becomes ready. For each home motel it sets the
     * distance from the stored home coordinates, a duration text and a minimum and maximum room
     * price. It then sorts and caps the list, orders it for the region, draws markers, builds the
     * camera bounds and sets the list adapter.
     */
    private void initMotels() {

        Log.d("home_fragment", "initMotels");

        moteles = app.getMotelesHome(realm);
        roomTypes = app.getRoomTypes(realm);

        // Removes every marker before drawing, so repeated runs do not stack markers.
        map.clear();

        Location locationHome = new Location("");
        locationHome.setLatitude(app.getLatitud());
        locationHome.setLongitude(app.getLongitud());

        for (Motel m : moteles) {

            Location locationMotel = new Location("m");
            locationMotel.setLongitude(m.getLongitud());
            locationMotel.setLatitude(m.getLatitud());

            // The distance is treated as meters here and in the info window, where values over
            // 1000 are shown in km.
            m.setDistance(Util.getDistance(locationHome, locationMotel));

            // Distance in km times 3.5, truncated. 4000 gives 14, shown as "14 mins". 20000 gives
            // 70; since that is over 60 it becomes 70 / 60 = 1, shown as "1 hrs".
            Double time = ((m.getDistance().floatValue() / 1000) * 3.5);

            int duracion = time.intValue();

            if (duracion > 60) {
                duracion = duracion / 60;
                m.setDuracion(duracion + " hrs");
            } else {
                m.setDuracion(duracion + " mins");
            }

            // The query returns this motel's room types from Realm; the transaction opened next
            // stays open until the price fields below are set.
            RealmResults<RoomType> roomTypes = realm.where(RoomType.class).equalTo("Motel", m.getCode()).findAll();
            realm.beginTransaction();

            ArrayList<RoomType> lista = new ArrayList<>();

            for (int i = 0; i < roomTypes.size(); i++) {

                RoomType u = new RoomType();

                u.setMotel(roomTypes.get(i).getMotel());
                u.setCode(roomTypes.get(i).getCode());
                u.setName(roomTypes.get(i).getName());
                u.setRoomTypeDescriptionId(roomTypes.get(i).getRoomTypeDescriptionId());
                u.setDescription(roomTypes.get(i).getDescription());
                u.setDiscount(roomTypes.get(i).getDiscount());
                u.setHasAvailability(roomTypes.get(i).isHasAvailability());
                u.setHasOffer(roomTypes.get(i).isHasOffer());
                u.setHours(roomTypes.get(i).getHours());
                u.setImages(roomTypes.get(i).getImages());
                u.setOfferId(roomTypes.get(i).getOfferId());
                u.setPrice(roomTypes.get(i).getPrice());
                u.setRealPrice(roomTypes.get(i).getRealPrice());
                u.setRooms(roomTypes.get(i).getRooms());

                lista.add(u);
            }

            // Sorting ascending and then descending picks the extremes. Prices 15000, 12000 and
            // 20000 give a min of 12000 and a max of 20000. A motel with no room types gets 0 for
            // both.
            if (lista.size() > 0) {
                Collections.sort(lista, new Comparator<RoomType>() {
                    @Override
                    public int compare(RoomType lhs, RoomType rhs) {
                        return lhs.getPrice() - rhs.getPrice();
                    }
                });

                m.setMinPrice(lista.get(0).getPrice());

                Collections.sort(lista, new Comparator<RoomType>() {
                    @Override
                    public int compare(RoomType lhs, RoomType rhs) {
                        return rhs.getPrice() - lhs.getPrice();
                    }
                });

                m.setMaxPrice(lista.get(0).getPrice());
            } else {
                m.setMinPrice(0);
                m.setMaxPrice(0);
            }

            realm.commitTransaction();
        }

        // Sorted by Util.ComparadorPrioridadPerformance first, so that capping the list with
        // MaxNearMotels keeps the motels that come first in that order.
        Collections.sort(moteles, new Util.ComparadorPrioridadPerformance());

        moteles = Util.getCantidadMoteles(moteles, app.getParameterString("MaxNearMotels"));

        Log.e("MaxNearMotels", app.getParameterString("MaxNearMotels"));

        // Falls back to 5 when the MaxNearZoomMotels parameter cannot be read as an int.
        int MaxNearZoomMotels = 5;
        try {
            MaxNearZoomMotels = app.getParameterInt("MaxNearZoomMotels");
        } catch (Exception e) {

        }
        int conta = 1;
        motelesFiltrado = Util.ordenarMotelesHome(realm,moteles, app.getRegion(), 1, 0);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (Motel m : motelesFiltrado) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(m.getLatitud(), m.getLongitud()))
                    .title(m.getName())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_map_inactivo));

            // Markers use the inactive icon unless the motel allows booking and at least one of
            // its room types has availability; the first match is enough.
            if (!m.getBookingType().equals("not_allowed")) {
                ArrayList<RoomType> roomtypes = app.getRoomTypesByMotel(realm, m.getCode(), 1);

                for (RoomType rt: roomtypes) {
                    if (rt.isHasAvailability()) {
                        Log.e("ACTIVO","SEEEE!");
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_map_activo));
                        break;
                    }
                }
            }

            Marker marker = map.addMarker(markerOptions);
            hashtable.put(marker,m.getCode());

            // Only the first MaxNearZoomMotels markers widen the bounds. With 12 motels and a
            // limit of 5, the camera frames the first five.
            if (conta <= MaxNearZoomMotels) {
               builder.include(marker.getPosition());
            }

            conta++;
        }

        // LatLngBounds.Builder.build throws when no point was included, so an empty motel list
        // leaves bounds unchanged and only logs.
        try {
            bounds = builder.build();

            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                }
            });

        } catch (Exception e) {
            Log.e("ResultActivity","Error Animate Camera");
            Log.e("ResultActivity",e.getMessage());
        }

        adapter = new AdapterMotelesHome(app, this, motelesFiltrado, roomTypes, ciudades, promociones, precios,preciospordia, para_otro_dia,country.getMotelImages(), country,realm);
        lista.setAdapter(adapter);
        // These flags mark the screen as loaded, which stops onMapReady from calling initScreen
        // again.
        first_time = 1;
        loaded = true;

        // Applies a city deferred by handleDeepLink now that adapter and map exist. It is cleared
        // before startActivity, so it runs only once.
        if (cityFromDeepLink != null) {
            changeRegion(Util.getRegion(cityFromDeepLink.getRegion(), app.getRegiones()));

            Intent intent = new Intent(MainActivity.this, FiltroActivity.class);
            intent.putExtra("tipo", "location");
            intent.putExtra("searchBy","location");
            intent.putExtra("deeplink_value", cityFromDeepLink.getName());
            cityFromDeepLink = null;
            startActivity(intent);
        }
    }

    /**
     * Refreshes the screen after a mode or date change. In the first mode it re-sorts and filters
     * motelesFiltrado with the current order and filter; in the later-date mode the list is left
     * as set by the caller. The markers and camera are then redrawn from the list for the current
     * mode.
     */
    public void cambiarFechaReserva() {

        Log.e("cambiarFechaReserva",":"+para_otro_dia);
        if (para_otro_dia == 0) {
            adapter.updateReceiptsList(null);
            motelesFiltrado = Util.OrdenarFiltrarMotelesHome(realm,moteles, app.getRegion(), 1, picked_order, picked_filter, para_otro_dia);
            adapter.updateReceiptsList(motelesFiltrado);
        }

        map.clear();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        int MaxNearZoomMotels = 5;
        try {
            MaxNearZoomMotels = app.getParameterInt("MaxNearZoomMotels");
        } catch (Exception e) {

        }
        int conta = 1;

        // The later-date mode draws motelesFiltradoHoraAnticip, which filtrarPorFechaAnticipacion
        // must have filled before this call.
        for (Motel m : (para_otro_dia == 1 ? motelesFiltradoHoraAnticip : motelesFiltrado)) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(m.getLatitud(), m.getLongitud()))
                    .title(m.getName())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_map_inactivo));

            if (!m.getBookingType().equals("not_allowed")) {
                ArrayList<RoomType> roomtypes = app.getRoomTypesByMotel(realm, m.getCode(), 1);

                for (RoomType rt: roomtypes) {
                    if (rt.isHasAvailability()) {
                        Log.e("ACTIVO","SEEEE!");
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_map_activo));
                        break;
                    }
                }
            }

            Marker marker = map.addMarker(markerOptions);
            hashtable.put(marker,m.getCode());

            if (conta <= MaxNearZoomMotels) {
                builder.include(marker.getPosition());
            }

            conta++;
        }

        // The adapter looks up motels in the full moteles list, which holds every motel drawn from
        // the filtered subsets.
        map.setInfoWindowAdapter(new InfoWindowsAdapter(hashtable,moteles));
        synchronized (map) {map.notifyAll();}

        try {
            bounds = builder.build();
            // The overload with explicit width and height works even before the map view has been
            // laid out. An empty list makes build throw, which is caught so the camera stays put.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, screen_width, screen_height, padding_map));
        } catch (Exception e) {

        }
    }

    /**
     * First-load entry called from onMapReady: loads motels and markers, then shows the rating
     * dialog once if the application flag asks for it.
     */
    public void initScreen() {

        Log.d("home_fragment", "initScreen");


        initMotels();


        if (app.isCalificar()) {
            Log.e("Calificar", "SI");
            // The flag is cleared before the dialog is shown, so the prompt appears only once even
            // if the user leaves without answering.
            app.setCalificar(false);
            FragmentManager fm = getSupportFragmentManager();
            Dialog_calificar dialogo = Dialog_calificar.newInstance();
            dialogo.setCancelable(false);
            dialogo.show(fm, "tagcalificar");
        } else {
            Log.e("Calificar", "NO");
        }

    }

    /**
     * Called after each getMapAsync from setInicial and onStart. Every call resets the info-window
     * adapter and the click handler and re-runs the location check. Only the first call loads the
     * data.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        Log.d("home_fragment","onMapReady");

        map = googleMap;

        map.getUiSettings().setMapToolbarEnabled(false);

        InfoWindowsAdapter infoWindowsAdapter = new InfoWindowsAdapter(hashtable,moteles);
        map.setInfoWindowAdapter(infoWindowsAdapter);

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Resolves the tapped marker through hashtable and opens the detail screen with
                // the current mode and date.
                int code = hashtable.get(marker);
                comunicator.irActivityInfoMotel(InfoMotelActivity.class,code,para_otro_dia,picked_date,picked_time,preciospordia);
            }
        });

        comunicator.checkLocationPermission();

        if (first_time == 0) {
            initScreen();
        }

        // On later calls, bounds holds the framing from the last redraw, so the camera returns to
        // it.
        if (bounds != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, screen_width, screen_height, padding_map));
        }
    }

    public void enableMyLocation() {
        map.setMyLocationEnabled(true);
    }

    public void disableMyLocation() {
        map.setMyLocationEnabled(false);
    }

    /**
     * Sets layout weights. 1 gives the list weight 16 and 2 gives the map weight 16, each with the
     * button row at 90, and 3 splits list and map at 15 each with the buttons at 26. Any other
     * value changes nothing.
     */
    public void setWeight(int index) {

        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) layoutLista.getLayoutParams();
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) layoutMapa.getLayoutParams();
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) layoutBanner.getLayoutParams();
        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) layoutBotones.getLayoutParams();

        switch (index) {
            case 1:
                params1.weight = 16;
                params4.weight = 90;
                layoutLista.setLayoutParams(params1);
                layoutBotones.setLayoutParams(params4);
                break;
            case 2:
                params2.weight = 16;
                params4.weight = 90;
                layoutMapa.setLayoutParams(params2);
                layoutBotones.setLayoutParams(params4);
                break;
            case 3:
                params2.weight = 15f;
                params1.weight = 15f;
                params4.weight = 26f;
                layoutMapa.setLayoutParams(params2);
                layoutBotones.setLayoutParams(params4);
                layoutLista.setLayoutParams(params1);
                break;
        }
    }

    /**
     * Opens the order dialog preselected on picked_order; the choice returns in
     * onOrderDialogSuccess.
     */
    public void showSelectOrderDialog() {
        FragmentManager fm = getSupportFragmentManager();
        SelectOrderDialog selectOrderDialog = SelectOrderDialog.newInstance(picked_order);
        selectOrderDialog.setCancelable(true);
        selectOrderDialog.show(fm, "tagLocalizacion");
    }

    @Override
    public void onFilterDialogSuccess(String filtro) {

        Log.e("FILTRO",":"+filtro);
        picked_filter = filtro;

        adapter.updateReceiptsList(null);
        motelesFiltrado = Util.OrdenarFiltrarMotelesHome(realm,moteles, app.getRegion(), 1, picked_order, picked_filter, para_otro_dia);
        adapter.updateReceiptsList(motelesFiltrado);

        map.clear();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        int MaxNearZoomMotels = 5;

        try {
            MaxNearZoomMotels = app.getParameterInt("MaxNearZoomMotels");
        } catch (Exception e) {

        }

        int conta = 1;

        for (Motel m : motelesFiltrado) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(m.getLatitud(), m.getLongitud()))
                    .title(m.getName())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_map_inactivo));

            if (!m.getBookingType().equals("not_allowed")) {
                ArrayList<RoomType> roomtypes = app.getRoomTypesByMotel(realm, m.getCode(), 1);

                for (RoomType rt: roomtypes) {
                    if (rt.isHasAvailability()) {
                        Log.e("ACTIVO","SEEEE!");
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_map_activo));
                        break;
                    }
                }
            }

            Marker marker = map.addMarker(markerOptions);
            hashtable.put(marker,m.getCode());

            if (conta <= MaxNearZoomMotels) {
                builder.include(marker.getPosition());
            }

            conta++;
        }

        map.setInfoWindowAdapter(new InfoWindowsAdapter(hashtable,moteles));
        synchronized (map) {map.notifyAll();}

        try {
            bounds = builder.build();
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, screen_width, screen_height, padding_map));
        } catch (Exception e) {

        }
    }

    /**
     * Passes the filters built in setInicial and the current selection. The result returns in
     * onFilterDialogSuccess.
     */
    public void showFilterDialog() {
        FragmentManager fm = getSupportFragmentManager();
        FilterDialog filterDialog = FilterDialog.newInstance(filtros,picked_filter);
        filterDialog.setCancelable(true);
        filterDialog.show(fm, "tagLocalizacion");
    }

    @Override
    public void onOrderDialogSuccess(int order) {

        Log.e("ORDEN",":"+order);
        picked_order = order;

        adapter.updateReceiptsList(null);
        motelesFiltrado = Util.OrdenarFiltrarMotelesHome(realm,moteles, app.getRegion(), 1, picked_order, picked_filter, para_otro_dia);
        adapter.updateReceiptsList(motelesFiltrado);

        map.clear();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        int MaxNearZoomMotels = 5;

        try {
            MaxNearZoomMotels = app.getParameterInt("MaxNearZoomMotels");
        } catch (Exception e) {

        }

        int conta = 1;

        for (Motel m : motelesFiltrado) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(m.getLatitud(), m.getLongitud()))
                    .title(m.getName())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_map_inactivo));

            if (!m.getBookingType().equals("not_allowed")) {
                ArrayList<RoomType> roomtypes = app.getRoomTypesByMotel(realm, m.getCode(), 1);

                for (RoomType rt: roomtypes) {
                    if (rt.isHasAvailability()) {
                        Log.e("ACTIVO","SEEEE!");
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_map_activo));
                        break;
                    }
                }
            }

            Marker marker = map.addMarker(markerOptions);
            hashtable.put(marker,m.getCode());

            if (conta <= MaxNearZoomMotels) {
                builder.include(marker.getPosition());
            }

            conta++;
        }

        map.setInfoWindowAdapter(new InfoWindowsAdapter(hashtable,moteles));
        synchronized (map) {map.notifyAll();}

        try {
            bounds = builder.build();
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, screen_width, screen_height, padding_map));
        } catch (Exception e) {

        }
    }

    public void showRegionOnlyDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // The dialog cannot be cancelled. It gets the regions, the country and the current region,
        // and the choice returns in onRegionOnlyDialogSuccess.
        RegionOnlyDialog regionOnlyDialog = RegionOnlyDialog.newInstance(app.getRegiones(), country, regionPicked);
        regionOnlyDialog.setCancelable(false);
        regionOnlyDialog.show(fm, "tagLocalizacion");
    }

    @Override
    public void onRegionOnlyDialogSuccess(Region region) {
        changeRegion(region);
    }

    /**
     * Stores the region in the activity and in the application and updates the header with the
     * same padding rule as setInicial. It then rebuilds motelesFiltrado with
     * Util.ordenarMotelesHome, which does not take picked_order or picked_filter, and redraws
     * markers and camera. It needs adapter and map to be set.
     */
    private void changeRegion(Region region) {
        regionPicked = region;
        app.setRegion(region);

        if (region.getName().length() < 5) {
            txtRegionElegida.setText("  "+region.getName()+"  ");
        } else {
            txtRegionElegida.setText(region.getName());
        }

        adapter.updateReceiptsList(null);
        motelesFiltrado = Util.ordenarMotelesHome(realm, moteles, region, 1, 0);
        adapter.updateReceiptsList(motelesFiltrado);

        map.clear();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        int MaxNearZoomMotels = 5;

        try {
            MaxNearZoomMotels = app.getParameterInt("MaxNearZoomMotels");
        } catch (Exception e) {

        }

        int conta = 1;

        for (Motel m : motelesFiltrado) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(m.getLatitud(), m.getLongitud()))
                    .title(m.getName())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_map_inactivo));

            if (!m.getBookingType().equals("not_allowed")) {
                ArrayList<RoomType> roomtypes = app.getRoomTypesByMotel(realm, m.getCode(), 1);

                for (RoomType rt: roomtypes) {
                    if (rt.isHasAvailability()) {
                        Log.e("ACTIVO","SEEEE!");
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_map_activo));
                        break;
                    }
                }
            }

            Marker marker = map.addMarker(markerOptions);
            hashtable.put(marker,m.getCode());

            if (conta <= MaxNearZoomMotels) {
                builder.include(marker.getPosition());
            }

            conta++;
        }

        map.setInfoWindowAdapter(new InfoWindowsAdapter(hashtable,moteles));
        synchronized (map) {map.notifyAll();}

        try {
            bounds = builder.build();
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, screen_width, screen_height, padding_map));
        } catch (Exception e) {

        }
    }

    @Override
    public void onDialogBookingPickDateAceptar(String date, String time) {
        Log.e("PICKED",date);
        Log.e("PICKED",time);
        picked_date = date;
        picked_time = time;
        firstDatePicked = true;

        tracker.track("Booking","click","FijarFechaHora",country.getName());

        SimpleDateFormat dateParse = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // If the joined date and time fail to parse, the loading dialog is not shown and no
        // request is made.
        try {
            java.util.Date fecha1 = dateParse.parse(picked_date+" "+picked_time);

            SimpleDateFormat sdfFechaOtroDia = new SimpleDateFormat("dd MMMM yyyy", new Locale("es", "CL"));
            txtFechaOtroDia.setText(sdfFechaOtroDia.format(fecha1));


            Locale currentLocale = new Locale("es", "CL");
            SimpleDateFormat simpleFechaRegistro = new SimpleDateFormat("yyyy-MM-dd");
            String dateText = simpleFechaRegistro.format(fecha1);

            dialogProcessing = DialogLoading.newInstance("Verificando disponibilidad para día y hora");

            dialogProcessing.setCancelable(false);
            dialogProcessing.show(getSupportFragmentManager(), "processing");

            // The result comes back through the Observer registration made in onCreate, as the
            // preciospordia event.
            preciospordia_service.runService(realm,country.getApi(), dateText,0,0, app.getKey(), app.getUser_2(), app.getDevice());

        } catch (ParseException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onDialogBookingOnSetDate(String date) {
        tracker.track("Booking","setValue","BookingDate "+date,country.getName());
    }

    @Override
    public void onDialogBookingOnSetTime(String time) {
        tracker.track("Booking","setValue","BookingTime "+time,country.getName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    /**
     * Draws the custom info window for a marker. It finds the motel by the code stored in the
     * shared marker table, then fills its name, city, distance, rating, comment count and a price
     * or "no availability" text.
     */
    public class InfoWindowsAdapter implements GoogleMap.InfoWindowAdapter {

        LayoutInflater inflater = null;

        private final View view;

        private final HashMap<Marker,Integer> tabla;
        private final ArrayList<Motel> moteles;

        public InfoWindowsAdapter(HashMap<Marker,Integer> tabla, ArrayList<Motel> moteles) {

            // A single view is inflated once and refilled for each marker, so the window shows
            // whichever marker was drawn last.
            view = MainActivity.this.getLayoutInflater().inflate(R.layout.custom_infowindow, null);

            Log.e("TABLA1",":"+tabla.size());
            Log.e("TABLA2",":"+moteles.size());

            this.tabla = tabla;
            this.moteles = moteles;
        }

        @Override
        public View getInfoWindow(Marker marker) {

            if (marker != null) {

                // Unboxes the stored code; every marker drawn by this activity is put into the
                // table when it is added.
                int code = tabla.get(marker);

                Motel motel = Util.getMotel(code,moteles);

                TextView nombre = (TextView)view.findViewById(R.id.infowindow_txtMotel);
                nombre.setText(motel.getName());

                Ciudad ciudad = Util.getCiudad(ciudades, motel.getLocality());

                TextView ciudad2 = (TextView)view.findViewById(R.id.infowindow_txtCiudad);
                ciudad2.setText(ciudad.getName());

                TextView distancia = view.findViewById(R.id.infowindow_txtDistancia);
                // Over 1000 m the distance is shown in km with one decimal, so 2345 gives "2.3
                // kms". Otherwise it is shown in meters, so 850 gives "850.0 mts". String.format
                // uses the default locale, which may use a comma as the decimal separator.
                Float kms = motel.getDistance();

                if (kms > 1000) {
                    kms = (kms / 1000);
                    distancia.setText(String.format("%.1f", kms) + " kms");
                } else {
                    distancia.setText(String.format("%.1f", motel.getDistance()) + " mts");
                }

                RatingBar ratingBar = (RatingBar)view.findViewById(R.id.infowindow_ratingBar);
                ratingBar.setRating((float) motel.getRating());

                TextView opiniones = view.findViewById(R.id.infowindow_txtCountRating);
                opiniones.setText(""+motel.getComments());

                TextView hora = view.findViewById(R.id.infowindow_textView_hora);
                TextView precio = view.findViewById(R.id.infowindow_textView_precio);

                // Motels that do not allow booking, or that have no room type with availability,
                // show "SIN DISPONIBILIDAD" and hide the price.
                if (!motel.getBookingType().equals("not_allowed")) {
                    ArrayList<RoomType> roomTypes = app.getRoomTypesByMotel(realm, motel.getCode(), 1);

                    boolean disponible = false;

                    for (RoomType rt: roomTypes) {
                        if (rt.isHasAvailability()) {
                            disponible = true;
                            break;
                        }
                    }

                    if (!disponible) {
                        hora.setText("SIN DISPONIBILIDAD");
                        precio.setVisibility(View.GONE);
                    } else {

                        precio.setVisibility(View.VISIBLE);

                        Locale currentLocale = new Locale("es", "CL");
                        NumberFormat formatNumber = NumberFormat.getCurrencyInstance(currentLocale);

                        ArrayList<RoomType> adaptadorRooms = app.getRoomTypesByMotel(realm, motel.getCode(), 1);

                        // The room is taken before the sort below, so it is the first in the order
                        // getRoomTypesByMotel returns.
                        RoomType room = adaptadorRooms.get(0);

                        String formatPrice = formatNumber.format(room.getPrice());
                        String formatRealPrice = formatNumber.format(room.getRealPrice());

                        Log.e("ROOM",formatPrice+" : "+formatRealPrice);

                        ArrayList<Precio> preciosHabitacion = Util.getPrecios(precios, room.getMotel(), room.getCode());

                        Collections.sort(adaptadorRooms, new Util.ComparadorRoomType());

                        if (adaptadorRooms.size() > 0) {
                            // When stamps are allowed and the first price for the room has a real
                            // price of 0 or less, the price is struck through and followed by
                            // GRATIS. The span runs from the first "$" to one character before
                            // GRATIS, leaving the separating space unstruck.
                            if (motel.getAllowStamps() && preciosHabitacion.get(0).getRealPrice() <= 0) {
                                precio.setText(Html.fromHtml("<stroke><strike>" + formatPrice + "</strike> <strong><font color='#D01E4B'>GRATIS</font></strong>"), TextView.BufferType.SPANNABLE);

                                Spannable spannable = (Spannable) precio.getText();
                                int textI = spannable.toString().indexOf("$");
                                int textF = spannable.toString().lastIndexOf("GRATIS");
                                spannable.setSpan(new StrikethroughSpan(), textI, textF-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else if (motel.getAllowStamps() && preciosHabitacion.get(0).getStampsDiscount() > 0) {
                                precio.setText(Html.fromHtml("<stroke><strike>" + formatRealPrice + "</strike> <strong><font color='#D01E4B'>" + formatPrice + "</font></strong>"), TextView.BufferType.SPANNABLE);

                                Spannable spannable = (Spannable) precio.getText();
                                int textI = spannable.toString().indexOf("$");
                                int textF = spannable.toString().lastIndexOf("$");
                                spannable.setSpan(new StrikethroughSpan(), textI, textF-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                if (room.getDiscount() > 0) {
                                    precio.setText(Html.fromHtml("<stroke><strike>" + formatRealPrice + "</strike> <strong><font color='#D01E4B'>" + formatPrice + "</font></strong>"), TextView.BufferType.SPANNABLE);

                                    Spannable spannable = (Spannable) precio.getText();
                                    int textI = spannable.toString().indexOf("$");
                                    int textF = spannable.toString().lastIndexOf("$");
                                    spannable.setSpan(new StrikethroughSpan(), textI, textF-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    precio.setText(Html.fromHtml("<strong><font color='#D01E4B'>" + formatPrice + "</font></strong>"), TextView.BufferType.SPANNABLE);
                                }
                            }

                            hora.setVisibility(View.VISIBLE);

                            String pais = String.valueOf(country.getCode());
                            int horas = room.getHours();

                            hora.setText("Desde ");
                        }
                    }
                } else {
                    hora.setText("SIN DISPONIBILIDAD");
                    precio.setVisibility(View.GONE);
                }
            }

            return view;
        }

        /**
         * Replaces the contents of the table and motel list in place. The constructor keeps the
         * references it was given, so this also clears and refills the activity's hashtable and
         * moteles.
         */
        public void updateReceiptsList(HashMap<Marker,Integer> newList, ArrayList<Motel> moteles){
            tabla.clear();
            this.moteles.clear();
            tabla.putAll(newList);
            this.moteles.addAll(moteles);
            synchronized (this) {notifyAll();}
        }

        /**
         * Never consulted here: the map uses this only when getInfoWindow returns null, and
         * getInfoWindow always returns the view.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }
}
