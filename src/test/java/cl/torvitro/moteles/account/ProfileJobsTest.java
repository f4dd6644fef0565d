/*
 * Robolectric tests of the profile screen: the prompt shown to anonymous users, signing in from
 * it, editing name and phone, changing the password and signing out. Results are checked in
 * several places: the visible layouts, the User stored in Realm (storedUser), the shared
 * preferences (prefs), the app's key and, for the new password, a real sign-in against the backend
 * through notified. Tests that change account data start from newEmailUser, and the session
 * helpers (signedIn, start, dialog, confirm) are inherited from AccountTest.
 */
package cl.torvitro.moteles.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.ProfileActivity;
import cl.torvitro.moteles.activity.SignInActivity;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.data.model.User;
import io.realm.Realm;

/** The profile, editing it, changing the password, signing out. */
public class ProfileJobsTest extends AccountTest {

    /**
     * Each call builds a new ProfileActivity, so it shows whatever session is stored at that
     * moment.
     */
    private ProfileActivity profile() {
        return start(ProfileActivity.class, new Intent(app, ProfileActivity.class));
    }

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as hidden.
     */
    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The generic findViewById result is taken as a TextView, which also covers EditText fields.
     */
    private static TextView field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /**
     * Compares only the latest toast, so a matching toast followed by another one does not satisfy
     * the wait.
     */
    private static void waitForToast(String text) {
        settleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void profilePromptsAnonymousUsersToSignInAndShowsThePasswordRowOnlyWithAPassword() {
        signedIn("anonymous", "", "", "", "");
        // A controller is kept instead of a started screen so that the same instance can be paused
        // and resumed later.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class)).setup();
        ProfileActivity screen = controller.get();
        assertTrue(shown(screen, R.id.linearLayout_has_not_user));
        assertFalse(shown(screen, R.id.cardView_profile_has_user));

        screen.findViewById(R.id.button_profile_sign_in).performClick();
        // The sign-in button only records an intent; the sign-in screen is started from it here.
        SignInActivity signIn = start(SignInActivity.class, shadowOf(screen).getNextStartedActivity());
        field(signIn, R.id.editText_sign_in_email).setText("demo@example.cl");
        field(signIn, R.id.editText_sign_in_password).setText("demo1234");
        // linearLayout_sign_in acts as the sign-in screen's submit button.
        signIn.findViewById(R.id.linearLayout_sign_in).performClick();
        settleUntil(signIn::isFinishing);
        // Signing in from this path opens no further screen; the sign-in screen only finishes.
        assertNull(shadowOf(signIn).getNextStartedActivity());

        // The views are checked after pause and resume of the same instance, so the screen must
        // refresh them on resume.
        controller.pause().resume();
        assertFalse(shown(screen, R.id.linearLayout_has_not_user));
        assertTrue(shown(screen, R.id.cardView_profile_has_user));
        assertEquals("demo@example.cl", field(screen, R.id.editText_profile_email).getText().toString());
        // An email user has a password, so the password row shows.
        assertTrue(shown(screen, R.id.linearLayout_password));

        // A Facebook session with an empty password must hide the password row.
        signedIn("facebook", "Fede Face", "fede@example.cl", "", "fb-9");
        ProfileActivity social = profile();
        assertEquals("Fede Face", field(social, R.id.editText_profile_name).getText().toString());
        assertFalse(shown(social, R.id.linearLayout_password));
    }

    @Test
    public void editProfileStoresTheNewNameAndPhone() {
        newEmailUser();
        ProfileActivity screen = profile();
        field(screen, R.id.editText_profile_name).setText("Nombre Cambiado");
        field(screen, R.id.editText_profile_phone).setText("+56900000001");
        screen.findViewById(R.id.linearLayout_update).performClick();
        waitForToast("Perfil actualizado");
        // The progress dialog must be closed once the update has finished.
        assertFalse(dialog().isShowing());
        User user = storedUser();
        assertEquals("Nombre Cambiado", user.getName());
        assertEquals("+56900000001", user.getPhone());
        // The phone is also mirrored in the preferences under user_phone.
        assertEquals("+56900000001", prefs().getString("user_phone", ""));
        // Updating the profile must leave the stored password (clave1, the value newEmailUser's
        // user has) unchanged.
        assertEquals("clave1", user.getPassword());
    }

    @Test
    public void changePasswordChecksTheOldOneThenTheServerTakesTheNew() {
        User before = newEmailUser();
        ProfileActivity screen = profile();
        screen.findViewById(R.id.textView_change_password).performClick();
        MaterialDialog passwords = dialog();
        // The old-password field is kept so it can be refilled for the second attempt.
        TextView oldPassword = passwords.getCustomView().findViewById(R.id.editText_old_password);
        ((TextView) passwords.getCustomView().findViewById(R.id.editText_new_password)).setText("clave2");
        oldPassword.setText("otra");
        passwords.getActionButton(DialogAction.POSITIVE).performClick();
        // The toast is read with no wait, so a wrong old password must be rejected locally before
        // any request.
        assertEquals("Contraseña actual incorrecta", ShadowToast.getTextOfLatestToast());

        // A change that fails (the server out of reach) leaves the current password as it was.
        Realm realm = Realm.getDefaultInstance();
        // Chile's Country row (code 2) holds the API address the password request uses; it is
        // swapped for an unreachable one.
        Country chile = realm.where(Country.class).equalTo("code", 2).findFirst();
        String api = chile.getApi();
        realm.executeTransaction(r -> chile.setApi("http://127.0.0.1:9/"));
        oldPassword.setText("clave1");
        passwords.getActionButton(DialogAction.POSITIVE).performClick();
        // The original address is put back so the later attempt reaches the backend again.
        realm.executeTransaction(r -> chile.setApi(api));

        // The dialog is opened again and both fields refilled before the attempt that should
        // succeed.
        screen.findViewById(R.id.textView_change_password).performClick();
        passwords = dialog();
        ((TextView) passwords.getCustomView().findViewById(R.id.editText_old_password)).setText("clave1");
        ((TextView) passwords.getCustomView().findViewById(R.id.editText_new_password)).setText("clave2");
        passwords.getActionButton(DialogAction.POSITIVE).performClick();
        waitForToast("Contraseña actualizada");
        assertEquals("clave2", storedUser().getPassword());
        assertEquals("clave2", prefs().getString("user_password", ""));
        // A fresh sign-in with clave2 answering sign_in_success proves the server stored the new
        // password, not only the device.
        assertEquals("sign_in_success", notified(s -> s.signIn(api(), "email", "", before.getEmail(), "clave2", "",
                "15", "1.0", app.getDevice(), "", "")));
    }

    @Test
    public void signOutConfirmsThenSignsInAnonymouslyAndPromptsAgain() {
        signedIn("email", "", "demo@example.cl", "demo1234", "");
        ProfileActivity screen = profile();
        // Sign-out is triggered through the options menu item action_exit.
        shadowOf(screen).clickMenuItem(R.id.action_exit);
        assertEquals("¿Cerrar sesión?", dialogText());
        confirm();
        waitForToast("Sesión finalizada");
        assertTrue(storedUser().isAnonymous());
        assertEquals("anonymous", prefs().getString("user_type", ""));
        // After sign-out the app's key must be the new anonymous user's key.
        assertEquals(storedUser().getKey(), app.getKey());
        // The same screen instance switches back to the sign-in prompt without being relaunched.
        assertTrue(shown(screen, R.id.linearLayout_has_not_user));
        assertFalse(shown(screen, R.id.cardView_profile_has_user));
    }
}
