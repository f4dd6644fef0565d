/*
 * Runs one room booking from request to its end as an Android foreground service that screens both
 * start and bind. Screens send commands over a Messenger to IncomingHandler, which passes them to
 * the Booking_service REST client. The service observes that client, so each reply returns to
 * update() as a string tag. update() stores the booking through the application object in Realm
 * and in SharedPreferences, starts or stops the polling timers, sends MSG_* codes to the
 * registered client Messengers and posts notifications. A separate timer polls for table changes
 * and reloads parameters, motels or room types when their dates move. onCreate must run before any
 * message, onStartCommand fills the state lists and the refresh interval, and a creation reply
 * starts the booking polls.
 */
package cl.torvitro.moteles.service.booking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.BookingActivity;
import cl.torvitro.moteles.activity.SplashActivity;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.database.DBTables;
import cl.torvitro.moteles.objeto.ActiveBooking;
import cl.torvitro.moteles.objeto.Change;
import cl.torvitro.moteles.objeto.Mensaje;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.ParameterItem;
import cl.torvitro.moteles.objeto.Precio;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.service.rest.Booking_service;
import cl.torvitro.moteles.service.rest.Changes_service;
import cl.torvitro.moteles.service.rest.Motel_service;
import cl.torvitro.moteles.service.rest.Parameters_service;
import cl.torvitro.moteles.service.rest.RoomDescriptions_service;
import cl.torvitro.moteles.service.rest.RoomType_service;
import cl.torvitro.moteles.util.Constantes;
import cl.torvitro.moteles.util.GPSManagerV3;
import cl.torvitro.moteles.util.TrackerTool;
import cl.torvitro.moteles.util.Util;

import io.realm.Realm;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementing Observer lets each REST client this service subscribes to call update() with a tag
 * string. LocationCallback lets GPSManagerV3 hand new fixes to onLocationChange.
 */
public class BookingService extends Service implements
        Observer, GPSManagerV3.LocationCallback {
    /*Punteros para cada servicio realizado por el Service*/
    private Changes_service changes_service;
    /**
     * The one booking client shared by the handler, the timers and handleIntent. It is created in
     * onCreate, and the handler cases that check for null rebuild it and observe it again, so
     * replies still reach update().
     */
    private Booking_service service;

    /**
     * Motel of the current booking, set by the create and have-active messages. The "active"
     * branch of update() measures distance to it. The "confirmation" branch replaces it with the
     * motel the server offers, and its stamps flag shapes the offer text.
     */
    private Motel motel;

    private final String TAG = "BookingService";

    /**
     * Reference to this instance for code inside IncomingHandler, where "this" is the handler. It
     * lets the handler register the service as observer of a rebuilt client.
     */
    BookingService mService;

    /**
     * Each Timer owns one background thread: change polling, booking-state polling and location
     * upload. Each is cancelled before a new one is assigned, so an earlier task does not keep
     * running beside the new one.
     */
    private Timer timerChange;
    private Timer timerBookingState;
    private Timer timeBookingUpdateLocation;

    private GPSManagerV3 gpsManager;
    /**
     * Newest fix from GPSManagerV3, or null until the first callback. The location timer and the
     * distance check read it and catch the exception that a missing fix causes.
     */
    private Location lastLocation;
    private Location lastLocationChanged;

    Realm realm;
    private MotelApplication app;
    private TrackerTool tracker;

    /**
     * These are copied from the application in onCreate and read again on each onStartCommand. api
     * and accountApi both come from getApi(). booking_type is overwritten by every create message.
     */
    private String api;
    private String accountApi;
    private String key;
    private String user;
    private String device;
    private String booking_type;

    private String name, phone;

    /**
     * Interval in seconds between change checks. It is parsed with Integer.parseInt in
     * onStartCommand, so a non-numeric parameter throws NumberFormatException out of that method.
     * It stays 0 until then.
     */
    private int ChangeRefreshInterval;
    /**
     * Channel for the foreground notification only. The alert methods post to a different channel
     * id, which app.createChannelIfNeeded() sets up.
     */
    public String channel_id = "canal_motelnow_booking";

    /**
     * Channels exist only from Android 8.0 (API 26); on older versions NotificationCompat ignores
     * the channel id. Creating a channel whose id already exists does not add a second one; the
     * platform only updates its name and description.
     */
    private void createChannelIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channel_id, "Servicio de conexión MotelNow", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Este canal esta destinado a sostener una conexión con los servidores de MotelNow");
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Whitespace-only text counts as blank because of trim(), so ("", "Esperando pago de la
     * Reserva") keeps that text and gets the default title. Each call builds a new notification
     * and hands it to startForeground, which replaces the one shown before.
     */
    private void showForegroundNotification(String contentTitle, String contentText) {
        if(contentTitle.trim().equals("")) {
            contentTitle = "MotelNow";
        }
        if(contentText.trim().equals("")) {
            contentText = "Esperando actualización de la Reserva";
        }
        createChannelIfNeeded();
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channel_id);
        // The 128x128 large icon is decoded and scaled on every call, with filtering off.
        // PRIORITY_MAX only matters below Android 8.0; from 8.0 on, the channel's
        // IMPORTANCE_DEFAULT decides how the notification is shown.
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX);
        Notification notification = notificationBuilder.build();
        Log.e("showForegroundNotification",contentText);
        // Id 99999 differs from NOTIFICATION_MOTELNOW (1), so the ongoing notice and the alerts
        // posted by notify and notify_active appear side by side. stopForeground(true) removes
        // this one.
        startForeground(99999, notification);
    }

    @Override
    public void onLocationError() {

    }

    @Override
    public void onLocationChange(Location lastLocation) {
        Log.e(TAG, "Location changed");
        Log.e(TAG, "Latitud " + lastLocation.getLatitude());
        Log.e(TAG, "Longitud " + lastLocation.getLongitude());
        this.lastLocation = lastLocation;
        Log.e(TAG, ":" + getLatitude());
    }

    @Override
    public void onCreate() {
        Log.d(TAG,"onCreate");
        mService = this;
        // Screens bind the service before they start it and send their messages at once, so what
        // the handler and update() use is set here rather than in onStartCommand.
        app = ((MotelApplication) getApplication());
        tracker = new TrackerTool(app);
        api = app.getApi();
        accountApi = app.getApi();
        key = app.getKey();
        user = app.getUser_2();
        device = app.getDevice();
        realm = Realm.getDefaultInstance();
        gpsManager = new GPSManagerV3(getApplicationContext(), this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service = new Booking_service();
        // Registering here means every reply from this client, whatever the case, comes back to
        // update() as a String tag.
        service.addObserver(this);
    }

    /**
     * Handler para recibir mensajes desde el cliente
     */
    class IncomingHandler extends Handler {
        /**
         * The no-argument Handler binds to the Looper of the thread that builds mMessenger during
         * construction, so messages run one at a time on the main thread. Most cases read a
         * serialized Mensaje under the key "mensaje" from the message's data Bundle.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Missing string extras default to "" and missing ints to 0. Unlike
                // MSG_CREATE_BOOKING, this path takes booking_type from the app, as the screen set
                // it before sending (onStartCommand reads it the same way), takes the motel code
                // from mensaje.motel and sends an empty name.
                case MSG_CREATE_SCHEDULED_BOOKING:
                    //Verificar si tiene filtro de sellos
                    Mensaje mensaje = (Mensaje) msg.getData().getSerializable("mensaje");
                    booking_type = app.getBookingType();
                    int withStamps = msg.getData().getInt("withStamps");
                    String perfil_phone = msg.getData().getString("perfil_phone", "");
                    String perfil_email = msg.getData().getString("perfil_email", "");
                    String booking_time = msg.getData().getString("booking_time", "");
                    int anonymous = msg.getData().getInt("anonymous", 0);
                    msg.getData().getInt("manualRunStateService", 0);
                    Log.e(TAG, "Create Booking Scheduled");
                    Log.e(TAG, "key received");
                    // The motel is kept for the later distance check and confirmation text. The
                    // server code of the booking arrives only in the reply, which update() stores.
                    motel = mensaje.motel;
                    // The booking client comes from onCreate, as messages can arrive before
                    // onStartCommand. The service observes it, so replies come back through
                    // update().
                    if(service==null) {
                        service = new Booking_service();
                        service.addObserver(mService);
                    }
                    // The request runs asynchronously. update() handles the creation tags by
                    // storing the booking, telling clients MSG_SEND_BOOKING and, except for a
                    // scheduled booking, starting the polls. The fourth from last argument is the
                    // empty name.
                    service.AddBooking(accountApi, mensaje.motel.getCode(),
                            mensaje.precio.getRoomType(), mensaje.precio.getCode(),
                            mensaje.precio.getHours(), mensaje.precio.getPrice(),
                            booking_type, mensaje.device, mensaje.version,
                            mensaje.latitud, mensaje.longitud, mensaje.key,
                            mensaje.user, perfil_phone, perfil_email, withStamps, anonymous, booking_time, "", mensaje.precio.getPaymentMethod(), mensaje.precio.getPaymentMode(), mensaje.precio.getPaymentFlow());
                    break;
                // Every field here comes from the Bundle, including the name and the three payment
                // fields. The motel code comes from the chosen price rather than from
                // mensaje.motel. booking_type from the Bundle overrides the value onStartCommand
                // read from the app.
                case MSG_CREATE_BOOKING:
                   Mensaje message = (Mensaje) msg.getData().getSerializable("mensaje");

                    String userPhone = msg.getData().getString("perfil_phone", "");
                    String useEmail = msg.getData().getString("perfil_email", "");
                    String username = msg.getData().getString("perfil_name", "");
                    String paymentMethod = msg.getData().getString("payment_method", "");
                    String paymentMode = msg.getData().getString("payment_mode", "");
                    String paymentFlow = msg.getData().getString("payment_flow", "");
                    booking_type = msg.getData().getString("booking_type", "");
                    String booking_time2 = msg.getData().getString("booking_time", "");

                    int withStamps1 = msg.getData().getInt("withStamps");
                    int anonymous1 = msg.getData().getInt("anonymous", 0);
                    msg.getData().getInt("manualRunStateService", 0);

                    Log.e(TAG, "Create Booking");
                    Log.e(TAG, "key received");
                    if(service==null) {
                        service = new Booking_service();
                        service.addObserver(mService);
                    }
                    motel = message.motel;

                    // app is normally set in onCreate. The null check only matters if this case
                    // runs on an instance where it was not.
                    if(app==null) {
                        app = (MotelApplication) getApplication();
                    }
                    service.AddBooking(accountApi, message.precio.getMotel(),
                            message.precio.getRoomType(),
                            message.precio.getCode(),
                            message.precio.getHours(),
                            message.precio.getPrice(),
                            booking_type,
                            message.device, message.version,
                            message.latitud, message.longitud,
                            message.key, message.user, userPhone,
                            useEmail, withStamps1, anonymous1, booking_time2, username, paymentMethod, paymentMode, paymentFlow);
                    break;
                // The stored booking is cleared at once, without waiting for the reply. The state
                // timer keeps the booking code it captured, so polling goes on until the server
                // reports a cancelled state and update() stops the service.
                case MSG_CANCEL_BOOKING:
                    Mensaje message2 = (Mensaje) msg.getData().getSerializable("mensaje");
                    Log.e(TAG, "Cancel Booking");
                    if(service==null) {
                        service = new Booking_service();
                        service.addObserver(mService);
                    }
                    // The fourth argument is 0 for plain state changes. The redirect cases pass 1
                    // when they cancel.
                    service.changeBookingState(api,
                            message2.booking.getBooking(),
                            "cancelled", 0, message2.key, message2.user, message2.device);
                    //Borrar solicitud de reserva
                    app.setBooking(realm, null);
                    break;
                // Asks the server to mark the booking as checked. The state poll then sees
                // "checked", clears the booking and tells clients MSG_CHECKED_BOOKING.
                case MSG_CHECKED_BOOKING:
                    Mensaje message3 = (Mensaje) msg.getData().getSerializable("mensaje");
                    Log.e(TAG, "Checked Booking");
                    service.changeBookingState(api,
                            message3.booking.getBooking(),
                            "checked", 0, message3.key, message3.user, message3.device);
                    break;
                // Declines the alternative offered in the "confirmation" state. The poll then
                // reports "rejected_confirmation" and the service stops.
                case MSG_CANCELCONF_BOOKING:
                    Mensaje message5 = (Mensaje) msg.getData().getSerializable("mensaje");
                    Log.e(TAG, "Cancel Confirmation Booking");
                    service.changeBookingState(api,
                            message5.booking.getBooking(),
                            "rejected_confirmation", 0, message5.key, message5.user, message5.device);
                    break;
                // Does the same as MSG_ACCEPT_BOOKING when cambio_motel is 1: it cancels with flag
                // 1 and clears the stored booking.
                case MSG_ACCEPT_MOTEL_REDIRECT:
                    Mensaje message6 = (Mensaje) msg.getData().getSerializable("mensaje");
                    Log.e(TAG, "Accept Booking");
                    Log.e("cambio_motel", ":" + message6.cambio_motel);
                    //Borrar solicitud de reserva
                    service.changeBookingState(api,
                            message6.booking.getBooking(),
                            "cancelled", 1, message6.key, message6.user, message6.device);
                    app.setBooking(realm, null);
                    break;
                case MSG_ACCEPT_BOOKING:
                    Mensaje message7 = (Mensaje) msg.getData().getSerializable("mensaje");
                    Log.e(TAG, "Accept Booking");
                    Log.e("cambio_motel", ":" + message7.cambio_motel);

                    // cambio_motel comes from the "confirmation" branch of update(), which sets it
                    // to 1 when the offered motel differs from the stored booking's motel.
                    // Accepting another motel cancels this booking with flag 1. Accepting the same
                    // motel moves it to "active".
                    if (message7.cambio_motel == 1) {
                        //Borrar solicitud de reserva
                        service.changeBookingState(api,
                                message7.booking.getBooking(),
                                "cancelled", 1, message7.key, message7.user, message7.device);
                        app.setBooking(realm, null);
                    } else {
                        service.changeBookingState(api,
                                message7.booking.getBooking(),
                                "active", 0, message7.key, message7.user, message7.device);
                    }

                    break;
                // Only registered Messengers receive replies. There is no duplicate check, so a
                // client that registers twice gets every broadcast twice.
                case MSG_REGISTER_CLIENT:
                    mClients.add(msg.replyTo);
                    Log.d(TAG, "Register Client");
                    break;
                case MSG_UNREGISTER_CLIENT:
                    // ArrayList.remove(Object) removes the first equal entry. Two Messengers are
                    // equal when they wrap the same binder.
                    mClients.remove(msg.replyTo);
                    Log.d(TAG, "Inregister Client " + mClients.size());
                    break;
                // Used when a booking already exists, for example after the app reopens. The
                // "active_booking" tag matches the branch of update() that starts both polls for
                // the stored booking.
                case MSG_HAVE_ACTIVE_BOOKING:
                    Mensaje message9 = (Mensaje) msg.getData().getSerializable("mensaje");
                    Log.e(TAG, "Have active booking");
                    motel = message9.motel;
                    service.notificar("active_booking");
                    break;
                // Attaches name and email to the booking. The "register" and "register_error"
                // branches of update() show the matching toast.
                case MSG_REGISTER:
                    Mensaje message10 = (Mensaje) msg.getData().getSerializable("mensaje");
                    Log.e(TAG, "Register user");

                    service.addUserInfoBooking(api,
                            message10.booking.getBooking(),
                            message10.name, message10.email, message10.key, message10.user, message10.device);
                    break;
                // Codes with no case fall through to Handler.handleMessage, which does nothing.
                // That includes the codes this service only sends to clients.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Called on every onStartCommand. Each call creates a new Changes_service observed by this
     * service; its "changes" reply reaches cargarCambios only for express bookings.
     */
    public void runServiceChange() {
        Log.e(TAG, "runServiceChange");
        changes_service = new Changes_service();
        changes_service.addObserver(this);

        // The first check runs after 60000 ms (60 s), then every ChangeRefreshInterval seconds.
        // For example, 30 gives 30000 ms. Timer requires a period greater than 0. A start that
        // runs again replaces the earlier timer.
        if (timerChange != null)
            timerChange.cancel();
        timerChange = new Timer();
        timerChange.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the main thread.
                changes_service.GetChangesLoop(api, device, key, user);
            }

        }, 60000, ChangeRefreshInterval * 1000);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e(TAG, "Stop Foreground True");
            stopForeground(true);
            stopSelf();
        }

        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_MOTELNOW);
        }
        if (timerBookingState != null)
            timerBookingState.cancel();
        if (timerChange != null)
            timerChange.cancel();
        if (timeBookingUpdateLocation != null)
            timeBookingUpdateLocation.cancel();

        Log.e("onDestroy", "stopLocationService");
        if(gpsManager!=null)
            gpsManager.stopLocationService();
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Intent is null if service restarted after its process has been killed
        mService = this;
        if (intent == null) {
            Log.d(TAG, "Intent NULL");
            stopSelf();
            return START_NOT_STICKY;
        }
        // Read again on each start, so values the app changed after onCreate are used by the next
        // requests and timers.
        api = app.getApi();
        accountApi = app.getApi();
        key = app.getKey();
        user = app.getUser_2();
        device = app.getDevice();
        booking_type = app.getBookingType();

        Log.e("VAL_booking_type", "starcommand: " + booking_type);
        ChangeRefreshInterval = Integer.parseInt(app.getParameterString("ChangeRefreshInterval"));
        //Agregar parametros de conversion y reversal

        conversionStates.add("active");

        // Both lists are appended on every start, so repeated starts add duplicate entries. The
        // indexOf checks in update() still work with them. "active" counts as a conversion; the
        // five states listed here count as reversals.
        reversalStates.add("rejected");
        reversalStates.add("cancelled_immediately");
        reversalStates.add("cancelled");
        reversalStates.add("cancelled_by_office");
        reversalStates.add("cancelled_after_timeout");

        // The GPS manager and booking client come from onCreate, and each timer is made where it is
        // scheduled: a booking created before this start may already be polling with them.
        Log.e("BOOKINGSERVICE", "STARTING SERVICE");

        // The foreground text is chosen from the stored booking. A payment mode of "" or the
        // literal string "null" means no online payment. States and modes not listed here get the
        // default text.
        if (app.getBooking(realm) != null) {
            // Examples: state "pending" with mode "" shows the waiting text; "pending" with "pay"
            // shows the payment text; "active" with "null" shows the accepted text; "active" with
            // "pay" falls to the default. A null state or mode gives the error text.
            String booking_state = app.getBooking(realm).getState();
            app.getBooking(realm).getBookingType();
            String booking_payment_mode = app.getBooking(realm).getPaymentMode();
            if(booking_state!=null&&booking_payment_mode!=null) {
                if (  //Verifica si hay reserva activa presencial pendiente
                        "pending".equals(booking_state) &&  //Si el estado es pendiente
                                (booking_payment_mode.equals("") || booking_payment_mode.equals("null"))  //Si no tiene cobranza
                ) {

                    this.showForegroundNotification("", "Esperando actualización de la Reserva");

                } else if (  //Verifica si hay reserva activa con pago online
                        "pending".equals(booking_state) &&  //Si el estado es pendiente
                                booking_payment_mode.equals("pay"))   //Iniciar con pago online
                {
                    this.showForegroundNotification("", "Esperando pago de la Reserva");
                } else if (  //Verifica si hay reserva activa presencial confirmada
                        "active".equals(booking_state) &&   //Si el estado es activa
                                (booking_payment_mode.equals("") || booking_payment_mode.equals("null"))  //Si no tiene cobranza
                ) {
                    this.showForegroundNotification("Reserva aceptada", "Tu reserva está confirmada. Te están esperando, tienes 30 minutos para llegar");
                } else {
                    // startForegroundService must always be followed by startForeground.
                    this.showForegroundNotification("", "Esperando actualización de la Reserva");
                }
            } else {
                this.showForegroundNotification("", "Error al obtener datos de reserva");
            }
        } else {
            this.showForegroundNotification("", "Esperando actualización de la Reserva");
        }

        //Cambios
        runServiceChange();
        // handleIntent runs after the foreground notification is posted, so a shutdown intent
        // still starts foreground first.
        handleIntent(intent);
        return START_STICKY;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d(TAG, "onTaskRemoved");
    }


    @Override
    public IBinder onBind(Intent arg0) {
        Log.d(TAG, "onBind");
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");

        stopForeground(true);
        stopSelf();
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        return super.onUnbind(intent);
    }

    /**
     * The "manualRunStateService" extra, when 1, restarts the polls for the stored booking. With
     * ACTION_SHUTDOWN and a stored booking, the service requests cancellation and sets
     * closeService, so the "update" reply stops it. Without a stored booking it stops at once.
     */
    private void handleIntent(Intent intent) {
        manualRunStateService = intent.getIntExtra("manualRunStateService",0);
        Log.e(TAG,"B:"+manualRunStateService);
        String action = intent.getAction();
        if (Intent.ACTION_SHUTDOWN.equals(action)) {
            Log.d(TAG, "ACTION_SHUTDOWN");
            //Cancelar solicitud
            if (app.getBooking(realm) != null) {
                Log.d(TAG, "Cancel Booking");
                closeService = true;
                service.changeBookingState(api,
                        app.getBooking(realm).getBooking(), "cancelled", 0, key, user, device);
            } else {
                stopSelf();
            }
        }
        if(this.manualRunStateService==1){
            this.manualRunStateService();
        }
    }

    /**
     * Set only by the shutdown path and never reset. The "update" and "update_and_redirect"
     * branches of update() read it to call stopSelf.
     */
    private boolean closeService = false;


    /**
     * Manejador que maneja conexiones de otras actividades y fragmentos
     */
    private ArrayList<String> conversionStates = new ArrayList<>();
    /**
     * conversionStates and reversalStates are filled in onStartCommand. mClients holds the reply
     * Messengers of registered screens, and each broadcast loop removes the ones that have died.
     */
    private ArrayList<String> reversalStates = new ArrayList<>();
    private ArrayList<Messenger> mClients = new ArrayList<Messenger>();

    /**
     * Never changed in the shown code, so every outgoing message carries 0 in arg1.
     */
    private int mValue = 0;
    /**
     * These codes are the protocol shared with the screens, so changing a value means changing
     * them too. 7 (MSG_CHECKED_BOOKING) goes both ways: screens send it to request check-in, and
     * the service sends it when the state becomes checked.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_CREATE_BOOKING = 4;
    public static final int MSG_CANCEL_BOOKING = 5;
    public static final int MSG_SEND_BOOKING = 6;
    public static final int MSG_CHECKED_BOOKING = 7;
    public static final int MSG_RJT_BOOKING = 8;
    public static final int MSG_ACTIVE_BOOKING = 9;
    public static final int MSG_OVERDUE_BOOKING = 10;
    public static final int MSG_CANCELLED_BY_OFFICE_BOOKING = 11;
    public static final int MSG_CHECKED_BY_OFFICE_BOOKING = 12;
    public static final int MSG_ACCEPT_BOOKING = 13;
    public static final int MSG_CANCELCONF_BOOKING = 14;
    public static final int MSG_CONFIRMATION_BOOKING = 15;
    public static final int MSG_REJECTED_CONFIRMATION_BOOKING = 16;
    public static final int MSG_TIMEOUT_BOOKING = 17;
    public static final int MSG_CANCELLED_BOOKING = 18;
    public static final int MSG_P_BOOKING = 20;
    public static final int MSG_CHANGES = 21;
    public static final int MSG_RESULT_ERROR = 22;
    public static final int MSG_REGISTER = 23;
    public static final int MSG_HAVE_ACTIVE_BOOKING = 24;
    public static final int MSG_ACCEPT_CONFIRMATION_MOTEL_REDIRECT = 25;
    public static final int MSG_ACCEPT_MOTEL_REDIRECT = 26;
    public static final int MSG_ACTIVE_BOOKING_DIRECT = 27;
    public static final int MSG_CHECKED_AFTER_TIMEOUT = 28;
    public static final int MSG_CANCELLED_AFTER_TIMEOUT = 29;
    public static final int MSG_CREATE_SCHEDULED_BOOKING = 30;
    public static final int MSG_AFTER_BOOKING_SCHEDULED = 31;

    /**
     * Handler donde esta definido que hacer al recibir mensajes a traves de los clientes
     */
    final Messenger mMessenger = new Messenger(new BookingService.IncomingHandler());

    /**
     * Creación de Notificaciones
     **/
    private static final int NOTIFICATION_MOTELNOW = 1;
    /**
     * Assigned in onCreate. The alerts post under NOTIFICATION_MOTELNOW with it, and stopService
     * and onDestroy cancel that id.
     */
    private NotificationManager notificationManager;
    /**
     * Variable que define si existe una reserva activa o no en el sistema
     */
    private boolean activeBooking = false;
    private Integer activeTrackSended = 0, timeoutTrackSended = 0;
    /**
     * Static, so the flags last across instances of the service in one process. The creation
     * replies and manualRunStateService reset them, and each reminder then fires at most once for
     * a booking.
     */
    public static boolean distanceNotify = false;
    public static boolean fiveTimeNotify = false;
    public static boolean fiveTeenTimeNotify = false;

    /**
     * Copied from the last start intent in handleIntent; a value of 1 triggers
     * manualRunStateService().
     */
    private int manualRunStateService = 0;

    /**
     * Ejecucion de tareas o servicio
     */
    private void runService() {

        // Every caller sets activeBooking to false first, so state polling starts at the 2 s rate
        // and the location upload starts with it. Each start method cancels its own earlier timer.
        Log.d(TAG, "Run Service " + String.valueOf(activeBooking));
        startStateBookingService();
        startUpdateBookingLocationService();
    }

    /**
     * Paraliza los servicios
     */

    public void stopService() {
        // Terminal states call this. On Android 8.0 and later, stopUpdateBookingLocationService
        // also leaves foreground and calls stopSelf. cancelAll removes every alert posted before
        // it, so the branches that show an alert post it after this call.
        Log.d(TAG, "Stop Service " + String.valueOf(activeBooking));
        stopStateBookingService();
        stopUpdateBookingLocationService();
        gpsManager.pauseLocationService();
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_MOTELNOW);
            notificationManager.cancelAll();
        }
    }

    /**
     * Inicia Servicio que consulta estado de reserva
     */
    private void startStateBookingService() {
        // The booking code is read once and captured by the task, so clearing the stored booking
        // does not stop the poll; only stopStateBookingService does. The first poll runs at once,
        // then every 10 s for an active booking and every 2 s otherwise. In the non-active branch,
        // a missing stored booking throws into the empty catch and no timer is made.
        Log.e(TAG, "Start State Booking Service ");
        stopStateBookingService();

        int booking_code = 0;
        if (activeBooking) {
            booking_code = app.getBooking(realm).getBooking();
            timerBookingState = new Timer();
            final int booking_code2 = booking_code;
            timerBookingState.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // An uncaught exception in a TimerTask kills the Timer's thread and ends
                        // all later runs. Catching it keeps the poll alive.
                        service.GetBookingState(accountApi, booking_code2, key, user, device);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "Booking NULL");
                    }
                }
            }, 0, 10 * 1000);
        } else {
            try {
                booking_code = app.getBooking(realm).getBooking();
                timerBookingState = new Timer();
                final int booking_code2 = booking_code;
                timerBookingState.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            service.GetBookingState(accountApi, booking_code2, key, user, device);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "Booking NULL");
                        }
                    }
                }, 0, 2 * 1000);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Detiene Servicio que consulta estado de reserva
     */
    private void stopStateBookingService() {
        // On Android 8.0 and later this only logs; the foreground state ends in
        // stopUpdateBookingLocationService.
        Log.e(TAG, "Stop State Booking Service ");
        if (timerBookingState != null)
            timerBookingState.cancel();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e(TAG, "stopStateBookingService Stop Foreground");
        }

    }

    /**
     * Inicia Servicio que actualiza constantemente la posición de la reserva
     */
    private void startUpdateBookingLocationService() {
        Log.e("Service", "Run Update Booking Location Service ");

        // GPS starts even when there is no stored booking. In that case the next step throws into
        // the empty catch and no upload timer is made.
        gpsManager.startLocationService();
        //Actualizar posicion reserva
        try {
            // The booking code is captured once. A new booking needs this method to run again,
            // which runService() does, and the earlier booking's timer stops.
            final int activeBookingCode = app.getBooking(realm).getBooking();
            if (timeBookingUpdateLocation != null)
                timeBookingUpdateLocation.cancel();
            timeBookingUpdateLocation = new Timer();
            timeBookingUpdateLocation.schedule(new TimerTask() {
                @Override
                public void run() {

                    // Before the first fix, lastLocation is null and the exception is caught, so
                    // that tick sends nothing and the next try comes 10 s later.
                    try {
                        Log.e("BookingServiceX", "lat:" + lastLocation.getLatitude());
                        Log.e("BookingServiceX", "long:" + lastLocation.getLongitude());
                        Log.e("BookingServiceX", "code:" + activeBookingCode);
                        lastLocationChanged = lastLocation;
                        service.UpdateBookingLocation(api,
                                activeBookingCode,
                                lastLocation.getLatitude(), lastLocation.getLongitude(),
                                key, user, device);
                    } catch (Exception e) {
                        Log.d(TAG, "Location NULL");
                    }

                }
            }, 0, 10 * 1000);
        } catch (Exception e) {

        }
    }

    /**
     * Detiene Servicio que actualiza constantemente la posición de la reserva
     */
    private void stopUpdateBookingLocationService() {
        // On Android 8.0 and later, stopping the location upload also ends the foreground state
        // and requests the service stop.
        Log.e("Service", "Stop Update Booking Location Service ");
        if (timeBookingUpdateLocation != null)
            timeBookingUpdateLocation.cancel();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e(TAG, "Stop Foreground");
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Repeats what a creation reply does, except storing the booking: it clears the reminder
     * flags, tells each client MSG_SEND_BOOKING and restarts both polls at the non-active rate for
     * the booking already stored.
     */
    public void manualRunStateService() {
        distanceNotify = false;
        fiveTimeNotify = false;
        fiveTeenTimeNotify = false;

        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                Message msg = Message.obtain(null, MSG_SEND_BOOKING, mValue, 0);
                mClients.get(i).send(msg);
            } catch (RemoteException e) {
                // The client is dead.  Remove it from the list;
                // we are going through the list from back to front
                // so this is safe to do inside the loop.
                mClients.remove(i);
            }
        }

        activeBooking = false;
        runService();
    }

    /**
     * Método que es llamado al recibir un update desde algún servicio
     *
     * @param arg  String que indica el tipo de servicio modificado
     * @param data Respuesta java casteada desde string del servicio
     */
    @Override
    public void update(Observable arg, Object data) {
        // The preferences file is named after the package and holds cached booking codes, tracking
        // flags and the isVisible flag. data is always cast to a String tag, and arg is the
        // notifying client, cast to its type only in the branches that need it.
        SharedPreferences exposed_preferences = getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = exposed_preferences.edit();

        String type_of_response = (String) data;

        String country_code = "cl";

        Log.e(TAG, "recibio notificar " + "booking" + " : " + type_of_response);

        // A stored country_code of 2 gives "cl". Any other value, including the default 0 when the
        // key is missing, gives "co". The result is passed only to the tracker.
        if (exposed_preferences.getInt("country_code", 0) == 2) {
            country_code = "cl";
        } else {
            country_code = "co";
        }

        // The booking is stored before its code and payment URL are cached, because both are read
        // back from the stored copy. pending_booking_code is saved after clients are told, and
        // polling then starts at the 2 s rate.
        if (type_of_response.equals("booking") || type_of_response.equals("booking_active") || type_of_response.equals("booking_with_payment")) {

            Log.e(TAG, "Create Booking");

            Booking_service s1 = (Booking_service) arg;

            ActiveBooking booking = s1.getActiveBooking();
            app.setBooking(realm, booking);
            editor.putString("last_booking_code_cached", app.getBooking(realm).getCode());
            editor.putString("last_booking_payment_url_cached", app.getBooking(realm).getPaymentUrl());
            Log.e("last_booking_payment_url_cached", ":" + app.getBooking(realm).getPaymentUrl());
            editor.apply();
            distanceNotify = false;
            fiveTimeNotify = false;
            fiveTeenTimeNotify = false;

            for (int i = mClients.size() - 1; i >= 0; i--) {
                try {
                    Message msg = Message.obtain(null, MSG_SEND_BOOKING, mValue, 0);
                    mClients.get(i).send(msg);
                } catch (RemoteException e) {
                    // The client is dead.  Remove it from the list;
                    // we are going through the list from back to front
                    // so this is safe to do inside the loop.
                    mClients.remove(i);
                }
            }
            //Guarda el codigo de la reserva pendiente
            editor.putInt("pending_booking_code", app.getBooking(realm).getBooking());
            editor.apply();
            activeBooking = false;
            runService();
        } else if (type_of_response.equals("booking_scheduled")) {
            Log.e(TAG, "Create Booking Scheduled");
            Booking_service s1 = (Booking_service) arg;

            ActiveBooking booking = s1.getActiveBooking();
            app.setBooking(realm, booking);
            distanceNotify = false;
            fiveTimeNotify = false;
            fiveTeenTimeNotify = false;


            for (int i = mClients.size() - 1; i >= 0; i--) {
                try {
                    Message msg = Message.obtain(null, MSG_SEND_BOOKING, mValue, 0);
                    mClients.get(i).send(msg);
                } catch (RemoteException e) {
                    // The client is dead.  Remove it from the list;
                    // we are going through the list from back to front
                    // so this is safe to do inside the loop.
                    mClients.remove(i);
                }
            }
            activeBooking = false;
        } else if (type_of_response.equals("active_booking")) {
            activeBooking = false;
            runService();
        } else if (type_of_response.equals("state")) {
            // Reply to each GetBookingState poll. The branches below follow the reported state.
            Booking_service s1 = (Booking_service) arg;

            ActiveBooking booking = s1.getActiveBooking();


            Log.e(TAG, "State: " + booking.getState() + " -- " + booking.getMotelName());

            //Reviso el estado de la reserva
            String conversionKey = "booking_" + booking.getCode() + "_conversion_sent";
            String reversalKey = "booking_" + booking.getCode() + "_reversal_sent";

            // A refund is tracked only if a purchase was tracked before. A booking that goes from
            // pending to cancelled produces no tracking event here, while one that goes from
            // active to cancelled produces one purchase and then one refund.
            if (conversionStates.indexOf(booking.getState()) > -1) {

                Log.e("TRACK INFO", ":" + exposed_preferences.getString(conversionKey, ""));

                if (!exposed_preferences.getString(conversionKey, "").equals("true")) {
                    editor.putString(conversionKey, "true");
                    editor.apply();
                    Log.e("trackConversion", "purchase");
                    tracker.trackConversion("purchase", booking.getCode(), booking.getCommission(), country_code);
                }
            } else if (reversalStates.indexOf(booking.getState()) > -1) {
                Log.e("TRACK INFO", ":" + exposed_preferences.getString(conversionKey, ""));
                Log.e("TRACK INFO", ":" + exposed_preferences.getString(reversalKey, ""));

                if (exposed_preferences.getString(conversionKey, "").equals("true")) {
                    if (!exposed_preferences.getString(reversalKey, "").equals("true")) {
                        editor.putString(reversalKey, "true");
                        editor.apply();
                        Log.e("trackReversal", "refund");
                        tracker.trackReversal("refund", booking.getCode(), booking.getCommission(), country_code);
                    }
                }
            }

            // The last state is kept under one key for all bookings, so trackState fires only when
            // the state differs from the last state seen, whichever booking that was.
            if (!exposed_preferences.getString("booking_last_state", "").equals(booking.getState())) {
                editor.putString("booking_last_state", booking.getState());
                editor.apply();
                tracker.trackState(booking.getState(), booking.getCode(), booking.getCommission(), country_code);
            }

            // The isVisible preference defaults to false, so the alert is posted unless it is set
            // to true. The branch clears the stored booking, sends MSG_RJT_BOOKING with the
            // booking under key "message" and stops the service.
            if (booking.getState().equals("rejected")) {
                Log.e("booking.getState()", "rejected");
                if (!exposed_preferences.getBoolean("isVisible", false)) {
                    notify_active(getApplicationContext(), "Lamentablemente no hay disponibilidad de la habitación que seleccionaste", "Reserva rechazada");
                }
                this.showForegroundNotification("Reserva rechazada", "Lamentablemente no hay disponibilidad de la habitación que seleccionaste");

                //Borrar solicitud de reserva
                app.removeActiveBooking(realm);
                //Borrar reserva pendiente
                editor.putInt("pending_booking_code", 0);
                editor.apply();
                app.setBooking(realm, null);

                Log.e("booking.getState()", "Size " + mClients.size());
                if (mClients.size() > 0) {
                    for (int i = mClients.size() - 1; i >= 0; i--) {
                        try {
                            Mensaje mensaje = new Mensaje();
                            mensaje.booking = booking;
                            Bundle b = new Bundle();
                            b.putSerializable("message", mensaje);
                            Log.e("booking.getState()", "MSG_RJT_BOOKING " + mensaje.booking.getBooking());
                            Message msg = Message.obtain(null, MSG_RJT_BOOKING, mValue, 0);
                            msg.setData(b);
                            mClients.get(i).send(msg);
                        } catch (RemoteException e) {
                            mClients.remove(i);
                        }
                    }
                }
                stopService();
                if (mClients.size() == 0)
                    Log.d(TAG, "Rejected booking");

                if (!exposed_preferences.getBoolean("isVisible", false)) {
                    notify_active(getApplicationContext(), "Lamentablemente no hay disponibilidad de la habitación que seleccionaste", "Reserva rechazada");
                }
                this.showForegroundNotification("Reserva rechazada", "Lamentablemente no hay disponibilidad de la habitación que seleccionaste");
            } else if (booking.getState().equals("pending")) {
                Log.e("BOOKING", "PENDING");
                app.setBooking(realm, booking);

            } else if (booking.getState().equals(
                    "checked")
                    || booking.getState().equals(
                    "checked_after_timeout")) {
                //Borrar solicitud de reserva
                app.removeActiveBooking(realm);
                editor.putInt("pending_booking_code", 0);
                editor.apply();
                app.setBooking(realm, null);


                for (int i = mClients.size() - 1; i >= 0; i--) {
                    try {
                        Mensaje mensaje = new Mensaje();
                        mensaje.booking = booking;
                        Bundle b = new Bundle();
                        b.putSerializable("message", mensaje);

                        Message msg = Message.obtain(null, MSG_CHECKED_BOOKING, mValue, 0);
                        msg.setData(b);
                        mClients.get(i).send(msg);
                    } catch (RemoteException e) {
                        mClients.remove(i);
                    }
                }
                stopService();
            } else if (booking.getState().equals("cancelled")
                    || booking.getState().equals("cancelled_immediately")
                    || booking.getState().equals("cancelled_no_response")) {

                //Borrar solicitud de reserva
                app.removeActiveBooking(realm);
                //Borrar reserva pendiente
                editor.putInt("pending_booking_code", 0);
                editor.apply();
                app.setBooking(realm, null);

                Log.e("STOPSERVICE", "CANCELLED");
                stopService();
                stopSelf();
            } else if (booking.getState().equals("cancelled_by_office")) {
                //Borrar solicitud de reserva
                Log.e("booking.getState()", "cancelled_by_office");

                app.removeActiveBooking(realm);
                //Borrar reserva pendiente
                editor.putInt("pending_booking_code", 0);
                editor.apply();
                app.setBooking(realm, null);

                Log.e("booking.getState()", "Size:" + mClients.size());
                for (int i = mClients.size() - 1; i >= 0; i--) {
                    try {
                        Log.e("booking.getState()", "B:" + booking.getBooking());
                        Mensaje mensaje = new Mensaje();
                        mensaje.booking = booking;
                        Bundle b = new Bundle();
                        b.putSerializable("message", mensaje);

                        Message msg = Message.obtain(null, MSG_CANCELLED_BY_OFFICE_BOOKING, mValue, 0);
                        msg.setData(b);
                        mClients.get(i).send(msg);
                    } catch (RemoteException e) {
                        mClients.remove(i);
                    }
                }
                stopService();
            } else if (booking.getState().equals("cancelled_after_timeout")) {
                //Borrar solicitud de reserva

                Log.e("booking.getState()", booking.getState());

                app.removeActiveBooking(realm);
                //Borrar reserva pendiente
                editor.putInt("pending_booking_code", 0);
                editor.apply();
                app.setBooking(realm, null);

                Log.e("booking.getState()", "Size:" + mClients.size());
                for (int i = mClients.size() - 1; i >= 0; i--) {
                    try {
                        Log.e("booking.getState()", "B:" + booking.getBooking());
                        Mensaje mensaje = new Mensaje();
                        mensaje.booking = booking;
                        Bundle b = new Bundle();
                        b.putSerializable("message", mensaje);

                        // Clients show the time-out notice for MSG_TIMEOUT_BOOKING (17).
                        Message msg = Message.obtain(null, MSG_TIMEOUT_BOOKING, mValue, 0);
                        msg.setData(b);
                        mClients.get(i).send(msg);
                    } catch (RemoteException e) {
                        mClients.remove(i);
                    }
                }
                stopService();
            } else if (booking.getState().equals("checked_by_office")) {
                //Borrar solicitud de reserva
                app.removeActiveBooking(realm);
                //Borrar reserva pendiente
                editor.putInt("pending_booking_code", 0);
                editor.apply();
                app.setBooking(realm, null);



                for (int i = mClients.size() - 1; i >= 0; i--) {
                    try {
                        Mensaje mensaje = new Mensaje();
                        mensaje.booking = booking;
                        Bundle b = new Bundle();
                        b.putSerializable("message", mensaje);

                        Message msg = Message.obtain(null, MSG_CHECKED_BY_OFFICE_BOOKING, mValue, 0);
                        msg.setData(b);
                        mClients.get(i).send(msg);
                    } catch (RemoteException e) {
                        mClients.remove(i);
                    }
                }
                stopService();
            } else if (booking.getState().equals("timeout")) {
                // Sin accion para timeout
            } else if (booking.getState().equals("rejected_confirmation")) {
                //Borrar solicitud de reserva
                app.removeActiveBooking(realm);
                //Borrar reserva pendiente
                editor.putInt("pending_booking_code", 0);
                editor.apply();
                app.setBooking(realm, null);

                for (int i = mClients.size() - 1; i >= 0; i--) {
                    try {
                        Mensaje mensaje = new Mensaje();
                        mensaje.booking = booking;
                        Bundle b = new Bundle();
                        b.putSerializable("message", mensaje);

                        Message msg = Message.obtain(null, MSG_REJECTED_CONFIRMATION_BOOKING, mValue, 0);
                        msg.setData(b);
                        mClients.get(i).send(msg);
                    } catch (RemoteException e) {
                        // The client is dead.  Remove it from the list;
                        // we are going through the list from back to front
                        // so this is safe to do inside the loop.
                        mClients.remove(i);
                    }
                }
                stopService();
            } else if (booking.getState().equals("overdue")) {

                //Borrar solicitud de reserva
                app.removeActiveBooking(realm);
                //Borrar reserva pendiente
                editor.putInt("pending_booking_code", 0);
                editor.apply();
                app.setBooking(realm, null);


                if (mClients.size() > 0) {
                    for (int i = mClients.size() - 1; i >= 0; i--) {
                        try {
                            Mensaje mensaje = new Mensaje();
                            mensaje.booking = booking;
                            Bundle b = new Bundle();
                            b.putSerializable("message", mensaje);

                            Message msg = Message.obtain(null, MSG_OVERDUE_BOOKING, mValue, 0);
                            msg.setData(b);
                            mClients.get(i).send(msg);
                        } catch (RemoteException e) {
                            // The client is dead.  Remove it from the list;
                            // we are going through the list from back to front
                            // so this is safe to do inside the loop.
                            mClients.remove(i);
                        }
                    }
                }


                stopService();

                if (mClients.size() == 0)
                    Log.d(TAG, "Overdue booking");

                if (!exposed_preferences.getBoolean("isVisible", false)) {
                    notify_active(getApplicationContext(), "Disculpa, no pudimos gestionar tu reserva en este minuto. Intenta nuevamente", "Reserva no respondida");
                }
                this.showForegroundNotification("Reserva no respondida", "Disculpa, no pudimos gestionar tu reserva en este minuto. Intenta nuevamente");
            }
            //Active
            else if (booking.getState().equals("active")) {

                //Verificar distancia al motel
                try {
                    Location myLocation = new Location("m");
                    myLocation.setLongitude(getLongitude());
                    myLocation.setLatitude(getLatitude());
                    if(this.motel==null) {
                        this.motel = app.getMotel(realm, booking.getMotelCode());
                    }
                    Location motelLocation = new Location("m");
                    motelLocation.setLongitude(this.motel.getLongitud());
                    motelLocation.setLatitude(this.motel.getLatitud());

                    // The 300 limit is compared with whatever Util.getDistance returns for the two
                    // points. The reminder fires once while distanceNotify stays false.
                    if (!distanceNotify && Util.getDistance(myLocation, motelLocation) <= 300) {
                        notify(getApplicationContext(), booking.getMotelName());
                        distanceNotify = true;
                    }

                } catch (Exception e) {
                    Log.e(TAG, "*** No se pudo obtener Location ***");
                }

                // getTimeOut is compared with 300 and 900, the minute counts times 60. With 250,
                // both checks pass in the same poll. Both alerts post under id 1, so the 15-minute
                // alert replaces the 5-minute one.
                if (!fiveTimeNotify && booking.getTimeOut() < (5 * 60)) {
                    notify(getApplicationContext(), booking.getMotelName(), 5);
                    fiveTimeNotify = true;
                }
                if (!fiveTeenTimeNotify && booking.getTimeOut() < (15 * 60)) {
                    notify(getApplicationContext(), booking.getMotelName(), 15);
                    fiveTeenTimeNotify = true;
                }

                if (app.getBooking(realm) != null) {
                    Log.e("BOOKINGSERVICE", "previa comparacion");
                    Log.e("BOOKINGSERVICE", booking.getState() + " --- " + app.getBooking(realm).getState() + " --- " + app.getBooking(realm).getDirectActive());
                    // Clients are told only when the reported state differs from the stored one or
                    // the stored booking has directActive set. This branch stores the active
                    // booking, so later polls skip this block.
                    if (!booking.getState().equals(app.getBooking(realm).getState()) || app.getBooking(realm).getDirectActive() == 1) {

                        if (mClients.size() > 0) {
                            for (int i = mClients.size() - 1; i >= 0; i--) {
                                try {
                                    Mensaje mensaje = new Mensaje();
                                    mensaje.booking = booking;
                                    Bundle b = new Bundle();
                                    b.putSerializable("message", mensaje);
                                    int MESSAGE = MSG_ACTIVE_BOOKING;
                                    // A scheduled booking gets MSG_AFTER_BOOKING_SCHEDULED.
                                    // Otherwise a set directActive flag chooses
                                    // MSG_ACTIVE_BOOKING_DIRECT, and the flag is cleared in a
                                    // Realm transaction, since managed objects can only change
                                    // inside one.
                                    if (app.getBookingType().equals("scheduled")) {
                                        MESSAGE = MSG_AFTER_BOOKING_SCHEDULED;
                                    } else if (app.getBooking(realm).getDirectActive() == 1) {
                                        //cuando es recuperado el servicio y se detecta ya el estado activo
                                        MESSAGE = MSG_ACTIVE_BOOKING_DIRECT;
                                        realm.beginTransaction();
                                        app.getBooking(realm).setDirectActive(0);
                                        realm.commitTransaction();
                                    }
                                    Message msg = Message.obtain(null, MESSAGE, mValue, 0);
                                    msg.setData(b);
                                    mClients.get(i).send(msg);
                                } catch (RemoteException e) {
                                    mClients.remove(i);
                                }
                            }
                        } else {
                            Log.d(TAG, "Active booking");
                        }

                        if (!exposed_preferences.getBoolean("isVisible", false)) {
                            notify_active(getApplicationContext(), "Tu reserva está confirmada. Te están esperando, tienes 30 minutos para llegar", "Reserva aceptada");
                        }
                        if (app.getBookingType().equals("scheduled")) {
                            this.showForegroundNotification("Reserva aceptada", "Tu reserva ha sido programada en " + booking.getMotelName() + "Tu código de reserva es " + booking.getCode());
                        } else {
                            this.showForegroundNotification("Reserva aceptada", "Tu reserva está confirmada. Te están esperando, tienes " + booking.getBookingWait() + " minutos para llegar");
                        }
                    }
                    // A scheduled booking stops polling and is cleared once accepted. An express
                    // booking is stored with its type, and the activeBooking flag moves state
                    // polling to 10 s only once, using the code just stored.
                    if (app.getBookingType().equals("scheduled")) {
                        stopService();
                        app.setBooking(realm, null);
                    } else {
                        booking.setBookingType(app.getBookingType());
                        app.setBooking(realm, booking);
                        if (!activeBooking) {
                            activeBooking = true;
                            startStateBookingService();
                        }
                    }

                }
            } else if (booking.getState().equals("confirmation")) {

                Log.e("CONFIRMATION", ":" + app.getBooking(realm).getMotelName());
                Log.e("CONFIRMATION", ":" + app.getBooking(realm).getState());
                if (!booking.getState().equals(app.getBooking(realm).getState())) {

                    if (mClients.size() > 0) {
                        for (int i = mClients.size() - 1; i >= 0; i--) {
                            try {
                                Mensaje mensaje = new Mensaje();
                                mensaje.booking = booking;
                                int cambio_motel = 0;
                                Log.e("BOOKINGSERVICE", booking.getMotelCode() + "!=" + app.getBooking(realm).getMotelCode());

                                // motel is replaced with the offered one, and its stamps flag
                                // chooses the message text below. Prices are formatted in Chilean
                                // pesos whatever the country_code.
                                motel = app.getMotel(realm, booking.getMotelCode());
                                NumberFormat nf_cl = NumberFormat.getCurrencyInstance(new Locale("es", "CL"));
                                RoomType roomType = Util.getRoomType(app.getRoomTypes(realm), booking.getMotelCode(), booking.getRoomTypeCode());
                                Log.e("CONFIRMACION", booking.getMotelCode() + " -- " + booking.getRoomTypeCode() + " -- " + booking.getRoomTypeName() + " -- " + booking.getHours() + " -- " + booking.getPrice());

                                String sPrice = "0";
                                String sRealPrice = "0";
                                String sPriceP = nf_cl.format(booking.getPrice());

                                // Takes the first price whose hours match the booking. For hours 3
                                // and prices for 2, 3 and 12 hours, the second is used. If none
                                // matches, sPrice and sRealPrice stay "0".
                                ArrayList<Precio> arrPrice = app.getPreciosByMotelRoom(realm, booking.getMotelCode(), booking.getRoomTypeCode());
                                for (int a = 0; a < arrPrice.size(); a++) {
                                    if (arrPrice.get(a).getHours() == booking.getHours()) {
                                        Log.e("CONFIRMACION", arrPrice.get(a).getPrice() + " -- " + arrPrice.get(a).getRealPrice());

                                        sPrice = nf_cl.format(arrPrice.get(a).getPrice());
                                        sRealPrice = nf_cl.format(arrPrice.get(a).getRealPrice());
                                        break;
                                    }
                                    sPrice = "0";
                                }

                                // Zero hours is shown as "Noche", otherwise as a count such as "3
                                // hrs".
                                String sDurationPrice = booking.getHours() + " hrs";
                                if (booking.getHours() == 0) {
                                    sDurationPrice = "Noche";
                                }

                                // A different motel code means the offer is another motel, so
                                // cambio_motel becomes 1 and the accept handler cancels instead of
                                // activating. The texts are HTML fragments for the screen to
                                // render.
                                if (booking.getMotelCode() != app.getBooking(realm).getMotelCode()) {

                                    booking.setHeader("No hay disponibilidad en el motel seleccionado");
                                    booking.setTitle("Motel <strong><font color='#000000'>" + booking.getMotelName() + "</font></strong>");
                                    // Three texts: free ("GRATIS") when the motel allows stamps
                                    // and the room's real price is 0 or less; before and after
                                    // prices when the room has a discount; otherwise only the
                                    // booking's own price.
                                    if (this.motel.getAllowStamps() && roomType.getRealPrice() <= 0) {
                                        booking.setMessage("Habitación <strong><font color='#000000'>" + booking.getRoomTypeName() + "</font></strong> antes a <strong><font color='#cdcdcd'>" + sRealPrice + "</font></strong> ahora <strong><font color='#D01E4B'>GRATIS</font></strong> por " + sDurationPrice);
                                    } else {
                                        if (roomType.getDiscount() > 0) {
                                            booking.setMessage("Habitación <strong><font color='#000000'>" + booking.getRoomTypeName() + "</font></strong> antes a <strong><font color='#cdcdcd'>" + sRealPrice + "</font></strong> ahora <strong><font color='#D01E4B'>" + sPrice + "</font></strong> por " + sDurationPrice);
                                        } else {
                                            booking.setMessage("Habitación <strong><font color='#000000'>" + booking.getRoomTypeName() + "</font></strong> a <strong><font color='#D01E4B'>" + sPriceP + "</font></strong> por " + sDurationPrice);
                                        }
                                    }

                                    cambio_motel = 1;
                                } else {

                                    booking.setHeader("No hay disponibilidad en la habitación seleccionada");
                                    booking.setTitle("<strong><font color='#000000'>" + booking.getRoomTypeName() + "</font></strong>");
                                    if (this.motel.getAllowStamps() && roomType.getRealPrice() <= 0) {
                                        booking.setMessage("antes a <strong><font color='#cdcdcd'>" + sRealPrice + "</font></strong> ahora <strong><font color='#D01E4B'>GRATIS</font></strong> por " + sDurationPrice);
                                    } else {
                                        if (roomType.getDiscount() > 0) {
                                            booking.setMessage("antes a <strong><font color='#cdcdcd'>" + sRealPrice + "</font></strong> ahora <strong><font color='#D01E4B'>" + sPrice + "</font></strong> por " + sDurationPrice);
                                        } else {
                                            booking.setMessage("a <strong><font color='#D01E4B'>" + sPriceP + "</font></strong> por " + sDurationPrice);
                                        }
                                    }

                                    cambio_motel = 0;
                                }

                                mensaje.cambio_motel = cambio_motel;
                                Bundle b = new Bundle();
                                b.putSerializable("message", mensaje);
                                Message msg = Message.obtain(null, MSG_CONFIRMATION_BOOKING, mValue, 0);
                                msg.setData(b);
                                mClients.get(i).send(msg);
                            } catch (RemoteException e) {
                                mClients.remove(i);
                            }
                        }
                    } else {
                        Log.d(TAG, "Active booking");
                    }
                    if (!exposed_preferences.getBoolean("isVisible", false)) {
                        notify_active(getApplicationContext(), "No está disponible la habitación seleccionada pero tenemos una opción para ti", "Reserva modificada");
                    }
                    this.showForegroundNotification("Reserva aceptada", "No está disponible la habitación seleccionada pero tenemos una opción para ti");
                }

                app.setBooking(realm, booking);
            }

        } else if (type_of_response.equals("update")
        ) {
            Booking_service s1 = (Booking_service) arg;
            ActiveBooking booking = s1.getActiveBooking();
            Log.e("State", booking.getState());

            if (closeService) {
                Log.d(TAG, "StopSelf");
                stopSelf();
            }
        } else if (type_of_response.equals("update_and_redirect")
        ) {
            Booking_service s1 = (Booking_service) arg;
            ActiveBooking booking = s1.getActiveBooking();
            Log.e("update_and_redirect", "update_and_redirect");

            Log.e("State", booking.getState());
            //Borrar solicitud de reserva
            app.removeActiveBooking(realm);
            //Borrar reserva pendiente
            editor.putInt("pending_booking_code", 0);
            editor.apply();
            app.setBooking(realm, null);

            for (int i = mClients.size() - 1; i >= 0; i--) {
                try {
                    Mensaje mensaje = new Mensaje();
                    mensaje.booking = booking;
                    Bundle b = new Bundle();
                    b.putSerializable("message", mensaje);

                    Message msg = Message.obtain(null, MSG_ACCEPT_CONFIRMATION_MOTEL_REDIRECT, mValue, 0);
                    msg.setData(b);
                    mClients.get(i).send(msg);
                } catch (RemoteException e) {
                    mClients.remove(i);
                }
            }
            if (closeService) {
                Log.d(TAG, "StopSelf");
                stopSelf();
            }
            stopService();

        } else if (type_of_response.equals("result")
        ) {
            Booking_service s1 = (Booking_service) arg;

            ActiveBooking booking = s1.getActiveBooking();
            //Borrar solicitud de reserva
            app.removeActiveBooking(realm);
            //Borrar reserva pendiente
            editor.putInt("pending_booking_code", 0);
            editor.apply();
            app.setBooking(realm, null);


            for (int i = mClients.size() - 1; i >= 0; i--) {
                try {
                    Mensaje mensaje = new Mensaje();
                    mensaje.booking = booking;
                    Bundle b = new Bundle();
                    b.putSerializable("message", mensaje);

                    Message msg = Message.obtain(null, MSG_RESULT_ERROR, mValue, 0);
                    msg.setData(b);
                    mClients.get(i).send(msg);
                } catch (RemoteException e) {
                    // The client is dead.  Remove it from the list;
                    // we are going through the list from back to front
                    // so this is safe to do inside the loop.
                    mClients.remove(i);
                }
            }
            stopService();
        } else if (type_of_response.equals("changes")) {
            Log.e("VAL_booking_type", "dondecrash1: " + booking_type);
            Log.e("VAL_booking_type", "dondecrash2: " + app.getBookingType());
            if (app.getBookingType().equals("express")) {
                Changes_service changes_service = (Changes_service) arg;
                ArrayList<Change> cambios = changes_service.getChanges();
                cargarCambios(cambios);
            }
        } else if (type_of_response.equals("roomtype")) {
            Log.d("Boooking Service", "Update Roomtype Service");
            DBTables dbTables = new DBTables(BookingService.this);
            RoomType_service roomType_service = (RoomType_service) arg;
            ArrayList<RoomType> roomTypes = roomType_service.getRoomTypes();
            app.setRoomTypes(roomTypes);
        } else if (type_of_response.equals("parameter")) {
            Log.d("Boooking Service", "Update Parameter Service");
            DBTables dbTables = new DBTables(BookingService.this);
            Parameters_service parameter_service = (Parameters_service) arg;
            ArrayList<ParameterItem> parametros = parameter_service.getParametersArray();
            app.setParameters(parametros);
        } else if (type_of_response.equals("motel")) {
            Log.d("Boooking Service", "Update Motel Service");
            DBTables dbTables = new DBTables(BookingService.this);
            Motel_service motel_service = (Motel_service) arg;
            ArrayList<Motel> moteles = motel_service.getMotel();
            app.setMoteles(moteles);
        } else if (type_of_response.equals("register")) {
            Toast.makeText(getApplicationContext(), "Información registrada con éxito", Toast.LENGTH_SHORT).show();
        } else if (type_of_response.equals("register_error")) {
            Toast.makeText(getApplicationContext(), "No se pudo registrar su información", Toast.LENGTH_SHORT).show();
        } else if (type_of_response.equals("error")) {
            Toast.makeText(getApplicationContext(), "Servicio finalizado", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only Parameter, Motel and RoomType tables already known to DBTables are checked. When the
     * server date differs, the new date is saved before the reload starts, so the next change list
     * with that date counts as up to date. Each reload client is observed by this service and
     * answers with "parameter", "roomtype" or "motel".
     */
    public void cargarCambios(ArrayList<Change> cambios) {
        DBTables dbt = new DBTables(this);
        for (Change c : cambios) {
            String table = c.getTable();
            if (table.equals("Parameter") || table.equals("Motel") || table.equals("RoomType")) {
                if (dbt.existeTable(table)) {
                    //con webservices
                    if (!dbt.obtenerTable(table).getDate().equals(c.getDate())) {
                        Log.d("No actualizada", table);
                        dbt.updateTable(c.getTable(), c.getDate());
                        switch (c.getTable()) {
                            case "Parameter":
                                Parameters_service ps = new Parameters_service();
                                ps.addObserver(this);
                                // Parameters are fetched with Constantes.apiKey rather than the
                                // app's key. A RoomType change also reloads room descriptions.
                                ps.runLoopService(api, Constantes.apiKey, app.getUser_2(), app.getDevice());
                                break;
                            case "RoomType":
                                RoomType_service ts = new RoomType_service();
                                ts.addObserver(this);
                                ts.runLoopService(realm, accountApi, app.getKey(), app.getUser_2(), app.getDevice());
                                RoomDescriptions_service rds = new RoomDescriptions_service();
                                rds.addObserver(this);
                                rds.runService(realm, accountApi, app.getKey(), app.getUser_2(), app.getDevice());
                                break;
                            case "Motel":
                                Motel_service ms = new Motel_service();
                                ms.addObserver(this);
                                ms.runLoopService(realm, api, app.getKey(), app.getUser_2(), app.getDevice());
                                break;
                        }
                    } else {
                        Log.d("Actualizada", table);
                    }
                }
            }
        }

    }

    /**
     * Throws NullPointerException before the first fix. Its callers in the active branch catch it.
     */
    public double getLatitude() {
        return lastLocation.getLatitude();
    }

    public double getLongitude() {
        return lastLocation.getLongitude();
    }
    /**
     * The motel name is the title; for example, 15 gives a text saying 15 minutes remain to
     * validate the booking.
     */
    private void notify(Context context, String motelName, int minutes) {
        this.notify(context, "Te quedan " + String.valueOf(minutes) + " minutos para validar tu reserva", motelName);
    }

    /**
     * Tapping opens the launcher, whose loading screen routes by the booking's state (a bare
     * ConfirmationBookingActivity lacks its extras). It shares NOTIFICATION_MOTELNOW with notify(),
     * so each alert replaces the previous one.
     */
    private void notify_active(Context context, String text, String title) {
        // The vibration pattern alternates off and on, 1000 ms each, starting with a 1000 ms wait.
        // On Android 12 and later a PendingIntent must declare its mutability, so FLAG_MUTABLE is
        // used there.
        Log.e("notify_active", ":" + text);

        app.createChannelIfNeeded();

        Intent notificationIntent = new Intent(context, SplashActivity.class);

        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "canal_motelnow");
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setAutoCancel(true);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        builder.setContentIntent(contentIntent);
        notificationManager.notify(NOTIFICATION_MOTELNOW, builder.build());
    }

    /**
     * Tapping opens BookingActivity with firstTimeRequest 0. CLEAR_TOP with SINGLE_TOP reuses an
     * instance already in the task through onNewIntent instead of stacking a new one. Request code
     * 0 matches notify_active, but the target activities differ, so the two PendingIntents stay
     * separate.
     */
    private void notify(Context context, String text, String title) {
        Log.e("notify", ":" + text);

        app.createChannelIfNeeded();

        Intent notificationIntent = new Intent(context, BookingActivity.class);
        notificationIntent.putExtra("firstTimeRequest", 0);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "canal_motelnow");
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setAutoCancel(true);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        builder.setContentIntent(contentIntent);
        notificationManager.notify(NOTIFICATION_MOTELNOW, builder.build());
    }

    /**
     * Sent once when the user comes within the distance limit of the motel, with the motel name as
     * the title.
     */
    private void notify(Context context, String motelName) {
        this.notify(context, "Recuerda avisar que llegaste con MotelNow", motelName);
    }
}
