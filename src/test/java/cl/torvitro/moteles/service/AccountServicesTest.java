package cl.torvitro.moteles.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cl.torvitro.moteles.service.rest.AccountService;

/**
 * The user's services besides signing in (which every test does first) and the profile (tested
 * through the account screens): device registration.
 */
public class AccountServicesTest extends ServiceTest {

    @Test
    public void registerDeviceLinksTheFirebaseInstallation() throws Exception {
        AccountService service = new AccountService();
        assertEquals("register_device_success", event(service,
                () -> service.registerDevice(api, Integer.parseInt(user), key, "fid-" + user)));
        assertEquals("fid-" + user, stored("Users", "Id", user).getString("Firebase"));
    }
}
