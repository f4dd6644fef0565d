package cl.torvitro.moteles.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.ForgotPasswordActivity;
import cl.torvitro.moteles.activity.LoadingActivity;
import cl.torvitro.moteles.activity.SignInActivity;
import cl.torvitro.moteles.activity.SignUpActivity;
import cl.torvitro.moteles.activity.SplashActivity;
import cl.torvitro.moteles.data.local.RealmUserRepo;
import cl.torvitro.moteles.data.model.User;
import io.realm.Realm;

/** Sign up, sign in (email, Facebook, Google), forgot password, the session across launches. */
public class SignUpSignInJobsTest extends AccountTest {

    /**
     * Replaces the whole text of the EditText found by id on the given screen.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** The screens that the screen started (for a result or not). */
    private static List<String> started(Activity screen) {
        // Drains every recorded start: after a sign-in that opened LoadingActivity, the first call
        // returns its class name and a second call returns an empty list.
        List<String> names = new ArrayList<>();
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity()) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void signUpChecksTheFieldsThenLeadsToSignIn() {
        // The nanoTime in the email means each run signs up an address the backend has not seen.
        SignUpActivity screen = start(SignUpActivity.class, fromProfile(SignUpActivity.class, false));
        type(screen, R.id.editText_sign_up_email, "nuevo." + System.nanoTime() + "@example.cl");
        type(screen, R.id.editText_sign_up_password, "clave1");
        // With no name, sign-up is refused at once with a toast and no request.
        screen.findViewById(R.id.linearLayout_sign_up).performClick();
        assertEquals("Completa tu nombre", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.editText_sign_up_name, "Nuevo Usuario");
        screen.findViewById(R.id.linearLayout_sign_up).performClick();
        settleUntil(() -> dialogText().startsWith("¡Registro"));
        assertEquals("¡Registro exitoso! Ahora puedes iniciar sesión", dialogText());
        // Confirming the success dialog leads on to sign-in.
        confirm();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes this assertion fail if the from_profile extra is missing as
        // well as when it is true.
        assertFalse(next.getBooleanExtra("from_profile", true));
        assertTrue(screen.isFinishing());
    }

    /** Signs in with email and password on the sign-in screen (started as the account screen starts it). */
    private SignInActivity signInOnScreen(String email, String password) {
        // Starts the sign-in screen as the account screen would (from_profile false), types the
        // credentials and submits.
        SignInActivity screen = start(SignInActivity.class, fromProfile(SignInActivity.class, false));
        type(screen, R.id.editText_sign_in_email, email);
        type(screen, R.id.editText_sign_in_password, password);
        // Clearing earlier toasts lets the toast count below reflect only this attempt.
        ShadowToast.reset();
        screen.findViewById(R.id.linearLayout_sign_in).performClick();
        // Stops on either outcome: the screen finishing on success, or any toast on refusal.
        settleUntil(() -> screen.isFinishing() || ShadowToast.shownToastCount() > 0);
        return screen;
    }

    @Test
    public void signInShowsTheServersRefusalOrStoresTheUserAndLoads() {
        // A wrong password must keep the screen open with the server's refusal as a toast.
        SignInActivity refused = signInOnScreen("demo@example.cl", "otra");
        assertEquals("Correo o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());

        SignInActivity screen = signInOnScreen("demo@example.cl", "demo1234");
        // A successful email sign-in from this path opens LoadingActivity and finishes.
        assertTrue(started(screen).contains(LoadingActivity.class.getName()));
        assertTrue(screen.isFinishing());
        User user = storedUser();
        assertEquals("Camila Demo", user.getName());
        assertEquals("demo1234", user.getPassword());
        // The stored user's id and key are mirrored in the preferences; 0 and "" are the defaults
        // if they were never written.
        assertEquals(user.getId(), prefs().getInt("user_id", 0));
        assertEquals(user.getKey(), prefs().getString("user_key", ""));
        assertEquals(user.getKey(), app.getKey());
    }

    @Test
    public void facebookSignsInFromBothScreensAndACancelIsReported() throws Exception {
        // No account has been preset yet, so the Facebook attempt must end in the
        // connection-failure toast.
        SignInActivity cancelled = start(SignInActivity.class, fromProfile(SignInActivity.class, false));
        cancelled.findViewById(R.id.linearLayout_sign_in_facebook).performClick();
        answerProvider(cancelled);
        assertEquals("No logramos conectarnos con tu cuenta de Facebook", ShadowToast.getTextOfLatestToast());

        LoginManager.setAccount("fb-771", "Fede Face", "fede@example.cl");
        for (Class<? extends Activity> type : new Class[] {SignUpActivity.class, SignInActivity.class}) {
            // Logging out before each pass makes the second screen go through login again instead
            // of reusing the first session.
            LoginManager.getInstance().logOut();
            Activity screen = start(type, fromProfile(type, false));
            screen.findViewById(type == SignUpActivity.class ? R.id.linearLayout_sign_up_facebook
                    : R.id.linearLayout_sign_in_facebook).performClick();
            answerProvider(screen);
            settleUntil(screen::isFinishing);
            assertTrue(started(screen).contains(LoadingActivity.class.getName()));
            User user = storedUser();
            assertEquals("facebook", user.getType());
            assertEquals("Fede Face", user.getName());
            assertEquals("fede@example.cl", user.getEmail());
        }
    }

    @Test
    public void googleSignsInFromBothScreens() throws Exception {
        // Unlike the Facebook test, these screens are started with from_profile true.
        GoogleSignIn.setAccount("g-1234", "Gabi Google", "gabi@example.cl");
        for (Class<? extends Activity> type : new Class[] {SignUpActivity.class, SignInActivity.class}) {
            Activity screen = start(type, fromProfile(type, true));
            screen.findViewById(type == SignUpActivity.class ? R.id.linearLayout_sign_up_google
                    : R.id.linearLayout_sign_in_google).performClick();
            answerProvider(screen);
            settleUntil(screen::isFinishing);
            // With from_profile true the screens finish without opening LoadingActivity, the
            // opposite of the Facebook and email cases.
            assertFalse(started(screen).contains(LoadingActivity.class.getName()));
            User user = storedUser();
            assertEquals("google", user.getType());
            assertEquals("Gabi Google", user.getName());
            // An account from Google has no password stored.
            assertFalse(user.hasPassword());
        }
    }

    @Test
    public void forgotPasswordFromSignIn() {
        SignInActivity signIn = start(SignInActivity.class, fromProfile(SignInActivity.class, false));
        signIn.findViewById(R.id.textView_forgot_password).performClick();
        Intent intent = shadowOf(signIn).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), intent.getComponent().getClassName());

        ForgotPasswordActivity screen = start(ForgotPasswordActivity.class, intent);
        // An address with no account must be named in the refusal toast.
        type(screen, R.id.editText_forgot_email, "nadie@example.cl");
        screen.findViewById(R.id.linearLayout_reset_password).performClick();
        settleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("No hay una cuenta con el correo nadie@example.cl", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.editText_forgot_email, "demo@example.cl");
        screen.findViewById(R.id.linearLayout_reset_password).performClick();
        // The reset answer arrives asynchronously, so the test waits until a dialog starting with
        // "Contraseña" is shown.
        settleUntil(() -> dialogText().startsWith("Contraseña"));
        assertEquals("Contraseña restablecida. Revisa tu correo electrónico", dialogText());
        confirm();
        // Confirming the reset dialog closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theSessionOutlivesARelaunch() {
        // The sign-in's recorded starts are drained and discarded, so only the splash's own starts
        // are compared below.
        started(signInOnScreen("demo@example.cl", "demo1234"));
        User user = storedUser();
        // A new process: the in-memory Realm is empty again, the preferences remain.
        new RealmUserRepo(Realm.getDefaultInstance()).deleteAll();

        // The splash can restore the session only from what survives in the preferences.
        SplashActivity splash = start(SplashActivity.class, new Intent(app, SplashActivity.class));
        settleUntil(splash::isFinishing);
        // The splash must open exactly one screen, LoadingActivity.
        assertEquals(Arrays.asList(LoadingActivity.class.getName()), started(splash));
        // The restored user keeps the key it had before the Realm rows were deleted.
        assertEquals(user.getKey(), storedUser().getKey());
        assertEquals("email", storedUser().getType());
    }
}
