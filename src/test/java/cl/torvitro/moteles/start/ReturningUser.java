/*
 * Provides a signed-in demo user for tests that start as someone who signed in before. signIn
 * drives AccountService until its observer sees success, pumping the main looper so the reply can
 * be delivered, and store writes that user into the app's package-named shared preferences.
 * Callers chain them as store(context, signIn()). Because each sign-in yields a new key, a later
 * signIn makes any key stored earlier stale.
 */
package cl.torvitro.moteles.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.Observable;
import java.util.Observer;

import cl.torvitro.moteles.data.model.User;
import cl.torvitro.moteles.service.rest.AccountService;
import cl.torvitro.moteles.util.Constantes;

/** A user who signed in on an earlier launch: the backend's sign-in, then the prefs that SignInActivity writes. */
final class ReturningUser {
    /**
     * Credentials the backend must accept; signIn sends them unchanged as the email and password
     * arguments.
     */
    static final String EMAIL = "demo@example.cl";
    static final String PASSWORD = "demo1234";

    private ReturningUser() {
    }

    /** Signs the Chilean demo user in with the app's AccountService (each sign-in gives a new key). */
    static User signIn() {
        final AccountService service = new AccountService();
        // A one-element array lets the anonymous observer hand the user back, since an inner class
        // can only capture effectively final locals.
        final User[] user = new User[1];
        service.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object data) {
                // Only the success notification fills the slot; any other notification leaves it
                // null, so the wait below runs to its limit and then throws.
                if ("sign_in_success".equals(data)) {
                    user[0] = service.getUser();
                }
            }
        });
        service.signIn(Constantes.backendUrl("https://cl-backend.example/v4/"), "email", "", EMAIL, PASSWORD, "", "15", "1.0", "device", "", "");
        // At most 250 rounds of a looper idle plus a 20 ms sleep, about five seconds of sleeping;
        // idling the main looper lets the callbacks posted to it run, which is how the observer
        // gets called.
        for (int i = 0; i < 250 && user[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        if (user[0] == null) {
            throw new IllegalStateException("The backend stand-in did not sign the demo user in");
        }
        return user[0];
    }

    /** Stores the user as SignInActivity does, with country_code 2 (Chile). */
    static User store(Context context, User u) {
        // The package name is the preferences file name, the same file StartupJobsTest reads
        // through prefs().
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putInt("user_id", u.getId());
        editor.putString("user_key", u.getKey());
        editor.putString("user_name", u.getName());
        editor.putString("user_email", u.getEmail());
        editor.putString("user_code", u.getCode());
        editor.putString("user_phone", u.getPhone());
        editor.putString("user_password", u.getPassword());
        editor.putString("user_type", u.getType());
        editor.putInt("country_code", 2);
        // commit writes synchronously, so the values are stored before the caller launches any
        // activity that reads them.
        editor.commit();
        return u;
    }
}
