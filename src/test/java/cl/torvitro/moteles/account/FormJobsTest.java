/*
 * Robolectric tests that drive three screens through their views: the "¿Tienes un motel?" variant
 * of the contact form, the terms page opened from sign-up, and the subscription screen. Each test
 * checks the toasts, page content or switch state that result, and the contact test also reads the
 * backend's control/state answer to confirm the office side received the form. Sessions and
 * screens come from AccountTest's inherited helpers, and System.nanoTime() keeps each run's
 * message and device id apart from earlier runs.
 */
package cl.torvitro.moteles.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.ContactenosActivity;
import cl.torvitro.moteles.activity.SignUpActivity;
import cl.torvitro.moteles.activity.SubscripcionActivity;
import cl.torvitro.moteles.activity.TerminosCondicionesActivity;

/** The contact and "¿Tienes un motel?" forms, the terms, the subscription settings. */
public class FormJobsTest extends AccountTest {

    /**
     * Replaces the whole text of the view found by id; a view of another type fails with a
     * ClassCastException.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Returns the whole body of the control/state answer as one string. The \A delimiter matches
     * only at the start of input, so next() returns everything; an empty body would make next()
     * throw.
     */
    private static String officeState() throws Exception {
        try (InputStream in = new URL(backend.baseUrl() + "control/state").openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void haveAMotelFormReachesTheOfficeAndShowsItsAnswer() throws Exception {
        signedIn("anonymous", "", "", "", "");
        // The "type_form" extra picks the variant of ContactenosActivity whose title is checked
        // next.
        ContactenosActivity screen = start(ContactenosActivity.class,
                new Intent(app, ContactenosActivity.class).putExtra("type_form", "tienes_motel"));
        assertEquals("¿Tienes un motel?", screen.getTitle().toString());
        type(screen, R.id.editText_contact_name, "Dueña Motel");
        type(screen, R.id.editText_contact_email, "duena@example.cl");
        // The first send has no message, so it must be refused at once with a toast and no
        // waiting.
        screen.findViewById(R.id.button_profile_send_message).performClick();
        assertEquals("Completa tu información", ShadowToast.getTextOfLatestToast());

        // The nanoTime suffix makes the message differ from one run to the next.
        type(screen, R.id.editText_contact_message, "Tengo un motel en Talca " + System.nanoTime());
        screen.findViewById(R.id.button_profile_send_message).performClick();
        // Sending is asynchronous and the screen finishes only after it, so the toast is read only
        // once isFinishing holds.
        settleUntil(screen::isFinishing);
        assertEquals("Mensaje enviado", ShadowToast.getTextOfLatestToast());
        // A substring check on the office state, proving the request reached the backend and not
        // only that a toast appeared.
        assertTrue(officeState().contains("tienes_motel"));
    }

    @Test
    public void termsFromTheSignUpScreenShowTheServersPage() {
        // before any sign-in, as on a first run
        SignUpActivity signUp = start(SignUpActivity.class, fromProfile(SignUpActivity.class, false));
        signUp.findViewById(R.id.textView_terms_service).performClick();
        // The click only records an intent; the terms screen is launched from that recorded
        // intent.
        TerminosCondicionesActivity screen = start(TerminosCondicionesActivity.class, shadowOf(signUp).getNextStartedActivity());
        WebView page = screen.findViewById(R.id.webView);
        // The page arrives asynchronously through loadDataWithBaseURL, so the test waits until the
        // WebView shadow has recorded such a call.
        settleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h2>Términos y condiciones"));
    }

    @Test
    public void subscriptionIsReadSwitchedAndItsEmailSent() {
        signedIn("anonymous", "", "", "", "");
        // A new device id per run means the backend holds no subscription for it, so the screen
        // starts unsubscribed.
        app.setDevice("equipo-" + System.nanoTime());
        SubscripcionActivity first = start(SubscripcionActivity.class, new Intent(app, SubscripcionActivity.class));
        settle(1500); // the answer "no_existe" changes nothing on screen
        Switch subscribed = first.findViewById(R.id.switch_suscripcion);
        EditText email = first.findViewById(R.id.editText_suscripcion_email);
        assertFalse(subscribed.isChecked());
        // With no subscription yet, typing an email turns the switch on; Enter sends it.
        email.setText("suscrita@example.cl");
        assertTrue(subscribed.isChecked());
        // Only the key-down event is dispatched; that alone must trigger the send.
        email.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // BookingService may toast too ("Servicio finalizado" when one of its requests fails): wait for this screen's.
        settleUntil(() -> ShadowToast.showedToast("Suscripción activada"));
        assertTrue(ShadowToast.showedToast("Suscripción activada"));

        // A second screen instance must read the subscription back from the backend, so the test
        // waits for the switch to turn on.
        SubscripcionActivity again = start(SubscripcionActivity.class, new Intent(app, SubscripcionActivity.class));
        Switch switchAgain = again.findViewById(R.id.switch_suscripcion);
        settleUntil(switchAgain::isChecked);
        assertEquals("suscrita@example.cl", ((EditText) again.findViewById(R.id.editText_suscripcion_email)).getText().toString());
        // Clicking the checked switch turns it off, which must cancel the subscription.
        switchAgain.performClick();
        settleUntil(() -> "Suscripción cancelada".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Suscripción cancelada", ShadowToast.getTextOfLatestToast());
    }
}
