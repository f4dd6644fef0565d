package cl.torvitro.moteles.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import cl.torvitro.moteles.service.rest.AccountService;
import cl.torvitro.moteles.service.rest.ContactService;
import cl.torvitro.moteles.service.rest.Suscripcion_service;
import cl.torvitro.moteles.service.rest.TerminosCondiciones_service;

/**
 * The user's services besides signing in (which every test does first) and the profile (tested
 * through the account screens): device registration, subscription, contact form and terms.
 */
public class AccountServicesTest extends ServiceTest {

    @Test
    public void registerDeviceLinksTheFirebaseInstallation() throws Exception {
        AccountService service = new AccountService();
        assertEquals("register_device_success", event(service,
                () -> service.registerDevice(api, Integer.parseInt(user), key, "fid-" + user)));
        assertEquals("fid-" + user, stored("Users", "Id", user).getString("Firebase"));
    }

    @Test
    public void subscriptionIsStoredAndReadBack() {
        Suscripcion_service service = new Suscripcion_service();
        assertEquals("exito_update", event(service,
                () -> service.updateSuscripcion(api, "ana@example.cl", device, true, key, user)));
        assertEquals("exito_get", event(service, () -> service.getSuscripcion(api, device, key, user)));
        assertEquals("ana@example.cl", service.getEmail());
        assertTrue(service.isEnabled());
    }

    @Test
    public void contactMessageReachesTheOffice() throws Exception {
        ContactService service = new ContactService();
        assertEquals("send_message_success", event(service, () -> service.sendMessage(api, key, device, user,
                "tienes_motel", "Ana", "ana@example.cl", "+56911112222", "Tengo un motel en Talca " + user)));
        assertEquals("Mensaje enviado", service.getMensaje());
        JSONObject message = stored("Messages", "Message", "Tengo un motel en Talca " + user);
        assertEquals("tienes_motel", message.getString("Type"));
        assertEquals("ana@example.cl", message.getString("Email"));
    }

    @Test
    public void termsAreHandedOnAsHtml() {
        TerminosCondiciones_service service = new TerminosCondiciones_service();
        assertEquals("terminos", event(service, () -> service.runService(api, key, user, device)));
        assertTrue(service.getweb().startsWith("<html>"));
        assertTrue(service.getweb().contains("Términos y condiciones (Chile)"));
    }
}
