/*
 * Shows the user's active motel booking and steers the user to the motel until arrival is
 * confirmed, cancelled or the time runs out. onCreate reads the booking and motel from the
 * application's Realm store, fills the price, validity, code and QR views, and wires buttons to
 * call, message, navigate, cancel or confirm arrival. The map draws markers for the user and the
 * motel through reloadRoute, which is reached from onMapReady's load callback, from each
 * GPSManagerV3 location update, and from the Direccion_service notification that carries the route
 * duration. A countdown started in onResume sets flag_timeout when the booking expires, after
 * which the arrival button does nothing. Cancel and arrival confirmations build a Mensaje from
 * application state and pass it to llegueBooking or cancelBooking.
 */
package cl.torvitro.moteles.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.dialog.DialogBooking_cancelarpreguntar;
import cl.torvitro.moteles.dialog.DialogBooking_checkedpreguntar;
import cl.torvitro.moteles.dialog.DialogBooking_distancecheck;
import cl.torvitro.moteles.dialog.DialogBooking_llamar;
import cl.torvitro.moteles.dialog.DialogConfirmationCheck;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Mensaje;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.service.booking.BookingService;
import cl.torvitro.moteles.service.booking.LocationService;
import cl.torvitro.moteles.service.rest.Booking_service;
import cl.torvitro.moteles.service.rest.Direccion_service;
import cl.torvitro.moteles.util.BaseActivityPermissionsDispatcher;
import cl.torvitro.moteles.util.GPSManagerV2;
import cl.torvitro.moteles.util.GPSManagerV3;
import cl.torvitro.moteles.util.QRGenerator;
import cl.torvitro.moteles.util.Util;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Each dialog interface listed here is a callback contract: the dialogs shown by the buttons below
 * call back into the matching on...Aceptar or onConfirmationCheckAccept method of this activity.
 */
public class BookingActivity extends BaseActivity implements
        GPSManagerV3.LocationCallback,
        OnMapReadyCallback,
        Observer,
        DialogBooking_checkedpreguntar.dialogBookingCheckedPreguntar,
        DialogBooking_cancelarpreguntar.dialogBookingCancelarPreguntar,
        DialogBooking_distancecheck.dialogBookingDistanceCheck,
        DialogConfirmationCheck.OnDialogConfirmationCheckListener,
        DialogBooking_llamar.dialogBookingLlamar {

    ///////////////////////////////
    //Atributos
    ///////////////////////////////
    private ImageView crearReserva;
    private Button cancelarReserva;
    private Button llegueReserva;
    private Button contactarWhatsapp;
    private TextView horaprecio;
    private TextView valido;
    private TextView textTimer;
    private TextView codigo;
    private TextView habitacion1;
    private TextView habitacion2;
    private TextView moteltitle;
    private ImageView codigoQR;
    private MapFragment mapFragment;
    private GoogleMap map;
    /**
     * Read in onCreate from saved state or the launching intent and never changed afterwards by
     * this class. With 1, every reloadRoute call sends the active-booking notice; with 0,
     * onMapReady schedules the first route drawing itself.
     */
    private int firstTimeRequest = 1;
    /**
     * Maps each map marker to 0 for the user's position or 1 for the motel; reloadRoute registers
     * both markers here and the info window adapter reads the same map object to choose what to
     * show.
     */
    private HashMap<Marker, Integer> hashtable;
    private Motel motel;
    Marker origen;
    Marker destino;
    private Date updateDate;
    private Direccion_service service;
    private Booking_service booking_service;
    private LinearLayout layout_motel;
    private RelativeLayout layerExpandInfo;
    private ArrayList<Ciudad> ciudades;
    private TextView textView_QR;
    private ImageView btnExpandInfo;
    private ImageView btnNavigate;
    private ImageView imageView_QR;
    /**
     * Stays 0 while the booking countdown runs; onFinish sets it to 1, and from then on the
     * arrival button's click handler skips its whole check.
     */
    private int flag_timeout = 0;
    Location ubicacionActual = null;
    /**
     * Last position used to compute the motel distance. A new Location starts at latitude and
     * longitude 0.0, so the first comparison with the application's position normally differs and
     * forces a first computation.
     */
    Location ubicacionPostGetDistance = new Location("");
    private LinearLayout linearDetalleReserva;
    /**
     * Becomes true after the first camera fit in reloadRoute, so later location updates move the
     * user marker without resetting the user's own zoom or pan.
     */
    private boolean zoom = false;
    public LocationService gpsService;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise the phone-call permission answer.
     */
    protected static final int REQUEST_CALL_PHONE = 0;
    /**
     * Dial URI of the form "tel:+<phone>", set when the call dialog is accepted and read by next()
     * once the permission is granted.
     */
    private String numero;
    private GPSManagerV2 gpsManager;
    private GPSManagerV3 gpsManagerV3;
    /**
     * Keeps a LocationService reference only for components whose class name ends with
     * "BackgroundService"; the reference is cleared when that same service disconnects.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (name.getClassName().endsWith("BackgroundService")) {
                gpsService = ((LocationService.LocationServiceBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (name.getClassName().endsWith("BackgroundService")) {
                gpsService = null;
            }
        }
    };

    ///////////////////////////////
    //Métodos propios del ciclo de vida Activity
    ///////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_v2);
        // On recreation the saved firstTimeRequest wins over the intent extra, so a rotated screen
        // keeps the mode it started in; a first launch requires the intent to carry extras.
        if (savedInstanceState != null) {
            //Recupera estado
            Log.e("RECOVERING","SAVED INSTANCE");
            firstTimeRequest=savedInstanceState.getInt("firstTimeRequest");

        } else {
            getIntent().getExtras();
            firstTimeRequest = getIntent().getExtras().getInt("firstTimeRequest");
        }

        // Keeps the display awake while the booking screen is visible, so the countdown and map
        // stay on view during the trip.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        app = (MotelApplication) this.getApplication();

        crearReserva = (ImageView) findViewById(R.id.button_crear_reserva);
        cancelarReserva = (Button) findViewById(R.id.button_cancelar_reserva);
        llegueReserva = (Button) findViewById(R.id.button_checked_reserva);
        contactarWhatsapp = (Button) findViewById(R.id.button_contactar_reserva);
        service = new Direccion_service();
        // Registering this activity as observer of both services routes their notifications to
        // update(); only the "direccion" key is handled here, the rest goes to the parent class.
        service.addObserver(this);
        booking_service = new Booking_service();
        booking_service.addObserver(this);

        ciudades=app.getCiudades(realm);
        // Copies the active booking's fields into the inherited last_active_booking_* fields; the
        // motel code read here also selects which stored motel the screen shows.
        int motel_id = app.getBooking(realm).getMotelCode();
        last_active_booking_code= app.getBooking(realm).getCode();
        last_active_booking_motel= app.getBooking(realm).getMotelName();
        last_active_booking_waiting= app.getBooking(realm).getBookingWait();
        last_active_booking_motel_code= app.getBooking(realm).getMotelCode();
        last_active_booking_room_type_code= app.getBooking(realm).getRoomTypeCode();

        motel = app.getMotel(realm,motel_id);


        hashtable = new HashMap<Marker, Integer>();
        linearDetalleReserva = (LinearLayout) findViewById(R.id.linearDetalleReserva);
        horaprecio = (TextView) findViewById(R.id.textView_horaprecio);
        valido = (TextView) findViewById(R.id.textView_valido);
        textTimer = (TextView) findViewById(R.id.textView_timer);
        codigo = (TextView) findViewById(R.id.textView_codigo);
        codigoQR = (ImageView) findViewById(R.id.imageView_QR);
        habitacion1 = (TextView) findViewById(R.id.textView_habitacion1);
        habitacion2 = (TextView) findViewById(R.id.textView_habitacion2);
        moteltitle = (TextView) findViewById(R.id.textView_motel);

        mapFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.map));
        // The map arrives asynchronously in onMapReady; until then map is null, which
        // onLocationChange checks before drawing.
        mapFragment.getMapAsync(this);

        btnExpandInfo = (ImageView) findViewById(R.id.btnExpandInfo);
        btnNavigate = (ImageView) findViewById(R.id.btnNavigate);

        layerExpandInfo = (RelativeLayout) findViewById(R.id.layerExpandInfo);

        textView_QR = (TextView) findViewById(R.id.textView_QR);
        // Looks up the same view id as codigoQR, so both fields refer to the one QR image that
        // receives the generated bitmap.
        imageView_QR = (ImageView) findViewById(R.id.imageView_QR);

        // Tapping the header row shows or hides the booking detail block and flips the arrow icon
        // to match.
        layerExpandInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linearDetalleReserva.getVisibility() == LinearLayout.GONE) {
                    btnExpandInfo.setImageResource(R.drawable.icon_arrow_down);
                    linearDetalleReserva.setVisibility(LinearLayout.VISIBLE);
                } else {
                    btnExpandInfo.setImageResource(R.drawable.icon_arrow_up);
                    linearDetalleReserva.setVisibility(LinearLayout.GONE);
                }
            }
        });

        // Toggles the QR image and swaps the label between its show and hide texts.
        textView_QR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageView_QR.getVisibility() == LinearLayout.GONE) {
                    imageView_QR.setVisibility(LinearLayout.VISIBLE);
                    textView_QR.setText("Ocultar Código QR");
                } else {
                    imageView_QR.setVisibility(LinearLayout.GONE);
                    textView_QR.setText("Mostrar Código QR");
                }
            }
        });

        // Tapping the booking code toggles the same detail block as the header row.
        codigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linearDetalleReserva.getVisibility() == LinearLayout.GONE) {
                    btnExpandInfo.setImageResource(R.drawable.icon_arrow_up);
                    linearDetalleReserva.setVisibility(LinearLayout.VISIBLE);
                } else {
                    btnExpandInfo.setImageResource(R.drawable.icon_arrow_down);
                    linearDetalleReserva.setVisibility(LinearLayout.GONE);
                }
            }
        });

        btnNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "";
                try {
                    // Builds a geo URI centred on the motel with a labelled query, such as
                    // "geo:<lat>,<lng>?q=<lat>,<lng> (<name>)", so a maps application can open a
                    // pin on the motel.
                    uri = String.format(Locale.ENGLISH, "geo:" + motel.getLatitud() + "," + motel.getLongitud() + "?q=" + motel.getLatitud() + "," + motel.getLongitud() + " (" + motel.getName() + ")");
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    try {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        startActivity(intent);
                    } catch (ActivityNotFoundException innerEx) {
                    }
                }
            }
        });


        moteltitle.setText(motel.getAddress());
        setTitle(app.getBooking(realm).getMotelName());
        habitacion1.setText(app.getBooking(realm).getRoomTypeName());
        habitacion2.setText(Html.fromHtml("Habitación: <font color='#D01E4B'>" + app.getBooking(realm).getRoomTypeName() + "</font>"));
        codigo.setText(app.getBooking(realm).getCode());
        Bitmap bitmap = QRGenerator.generateQR(codigo.getText().toString());
        codigoQR.setImageBitmap(bitmap);

        // Picks the wording of the booked period: "noche" by default, "amanecida" when the country
        // code is 1, and "<hours> hrs" whenever the booking has positive hours, so a 3-hour
        // booking reads "por 3 hrs".
        String tiempo = "noche";
        if(country.getCode()==1){
            tiempo="amanecida";
        }
        // Formats the price as currency with the Chilean Spanish locale, whatever the device
        // locale is.
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(new Locale("es", "CL"));
        if (app.getBooking(realm).getHours() > 0) {
            tiempo = app.getBooking(realm).getHours() + " hrs";
        }
        String precio = numberFormat.format(app.getBooking(realm).getPrice());
        horaprecio.setText(Html.fromHtml("Precio: <font color='#D01E4B'>" + precio + "</font>" + " por " + tiempo));

        // Expects getValidThru to hold a date and a time separated by a space, with
        // colon-separated time parts; for a second token of "23:45:00" the label shows "23:45
        // hrs.". A value without a space or a colon makes the array index throw.
        String[] valid = app.getBooking(realm).getValidThru().split(" ")[1].split(":");

        valido.setText(Html.fromHtml("Válido hasta: <font color='#D01E4B'>" + valid[0] + ":" + valid[1] + " hrs.</font>"));

        crearReserva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FragmentManager ft = getSupportFragmentManager();

                // The call dialog receives the motel's booking phone; when accepted it calls back
                // onDialogBookingLlamarAceptar with that number.
                dialog = DialogBooking_llamar.newInstance("MotelNow", motel.getBookingPhone());
                dialog.show(ft, "info");
            }
        });

        contactarWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    tracker.track("Bookings", "Whatsapp", motel.getName());
                    // Opens a WhatsApp chat with the phone taken from the application parameter
                    // "WhatsappPhone" and a prefilled text naming the booking code and the motel.
                    // Any exception, including a missing app to handle the link, is recorded to
                    // Crashlytics and reported with a toast.
                    Intent i =
                            new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + app.getParameterString("WhatsappPhone") + "&text=Hola, tengo la reserva con código " + app.getBooking(realm).getCode() + " en " + motel.getName()));
                    startActivity(i);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Toast.makeText(BookingActivity.this, "No tienes instalado Whatsapp para esta acción", Toast.LENGTH_LONG).show();
                }
            }
        });

        cancelarReserva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mensaje = "¿Cancelar tu reserva en " + app.getBooking(realm).getMotelName() + "?";
                final FragmentManager ft = getSupportFragmentManager();
                // Asks before cancelling; only the dialog's accept button reaches
                // onDialogBookingCancelarPreguntarAceptar.
                dialog = DialogBooking_cancelarpreguntar.newInstance(mensaje);
                dialog.show(ft, "info");
            }
        });

        llegueReserva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any dialog still held in the dialog field so the distance or confirmation
                // dialog does not stack on top of it.
                if (dialog!=null){
                    dialog.dismiss();
                }
                if(flag_timeout == 0) {
                    // Recalcula la distancia al motel si la ubicación cambió
                    if((ubicacionPostGetDistance.getLatitude()!=app.getLatitud())||(ubicacionPostGetDistance.getLongitude()!=app.getLongitud())){
                        Log.e("CALCULO DISTANCE","OK");
                        // Stores the new position before computing, so the next click, or the info
                        // window's identical check, skips the recomputation until the
                        // application's position moves again.
                        ubicacionActual = new Location("");
                        ubicacionActual.setLatitude(app.getLatitud());
                        ubicacionActual.setLongitude(app.getLongitud());
                        ubicacionPostGetDistance = ubicacionActual;

                        Location motelLocat = new Location("m");
                        motelLocat.setLongitude(motel.getLongitud());
                        motelLocat.setLatitude(motel.getLatitud());

                        // The distance is written to the motel inside a Realm transaction, which
                        // Realm requires for changes to a stored object; the info window reads the
                        // same value.
                        realm.beginTransaction();
                        motel.setDistance(Util.getDistance(ubicacionActual,motelLocat));
                        realm.commitTransaction();
                    }

                    //Compruebo si está fuera de la zona de confirmación
                    double checkInDistance=Double.parseDouble(app.getParameterString("CheckInDistance"));
                    double distanceOut=motel.getDistance();
                    final FragmentManager ft = getSupportFragmentManager();

                    if (distanceOut>checkInDistance){
                        dialog = DialogBooking_distancecheck.newInstance();
                        dialog.show(ft, "info");
                    } else {
                        // The confirmation dialog is kept in a local variable, so the dialog field
                        // is left as it was; accepting it calls onConfirmationCheckAccept.
                        DialogConfirmationCheck dialog = DialogConfirmationCheck.newInstance(app.getBooking(realm).getCode());
                        dialog.show(getSupportFragmentManager(), "tagConfirmation");
                    }

                }
            }
        });

        // The manager reports back to this activity through onLocationAccept and onLocationChange,
        // and receives the lifecycle calls forwarded from onStart, onResume, onPause and onStop.
        gpsManagerV3 = new GPSManagerV3(getApplicationContext(),this);

        // The location permission flow through BaseActivityPermissionsDispatcher starts only when
        // the manager says a location can be obtained.
        if (gpsManagerV3.canGetLocation()){
            BaseActivityPermissionsDispatcher.showLocationWithCheck(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_booking, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without doing anything; the WhatsApp item repeats the
        // WhatsApp button's behaviour.
        if (id == R.id.action_settings) {
            return true;
        }

        if (id == R.id.action_whatsapp) {
            try {
                tracker.track("Bookings", "Whatsapp", motel.getName());
                Intent i =
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + app.getParameterString("WhatsappPhone") + "&text=Hola, tengo la reserva con código " + app.getBooking(realm).getCode() + " en " + motel.getName()));
                startActivity(i);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Toast.makeText(this, "No tienes instalado Whatsapp para esta acción", Toast.LENGTH_LONG).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The parent class sees every notification first. The argument must be a String key: another
     * type fails the cast, and null fails the equals call.
     */
    @Override
    public void update(Observable obs, Object arg){
        super.update(obs,arg);

        String key = (String) arg;
        if (key.equals("direccion")) {
            Log.e("RELOADROUTE","UPDATE");
            // Passing the notifying observable tells reloadRoute not to request the route again,
            // which stops the request–notify–reload cycle after one round.
            reloadRoute(obs);
        }
    }

    ///////////////////////////////
    //Método MapInfoView
    ///////////////////////////////
    public class InfoWindowsAdapter implements GoogleMap.InfoWindowAdapter{
        /**
         * One view is inflated once and refilled for every marker, so getInfoContents must set
         * each field's visibility on every call rather than rely on earlier values.
         */
        private final View view;
        private HashMap<Marker, Integer> tabla;

        public InfoWindowsAdapter(HashMap<Marker, Integer> tabla){
            view=getLayoutInflater().inflate(R.layout.info_window,null);
            this.tabla=tabla;
        }

        /**
         * Chooses the content from the marker's value in the shared table: 0 shows only "Mi
         * ubicación", any other value shows the motel's name, address with city, distance and
         * route duration.
         */
        @Override
        public View getInfoContents(final Marker marker){
            View parametro=(View)view.findViewById(R.id.layout_parametros_infowindow);
            TextView direccion=(TextView)view.findViewById(R.id.info_direccion_motels);
            TextView nombre=(TextView)view.findViewById(R.id.info_nombre_motel);
            TextView textView_distancia=(TextView)view.findViewById(R.id.textView_map_distancia);
            TextView textView_tiempo=(TextView)view.findViewById(R.id.textView_map_tiempo);

            int currentAppearance=tabla.get(marker);
            if (currentAppearance==0){ //Es la ubicación del usuario
                nombre.setText("Mi ubicación");
                parametro.setVisibility(View.GONE);
                direccion.setVisibility(View.GONE);
            }else{
                parametro.setVisibility(View.VISIBLE);
                direccion.setVisibility(View.VISIBLE);

                nombre.setText(motel.getName());

                // Resolves the motel's locality code to a city name from the list loaded in
                // onCreate.
                Ciudad city = Util.getCiudad(ciudades,motel.getLocality());
                String localidad = city.getName();
                direccion.setText(motel.getAddress()+", "+localidad);

                // Same recompute-on-move step as the arrival button, so opening the motel's info
                // window also refreshes the stored distance.
                if((ubicacionPostGetDistance.getLatitude()!=app.getLatitud())||(ubicacionPostGetDistance.getLongitude()!=app.getLongitud())){
                    Log.e("CALCULO DISTANCE","OK");
                    ubicacionActual = new Location("");
                    ubicacionActual.setLatitude(app.getLatitud());
                    ubicacionActual.setLongitude(app.getLongitud());
                    ubicacionPostGetDistance = ubicacionActual;

                    Location motelLocat = new Location("m");
                    motelLocat.setLongitude(motel.getLongitud());
                    motelLocat.setLatitude(motel.getLatitud());

                    realm.beginTransaction();
                    motel.setDistance(Util.getDistance(ubicacionActual,motelLocat));
                    realm.commitTransaction();
                }
                Float distance = motel.getDistance();

                // Distances above 1000 meters are shown in kilometers with one decimal, so 2360
                // shows "2.4 kms" and 850 shows "850.0 mts"; String.format uses the device's
                // default locale, so the decimal separator may be a comma.
                if(distance>1000){
                    textView_distancia.setText(String.format("%.1f",(distance / 1000)) + " kms");
                }else{
                    textView_distancia.setText(String.format("%.1f",distance) + " mts");
                }

                // Shows the duration from the latest route result held by the direction service.
                textView_tiempo.setText(service.getDuracion());
            }
            return this.view;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    }

    /**
     * The motel marker is created once; the user marker is created once and then only moved, so
     * repeated location updates never add duplicate markers. The map must already be ready when
     * this runs.
     */
    public void reloadRoute(Observable obs){
        Log.d("BookingActivity", "Update MAP");
        Log.e("MOTELPOSITION",firstTimeRequest+" -- "+motel.getLatitud()+ " ::: " +motel.getLongitud());
            if (destino == null) {
                destino = map.addMarker(new MarkerOptions().position(new LatLng(motel.getLatitud(), motel.getLongitud()))
                        .title(motel.getName())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_motel_map)));
            }
            if (origen != null) {
                origen.setPosition(new LatLng(app.getLatitud(), app.getLongitud()));
            } else {
                origen = map.addMarker(new MarkerOptions().position(new LatLng(app.getLatitud(),app.getLongitud()))
                        .title("Mi ubicación")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_location)));
            }
            // Re-registering both markers on every call keeps the info window adapter's table in
            // step with the current marker objects.
            hashtable.put(destino, 1);
            hashtable.put(origen, 0);
        if (!zoom){
            //Zoom Automático
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screen_width = size.x;
            int screen_height = size.y;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(destino.getPosition());
            builder.include(origen.getPosition());

            LatLngBounds bounds = builder.build();
            // The padding is 10% of the shorter screen side, so a 1080 by 1920 screen leaves 108
            // pixels around the two markers.
            int padding = (int) (Math.min(screen_width, screen_height) * 0.10); //10% padding

            Log.e("screen_width",":"+screen_width);
            Log.e("screen_height",":"+screen_height);
            Log.e("padding",":"+padding);

            // Passing explicit screen dimensions lets the bounds update be computed from the
            // screen size alone rather than from the map view's own layout size.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, screen_width, screen_height, padding);
            map.moveCamera(cu);
            zoom =!zoom;
        }

        // The route's duration, for the info window; update("direccion") calls back with obs set.
        if (obs == null) {
            service.runService(this, origen.getPosition(), destino.getPosition());
        }
        // Since firstTimeRequest is never reset here, every reloadRoute call in this mode sends
        // the active-booking notice again, including those from each location update.
        if(firstTimeRequest==1){
            Log.e("Booking Service","NOTIFICAR BOOKING");
            Mensaje mensaje = createMensaje();
            haveActiveBooking(mensaje);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);


        // In mode 0 with a known position, the first drawing waits for the map to finish loading;
        // updateDate also starts the 120-second window used in onLocationChange.
        if(firstTimeRequest==0){
            Log.e("ONMAPREADY",app.getLatitud()+" , "+app.getLongitud());
            if((app.getLatitud()!=null)&&(app.getLongitud()!=null)) {
                Log.e("RELOADROUTE","onMapReady");
                //Ya se posee la ubicación del Usuario

                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() { //Dibuja 1 vez
                        reloadRoute(null);
                    }
                });
                if (firstTimeRequest==0){
                    updateDate = new Date();
                }

            }
        }

        // The adapter receives the same table object that reloadRoute fills, so markers added
        // later are visible to it.
        map.setInfoWindowAdapter(new InfoWindowsAdapter(hashtable));

    }

    /**
     * Bundles the device, credentials, position, price, user, version, current booking and motel
     * into one message for haveActiveBooking; the dialog handlers below build the same fields
     * without the motel.
     */
    public Mensaje createMensaje(){
        Mensaje mensaje = new Mensaje();

        mensaje.device=app.getDevice();
        mensaje.key= app.getKey();
        mensaje.latitud= app.getLatitud();
        mensaje.longitud= app.getLongitud();
        mensaje.precio= app.getPrice();
        mensaje.user= app.getUser_2();
        mensaje.version= app.getVersion();
        mensaje.booking = app.getBooking(realm);
        mensaje.motel = motel;
        return mensaje;
    }

    ///////////////////////////////
    //Métodos heredados de las Interfaces
    ///////////////////////////////
    @Override
    public void onDialogBookingCheckedPreguntarAceptar(){
        dialog.dismiss();
        Mensaje detalle = new Mensaje();

        detalle.device=app.getDevice();
        detalle.key= app.getKey();
        detalle.latitud= app.getLatitud();
        detalle.longitud= app.getLongitud();
        detalle.precio= app.getPrice();
        detalle.user= app.getUser_2();
        detalle.version= app.getVersion();
        detalle.booking = app.getBooking(realm);

        llegueBooking(detalle);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDialogBookingCancelarPreguntarAceptar(){
        tracker.track("Bookings", "BookingCancelled", motel.getName());
        Mensaje detalle = new Mensaje();

        detalle.device=app.getDevice();
        detalle.key= app.getKey();
        detalle.latitud= app.getLatitud();
        detalle.longitud= app.getLongitud();
        detalle.precio= app.getPrice();
        detalle.user= app.getUser_2();
        detalle.version= app.getVersion();
        detalle.booking = app.getBooking(realm);

        cancelBooking(detalle);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onConfirmationCheckAccept() {
        tracker.track("Bookings", "BookingChecked", motel.getName());
        Mensaje detalle = new Mensaje();

        detalle.device=app.getDevice();
        detalle.key= app.getKey();
        detalle.latitud= app.getLatitud();
        detalle.longitud= app.getLongitud();
        detalle.precio= app.getPrice();
        detalle.user= app.getUser_2();
        detalle.version= app.getVersion();
        detalle.booking = app.getBooking(realm);

        llegueBooking(detalle);
        pdialog = new ProgressDialog(this);
        pdialog.setIndeterminate(true);
        pdialog.setCancelable(false);
        pdialog.setMessage("Estamos chequeando tu llegada al motel");
        pdialog.show();
    }

    @Override
    public void onLocationAccept() {
        gpsManagerV3.checkStatusGPS(this);

        gpsManagerV3.stopLocationService();
        gpsManagerV3.startLocationService();
    }

    @Override
    public void onLocationError() {

    }

    @Override
    public void onLocationChange(Location location) {
        if(map!=null) {
            if((location!=null)&&(motel!=null)) {
                Log.e("onLocationChange", location.getLatitude() + "," + location.getLongitude());
                Location motelLocat = new Location("m");
                motelLocat.setLongitude(motel.getLongitud());
                motelLocat.setLatitude(motel.getLatitud());

                app.setLatitud(location.getLatitude());
                app.setLongitud(location.getLongitude());
                Date now = new Date();

                reloadRoute(null);

                // The 120-second window only refreshes updateDate and logs; at 150 seconds since
                // the last stamp the stamp is reset, while at 60 seconds nothing happens.
                if (updateDate != null) {
                    int seconds = (int) ((now.getTime() - updateDate.getTime()) / 1000);
                    if (seconds > 120) {
                        updateDate = new Date();
                        Log.e("RELOADROUTE", "ONLOCATION CHANGE");
                    }
                } else {
                    updateDate = new Date();
                    Log.e("RELOADROUTE", "ONLOCATION CHANGE");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops BookingService and cancels the countdown so no tick writes to views of a destroyed
        // screen.
        super.onDestroy();
        Log.e("onDestroy","Killing BookingService");
        Intent intent = new Intent(this, BookingService.class);
        stopService(intent);
        if (countTimer!=null){
            countTimer.cancel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forwards the lifecycle event so the location manager can attach or release its resources
        // with this screen.
        gpsManagerV3.onStart();
    }

    @Override
    protected void onStop() {
        gpsManagerV3.onStop();

        super.onStop();
    }

    @Override
    protected void onPause() {
        gpsManagerV3.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        gpsManagerV3.onResume();

        if(countTimer!=null){
            countTimer.cancel();
        }
        if(app.getBooking(realm)!=null){
            trackPantalla("Booking", "/bookings/" + app.getBooking(realm).getCode());
            trackPantallaMeta("Booking", "android_bookings");
            // The countdown starts from the booking's timeout in seconds. A tick with 125500 ms
            // left shows "2:05", since 125 seconds are 2 minutes and 5 seconds, padded to two
            // digits.
            countTimer = new CountDownTimer(app.getBooking(realm).getTimeOut()*1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    int seconds = (int) (millisUntilFinished / 1000);
                    int minutes = seconds / 60;
                    seconds = seconds % 60;

                    long millis = (millisUntilFinished) % 1000;
                    textTimer.setText("" + minutes + ":" + String.format("%02d", seconds));

                }

                public void onFinish() {
                    textTimer.setText("00:00");
                    flag_timeout = 1;
                    // Greys the arrival button to match flag_timeout, which already makes its
                    // click do nothing.
                    llegueReserva.setBackgroundResource(R.drawable.boton_gris_sin_curva);
                }
            }.start();
        } else{
            // Without a stored booking, control passes to the inherited processBooking instead of
            // starting a countdown.
            processBooking();
        }

    }

    @Override
    public void onBackPressed() {
        Toast.makeText(this, "Posee una reserva activa", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onDialogDistanceCheckAceptar() {

    }

    @Override
    public void onDialogBookingLlamarAceptar(String phone) {
        // Surrounding spaces are trimmed and a plus sign is prefixed, so " 123 " becomes
        // "tel:+123".
        numero = "tel:+"+phone.trim();
        getPermission();
    }

    /**
     * ACTION_CALL places the call directly, which needs the CALL_PHONE permission; this method is
     * only reached once that permission is held or has just been granted.
     */
    private void next(){
        tracker.track("Booking", "Bookings", "BookingCall", motel.getName());
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(numero)));
    }

    private void getPermission() {
        Log.d("Permission", "Get");
        if (!mayRequestCallPhone()) {
            return;
        }else{
            next();
        }
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it requests the
     * permission, first showing an explanation when the system asks for one, and returns false;
     * the answer then arrives in onRequestPermissionsResult, which calls next() on success.
     */
    private boolean mayRequestCallPhone() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(BookingActivity.this, android.Manifest.permission.CALL_PHONE)) {
            showMessageOKCancel("MotelNow necesita obtener permiso para realizar la llamada.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    ActivityCompat.requestPermissions(BookingActivity.this, new String[]{android.Manifest.permission.CALL_PHONE},
                            REQUEST_CALL_PHONE);
                }
            });
        } else {
            ActivityCompat.requestPermissions(BookingActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the phone-call request is handled here; a denial shows a toast and the call is not
        // placed.
        if (requestCode == REQUEST_CALL_PHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permisos", "Garantizado");
                next();
            } else if (grantResults.length > 1 && (
                    grantResults[0] == PackageManager.PERMISSION_GRANTED ||
                            grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                Log.d("Permisos", "Garantizado");
                next();
            } else {
                Log.d("Permisos", "Denegados");
                Util.showShortToast(BookingActivity.this, "MotelNow no tiene permisos para realizar la llamada.");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The explanation dialog has only an accept button, whose listener sends the permission
     * request.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(BookingActivity.this, R.style.MyDialogTheme)
                .setMessage(message)
                .setTitle("Información")
                .setPositiveButton("Aceptar", okListener)
                .create()
                .show();
    }

    /**
     * Only firstTimeRequest is saved, because onCreate reloads the booking, motel and views from
     * Realm each time the screen is created.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        //Guarda estados
        outState.putInt("firstTimeRequest",firstTimeRequest);

        //Tiene que ser el último paso
        super.onSaveInstanceState(outState);
    }
}
