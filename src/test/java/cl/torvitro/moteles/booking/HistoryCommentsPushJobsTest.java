/*
 * Covers the screens used after a stay, built on LaterJobsBase: load picks the country, stay
 * records a stay on the office side with the given motel, room type, rate, price and state, and
 * settle advances simulated time. bookings opens the history screen and row builds one of its row
 * views straight from the adapter. started drains the activities a screen launched and keeps the
 * last one of a class. The tests cover the history list, hiding, booking again, comments, the home
 * prompt to comment, push notifications, the stamp list and the font helpers.
 */
package cl.torvitro.moteles.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quanerex.android.ui.font.Font;
import com.quanerex.android.ui.font.TypefaceHelper;
import com.quanerex.android.ui.font.TypefaceSpanFactory;

import org.junit.Test;

import java.util.ArrayList;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.ComentarActivity;
import cl.torvitro.moteles.activity.ConfirmationBookingActivity;
import cl.torvitro.moteles.activity.MainActivity;
import cl.torvitro.moteles.activity.MyBookingActivity;
import cl.torvitro.moteles.activity.ReservasGratisActivity;
import cl.torvitro.moteles.activity.SplashActivity;
import cl.torvitro.moteles.adapter.AdapterReservasGratis;
import cl.torvitro.moteles.objeto.Booking;
import cl.torvitro.moteles.objeto.Motel;

/** Booking history, comments, push messages and the remaining parts. */
public class HistoryCommentsPushJobsTest extends LaterJobsBase {

    private MyBookingActivity bookings() {
        MyBookingActivity a = start(MyBookingActivity.class, new Intent(app, MyBookingActivity.class));
        // Gives the history screen a second to load its list before rows are read.
        settle(1000);
        return a;
    }

    private static View row(MyBookingActivity a, int position) {
        ListView list = a.findViewById(R.id.listView_bookings);
        // Passing no view to reuse makes the adapter build a fresh row for that position.
        return list.getAdapter().getView(position, null, list);
    }

    /** The activity the screen started last of the given class, with its booking extra. */
    private static Intent started(Activity a, Class<?> type) {
        // found keeps the latest match, so the last matching launch wins.
        Intent i, found = null;
        // getNextStartedActivity consumes the queue, so after this loop the screen's started list
        // is empty.
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            // Intents without a component are skipped before the class name is compared.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                found = i;
            }
        }
        return found;
    }

    @Test
    public void myBookingsListsTheStays() throws Exception {
        load(CHILE);
        String code = stay(1, 12, 121, 3, 30000, "checked_by_office");
        MyBookingActivity a = bookings();
        View r = row(a, 0);
        assertEquals("Motel Los Andes", ((TextView) r.findViewById(R.id.textView_motel)).getText().toString());
        assertTrue(((TextView) r.findViewById(R.id.textView_room)).getText().toString().contains("Suite Jacuzzi"));
        // The date is only checked to be non-empty, because it depends on when the stay was
        // recorded.
        assertNotEquals("", ((TextView) r.findViewById(R.id.textView_date)).getText().toString());
        // A signed-in user does not see the sign-in layer.
        assertEquals(View.GONE, a.findViewById(R.id.layerSignIn).getVisibility());
        // The row shown is the office's latest Chile booking, the one stay just recorded.
        assertEquals(code, lastBooking("cl").getString("Code"));
    }

    @Test
    public void anonymousUserSeesTheSignInLayer() {
        load(CHILE, true);
        // After load with true as its second argument, the history screen shows the sign-in layer.
        assertEquals(View.VISIBLE, bookings().findViewById(R.id.layerSignIn).getVisibility());
    }

    @Test
    public void hideABookingReloadsTheList() throws Exception {
        load(CHILE);
        stay(2, 21, 211, 2, 12000, "checked_by_office");
        MyBookingActivity a = bookings();
        row(a, 0).findViewById(R.id.imageViewDelete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle(1500);
        assertEquals(0, ((ListView) a.findViewById(R.id.listView_bookings)).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.textView_empty_bookings).getVisibility());
        // The office marks the booking Hidden, and the reloaded list is empty with its empty text
        // shown.
        assertTrue(lastBooking("cl").getBoolean("Hidden"));
    }

    @Test
    public void bookAgainCarriesTheRate() throws Exception {
        load(CHILE);
        stay(1, 11, 112, 6, 28000, "checked_by_office");
        MyBookingActivity a = bookings();
        row(a, 0).findViewById(R.id.button_reserve).performClick();
        // Book-again sets the app's current price to the stay's rate 112 before the confirmation
        // screen starts.
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(112, app.getPrice().getCode());
        ConfirmationBookingActivity c = start(ConfirmationBookingActivity.class, again);
        settle(1000);
        // The price 28000 appears formatted as "28.000" on the confirmation screen.
        assertTrue(((TextView) c.findViewById(R.id.txtPrecio)).getText().toString().contains("28.000"));
    }

    @Test
    public void rateAndCommentAStayThenReadOnly() throws Exception {
        load(CHILE);
        stay(1, 11, 111, 3, 18000, "checked_by_office");
        MyBookingActivity a = bookings();
        row(a, 0).findViewById(R.id.button_comment).performClick();
        ComentarActivity c = start(ComentarActivity.class, shadowOf(a).getNextStartedActivity());
        ((RatingBar) c.findViewById(R.id.ratingBar4)).setRating(4);
        ((EditText) c.findViewById(R.id.editText_titulo)).setText("Muy bien");
        ((EditText) c.findViewById(R.id.editText_resena)).setText("Limpio y puntual.");
        c.findViewById(R.id.buttonComment).performClick();
        settle(1500);
        assertEquals("¡Gracias por tu comentario!", ShadowToast.getTextOfLatestToast());
        // Sending the comment shows a thanks toast and finishes the comment screen.
        assertTrue(c.isFinishing());

        // The history is opened again so the comment button opens the saved comment instead of a
        // new one.
        a = bookings();
        row(a, 0).findViewById(R.id.button_comment).performClick();
        // started is used here because other launches may be queued, and only the last
        // ComentarActivity launch is wanted.
        c = start(ComentarActivity.class, started(a, ComentarActivity.class));
        // A stay that already has a comment opens read-only, with no send button and the saved
        // title and rating.
        assertEquals(View.GONE, c.findViewById(R.id.buttonComment).getVisibility());
        assertEquals("Muy bien", ((EditText) c.findViewById(R.id.editText_titulo)).getText().toString());
        assertEquals(4f, ((RatingBar) c.findViewById(R.id.ratingBar4)).getRating(), 0f);
    }

    @Test
    public void lastBookingPromptOnTheHomeKeepsTheRoomType() throws Exception {
        load(CHILE);
        stay(1, 12, 121, 3, 30000, "checked_by_office");
        MainActivity m = start(MainActivity.class, new Intent(app, MainActivity.class));
        settle(1500);
        // The home screen launches ComentarActivity for the last stay, and its booking extra must
        // keep room type 12 and motel 1.
        Booking b = (Booking) started(m, ComentarActivity.class).getSerializableExtra("booking");
        assertEquals(12, b.getRoomTypeCode());
        assertEquals(1, b.getMotelCode());
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The messaging service class is taken from the first service in this package that handles
        // the FCM messaging event.
        ResolveInfo info = app.getPackageManager().queryIntentServices(event, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
        FirebaseMessagingService messaging = (FirebaseMessagingService) Robolectric.buildService(type).create().get();

        // The data field "message" becomes the notification's text.
        messaging.onMessageReceived(new RemoteMessage.Builder("topic@fcm.googleapis.com").addData("message", "Tu reserva fue aceptada").build());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification goes on channel canal_motelnow.
        assertEquals("canal_motelnow", n.getChannelId());
        assertEquals("Tu reserva fue aceptada", shadowOf(n).getContentText().toString());
        assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The tap's PendingIntent must carry FLAG_IMMUTABLE.
        assertTrue((shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
    }

    @Test
    public void legacyFreeBookingsListsStampMotels() throws Exception {
        load(CHILE);
        for (int i = 0; i < 5; i++) {
            // Five stays at motel 1 with the "checked" state are recorded so that the stamp list
            // has data to show.
            stay(1, 11, 111, 3, 18000, "checked"); // five finished stays at Los Andes: five stamps
        }
        loadMotels();
        ReservasGratisActivity a = start(ReservasGratisActivity.class, new Intent(app, ReservasGratisActivity.class));
        settle(500);
        ListView list = a.findViewById(R.id.listView_moteles);
        // Only motel 1 has stays, so the list holds a single row.
        assertEquals(1, list.getAdapter().getCount());
        View r = list.getAdapter().getView(0, null, list);
        assertEquals("Motel Los Andes", ((TextView) r.findViewById(R.id.nombre_motel)).getText().toString());
        // With five stays, the fifth stamp shows as on.
        assertEquals(R.drawable.ic_stamp_on, shadowOf(((ImageView) r.findViewById(R.id.icStamp5)).getDrawable()).getCreatedFromResId());

        // A reused row shows the next motel's stamps, not the previous one's.
        ArrayList<Motel> two = new ArrayList<>();
        two.add(app.getMotel(realm, 1));
        two.add(app.getMotel(realm, 2));
        // A separate adapter over motels 1 and 2 is built so that a row can be reused across two
        // different motels.
        AdapterReservasGratis adapter = new AdapterReservasGratis(a, two, app.getRoomTypes(realm), app.getCiudades(realm),
                app.getOffers(realm), app.getPrecios(realm), app.getCurrentCountry().getMotelImages(), app.getCurrentCountry());
        // Row 0 is built first and passed as the reused view for position 1, so every stamp must
        // be reset; motel 2 has no stays, so its first stamp must be off.
        View reused = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals(R.drawable.ic_stamp_off, shadowOf(((ImageView) reused.findViewById(R.id.icStamp1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fontHelpersWorkWhenCalled() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // Setting a font from a resource must give the view a typeface.
        TypefaceHelper.setTypeface(view, new Font(R.font.helvetica_neueltstd_bd));
        assertNotNull(view.getTypeface());
        // The span factory must keep the given typeface.
        TypefaceSpan span = new TypefaceSpanFactory().create(Typeface.DEFAULT_BOLD);
        assertEquals(Typeface.DEFAULT_BOLD, span.getTypeface());
    }
}
