/*
 * Checks Util's list functions on four hand-built motels without starting any activity: ordering
 * and filtering by region, booking type and tag text in OrdenarFiltrarMotelesHome, other regions
 * appended by ordenarMotelesHome, and truncation in getCantidadMoteles. Region 13 holds a, b and
 * c, while d is in region 5, so d appears only where other regions are included. JUnit builds a
 * new instance for each test, so the fields that one test changes start fresh in the next.
 */
package cl.torvitro.moteles.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import cl.torvitro.moteles.AppTest;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.MotelTag;
import cl.torvitro.moteles.objeto.Region;
import cl.torvitro.moteles.util.Util;
import io.realm.Realm;

/** The rules the home's list rests on: Util's orders, booking-type and category filters, the MaxNearMotels cut. */
public class HomeRulesTest extends AppTest {

    /**
     * Every motel starts at performance tier 1, not featured, with express bookings only, so each
     * assertion depends only on the fields a test changes.
     */
    private static Motel motel(int code, int region, int priority, float distance, double rating, int comments, int minPrice, String tags) {
        Motel m = new Motel();
        m.setCode(code);
        m.setName("m" + code);
        m.setRegion(region);
        m.setListingPriority(priority);
        m.setPerformanceTier(1);
        m.setFeatured(false);
        m.setDistance(distance);
        m.setRating(rating);
        m.setComments(comments);
        m.setMinPrice(minPrice);
        m.setExpressBookings(true);
        m.setScheduledBookings(false);
        m.setMotelTags(tags);
        return m;
    }

    private static Region region(int code) {
        Region r = new Region();
        r.setCode(code);
        return r;
    }

    private static List<String> names(List<Motel> motels) {
        List<String> names = new ArrayList<>();
        for (Motel m : motels) {
            names.add(m.getName());
        }
        return names;
    }

    /**
     * The tag texts differ in separators and spaces; c's " Jacuzzi", with a leading space, still
     * matches the "Jacuzzi" filter below.
     */
    private final Motel a = motel(1, 13, 1, 300, 4.0, 5, 20000, "Jacuzzi; Temático");
    private final Motel b = motel(2, 13, 3, 900, 4.5, 2, 15000, "Económico");
    private final Motel c = motel(3, 13, 2, 100, 4.5, 9, 30000, " Jacuzzi");
    private final Motel d = motel(4, 5, 9, 50, 5.0, 1, 10000, "Jacuzzi");
    private final ArrayList<Motel> all = new ArrayList<>(Arrays.asList(a, b, c, d));

    /**
     * With empty tag text and booking filter 0, every express motel of region 13 stays, so only
     * the order argument changes the result.
     */
    private List<String> ordered(int order) {
        return names(Util.OrdenarFiltrarMotelesHome(Realm.getDefaultInstance(), all, region(13), 1, order, "", 0));
    }

    @Test
    public void theFiveOrdersKeepTheRegionsMotels() {
        // Order 1 puts higher listing priority first (b 3, c 2, a 1); order 2 puts nearer first (c
        // 100, a 300, b 900); order 3 puts higher rating first, with the 4.5 tie going to more
        // comments (c 9 over b 2).
        assertEquals(Arrays.asList("m2", "m3", "m1"), ordered(1));
        assertEquals(Arrays.asList("m3", "m1", "m2"), ordered(2));
        assertEquals(Arrays.asList("m3", "m2", "m1"), ordered(3));
        // Order 4 puts the lower minimum price first (b 15000, a 20000, c 30000); order 5 puts
        // more comments first (c 9, a 5, b 2).
        assertEquals(Arrays.asList("m2", "m1", "m3"), ordered(4));
        assertEquals(Arrays.asList("m3", "m1", "m2"), ordered(5));
        // Priority ties go to the lower performance tier, then to featured motels, then to the nearer one.
        b.setListingPriority(2);
        b.setPerformanceTier(2);
        // b and c now share priority 2, and c's tier 1 beats b's tier 2, so c moves ahead of b.
        assertEquals(Arrays.asList("m3", "m2", "m1"), ordered(1));
        // The first home list takes the other regions' motels too, after the region's, featured first.
        Motel e = motel(5, 5, 1, 10, 1, 0, 1, "");
        e.setFeatured(true);
        all.add(e);
        // This five-argument call does not filter by region: e and d from region 5 follow the
        // three region 13 motels, and e comes first although d has the higher priority.
        assertEquals(Arrays.asList("m3", "m2", "m1", "m5", "m4"), names(Util.ordenarMotelesHome(Realm.getDefaultInstance(), all, region(13), 0, 1)));
    }

    @Test
    public void bookingTypeAndCategoryFilters() {
        Realm realm = Realm.getDefaultInstance();
        // c now takes only scheduled bookings: filter 0 drops it and filter 1 keeps it alone.
        c.setExpressBookings(false);
        c.setScheduledBookings(true);
        assertEquals(Arrays.asList("m2", "m1"), names(Util.OrdenarFiltrarMotelesHome(realm, all, region(13), 1, 1, "", 0)));
        assertEquals(Arrays.asList("m3"), names(Util.OrdenarFiltrarMotelesHome(realm, all, region(13), 1, 1, "", 1)));

        c.setExpressBookings(true);
        // a's "Jacuzzi; Temático" and c's " Jacuzzi" match, while b's "Económico" does not.
        assertEquals(Arrays.asList("m3", "m1"), names(Util.OrdenarFiltrarMotelesHome(realm, all, region(13), 1, 1, "Jacuzzi", 0)));
        // A motel's tags in Realm come before its own tag text.
        realm.beginTransaction();
        MotelTag tag = new MotelTag();
        tag.setId(1);
        tag.setMotel(1);
        tag.setTag("Spa ");
        realm.copyToRealmOrUpdate(tag);
        realm.commitTransaction();
        // Once motel 1 has a MotelTag row, its own "Jacuzzi" text no longer counts, and "Spa "
        // matches "Spa" despite the trailing space.
        assertEquals(Arrays.asList("m3"), names(Util.OrdenarFiltrarMotelesHome(realm, all, region(13), 1, 1, "Jacuzzi", 0)));
        assertEquals(Arrays.asList("m1"), names(Util.OrdenarFiltrarMotelesHome(realm, all, region(13), 1, 1, "Spa", 0)));
    }

    @Test
    public void theListIsCutToMaxNearMotels() {
        // A limit of "2" keeps the first two motels in list order (a, b) without reordering; a
        // limit above the size returns the same list instance rather than a copy.
        assertEquals(Arrays.asList("m1", "m2"), names(Util.getCantidadMoteles(all, "2")));
        assertSame(all, Util.getCantidadMoteles(all, "10"));
    }
}
