/*
 * Serves as the shared base for screens that talk to a bound booking service. It binds in onStart,
 * registers a reply Messenger, and sends booking requests as Messages whose arg1 is this
 * activity's hash code. Replies reach IncomingHandler, which shows a booking dialog at once when
 * the screen is visible; otherwise it stores the state and message in the booking_action fields so
 * processBooking can show the matching dialog later. Those fields and the last_active_booking
 * snapshot survive recreation through onSaveInstanceState and onCreate. Table change notices start
 * REST services that report back through update, which fills the application's cached motels,
 * parameters and room types.
 */
package cl.torvitro.moteles.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.CountryRepo;
import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.data.local.RealmUserRepo;
import cl.torvitro.moteles.data.local.UserRepo;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.data.model.User;
import cl.torvitro.moteles.database.DBCalificar;
import cl.torvitro.moteles.database.DBTables;
import cl.torvitro.moteles.dialog.DialogBooking;
import cl.torvitro.moteles.dialog.DialogBooking_active;
import cl.torvitro.moteles.dialog.DialogBooking_cancelledbyoffice;
import cl.torvitro.moteles.dialog.DialogBooking_confirmation_v2;
import cl.torvitro.moteles.dialog.DialogBooking_overdue;
import cl.torvitro.moteles.dialog.DialogBooking_rejected;
import cl.torvitro.moteles.dialog.DialogBooking_showcheck;
import cl.torvitro.moteles.objeto.ActiveBooking;
import cl.torvitro.moteles.objeto.Change;
import cl.torvitro.moteles.objeto.Mensaje;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.service.booking.BookingService;
import cl.torvitro.moteles.service.rest.Booking_service;
import cl.torvitro.moteles.service.rest.Motel_service;
import cl.torvitro.moteles.service.rest.Parameters_service;
import cl.torvitro.moteles.service.rest.RoomDescriptions_service;
import cl.torvitro.moteles.service.rest.RoomType_service;
import cl.torvitro.moteles.util.BaseAbstractActivity;
import cl.torvitro.moteles.util.MyExceptionHandler;
import cl.torvitro.moteles.util.TrackerTool;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

/**
 * @category Activity
 * @title BaseActivity
 * @desc En esta clase se encuentran operaciones principales para el uso de los
 * objetos que compartiran otras clases
 */
public class BaseActivity extends BaseAbstractActivity implements
        DialogBooking_cancelledbyoffice.dialogBookingCancelledbyOffice,
        DialogBooking_showcheck.dialogBookingShowCheck, Observer {

    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5;
    private static final long MIN_TIME_BW_UPDATES = 5000;
    /**
     * Private preferences file named after the package, so every subclass shares it. It holds
     * country_code, written in onCreate and read by the track methods, and the isVisible flag
     * mirrored by onResume and onPause.
     */
    protected SharedPreferences prefs;
    /**
     * Read from Realm in onCreate. Its API value addresses every REST service started in
     * cargarCambios, and its motel image base is the prefix of each confirmation dialog image
     * path.
     */
    protected Country country;
    /**
     * Read once in onCreate; getUser_2 queries the repository again instead of using this field.
     */
    protected User user;
    //Variable que almacena la instancia de la clase MotelApplication
    public MotelApplication app;
    //Variable que almacena la instancia de la clase Booking_service
    protected Booking_service service;
    //Temporizador de la reserva
    protected CountDownTimer countTimer;
    //variable que almacena la instancia de la clase DialogBooking, para todos los posibles diaogos que se necesitan mostar
    public DialogBooking dialog;
    //variable utilizada para mostrar barra de espera
    ProgressDialog pdialog;
    //variable utilizada para almacenar el tipo de estado de reserva
    public String booking_action_state = "";
    //variable utilizada para almacenar el titulo del estado de reserva
    public String booking_action_title = "";
    /**
     * Header and title of a confirmation reply. The confirmation handler sets them whether or not
     * the screen is visible, and processBooking passes them to the confirmation dialog when Realm
     * still returns a booking in confirmation state.
     */
    public String booking_action_header = "";
    public String booking_action_message = "";
    public String booking_action_imagen = "";

    /**
     * Snapshot of the last active booking, kept across recreation by onSaveInstanceState and
     * onCreate. When Realm no longer returns a booking, processBooking uses it to build the
     * checked, active and confirmation dialogs.
     */
    public String last_active_booking_code = "";
    public String last_active_booking_motel = "";
    public int last_active_booking_waiting = 0;
    public String last_active_booking_title = "";
    public String last_active_booking_header = "";
    public String last_active_booking_message = "";
    /**
     * Motel and room type codes combine into the confirmation image name. For example, motel 12
     * and room type 3 give the motel image base followed by 12_3_1.jpg.
     */
    public int last_active_booking_motel_code = 0;
    public int last_active_booking_room_type_code = 0;

    //Utilizado para trackear
    protected TrackerTool tracker;

    /**
     * Both repositories wrap the single Realm instance opened in onCreate and share its lifetime,
     * so they must not be used after onDestroy closes it.
     */
    protected CountryRepo countryRepo;
    protected Realm realm;
    protected UserRepo userRepo;

    public ActiveBooking booking_action;
    //Variable que maneja si la actividad esta en visible o no
    public boolean isVisible = false;
    private final String TAG = BaseActivity.class.getSimpleName();

    private Timer timer;

    /**
     * Holds the latest runnable posted for a direct activation, so the runnable can reach itself
     * through the outer activity.
     */
    Runnable runnableAux;

    /**
     * Stays null until onServiceConnected and becomes null again after onServiceDisconnected,
     * which is why every send method checks it after the bound flag.
     */
    Messenger mService = null;
    /**
     * Set as soon as binding is requested, before the connection completes, so a true value does
     * not mean mService is ready.
     */
    boolean mIsBound;

    /**
     * Reply channel handed to the service in the register and unregister messages. Its handler is
     * created with the activity on the main thread, so replies can touch dialogs and fields
     * directly.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    /**
     * Compares each change notice against the per-table dates kept by DBTables and refreshes only
     * the Parameter, Motel and RoomType tables whose stored date differs. Tables not yet known to
     * DBTables are skipped, not created. Each service started here registers this activity as
     * observer, so its result arrives later in update, keyed by a string code.
     */
    public void cargarCambios(ArrayList<Change> aChanges) {
        Log.e("Changes", "" + aChanges.size());
        DBTables table = new DBTables(this);
        for (Change c : aChanges) {
            String mTable = c.getTable();
            // The comparison is exact and case-sensitive; any other table name in the list is
            // ignored.
            if (mTable.equals("Parameter") ||
                    mTable.equals("Motel") ||
                    mTable.equals("RoomType")) {
                if (table.existeTable(mTable)) {
                    // Equal dates mean the local copy is current, so nothing is fetched for that
                    // table.
                    if (!table.obtenerTable(mTable).getDate().equals(c.getDate())) {
                        // The stored date advances before the download starts, so a download that
                        // later fails stays marked current until the server date changes again.
                        table.updateTable(c.getTable(), c.getDate());
                        switch (c.getTable()) {
                            case "Parameter":
                                // The result is applied in update under the code parameter, which
                                // also advances the rating counter.
                                Parameters_service service = new Parameters_service();
                                service.addObserver(this);
                                service.runService(country.getApi(),app.getKey(), app.getUser_2(),app.getDevice());
                                break;
                            case "RoomType":
                                // A RoomType change refreshes both room types and room
                                // descriptions, each through its own service with its own
                                // notification to update.
                                RoomType_service service2 = new RoomType_service();
                                service2.addObserver(this);
                                service2.runService(realm,country.getApi(),app.getKey(), app.getUser_2(),app.getDevice());
                                RoomDescriptions_service service3 = new RoomDescriptions_service();
                                service3.addObserver(this);
                                service3.runService(realm, country.getApi(),app.getKey(), app.getUser_2(),app.getDevice());
                                break;
                            case "Motel":
                                // Motel results come back to update under the code motel and
                                // replace the application's motel list.
                                Motel_service service4 = new Motel_service();
                                service4.addObserver(this);
                                service4.runService(realm,country.getApi(),app.getKey(), app.getUser_2(),app.getDevice());
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Order matters: the crash handler comes first, then the service client, application, tracker
     * and preferences, then the saved booking state, and last the Realm-backed country and user.
     * Subclasses must call this before they use any of these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide uncaught exception handler each time any subclass is created,
        // passing SplashActivity as the screen to return to.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashActivity.class));
        service = new Booking_service();
        app = (MotelApplication) getApplication();
        tracker = new TrackerTool(app);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // Restores only the keys written in onSaveInstanceState. booking_action_header and
        // booking_action_title are not among them, so they restart empty after recreation.
        if (savedInstanceState != null) {
            Log.e("RECOVERINGXX", "SAVED INSTANCE");
            booking_action_state = savedInstanceState.getString("booking_action_state", "");
            booking_action_message = savedInstanceState.getString("booking_action_message", "");
            last_active_booking_code = savedInstanceState.getString("last_active_booking_code", "");
            last_active_booking_motel = savedInstanceState.getString("last_active_booking_motel", "");
            last_active_booking_waiting = savedInstanceState.getInt("last_active_booking_waiting", 0);
            last_active_booking_title = savedInstanceState.getString("last_active_booking_title", "");
            last_active_booking_header = savedInstanceState.getString("last_active_booking_header", "");
            last_active_booking_message = savedInstanceState.getString("last_active_booking_message", "");
            last_active_booking_motel_code = savedInstanceState.getInt("last_active_booking_motel_code", 0);
            last_active_booking_room_type_code = savedInstanceState.getInt("last_active_booking_room_type_code", 0);
        }

        // Realm must be opened before the repositories are created and read. country must be
        // non-null here, because the line that stores its code dereferences it. It is closed in
        // onDestroy.
        realm = Realm.getDefaultInstance();
        countryRepo = new RealmCountryRepo(realm);
        userRepo = new RealmUserRepo(realm);

        country = countryRepo.getCountry(true, false);
        user = userRepo.getUser(false);
        SharedPreferences.Editor edit_prefs = prefs.edit();
        // Copies the code into preferences so the track methods can read it without Realm; apply
        // writes it asynchronously.
        edit_prefs.putInt("country_code", country.getCode());
        edit_prefs.apply();
    }

    /**
     * Queries the repository on every call, so it reflects changes saved after onCreate, unlike
     * the user field.
     */
    public User getUser_2() {
        return userRepo.getUser(false);
    }

    // Registra este cliente en el servicio de reservas
    private void registrar() throws RemoteException {
        Message msg = Message.obtain(null, BookingService.MSG_REGISTER_CLIENT);
        msg.replyTo = mMessenger;
        mService.send(msg);
    }

    /**
     * If registration throws, mService stays set but no replies will reach IncomingHandler for
     * this client.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            try {
                registrar();
            } catch (RemoteException e) {
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Runs when the service process ends unexpectedly. mIsBound stays true, so the send
            // methods pass the bound check but stop at the null check.
            mService = null;
        }
    };

    /**
     * Called from onStart. The flag guard means repeated starts bind only once until
     * doUnbindService clears it, and BIND_AUTO_CREATE creates the service if it is not running.
     */
    void doBindService() {
        Log.e("doBindService", "called");
        if (!mIsBound) {
            // Set before bindService returns, so doUnbindService can unbind even if the connection
            // never completed.
            mIsBound = true;
            bindService(new Intent(this, BookingService.class), mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Called from onDestroy. The unregister message goes out while the binding still exists so the
     * service drops this client, and only then is the connection released and the flag cleared.
     */
    void doUnbindService() {
        Log.e("doUnbindService", "called");
        if (mIsBound) {
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null, BookingService.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     * Receives replies from the booking service. Most outcome kinds follow one pattern: on a
     * visible screen, close any open dialog and show a non-cancelable one for the outcome; on a
     * hidden screen, store the booking's state and message for processBooking. Being an inner
     * class, it reads and writes the activity's fields directly.
     */
    class IncomingHandler extends Handler {
        /**
         * Refreshed from the activity's current fragment manager before each dialog is shown.
         */
        FragmentManager fm;

        @Override
        public void handleMessage(Message msg) {
            Log.e("HANDLEMESSAGE", ":" + msg.what);
            Mensaje data;
            switch (msg.what) {
                // These three kinds are received but need no UI work here.
                case BookingService.MSG_SEND_BOOKING:
                case BookingService.MSG_P_BOOKING:
                case BookingService.MSG_ACCEPT_CONFIRMATION_MOTEL_REDIRECT:
                    break;
                // On a visible screen, the checked dialog builds its own text from the booking
                // code and ignores the server message.
                case BookingService.MSG_CHECKED_BOOKING: // reserva chequeada
                    Log.d("Base activity", "Checked");
                    if (isVisible) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (pdialog != null && pdialog.isShowing()) {
                            pdialog.dismiss();
                        }
                        // The payload is the serialized Mensaje under the key message, and its
                        // booking must be non-null for the calls that follow.
                        data = (Mensaje) msg.getData().getSerializable("message");
                        ActiveBooking booking = data.booking;
                        fm = getSupportFragmentManager();
                        String message = "¡Felicitaciones! Tu reserva está chequeada.\nGracias por reservar con MotelNow " +
                                "\n " +
                                "\n Código de reserva: " + booking.getCode();
                        dialog = DialogBooking_showcheck.newInstance(message);
                        dialog.setCancelable(false);
                        // Every booking dialog this handler shows uses the tag info.
                        dialog.show(fm, "info");
                    } else {
                        // The raw state string is stored, and processBooking later matches it
                        // against names such as checked, rejected or overdue.
                        booking_action_state = ((Mensaje) msg.getData().getSerializable("message")).booking.getState();
                        booking_action_message = ((Mensaje) msg.getData().getSerializable("message")).booking.getMessage();
                    }
                    break;

                // Unlike the checked case, a progress dialog that is showing is left open here.
                case BookingService.MSG_RJT_BOOKING: // reserva rechazada
                    Log.e("MSG_RJT_BOOKING", ":" + isVisible);
                    if (isVisible) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        data = (Mensaje) msg.getData().getSerializable("message");
                        ActiveBooking booking = data.booking;
                        fm = getSupportFragmentManager();
                        dialog = DialogBooking_rejected.newInstance(booking.getMessage());
                        dialog.setCancelable(false);
                        Log.e("MSG_RJT_BOOKING", "DialogBooking_rejected");
                        dialog.show(fm, "info");
                    } else {
                        booking_action_state = ((Mensaje) msg.getData().getSerializable("message")).booking.getState();
                        booking_action_message = ((Mensaje) msg.getData().getSerializable("message")).booking.getMessage();
                    }
                    break;

                // Active booking: the server message is shown, or a built-in text when the message
                // is blank.
                case BookingService.MSG_ACTIVE_BOOKING: // reserva activa
                    if (isVisible) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (pdialog != null && pdialog.isShowing()) {
                            pdialog.dismiss();
                        }
                        data = (Mensaje) msg.getData().getSerializable("message");
                        ActiveBooking booking = data.booking;
                        fm = getSupportFragmentManager();
                        String txt = booking.getMessage();
                        // A blank or whitespace-only message falls back to built-in HTML text. For
                        // example, motel Sol, wait 15, code AB12 and room 4 end in "...Tienes 15
                        // minutos para llegar.<br><br>Tu código de reserva es AB12.<br> Tu
                        // habitación es: 4."; with no room name the text ends in "AB12.".
                        if (txt.trim().equals("")) {
                            String room_name = (!booking.getRoomName().isEmpty()) ? ".<br> Tu habitación es: " + booking.getRoomName() : "";
                            txt = "¡Listo! <br><br>¡Apúrate! Te estan esperando en " + booking.getMotelName() + ".<br>Tienes " + booking.getBookingWait() + " minutos para llegar.<br><br>Tu código de reserva es " + booking.getCode() + room_name + ".";
                        }
                        dialog = DialogBooking_active.newInstance(txt);
                        dialog.setCancelable(false);
                        dialog.show(fm, "info");
                    } else {
                        // The hidden branch stores the already expanded text, so processBooking
                        // can show it later without the booking's fields.
                        ActiveBooking booking = ((Mensaje) msg.getData().getSerializable("message")).booking;
                        String txt = booking.getMessage();
                        if (txt.trim().equals("")) {
                            String room_name = (!booking.getRoomName().isEmpty()) ? ".<br> Tu habitación es: " + booking.getRoomName() : "";
                            txt = "¡Listo! <br><br>¡Apúrate! Te estan esperando en " + booking.getMotelName() + ".<br>Tienes " + booking.getBookingWait() + " minutos para llegar.<br><br>Tu código de reserva es " + booking.getCode() + room_name + ".";
                        }
                        booking_action_state = ((Mensaje) msg.getData().getSerializable("message")).booking.getState();
                        booking_action_message = txt;
                    }
                    break;

                // Overdue: shows the server message in the overdue dialog, or stores it for later.
                case BookingService.MSG_OVERDUE_BOOKING: // reserva vencida
                    if (isVisible) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (pdialog != null && pdialog.isShowing()) {
                            pdialog.dismiss();
                        }
                        ActiveBooking booking = ((Mensaje) msg.getData().getSerializable("message")).booking;
                        fm = getSupportFragmentManager();
                        dialog = DialogBooking_overdue.newInstance(booking.getMessage());
                        dialog.setCancelable(false);
                        dialog.show(fm, "info");
                    } else {
                        booking_action_state = ((Mensaje) msg.getData().getSerializable("message")).booking.getState();
                        booking_action_message = ((Mensaje) msg.getData().getSerializable("message")).booking.getMessage();
                    }
                    break;

                // Cancelled by the motel: the dialog's accept button reaches
                // onDialogCancelledbyOfficeAceptar, which restarts MainActivity.
                case BookingService.MSG_CANCELLED_BY_OFFICE_BOOKING: // cancelada por el motel
                    Log.e("MSG_CANCELLED_BY_OFFICE_BOOKING", ":" + isVisible);
                    if (isVisible) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ActiveBooking booking = ((Mensaje) msg.getData().getSerializable("message")).booking;
                        fm = getSupportFragmentManager();
                        dialog = DialogBooking_cancelledbyoffice.newInstance(booking.getMessage());
                        dialog.setCancelable(false);
                        dialog.show(fm, "info");
                    } else {
                        booking_action_state = ((Mensaje) msg.getData().getSerializable("message")).booking.getState();
                        booking_action_message = ((Mensaje) msg.getData().getSerializable("message")).booking.getMessage();
                    }
                    break;

                case BookingService.MSG_CHECKED_BY_OFFICE_BOOKING: // chequeada por el motel
                    if (isVisible) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (pdialog != null && pdialog.isShowing()) {
                            pdialog.dismiss();
                        }
                        ActiveBooking booking = ((Mensaje) msg.getData().getSerializable("message")).booking;
                        fm = getSupportFragmentManager();
                        String message = "¡Felicitaciones! Tu reserva está chequeada.\nGracias por reservar con MotelNow " +
                                "\n " +
                                "\n Código de reserva: " + booking.getCode();
                        dialog = DialogBooking_showcheck.newInstance(message);
                        dialog.setCancelable(false);
                        dialog.show(fm, "info");
                    } else {
                        booking_action_state = ((Mensaje) msg.getData().getSerializable("message")).booking.getState();
                        booking_action_message = ((Mensaje) msg.getData().getSerializable("message")).booking.getMessage();
                    }
                    break;

                // On a visible screen, the booking is read from Realm through the application
                // rather than from the message, and that booking must exist. Its title, header and
                // message are copied into the snapshot so processBooking can rebuild the dialog
                // after recreation.
                case BookingService.MSG_CONFIRMATION_BOOKING: //Aceptada la confirmacion
                    if (isVisible) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (pdialog != null && pdialog.isShowing()) {
                            pdialog.dismiss();
                        }
                        fm = getSupportFragmentManager();
                        last_active_booking_title = app.getBooking(realm).getTitle();
                        last_active_booking_header = app.getBooking(realm).getHeader();
                        last_active_booking_message = app.getBooking(realm).getMessage();
                        // The image path is the country's motel image base plus
                        // motelCode_roomTypeCode_1.jpg; motel 12 and room type 3 give the base
                        // followed by 12_3_1.jpg.
                        dialog = DialogBooking_confirmation_v2.newInstance(app.getBooking(realm).getHeader(), app.getBooking(realm).getTitle(), app.getBooking(realm).getMessage(), country.getMotelImages() + app.getBooking(realm).getMotelCode() + "_" + app.getBooking(realm).getRoomTypeCode() + "_" + "1" + ".jpg");
                        dialog.setCancelable(false);
                        dialog.show(fm, "info");
                    } else {
                        booking_action_state = ((Mensaje) msg.getData().getSerializable("message")).booking.getState();
                    }
                    // These are stored in both branches, because processBooking's confirmation
                    // branch reads them whenever Realm holds a booking in confirmation state.
                    booking_action_header = ((Mensaje) msg.getData().getSerializable("message")).booking.getHeader();
                    booking_action_title = ((Mensaje) msg.getData().getSerializable("message")).booking.getTitle();
                    booking_action_message = ((Mensaje) msg.getData().getSerializable("message")).booking.getMessage();
                    break;

                // Rejected confirmation: a visible screen only closes the open dialog, and for the
                // stored state processBooking shows nothing.
                case BookingService.MSG_REJECTED_CONFIRMATION_BOOKING:
                    if (isVisible) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ActiveBooking booking = ((Mensaje) msg.getData().getSerializable("message")).booking;
                    } else {
                        booking_action_state = ((Mensaje) msg.getData().getSerializable("message")).booking.getState();
                        booking_action_message = ((Mensaje) msg.getData().getSerializable("message")).booking.getMessage();
                    }
                    break;

                // Timeout reuses the cancelled-by-office dialog. On the screen titled Reserva the
                // countdown is stopped first, so countTimer must be set on that screen.
                case BookingService.MSG_TIMEOUT_BOOKING: // tiempo agotado
                    if (isVisible) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (pdialog != null && pdialog.isShowing()) {
                            pdialog.dismiss();
                        }
                        if (getTitle().equals("Reserva")) {
                            countTimer.cancel();
                        }
                        ActiveBooking booking = ((Mensaje) msg.getData().getSerializable("message")).booking;
                        fm = getSupportFragmentManager();
                        dialog = DialogBooking_cancelledbyoffice.newInstance(booking.getMessage());
                        dialog.setCancelable(false);
                        dialog.show(fm, "info");
                    }else{
                        booking_action_state = ((Mensaje) msg.getData().getSerializable("message")).booking.getState();
                        booking_action_message = ((Mensaje) msg.getData().getSerializable("message")).booking.getMessage();
                    }
                    break;

                // Change lists are applied only while the screen is visible; a hidden screen drops
                // them rather than storing them.
                case BookingService.MSG_CHANGES: // cambios en las tablas
                    if (isVisible) {
                        ArrayList<Change> mChanges = (ArrayList<Change>) msg.getData().getSerializable("changes");
                        cargarCambios(mChanges);
                    }
                    break;

                // Errors reuse the rejected dialog, and a hidden screen keeps no record of them.
                case BookingService.MSG_RESULT_ERROR:
                    if (isVisible) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ActiveBooking booking = ((Mensaje) msg.getData().getSerializable("message")).booking;
                        fm = getSupportFragmentManager();
                        dialog = DialogBooking_rejected.newInstance(booking.getMessage());
                        dialog.setCancelable(false);
                        dialog.show(fm, "info");
                    }
                    break;

                // Direct activation from the motel view: the text is built now, but the dialog
                // opens after a delay.
                case BookingService.MSG_ACTIVE_BOOKING_DIRECT: // confirmacion aceptada desde la vista del motel
                    if (isVisible) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (pdialog != null && pdialog.isShowing()) {
                            pdialog.dismiss();
                        }
                        ActiveBooking booking = ((Mensaje) msg.getData().getSerializable("message")).booking;
                        String txt = booking.getMessage();
                        if (txt.trim().equals("")) {
                            String room_name = (!booking.getRoomName().isEmpty()) ? ".<br> Tu habitación es: " + booking.getRoomName() : "";
                            txt = "¡Listo! <br><br>¡Apúrate! Te están esperando en " + booking.getMotelName() + ".<br>Tienes " + booking.getBookingWait() + " minutos para llegar.<br><br>Tu código de reserva es " + booking.getCode() + room_name + ".";
                        }
                        final String finalTxt = txt;
                        // The dialog opens 2500 ms after the message. isVisible is read when the
                        // message arrives and again when the runnable runs. If hidden by then,
                        // the text is stored so processBooking can show it later.
                        new Handler().postDelayed(runnableAux = new Runnable() {
                            public void run() {
                                Log.e("DELAY BASE", "CONSULTANDO");
                                removeCallbacks(getOuterActivity().runnableAux);
                                if (!isVisible) {
                                    // The state is set to active here rather than copied from the
                                    // booking.
                                    booking_action_state = "active";
                                    booking_action_message = finalTxt;
                                    return;
                                }

                                fm = getSupportFragmentManager();
                                dialog = DialogBooking_active.newInstance(finalTxt);
                                dialog.setCancelable(false);
                                dialog.show(fm, "info");

                            }
                        }, 2500);
                    }
                    break;

                // The visible branch always uses the built-in scheduled text and ignores the
                // server message. The hidden branch uses the server message when it is not blank.
                case BookingService.MSG_AFTER_BOOKING_SCHEDULED: // reserva programada
                    if (isVisible) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (pdialog != null && pdialog.isShowing()) {
                            pdialog.dismiss();
                        }
                        ActiveBooking booking = ((Mensaje) msg.getData().getSerializable("message")).booking;
                        fm = getSupportFragmentManager();
                        String room_name = (!booking.getRoomName().isEmpty()) ? ".<br> Tu habitación es: " + booking.getRoomName() : "";
                        String txt = "¡Listo! <br><br>Tu reserva ha sido programada en " + booking.getMotelName() + ".<br><br>Tu código de reserva es " + booking.getCode() + room_name + ".";
                        dialog = DialogBooking_active.newInstance(txt);
                        dialog.setCancelable(false);
                        dialog.show(fm, "info");
                    } else {
                        ActiveBooking booking = ((Mensaje) msg.getData().getSerializable("message")).booking;
                        String txt = booking.getMessage();
                        if (txt.trim().equals("")) {
                            String room_name = (!booking.getRoomName().isEmpty()) ? ".<br> Tu habitación es: " + booking.getRoomName() : "";
                            txt = "¡Listo! <br><br>Tu reserva ha sido programada en " + booking.getMotelName() + ".<br><br>Tu código de reserva es " + booking.getCode() + room_name + ".";
                        }
                        booking_action_state = ((Mensaje) msg.getData().getSerializable("message")).booking.getState();
                        booking_action_message = txt;
                    }
                    break;

                default:
                    // Unknown kinds fall through to Handler's default handling.
                    super.handleMessage(msg);
            }
        }

        /**
         * Gives the delayed runnable access to the enclosing activity's fields.
         */
        final BaseActivity getOuterActivity() {
            return BaseActivity.this;
        }

    }

    /**
     * Packs the booking form into a Bundle and sends MSG_CREATE_BOOKING with this activity's hash
     * code as arg1. Nothing is sent if the service is unbound or not yet connected, and the caller
     * gets no signal of that. The outcome arrives later through IncomingHandler, and the Bundle
     * keys must match what BookingService reads.
     */
    protected void createBooking(Mensaje mensaje, int is_menu, String phone, String email, int anonymous, String booking_time, String perfil_name, String booking_type, String payment_method, String payment_mode, String payment_flow) {
        if (ismIsBound()) {
            if (mService != null) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mensaje", mensaje);
                    bundle.putInt("withStamps", is_menu);
                    // Always 1 for requests made from this screen.
                    bundle.putInt("manualRunStateService", 1);
                    bundle.putString("perfil_phone", phone);
                    bundle.putString("perfil_name", perfil_name);
                    bundle.putString("perfil_email", email);
                    bundle.putString("booking_time", booking_time);
                    bundle.putString("payment_method", payment_method);
                    bundle.putString("payment_mode", payment_mode);
                    bundle.putString("payment_flow", payment_flow);
                    bundle.putString("booking_type", booking_type);
                    Log.e("CHECKED3", "" + anonymous);
                    bundle.putInt("anonymous", anonymous);
                    Message msg = Message.obtain(null, BookingService.MSG_CREATE_BOOKING, this.hashCode(), 0);
                    msg.setData(bundle);
                    mService.send(msg);
                } catch (RemoteException e) {
                    Log.e("Error RemoteException ", e.getMessage());
                }
            }
        }
    }

    /**
     * Same path as createBooking with a smaller Bundle: no profile name, booking type or payment
     * keys, and the kind MSG_CREATE_SCHEDULED_BOOKING.
     */
    protected void createBookingScheduled(Mensaje mensaje, int is_menu, String phone, String email, int anonymous, String booking_time) {
        if (ismIsBound()) {
            if (mService != null) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mensaje", mensaje);
                    bundle.putInt("withStamps", is_menu);
                    bundle.putInt("manualRunStateService", 1);
                    bundle.putString("perfil_phone", phone);
                    bundle.putString("perfil_email", email);
                    bundle.putString("booking_time", booking_time);
                    bundle.putInt("anonymous", anonymous);
                    Message msg = Message.obtain(null, BookingService.MSG_CREATE_SCHEDULED_BOOKING, this.hashCode(), 0);
                    msg.setData(bundle);
                    mService.send(msg);
                } catch (RemoteException e) {
                    Log.e("Error RemoteException ", e.getMessage());
                }
            }
        }
    }

    /**
     * Asks the service whether a booking is active; any answer comes back asynchronously in
     * IncomingHandler. Does nothing when unbound or disconnected.
     */
    protected void haveActiveBooking(Mensaje mMessage) {

        Log.e("HAVEACTIVEBOOKING", "PREVIO");
        if (ismIsBound()) {
            Log.e("HAVEACTIVEBOOKING", "PASO ismIsBound" );
            if (mService != null) {
                try {
                    Log.e("HAVEACTIVEBOOKING", "ENVIANDO" );
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mensaje", mMessage);
                    Message msg = Message.obtain(null, BookingService.MSG_HAVE_ACTIVE_BOOKING, this.hashCode(), 0);
                    msg.setData(bundle);
                    mService.send(msg);
                } catch (RemoteException e) {
                    Log.e("Error RemoteException ", e.getMessage());
                }
            }
        }
    }

    /**
     * Sends the cancel request under the same bound and connected checks. The result, if any,
     * arrives as a later reply.
     */
    protected void cancelBooking(Mensaje mensaje) {
        if (ismIsBound()) {
            if (mService != null) {
                Log.e("Base", "cancel");
                try {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mensaje", mensaje);
                    Message msg = Message.obtain(null, BookingService.MSG_CANCEL_BOOKING, this.hashCode(), 0);
                    msg.setData(bundle);
                    mService.send(msg);
                } catch (RemoteException e) {
                    Log.e("Error RemoteException ", e.getMessage());
                }
            }
        }
    }

    /**
     * Sends the accept request for the booking in the Mensaje; nothing is sent when the service is
     * not connected.
     */
    protected void aceptarBooking(Mensaje mensaje) {
        if (ismIsBound()) {
            if (mService != null) {
                Log.e("Base", "aceptar");
                try {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mensaje", mensaje);
                    Message msg = Message.obtain(null, BookingService.MSG_ACCEPT_BOOKING, this.hashCode(), 0);
                    msg.setData(bundle);
                    mService.send(msg);
                } catch (RemoteException e) {
                    Log.e("Error RemoteException ", e.getMessage());
                }
            }
        }
    }

    /**
     * ocultar_popup is passed through to the service as an int alongside the Mensaje.
     */
    protected void cancelConfirmationBooking(Mensaje mensaje, int ocultar_popup) {
        if (ismIsBound()) {
            if (mService != null) {
                Log.e("Base", "cancelconfirmation");
                try {
                    Bundle bundle = new Bundle();
                    bundle.putInt("ocultar_popup", ocultar_popup);
                    bundle.putSerializable("mensaje", mensaje);
                    Message msg = Message.obtain(null, BookingService.MSG_CANCELCONF_BOOKING, this.hashCode(), 0);
                    msg.setData(bundle);
                    mService.send(msg);
                } catch (RemoteException e) {
                    Log.e("Error RemoteException ", e.getMessage());
                }
            }
        }
    }

    /**
     * Sends MSG_ACCEPT_MOTEL_REDIRECT. A reply of kind MSG_ACCEPT_CONFIRMATION_MOTEL_REDIRECT is
     * received but ignored by the handler.
     */
    protected void acceptConfirmationBookingViewMotel(Mensaje mensaje) {
        if (ismIsBound()) {
            if (mService != null) {
                Log.e("Base", "acceptConfirmationViewMotel");
                try {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mensaje", mensaje);
                    Message msg = Message.obtain(null, BookingService.MSG_ACCEPT_MOTEL_REDIRECT, this.hashCode(), 0);
                    msg.setData(bundle);
                    mService.send(msg);
                } catch (RemoteException e) {
                    Log.e("Error RemoteException ", e.getMessage());
                }
            }
        }
    }

    /**
     * Unlike registrar, which registers the reply Messenger, this sends MSG_REGISTER with the user
     * data in the Mensaje.
     */
    protected void registerUser(Mensaje mensaje) {
        if (ismIsBound()) {
            if (mService != null) {
                Log.e("Base", "registerUser");
                try {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mensaje", mensaje);
                    Message msg = Message.obtain(null, BookingService.MSG_REGISTER, this.hashCode(), 0);
                    msg.setData(bundle);
                    mService.send(msg);
                } catch (RemoteException e) {
                    Log.e("Error RemoteException ", e.getMessage());
                }
            }
        }
    }


    /**
     * Uses MSG_CHECKED_BOOKING, the same kind code the handler receives for checked replies; only
     * the direction of the message tells them apart.
     */
    protected void llegueBooking(Mensaje mensaje) {
        if (ismIsBound()) {
            if (mService != null) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mensaje", mensaje);
                    Message msg = Message.obtain(null, BookingService.MSG_CHECKED_BOOKING, this.hashCode(), 0);
                    msg.setData(bundle);
                    mService.send(msg);
                } catch (RemoteException e) {
                    Log.e("Error RemoteException ", e.getMessage());
                }
            }
        }
    }


    /**
     * Relies on the dialog field still holding the dialog that fired. CLEAR_TASK with NEW_TASK
     * starts MainActivity as the only activity in the task, which finishes this screen.
     */
    @Override
    public void onDialogCancelledbyOfficeAceptar() {
        dialog.dismiss();
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Same flow as the cancelled-by-office callback, for the checked dialog.
     */
    @Override
    public void onDialogBookingShowCheckAceptar() {
        dialog.dismiss();
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Obtiene el país desde las preferencias y prepara el envío del tracker en cada interacción
     *
     * @param category Categoría de la entrada
     * @param action   Acción que se realizó en la entrada
     * @param label    Descripción de la entrada generada
     */
    public void track(String category, String action, String label) {
        //Código 2 corresponde a Chile, cualquier otro a Colombia
        int code = prefs.getInt("country_code", 0);
        // A missing key defaults to 0 and so yields co.
        String country = (code == 2) ? "cl" : "co";
        tracker.track(category, action, label, country);
    }

    /**
     * Obtiene el país desde las preferencias y prepara el envío del tracker en cada interacción
     *
     * @param category Categoría de la entrada
     * @param action   Acción que se realizó en la entrada
     */
    public void track(String category, String action) {
        //Código 2 corresponde a Chile, cualquier otro a Colombia
        int code = prefs.getInt("country_code", 0);
        // Same country mapping as the three-argument form, without a label.
        String country = (code == 2) ? "cl" : "co";
        tracker.track(category, action, country);
    }

    /**
     * Obtiene el país desde las preferencias y prepara el envío del tracker al entrar a la pantalla
     *
     * @param screen Pantalla donde se está en la aplicación.
     * @param title  Nombre de la pantalla donde se está
     */
    public void trackPantalla(String screen, String title) {
        //Código 2 corresponde a Chile, cualquier otro a Colombia
        int code = prefs.getInt("country_code", 0);
        // Same mapping, sent as a screen view rather than an event.
        String country = (code == 2) ? "cl" : "co";
        tracker.trackScreen(screen, title, country);
    }

    /**
     * Same country mapping as trackPantalla, sent to the tracker's meta screen call.
     */
    public void trackPantallaMeta(String screen, String titulo) {
        int code = prefs.getInt("country_code", 0);
        String country = (code == 2) ? "cl" : "co";
        tracker.trackScreenMeta(screen, titulo, country);
    }

    /**
     * Observer callback for the REST services started in cargarCambios. data is a string code
     * naming the service that finished, and the observable is cast to that service's type. Codes
     * not listed here are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        String code = (String) data;
        Log.e("Mensaje Update", code);
        if (code.equals("motel")) {
            Motel_service reply = (Motel_service) observable;
            ArrayList<Motel> motels = reply.getMotel();
            app.setMoteles(motels);
        } else if (code.equals("parameter")) {
            // A parameter refresh also advances the rating counter kept by DBCalificar.
            app.setParameters(((Parameters_service) observable).getParametersArray());
            DBCalificar bd = new DBCalificar(this);
            int estado = bd.obtenerEstado();
            // The rating flag resets on every parameter refresh and is set again only when the
            // counter reaches ValorationTimes.
            app.setCalificar(false);
            if (estado == 1) {
                // ValorationTimes must parse as an int, or parseInt throws NumberFormatException.
                int cantidad_true = Integer.parseInt(app.getParameterString("ValorationTimes"));
                int cantidad_reserva = bd.obtenerCantidad();
                // With ValorationTimes 3 and a stored count of 2, the row is replaced by count 3
                // with the same state and rating turns on. With a stored count of 3 nothing
                // changes, and the flag stays false.
                if (cantidad_reserva != cantidad_true) {
                    bd.delete();
                    cantidad_reserva++;
                    bd.agregar(cantidad_reserva, estado);
                    if (cantidad_reserva == cantidad_true) {

                        app.setCalificar(true);
                    }
                }
            }
        } else if (code.equals("roomtype")) {
            RoomType_service reply = (RoomType_service) observable;
            app.setRoomTypes(reply.getRoomTypes());
        } else if (code.equals("error_token")){
            // The session was closed elsewhere. The non-cancelable alert sends the user to
            // SplashActivity with from_profile false and finishes this screen.
            showModalErrorTokenSession("Tu sesión fue cerrada por otro dispositivo. Por favor vuelve a iniciar sesión.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int iD) {
                    Intent i = new Intent(BaseActivity.this, SplashActivity.class);
                    i.putExtra("from_profile", false);
                    startActivity(i);
                    finish();
                }
            });
        }
    }

    /**
     * BEGIN LIFE CYCLE
     */
    @Override
    protected void onStart() {
        // Binding starts here but unbinding happens only in onDestroy, so the service stays bound
        // while the activity is stopped.
        super.onStart();
        Log.d("BaseActivity", "onStart");
        doBindService();
    }

    /**
     * Método donde la actividad se vuelve visible
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("BaseActivity", "onResume");
        // Mirrored to preferences for readers outside this activity; IncomingHandler reads the
        // field, not the preference.
        isVisible = true;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isVisible", isVisible);
        editor.apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("BaseActivity", "onPause");
        // From here until onResume, service replies are stored instead of shown.
        isVisible = false;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isVisible", isVisible);
        editor.apply();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("BaseActivity", "onStop");
    }

    @Override
    protected void onDestroy() {
        // Realm is closed after unbinding; after this the repositories and anything read through
        // them must not be used.
        super.onDestroy();
        doUnbindService();
        realm.close();
        Log.d("BaseActivity", "onDestroy");
    }

    /**
     * Metodo encargado de mostrar el popup de acuerdo al estado de la variable booking_action_state
     */
    protected void processBooking() {
        ActiveBooking booking;
        booking = app.getBooking(realm);

        // The stored-booking path leaves booking_action_state untouched, so a pending state can
        // still be replayed on a later call once Realm returns no booking.
        if (booking != null) {
            Log.e("PROCESSBOOKING", "existe");
            FragmentManager fm;
            try{
                booking.getBookingType();
            } catch(Exception e) {
            }
            if (booking.getState().equals("active")) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (pdialog != null && pdialog.isShowing()) {
                    pdialog.dismiss();
                }
                fm = getSupportFragmentManager();
                String txt = booking.getMessage();
                if (txt.trim().equals("")) {
                    String room_name = (!booking.getRoomName().isEmpty()) ? ".<br> Tu habitación es: " + booking.getRoomName() : "";
                    txt = "¡Listo! <br><br>¡Apúrate! Te estan esperando en " + booking.getMotelName() + ".<br>Tienes " + booking.getBookingWait() + " minutos para llegar.<br><br>Tu código de reserva es " + booking.getCode() + room_name + ".";
                }
                dialog = DialogBooking_active.newInstance(txt);
                dialog.setCancelable(false);
                dialog.show(fm, "info");
            } else if (booking.getState().equals("confirmation")) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (pdialog != null && pdialog.isShowing()) {
                    pdialog.dismiss();
                }
                Log.e("CONFIRMATION", ":" + booking_action_header);
                Log.e("CONFIRMATION", ":" + booking_action_title);
                Log.e("CONFIRMATION", ":" + booking_action_message);
                fm = getSupportFragmentManager();
                // The image path is built from the stored booking's motel and room type codes, in
                // the same way as in the live handler.
                dialog = DialogBooking_confirmation_v2.newInstance(booking_action_header, booking_action_title, booking_action_message, country.getMotelImages() + booking.getMotelCode() + "_" + booking.getRoomTypeCode() + "_" + "1" + ".jpg");
                dialog.setCancelable(false);
                dialog.show(fm, "info");
            }
        } else {
            Log.e("PROCESSBOOKING", "no existe");
            // Only a visible booking dialog is dismissed here, unlike the branches above that
            // dismiss it unconditionally.
            if (dialog != null) {
                if (dialog.isVisible()) {
                    dialog.dismiss();
                }
            }
            if (pdialog != null && pdialog.isShowing()) {
                pdialog.dismiss();
            }
            // An empty state means nothing is pending.
            if (!booking_action_state.equals("")) {
                FragmentManager fm;
                Log.e("PROCESSBOOKING", "" + booking_action_state + " - " + booking_action_message);
                if (booking_action_state.equals("rejected")) {
                    fm = getSupportFragmentManager();
                    dialog = DialogBooking_rejected.newInstance(booking_action_message);
                    dialog.setCancelable(false);
                    dialog.show(fm, "info");
                } else if (booking_action_state.equals("checked")) {
                    // The checked text uses last_active_booking_code from the snapshot, not a code
                    // from the reply.
                    String message = "¡Felicitaciones! Tu reserva está chequeada." +
                            "\nGracias por reservar con MotelNow " +
                            "\n " +
                            "\n Código de reserva: " + last_active_booking_code;
                    fm = getSupportFragmentManager();
                    dialog = DialogBooking_showcheck.newInstance(message);
                    dialog.setCancelable(false);
                    dialog.show(fm, "info");
                } else if (booking_action_state.equals("cancelled_by_office") || booking_action_state.equals("timeout")) {
                    fm = getSupportFragmentManager();
                    dialog = DialogBooking_cancelledbyoffice.newInstance(booking_action_message);
                    dialog.setCancelable(false);
                    dialog.show(fm, "info");
                } else if (booking_action_state.equals("checked_by_office")) {
                    String message = "¡Felicitaciones! Tu reserva está chequeada." +
                            "\nGracias por reservar con MotelNow " +
                            "\n " +
                            "\n Código de reserva: " + last_active_booking_code;
                    fm = getSupportFragmentManager();
                    dialog = DialogBooking_showcheck.newInstance(message);
                    dialog.setCancelable(false);
                    dialog.show(fm, "info");
                } else if (booking_action_state.equals("rejected_confirmation")) {
                    // No se muestra diálogo
                } else if (booking_action_state.equals("overdue")) {
                    fm = getSupportFragmentManager();
                    dialog = DialogBooking_overdue.newInstance(booking_action_message);
                    dialog.setCancelable(false);
                    dialog.show(fm, "info");

                } else if (booking_action_state.equals("active")) {
                    fm = getSupportFragmentManager();
                    String txt = booking_action_message;
                    // The fallback for a blank message follows the live handler's text but has no
                    // room name.
                    if (txt.trim().equals("")) {
                        txt = "¡Listo! <br><br>¡Apúrate! Te estan esperando en " + last_active_booking_motel + ".<br>Tienes " + last_active_booking_waiting + " minutos para llegar.<br><br>Tu código de reserva es " + last_active_booking_code + ".";
                    }
                    dialog = DialogBooking_active.newInstance(txt);
                    dialog.setCancelable(false);
                    dialog.show(fm, "info");
                } else if (booking_action_state.equals("confirmation")) {
                    fm = getSupportFragmentManager();
                    // After recreation the confirmation uses the snapshot, because booking_action
                    // header and title are not saved across recreation.
                    dialog = DialogBooking_confirmation_v2.newInstance(last_active_booking_header,last_active_booking_title, last_active_booking_message, country.getMotelImages() + last_active_booking_motel_code + "_" + last_active_booking_room_type_code + "_" + "1" + ".jpg");
                    dialog.setCancelable(false);
                    dialog.show(fm, "info");
                }

                // The reset runs for every non-empty state, even one with no dialog branch, so an
                // unknown state is dropped after one pass; booking_action_header keeps its value.
                booking_action_state = "";
                booking_action_title = "";
                booking_action_message = "";
                booking_action_imagen = "";
            }
        }

    }

    /**
     * El método muestra un dialog de error con el mensaje recibido
     *
     * @param dialogListener El OnClickListener que se asocia al botón del dialog
     */
    public void showScreenParamsError(String txt, DialogInterface.OnClickListener dialogListener) {
        // The local dialog shadows the field, so this alert is not held by the dialog field and is
        // not closed by the booking handlers.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setMessage(txt)
                .setTitle("Error")
                .setPositiveButton("Aceptar", dialogListener)
                .setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * Used by update's error_token branch; it is non-cancelable, so the user can only leave
     * through the button's listener.
     */
    private void showModalErrorTokenSession(String txt, DialogInterface.OnClickListener dialogListener) {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setMessage(txt)
                .setTitle("Sesión caducada")
                .setPositiveButton("Aceptar", dialogListener)
                .setCancelable(false)
                .create();
        dialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys must match those read in onCreate. Only the pending state and message are saved,
        // plus the snapshot.
        savedInstanceState.putString("booking_action_state", booking_action_state);
        savedInstanceState.putString("booking_action_message", booking_action_message);

        savedInstanceState.putString("last_active_booking_code", last_active_booking_code);
        savedInstanceState.putString("last_active_booking_motel", last_active_booking_motel);
        savedInstanceState.putInt("last_active_booking_waiting", last_active_booking_waiting);
        savedInstanceState.putString("last_active_booking_title", last_active_booking_title);
        savedInstanceState.putString("last_active_booking_header", last_active_booking_header);
        savedInstanceState.putString("last_active_booking_message", last_active_booking_message);
        savedInstanceState.putInt("last_active_booking_motel_code", last_active_booking_motel_code);
        savedInstanceState.putInt("last_active_booking_room_type_code", last_active_booking_room_type_code);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Reports that a bind was requested, not that the service is connected, so the senders also
     * check mService.
     */
    public boolean ismIsBound() {
        return mIsBound;
    }

    /**
     * Changes the flag without binding or unbinding. Setting true makes doBindService skip
     * binding, and setting false makes doUnbindService skip unbinding.
     */
    public void setmIsBound(boolean mIsBound) {
        this.mIsBound = mIsBound;
    }

}
