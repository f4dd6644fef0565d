/*
 * Shows the chosen room's price and check-in and check-out details for one motel, and drives a
 * booking from that screen. State comes from the launching Intent or a saved Bundle; the motel,
 * room type and price are then looked up through the application object, and cargarDatos fills the
 * views and starts several REST services that report back to update, which branches on a string
 * tag. The reserve button leads, through a location and travel-time check for express bookings, to
 * a payment-method dialog. That dialog's callbacks update the user on the server, create the
 * booking and open the MercadoPago checkout. Express bookings also start BookingService and poll
 * the local store with a Handler until a booking appears.
 */
package cl.torvitro.moteles.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.RealmUserRepo;
import cl.torvitro.moteles.data.local.UserRepo;
import cl.torvitro.moteles.data.model.User;
import cl.torvitro.moteles.dialog.DialogBooking_Processing;
import cl.torvitro.moteles.dialog.DialogBooking_active;
import cl.torvitro.moteles.dialog.DialogBooking_confirmation_v2;
import cl.torvitro.moteles.dialog.DialogBooking_create;
import cl.torvitro.moteles.dialog.DialogBooking_distancereserva;
import cl.torvitro.moteles.dialog.DialogBooking_overdue;
import cl.torvitro.moteles.dialog.DialogBooking_paymentmethod;
import cl.torvitro.moteles.dialog.DialogBooking_wait;
import cl.torvitro.moteles.dialog.Dialog_error_v2;
import cl.torvitro.moteles.dialog.Dialog_llamar_v2;
import cl.torvitro.moteles.objeto.ActiveBooking;
import cl.torvitro.moteles.objeto.Mensaje;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.Precio;
import cl.torvitro.moteles.objeto.PrecioPorDia;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.service.booking.BookingService;
import cl.torvitro.moteles.service.rest.AccountService;
import cl.torvitro.moteles.service.rest.Booking_service;
import cl.torvitro.moteles.service.rest.Direccion_service;
import cl.torvitro.moteles.service.rest.MercadoPagoService;
import cl.torvitro.moteles.service.rest.PreciosPorDia_service;
import cl.torvitro.moteles.service.rest.Precios_service;
import cl.torvitro.moteles.service.rest.Services_service;
import cl.torvitro.moteles.util.BaseActivityPermissionsDispatcher;
import cl.torvitro.moteles.util.Constantes;
import cl.torvitro.moteles.util.GPSManagerV3;
import cl.torvitro.moteles.util.HeaderView;
import cl.torvitro.moteles.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mercadopago.android.px.core.CheckoutLazyInit;
import com.mercadopago.android.px.core.MercadoPagoCheckout;
import com.mercadopago.android.px.model.Payment;
import com.mercadopago.android.px.model.exceptions.MercadoPagoError;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Each dialog listener interface lets the matching dialog fragment report its button presses back
 * here. Observer delivers the REST services' results to update, GPSManagerV3.LocationCallback
 * delivers location fixes and errors, and the AppBarLayout listener drives the collapsing header.
 */
public class ConfirmationRoomActivity extends BaseActivity implements
        Observer, DialogBooking_paymentmethod.dialogBookingPayment,
        DialogBooking_create.dialogBookingCreate,
        DialogBooking_wait.dialogBookingWait,
        DialogBooking_active.dialogBookingActive,
        DialogBooking_confirmation_v2.dialogBookingConfirmation,
        DialogBooking_distancereserva.dialogBookingDistanceReserva,
        Dialog_error_v2.dialogErrorListener,
        Dialog_llamar_v2.dialogLlamarListener,
        GPSManagerV3.LocationCallback,
        AppBarLayout.OnOffsetChangedListener{

    private final String TAG = ConfirmationRoomActivity.class.getSimpleName();

    /**
     * Has the same value as the literal 1 that startCheckout passes to startPayment and that
     * onActivityResult tests for, although neither place reads this constant.
     */
    private static final int REQUEST_CODE = 1;

    private RoomType room;
    private ArrayList<RoomType> roomType;
    private ArrayList<Precio> precios;
    private Motel motel;
    /**
     * The price the user picked. It is taken from app.getPrice() or restored from the Bundle, and
     * it supplies the hours, amounts and wait threshold used across the screen.
     */
    Precio room_price = null;
    private String price;

    private GPSManagerV3 gpsManagerV3;
    /**
     * Replaced in showMercadoPagoModal by one of two Constantes keys, chosen by country code.
     */
    String MPPublicKey = "";
    /**
     * Kept by showMercadoPagoModal so the activity-result launcher can reopen the checkout with
     * the same preference after PaymentResponseActivity returns RESULT_OK.
     */
    String checkoutPreferenceId = "";

    /**
     * The three contact fields start from the stored user in onCreate. The payment dialog then
     * overwrites them, and they are sent with the booking request.
     */
    String perfil_telefono = "";
    String perfil_nombre = "";
    String perfil_correo = "";

    /**
     * A 0/1 flag received from the payment dialog and forwarded with the booking.
     */
    private int anonymous = 0;
    /**
     * Set to 1 when the motel's stamps value is at least 5, otherwise 0, and sent with every
     * booking request.
     */
    private int withStamps = 0;
    /**
     * 0 lets the next location fix start a travel-time request; onLocationChange sets it to 1 so
     * later fixes are ignored until the reserve button resets it to 0.
     */
    private int flag_location = 0;
    /**
     * 1 means the screen was opened to create the booking at once. cargarDatos then calls
     * createNewBooking, and iniciarServicio sets it back to 0.
     */
    private int desdeLoading = 0;
    private int firstTimeRequest = 0;
    /**
     * Passed to BookingService as an extra, then cleared by iniciarServicio so that only one start
     * uses it.
     */
    private int manualRunStateService = 0;
    /**
     * "scheduled" selects the server-confirmed, pay-first path; any other value, "express" by
     * default, takes the service-and-polling path.
     */
    private String booking_type;
    private String last_dialog_fragment = "";

    /**
     * Tracks the header's current visibility so onOffsetChanged changes it only when the collapse
     * percentage crosses full collapse.
     */
    private boolean isHideToolbarView = false;

    private MercadoPagoService mercadopago_service;
    private AccountService account_service;
    private Precios_service precios_service;
    private Booking_service booking_service;
    private PreciosPorDia_service preciospordia_service;
    private UserRepo userRepo;

    private Direccion_service service;
    private Services_service services_service;

    private ArrayList<PrecioPorDia> preciospordia;
    private int tipo;
    private int code;

    /**
     * Together with picked_time it is parsed as "dd/MM/yyyy HH:mm" for scheduled bookings.
     */
    private String picked_date = "";
    private String picked_time = "";

    protected HeaderView toolbarHeaderView;
    private TextView textView_banner_date;

    private NestedScrollView nestedScrollView;
    private ListView lista_precios_para_el_dia;
    private LinearLayout gallery;
    private View lineaGrisSuite;

    private FragmentManager fragmentManager;

    /**
     * Request code for the CALL_PHONE permission, matched in onRequestPermissionsResult.
     */
    protected static final int REQUEST_CALL_PHONE = 0;
    /**
     * Holds a "tel:" URI string built in onDialogLlamarAceptar and dialed by next().
     */
    private String numero;
    protected TextView txtMotel;
    protected TextView txtDireccion;
    protected AppBarLayout appBarLayout;
    protected Toolbar toolbar;
    protected TextView txtCuando;
    protected TextView lblCuando;
    protected TextView txtHoras;
    protected TextView lblHoras;
    protected TextView txtDescuento;
    protected TextView txtPrecio;
    protected Button reservar;
    protected TextView cancelar;
    protected TextView cambiosCancelacion;
    protected LinearLayout linearDescuento;
    protected TextView txtRoom;

    Intent intent_service_booking;
    /**
     * Filled only for scheduled bookings, in "yyyy-MM-dd HH:mm", and passed to AddBooking; on the
     * express path it stays empty.
     */
    String formattedBookingDate = "";

    /**
     * The polling task. It stays non-null while a poll is pending, so onResume can tell that
     * polling was under way and restart it.
     */
    Runnable runnable;
    Handler handler = new Handler();
    /**
     * Poll interval in milliseconds; with 2000 a booking that appears after 5 s is found on the
     * third check, at 6 s.
     */
    int delay = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_confirmation);

        toolbarHeaderView = findViewById(R.id.toolbar_header_view);
        appBarLayout = findViewById(R.id.appbarLayout);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        linearDescuento = findViewById(R.id.linearDescuento);
        txtMotel = findViewById(R.id.txtMotel);
        txtDireccion = findViewById(R.id.txtDireccion);
        txtRoom = findViewById(R.id.txtRoom);
        txtMotel = findViewById(R.id.txtMotel);
        lblCuando = findViewById(R.id.lblCuando);
        txtCuando = findViewById(R.id.txtCuando);
        lblHoras = findViewById(R.id.lblHoras);
        txtHoras = findViewById(R.id.txtHoras);
        txtDescuento = findViewById(R.id.txtDescuento);
        txtPrecio = findViewById(R.id.txtPrecio);
        reservar = findViewById(R.id.button_reservar);
        cancelar = findViewById(R.id.button_cancelar);
        cambiosCancelacion = findViewById(R.id.button_cambios_cancelacion);


        // Without this registration onOffsetChanged never runs and the toolbar header never
        // switches visibility.
        appBarLayout.addOnOffsetChangedListener(this);

        if(toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Keeps the display awake while the user waits for the booking to be processed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        nestedScrollView = findViewById(R.id.scrollView);

        app = (MotelApplication) getApplication();

        // A non-null Bundle means the activity is being recreated, so values come from the saved
        // state rather than from the Intent.
        if (savedInstanceState != null) {

            Log.e("RECOVERING", "SAVED INSTANCE");

            //Recuperando estado guardado
            code = savedInstanceState.getInt("code");
            tipo = savedInstanceState.getInt("tipo");
            desdeLoading = savedInstanceState.getInt("desdeLoading");
            firstTimeRequest = savedInstanceState.getInt("firstTimeRequest");
            // Read with a default of 0, so a Bundle without this key restores 0.
            manualRunStateService = savedInstanceState.getInt("manualRunStateService", 0);
            // Defaults to "express" when the key is missing.
            booking_type = savedInstanceState.getString("booking_type", "express");
            picked_date = savedInstanceState.getString("picked_date");
            picked_time = savedInstanceState.getString("picked_time");
            room_price = (Precio) savedInstanceState.getSerializable("app_getPrice");
            // Pushes the restored price back into the application object, because later steps such
            // as createNewBooking and procederConBooking read app.getPrice() rather than
            // room_price.
            app.setPrice(room_price);

        }else {

            //Código del motel seleccionado
            code = getIntent().getExtras().getInt("code");
            //Tipo de habitación seleccionada
            tipo = getIntent().getExtras().getInt("tipo");
            //Si proceder desde loadingActivity o no
            desdeLoading = getIntent().getExtras().getInt("desdeLoading");
            //Si se intenta re-preguntar por la autorización de la reserva al servidor
            firstTimeRequest = getIntent().getExtras().getInt("firstTimeRequest");
            // Ejecutar manualmente el servicio de reservas (0=false/1=true)
            manualRunStateService = getIntent().getExtras().getInt("manualRunStateService", 0);
            //Determina el tipo de reserva que se desea realizar
            booking_type = getIntent().getExtras().getString("booking_type", "express");
            //Fecha de reserva programada
            picked_date = getIntent().getExtras().getString("picked_date");
            //Hora de la reserva programada
            picked_time = getIntent().getExtras().getString("picked_time");

            // On a fresh start the selected price comes from the application object, not from the
            // Intent extras.
            room_price = app.getPrice();
        }

        //Obteniendo Objeto de motel por el código
        motel = app.getMotel(realm, code);

        //Obteniendo los tipos de habitación
        roomType = app.getRoomTypes(realm);

        //Habitación por código de motel y código de roomtype
        room = Util.getRoomType(roomType, code, tipo);

        //determinando si motel acumula stamps
        try{
            // A stamps value of 4 gives 0 and a value of 5 gives 1. If motel is null the call
            // throws, and the catch below leaves 0.
            if(motel.getStamps()<5){
                withStamps = 0;
            }else{
                withStamps=1;
            }
        }catch (NullPointerException e){
            withStamps = 0;
        }

        userRepo = new RealmUserRepo(realm);

        // Seeds the contact defaults from the logged-in user held by the base activity; the
        // payment dialog gets them as initial values.
        perfil_telefono = "" + user.getPhone().trim();
        perfil_correo = "" + user.getEmail().trim();

        // This activity is passed as the callback, so fixes arrive in onLocationChange and
        // failures in onLocationError.
        gpsManagerV3 = new GPSManagerV3(getApplicationContext(), this);

        fragmentManager = getSupportFragmentManager();

        lista_precios_para_el_dia = (ListView)findViewById(R.id.listView_precios_para_el_dia);

        // The title uses the first entry of the whole room-type list; the selected room's name
        // goes to the header in cargarDatos.
        setTitle(roomType.get(0).getName());

        // Must run after motel, room and room_price are set, because cargarDatos dereferences all
        // three.
        cargarDatos();

        Log.e("PRECIOCONFIRM", ":" + motel.getCode());
        Log.e("PRECIOCONFIRM", ":" + app.getPrice().getRoomType());
        Log.e("PRECIOCONFIRM", ":" + app.getPrice().getRoomTypeName());

        // Registered in onCreate because AndroidX requires launchers to be registered before the
        // activity is started. It launches PaymentResponseActivity, and on RESULT_OK it reopens
        // the checkout with the stored preference id.
        someActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            showMercadoPagoModal(checkoutPreferenceId);
                        }
                    }
                });
    }

    //To fill the view with data
    public void cargarDatos() {

        //Creando objetos para consumir los web services
        account_service = new AccountService();
        // Each call creates new service objects and subscribes this activity to them, so a second
        // call from onDialogBookingConfirmationAceptarVerMotel replaces the earlier instances.
        account_service.addObserver(this);
        precios_service = new Precios_service();
        precios_service.addObserver(this);
        preciospordia_service = new PreciosPorDia_service();
        preciospordia_service.addObserver(this);
        mercadopago_service = new MercadoPagoService();
        mercadopago_service.addObserver(this);
        services_service = new Services_service();
        services_service.addObserver(this);
        booking_service = new Booking_service();
        booking_service.addObserver(this);
        service = new Direccion_service();
        service.addObserver(this);

        // The collapsing header shows the room name over the motel name.
        toolbarHeaderView.bindTo(room.getName(), motel.getName());

        String comodidades = "";
        // The description is rejected both when it is null and when it holds the text "null".
        if (room.getDescription() != null && !room.getDescription().equals("null")) {
            comodidades = room.getDescription();

            if (comodidades.equals("")) {

            }
        }

        DateFormat dateFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy", new Locale("es", "CL"));
        Date date = new Date();

        preciospordia = app.getPreciosPorDia(realm);

        List<RoomType> rt_result = new ArrayList<>();
        rt_result.add(room);

        // Scheduled bookings go straight to procederConBooking with the BookingWait parameter.
        // Express bookings, when location is available, first ask for location through the
        // permissions dispatcher; the travel-time check then continues from onLocationChange and
        // the "direccion" result in update.
        reservar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(booking_type.equals("scheduled")){
                    Precio dataPrecio = app.getPrice();
                    // Integer.parseInt throws NumberFormatException if the BookingWait parameter
                    // is not numeric.
                    int minutos = Integer.parseInt(app.getParameterString("BookingWait"));
                    tracker.track("General", "ConfirmarReservaProgramada", "ConfirmationRoom", country.getName());
                    procederConBooking(dataPrecio, minutos);
                }else{
                    if(gpsManagerV3.canGetLocation()){
                        flag_location = 0;
                        tracker.track("General", "ConfirmarReservaExpress", "ConfirmationRoom", country.getName());
                        BaseActivityPermissionsDispatcher.showLocationWithCheck(ConfirmationRoomActivity.this);
                    }else{
                        // Without location the distance check is skipped. The wait passed on is
                        // the price's own bookingWait, because it replaces the parsed parameter on
                        // the next line.
                        Precio dataPrecio = app.getPrice();
                        int minutos = Integer.parseInt(app.getParameterString("BookingWait"));
                        minutos = dataPrecio.getBookingWait();
                        procederConBooking(dataPrecio, minutos);
                    }
                }

            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only closes this screen; no booking state is touched.
                finish();
            }
        });

        // The change and cancellation policy only applies to scheduled bookings, so for other
        // types the link is hidden.
        if(booking_type.equals("scheduled")){
            cambiosCancelacion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmationRoomActivity.this, R.style.MyDialogTheme);
                    builder.setTitle("Para cambios y cancelación:");
                    builder.setMessage(
                        Html.fromHtml(
                            "<ul>" +
                                "<li>Si necesitas cambiar la fecha de tu reserva, puedes solicitarlo hasta <strong>12 horas antes</strong></li>" +
                                "<li>Si tu reserva fue realizada con menos de 12 horas de anticipación, <strong>no será posible hacer cambios</strong></li>" +
                                "<li>Si quieres cancelar tu reserva y solicitar un reembolso, tienes que hacerlo al menos <strong>24 horas antes</strong></li>" +
                                "<li>Si tu reserva fue realizada con menos de 24 horas de anticipación, <strong>no se puede cancelar y no será posible realizar un reembolso</strong></li>" +
                            "</ul>"
                        )
                    );
                    builder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
        }else{
            cambiosCancelacion.setVisibility(View.GONE);
        }

        //Si el parametro 'desdeLoading' indica que viene desde loading activity entonces crear la reserva de una vez
        if (desdeLoading == 1) {
            // Creates the booking straight away, before prices load, skipping the reserve button
            // and the payment dialog.
            createNewBooking();
        }

        //Determinando sufijo del país
        String sufijo_horas = "Noche";
        // For country code 1 a zero-hour price is labelled with the other suffix.
        if (country.getCode() == 1) {
            sufijo_horas = "Amanecida";
        }

        //Formateando moneda
        Locale l = new Locale("es", "CL");
        // Every amount is formatted as es-CL currency, whatever the current country.
        NumberFormat nf = NumberFormat.getCurrencyInstance(l);

        Log.e("room_price", ": " + room_price.getHours());

        int horas = room_price.getHours();
        String precio = nf.format(room_price.getPrice());
        // The discount is list price minus real price; for example, 20000 and 15000 give 5000,
        // formatted as currency.
        String descuento = nf.format(room_price.getPrice() - room_price.getRealPrice());
        // Zero hours shows the suffix; 3 hours shows "3 horas".
        String str_horas = (horas != 0) ? horas + " horas" : sufijo_horas;

        txtMotel.setText(motel.getName());
        txtDireccion.setText(motel.getAddress());
        txtRoom.setText(room.getName());

        String fechaBooking = "";

        // For scheduled bookings the labels become Check-In and Check-Out, and check-out is
        // computed locally as the picked moment plus the price's hours. For example, 22:00 plus 3
        // hours gives 01:00 on the next day, since Calendar rolls the date.
        if(booking_type.equals("scheduled")){
            lblCuando.setText("Check-In");
            lblHoras.setText("Check-Out");
            try {
                date = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(picked_date+" "+picked_time);
                txtCuando.setText(new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("es", "CL")).format(date));

                /* sumar horas */
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.add(Calendar.HOUR_OF_DAY, horas);

                str_horas = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("es", "CL")).format(cal.getTime());
                txtHoras.setText(str_horas);

                // fechaBooking feeds the end-time request; formattedBookingDate is the value sent
                // with AddBooking.
                fechaBooking = new SimpleDateFormat("dd-MM-yyyy", new Locale("es", "CL")).format(date);
                formattedBookingDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            // Express bookings start today, so only the hours or suffix text is shown.
            txtCuando.setText("Hoy");
            txtHoras.setText(str_horas);
        }

        // Checked in order. With stamps allowed and a real price of 0 or less, the full price is
        // shown as the discount and the total as free. Otherwise a stamps discount or a plain
        // discount shows list minus real price. With neither, the discount row is hidden. The
        // end-time request that follows later replaces the Check-Out text through the
        // "getBookingEndTimeOk" result.
        if (motel.getAllowStamps() && room_price.getRealPrice() <= 0) {
            txtDescuento.setText("- " + precio);
            txtPrecio.setText("GRATIS");
        } else if (motel.getAllowStamps() && room_price.getStampsDiscount() > 0) {
            txtDescuento.setText("- " + descuento);
            txtPrecio.setText(precio);
        } else if (room_price.getDiscount() > 0) {
            txtDescuento.setText("- " + descuento);
            txtPrecio.setText(precio);
        } else {
            linearDescuento.setVisibility(View.GONE);
            txtPrecio.setText(precio);
        }

        //Obteniendo después del cálculo el hora de finalización para programada...
        booking_service.getBookingEndTime(country.getApi(), app.getUser_2(), app.getKey(), fechaBooking+"T"+picked_time, room_price.getHours(), room_price.getCheckOut());

        //Obteniendo precios
        loadPrices();
    }

    /**
     * throw null raises a NullPointerException here, so any view wired to this method ends the app
     * with that exception.
     */
    public void crashMe(View v) {
        throw null;
    }

    /**** Sets the height of the ListView to the sum of its items and dividers ****/
    public static void setListViewHeightBasedOnItems(ListView listView) {

        // With no adapter set, the list keeps its current height.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Passing 0 for both measure specs means UNSPECIFIED, so each row reports its
                // natural height.
                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    Math.max(0, numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // For example, 3 rows of 100 px with 2 px dividers give 300 + 2·2 = 304 px; an empty
            // adapter gives 0.
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    private void loadPrices() {
        // Results come back to update as "precios", or as "error_price" on failure.
        precios_service.runServicePrecio(realm, country.getApi(), app.getKey(), app.getUser_2(), app.getDevice(), tipo, code);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu holds the WhatsApp and call actions handled below.
        getMenuInflater().inflate(R.menu.menu_info_motel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_whatsapp:
                // Failure to open the WhatsApp link, for example when no app can handle it, is
                // recorded to Crashlytics and shown as a toast instead of crashing.
                try {
                    tracker.track("Motel", "Whatsapp", motel.getName());
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    String url = "https://api.whatsapp.com/send?phone=" + app.getParameterString("WhatsappPhone") + "&text=Hola, estaba revisando " + motel.getName() + " en la App MotelNow";
                    sendIntent.setData(Uri.parse(url));
                    startActivity(sendIntent);
                } catch (Exception ex) {
                   FirebaseCrashlytics.getInstance().recordException(ex);
                    Toast.makeText(this, "No tienes instalado Whatsapp para esta acción", Toast.LENGTH_LONG).show();
                }

                return true;
            case R.id.action_call:

                FragmentManager fm = getSupportFragmentManager();
                DialogFragment llamar_dlg;

                // Motels that do not take bookings show their own name in the call dialog; all
                // others show a fixed label.
                if (motel.getBookingType().equals("not_allowed")) {
                    llamar_dlg = Dialog_llamar_v2.newInstance(motel.getPhone(), motel.getName());
                } else {
                    llamar_dlg = Dialog_llamar_v2.newInstance(motel.getPhone(), "MotelNow");
                }
                llamar_dlg.show(fm, "tagLlamar");
                return true;
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back key.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void startCheckout(MercadoPagoCheckout.Builder builder) {

        // Both the lazy and the default checkout start payment with request code 1, so either way
        // the result reaches onActivityResult's requestCode 1 branch.
        new CheckoutLazyInit(builder) {
            @Override
            public void fail(MercadoPagoCheckout defaultCheckout) {
                defaultCheckout.startPayment(ConfirmationRoomActivity.this, 1);
            }

            @Override
            public void success(MercadoPagoCheckout lazyCheckout) {
                lazyCheckout.startPayment(ConfirmationRoomActivity.this, 1);
            }
        }.fetch(this);

    }

    //Solicitar preferencia de pago a MercadoPago
    private void startMercadoPagoCheckout() {
        // The server's answer arrives in update as "mercadopago_addpayment" carrying the
        // preference id, or as "addpayment_error".
        mercadopago_service.addPaymment(country.getApi(), app.getKey(), app.getDevice(), app.getUser_2());
    }

    private void showMercadoPagoModal(String preferenceId) {


        // Stored before the checkout opens so that the launcher callback can reuse it.
        checkoutPreferenceId = preferenceId;

        Log.e("showMercadoPagoModalX", ":" + preferenceId);

        // Country code 1 selects one public key; every other country code selects the other.
        if (app.getCurrentCountry().getCode() == 1) {
            Log.e("preferenceId", "KEY COLOMBIA");
            MPPublicKey = Constantes.mercadoPagoKeyCO;
        } else {
            Log.e("preferenceId", "KEY CHILE");
            MPPublicKey = Constantes.mercadoPagoKeyCL;
        }

        MercadoPagoCheckout.Builder builder = new MercadoPagoCheckout.Builder(
                MPPublicKey,
                checkoutPreferenceId);

        // The object returned here is discarded; startCheckout builds from the builder again.
        builder.build();
        startCheckout(builder);

        // Closes the current dialog held by the base activity, for example the processing dialog
        // shown by createNewBooking.
        dialog.dismiss();
    }

    @Override
    public void onDialogBookingPaymentAceptar() {
        // Payment-open tracking is skipped when the screen was opened to create the booking
        // directly.
        if (desdeLoading == 0) {
            tracker.track("Bookings", "PaymentOpen", motel.getName());
        }
        startMercadoPagoCheckout();
    }

    @Override
    public void onDialogBookingPagoDirectoAceptar(String telefono, String correo, int anonymous, String bookingType, String name) {

        // The booking is not created here. changeUserData answers with "change_user_data_success",
        // and update then saves the user and calls createNewBooking.
        User user = userRepo.getUser(true);

        perfil_telefono = telefono;
        perfil_correo = correo;
        // An empty or null name falls back to the stored user's name.
        perfil_nombre = (name != null && !name.isEmpty()) ? name : user.getName();
        this.anonymous = anonymous;

        //Actualizando información del usuario en el servidor
        account_service.changeUserData(country.getApi(), user.getId(), user.getKey(), user.getCode(), user.getType(), perfil_nombre, user.getPassword() , telefono , correo);

        // Scheduled bookings track phone, email and the anonymous flag; express bookings track
        // only the phone.
        if (bookingType.equals("scheduled")) {
            tracker.track("Booking", "setValue", "Teléfono "+this.perfil_telefono, country.getName());
            tracker.track("Booking", "setValue", "Correo "+this.perfil_correo, country.getName());
            tracker.track("Booking", "setValue", "ReservaAnónima "+this.anonymous, country.getName());
            tracker.track("Booking", "click", "PagarOnline", country.getName());
        } else {
            tracker.track("Booking", "setValue", "Teléfono "+this.perfil_telefono, country.getName());
            tracker.track("Booking", "click", "ListoExpress", country.getName());
        }
    }

    /**
     * The two booking types take different paths. For scheduled, the server is asked directly, the
     * reply comes back as "booking" or "booking_with_payment", and that opens the checkout. For the
     * other types, BookingService is started and the local store is polled every delay ms until a
     * booking exists.
     */
    public void createNewBooking() {

        // This check runs before iniciarServicio resets desdeLoading, so it still sees the value
        // the screen opened with.
        if (desdeLoading == 0) {
            tracker.track("Bookings", "BookingCreated", motel.getName());
        }

        // These flags are set on the application object before any request, so the rest of the app
        // sees a booking in progress along with its type and payment mode.
        app.setHasBooking(true);
        app.setBookingType(booking_type);
        app.setPaymentMode(app.getPrice().getPaymentMode());

        Log.e("VAL_booking_type", "seteando: " + booking_type);

        if (booking_type.equals("scheduled")) {

            // Created again if missing, so the AddBooking answer still reaches update.
            if(booking_service == null){
                booking_service = new Booking_service();
                booking_service.addObserver(this);
            }

            //Crear booking programada (consultar por respuesta del servidor)
            booking_service.AddBooking(country.getApi(),
                    motel.getCode(),
                    app.getPrice().getRoomType(),
                    app.getPrice().getCode(),
                    app.getPrice().getHours(),
                    app.getPrice().getPrice(),
                    booking_type,
                    app.getDevice(),
                    app.getVersion(),
                    app.getLatitud(),
                    app.getLongitud(),
                    app.getKey(),
                    app.getUser_2(),
                    perfil_telefono,
                    perfil_correo,
                    withStamps,
                    anonymous,
                    formattedBookingDate,
                    perfil_nombre,
                    app.getPrice().getPaymentMethod(),
                    app.getPrice().getPaymentMode(),
                    app.getPrice().getPaymentFlow()
            );

            // Non-cancelable so the user cannot leave while the request runs. showMercadoPagoModal
            // dismisses it once "booking" or "booking_with_payment" arrives.
            dialog = DialogBooking_Processing.newInstance();
            dialog.setCancelable(false);
            dialog.show(fragmentManager, "processing");
        } else {

            // iniciarServicio starts BookingService and sets desdeLoading to 0. The request is
            // then handed to createBooking with an empty date, and the service drives the server
            // exchange.
            iniciarServicio(manualRunStateService);

            //consultar por las respuesta del servidor (Service para booking_service)
            createBooking(createMensaje(0), withStamps, perfil_telefono, perfil_correo, anonymous, "", perfil_nombre, app.getBookingType(), app.getPrice().getPaymentMethod(), app.getPrice().getPaymentMode(), app.getPrice().getPaymentFlow());

            //Avisar al usuario que se está procesando la reserva
            if (desdeLoading == 0) {
                // iniciarServicio has just set desdeLoading to 0, so the condition above holds on
                // this path and the processing dialog is shown.
                dialog = DialogBooking_Processing.newInstance();
                dialog.setCancelable(false);
                dialog.show(fragmentManager, "processing");
            }


            // The runnable is kept in a field so that onPause can remove it and onResume can tell
            // that a poll was pending.
            handler = new Handler();
            handler.postDelayed(runnable = new Runnable() {
                public void run() {

                    Log.e("DELAY CONFIRM", "CONSULTANDO");

                    //esperar a que exista la reserva
                    if (app.getBooking(realm) != null) {

                        if (desdeLoading == 0) {
                            dialog.dismiss();
                        }

                        // Clearing the field also keeps onResume from restarting the poll.
                        handler.removeCallbacks(runnable);
                        runnable = null;

                        //Procesar...
                        if (booking_type.equals("scheduled")) {

                            createMensaje(0);
                            String preferenceId = "";

                            // For example, a payment URL whose path has segments and whose query
                            // carries pref_id=abc yields "abc"; a URL with no path segments leaves
                            // the empty string.
                            Uri paymentUri = Uri.parse(app.getBooking(realm).getPaymentUrl());
                            if (paymentUri.getPathSegments().size() > 0) {
                                preferenceId = paymentUri.getQueryParameter("pref_id");
                            }

                            Log.e("preferenceId", ": " + paymentUri);
                            Log.e("preferenceId", ": " + preferenceId);

                            //Mostrar el modal de MP
                            showMercadoPagoModal(preferenceId);

                        } else {
                            //Generar dialog de espera de respuesta

                            FragmentManager fm = getSupportFragmentManager();
                            // The wait dialog receives the WaitResponse parameter as an int, and
                            // its outcome comes back through onDialogBookingWaitCancelar,
                            // onDialogBookingWaitTimeOut or onDialogBookingWaitSave.
                            dialog = DialogBooking_wait.newInstance(Integer.parseInt(app.getParameterString("WaitResponse")));
                            dialog.setCancelable(false);
                            dialog.show(fm, "info");
                        }

                    } else {
                        // The task reposts itself every delay ms for as long as no booking exists.
                        if(!booking_type.equals("scheduled")) {
                            handler.postDelayed(runnable, delay);
                        }
                    }

                }
            }, delay);

        }
    }

    public void iniciarServicio(int manualRunStateService){

        //Generar Intent del servicio de booking
        intent_service_booking = new Intent(this, BookingService.class);
        // BookingService reads this extra to decide whether to run its state check manually.
        intent_service_booking.putExtra("manualRunStateService", manualRunStateService);
         // From API 26 a service started this way must be started as a foreground service, which
         // has to call startForeground soon after it starts.
         if(Build.VERSION.SDK_INT >= 26){
            startForegroundService(intent_service_booking);
        }else{
            startService(intent_service_booking);
        }

        // Both flags are cleared so that a later start or recreation does not repeat the manual
        // run or the immediate creation.
        this.manualRunStateService = 0;

        desdeLoading = 0;

    }

    @Override
    public void onDialogBookingNotPaymentCancelar() {
        // Only a tracking event; no booking state changes.
        tracker.track("Bookings", "BookingNotCreated", motel.getName());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one startCheckout uses, so only checkout results enter here, and
        // BookingService is stopped before the outcome is handled.
        if (requestCode == 1) {

            //Detener servicio
            intent_service_booking = new Intent(this, BookingService.class);
            stopService(intent_service_booking);

            // Result code 7 carries a Payment. Its status and type, together with the active
            // booking's code from booking_service, go to PaymentResponseActivity through the
            // launcher.
            if (resultCode == 7) {
                final Payment payment = (Payment) data.getSerializableExtra("EXTRA_PAYMENT_RESULT");
                Log.e("PASARELA", "Resultado del pago: " + payment.getPaymentStatus());

                Intent bookingintent = new Intent(this, PaymentResponseActivity.class);
                bookingintent.putExtra("booking_code", booking_service.getActiveBooking().getCode());
                bookingintent.putExtra("mp_order_status", payment.getPaymentStatus());
                bookingintent.putExtra("mp_order_payment_id", payment.getPaymentTypeId());

                someActivityResultLauncher.launch(bookingintent);
            } else if (resultCode == 0) {
                if(data != null && data.getExtras() !=  null && data.getExtras().containsKey("EXTRA_ERROR")) {
                    final MercadoPagoError mpError = (MercadoPagoError) data.getSerializableExtra("EXTRA_ERROR");
                    Log.e("PASARELA", "Resultado del pago: " + mpError.getMessage());
                }
            }
        }
    }

    /**
     * Assigned in onCreate; onActivityResult uses it to open PaymentResponseActivity.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher;

    @Override
    public void onDialogBookingCreateAceptar() {
        if (desdeLoading == 0) {
            tracker.track("Bookings", "BookingCreated", motel.getName());
        }

        // Unlike the update path, this reads the payment URL from the booking in the local store,
        // so that booking must already exist.
        if (booking_type.equals("scheduled")) {

            String preferenceId = "";
            Uri paymentUri = Uri.parse(app.getBooking(realm).getPaymentUrl());
            if (paymentUri.getPathSegments().size() > 0) {
                preferenceId = paymentUri.getQueryParameter("pref_id");
            }

            Log.e("preferenceId", ": " + paymentUri);
            Log.e("preferenceId", ": " + preferenceId);

            showMercadoPagoModal(preferenceId);
        } else {

            // Express path: marks a booking in progress and waits for the server's decision in the
            // wait dialog.
            app.setHasBooking(true);

            //Generar dialog de espera de respuesta
            FragmentManager fm = getSupportFragmentManager();
            dialog = DialogBooking_wait.newInstance(Integer.parseInt(app.getParameterString("WaitResponse")));
            dialog.setCancelable(false);
            dialog.show(fm, "info");
        }

    }

    @Override
    public void onDialogBookingNotCreateCancelar() {
        tracker.track("Bookings", "BookingNotCreated", motel.getName());
    }

    @Override
    public void onDialogBookingWaitCancelar() {
        //Cancelar booking pendiente
        Mensaje mensaje = createMensaje(0);

        cancelBooking(mensaje);

        tracker.track("Bookings", "BookingPendingCancelled", motel.getName());
    }

    @Override
    public void onDialogBookingWaitTimeOut() {

        //Si la reserva sigue pendiente, avisar al usuario
        if (app.getBooking(realm) != null && app.getBooking(realm).getState().equals("pending")) {
            if(isVisible) {
                if (dialog != null) {

                    // An overdue dialog is left in place. Any other dialog that is showing is
                    // dismissed, and a blocking progress dialog replaces it; the next update call
                    // or onLocationError closes that progress dialog.
                    if(!(dialog instanceof DialogBooking_overdue)) {
                        if (dialog.isVisible()) {
                            dialog.dismiss();
                        }

                        pdialog = new ProgressDialog(this);
                        pdialog.setIndeterminate(true);
                        pdialog.setCancelable(false);
                        pdialog.setMessage("No se pudo gestionar su reserva, espere un momento");
                        pdialog.show();
                    }

                } else {
                    pdialog = new ProgressDialog(this);
                    pdialog.setIndeterminate(true);
                    pdialog.setCancelable(false);
                    pdialog.setMessage("No se pudo gestionar su reserva, espere un momento");
                    pdialog.show();
                }
            }
        }
    }

    @Override
    public void onDialogBookingWaitSave(String nombreCompleto, String correo) {

        // When no user is stored, a new User is created, so the fields written below may be
        // defaults.
        User user = userRepo.getUser(true);

        if(user == null)
            user = new User();

        user.setName(nombreCompleto);
        user.setEmail(correo);

        // This is the same private preferences file, named after the package, that update writes
        // to.
        SharedPreferences settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        settings.edit()
                .putInt("user_id", user.getId())
                .putString("user_key", user.getKey())
                .putString("user_name", user.getName())
                .putString("user_email", user.getEmail())
                .putString("user_code", user.getCode())
                .putString("user_phone", user.getPhone())
                .putString("user_password", user.getPassword())
                .putString("user_type", user.getType())
                .apply();

        // Saved locally before the register message is sent, so the name and email survive even if
        // registration fails.
        userRepo.save(user);

        tracker.track("RoomType", "Bookings", "RegisterUser", motel.getName());
        registerUser(createRegisterMessage(nombreCompleto, correo));

    }

    public Mensaje createMensaje(int cambio_motel) {
        Mensaje mensaje = new Mensaje();
        mensaje.device = app.getDevice();
        mensaje.key = app.getKey();
        // Location is read inside a try, so a failure only logs and leaves the message's latitude
        // and longitude at their defaults.
        try {
            mensaje.latitud = app.getLatitud();
            mensaje.longitud = app.getLongitud();
        } catch (Exception e) {
            Log.e("GPS", "Sin ubicacion");
        }
        mensaje.precio = app.getPrice();
        mensaje.user = app.getUser_2();
        mensaje.version = app.getVersion();
        mensaje.booking = app.getBooking(realm);
        mensaje.motel = motel;
        // 1 tells the server that the confirmed booking belongs to a different motel than the one
        // shown.
        mensaje.cambio_motel = cambio_motel;
        return mensaje;
    }

    public Mensaje createRegisterMessage(String name, String email) {
        Mensaje mensaje = new Mensaje();
        mensaje.device = app.getDevice();
        mensaje.key = app.getKey();
        // Unlike createMensaje, this reads the location without a try, so an exception from these
        // getters propagates to the caller.
        mensaje.latitud = app.getLatitud();
        mensaje.longitud = app.getLongitud();
        mensaje.precio = app.getPrice();
        mensaje.user = app.getUser_2();
        mensaje.version = app.getVersion();
        mensaje.booking = app.getBooking(realm);
        mensaje.motel = motel;
        mensaje.name = name;
        mensaje.email = email;
        return mensaje;
    }

    @Override
    public void onDialogBookingActiveAceptar() {
        Intent i = new Intent(this, BookingActivity.class);
        // firstTimeRequest 0 is passed to BookingActivity.
        i.putExtra("firstTimeRequest", 0);
        startActivity(i);
    }

    @Override
    public void onDialogBookingConfirmationAceptar() {
        tracker.track("RoomType", "Bookings", "ConfirmReservation", motel.getName());
        int cambio = 0;
        try {
            // For example, a shown motel code 12 and a booking motel code 15 give cambio 1. With
            // no booking the call throws, and the catch keeps 0.
            if (motel.getCode() != app.getBooking(realm).getMotelCode()) {
                cambio = 1;
            }

        } catch (Exception e) {
            //no tiene code
        }

        //Asignando & Confirmando la booking (consultar por respuesta en service)
        aceptarBooking(createMensaje(cambio));
    }

    @Override
    public void onDialogBookingConfirmationCancelar() {
        // The rejection is sent with cambio_motel 0 and a second argument of 1.
        tracker.track("Bookings", "BookingRejectedConfirmation", motel.getName());
        //Rechazando la confirmación de la booking
        cancelConfirmationBooking(createMensaje(0), 1);

    }

    @Override
    public void onDialogBookingConfirmationAceptarVerMotel() {

        //Si existe una reserva, actualizar code & toolbar
        ActiveBooking actual_booking = app.getBooking(realm);

        // Assumes a booking exists; the screen is switched to that booking's motel and room.
        tracker.track("RoomType", "Bookings", "ConfirmReservation", actual_booking.getMotelName());

        //Confirmando la booking
        acceptConfirmationBookingViewMotel(createMensaje(0));


        // The booking's motel and room type replace the current ones, and the flags are cleared so
        // that the rebuilt screen does not auto-create a booking.
        code = actual_booking.getMotelCode();
        tipo = actual_booking.getRoomTypeCode();
        desdeLoading = 0;
        firstTimeRequest = 0;
        manualRunStateService = 0;

        //Obteniendo Objeto de motel por el código
        motel = app.getMotel(realm, code);
        //Obteniendo los tipos de habitación
        roomType = app.getRoomTypes(realm);
        //Habitación por código de motel y código de roomtype
        room = Util.getRoomType(roomType, code, tipo);
        //determinando si motel acumula stamps
        if (motel.getStamps() < 5) {
            // Same threshold as in onCreate, but without the null guard.
            withStamps = 0;
        } else {
            withStamps = 1;
        }

        Log.e("onDialogBookingConfirmationAceptarVerMotel", actual_booking.getMotelName() + ":" + actual_booking.getMotelCode());
        // Re-subscribes new services and re-renders every view for the new motel and room.
        cargarDatos();
    }

    private void procederConBooking(Precio dataPrecio, int minutos) {

        //Determinando que sufijo será utilizado para mostrar la cantidad de horas
        String sufijo_horas = "Noche";
        // Same suffix rule as cargarDatos, passed to the payment dialog for zero-hour prices.
        if (country.getCode() == 1)
            sufijo_horas = "Amanecida";

        //Consultar si hubo otra reserva para no generar varias abiertas...
        if (app.getBooking(realm) != null) {

            ActiveBooking booking = app.getBooking(realm);

            // An "active" booking blocks a new one with a toast. Any other state, or no booking at
            // all, opens the payment-method dialog.
            if (booking.getState().equals("active")) {
                Toast.makeText(this, "No puede reservar ya que tiene otra reserva activa en este momento", Toast.LENGTH_SHORT).show();
            } else {
                dialog = DialogBooking_paymentmethod.newInstance(room.getName(), dataPrecio.getHours(), motel.getName(), dataPrecio.getPrice(), minutos, sufijo_horas, perfil_telefono, perfil_correo, country, booking_type);
                dialog.setCancelable(false);
                dialog.show(fragmentManager, "info");
            }

        } else {
            dialog = DialogBooking_paymentmethod.newInstance(room.getName(), dataPrecio.getHours(), motel.getName(), dataPrecio.getPrice(), minutos, sufijo_horas, perfil_telefono, perfil_correo, country, booking_type);
            dialog.setCancelable(false);
            dialog.show(fragmentManager, "info");
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        // The base class handles the message first; the tags below are handled here.
        super.update(observable, arg);

        SharedPreferences settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        //Cerrar el diálogo de progreso si está abierto
        if (pdialog != null) {
            // Any blocking progress dialog, such as the location or timeout one, is closed
            // whenever a service reports back.
            if (pdialog.isShowing()) {
                pdialog.cancel();
            }
        }

        // Every observed service must pass a String tag; anything else throws ClassCastException.
        String mensaje = (String) arg;

        if (mensaje.equals("direccion")) {
            // The motel is changed inside a Realm transaction, which the store requires for writes
            // to a managed object.
            realm.beginTransaction();
            try{
                // The service's value is divided by 60.0, so 900 becomes 15.0. If the read fails,
                // Double.MAX_VALUE makes the distance dialog certain.
                double duracion = (( Direccion_service) observable).getTiempo()/ 60.0;
                motel.setTiempo(duracion);
            }catch(Exception e){
                motel.setTiempo(Double.MAX_VALUE);
            }

            realm.commitTransaction();

            Precio precioSeleccionado = room_price;

            // The BookingWait parameter is the threshold unless the price has a positive
            // bookingWait. For example, parameter 30 and price 20 give 20, and a tiempo of 25
            // exceeds it, so the distance dialog opens.
            int minutos = Integer.parseInt(app.getParameterString("BookingWait"));
            if (precioSeleccionado.getBookingWait() > 0) {
                minutos = precioSeleccionado.getBookingWait();
            }

            //Utilizar nueva distancia del motel que supere los x minutos
            if (motel.getTiempo() > minutos) {

                //Mensaje para ubicaciones lejanas
                tracker.track("RoomType", "Bookings", "BookedFar", motel.getName());
                dialog = DialogBooking_distancereserva.newInstance();
                dialog.setCancelable(false);
                dialog.show(fragmentManager, "info");

            } else {
                procederConBooking(precioSeleccionado, minutos);
            }
        } else if(mensaje.equals("getBookingEndTimeOk")) {

            // The server's check-out time replaces the one computed locally in cargarDatos.
            Log.e("getBookingEndTimeOk", booking_service.getFormatedCheckout());

            // If parsing fails, " --- " is shown instead of a time.
            String fechaCheckout = " --- ";
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(booking_service.getFormatedCheckout());
                fechaCheckout = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("es", "CL")).format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            txtHoras.setText(fechaCheckout);

        } else if (mensaje.equals("booking_with_payment") || mensaje.equals("booking")) {
            // AddBooking's answers; only the scheduled path asks it here.
            Uri paymentUri = Uri.parse(booking_service.getActiveBooking().getPaymentUrl());
            // These are AddBooking's answers; only the scheduled path asks for them here. The
            // preference id comes out of the active booking's payment URL.
            String preferenceId = "";
            if (paymentUri.getPathSegments().size() > 0) {
                preferenceId = paymentUri.getQueryParameter("pref_id");
            }

            Log.e("preferenceId", ": " + paymentUri);
            Log.e("preferenceId", ": " + preferenceId);

            showMercadoPagoModal(preferenceId);
        } else if (mensaje.equals("result")) {
            // "result" clears every trace of the booking: the active booking in the store, the
            // pending code in preferences, and the application's booking. The open dialog is then
            // closed and an error is shown.
            app.removeActiveBooking(realm);
            settings.edit().putInt("pending_booking_code", 0).apply();
            app.setBooking(realm, null);
            if (dialog != null) {
                dialog.dismiss();
            }

            FragmentManager fm = getSupportFragmentManager();
            Dialog_error_v2 dialog_error = Dialog_error_v2.newInstance("No se pudo realizar la reserva para el horario elegido.");
            dialog_error.setCancelable(true);
            dialog_error.show(fm, "info");
        } else if (mensaje.equals("precios")) {

            // Prices are filtered to this motel and room type, and then the room's amenities are
            // requested, reported back as "room_services_error" on failure.
            precios = ((Precios_service) observable).getPrecios();

            Log.e("BUSCANDO PRECIOS", code + " --- " + tipo);

            //Filtrando precios por motel y tipo de habitación
            precios = Util.getPrecios(precios, code, tipo);
            //Obteniendo comodidades de la habitación
            services_service.getRoomServices(realm, country.getApi(), app.getUser_2(), app.getKey(), room.getRoomTypeDescriptionId());
        } else if (mensaje.equals("room_services_error")) {
            //Imprimir mensaje de error
            showError("No se lograron obtener las comodidades de la habitación");
        } else if (mensaje.equals("error_price")) {
            //Imprimir mensaje de error
            showError("No se logró obtener tarifas de habitación");
        } else if (mensaje.equals("addpayment_error")) {
            // Shows the message text the payment service itself returned.
            showError(((MercadoPagoService) observable).getMensaje());
        } else if (mensaje.equals("mercadopago_addpayment")) {
            Log.e("mercadopago", "addpayment");
            // The preference id from the payment service opens the checkout directly.
            String preferenceId = ((MercadoPagoService) observable).getPreferenceId();
            showMercadoPagoModal(preferenceId);
        } else if (mensaje.equals("error")) {

            // A generic error also stops location updates.
            showError("Ocurrió un error, inténtelo más tarde");
           gpsManagerV3.onStop();
        } else if (mensaje.equals("change_user_data_success")) {

            // This is the second half of the payment-dialog flow: the updated user is stored,
            // replacing every user in the repository, the app's user and key are refreshed, and
            // only then is the booking created.
            hideLoadingDialog();

            User user = ((AccountService) observable).getUser();

            settings.edit()
                    .putString("user_phone", user.getPhone())
                    .apply();

            userRepo.deleteAll();
            userRepo.save(user);

            app.setUser(String.valueOf(user.getId()));
            app.setKey(user.getKey());

            createNewBooking();

            // Updated after createNewBooking, so the request just built used the phone from the
            // payment dialog.
            perfil_telefono = user.getPhone().trim();
        }
    }

    private void showError(String mensaje) {
        try {
            // The snackbar stays until dismissed, and its retry button reloads prices whatever the
            // error was; if the snackbar cannot be made, a long toast is shown instead.
            Snackbar.make(findViewById(R.id.scrollView), mensaje, Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(ContextCompat.getColor(this, R.color.primaryColor))
                    .setAction(getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadPrices();
                        }
                    }).show();
        } catch (Exception e) {
            Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Builds a screen path, for example motel 7 "Casa Azul" and room 3 "Suite Real" give
        // "/motels/7-casa-azul/rooms/3-suite-real". The base class's processBooking then runs at
        // the end of every resume.
        String motel_name = motel.getName().toLowerCase(Locale.US).replace(" ", "-");
        String room_name = room.getName().toLowerCase(Locale.US).replace(" ", "-");
        String see_motel = "/motels/" + motel.getCode()+"-"+motel_name + "/rooms/" + room.getCode()+"-"+room_name;

        trackPantalla("RoomType", see_motel);

        gpsManagerV3.onResume();
        // A non-null runnable means a poll was pending when the activity paused. It is replaced by
        // a task that shows the wait dialog once a booking exists, but only if a dialog is already
        // set.
        if(runnable != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable = new Runnable() {
                public void run() {

                    Log.e("DELAY CONFIRM", "CONSULTANDO");

                    //esperar a que exista la reserva
                    if (app.getBooking(realm) != null) {
                        if (dialog != null) {

                            if (desdeLoading == 0) {
                                dialog.dismiss();
                            }

                            handler.removeCallbacks(runnable);
                            runnable = null;

                            //Mostrar dialog de espera
                            FragmentManager fm = getSupportFragmentManager();
                            dialog = DialogBooking_wait.newInstance(Integer.parseInt(app.getParameterString("WaitResponse")));
                            dialog.setCancelable(false);
                            dialog.show(fm, "info");
                        }

                    } else {
                        // Keeps polling every delay ms until the booking appears.
                        handler.postDelayed(runnable, delay);
                    }

                }
            }, delay);
        }

        //Confirmando si hubo pagos pendientes por MercadoPago & Booking services
        processBooking();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Removing the callbacks while keeping the field non-null lets onResume see that a poll
        // needs restarting.
        gpsManagerV3.onPause();
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Location updates stop whenever the screen is no longer visible.
        gpsManagerV3.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        Log.e("onDestroy", "Killing BookingService");

        //Detener servicio...
        intent_service_booking = new Intent(this, BookingService.class);
        // BookingService is stopped whenever this activity is destroyed, including when it is
        // recreated.
        stopService(intent_service_booking);
        super.onDestroy();
    }

    @Override
    public void onDialogLlamarAceptar(String phoneNumber) {
        // Stores the number as a "tel:" URI string for next(), which runs now or after the
        // permission is granted.
        this.numero = "tel:" + phoneNumber.trim();
        getPermission();
    }

    private void next() {
        tracker.track("RoomType", "Bookings", "Call", motel.getName());
        // ACTION_CALL dials without user confirmation and needs CALL_PHONE, which is why it runs
        // only after the permission check.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(this.numero));
        startActivity(intent);
    }

    private void getPermission() {
        Log.d("Permission", "Get");
        // When the permission is missing, the call continues only from onRequestPermissionsResult.
        if (!mayRequestCallPhone()) {
            return;
        }
        next();
    }

    private boolean mayRequestCallPhone() {
        // Returns true only when already granted. Otherwise it shows the rationale dialog, whose
        // Aceptar requests the permission, or requests it directly, and returns false in both
        // cases.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
            showMessageOKCancel("MotelNow necesita obtener permiso para realizar la llamada.",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(ConfirmationRoomActivity.this, new String[]{
                                            Manifest.permission.CALL_PHONE},
                                    REQUEST_CALL_PHONE);
                        }
                    }
            );
            return false;
        }

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CALL_PHONE) {
            // A granted first result places the call; the second branch also accepts a granted
            // second result when there are at least two.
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
        // The superclass is called for every request code, not only this one.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setMessage(message)
                .setTitle("Información")
                .setPositiveButton("Aceptar", onClickListener)
                .create()
                .show();
    }

    @Override
    public void onLocationChange(Location location) {
        Log.e("onLocationChange", "camBIO - " + flag_location);
        // Only the first fix after a reserve press is used. Its coordinates are stored on the
        // application object and sent with the motel's to the directions service, whose answer
        // arrives in update as "direccion".
        if (flag_location == 0) {

            app.setLatitud(location.getLatitude());
            app.setLongitud(location.getLongitude());
            flag_location = 1;

            //Despues de la obtención de la ubicación se debe proceder a obtener el tiempo desde dirección origen y destino
            tracker.track("RoomType", "API", "RemoteCall", "DirectionsAPI");
            service.runService(this, new LatLng(app.getLatitud(), app.getLongitud()), new LatLng(motel.getLatitud(), motel.getLongitud()));

        }
    }

    @Override
    public void onLocationError() {
        // Closes the "Verificando ubicación" progress dialog so that the user can try again.
        if (pdialog != null) {
            if (pdialog.isShowing()) {
                pdialog.cancel();
            }
        }

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // With both GPS and network providers off, the user is told to enable GPS; otherwise the
        // fix is only late, and the user is asked to retry.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Util.showShortToast(this, "¡Ups! Ocurrió un error. Verifica que tu GPS esté activado.");
        } else {
            Util.showShortToast(this, "Obteniendo ubicación, por favor vuelva a intentarlo en unos segundos.");
        }
    }

    @Override
    public void onLocationAccept() {
        // The progress dialog stays until the next update call or onLocationError. The location
        // service is stopped and started again so that a fresh fix is requested.
        pdialog = new ProgressDialog(this);
        pdialog.setMessage("Verificando ubicación ...");
        pdialog.setCancelable(false);
        pdialog.show();
        gpsManagerV3.checkStatusGPS(this);
        gpsManagerV3.stopLocationService();
        gpsManagerV3.startLocationService();
    }

    @Override
    public void onDialogDistanceReservaAceptar() {

    }

    @Override
    public void onDialogErrorAceptar() {

    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // For example, a range of 300 with offset −300 gives 1.0 and shows the header, while
        // offset −150 gives 0.5 and hides it. A range of 0 with offset 0 gives NaN, both
        // comparisons are false, and nothing changes.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(offset) / (float) maxScroll;

        if (percentage == 1f && isHideToolbarView) {
            toolbarHeaderView.setVisibility(View.VISIBLE);
            isHideToolbarView = !isHideToolbarView;
        } else if (percentage < 1f && !isHideToolbarView) {
            toolbarHeaderView.setVisibility(View.GONE);
            isHideToolbarView = !isHideToolbarView;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        //Guardando estado para restaurar la actividad
        outState.putInt("code", code);
        outState.putInt("tipo", tipo);
        outState.putInt("desdeLoading", desdeLoading);
        outState.putInt("firstTimeRequest", firstTimeRequest);
        outState.putString("booking_type", booking_type);
        outState.putString("picked_date", picked_date);
        outState.putString("picked_time", picked_time);
        // The price is saved from the application object, and onCreate restores it into both
        // room_price and the app; manualRunStateService is not written, so onCreate's default of 0
        // applies.
        outState.putSerializable("app_getPrice", app.getPrice());

        // The superclass is called last, after the custom keys are written.
        super.onSaveInstanceState(outState);

    }
}
