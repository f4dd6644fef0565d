/*
 * Tests booking a room for a later day and paying online by driving the real activities under
 * Robolectric after load has prepared the app. Helper methods pick a date at least two days ahead
 * on a given weekday, open the room screen with a picked date and time, read the rate radio
 * buttons back as one string, fill in the confirmation form, and return the checkout activity's
 * result to the screen that started it. Each test then checks what a screen shows or starts next,
 * and what the backend recorded through lastBooking. Some tests also move a booking to a new state
 * through office and let pass run the BookingService work that follows.
 */
package cl.torvitro.moteles.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.hbb20.CountryCodePicker;
import com.mercadopago.android.px.core.CheckoutStandInActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.ConfirmationBookingActivity;
import cl.torvitro.moteles.activity.ConfirmationRoomActivity;
import cl.torvitro.moteles.activity.InfoRoomOtroDiaActivity;
import cl.torvitro.moteles.activity.MainActivity;
import cl.torvitro.moteles.activity.PaymentResponseActivity;
import cl.torvitro.moteles.activity.WebViewActivity;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.util.Util;

/** Booking for another day, and paying online. */
public class OtherDayPaymentJobsTest extends LaterJobsBase {

    /** The next given weekday (Calendar.MONDAY ...) at least two days ahead. */
    private static Calendar next(int weekday) {
        // Jumps two days first, then steps forward one day at a time; when today is Saturday, a
        // request for MONDAY returns the day after tomorrow, and when today is Monday it returns
        // the Monday a week ahead, since Wednesday is the first day checked.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 2);
        while (c.get(Calendar.DAY_OF_WEEK) != weekday) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c;
    }

    private static String day(int weekday) {
        // dd/MM/yyyy, the form the screens receive in the "picked_date" extra.
        return new SimpleDateFormat("dd/MM/yyyy").format(next(weekday).getTime());
    }

    private InfoRoomOtroDiaActivity room(int motel, int type, String date, String time) {
        // "para_otro_dia" set to 1 plus the picked date and time open the room screen in later-day
        // mode; settle(1500) gives its rates request time to answer.
        Intent i = new Intent(app, InfoRoomOtroDiaActivity.class).putExtra("code", motel).putExtra("tipo", type)
                .putExtra("para_otro_dia", 1).putExtra("picked_date", date).putExtra("picked_time", time);
        InfoRoomOtroDiaActivity a = start(InfoRoomOtroDiaActivity.class, i);
        settle(1500);
        return a;
    }

    private static String rates(Activity a) {
        RadioGroup g = a.findViewById(R.id.radioGroup_tarifas);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) {
            // Whitespace runs, line breaks included, become single spaces and each rate ends with
            // "|", so an empty group yields "" and two rates read as "A|B|".
            sb.append(((RadioButton) g.getChildAt(i)).getText().toString().replaceAll("\\s+", " ")).append('|');
        }
        return sb.toString();
    }

    /** Types a phone number as the user does: the country in the picker (it starts on none of these), then the number. */
    private static void phone(View form, int field, String country, String number) {
        ((CountryCodePicker) form.findViewById(R.id.txtCountryPopup)).setCountryForNameCode(country);
        ((EditText) form.findViewById(field)).setText(number);
    }

    /** Fills the confirmation form and confirms, as the user does. */
    private void confirm(ConfirmationBookingActivity c, String country, String number) {
        // The decor view is the root that phone searches, the same way it searches a dialog's
        // decor.
        View form = c.getWindow().getDecorView();
        phone(form, R.id.txtTelefono, country, number);
        ((EditText) c.findViewById(R.id.txtEmail)).setText(user.getEmail());
        c.findViewById(R.id.button_reservar).performClick();
    }

    private static View dialogView(FragmentActivity a, String tag) {
        // Throws NullPointerException when no fragment with that tag is showing.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return f.getDialog().getWindow().getDecorView();
    }

    /** Runs the checkout stand-in that the activity started and hands its answer back. */
    private void checkout(Activity a) {
        // Fails unless the activity's next started intent is the checkout; that activity is only
        // created, its result is read at once and delivered back as the activity's result, and
        // pass(300) lets the screen react.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(CheckoutStandInActivity.class.getName(), started.getComponent().getClassName());
        Activity standIn = Robolectric.buildActivity(CheckoutStandInActivity.class, started).create().get();
        shadowOf(a).receiveResult(started, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
        pass(300);
    }

    @Test
    public void pickDateAndTime() {
        load(CHILE);
        MainActivity m = start(MainActivity.class, new Intent(app, MainActivity.class));
        settle(1000);
        m.findViewById(R.id.layoutFecha).performClick();
        settle(200);
        // The date-and-hour picker opens as a dialog fragment tagged "processing".
        View picker = dialogView(m, "processing");

        Calendar monday = next(Calendar.MONDAY);
        picker.findViewById(R.id.btnPickDate).performClick();
        settle(200);
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) m.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        date.updateDate(monday.get(Calendar.YEAR), monday.get(Calendar.MONTH), monday.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        picker.findViewById(R.id.btnPickHour).performClick();
        settle(200);
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) m.getSupportFragmentManager().findFragmentByTag("timePicker")).getDialog();
        time.updateTime(21, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The hour field shows hours and minutes padded and spaced, 21 and 5 becoming "21 : 05".
        assertEquals("21 : 05", ((EditText) picker.findViewById(R.id.btnPickHour)).getText().toString());

        picker.findViewById(R.id.btnSetDateHour).performClick();
        settle(1500);
        // After confirming, the main screen shows the picked day as a long Spanish (Chile) date,
        // in the dd MMMM yyyy pattern.
        assertEquals(new SimpleDateFormat("dd MMMM yyyy", new Locale("es", "CL")).format(monday.getTime()),
                ((TextView) m.findViewById(R.id.txtFechaOtroDia)).getText().toString());
    }

    @Test
    public void roomForAnotherDayReserves() {
        load(CHILE);
        String monday = day(Calendar.MONDAY);
        InfoRoomOtroDiaActivity a = room(1, 11, monday, "14:00");

        assertEquals(3, ((LinearLayout) a.findViewById(R.id.gallery_room)).getChildCount());
        // One rate for three hours, shown with a higher "Desde" price and then the lower one,
        // either with or without a space after the dollar sign.
        assertTrue(rates(a), rates(a).matches("3 horas Desde \\$\\s?18\\.000 \\$\\s?16\\.000\\|"));
        a.findViewById(R.id.button_reservar).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfirmationBookingActivity.class.getName(), next.getComponent().getClassName());
        // The room screen sends the booking as "scheduled", with the date and time it was given
        // passed along unchanged.
        assertEquals("scheduled", next.getStringExtra("booking_type"));
        assertEquals(monday, next.getStringExtra("picked_date"));
        assertEquals("14:00", next.getStringExtra("picked_time"));
        // The selected rate is stored on the app before the confirmation screen opens.
        assertEquals(115, app.getPrice().getCode());
    }

    /** The rates shown are those whose window strictly holds the picked time, one per hour count, the cheapest. */
    @Test
    public void ratesInTheWindowCheapestPerHours() {
        load(CHILE);
        String monday = day(Calendar.MONDAY);
        // 12:00 opens the afternoon window (12:00-18:00), which does not yet hold it.
        assertTrue(rates(room(1, 11, monday, "12:00")).matches("3 horas Desde \\$\\s?18\\.000\\|"));
        // 21:00: the all-day 3 hours and the night (20:00-23:59) rates.
        String evening = rates(room(1, 11, monday, "21:00"));
        assertTrue(evening, evening.matches("3 horas Desde \\$\\s?18\\.000\\|Noche Desde \\$\\s?38\\.000.*Hora de salida: 12:00\\|"));
        // A weekend-only room on a Monday: none, with its message and the way back.
        InfoRoomOtroDiaActivity none = room(5, 51, monday, "14:00");
        assertEquals("", rates(none));
        assertEquals(View.VISIBLE, none.findViewById(R.id.txtNoExistenPrecios).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.button_reservar).getVisibility());
        none.findViewById(R.id.button_regresar).performClick();
        assertTrue(none.isFinishing());
    }

    @Test
    public void ratesErrorClosesLoadingAndRetryAsksAgain() {
        load(CHILE);
        // Country code 2 is CHILE; changing the managed object inside a transaction rewrites the
        // stored API address, so the room screen's rates request fails.
        Country country = realm.where(Country.class).equalTo("code", 2).findFirst();
        String api = country.getApi();
        realm.beginTransaction();
        country.setApi("http://127.0.0.1:9/");
        realm.commitTransaction();
        InfoRoomOtroDiaActivity a = room(1, 11, day(Calendar.MONDAY), "14:00");
        // After the failure, the loading dialog must be gone.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("processing"));
        realm.beginTransaction();
        // The address is restored before the retry, so the snackbar's retry reaches the backend
        // and brings back the single rate.
        country.setApi(api);
        realm.commitTransaction();

        View bar = a.findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull(bar);
        bar.performClick();
        settle(1500);
        assertEquals(1, ((RadioGroup) a.findViewById(R.id.radioGroup_tarifas)).getChildCount());
    }

    @Test
    public void scheduledBookingIsProgrammed() throws Exception {
        load(CHILE);
        String monday = day(Calendar.MONDAY);
        InfoRoomOtroDiaActivity r = room(1, 11, monday, "14:00");
        r.findViewById(R.id.button_reservar).performClick();
        // The confirmation screen starts from the very intent the room screen fired, with its date
        // and time extras.
        ConfirmationBookingActivity c = start(ConfirmationBookingActivity.class, shadowOf(r).getNextStartedActivity());
        pass(1500);
        confirm(c, "CL", "987654321");
        pass(3000);

        JSONObject sent = lastBooking("cl");
        assertEquals("scheduled", sent.getString("BookingType"));
        // The backend stores the picked day as yyyy-MM-dd followed by the picked time with
        // seconds, here 14:00:00.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd/MM/yyyy").parse(monday)) + " 14:00:00",
                sent.getString("Time"));
        // Right after sending, the "info" dialog is showing while the booking awaits the office.
        assertNotNull(c.getSupportFragmentManager().findFragmentByTag("info"));

        // Marking the booking active on the backend is what lets the app, over about 20 seconds of
        // app time, show the programmed message.
        office("booking?code=" + sent.getString("Code") + "&state=active");
        pass(4000);
        View done = dialogView(c, "info");
        assertTrue(((TextView) done.findViewById(R.id.textView_texto)).getText().toString().contains("Tu reserva ha sido programada"));
        done.findViewById(R.id.button_cerrar).performClick();
        // Closing the dialog returns to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpaidCheckoutOpensPaymentResponseRetryAndCancel() throws Exception {
        load(CHILE);
        // As the room screen leaves it: the online-payment rate of the presidential suite.
        app.setPrice(Util.getRoomPrice(app.getPreciosByMotelRoom(realm, 3, 32), 321));
        ConfirmationBookingActivity c = start(ConfirmationBookingActivity.class,
                new Intent(app, ConfirmationBookingActivity.class).putExtra("code", 3).putExtra("tipo", 32));
        pass(500);
        confirm(c, "CL", "987654321");
        pass(3000);
        // The first checkout comes back unpaid, and the confirmation screen answers by opening
        // PaymentResponseActivity with status "rejected" and the booking's code.
        checkout(c);

        Intent response = shadowOf(c).getNextStartedActivity();
        assertEquals(PaymentResponseActivity.class.getName(), response.getComponent().getClassName());
        assertEquals("rejected", response.getStringExtra("mp_order_status"));
        String code = response.getStringExtra("booking_code");
        assertEquals(lastBooking("cl").getString("Code"), code);

        PaymentResponseActivity p = start(PaymentResponseActivity.class, response);
        assertEquals(View.GONE, p.findViewById(R.id.button_listo).getVisibility()); // an unpaid booking isn't done
        p.findViewById(R.id.button_reintentar_pago).performClick();
        // The retry button's result goes back to the confirmation screen, which opens checkout
        // again.
        shadowOf(c).receiveResult(response, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        pass(300);
        checkout(c);

        response = shadowOf(c).getNextStartedActivity();
        p = start(PaymentResponseActivity.class, response);
        // Cancelling from the second response screen asks the backend to cancel the booking.
        p.findViewById(R.id.button_cancelar_reserva).performClick();
        shadowOf(c).receiveResult(response, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        // At most 50 rounds of pass(200); the loop ends as soon as the booking disappears from
        // Realm.
        for (int i = 0; i < 50 && app.getBooking(realm) != null; i++) {
            pass(200); // the cancellation's answer, however busy the machine
        }
        assertEquals("cancelled", lastBooking("cl").getString("State"));
        assertNull(app.getBooking(realm));
    }

    @Test
    public void scheduledUnpaidCheckoutWaits() throws Exception {
        load(CHILE);
        app.setPrice(Util.getRoomPrice(app.getPreciosByMotelRoom(realm, 3, 32), 321));
        ConfirmationBookingActivity c = start(ConfirmationBookingActivity.class, new Intent(app, ConfirmationBookingActivity.class)
                .putExtra("code", 3).putExtra("tipo", 32).putExtra("booking_type", "scheduled")
                .putExtra("picked_date", day(Calendar.TUESDAY)).putExtra("picked_time", "15:00"));
        pass(1500);
        confirm(c, "CL", "987654321");
        pass(3000);
        checkout(c);
        // For a scheduled booking the unpaid checkout opens no response screen; the confirmation
        // stays put with its "info" dialog.
        assertNull(shadowOf(c).getNextStartedActivity());
        assertNotNull(c.getSupportFragmentManager().findFragmentByTag("info"));
    }

    @Test
    public void paymentLinkOpensCustomTab() throws Exception {
        load(COLOMBIA);
        // In Colombia this rate is paid through a link, not the in-app checkout.
        app.setPrice(Util.getRoomPrice(app.getPreciosByMotelRoom(realm, 101, 1012), 10122));
        ConfirmationBookingActivity c = start(ConfirmationBookingActivity.class,
                new Intent(app, ConfirmationBookingActivity.class).putExtra("code", 101).putExtra("tipo", 1012));
        pass(500);
        confirm(c, "CO", "3001234567");
        pass(3000);
        Intent tab = shadowOf(c).getNextStartedActivity();
        // The link opens as a plain ACTION_VIEW intent carrying the payment address.
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertTrue(tab.getDataString(), tab.getDataString().contains("payments.example"));
    }

    @Test
    public void legacyConfirmationRoomOpensCheckoutForScheduled() throws Exception {
        load(CHILE);
        app.setPrice(Util.getRoomPrice(app.getPreciosByMotelRoom(realm, 3, 32), 321));
        // The older confirmation screen collects the phone and email in an "info" dialog whose
        // fields have their own ids.
        ConfirmationRoomActivity c = start(ConfirmationRoomActivity.class, new Intent(app, ConfirmationRoomActivity.class)
                .putExtra("code", 3).putExtra("tipo", 32).putExtra("booking_type", "scheduled")
                .putExtra("picked_date", day(Calendar.WEDNESDAY)).putExtra("picked_time", "16:00"));
        settle(1000);
        c.findViewById(R.id.button_reservar).performClick();
        settle(200);
        View form = dialogView(c, "info");
        phone(form, R.id.txtTelefonoPopup, "CL", "987654321");
        ((EditText) form.findViewById(R.id.txtCorreoPopup)).setText(user.getEmail());
        form.findViewById(R.id.button_aceptar).performClick();
        pass(3000);

        assertEquals("scheduled", lastBooking("cl").getString("BookingType"));
        Intent started = shadowOf(c).getNextStartedActivity();
        // Once the scheduled booking is stored, this screen also opens the checkout.
        assertEquals(CheckoutStandInActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void legacyWebViewLoadsItsAddress() {
        String address = backend.baseUrl() + "web.example/cl/suites/3";
        WebViewActivity w = start(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("WEBSITE_ADDRESS", address));
        WebView web = w.findViewById(R.id.webview);
        assertEquals(address, shadowOf(web).getLastLoadedUrl());
        // The web view stays invisible until its client reports the page finished, which the test
        // triggers by hand.
        assertEquals(View.INVISIBLE, web.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, address);
        settle(100);
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
