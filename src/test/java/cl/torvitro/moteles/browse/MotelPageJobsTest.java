/*
 * Drives the motel page, InfoMotelActivity, and the screens it starts, on the data that
 * prepareData leaves. It checks the shown text, the fragments added and the intents each tap
 * starts. page() puts the motel code into both the prefs and the intent, then settles the looper,
 * so each test reads a page that has finished starting. The last group of tests checks Util's room
 * ordering and rate-window selection on objects built by room() and rate(), which set only the
 * fields those rules read. It also checks Direccion_service's route and duration, and that test
 * alone needs prepared data.
 */
package cl.torvitro.moteles.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.activity.ComentariosActivity;
import cl.torvitro.moteles.activity.ComoLlegarActivity;
import cl.torvitro.moteles.activity.GalleryActivity;
import cl.torvitro.moteles.activity.InfoMotelActivity;
import cl.torvitro.moteles.activity.InfoRoomActivity;
import cl.torvitro.moteles.activity.InfoRoomOtroDiaActivity;
import cl.torvitro.moteles.activity.MotelServicesActivity;
import cl.torvitro.moteles.activity.PreciosParaDiaActivity;
import cl.torvitro.moteles.activity.PromocionesActivity;
import cl.torvitro.moteles.objeto.PrecioPorDia;
import cl.torvitro.moteles.objeto.RoomType;
import cl.torvitro.moteles.service.rest.Direccion_service;
import cl.torvitro.moteles.util.Constantes;
import cl.torvitro.moteles.util.Util;

/**
 * The motel page and the screens it opens (gallery, directions, services, comments,
 * rates per day, call and WhatsApp); then the rules they rest on.
 */
public class MotelPageJobsTest extends BrowseTest {

    /** The motel page as the results list opens it. */
    private InfoMotelActivity page(int code) {
        // The code goes into both the prefs and the intent extra before the page starts.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putInt("code", code).commit();
        InfoMotelActivity page = start(InfoMotelActivity.class, new Intent(app, InfoMotelActivity.class).putExtra("code", code));
        settle(300);
        return page;
    }

    /**
     * The view must be a TextView, or the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> roomNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((RoomType) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void motelPageShowsTheMotelAndOpensRoomsPromotionsAndStamps() {
        prepareData();
        InfoMotelActivity page = page(1);
        assertEquals("Motel Los Andes", page.getTitle().toString());
        assertEquals("Av. Providencia 1234", text(page, R.id.textView_ubicacion));
        assertEquals("Providencia", text(page, R.id.txtComuna));
        // The distance depends on the position prepareData sets, so only its suffix is checked.
        assertTrue(text(page, R.id.textView_distancia).endsWith(" kms"));
        assertEquals("Motel temático en Providencia, a pasos del metro.", text(page, R.id.textView_descripcion));
        assertTrue(text(page, R.id.textView_banner_date).startsWith("Tarifas para hoy: "));
        // The motel's photo and the rooms' other five (3 + 3 photos).
        assertEquals(6, ((LinearLayout) page.findViewById(R.id.gallery_motel)).getChildCount());

        ListView rooms = page.findViewById(R.id.listView_habitaciones);
        assertEquals(Arrays.asList("Estándar", "Suite Jacuzzi"), roomNames(rooms));
        // Row 1 is the second room in the list, "Suite Jacuzzi". Its intent carries motel code 1
        // and room type 12.
        shadowOf(rooms).performItemClick(1);
        Intent room = started(page, InfoRoomActivity.class);
        assertEquals(1, room.getIntExtra("code", 0));
        assertEquals(12, room.getIntExtra("tipo", 0));

        page.findViewById(R.id.layout_promociones).performClick();
        assertEquals("motel", started(page, PromocionesActivity.class).getStringExtra("type"));

        page.findViewById(R.id.btnStamps).performClick();
        // Fragment commits run on the main looper, so the dialog is only findable by its tag after
        // this settle.
        settle(0);
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("show_ok_message"));
    }

    @Test
    public void suiteLinkAndTheBannerOfAMotelWithoutBookings() {
        prepareData();
        // Motel 3 has a suite link. Tapping it starts an ACTION_VIEW intent whose data is that
        // motel's suite URL followed by a device parameter.
        InfoMotelActivity suites = page(3);
        suites.findViewById(R.id.button_booking_suite).performClick();
        Intent web = shadowOf(suites).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().startsWith(app.getMotel(realm, 3).getMotelUrlSuite() + "&device="));

        InfoMotelActivity sinReserva = page(4);
        // Motel 4 takes no bookings: its banner shows sin_reserva and tapping a room starts
        // nothing.
        assertEquals(sinReserva.getString(R.string.sin_reserva), text(sinReserva, R.id.textView_banner));
        shadowOf((ListView) sinReserva.findViewById(R.id.listView_habitaciones)).performItemClick(0);
        assertEquals(null, shadowOf(sinReserva).getNextStartedActivity());
    }

    @Test
    public void anotherDayVisitStaysAnotherDayAfterRecreation() {
        prepareData();
        // Same motel, but opened in the another-day mode, with a picked date, a time and the
        // per-day prices read from Realm.
        Intent otroDia = new Intent(app, InfoMotelActivity.class).putExtra("code", 1).putExtra("para_otro_dia", 1)
                .putExtra("picked_date", "24/12/2026").putExtra("picked_time", "22:00")
                .putExtra("precios_por_dia", app.getPreciosPorDia(realm));
        // setup() runs create, start, resume and visible. recreate() destroys the activity and
        // builds a new instance from the same intent and saved state, so the checks below run on
        // the recreated page.
        ActivityController<InfoMotelActivity> controller = Robolectric.buildActivity(InfoMotelActivity.class, otroDia).setup();
        controller.recreate();
        InfoMotelActivity page = controller.get();
        // In the another-day mode a room tap starts InfoRoomOtroDiaActivity instead of
        // InfoRoomActivity, passing the picked date and time on unchanged.
        shadowOf((ListView) page.findViewById(R.id.listView_habitaciones)).performItemClick(0);
        Intent room = started(page, InfoRoomOtroDiaActivity.class);
        assertEquals("24/12/2026", room.getStringExtra("picked_date"));
        assertEquals("22:00", room.getStringExtra("picked_time"));
    }

    @Test
    public void galleryShowsEveryRoomsPhotosOrOneRooms() {
        prepareData();
        InfoMotelActivity page = page(1);
        page.findViewById(R.id.gallery_motel).performClick();
        // The gallery opened from the page gets the intent the page sent. Its 6 pages match the 6
        // photos counted on the page.
        GalleryActivity motel = start(GalleryActivity.class, started(page, GalleryActivity.class));
        assertEquals(6, pager(motel).getAdapter().getCount());

        // A one-room gallery built directly: motel 1, room type 12, type "room". Its title is the
        // room's name and it has only that room's 3 photos.
        GalleryActivity room = start(GalleryActivity.class, new Intent(app, GalleryActivity.class)
                .putExtra("motel", 1).putExtra("room", 12).putExtra("type", "room"));
        assertEquals("Suite Jacuzzi", room.getTitle().toString());
        assertEquals(3, pager(room).getAdapter().getCount());
    }

    private static ViewPager pager(GalleryActivity gallery) {
        // The pager is expected to be the first child of scroll_gallery_view; any other child
        // makes the cast throw.
        return (ViewPager) ((ViewGroup) gallery.findViewById(R.id.scroll_gallery_view)).getChildAt(0);
    }

    @Test
    public void directionsDrawTheRouteAndRetryAfterAFailure() {
        prepareData();
        InfoMotelActivity page = page(1);
        page.findViewById(R.id.imageView_imagen_mapa).performClick();
        Intent directions = started(page, ComoLlegarActivity.class);

        // backendHost is a static field, so the test saves it, points it at a path that cannot be
        // reached so the first route request fails, and puts it back before the retry.
        String backendHost = Constantes.backendHost;
        Constantes.backendHost = backendHost + "unreachable/";
        ComoLlegarActivity activity = start(ComoLlegarActivity.class, directions);
        settle(1500);
        GoogleMap map = SearchFiltersResultsJobsTest.map(activity);
        // The failed request draws no route.
        assertEquals(0, map.getPolylines().size());
        Constantes.backendHost = backendHost;
        // The snackbar's action is tapped only after the host is restored, so the retried request
        // succeeds.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle(1500);

        // After the retry, one route line and two markers are drawn.
        assertEquals(1, map.getPolylines().size());
        assertEquals(2, map.getMarkers().size());
        // The first marker's info window shows the motel's name and a travel time ending in
        // "mins".
        map.getMarkers().get(0).showInfoWindow();
        assertEquals("Motel Los Andes", ((TextView) map.getInfoWindowView().findViewById(R.id.info_nombre_motel)).getText().toString());
        assertTrue(((TextView) map.getInfoWindowView().findViewById(R.id.textView_map_tiempo)).getText().toString().endsWith("mins"));
    }

    @Test
    public void motelServicesListTheMotelsServicesOrShowTheError() {
        prepareData();
        InfoMotelActivity page = page(1);
        page.findViewById(R.id.layout_list_servicios).performClick();
        Intent services = started(page, MotelServicesActivity.class);
        MotelServicesActivity activity = start(MotelServicesActivity.class, services);
        settle(500);
        // Motel 1 offers five services, one RecyclerView item each.
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.recyclerViewMotelServices)).getAdapter().getItemCount());

        // Replacing the key makes the next request answer as a session closed by another sign-in.
        // The same intent is then started again to show the toast.
        app.setKey("replaced-by-another-sign-in");
        start(MotelServicesActivity.class, services);
        settle(500);
        assertEquals("Tu sesión fue cerrada por otro dispositivo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentsSummaryOnThePageAndTheFullList() {
        prepareData();
        InfoMotelActivity page = page(1);
        settle(500);
        // The summary shows the comment count followed by the average rating in brackets.
        assertEquals("2 comentarios (4.5)", text(page, R.id.textView_opiniones));
        ListView newest = page.findViewById(R.id.listView_opiniones);
        assertEquals(2, newest.getAdapter().getCount());
        assertEquals("Buena atención", ((cl.torvitro.moteles.objeto.Comment) newest.getAdapter().getItem(0)).getTitle());

        page.findViewById(R.id.layout_comentarios).performClick();
        ComentariosActivity list = start(ComentariosActivity.class, started(page, ComentariosActivity.class));
        settle(500);
        assertEquals(2, ((ListView) list.findViewById(R.id.listView_comentarios)).getAdapter().getCount());
        assertEquals("2 comentarios", text(list, R.id.textView_comentarios));
    }

    @Test
    public void ratesPerDayListEachRoomsWindows() {
        prepareData();
        InfoMotelActivity page = page(1);
        page.findViewById(R.id.layout_list_precios_para_dia).performClick();
        PreciosParaDiaActivity activity = start(PreciosParaDiaActivity.class, started(page, PreciosParaDiaActivity.class));
        ListView list = activity.findViewById(R.id.listView_precios_por_dia);
        // The suite's row is found by name, so the check does not depend on the list's order.
        int suite = roomNames(list).indexOf("Suite Jacuzzi");
        // The suite's one rate, all day long, shown with its discount.
        View row = list.getAdapter().getView(suite, null, list);
        LinearLayout windows = row.findViewById(R.id.listaHorarios);
        assertEquals(1, windows.getChildCount());
        assertEquals(activity.getString(R.string.durante_todo_el_dia),
                ((TextView) windows.getChildAt(0).findViewById(R.id.textView_descuento)).getText().toString());
    }

    @Test
    public void callTheMotelAndWhatsApp() {
        prepareData();
        // CALL_PHONE is granted so that the dialog's start button can start ACTION_CALL.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        InfoMotelActivity page = page(1);
        shadowOf(page).clickMenuItem(R.id.action_call);
        // Lets the dialog fragment's commit run, so it can be found by its tag.
        settle(0);
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("tagLlamar");
        dialog.getDialog().findViewById(R.id.button_iniciar).performClick();
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getDataString().endsWith("56222334455"));

        shadowOf(page).clickMenuItem(R.id.action_whatsapp);
        // The chat menu item opens a send link carrying the motel's mobile number.
        assertTrue(shadowOf(page).getNextStartedActivity().getDataString().startsWith("https://api.whatsapp.com/send?phone=56987654321&"));
        // Without an app that opens the link.
        shadowOf(app).checkActivities(true);
        shadowOf(page).clickMenuItem(R.id.action_whatsapp);
        assertEquals("No tienes instalado Whatsapp para esta acción", ShadowToast.getTextOfLatestToast());
    }

    // ---- The rules ----

    @Test
    public void roomsGoCheapestFirstWithTheUnavailableLast() {
        // Room 11 is the cheapest but unavailable, so the expected order is 12, 13, 11: available
        // rooms by ascending price, then the unavailable ones.
        ArrayList<RoomType> rooms = new ArrayList<>(Arrays.asList(room(11, 10000, false), room(12, 20000, true), room(13, 30000, true)));
        List<Integer> codes = new ArrayList<>();
        for (RoomType room : Util.sortByPriceAndAvailability(rooms)) {
            codes.add(room.getCode());
        }
        assertEquals(Arrays.asList(12, 13, 11), codes);
    }

    @Test
    public void ratesPerDayAreTheMotelsWindowsThatEndAfterTheTime() {
        // Motel 1 has windows ending at 18:00:00 for room 11 and 23:59:59 for room 12; motel 2 has
        // one window. At "17:59" both of motel 1's windows count, and at "18:00" the one ending
        // 18:00:00 drops out, so a window must end strictly after the time. Room type 0 admits
        // both rooms. Room type 12 keeps only room 12's window. Motel 2's window never counts.
        ArrayList<PrecioPorDia> rates = new ArrayList<>(Arrays.asList(rate(1, 11, "18:00:00"), rate(1, 12, "23:59:59"),
                rate(2, 11, "23:59:59")));
        assertEquals(2, Util.getPreciosPorDia(rates, 1, 0, "17:59").size());
        assertEquals(1, Util.getPreciosPorDia(rates, 1, 0, "18:00").size());
        assertEquals(12, Util.getPreciosPorDia(rates, 1, 12, "10:00").get(0).getRoomType());
        assertEquals(1, Util.getPreciosPorDia(rates, 1, 12, "10:00").size());
    }

    @Test
    public void directionsGiveTheRouteAndItsDurationInSeconds() {
        prepareData();
        // The start point is the position that prepareData sets.
        LatLng from = new LatLng(-33.4372, -70.6506);
        LatLng to = new LatLng(-33.4263, -70.617);
        Direccion_service service = new Direccion_service();
        await(service, "direccion", () -> service.runService(app, from, to));
        List<LatLng> line = service.getListGeopoints();
        // The route begins at the start point and ends at the destination, to within 1e-5 degrees.
        assertEquals(from.latitude, line.get(0).latitude, 1e-5);
        assertEquals(to.longitude, line.get(line.size() - 1).longitude, 1e-5);
        float[] metres = new float[1];
        // The straight-line distance in metres, from the platform's Location helper.
        android.location.Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, metres);
        // The stand-in drives at 30 km/h.
        assertEquals(metres[0] / (30 / 3.6), service.getTiempo(), 0.02 * service.getTiempo());
        // The duration text is getTiempo divided by 60, rounded, plus " mins"; for example, 600
        // seconds gives "10 mins".
        assertEquals(Math.round(service.getTiempo() / 60) + " mins", service.getDuracion());
    }

    private static RoomType room(int code, int realPrice, boolean available) {
        RoomType room = new RoomType();
        room.setCode(code);
        room.setRealPrice(realPrice);
        room.setHasAvailability(available);
        return room;
    }

    private static PrecioPorDia rate(int motel, int roomType, String end) {
        PrecioPorDia rate = new PrecioPorDia();
        rate.setMotel(motel);
        rate.setRoomType(roomType);
        rate.setEndTime(end);
        return rate;
    }
}
