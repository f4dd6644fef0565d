/*
 * Drives the app with no input. start loops: it launches the activity intent the app queued,
 * closes activities that have finished, and prints the screen text when it differs from the last
 * one printed. Each launched controller is kept in running so that closeFinished can complete the
 * lifecycle of finished ones. describe and texts build the compared text, and screenshot renders
 * whichever activity was launched last once the loop ends.
 */
package cl.torvitro.moteles.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;

import cl.torvitro.moteles.AppTest;
import cl.torvitro.moteles.service.booking.BookingService;

/**
 * The start command (build/start.sh), not a test: surefire's default includes skip it by its name.
 * With the backend stand-in running and Constantes.backendHost pointing at it (AppTest), it launches
 * the manifest's launcher activity with the real MotelApplication and follows every activity the app
 * starts, printing each screen (activity and visible texts) as it changes, until nothing changes for
 * a while; then it writes a PNG of the last screen. No one touches the screens.
 * -Dstart.returning=true: a user signed in on an earlier launch (ReturningUser), on a device where
 * the location permission was granted and a fix is known (Santiago).
 * -Dstart.png=<file> (default target/start/last-screen.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    /**
     * The loop ends after QUIET_MS with neither a new activity nor a changed screen, or after
     * LIMIT_MS in all, whichever comes first.
     */
    private static final long QUIET_MS = 6000;
    private static final long LIMIT_MS = 120000;

    /**
     * Controllers of every launched activity not yet closed; closeFinished walks and trims this
     * list.
     */
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads a system property, so only -Dstart.returning=true selects the
        // returning path; an absent or other value means a first launch.
        boolean returning = Boolean.getBoolean("start.returning");
        System.out.println("Backend stand-in: " + backend.baseUrl());
        if (returning) {
            System.out.println("Returning user: " + ReturningUser.store(app, ReturningUser.signIn()).getEmail());
            // Granted before any activity starts, so the app finds the permission already held, as
            // on a device that granted it earlier.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(-33.4372);
            fix.setLongitude(-70.6506);
            fix.setTime(System.currentTimeMillis());
            // Only a last known GPS fix is set, stamped with the current time.
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }

        // The system's part of bindService, which Robolectric leaves out: BookingService's binder.
        BookingService booking = bindableBookingService().create().get();

        // The first intent is the launcher intent, the same one the home screen would send.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = null;
        String shown = "";
        long end = System.currentTimeMillis() + LIMIT_MS;
        // The quiet timer starts here, so the app gets QUIET_MS to produce its first change.
        long changed = System.currentTimeMillis();
        try {
            // Each round launches any pending activity, settles, closes finished activities and
            // compares the description. It then takes the next started activity and drains started
            // services, which are only printed, never run.
            while (System.currentTimeMillis() < end && System.currentTimeMillis() - changed < QUIET_MS) {
                if (next != null) {
                    current = launch(next);
                    changed = System.currentTimeMillis();
                }
                settle(250);
                closeFinished();
                String screen = describe(current);
                // A finishing activity's screen is not printed, since another is about to replace
                // it; a changed, printed description resets the quiet timer.
                if (!screen.equals(shown) && !current.isFinishing()) {
                    System.out.println("SCREEN " + screen);
                    shown = screen;
                    changed = System.currentTimeMillis();
                }
                // One started activity is taken per round, so further queued ones come on later
                // rounds and current always ends as the last one launched.
                next = shadowOf(app).getNextStartedActivity();
                for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
                    System.out.println("SERVICE started: " + s.getComponent().getClassName());
                }
            }
        } catch (RuntimeException e) {
            System.out.println("The app stopped with: " + e);
            e.printStackTrace(System.out);
        }
        if (current != null) {
            screenshot(current);
        }
    }

    private Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name its component, because the activity is resolved by class name.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        running.add(controller);
        // setup runs create, start, postCreate, resume and visible, so the returned activity is on
        // screen.
        return controller.setup().get();
    }

    /** What the system does with a finished activity: its remaining lifecycle. */
    private void closeFinished() {
        // Iterates over a copy because finished controllers are removed from running inside the
        // loop.
        for (ActivityController<? extends Activity> c : new ArrayList<>(running)) {
            if (c.get().isFinishing()) {
                running.remove(c);
                c.pause().stop().destroy();
            }
        }
    }

    /**
     * Produces the class name, then each visible text of the window, then a "dialog:" block per
     * showing dialog; start treats an equal string as an unchanged screen.
     */
    private static String describe(Activity activity) {
        if (activity == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView(), out);
        Set<Dialog> seen = new HashSet<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // seen drops a dialog listed twice by ShadowDialog; dialogs with no window are
            // skipped.
            if (d.isShowing() && seen.add(d) && d.getWindow() != null) {
                out.append("\n    dialog:");
                texts(d.getWindow().getDecorView(), out);
            }
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden view, or one with no visible area, is pruned together with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines inside a text become spaces so each text stays one indented line.
            out.append("\n    ").append(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window, and any dialog shown over it, into a PNG. */
    private static void screenshot(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // A decor that was never laid out reports zero size, and 480 by 800 is used then.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                View dv = d.getWindow().getDecorView();
                canvas.save();
                // Each dialog is centred over the activity; when it is larger than the bitmap its
                // offset is clamped to the top-left corner.
                canvas.translate(Math.max(0, (width - dv.getWidth()) / 2f), Math.max(0, (height - dv.getHeight()) / 2f));
                dv.draw(canvas);
                canvas.restore();
            }
        }
        Set<Integer> colors = new HashSet<>();
        // Samples every seventh pixel both ways, stopping after a row by which three colours were
        // seen; one colour alone means only the white fill was drawn.
        for (int y = 0; y < height && colors.size() < 3; y += 7) {
            for (int x = 0; x < width; x += 7) {
                colors.add(bitmap.getPixel(x, y));
            }
        }
        // The start.png property overrides the output path; missing parent directories are
        // created.
        File file = new File(System.getProperty("start.png", "target/start/last-screen.png")).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG " + file + " (" + activity.getClass().getSimpleName() + ", " + width + "x" + height
                + ", graphics mode " + ConfigurationRegistry.get(GraphicsMode.Mode.class)
                + (colors.size() > 1 ? ")" : "; nothing rendered: a blank image)"));
    }
}
