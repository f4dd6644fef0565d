package cl.torvitro.moteles.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cl.torvitro.moteles.AppTest;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.data.local.RealmUserRepo;
import cl.torvitro.moteles.data.model.User;
import cl.torvitro.moteles.service.booking.BookingService;
import cl.torvitro.moteles.service.rest.AccountService;
import io.realm.Realm;

/**
 * Account screens' tests: Chile is the chosen country (its code in prefs, from which the app
 * builds its Country rows), and users are stored as the sign-in screens store them.
 */
abstract class AccountTest extends AppTest {
    private static int accounts;

    protected MotelApplication app;
    private ServiceController<BookingService> bookingService;

    @Before
    public void chileChosen() {
        app = (MotelApplication) RuntimeEnvironment.getApplication();
        prefs().edit().putInt("country_code", 2).commit();
        // The screens on BaseActivity bind the booking service.
        bookingService = bindableBookingService().create();
    }

    @After
    public void stopServices() {
        bookingService.destroy();
        LoginManager.setAccount(null, null, null);
        LoginManager.getInstance().logOut();
        GoogleSignIn.setAccount(null, null, null);
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    protected static String api() {
        return new RealmCountryRepo(Realm.getDefaultInstance()).getCountry(true, true).getApi();
    }

    protected static User storedUser() {
        return new RealmUserRepo(Realm.getDefaultInstance()).getUser(true);
    }

    protected static Intent fromProfile(Class<?> screen, boolean fromProfile) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("from_profile", fromProfile);
    }

    /** Runs the main looper until done holds (network answers arrive), up to ten seconds. */
    protected static void settleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(20);
        }
    }

    /** The event that an AccountService call notifies, with its message after a colon if any. */
    protected static String notified(AccountService service, Consumer<AccountService> call) {
        final List<Object> events = new ArrayList<>();
        service.addObserver((observable, event) -> events.add(event));
        call.accept(service);
        settleUntil(() -> !events.isEmpty());
        return (events.isEmpty() ? "nothing" : events.get(0)) + (service.getMensaje() == null ? "" : ":" + service.getMensaje());
    }

    protected static String notified(Consumer<AccountService> call) {
        return notified(new AccountService(), call);
    }

    /** A user signed in with the stand-in and stored as the sign-in screens store it. */
    protected User signedIn(String type, String name, String email, String password, String social) {
        AccountService service = new AccountService();
        assertEquals("sign_in_success", notified(service,
                s -> s.signIn(api(), type, name, email, password, social, "15", "1.0", app.getDevice(), "", "")));
        User user = service.getUser();
        prefs().edit().putInt("user_id", user.getId()).putString("user_key", user.getKey())
                .putString("user_name", user.getName()).putString("user_email", user.getEmail())
                .putString("user_code", user.getCode()).putString("user_phone", user.getPhone())
                .putString("user_password", user.getPassword()).putString("user_type", user.getType()).commit();
        RealmUserRepo users = new RealmUserRepo(Realm.getDefaultInstance());
        users.deleteAll();
        users.save(user);
        app.setUser(String.valueOf(user.getId()));
        app.setKey(user.getKey());
        return user;
    }

    /** A new account with a password (signed up with the stand-in), signed in. */
    protected User newEmailUser() {
        String email = "cuenta" + (++accounts) + "." + System.nanoTime() + "@example.cl";
        assertEquals("sign_up_success", notified(s -> s.signUp(api(), "Nueva Cuenta", email, "clave1", "15", "1.0", "", "", app.getDevice())));
        return signedIn("email", "", email, "clave1", "");
    }

    /** Hands the sign-in intent that the screen started for a result to the provider's activity, and its answer back. */
    protected static void answerProvider(Activity screen) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        Class<? extends Activity> provider = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity answer = Robolectric.buildActivity(provider, started.intent).create().get();
        shadowOf(screen).receiveResult(started.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
    }

    protected static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected static String dialogText() {
        return dialog().getContentView().getText().toString();
    }

    protected static void confirm() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        settle(0);
    }
}
