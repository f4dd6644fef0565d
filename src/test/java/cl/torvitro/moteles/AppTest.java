package cl.torvitro.moteles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import backend.BackendServer;
import cl.torvitro.moteles.service.booking.BookingService;
import cl.torvitro.moteles.util.Constantes;

/**
 * Base of the app's tests: the backend stand-in runs on this machine, fresh for each test class, and the app's
 * setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer backend;

    @Before
    public void pointAtBackend() {
        if (backend == null) {
            backend = BackendServer.start();
        }
        Constantes.backendHost = backend.baseUrl();
    }

    /**
     * Glide's static state as a new process has it: each test's Application sets Glide's view tag id again in
     * onCreate, which Glide refuses once a request has used it.
     */
    @After
    public void resetGlide() throws Exception {
        Glide.tearDown();
        Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
        used.setAccessible(true);
        used.set(null, false);
    }

    @AfterClass
    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** Runs the main looper until the network answers have arrived and nothing more is queued, up to a time. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The system's part of bindService, which Robolectric leaves out: the screens on BaseActivity get the app's
     * own BookingService's binder. The caller creates the service (as the system does at the first bind).
     */
    protected static ServiceController<BookingService> bindableBookingService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<BookingService> service = Robolectric.buildService(BookingService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BookingService.class),
                service.get().onBind(new Intent(app, BookingService.class)));
        return service;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }
}
