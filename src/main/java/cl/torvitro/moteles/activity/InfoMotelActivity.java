/*
 * Builds the detail screen for one motel, chosen by the integer code passed in the launching
 * intent or restored from saved state. onCreate loads the motel and its room types, prices, cities
 * and offers from the application object through the shared realm, stores a computed distance and
 * travel time on the motel, fills the views and wires every click to the next screen. onResume
 * starts the comment service each time, and this activity, registered as its observer, receives
 * the loaded comments in update, which writes an average rating back to the motel and shows up to
 * two comments. The call menu item runs a fixed sequence: a dialog callback sets the number, then
 * a permission check either places the call at once or waits for the permission result. The fields
 * code, para_otro_dia, picked_date, picked_time and preciospordia carry the visit context between
 * onCreate, the room click handler and onSaveInstanceState.
 */
package cl.torvitro.moteles.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.adapter.AdapterComentarios;
import cl.torvitro.moteles.adapter.AdapterHabitacionesInfo;
import cl.torvitro.moteles.adapter.AdapterHabitacionesInfoSinReserva;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.database.DBFavoritos;
import cl.torvitro.moteles.dialog.Dialog_general_v2;
import cl.torvitro.moteles.dialog.Dialog_llamar_v2;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Comment;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.Offers;
import cl.torvitro.moteles.objeto.Precio;
import cl.torvitro.moteles.objeto.PrecioPorDia;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.service.rest.Comment_service;
import cl.torvitro.moteles.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as listener for the call dialog's accept button and as observer of Comment_service, whose
 * notifications arrive in update.
 */
public class InfoMotelActivity extends BaseActivity implements Dialog_llamar_v2.dialogLlamarListener, Observer {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * both places must use the same value.
     */
    protected static final int REQUEST_CALL_PHONE = 0;

    private LinearLayout gallery;
    private RelativeLayout layout_list_precios_para_dia;
    private RelativeLayout layout_list_servicios;
    private NestedScrollView nestedScrollView;
    private LinearLayout layout_promociones;
    private LinearLayout layout_descripcion;
    private LinearLayout layout_comentarios;
    private LinearLayout layout_comentarios3;
    private LinearLayout layout_booking_suite;
    private ListView lista;
    private ListView lista_habitaciones;
    private ListView lista_precios_para_el_dia;
    private LinearLayout lista_promociones;
    private TextView banner;
    private TextView banner_date;
    private TextView tiempo;
    private TextView ubicacion;
    private TextView comuna;
    private TextView distancia;
    private TextView descripcion;
    private TextView opiniones;
    private Button llamar;
    private RatingBar rating;
    private RatingBar rating_opiniones;
    private ImageView mapa;
    private LinearLayout tienereserva;
    private View lineaGrisSuite;
    private LinearLayout btnStamps;
    private View linea_promociones;

    private ImageView primeraImagen;
    private ImageView icStamp1;
    private ImageView icStamp2;
    private ImageView icStamp3;
    private ImageView icStamp4;
    private ImageView icStamp5;

    private boolean fav = false;

    private Motel motel;
    private DBFavoritos dbFavoritos;
    private Comment_service service;

    /**
     * roomType holds every room type, while mroomType holds only this motel's types and is later
     * re-sorted for the room list and image gallery.
     */
    private ArrayList<RoomType> roomType;
    private ArrayList<RoomType> mroomType;
    private ArrayList<Precio> precios;
    private ArrayList<PrecioPorDia> preciospordia;
    private ArrayList<Ciudad> ciudades;
    private ArrayList<Offers> ofertas;
    private ArrayList<Offers> promociones;
    private Button button_booking_suite;
    /**
     * Starts true and becomes false only when the motel's booking type is "not_allowed"; the room
     * list click handler ignores taps while it is false.
     */
    private boolean reserva = true;

    InfoMotelActivity mActivity;

    /**
     * 1 means the visit is booked for another day, which brings a picked date and time plus
     * per-day prices; 0 means now.
     */
    int para_otro_dia = 0;
    private String picked_date = "";
    private String picked_time = "";

    protected Toolbar toolbar;
    /**
     * Code of the motel shown; read in onCreate and written back in onSaveInstanceState so a
     * recreated activity reloads the same motel.
     */
    int code = 0;

    /**
     * Set to a "tel:" URI by onDialogLlamarAceptar and read later by next, possibly only after the
     * permission result comes back.
     */
    private String numero;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_motel_v2);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mActivity = this;
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        app = (MotelApplication) this.getApplication();

        // Saved state wins over the intent so a recreated activity keeps the date, time and prices
        // it held, even if the intent would give others.
        if (savedInstanceState != null) {
            Log.e("RECOVERING", "SAVED INSTANCE");

            code = savedInstanceState.getInt("code", 0);
            para_otro_dia = savedInstanceState.getInt("para_otro_dia", 0);

            // Date, time and per-day prices are only read for another-day visits; otherwise they
            // keep their defaults and prices are loaded below.
            if (para_otro_dia == 1) {
                picked_date = savedInstanceState.getString("picked_date", "");
                picked_time = savedInstanceState.getString("picked_time", "");
                preciospordia = (ArrayList<PrecioPorDia>) savedInstanceState.getSerializable("precios_por_dia");
            }
        } else {
            // Reads the extras straight from the intent, so this path requires the launching
            // intent to carry an extras bundle.
            code = getIntent().getExtras().getInt("code", 0);
            para_otro_dia = getIntent().getExtras().getInt("para_otro_dia", 0);

            if (para_otro_dia == 1) {
                picked_date = getIntent().getExtras().getString("picked_date", "");
                picked_time = getIntent().getExtras().getString("picked_time", "");
                preciospordia = (ArrayList<PrecioPorDia>) getIntent().getExtras().getSerializable("precios_por_dia");
            }
        }

        // Every later step uses this motel object, so the code must match a stored motel.
        motel = app.getMotel(realm, code);

        // The provider names given to Location are only labels; just the coordinates matter to the
        // distance computation.
        Location location_app = new Location("");
        location_app.setLatitude(app.getLatitud());
        location_app.setLongitude(app.getLongitud());

        Location location_motel = new Location("m");
        location_motel.setLongitude(motel.getLongitud());
        location_motel.setLatitude(motel.getLatitud());

        // The motel is a realm-managed object, so changing its distance and duration must happen
        // inside this transaction.
        realm.beginTransaction();

        motel.setDistance(Util.getDistance(location_app, location_motel));
        // Treats the distance as meters, like the display below, at 3.5 minutes per kilometer; for
        // example 4000 m gives 4.0 * 3.5 = 14, shown as "14 mins".
        int duracion = Double.valueOf(motel.getDistance() / 1000.0F * 3.5).intValue();
        String traffic = "mins";
        // Past 60 minutes the value becomes whole hours by integer division; 20000 m gives 70
        // minutes, then 70 / 60 = 1, shown as "1 hrs".
        if (duracion > 60) {
            duracion = duracion / 60;
            traffic = "hrs";
        }
        motel.setDuracion("" + duracion + " " + traffic);

        realm.commitTransaction();

        roomType = app.getRoomTypes(realm);
        mroomType = app.getRoomTypesByMotel(realm, code, 0);
        ciudades = app.getCiudades(realm);
        precios = app.getPrecios(realm);
        ofertas = app.getOffers(realm);

        // These custom keys only add context to crash reports; the catch keeps a failure while
        // gathering them from stopping the screen.
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("motel_code",code + " -> " +  motel.getCode());
            FirebaseCrashlytics.getInstance().setCustomKey("getMoteles Size",app.getMoteles(realm).size());
            FirebaseCrashlytics.getInstance().setCustomKey("roomTypes Size",roomType.size());
            FirebaseCrashlytics.getInstance().setCustomKey("ofertas Size",ofertas.size());
        } catch (Exception ex) {

        }

        promociones = Util.getOffers(ofertas, code);
        // The current day's prices are always reloaded for "now" visits; for another-day visits
        // they are loaded only when none came with the state or intent.
        if (para_otro_dia == 0)
            preciospordia = app.getPreciosPorDia(realm);
        else {
            if (preciospordia == null)
                preciospordia = app.getPreciosPorDia(realm);
        }

        nestedScrollView = (NestedScrollView) findViewById(R.id.scrollView);
        tiempo = (TextView) findViewById(R.id.textView4);
        gallery = (LinearLayout) findViewById(R.id.gallery_motel);
        banner = (TextView) findViewById(R.id.textView_banner);
        banner_date = (TextView) findViewById(R.id.textView_banner_date);
        lista_habitaciones = (ListView) findViewById(R.id.listView_habitaciones);
        layout_list_servicios = (RelativeLayout) findViewById(R.id.layout_list_servicios);
        layout_promociones = (LinearLayout) findViewById(R.id.layout_promociones);
        layout_list_precios_para_dia = (RelativeLayout) findViewById(R.id.layout_list_precios_para_dia);
        linea_promociones = findViewById(R.id.linea_promociones);
        layout_descripcion = (LinearLayout) findViewById(R.id.layout_descripcion);
        layout_comentarios = (LinearLayout) findViewById(R.id.layout_comentarios);
        lista = (ListView) findViewById(R.id.listView_opiniones);
        descripcion = (TextView) findViewById(R.id.textView_descripcion);
        opiniones = (TextView) findViewById(R.id.textView_opiniones);
        ubicacion = (TextView) findViewById(R.id.textView_ubicacion);
        comuna = (TextView) findViewById(R.id.txtComuna);
        distancia = (TextView) findViewById(R.id.textView_distancia);
        rating = (RatingBar) findViewById(R.id.ratingBar);
        rating_opiniones = (RatingBar) findViewById(R.id.ratingBar5);
        tienereserva = (LinearLayout) findViewById(R.id.layout_tienereserva);
        mapa = (ImageView) findViewById(R.id.imageView_imagen_mapa);
        lineaGrisSuite = findViewById(R.id.lineaGrisSuite);
        primeraImagen = (ImageView) findViewById(R.id.primeraImagen);
        icStamp1 = (ImageView) findViewById(R.id.icStamp1);
        icStamp2 = (ImageView) findViewById(R.id.icStamp2);
        icStamp3 = (ImageView) findViewById(R.id.icStamp3);
        icStamp4 = (ImageView) findViewById(R.id.icStamp4);
        icStamp5 = (ImageView) findViewById(R.id.icStamp5);
        btnStamps = (LinearLayout) findViewById(R.id.btnStamps);

        // Both checks show the error text in a toast instead of crashing, which makes a bad motel
        // or user value visible on screen.
        try {
            Log.e("MOTEL ALLOW", ":" + motel.getAllowStamps());
        }
        catch (Exception ex) {
            Toast.makeText(this, "ERROR 1 : " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        try {
            Log.e("USER ISANONYMOUS", ":" + user.isAnonymous());
        }
        catch (Exception ex) {
            Toast.makeText(this, "ERROR 2 : " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        // The stamp button only appears when the motel takes part in stamps and the user is signed
        // in, not anonymous.
        if (motel.getAllowStamps() && !user.isAnonymous())
            btnStamps.setVisibility(View.VISIBLE);
        else
            btnStamps.setVisibility(View.GONE);

        btnStamps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String label = "";
                // Three messages by stamp count: none, one to four (still collecting toward five),
                // and five or more, which also shows the motel's discount.
                if(motel.getStamps() == 0) {
                    label = "Aún no tienes ningún sello. Al completar 5 sellos conseguirás una habitación gratis en este hotel.";
                } else if(motel.getStamps() < 5) {
                    label = "Tienes " + motel.getStamps() + " sellos. Al completar los 5 se te dará un descuento de cualquier habitación en este motel.";
                } else {
                    label = "Tienes " + motel.getStamps() + " sellos que te dan un descuento de %" + motel.getStampsDiscount() + " en cualquier habitación de este Motel.";
                }

                FragmentManager fm = getSupportFragmentManager();
                Dialog_general_v2 d = Dialog_general_v2.newInstance(label, "El crédito se calcula a partir del promedio de todos los precios de las habitaciones reservadas.", "ACEPTAR");

                d.setCancelable(false);
                d.show(fm, "show_ok_message");
            }
        });

        Log.e("MOTEL STAMP", ":" + motel.getStamps());

        // Each threshold lights one more icon, so the number lit equals the stamp count capped at
        // five; 3 stamps lights icons 1 to 3.
        if(motel.getStamps() > 0)
            icStamp1.setImageResource(R.drawable.ic_stamp_on);

        if(motel.getStamps() > 1)
            icStamp2.setImageResource(R.drawable.ic_stamp_on);

        if(motel.getStamps() > 2)
            icStamp3.setImageResource(R.drawable.ic_stamp_on);

        if(motel.getStamps() > 3)
            icStamp4.setImageResource(R.drawable.ic_stamp_on);

        if(motel.getStamps() > 4)
            icStamp5.setImageResource(R.drawable.ic_stamp_on);

        button_booking_suite = (Button) findViewById(R.id.button_booking_suite);
        layout_booking_suite = (LinearLayout) findViewById(R.id.layout_booking_suite);

        // The description is compared with the literal text "null", so a motel stored with that
        // text hides the whole description section.
        if (motel.getDescription().equals("null")) {
            layout_descripcion.setVisibility(View.GONE);
        } else
            descripcion.setText(motel.getDescription());

        // With no offers for this code the promotions block and its divider line are both hidden.
        if (promociones.size() == 0) {
            layout_promociones.setVisibility(View.GONE);
            linea_promociones.setVisibility(View.GONE);
        }

        // The observer is registered before onResume runs the service, so the first result already
        // reaches update.
        service = new Comment_service();
        service.addObserver(this);

        ubicacion.setText(motel.getAddress());
        // Takes the name of the city whose code matches the motel's locality.
        comuna.setText(Util.getCiudad(ciudades, motel.getLocality()).getName());

        try {
            Log.e("DISTANCIA", ":" + motel.getDistance());
            // Above 1000 the value is shown in kilometers with one decimal, else in meters; 1534
            // becomes "1.5 kms", 820 becomes "820.0 mts".
            if (motel.getDistance() > (float) 1000) distancia.setText(String.format("%.1f", (float) motel.getDistance() / (float) 1000) + " kms");
            else distancia.setText(String.format("%.1f", (float) motel.getDistance()) + " mts");
        }
        catch (Exception ex) {
            // Any failure while formatting the distance falls back to this fixed text instead of
            // leaving the field empty.
            distancia.setText("Sin información");
        }

        String bannerString = getResources().getString(R.string.reservaya);
        try {
            // Every "30" in the resource text is replaced with the BookingWait parameter; if that
            // lookup throws, the text stays as in the resource.
            bannerString = bannerString.replace("30", app.getParameterString("BookingWait"));
        }
        catch (Exception ex) {

        }
        banner.setText(bannerString);

        layout_list_servicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, MotelServicesActivity.class);
                intent.putExtra("motel", motel.getCode());
                startActivity(intent);
            }
        });

        layout_list_precios_para_dia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, PreciosParaDiaActivity.class);
                intent.putExtra("motel", motel.getCode());
                startActivity(intent);
            }
        });

        setTitle(motel.getName());
        // Full weekday and month names in Chilean Spanish, for example "lunes, 05 marzo 2024".
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMMM yyyy", new Locale("es","CL"));
        Date d = new Date();
        String today = sdf.format(d);

        banner_date.setText("Tarifas para hoy: " + today);

        // Every gallery image gets this full screen width so images sit side by side in the
        // horizontal gallery.
        int w  =  getWindowManager().getDefaultDisplay().getWidth();
        int count = 1;

        // Without room types only the motel's main image is loaded, named after the motel code.
        if (mroomType.size() == 0) {
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(w,LinearLayout.LayoutParams.MATCH_PARENT);
            primeraImagen.setLayoutParams(params);
            primeraImagen.setScaleType(ImageView.ScaleType.FIT_XY);

            RequestOptions options = new RequestOptions()
                    .placeholder( R.drawable.no_picture_large_2 )
                    .error( R.drawable.no_picture_large_2 );

            Glide.with(this)
                    .load(country.getMotelImages() + code + ".jpg")
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(primeraImagen);
        }
        else {
            // Walks the room types from last to first; count runs across all of them, so only the
            // very first image slot overall goes to primeraImagen.
            for (int x = mroomType.size() - 1; x >= 0 ; x-- ) {
                RoomType rt = mroomType.get(x);
                Log.e("ROOM TYPE", rt.getCode() + " -- " + rt.getName());

                for (int y = 1; y <= rt.getImages(); y++) {
                    // The first slot loads the motel's main image "code.jpg" rather than that room
                    // type's own first image.
                    if (count == 1) {
                        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(w,LinearLayout.LayoutParams.MATCH_PARENT);
                        primeraImagen.setLayoutParams(params);
                        primeraImagen.setScaleType(ImageView.ScaleType.FIT_XY);

                        RequestOptions options = new RequestOptions()
                                .placeholder( R.drawable.no_picture_large_2 )
                                .error( R.drawable.no_picture_large_2 );

                        Glide.with(this)
                                .load(country.getMotelImages() + code + ".jpg")
                                .apply(options)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(primeraImagen);
                    }
                    else {
                        ImageView image = new ImageView(this);
                        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(w,LinearLayout.LayoutParams.MATCH_PARENT);
                        image.setLayoutParams(params);
                        image.setScaleType(ImageView.ScaleType.FIT_XY);
                        // Room images follow code_roomTypeCode_index.jpg; with code 7, room type 3
                        // and y = 2 this is "7_3_2.jpg" under the country's image base.
                        String URL = country.getMotelImages() + code + "_" + rt.getCode() + "_" + y + ".jpg";

                        RequestOptions options = new RequestOptions()
                                .placeholder( R.drawable.no_picture_large_2 )
                                .error( R.drawable.no_picture_large_2 );

                        Glide.with(this)
                                .load(URL)
                                .apply(options)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(image);

                        gallery.addView(image);
                    }

                    count = count + 1;
                }
            }
        }


        // The suite booking block and its grey separator are both shown only for motels that have
        // a suite.
        if(motel.isMotelHasSuite())
            layout_booking_suite.setVisibility(View.VISIBLE);
        else layout_booking_suite.setVisibility(View.GONE);

        if(motel.isMotelHasSuite())
            lineaGrisSuite.setVisibility(View.VISIBLE);
        else lineaGrisSuite.setVisibility(View.GONE);

        layout_promociones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.track("Motel","Motel","Gallery",motel.getName());

                Intent intent = new Intent(mActivity, PromocionesActivity.class);
                intent.putExtra("code", motel.getCode());
                intent.putExtra("type", "motel");
                mActivity.startActivity(intent);
            }
        });

        // Compares codes as text, so code 10 sorts before code 9.
        Comparator CompareByRoomTypeCodeAndSegmento = new Comparator<RoomType>() {
            public int compare(RoomType type1, RoomType type2) {
                String m1 = "" + type1.getCode();
                String m2 = "" + type2.getCode();
                return m1.compareTo(m2);
            }
        };

        // Sorts ascending by real price, so the cheapest room type comes first before the utility
        // sort below.
        Comparator CompareByPrecio = new Comparator<RoomType>() {
            public int compare(RoomType type1, RoomType type2) {
                Integer m1 = type1.getRealPrice();
                Integer m2 = type2.getRealPrice();
                return m1.compareTo(m2);
            }
        };


        Collections.sort(mroomType, CompareByPrecio);
        // The list returned by this utility replaces mroomType and is the list both adapters below
        // receive.
        mroomType = Util.sortByPriceAndAvailability(mroomType);

        // Motels that do not take bookings get the no-booking adapter, a no-booking banner
        // (wording depends on suite) and taps on rooms disabled.
        if(motel.getBookingType().equals("not_allowed")) {
            reserva = false;
            if(motel.isMotelHasSuite())
                banner.setText(getResources().getString(R.string.sin_reserva_and_suite));
            else
                banner.setText(getResources().getString(R.string.sin_reserva));
            AdapterHabitacionesInfoSinReserva adp = new AdapterHabitacionesInfoSinReserva(this, mroomType, reserva, para_otro_dia, precios, preciospordia, country, "");
            lista_habitaciones.setAdapter(adp);
        } else {
            AdapterHabitacionesInfo adp = new AdapterHabitacionesInfo(this, mroomType, motel, reserva, country.getMotelImages(), para_otro_dia, precios, preciospordia, country);
            lista_habitaciones.setAdapter(adp);
        }

        // The room list sits inside the scroll view, so its height is set to the full height of
        // its rows to show them all.
        setListViewHeightBasedOnItems(lista_habitaciones);

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.track("Motel","Motel","Gallery",motel.getName());

                Intent intent = new Intent(mActivity, GalleryActivity.class);
                intent.putExtra("motel", motel.getCode());
                intent.putExtra("type", "motel");
                mActivity.startActivity(intent);
            }
        });

        button_booking_suite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.track("Motel","Bookings","Suite",motel.getName());

                // The extra parameters are joined with "&", so the suite URL stored on the motel
                // must already hold a query string.
                String urlWeb = motel.getMotelUrlSuite()+"&device="+app.getDevice()+"&utm_source=motelnowapp&utm_medium=referral";

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlWeb));
                startActivity(intent);
            }
        });

        layout_comentarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ComentariosActivity.class);
                intent.putExtra("code", motel.getCode());
                // The motel code also goes into shared preferences under "code", the same key as
                // the extra.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("code", motel.getCode());
                editor.apply();
                startActivity(intent);
            }
        });

        mapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.track("Motel","Motel","HowToGo",motel.getName());

                Intent intent = new Intent(mActivity, ComoLlegarActivity.class);
                intent.putExtra("code", motel.getCode());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("code", motel.getCode());
                editor.apply();
                startActivity(intent);
            }
        });

        lista_habitaciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {
                if (reserva) {
                    RoomType roomType = (RoomType) parent.getAdapter().getItem(posicion);
                    // Rooms without availability only show a toast; only available rooms open a
                    // detail screen.
                    if (roomType.isHasAvailability()) {
                        // Another-day visits open the another-day room screen and pass on the
                        // flag, date and time; "now" visits pass only motel and room type.
                        if (para_otro_dia == 1) {
                            tracker.trackRoom("Motel","BookingsExpress","ViewRoomType","another-day", motel.getName() + "_" + roomType.getName());
                            Intent intent = new Intent(mActivity, InfoRoomOtroDiaActivity.class);
                            intent.putExtra("code", roomType.getMotel());
                            intent.putExtra("tipo", roomType.getCode());
                            intent.putExtra("para_otro_dia", para_otro_dia);
                            intent.putExtra("picked_date", picked_date);
                            intent.putExtra("picked_time", picked_time);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("code", roomType.getMotel());
                            editor.apply();
                            startActivity(intent);
                        } else {
                            tracker.trackRoom("Motel","BookingsExpress","ViewRoomType","now", motel.getName() + "_" + roomType.getName());
                            Intent intent = new Intent(mActivity, InfoRoomActivity.class);
                            intent.putExtra("code", roomType.getMotel());
                            intent.putExtra("tipo", roomType.getCode());
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("code", roomType.getMotel());
                            editor.apply();
                            startActivity(intent);
                        }
                    } else {
                        Util.showShortToast(getApplicationContext(), "Habitación sin disponibilidad por el momento");
                    }
                }
            }
        });

        // Asks the parent to give focus to the scroll view itself rather than to one of the lists
        // filled above.
        nestedScrollView.getParent().requestChildFocus(nestedScrollView, nestedScrollView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_info_motel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch ( id ) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button and closes this screen.
                super.onBackPressed();
                return true;
            case R.id.action_call:
                Log.e("ACTION", "action_call");
                FragmentManager fm = getSupportFragmentManager();
                Dialog_llamar_v2 d;
                // The dialog names the motel only when it takes no bookings; otherwise it shows a
                // fixed label with the same phone number.
                if (motel.getBookingType().equals("not_allowed"))
                    d = Dialog_llamar_v2.newInstance(motel.getPhone(), motel.getName());
                else
                    d = Dialog_llamar_v2.newInstance(motel.getPhone(), "MotelNow");
                d.show(fm, "tagLlamar");
                return true;
            case R.id.action_whatsapp:
                Log.e("ACTION", "action_whatsapp");
                try {
                    tracker.track("Motel","Whatsapp",motel.getName());
                    // Opens a WhatsApp chat to the number in the WhatsappPhone parameter,
                    // prefilled with a message naming this motel.
                    startActivity(
                            new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                            "https://api.whatsapp.com/send?" +
                                                    "phone=" + app.getParameterString("WhatsappPhone") + "&" +
                                                    "text=" + "Hola, estaba revisando " + motel.getName() + " en la App MotelNow"
                                    )
                            )
                    );
                }
                catch (Exception ex) {
                    // The exception is recorded in Crashlytics and the user is told WhatsApp is
                    // not installed.
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Toast.makeText(this, "No tienes instalado Whatsapp para esta acción", Toast.LENGTH_LONG).show();
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Measures each row with an unspecified size and adds dividers between rows; 3 rows of 100 px
     * with a 2 px divider give 300 + 2 * 2 = 304.
     */
    public static void setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter the height is left unchanged; an empty adapter sets the height to 0.
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Rows are built fresh with no recycled view, so each one is inflated just for
                // measuring.
                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() * Math.max(0, numberOfItems - 1);


            // Set list height.
            android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }


    /**
     * Measures rows against the list's current width and adds its top and bottom padding as well
     * as dividers.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // Fewer than two items leaves the height as it is, so a list with one comment keeps its
        // layout height.
        if (listAdapter == null || listAdapter.getCount() < 2) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // AT_MOST the list's width, so rows wrap text as they will on screen; a list not yet laid
        // out has width 0 here.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);

            if (listItem instanceof ViewGroup) {
                listItem.setLayoutParams(params);
            }

            listItem.measure(desiredWidth, heightSpec);
            totalHeight += listItem.getMeasuredHeight();
        }

        // Add vertical padding and the dividers between items.
        totalHeight += (listView.getPaddingTop() + listView.getPaddingBottom())
                + listView.getDividerHeight() * (listAdapter.getCount() - 1);

        // For 2 rows of 80 px, padding 8 + 8 and a 1 px divider the height becomes 160 + 16 + 1 =
        // 177.
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        lp.height = totalHeight;
        listView.setLayoutParams(lp);
        listView.requestLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen path uses the lowercased name with spaces turned into hyphens; code 12 and
        // "Motel Sol" give "/motels/12-motel-sol".
        trackPantalla("Motel", "/motels/" + motel.getCode() + "-" + motel.getName().toLowerCase(Locale.US).replace(" ", "-"));
        trackPantallaMeta("android_motels_" + motel.getCode(), "Motel");

        // Runs on every resume, so comments and rating reload after returning from another screen;
        // the result arrives later in update.
        service.runService(country.getApi(), code, app.getKey(), app.getUser_2(), app.getDevice());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Only the "comment" notification is handled. arg is cast to String, so any other
        // argument type throws.
        if (((String) arg).equals("comment")) {
            ArrayList<Comment> comments = ((Comment_service) observable).getComments();

            // Shows at most the first two comments while the average covers all of them.
            ArrayList<Comment> list = new ArrayList<Comment>();
            double avg = 0;
            int count = comments.size();
            // With no comments the motel rating and both rating bars stay as they were and the
            // text reads "0 comentarios (0.0)".
            if (count > 0) {
                list.add(comments.get(0));
                for (Comment c: comments) {
                    avg = avg + c.getRating();
                }
                // Plain mean of every rating; ratings 4, 5 and 3 give 12 / 3 = 4.0, shown as "3
                // comentarios (4.0)".
                avg = avg / comments.size();
                // The average is written back to the stored motel inside a transaction, as the
                // motel is realm-managed.
                realm.beginTransaction();
                motel.setRating(avg);
                realm.commitTransaction();

                rating.setRating((float) avg);
                rating_opiniones.setRating((float) avg);
            }

            if (comments.size() > 1) {
                list.add(comments.get(1));
            }

            // One comment uses the singular word; the number uses the default locale, so the
            // decimal mark may be a comma.
            opiniones.setText(comments.size() + (comments.size()==1 ? " comentario" : " comentarios") + " (" + String.format("%.1f", avg) + ")");
            AdapterComentarios adapter = new AdapterComentarios(this, list);
            lista.setAdapter(adapter);

            // The comments list is also inside the scroll view, so it is resized to fit its rows
            // after each new adapter.
            setListViewHeightBasedOnChildren(lista);
        }
    }

    @Override
    public void onDialogLlamarAceptar(String dialog_label_estatico) {
        // Spaces around the label are trimmed before it becomes the tel: URI that next will dial.
        numero = "tel:" + dialog_label_estatico.trim();
        getPermission();
    }

    private void next() {
        tracker.track("Motel","Motel","Call",motel.getName());
        // ACTION_CALL dials directly and needs CALL_PHONE, so it only runs once that permission is
        // granted.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(numero)));
    }

    private void getPermission() {
        Log.d("Permission", "Get");
        // When the permission is missing a request is started and the call waits for
        // onRequestPermissionsResult.
        if (!mayRequestCallPhone()) {
            return;
        }
        next();
    }

    private boolean mayRequestCallPhone() {
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
            return true;

        // When a reason should be shown first, the request only starts after the user accepts the
        // explanation dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
            showMessageOKCancel("MotelNow necesita obtener permiso para realizar la llamada.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    ActivityCompat.requestPermissions(InfoMotelActivity.this, new String[] {Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CALL_PHONE) {
            // A grant on the first result places the call using the number already stored in
            // numero.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permisos", "Garantizado");
                next();
            }
            else if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                Log.d("Permisos", "Garantizado");
                next();
            }
            else {
                Log.d("Permisos", "Denegados");
                Util.showShortToast(this, "MotelNow no tiene permisos para realizar la llamada.");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Only a positive button is set, so this dialog offers no cancel choice of its own.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setMessage(message)
                .setTitle("Información")
                .setPositiveButton("Aceptar", okListener)
                .create()
                .show();
    }

    private void showMessageOKStamp(String label, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setMessage("El precio se calcula a partir de todos los precios de las habitaciones reservadas.")
                .setTitle(label)
                .setPositiveButton("Aceptar", okListener)
                .create()
                .show();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys onCreate reads back to reload the motel and the visit for another day.
        savedInstanceState.putInt("code", code);
        savedInstanceState.putInt("para_otro_dia", para_otro_dia);
        // Date, time and per-day prices are saved only for another-day visits, matching what
        // onCreate reads back.
        if (para_otro_dia == 1) {
            savedInstanceState.putString("picked_date", picked_date);
            savedInstanceState.putString("picked_time", picked_time);
            savedInstanceState.putSerializable("precios_por_dia", preciospordia);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

}
