/*
 * Shows one room type of a motel for a day and time picked elsewhere, lists the per-day rates
 * valid at that moment, and drives the booking flow that can follow. onCreate reads the motel
 * code, room type and picked date and time, then cargarDatos loads three gallery images and asks
 * PreciosPorDia_service for the day's rates. The activity observes several REST services, and
 * update dispatches on the String tag each one sends. The rates reply is filtered by time window,
 * reduced to the cheapest rate per hour count and turned into radio buttons, and checking a button
 * copies that rate into the application's current price, which later booking messages read. Dialog
 * callbacks, a location fix that triggers a directions request, a 2-second poll for the stored
 * booking, and a phone-call permission flow share the inherited dialog, pdialog, realm and app
 * fields.
 */
package cl.torvitro.moteles.activity;

import android.Manifest;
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
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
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
import cl.torvitro.moteles.dialog.DialogLoading;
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
import cl.torvitro.moteles.util.GPSManagerV3;
import cl.torvitro.moteles.util.HeaderView;
import cl.torvitro.moteles.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mercadopago.android.px.core.MercadoPagoCheckout;
import com.mercadopago.android.px.model.Payment;
import com.mercadopago.android.px.model.exceptions.MercadoPagoError;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class InfoRoomOtroDiaActivity extends BaseActivity implements Observer, DialogBooking_paymentmethod.dialogBookingPayment,
        DialogBooking_create.dialogBookingCreate, DialogBooking_wait.dialogBookingWait, DialogBooking_active.dialogBookingActive, DialogBooking_confirmation_v2.dialogBookingConfirmation,
        DialogBooking_distancereserva.dialogBookingDistanceReserva, Dialog_llamar_v2.dialogLlamarListener,
        GPSManagerV3.LocationCallback, AppBarLayout.OnOffsetChangedListener {



    private final String TAG = "InfoRoomActivity";
    private TextView nombre_room, especificacones, textView_banner, textView_banner_date, oferta;
    private ListView lista_precios_para_el_dia;
    private Button reservar, button_regresar, para_otro_momento;
    private RadioGroup radio;
    /**
     * Room type resolved from roomType by the motel code and the room type code (tipo); its code,
     * name, motel and description id build image URLs, titles and service requests.
     */
    private RoomType room;
    private Motel motel;
    private String numero;

    private FragmentManager fragmentManager;
    private LinearLayout gallery, layout_offer, layout_especificacion;
    private Direccion_service service;
    private Booking_service booking_service;
    private AccountService account_service;
    private MercadoPagoService mercadopago_service;
    private Services_service services_service;
    private Precios_service precios_service;
    private PreciosPorDia_service preciospordia_service;
    /**
     * preciospordia holds only the rates whose window contains the picked moment; preciosAgregado
     * keeps one rate per hour count, and its index plus one is the id of the matching radio
     * button.
     */
    private ArrayList<PrecioPorDia> preciospordia, preciosAgregado;
    /**
     * Starts as the raw per-day list from the service, then is narrowed by Util.getPreciosPorDia
     * and sorted by its time window before the in-range check.
     */
    private ArrayList<PrecioPorDia> preciospordiaProcesado;
    private ArrayList<RoomType> roomType;
    private ArrayList<Precio> precios;
    private NestedScrollView nestedScrollView;
    /**
     * Trimmed profile values of the current user; they go into createBooking and the
     * payment-method dialog, and perfil_telefono is replaced after a successful phone change.
     */
    String perfil_telefono = "", perfil_correo = "", perfil_nombre = "";
    /**
     * anonymous is passed as-is to createBooking and keeps its value of 0 here; withStamps is 1
     * when the motel has at least 5 stamps, otherwise 0.
     */
    private int anonymous = 0, withStamps = 0;
    /**
     * flag_location 0 lets the next location fix start a directions request, then it becomes 1
     * until the Reservar button resets it; code is the motel code and tipo the room type code.
     */
    private int flag_location = 0, code, tipo;
    /**
     * Request code for the CALL_PHONE permission, matched in onRequestPermissionsResult.
     */
    protected static final int REQUEST_CALL_PHONE = 0;
    /**
     * Request code passed to the payment checkout; onActivityResult compares the request code with
     * the literal 1, which equals this value.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * 1 when the screen was opened so that a booking is created right away: cargarDatos then calls
     * createNewBooking, and tracking is skipped. iniciarServicio sets it back to 0, so a saved and
     * restored instance does not create the booking a second time.
     */
    private int desdeLoading = 0;
    /**
     * Carried from the intent or the saved state and written back in onSaveInstanceState.
     */
    private int firstTimeRequest = 0;
    /**
     * Handed to BookingService as an extra by iniciarServicio, which then resets it to 0 so the
     * value is sent only once.
     */
    private int manualRunStateService = 0;

    private GPSManagerV3 gpsManagerV3;
    private UserRepo userRepo;
    /**
     * Blocking loading dialog shown while the day's rates are requested; it is dismissed when
     * update receives "preciospordia" or "error".
     */
    public DialogLoading dialogProcessing;

    /**
     * picked_date is in dd/MM/yyyy and picked_time in HH:mm, as their parsing in cargarDatos and
     * update expects.
     */
    private String picked_date = "", picked_time = "", last_dialog_fragment ="";
    /**
     * picked_date rewritten as yyyy-MM-dd by cargarDatos; the rates request and the window checks
     * use this form, and it stays empty if picked_date cannot be parsed.
     */
    String picked_date_formatted="";

    //TOOLBAR
    protected HeaderView floatHeaderView;
    protected HeaderView toolbarHeaderView;
    protected Toolbar toolbar;
    protected AppBarLayout appBarLayout;
    protected TextView txtNoExistenPrecios;
    /**
     * True while the compact toolbar header is hidden; onOffsetChanged flips it only when the
     * visibility actually changes.
     */
    private boolean isHideToolbarView = false;
    Handler handler = new Handler();
    Runnable runnable;
    /**
     * Interval in milliseconds between checks for a stored booking, and the delay before the first
     * check.
     */
    int delay=2000; //2 segundos

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_room_otro_dia);
        toolbarHeaderView = findViewById(R.id.toolbar_header_view);
        floatHeaderView = findViewById(R.id.float_header_view);
        appBarLayout = findViewById(R.id.appbarLayout);
        toolbar = findViewById(R.id.toolbar);
        txtNoExistenPrecios = findViewById(R.id.txtNoExistenPrecios);
        appBarLayout.addOnOffsetChangedListener(this);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Keeps the display on while this screen is in front, so the wait for a booking answer is
        // not cut short by the screen turning off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        nestedScrollView = findViewById(R.id.scrollView);
        app = (MotelApplication) getApplication();

        // After recreation the same keys that onSaveInstanceState wrote are read back. On a fresh
        // start the launching intent must carry extras, because getExtras() is dereferenced
        // directly.
        if (savedInstanceState!= null) {
            //SE ESTA RECUPERADO INSTANCIA GUARDADA
            Log.e("RECOVERING", "SAVED INSTANCE");
            code = savedInstanceState.getInt("code");
            tipo = savedInstanceState.getInt("tipo");
            desdeLoading = savedInstanceState.getInt("desdeLoading");
            firstTimeRequest = savedInstanceState.getInt("firstTimeRequest");
            manualRunStateService = savedInstanceState.getInt("manualRunStateService", 0);
            picked_date = savedInstanceState.getString("picked_date");
            picked_time = savedInstanceState.getString("picked_time");
        } else {
            code = getIntent().getExtras().getInt("code");
            tipo = getIntent().getExtras().getInt("tipo");
            desdeLoading = getIntent().getExtras().getInt("desdeLoading");
            firstTimeRequest = getIntent().getExtras().getInt("firstTimeRequest");
            manualRunStateService = getIntent().getExtras().getInt("manualRunStateService", 0);
            picked_date = getIntent().getExtras().getString("picked_date");
            picked_time = getIntent().getExtras().getString("picked_time");
        }

        // Motel and room type come from the local Realm store through the application object; room
        // is the entry of roomType that matches both code and tipo.
        motel = app.getMotel(realm, code);
        roomType = app.getRoomTypes(realm);
        room = Util.getRoomType(roomType, code, tipo);
        Log.e("PRECIOINFOOTRO",":"+room.getCode());
        Log.e("PRECIOINFOOTRO",":"+room.getRoomTypeDescriptionId());
        Log.e("PRECIOINFOOTRO",":"+room.getMotel());

        // At least 5 stamps enables stamp pricing: 4 gives 0 and 5 gives 1. A NullPointerException
        // while reading the stamps leaves the flag at 0.
        try {
            if (motel.getStamps()<5) {
                withStamps = 0;
            } else {
                withStamps = 1;
            }
        } catch (NullPointerException npe) {
            withStamps = 0;
        }

        // The "" + prefix turns each trimmed value into a new String; the user object is a field
        // that this class does not declare.
        userRepo = new RealmUserRepo(realm);
        perfil_telefono = "" + user.getPhone().trim();
        perfil_correo = "" + user.getEmail().trim();
        perfil_nombre = "" + user.getName().trim();

        // This activity is the location callback, so fixes arrive in onLocationChange and failures
        // in onLocationError.
        gpsManagerV3 = new GPSManagerV3(getApplicationContext(), this);
        fragmentManager = getSupportFragmentManager();
        reservar = findViewById(R.id.button_reservar);
        button_regresar = findViewById(R.id.button_regresar);
        textView_banner = findViewById(R.id.textView_banner);
        radio = findViewById(R.id.radioGroup_tarifas);
        gallery = findViewById(R.id.gallery_room);

        // Button ids start at 1, so checkedId - 1 is the position in preciosAgregado. clearCheck
        // reports -1, which is skipped. The chosen per-day rate is copied field by field into a
        // Precio and stored as the application's current price, which createNewBooking,
        // createMensaje and the "direccion" branch of update read later.
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != -1) {
                    PrecioPorDia uprecio = preciosAgregado.get(checkedId - 1);
                    Log.e("PRECIOSPORDIA_ASIGN", checkedId + ": " + uprecio.getHours() + " -- " + uprecio.getPrice() + " -- " + uprecio.getRoomType());
                    Precio uprice = new Precio();
                    uprice.setCode(uprecio.getCode());
                    uprice.setMotel(uprecio.getMotel());
                    uprice.setMotelName(uprecio.getMotelName());
                    uprice.setRoomType(uprecio.getRoomType());
                    uprice.setRoomTypeName(uprecio.getRoomTypeName());
                    uprice.setHours(uprecio.getHours());
                    uprice.setPrice(uprecio.getPrice());
                    uprice.setDiscount(uprecio.getDiscount());
                    uprice.setRealPrice(uprecio.getRealPrice());
                    uprice.setStampsDiscount(uprecio.getStampsDiscount());
                    uprice.setCheckOut(uprecio.getCheckOut());
                    uprice.setOfferDescription(uprecio.getOfferDescription());
                    uprice.setStartTime(uprecio.getStartTime());
                    uprice.setEndTime(uprecio.getEndTime());
                    uprice.setBookingWait(uprecio.getBookingWait());
                    uprice.setPaymentMode(uprecio.getPaymentMode());
                    uprice.setPaymentMethod(uprecio.getPaymentMethod());
                    uprice.setPaymentFlow(uprecio.getPaymentFlow());
                    uprice.setPriority(uprecio.getPriority());

                    app.setPrice(uprice);

                    Log.e("ROOMCHECKED",": "+uprice.getCode());
                    uprecio.getOfferDescription().equals("null");
                }
            }
        });

        // Opens the gallery for this room, identified by motel code, room code and the "room"
        // type.
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.track("RoomType", "Bookings", "Gallery", motel.getName()+"_"+room.getName());
                Intent intent = new Intent(InfoRoomOtroDiaActivity.this, GalleryActivity.class);
                intent.putExtra("motel", motel.getCode());
                intent.putExtra("room", room.getCode());
                intent.putExtra("type", "room");
                startActivity(intent);
            }
        });

        // Resets flag_location so the next location fix starts a new directions request, and hands
        // the booking on as "scheduled" with the picked date and time; the chosen rate travels
        // through the application's current price and is not put in the intent.
        reservar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.track("Room", "click", "Reservar", country.getName());
                flag_location = 0;
                Intent intent = new Intent(InfoRoomOtroDiaActivity.this, ConfirmationBookingActivity.class);
                intent.putExtra("code", motel.getCode());
                intent.putExtra("tipo", room.getCode());
                intent.putExtra("booking_type", "scheduled");
                intent.putExtra("picked_date", picked_date);
                intent.putExtra("picked_time", picked_time);
                startActivity(intent);
            }
        });

        button_regresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The title must be set before cargarDatos, which reads the same room for the header views
        // and the price request.
        setTitle(room.getName());
        cargarDatos();

    }

    /**
     * Builds fresh service instances, each observed by this activity, and so replaces any earlier
     * ones when called again from onDialogBookingConfirmationAceptarVerMotel. It then fills the
     * header and gallery, shows the loading dialog and requests the rates for
     * picked_date_formatted; the answer arrives in update as "preciospordia".
     */
    public void cargarDatos() {
        account_service = new AccountService();
        account_service.addObserver(this);
        precios_service = new Precios_service();
        precios_service.addObserver(this);

        preciospordia_service = new PreciosPorDia_service();
        preciospordia_service.addObserver(this);

        mercadopago_service = new MercadoPagoService();
        mercadopago_service.addObserver(this);

        services_service = new Services_service();
        services_service.addObserver(this);

        service = new Direccion_service();
        service.addObserver(this);

        Log.e("TOOLBAR",motel.getName());
        Log.e("TOOLBAR", room.getName());
        Log.e("TOOLBAR", roomType.get(0).getName());

        toolbarHeaderView.bindTo(room.getName(), motel.getName());

        final SimpleDateFormat dateFormateada = new SimpleDateFormat("EEEE, dd MMMM yyyy",new Locale("es","CL"));
        final Date fecha = new Date();

        // The display width sizes each gallery image, so every picture fills one screen width in
        // the horizontal gallery.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        ImageView im;
        String imagenes = String.valueOf(room.getImages());

        //Imagenes
        gallery.removeAllViews();
        // Three images are requested per room, named base URL + motel + "_" + room code + "_" +
        // index + ".jpg"; for motel 12 and room 3 that is 12_3_1.jpg to 12_3_3.jpg. A missing
        // picture shows the placeholder, because the error drawable is the same resource.
        for (int i=1; i<=3; i++) {
            im = new ImageView(this);
            im.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
            im.setScaleType(ImageView.ScaleType.FIT_XY);

            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .override(width)
                    .placeholder(R.drawable.no_picture_large_2)
                    .error(R.drawable.no_picture_large_2);

            Glide.with(getApplicationContext())
                    .load(country.getMotelImages() + room.getMotel() + "_" + room.getCode() + "_" + i + ".jpg")
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(im);

            gallery.addView(im);
        }

        // picked_date is parsed once here; if it does not match dd/MM/yyyy the ParseException is
        // only printed, so the header is not bound, no loading dialog appears and no rates are
        // requested.
        try {
            Locale spanish = new Locale("es", "CL");
            SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yyyy");
            Date picked_date_date = parser.parse(picked_date);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            picked_date_formatted = formatter.format(picked_date_date);
            SimpleDateFormat dateFormat_day = new SimpleDateFormat("dd");
            SimpleDateFormat dateFormat_month = new SimpleDateFormat("MMMM", spanish);

            String DIA = dateFormat_day.format(picked_date_date);
            // The day number and the Spanish month name make up the header subtitle that tells
            // which day the rates are for.
            String MES = dateFormat_month.format(picked_date_date);

            floatHeaderView.bindTo(motel.getName(), "Las tarifas son para el "+DIA+" de "+MES);
            // Non-cancelable, so the user cannot act on an empty rate list before the reply;
            // update dismisses it.
            dialogProcessing = DialogLoading.newInstance("Verificando disponibilidad para día y hora");
            dialogProcessing.setCancelable(false);
            dialogProcessing.show(getSupportFragmentManager(), "processing");
            preciospordia_service.runService(realm, country.getApi(), picked_date_formatted, motel.getCode(), tipo, app.getKey(), app.getUser_2(), app.getDevice());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // This check runs even when the date could not be parsed, so a booking launched from the
        // loading flow is still created.
        if (desdeLoading==1) {
            createNewBooking();
        }
    }


    public void crashMe(View view) {
        throw new NullPointerException();
    }

    /**
     * Sizes a ListView to show every row without scrolling. Each row is measured with measure(0,
     * 0), that is with unspecified width and height, and the row heights are summed with one
     * divider between each pair of rows. With 4 rows of 60 px and a 2 px divider the height
     * becomes 240 + 6 = 246 px. If the list has no adapter nothing changes.
     */
    public static void setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    Math.max(0, numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * Repeats the rate request of cargarDatos with the current picked_date_formatted, but shows no
     * loading dialog; showError's retry action calls it.
     */
    private void loadPrices() {
        preciospordia_service.runService(realm, country.getApi(), picked_date_formatted, motel.getCode(), tipo, app.getKey(), app.getUser_2(), app.getDevice());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_info_motel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Intent intent;
        switch (item.getItemId()) {
            // The call dialog shows the motel phone in both cases; only the title differs, which
            // is the motel name when its booking type is "not_allowed".
            case R.id.action_call:
                Dialog_llamar_v2 dialogLlamar;
                if (motel.getBookingType().equals("not_allowed")) {
                    dialogLlamar = Dialog_llamar_v2.newInstance(motel.getPhone(), motel.getName());
                } else {
                    dialogLlamar = Dialog_llamar_v2.newInstance(motel.getPhone(), "MotelNow");
                }

                dialogLlamar.show(fragmentManager, "tagLlamar");
                return true;
            case R.id.action_whatsapp:
                // Opens a chat with the configured phone parameter and a prefilled message naming
                // the motel; any exception while starting the activity is recorded to Crashlytics
                // and reported with a toast.
                try {
                    tracker.track("Motel", "Whatsapp", motel.getName());
                    intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://api.whatsapp.com/send?phone="+app.getParameterString("WhatsappPhone")+"&text=Hola, estaba revisando "+motel.getName()+" en la App MotelNow"));
                    startActivity(intent);

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Toast.makeText(this, "No tienes instalado Whatsapp para esta acción", Toast.LENGTH_LONG).show();
                }
                return true;
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Only asks the server for a payment preference. The reply comes back as
     * "mercadopago_addpayment" in update, which then opens the checkout through
     * showMercadoPagoModal.
     */
    private void startMercadoPagoCheckout() {
        mercadopago_service.addPaymment(country.getApi(), app.getKey(), app.getDevice(), app.getUser_2());
    }

    /**
     * Starts the checkout for the given preference id; its result is delivered to onActivityResult
     * under REQUEST_CODE.
     */
    private void showMercadoPagoModal(String preferenceId) {
        Log.e("showMercadoPagoModal",":"+preferenceId);
        final MercadoPagoCheckout checkout = new MercadoPagoCheckout.Builder("YOUR_MERCADOPAGO_PUBLIC_KEY", preferenceId).build();
        checkout.startPayment(this, REQUEST_CODE);
    }

    @Override
    public void onDialogBookingPaymentAceptar() {
        if (desdeLoading==0) {
            tracker.track("Bookings", "PaymentOpen", motel.getName());
        }
        startMercadoPagoCheckout();
    }

    @Override
    public void onDialogBookingPagoDirectoAceptar(String usuario_celular, String usuario_correo, int anonymous, String vehiculo, String usuario_nombre) {
        User user = userRepo.getUser(true);
        account_service.changeUserData(country.getApi(), user.getId(), user.getKey(), user.getCode(), user.getType(), user.getName(), user.getPassword(), usuario_celular, user.getEmail());
    }

    /**
     * Marks that a booking exists, starts BookingService, sends the booking with the current
     * price's payment method, mode and flow, and shows the processing dialog. A Runnable then
     * checks Realm every 2 seconds; once a booking is stored it closes that dialog, stops polling
     * and opens the wait dialog with the WaitResponse parameter.
     */
    public void createNewBooking() {
        if (desdeLoading==0) { //NO SE ESTA CREANDO DESDE LOADING SINO POR LA VISTA NORMAL DE ROOM
            tracker.track("Bookings", "BookingCreated", motel.getName());
        }
        app.setHasBooking(true);
        // This must come before the later desdeLoading checks in this method, because
        // iniciarServicio sets desdeLoading back to 0 and those checks read the new value.
        iniciarServicio(manualRunStateService);
        Mensaje mensaje= createMensaje(0);
        createBooking(mensaje, withStamps, perfil_telefono, perfil_correo, anonymous, "", perfil_nombre, app.getBookingType(), app.getPrice().getPaymentMethod(), app.getPrice().getPaymentMode(), app.getPrice().getPaymentFlow());
        if (desdeLoading==0) {
            dialog = DialogBooking_Processing.newInstance();
            dialog.setCancelable(false);
            dialog.show(fragmentManager, "processing");
        }
        handler = new Handler();
        runnable = new Runnable(){
            public void run() {
                Log.e("DELAY", "CONSULTANDO");
                if (app.getBooking(realm)!=null) {
                    if (desdeLoading==0) {
                        dialog.dismiss();
                    }
                    // Clearing runnable also tells onResume that no poll is pending, so it does
                    // not restart one.
                    handler.removeCallbacks(runnable);
                    runnable = null;
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    dialog = DialogBooking_wait.newInstance(Integer.parseInt(app.getParameterString("WaitResponse")));
                    dialog.setCancelable(false);
                    dialog.show(fragmentManager, "info");
                } else {
                    // Re-posting itself keeps the poll going every delay milliseconds until a
                    // booking appears; onPause removes it and onResume posts a new one.
                    handler.postDelayed(runnable, delay);
                }
            }
        };

        handler.postDelayed(runnable, delay);
    }
    /**
     * From Android 8.0 (API 26) an app in the background must use startForegroundService, and that
     * service then has to call startForeground. Both one-shot flags are cleared afterwards, so the
     * saved state cannot trigger another run.
     */
    public void iniciarServicio(int manualRunStateService) {
        Intent i = new Intent(this, BookingService.class);
        i.putExtra("manualRunStateService", manualRunStateService);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(i);
        } else {
            startService(i);
        }
        this.manualRunStateService = 0;
        desdeLoading = 0;
    }

    @Override
    public void onDialogBookingNotPaymentCancelar() {
        tracker.track("Bookings", "BookingNotCreated", motel.getName());

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the checkout started with REQUEST_CODE is handled. A result code of 7 is read as
        // carrying a Payment extra, and a cancellation may carry an error extra; both outcomes are
        // only logged.
        if (requestCode == 1) {
            if (resultCode == 7) {
                final Payment payment = (Payment) data.getSerializableExtra("EXTRA_PAYMENT_RESULT");
                Log.e("PASARELA","Resultado del pago: "+payment.getPaymentStatus());

            } else if (resultCode == RESULT_CANCELED) {
                if (data != null && data.getExtras() != null
                        && data.getExtras().containsKey("EXTRA_ERROR")) {
                    final MercadoPagoError mercadoPagoError =
                            (MercadoPagoError) data.getSerializableExtra("EXTRA_ERROR");
                    Log.e("PASARELA","Resultado del pago: "+mercadoPagoError.getMessage());
                }
            }
        }
    }

    @Override
    public void onDialogBookingCreateAceptar() {
        if (desdeLoading==0) {
            tracker.track("Bookings", "BookingCreated", motel.getName());
        }
        app.setHasBooking(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        dialog = DialogBooking_wait.newInstance(Integer.parseInt(app.getParameterString("WaitResponse")));
        dialog.setCancelable(false);
        dialog.show(fragmentManager, "info");
    }

    @Override
    public void onDialogBookingNotCreateCancelar() {
        tracker.track("Bookings", "BookingNotCreated", motel.getName());
    }

    @Override
    public void onDialogBookingWaitCancelar() {
        // The cancel message carries the booking currently stored in Realm, read by createMensaje.
        cancelBooking(createMensaje(0));
        tracker.track("Bookings", "BookingPendingCancelled", motel.getName());
    }

    @Override
    public void onDialogBookingWaitTimeOut() {
        // Acts only when a stored booking is still "pending" and the screen is visible. If the
        // overdue dialog is already showing, nothing changes; otherwise any visible dialog is
        // closed and a blocking progress message is shown, which the next update call cancels.
        if (app.getBooking(realm) != null && app.getBooking(realm).getState().equals("pending") && isVisible) {
            if (dialog != null) {
                if (!(dialog instanceof DialogBooking_overdue)) {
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

    @Override
    public void onDialogBookingWaitSave(String nombre, String correo) {
        User uuser = userRepo.getUser(true);
        if (uuser==null) {
            uuser = new User();
        }
        uuser.setName(nombre);
        uuser.setEmail(correo);

        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("user_id", uuser.getId());
        editor.putString("user_key", uuser.getKey());
        editor.putString("user_name", uuser.getName());
        editor.putString("user_email", uuser.getEmail());
        editor.putString("user_code", uuser.getCode());
        editor.putString("user_phone", uuser.getPhone());
        editor.putString("user_password", uuser.getPassword());
        editor.putString("user_type", uuser.getType());
        editor.apply();
        userRepo.save(uuser);
        tracker.track("RoomType", "Bookings", "RegisterUser", motel.getName());
        registerUser(createRegisterMessage(nombre, correo));
    }

    /**
     * Collects what every booking request needs: device, key, current price, user, app version,
     * stored booking and this motel. Location is read inside a try, so a missing position leaves
     * the message's default coordinates. cambio_motel is 1 when the booking belongs to another
     * motel.
     */
    public Mensaje createMensaje(int cambio_motel) {
        Mensaje mensaje = new Mensaje();
        mensaje.device = app.getDevice();
        mensaje.key = app.getKey();
        try {
            mensaje.latitud = app.getLatitud();
            mensaje.longitud = app.getLongitud();
        } catch (Exception ss) {
            Log.e("GPS","Sin ubicacion");
        }

        mensaje.precio = app.getPrice();
        mensaje.user = app.getUser_2();
        mensaje.version = app.getVersion();
        mensaje.booking = app.getBooking(realm);
        mensaje.motel = motel;
        mensaje.cambio_motel = cambio_motel;

        return mensaje;
    }

    /**
     * Same fields as createMensaje plus the name and email typed in the wait dialog; here location
     * is read without a try, so an exception from the location getters reaches the caller.
     */
    public Mensaje createRegisterMessage(String nombre, String correo) {
        Mensaje mensaje = new Mensaje();
        mensaje.device = app.getDevice();
        mensaje.key = app.getKey();
        mensaje.latitud = app.getLatitud();
        mensaje.longitud = app.getLongitud();
        mensaje.precio = app.getPrice();
        mensaje.user = app.getUser_2();
        mensaje.version = app.getVersion();
        mensaje.booking = app.getBooking(realm);
        mensaje.motel = motel;
        mensaje.name = nombre;
        mensaje.email = correo;

        return mensaje;
    }

    @Override
    public void onDialogBookingActiveAceptar() {
        Intent intent = new Intent(InfoRoomOtroDiaActivity.this, BookingActivity.class);
        intent.putExtra("firstTimeRequest", 0);
        startActivity(intent);
    }

    @Override
    public void onDialogBookingConfirmationAceptar() {
        tracker.track("RoomType", "Bookings", "ConfirmReservation", motel.getName());
        // Flags a change of motel when the stored booking points to another motel, for example 1
        // while viewing motel 12 with a booking at motel 15. Any exception while reading the
        // booking, such as when none is stored, leaves it at 0.
        int cambio_motel = 0;
        try {
            if (motel.getCode() != app.getBooking(realm).getMotelCode()) {
                cambio_motel=1;
            }
        } catch (Exception s) {}
        aceptarBooking(createMensaje(cambio_motel));
    }

    @Override
    public void onDialogBookingConfirmationCancelar() {
        tracker.track("Bookings", "BookingRejectedConfirmation", motel.getName());
        // The trailing 1 is passed unchanged to cancelConfirmationBooking, where its meaning is
        // defined.
        cancelConfirmationBooking(createMensaje(0), 1);
    }

    @Override
    public void onDialogBookingConfirmationAceptarVerMotel() {
        ActiveBooking booking = app.getBooking(realm);
        tracker.track("RoomType", "Bookings", "ConfirmReservation", booking.getMotelName());
        acceptConfirmationBookingViewMotel(createMensaje(0));

        //Cargar Datos
        code = booking.getMotelCode();
        tipo = booking.getRoomTypeCode();
        desdeLoading = 0;
        firstTimeRequest = 0;
        manualRunStateService = 0;

        motel = app.getMotel(realm, code);
        roomType = app.getRoomTypes(realm);
        room = Util.getRoomType(roomType, code, tipo);

        if (motel.getStamps()<5) {
            withStamps = 0;
        } else {
            withStamps = 1;
        }
        Log.e("onDialogBookingConfirmationAceptarVerMotel",booking.getMotelName()+":"+booking.getMotelCode());
        cargarDatos();
    }



    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        if (pdialog != null && pdialog.isShowing()) {
            pdialog.cancel();
        }
        String arg_observable = (String) arg;
        // The travel time is divided by 60 inside a Realm transaction, for example 900 becomes
        // 15.0. If it cannot be read, Double.MAX_VALUE is stored so the "too far" branch is always
        // taken.
        if (arg_observable.equals("direccion")) {
            realm.beginTransaction();
            try {
                motel.setTiempo(((Direccion_service) o).getTiempo() / 60.0);
            } catch (Exception s) {
                motel.setTiempo(Double.MAX_VALUE);
            }
            realm.commitTransaction();
            Precio precio = app.getPrice();
            // The global BookingWait parameter is used unless the chosen rate has a positive wait
            // of its own; with a limit of 30 and a time of 45 the distance dialog is shown instead
            // of the payment choice.
            int bookingWait= Integer.parseInt(app.getParameterString("BookingWait"));
            if (precio.getBookingWait() > 0) {
                bookingWait = precio.getBookingWait();
            }
            if (motel.getTiempo() > bookingWait) {
                tracker.track("RoomType", "Bookings", "BookedFar", motel.getName());
                dialog = DialogBooking_distancereserva.newInstance();
                dialog.setCancelable(false);
                dialog.show(fragmentManager, "info");
            } else {
                String hora = "";
                if (country.getCode()==1) {
                    hora="Amanecida";
                } else {
                    hora="Noche";
                }
                // An active booking blocks a new one with a toast; with no booking, or one in any
                // other state, the payment-method dialog opens as a "scheduled" booking.
                if (app.getBooking(realm) != null) {
                    if (app.getBooking(realm).getState().equals("active")) {
                        Toast.makeText(this, "No puede reservar ya que tiene otra reserva activa en este momento", Toast.LENGTH_SHORT).show();
                    } else {
                        dialog= DialogBooking_paymentmethod.newInstance(room.getName(), precio.getHours(), motel.getName(), precio.getPrice(), bookingWait, hora, perfil_telefono, perfil_correo, country, "scheduled");
                        dialog.setCancelable(false);
                        dialog.show(fragmentManager, "info");
                    }
                } else {
                    dialog= DialogBooking_paymentmethod.newInstance(room.getName(), precio.getHours(), motel.getName(), precio.getPrice(), bookingWait, hora, perfil_telefono, perfil_correo, country, "scheduled");
                    dialog.setCancelable(false);
                    dialog.show(fragmentManager, "info");
                }
            }
        //ESTE ES PARA LA LISTA DE PRECIOS POR DIA
        } else if (arg_observable.equals("preciospordia")) {
            // Old buttons are removed before rebuilding, and the -1 that clearCheck reports is
            // ignored by the listener.
            radio.removeAllViews();
            radio.clearCheck();

            Log.e("BUSCANDO PRECIOS",code+" --- "+tipo);
            preciospordia = new ArrayList<>();
            preciospordiaProcesado = ((PreciosPorDia_service) o).getPreciosPorDia();

            ArrayList<RoomType> roomTypeARRRAY = new ArrayList<>();
            roomTypeARRRAY.add(room);
            // The service list is narrowed to this room's motel, room code and picked time, then
            // sorted by "start - end" text, which orders zero-padded HH:mm windows by start time,
            // for example "08:00 - 12:00" before "20:00 - 18:00".
            preciospordiaProcesado = Util.getPreciosPorDia(preciospordiaProcesado, room.getMotel(), room.getCode(), picked_time);
            Comparator<PrecioPorDia> comparator = new Comparator<PrecioPorDia>() {
                public int compare(PrecioPorDia left, PrecioPorDia right) {
                    String leftName = left.getStartTime() + " - " + left.getEndTime();
                    String rightName = right.getStartTime() + " - " + right.getEndTime();
                    return leftName.compareTo(rightName);
                }
            };

            Collections.sort(preciospordiaProcesado, comparator);

            RadioButton[] rb = new RadioButton[preciospordiaProcesado.size()];
            LayoutInflater inflater = getLayoutInflater();
            NumberFormat fmt = NumberFormat.getCurrencyInstance(new Locale("es", "CL"));

            // Solo se conservan las tarifas cuyo horario incluye la fecha y hora elegidas
            for (PrecioPorDia precio_dia : preciospordiaProcesado) {
                Log.e("COMPARANDOP", ": " + precio_dia.getHours());
                Boolean enRango = false;
                SimpleDateFormat formatHora = new SimpleDateFormat("HH:mm");
                SimpleDateFormat formatFechaHora = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    Date inicio = formatHora.parse(precio_dia.getStartTime());
                    Date fin = formatHora.parse(precio_dia.getEndTime());
                    Date seleccion = formatFechaHora.parse(picked_date_formatted + " " + picked_time);
                    Date desde;
                    Date hasta;
                    if (precio_dia.getHours() > 0) {
                        desde = formatFechaHora.parse(picked_date_formatted + " " + precio_dia.getStartTime());
                        hasta = formatFechaHora.parse(picked_date_formatted + " " + precio_dia.getEndTime());
                    } else {
                        Log.e("PEPEPE1", precio_dia.getHours() + "h " + inicio.toString() + " -- " + fin.toString());
                        desde = formatFechaHora.parse(picked_date_formatted + " " + precio_dia.getStartTime());
                        // For rates with 0 or fewer hours, the end is built from picked_date in
                        // dd/MM/yyyy plus the end time and then shifted by getHours() hours
                        // through Calendar.
                        Date finDia = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(picked_date + " " + precio_dia.getEndTime());
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(finDia);
                        calendar.add(Calendar.HOUR, precio_dia.getHours());
                        hasta = calendar.getTime();
                    }
                    Log.e("PEPEPE2", picked_date + " || " + picked_date_formatted + " " + picked_time + " || " + desde.toString() + " -- " + hasta.toString());
                    enRango = seleccion.after(desde) && seleccion.before(hasta);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (enRango) {
                    preciospordia.add(precio_dia);
                }
            }

            // Keeps one rate per hour count, replacing a kept rate only with a strictly cheaper
            // one, and a replacement moves to the end. From 3h 10000, 6h 15000, 3h 8000 the result
            // is 6h 15000, then 3h 8000; on equal prices the first one stays.
            preciosAgregado = new ArrayList<>();
            for (PrecioPorDia precio_nuevo: preciospordia) {
                int verifica = 0;
                PrecioPorDia precio_actual=precio_nuevo;

                for (int i=0; i<preciosAgregado.size(); i++) {
                    if (precio_nuevo.getHours() == preciosAgregado.get(i).getHours() && precio_nuevo.getPrice() < preciosAgregado.get(i).getPrice()) {
                        verifica = 2;
                        precio_actual = preciosAgregado.get(i);
                        break;
                    } else if (precio_nuevo.getHours() == preciosAgregado.get(i).getHours()) {
                        verifica=1;
                        precio_actual = precio_nuevo;
                        break;
                    }
                }

                if (verifica==2) {
                    preciosAgregado.remove(precio_actual);
                    preciosAgregado.add(precio_nuevo);
                } else if (verifica==0) {
                    preciosAgregado.add(precio_nuevo);
                }

            }

            // Button ids are i + 1 so that the checked-change listener can map them back to
            // preciosAgregado; ids start at 1 because clearCheck reports -1.
            for (int i = 0; i < preciosAgregado.size(); i++) {
                PrecioPorDia uprecio = preciosAgregado.get(i);
                rb[i] = (RadioButton) inflater.inflate(R.layout.layout_radiobutton, null);
                rb[i].setId(i + 1);

                RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                getResources();
                int left = 0;
                int top = 0;
                int right = 0;
                int bottom = 0;
                rprms.setMargins(left, top, right, bottom);
                rb[i].setLayoutParams(rprms);

                int horas = uprecio.getHours();
                String check_out = uprecio.getCheckOut();

                // Rates with 0 hours are labelled by country, "Amanecida" for country code 1 and
                // "Noche" otherwise; any other count shows as "N horas" followed by a line break.
                String hora = "";
                if (country.getCode()==1) {
                    hora="Amanecida";
                } else {
                    hora="Noche";
                }
                String price = fmt.format(uprecio.getPrice());
                String priceReal = fmt.format(uprecio.getRealPrice());

                if (horas!=0) {
                    hora=horas+" horas<br>";
                }

                // A check-out time in HH:mm:ss is shown as HH:mm; one that does not parse is shown
                // as received. The literal string "null" or an empty value adds nothing.
                String fagregado="";
                try {
                    if (!check_out.equals("null") && !check_out.isEmpty()) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", new Locale("es", "CL"));
                        Date date = dateFormat.parse(check_out);
                        dateFormat = new SimpleDateFormat("HH:mm", new Locale("es", "CL"));
                        fagregado = "<br>Hora de salida: <strong>" + dateFormat.format(date) + "</strong>";
                    }
                } catch (ParseException e) {
                    if (!check_out.equals("null") && !check_out.isEmpty()) {
                        fagregado = "<br>Hora de salida: <strong>" + check_out + "</strong>";
                    }
                }


                // The four label forms are tried in this order: free with stamps, stamp discount,
                // plain discount, normal price. The strike-through spans from the first "$" to two
                // characters before the marker, which covers the crossed-out price but not the
                // space before it, and it relies on the es-CL currency format containing "$".
                if (motel.getAllowStamps() && uprecio.getRealPrice() <= 0) {
                    rb[i].setText(Html.fromHtml(hora + " <small>Desde " + price + " <strong><font color='#D01E4B'>GRATIS</font></strong></small>"+fagregado), TextView.BufferType.SPANNABLE);
                    Spannable spannable = (Spannable) rb[i].getText();
                    int start = spannable.toString().indexOf("$");
                    int end = spannable.toString().lastIndexOf("GRATIS");
                    spannable.setSpan(new StrikethroughSpan(), start, end-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (motel.getAllowStamps() && uprecio.getStampsDiscount() > 0) {
                    rb[i].setText(Html.fromHtml(hora + " <small>Desde " + priceReal + " <strong><font color='#D01E4B'>" + price + "</font></strong></small>"+fagregado), TextView.BufferType.SPANNABLE);
                    Spannable spannable = (Spannable) rb[i].getText();
                    int start = spannable.toString().indexOf("$");
                    // With two prices shown, the last "$" starts the current price, so the strike
                    // ends just before the space that precedes it and covers only the real price.
                    int end = spannable.toString().lastIndexOf("$");
                    spannable.setSpan(new StrikethroughSpan(), start, end-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (uprecio.getDiscount() > 0) {
                    rb[i].setText(Html.fromHtml(hora + " <small>Desde " + priceReal + " <strong><font color='#D01E4B'>" + price + "</font></strong></small>"+fagregado), TextView.BufferType.SPANNABLE);
                    Spannable spannable = (Spannable) rb[i].getText();
                    int start = spannable.toString().indexOf("$");
                    int end = spannable.toString().lastIndexOf("$");
                    spannable.setSpan(new StrikethroughSpan(), start, end-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    rb[i].setText(Html.fromHtml(hora + " <small>Desde <strong>" + price + "</strong></small>"+fagregado), TextView.BufferType.SPANNABLE);
                }

                radio.addView(rb[i]);
            }
            if (dialogProcessing!=null) {
                dialogProcessing.dismiss();
            }
            // Checking the first button fires the listener, so the application's current price
            // always matches a visible rate before Reservar is shown. With no rates, the back
            // button and the no-rates text appear instead.
            if (radio.getChildCount()>0) {
                ((RadioButton) radio.getChildAt(0)).setChecked(true);
                reservar.setVisibility(View.VISIBLE);
                button_regresar.setVisibility(View.GONE);
                txtNoExistenPrecios.setVisibility(View.GONE);
            } else {
                reservar.setVisibility(View.GONE);
                button_regresar.setVisibility(View.VISIBLE);
                txtNoExistenPrecios.setVisibility(View.VISIBLE);
            }

            // Room amenities are requested only after the rates are shown; the reply comes back as
            // "room_services_success" or "room_services_error".
            services_service.getRoomServices(realm, country.getApi(), app.getUser_2(), app.getKey(), room.getRoomTypeDescriptionId());

        } else if (arg_observable.equals("room_services_success")) {
            Log.e("ROOMSERVICESSUCCESS", "INICIANDO");
            // On success the application reads the saved services for this room's description id
            // from Realm.
            app.getServicesByRoomTypeId(realm, room.getRoomTypeDescriptionId());
        } else if (arg_observable.equals("room_services_error")) {
            showError("No se lograron obtener las comodidades de la habitación");
        } else if (arg_observable.equals("error_price")) {
            showError("No se logró obtener tarifas de habitación");
        } else if (arg_observable.equals("addpayment_error")) {
            showError(((MercadoPagoService) o).getMensaje());
        } else if (arg_observable.equals("mercadopago_addpayment")) {
            Log.e("mercadopago","addpayment");
            String preference_id = ((MercadoPagoService) o).getPreferenceId();
            showMercadoPagoModal(preference_id);
        } else if (arg_observable.equals("error")) {
            // A generic service error also closes the rate loading dialog and stops location
            // updates, so no directions request follows.
            if (dialogProcessing!=null) {
                dialogProcessing.dismiss();
            }
            showError("Ocurrió un error, inténtelo más tarde");
            gpsManagerV3.onStop();
        } else if (arg_observable.equals("change_user_data_success")) {
            hideLoadingDialog();
            // The new phone is written to preferences before the Realm user is replaced.
            User usuario = ((AccountService) o).getUser();
            SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("user_phone", usuario.getPhone());
            editor.apply();
            userRepo.deleteAll();
            // The stored user is replaced entirely, and app's user id and key are updated before
            // createNewBooking, so the booking message carries the new key. perfil_telefono is
            // assigned before createNewBooking, so that call sees the new value.
            userRepo.save(usuario);
            app.setUser(String.valueOf(usuario.getId()));
            app.setKey(usuario.getKey());

            perfil_telefono = usuario.getPhone().trim();
            createNewBooking();
        }
    }

    /**
     * The retry action always asks the per-day prices again, whatever the error was. If the
     * snackbar cannot be shown, a toast is used instead.
     */
    private void showError(String error) {
        try {
            Snackbar.make(findViewById(R.id.scrollView), error, Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(ContextCompat.getColor(this, R.color.primaryColor))
                    .setAction(getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadPrices();
                        }
                    }).show();
        } catch (Exception e){
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The tracked path lowercases names and turns spaces into hyphens, so motel 12 "Motel Sol"
     * with room 3 "Suite Doble" gives /motels/12-motel-sol/rooms/3-suite-doble.
     */
    @Override
    protected void onResume() {
        super.onResume();

        trackPantalla("RoomType", "/motels/" + motel.getCode() + "-" + motel.getName().toLowerCase(Locale.US).replace(" ", "-") +"/rooms/" + room.getCode() + "-" + room.getName().toLowerCase(Locale.US).replace(" ", "-"));

        gpsManagerV3.onResume();
        // A non-null runnable means a booking poll was paused in onPause; a new one is posted with
        // the same behaviour, except that it replaces the dialog only when one exists.
        if (runnable!=null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable = new Runnable() {
                public void run() {
                    Log.e("DELAY", "CONSULTANDO");
                    if (app.getBooking(realm)!=null) {
                        if (dialog!=null) {
                            if (desdeLoading==0) {
                                dialog.dismiss();
                            }
                            handler.removeCallbacks(runnable);
                            runnable = null;
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            dialog = DialogBooking_wait.newInstance(Integer.parseInt(app.getParameterString("WaitResponse")));
                            dialog.setCancelable(false);
                            dialog.show(fragmentManager, "info");
                        }
                    } else {
                        handler.postDelayed(runnable, delay);
                    }
                }
            }, delay);
        }
        // Runs on every resume, after polling is restored, so a booking that changed while paused
        // is handled on return.
        processBooking();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        gpsManagerV3.onPause();
        // runnable is kept non-null here so that onResume can tell a poll was interrupted.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    protected void onStop() {
        gpsManagerV3.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.e("onDestroy", "Killing BookingService");
        // BookingService is stopped whenever this activity is destroyed, whichever path started
        // it.
        stopService(new Intent(InfoRoomOtroDiaActivity.this, BookingService.class));
        super.onDestroy();
    }

    @Override
    public void onDialogLlamarAceptar(String phone) {
        // The number is kept in a field because the call may only happen later, in
        // onRequestPermissionsResult, after the user grants the permission.
        numero = "tel:" + phone.trim();
        getPermission();
    }

    private void next() {
        tracker.track("RoomType", "Bookings", "Call", motel.getName());
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(numero)));
    }


    private void getPermission(){
        Log.d("Permission", "Get");
        if(!mayRequestCallPhone()){
            return;
        }else{
            next();
        }
    }

    /**
     * Returns true only when CALL_PHONE is already granted. Otherwise it shows a rationale dialog
     * or asks directly, returns false, and the call is placed from onRequestPermissionsResult if
     * the user grants it.
     */
    private boolean mayRequestCallPhone(){
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE))) {
            showMessageOKCancel("MotelNow necesita obtener permiso para realizar la llamada.",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(InfoRoomOtroDiaActivity.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
                        }
                    });
        }else{
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // Only the CALL_PHONE request is handled; a grant in either of the first two results
        // places the call, and anything else shows a toast.
        if(requestCode == REQUEST_CALL_PHONE) {
            if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permisos", "Garantizado");
                next();
            } else if(grantResult.length > 1 && (grantResult[0] == PackageManager.PERMISSION_GRANTED || grantResult[1] == PackageManager.PERMISSION_GRANTED)) {
                Log.d("Permisos", "Garantizado");
                next();
            } else {
                Log.d("Permisos", "Denegados");
                Util.showShortToast(this, "MotelNow no tiene permisos para realizar la llamada.");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setMessage(message)
                .setTitle("Información")
                .setPositiveButton("Aceptar", okListener)
                .create()
                .show();
    }


    @Override
    public void onLocationChange(Location location) {
        Log.e("onLocationChange", "camBIO");
        if (flag_location==0) {
            app.setLatitud(location.getLatitude());
            app.setLongitud(location.getLongitude());
            flag_location=1;
            tracker.track("RoomType", "API","RemoteCall", "DirectionsAPI");
            service.runService(this, new LatLng(app.getLatitud(), app.getLongitud()), new LatLng(motel.getLatitud(), motel.getLongitud()));
        }
    }

    @Override
    public void onLocationError() {
        if (pdialog!= null && pdialog.isShowing()) {
            pdialog.cancel();
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // When both GPS and network providers are off the user is asked to enable GPS; otherwise a
        // position is still being obtained and the user is asked to retry.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Util.showShortToast(this, "¡Ups! Ocurrió un error. Verifica que tu GPS esté activado.");
        } else {
            Util.showShortToast(this, "Obteniendo ubicación, por favor vuelva a intentarlo en unos segundos.");
        }
    }

    @Override
    public void onLocationAccept() {
        // The progress dialog stays up until update or onLocationError cancels it. Location
        // updates are stopped and started again so that a fresh fix is delivered.
        pdialog = new ProgressDialog(this);
        pdialog.setMessage("Verificando ubicación ...");
        pdialog.setCancelable(false);
        pdialog.show();
        gpsManagerV3.checkStatusGPS(this);
        gpsManagerV3.stopLocationService();
        gpsManagerV3.startLocationService();
    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        // percentage is the collapse fraction, for example offset -300 with range 300 gives 1.0
        // and shows the compact header, while -150 gives 0.5 and hides it. With a range of 0 the
        // result is NaN, both comparisons are false and nothing changes.
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;

        if (percentage == 1f && isHideToolbarView) {
            toolbarHeaderView.setVisibility(View.VISIBLE);
            isHideToolbarView = !isHideToolbarView;

        } else if (percentage < 1f && !isHideToolbarView) {
            toolbarHeaderView.setVisibility(View.GONE);
            isHideToolbarView = !isHideToolbarView;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // The keys must match the ones onCreate reads on recreation; desdeLoading and
        // manualRunStateService are already 0 once the booking service has been started.
        savedInstanceState.putInt("code", code);
        savedInstanceState.putInt("tipo", tipo);
        savedInstanceState.putInt("desdeLoading", desdeLoading);
        savedInstanceState.putInt("firstTimeRequest", firstTimeRequest);
        savedInstanceState.putInt("manualRunStateService", manualRunStateService);
        savedInstanceState.putString("picked_date", picked_date);
        savedInstanceState.putString("picked_time", picked_time);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDialogDistanceReservaAceptar() {

    }


}
