/*
 * Exercises three MainActivity behaviours on top of HomeTest's openHome: the rating dialog tagged
 * "tagcalificar" and what its buttons write to DBCalificar, the device's installation id reaching
 * the user's record on the backend, and cargarCambios fetching parameters into shared preferences.
 * Each asynchronous effect is awaited by polling with settle for at most 100 rounds of 50 ms
 * before the assertion runs.
 */
package cl.torvitro.moteles.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import cl.torvitro.moteles.activity.MainActivity;
import cl.torvitro.moteles.database.DBCalificar;
import cl.torvitro.moteles.objeto.Change;

/** The rate-the-app prompt, device registration, and the refresh on a change (cargarCambios). */
public class HomeRatingDeviceRefreshJobsTest extends HomeTest {

    /**
     * Looked up again after each restart, because dialog returns the dialog of the fragment under
     * the tag in the activity passed in, not the one shown earlier.
     */
    private static MaterialDialog ratePrompt(MainActivity main) {
        return (MaterialDialog) dialog(main, "tagcalificar");
    }

    @Test
    public void ratePromptComesOnTheValorationTimesStartAndItsAnswersAreKept() throws Exception {
        // Two earlier starts counted, as LoadingActivity leaves them; this is the third (ValorationTimes 3).
        new DBCalificar(app()).agregar(2, 1);
        MainActivity main = openHome();
        assertTrue(ratePrompt(main).isShowing());
        // The positive button opens the store page for the package and leaves state 0, the same
        // state the neutral button leaves below.
        ratePrompt(main).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=cl.torvitro.moteles", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(0, new DBCalificar(app()).obtenerEstado());

        // "Más tarde" starts the count again; "No" stops the prompt.
        app().setCalificar(true);
        // startHome reuses homeIntent, kept by fromLoading, so the home restarts without going
        // through LoadingActivity again; the flag is set true before each restart and the last
        // assert shows the neutral button clears it.
        main = startHome(homeIntent);
        ratePrompt(main).getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative button records state 1 and resets the start count to 0.
        assertEquals(1, new DBCalificar(app()).obtenerEstado());
        assertEquals(0, new DBCalificar(app()).obtenerCantidad());
        app().setCalificar(true);
        main = startHome(homeIntent);
        ratePrompt(main).getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals(0, new DBCalificar(app()).obtenerEstado());
        assertFalse(app().isCalificar());
    }

    @Test
    public void homeRegistersTheDevicesInstallationId() throws Exception {
        openHome();
        String firebase = "";
        // Registration happens after the home has started, so this polls up to 100 times with 50
        // ms settles; an empty string means the user's record has no installation id yet.
        for (int i = 0; i < 100 && firebase.isEmpty(); i++) {
            settle(50);
            firebase = registeredInstallation();
        }
        assertFalse(firebase.isEmpty());
    }

    /** The installation id the stand-in holds for this user (its control request /control/state). */
    private String registeredInstallation() throws Exception {
        InputStream in = new URL(backend.baseUrl() + "control/state").openStream();
        // The "\\A" delimiter makes Scanner return the whole body as one token.
        String body = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        in.close();
        // The user is found under Countries, then cl, then Users, by matching Key against the key
        // returned by returningUser's sign-in; if no record matches, "" comes back and the caller
        // keeps polling.
        JSONArray users = new JSONObject(body).getJSONObject("Countries").getJSONObject("cl").getJSONArray("Users");
        for (int u = 0; u < users.length(); u++) {
            if (users.getJSONObject(u).getString("Key").equals(user.getKey())) {
                return users.getJSONObject(u).getString("Firebase");
            }
        }
        return "";
    }

    @Test
    public void aParameterChangeFetchesAndStoresTheParameters() {
        MainActivity main = openHome();
        // Seeding "0" makes the refresh observable: the loop below waits only while the value is
        // still "0".
        prefs().edit().putString("WhatsappPhone", "0").apply();

        Change change = new Change();
        change.setTable("Parameter");
        change.setDate("2099-01-01 00:00:00");
        ArrayList<Change> changes = new ArrayList<>();
        changes.add(change);
        main.cargarCambios(changes);
        for (int i = 0; i < 100 && prefs().getString("WhatsappPhone", "").equals("0"); i++) {
            settle(50);
        }
        // The expected number is the WhatsappPhone parameter the backend returns, the same number
        // the menu's WhatsApp row links to.
        assertEquals("56987654321", prefs().getString("WhatsappPhone", ""));
    }
}
