package cl.torvitro.moteles.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** What AccountService notifies when a request fails: the event that its screens handle. */
public class AccountServiceRulesTest extends AccountTest {

    /** Nothing listens there: the request fails. */
    private static final String DOWN = "http://127.0.0.1:1/";
    private static final String UPS = ":¡Ups! Ocurrió un error";

    @Test
    public void failuresNotifyTheEventThatTheirScreenHandles() {
        // ForgotPasswordActivity waits for reset_error; without a base URL nothing is sent at all.
        assertEquals("reset_error" + UPS, notified(s -> s.resetPassword(null, "demo@example.cl", "d")));
        assertEquals("reset_error" + UPS, notified(s -> s.resetPassword(DOWN, "demo@example.cl", "d")));
        // ProfileActivity closes its dialog on profile_error (password change, profile edit).
        assertEquals("profile_error" + UPS, notified(s -> s.updateProfile(DOWN, 1, "k", "email", "N", "", "clave2")));
        assertEquals("profile_error" + UPS, notified(s -> s.changeUserData(DOWN, 1, "k", "", "email", "N", "clave", "", "e@example.cl")));
        // The sign-in screens and the profile's sign-out wait for sign_in_error, also on an answer that is no JSON.
        assertEquals("sign_in_error" + UPS, notified(s -> s.signIn(DOWN, "anonymous", "", "", "", "", "15", "1.0", "d", "", "")));
        assertEquals("sign_in_error" + UPS, notified(s -> s.signIn(backend.baseUrl() + "nada/", "anonymous", "", "", "", "", "15", "1.0", "d", "", "")));
    }
}
