/*
 * Static helpers for a motel listing app: they look up and filter motels, regions, cities, room
 * types, prices, offers and services held in lists or in a Realm database, order motels for the
 * home screen, and show toasts and snackbars. The two home-ordering methods split motels into the
 * selected region and the rest, rank the region's motels with ComparadorPrioridadPerformance,
 * optionally append the other regions with featured motels first, then re-sort by an order code.
 * Several single-item lookups return a fresh default object on a miss, while others return null,
 * so callers must know which kind they call. No state is kept between calls; the getRegion
 * overloads that take a Location write distances into the given motels and sort the caller's list
 * in place.
 */
package cl.torvitro.moteles.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.data.model.MotelService;
import cl.torvitro.moteles.data.model.Service;
import cl.torvitro.moteles.objeto.Ciudad;
import cl.torvitro.moteles.objeto.Motel;
import cl.torvitro.moteles.objeto.MotelTag;
import cl.torvitro.moteles.objeto.Offers;
import cl.torvitro.moteles.objeto.Precio;
import cl.torvitro.moteles.objeto.PrecioPorDia;
import cl.torvitro.moteles.objeto.Region;
import cl.torvitro.moteles.objeto.RoomType;

import com.google.android.material.snackbar.Snackbar;
import com.google.common.collect.ComparisonChain;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Holds no fields; every helper is static except convertToPhoneTimezone, which needs an instance.
 */
public class Util {
    public Util() { }

    /**
     * Parses the text as a UTC timestamp and prints the same instant in the device's default zone
     * with the same pattern; for example 22:30:00 UTC on a device at UTC-3 comes out as 19:30:00,
     * and the date part moves back a day when the shift crosses midnight. Throws ParseException
     * when the start of the text doesn't fit the pattern.
     */
    public String convertToPhoneTimezone(String bookingTime) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(bookingTime));
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf2.setTimeZone(TimeZone.getDefault());
        return sdf2.format(cal.getTime());
    }

    /**
     * Splits the list into consecutive chunks of L items, the last one possibly shorter: seven
     * items with L = 3 give chunks of 3, 3 and 1. Each chunk is copied out of the subList view
     * into its own ArrayList, so later changes to the source list don't show through. An empty
     * list yields no chunks; L must be positive for the loop to advance.
     */
    public static <T> ArrayList<ArrayList<T>> chopped(ArrayList<T> list, final int L) {
        ArrayList<ArrayList<T>> parts = new ArrayList<>();
        final int N = list.size();
        for (int i = 0; i < N; i += L) {
            parts.add(new ArrayList<>(
                    list.subList(i, Math.min(N, i + L)))
            );
        }
        return parts;
    }

    /**
     * Reports true when at least one network returned by getAllNetworkInfo is in the CONNECTED
     * state, whatever its type; the loop checks every entry, but one connected network is enough.
     */
    public static boolean verificarConexion(Context ctx) {
        boolean bConectado = false;
        ConnectivityManager connec = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] redes = connec.getAllNetworkInfo();
        for (int i = 0; i < redes.length; i++) {
            if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
                bConectado = true;
            }
        }
        return bConectado;
    }

    /**
     * Returns the first region whose code matches, or a newly built Region when none does, so the
     * result is never null and a miss shows only as the default values of that empty object.
     */
    public static Region getRegion(int regionCode, ArrayList<Region> array) {
        Region region_return = new Region();
        for (Region region : array) {
            if (region.getCode() == regionCode) {
                region_return = region;
                break;
            }
        }
        return region_return;
    }

    /**
     * Same lookup by exact, case-sensitive name; each region checked before the match must have a
     * non-null name.
     */
    public static Region getRegion(String regionName, ArrayList<Region> array) {
        Region region_return = new Region();
        for (Region region : array) {
            if (region.getName().equals(regionName)) {
                region_return = region;
                break;
            }
        }
        return region_return;
    }

    /**
     * Maps a numeric error code to a short toast: 100 asks the user to check the internet
     * connection, 101 reports a wrong email or password, 202 and 203 both report an already
     * registered email, and 1 or any unlisted code shows the generic internal-error message.
     */
    public static void error(int id, Activity activity) {
        switch (id) {
            case 1://ERROR INTERNO
                Toast.makeText(activity, "Error interno, por favor intente más tarde", Toast.LENGTH_SHORT).show();
                break;
            case 100://ERROR REST
                Toast.makeText(activity, "Revise su conexión a internet", Toast.LENGTH_SHORT).show();
                break;
            case 101://EMAIL O PASS INCORRECTO
                Toast.makeText(activity, "Email o contraseña incorrectos", Toast.LENGTH_SHORT).show();
                break;
            case 202://CORREO TOMADO
                Toast.makeText(activity, "Email ya registrado", Toast.LENGTH_SHORT).show();
                break;
            case 203://CORREO TOMADO
                Toast.makeText(activity, "Email ya registrado", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, "Error interno, por favor intente más tarde", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Builds the home list: motels of the selected region come first, ranked by listing priority,
     * performance tier, featured flag and distance; when ordenar_motel is 0 the motels of other
     * regions follow, featured ones first and the rest in input order. A final orden code then
     * re-sorts the whole list: 1 keeps the built order, 2 sorts by distance, 3 by rating, 4 by
     * cheapest and 5 by most expensive minimum price, and any other value leaves it as built.
     */
    public static ArrayList<Motel> ordenarMotelesHome(Realm realm, ArrayList<Motel> moteles, Region region_seleccionada, int ordenar_motel, int orden) {
        ArrayList<Motel> moteles_regiones = new ArrayList<>();
        ArrayList<Motel> moteles_ordenados_otras_regiones = new ArrayList<>();
        ArrayList<Motel> moteles_otras_regiones = new ArrayList<>();
        ArrayList<Motel> moteles_destacados_otras_regiones = new ArrayList<>();
        ArrayList<Motel> moteles_concat = new ArrayList<>();
        ArrayList<Motel> moteles_ordenados = new ArrayList<>();

        // A motel belongs to the selected region only by exact region code; everything else falls
        // into the other-regions list through the contains check below, which relies on
        // Motel.equals.
        for (Motel motel : moteles) {
            if (motel.getRegion() == region_seleccionada.getCode()) {
                moteles_regiones.add(motel);
            }
        }
        for (Motel motel : moteles) {
            if (!moteles_regiones.contains(motel)) {
                moteles_otras_regiones.add(motel);
            }
        }

        Log.e("MOTELES_COMPARATOR", "ComparadorPrioridadPerformance");
        // This ranking needs every motel's distance set whenever priority, tier and featured flag
        // tie, since the comparator then compares the distances.
        Collections.sort(moteles_regiones, new ComparadorPrioridadPerformance());

        // The contains check drops repeated entries of an equal motel, so each motel appears at
        // most once in the result.
        for (Motel motel : moteles_regiones) {
            if (!moteles_ordenados.contains(motel)) {
                moteles_ordenados.add(motel);
            }
        }

        // With any value other than 0 only the selected region's motels are returned.
        if (ordenar_motel == 0) {
            for (Motel motel : moteles_otras_regiones) {
                if (motel.getFeatured()) {
                    moteles_destacados_otras_regiones.add(motel);
                }
            }
            // Featured motels are already in the list from the loop above, so this pass appends
            // just the non-featured ones behind them.
            for (Motel motel : moteles_otras_regiones) {
                if (!moteles_destacados_otras_regiones.contains(motel)) {
                    moteles_destacados_otras_regiones.add(motel);
                }
            }
            for (Motel motel : moteles_destacados_otras_regiones) {
                if (!moteles_ordenados.contains(motel)) {
                    moteles_ordenados.add(motel);
                }
            }
        }

        // Collections.sort is stable, so with orders 2 to 5 motels that tie on the new key keep
        // the region-first, priority-based order built above.
        if (orden == 1) {

        } else if (orden == 2) {
            Collections.sort(moteles_ordenados, new ComparadorDistanciaMotel());
        } else if (orden == 3) {
            Collections.sort(moteles_ordenados, new ComparadorValoracionMotel());
        } else if (orden == 4) {
            Collections.sort(moteles_ordenados, new ComparadorPrecioMenorMotel());
        } else if (orden == 5) {
            Collections.sort(moteles_ordenados, new ComparadorPrecioMayorMotel());
        } else if (orden == 5) {
            Collections.sort(moteles_ordenados, new ComparadorPrecioMayorMotel());
        }
        return moteles_ordenados;
    }

    /**
     * Works like ordenarMotelesHome with two extra filters: motels of the selected region are kept
     * only if they accept the booking kind named by filtro_tipo, and, when a tag text is given,
     * the final list keeps only motels carrying that tag. Motels from other regions skip the
     * booking-kind check.
     */
    public static ArrayList<Motel> OrdenarFiltrarMotelesHome(Realm realm, ArrayList<Motel> moteles, Region region_seleccionada, int ordenar_motel, int orden, String filtro, int filtro_tipo) {
        ArrayList<Motel> moteles_regiones = new ArrayList<>();
        ArrayList<Motel> moteles_ordenados_otras_regiones = new ArrayList<>();
        ArrayList<Motel> moteles_otras_regiones = new ArrayList<>();
        ArrayList<Motel> moteles_destacados_otras_regiones = new ArrayList<>();
        ArrayList<Motel> moteles_concat = new ArrayList<>();
        ArrayList<Motel> moteles_ordenados = new ArrayList<>();

        for (Motel motel : moteles) {
            if (motel.getRegion() == region_seleccionada.getCode()) {
                moteles_regiones.add(motel);
            }
        }
        for (Motel motel : moteles) {
            if (!moteles_regiones.contains(motel)) {
                moteles_otras_regiones.add(motel);
            }
        }

        for (Motel motel : moteles_regiones) {
            Log.e("MOTELES_PREVIO", motel.getName());
        }
        Log.e("MOTELES_COMPARATOR", "ComparadorPrioridadPerformance");
        Collections.sort(moteles_regiones, new ComparadorPrioridadPerformance());

        // filtro_tipo 0 keeps motels with express bookings and 1 keeps those with scheduled
        // bookings; any other value keeps none of the selected region's motels.
        for (Motel motel : moteles_regiones) {
            if (!moteles_ordenados.contains(motel)) {
                Log.e("FILTRANDOMOTELES", motel.getName() + " - " + motel.getExpressBookings() + " || " + motel.getScheduledBookings());
                if(filtro_tipo == 0 && motel.getExpressBookings()){
                    moteles_ordenados.add(motel);
                }else if(filtro_tipo == 1 && motel.getScheduledBookings()){
                    moteles_ordenados.add(motel);
                }
            }
        }

        if (ordenar_motel == 0) {
            for (Motel motel : moteles_otras_regiones) {
                if (motel.getFeatured()) {
                    moteles_destacados_otras_regiones.add(motel);
                }
            }
            for (Motel motel : moteles_otras_regiones) {
                if (!moteles_destacados_otras_regiones.contains(motel)) {
                    moteles_destacados_otras_regiones.add(motel);
                }
            }
            for (Motel motel : moteles_destacados_otras_regiones) {
                if (!moteles_ordenados.contains(motel)) {
                    moteles_ordenados.add(motel);
                }
            }
        }

        // The order codes mean the same here as in ordenarMotelesHome and are applied before the
        // tag filter, which keeps the sorted order.
        if (orden == 1) {

        } else if (orden == 2) {
            Collections.sort(moteles_ordenados, new ComparadorDistanciaMotel());
        } else if (orden == 3) {
            Collections.sort(moteles_ordenados, new ComparadorValoracionMotel());
        } else if (orden == 4) {
            Collections.sort(moteles_ordenados, new ComparadorPrecioMenorMotel());
        } else if (orden == 5) {
            Collections.sort(moteles_ordenados, new ComparadorPrecioMayorMotel());
        }

        // filtro must not be null; when it equals the empty string the sorted list is returned
        // without tag filtering.
        if (!filtro.equals("")) {
            ArrayList<Motel> moteles_filtrados = new ArrayList<>();
            for (int i = 0; i < moteles_ordenados.size(); i++) {
                Motel motel = moteles_ordenados.get(i);
                // Runs one Realm query per motel; when the motel has MotelTag rows only those are
                // checked, and the motel's own tag string is consulted only when no row exists.
                RealmResults<MotelTag> getTags = realm.where(MotelTag.class).equalTo("motel", motel.getCode()).findAll();
                if (getTags.size() > 0) {
                    for (int x = 0; x < getTags.size(); x++) {
                        MotelTag tag = getTags.get(x);
                        // Here the stored tag is trimmed before comparing but filtro is compared
                        // as given.
                        if (tag.getTag().trim().equals(filtro)) {
                            moteles_filtrados.add(motel);
                            break;
                        }
                    }
                } else {
                    // Fallback for motels without tag rows: the tag string is split on semicolons
                    // and each piece trimmed, so "spa; jacuzzi" yields "spa" and "jacuzzi" and
                    // matches a filter of "jacuzzi".
                    if (motel.getMotelTags() != null && !motel.getMotelTags().equals("")) {
                        String[] tags = motel.getMotelTags().split(";");
                        for (int j = 0; j < tags.length; j++) {
                            String tag = tags[j].trim();
                            if (tag.equals(filtro.trim())) {
                                moteles_filtrados.add(motel);
                                break;
                            }
                        }
                    }
                }
            }
            return moteles_filtrados;
        } else {
            return moteles_ordenados;
        }
    }


    /**
     * Moves featured motels to the front while keeping input order within the featured and
     * non-featured groups; the non-featured pass uses contains, so a repeated non-featured motel
     * is added only once.
     */
    public static ArrayList<Motel> ordenarMoteles(ArrayList<Motel> moteles) {
        ArrayList<Motel> aux1 = new ArrayList<>();
        for (Motel motel : moteles) {
            if (motel.getFeatured()) {
                aux1.add(motel);
            }
        }
        for (Motel motel : moteles) {
            if (!aux1.contains(motel)) {
                aux1.add(motel);
            }
        }
        return aux1;
    }

    /**
     * Parses cantidad as an int, throwing NumberFormatException for non-numeric text. With 10
     * motels and "6" it returns a new list of the first six; with 4 motels it returns the same
     * list object unchanged; a negative limit yields an empty list because the loop never runs.
     */
    public static ArrayList<Motel> getCantidadMoteles(ArrayList<Motel> moteles, String cantidad) {
        int limite = Integer.parseInt(cantidad);
        Log.e("getCantidadMoteles", moteles.size() + " > " + limite);
        if (moteles.size() > limite) {
            ArrayList<Motel> aux1 = new ArrayList<>();
            for (int i = 0; i < limite; i++) {
                aux1.add(moteles.get(i));
            }
            return aux1;
        } else {
            return moteles;
        }
    }

    /**
     * Returns the first motel whose name equals nombre, using Objects.equals so a null name
     * matches a null nombre; returns null when nothing matches. Logs every comparison.
     */
    public static Motel getMotelByName(String nombre, ArrayList<Motel> moteles) {
        for (Motel motel : moteles) {
            Log.e("getMotelByName", motel.getName() + " == " + nombre);
            if (Objects.equals(motel.getName(), nombre)) {
                return motel;
            }
        }
        return null;
    }

    /**
     * Keeps, in input order, each motel whose region code equals the region's code.
     */
    public static ArrayList<Motel> getMotelByRegion(Region region, ArrayList<Motel> moteles) {
        ArrayList<Motel> moteles_por_region = new ArrayList<>();
        for (Motel motel : moteles) {
            if (motel.getRegion() == region.getCode()) {
                moteles_por_region.add(motel);
            }
        }
        return moteles_por_region;
    }

    /**
     * Same filter on the motel's locality code.
     */
    public static ArrayList<Motel> getMotelByComuna(int comuna, ArrayList<Motel> moteles) {
        ArrayList<Motel> moteles_por_region = new ArrayList<>();
        for (Motel motel : moteles) {
            if (motel.getLocality() == comuna) {
                moteles_por_region.add(motel);
            }
        }
        return moteles_por_region;
    }

    /**
     * Keeps motels of the region whose stamp setting also equals allowStamp.
     */
    public static ArrayList<Motel> getMotelByRegionAndStamp(Region region, ArrayList<Motel> moteles, Boolean allowStamp) {
        ArrayList<Motel> moteles_por_region = new ArrayList<>();
        for (Motel motel : moteles) {
            if (motel.getRegion() == region.getCode() && motel.getAllowStamps() == allowStamp) {
                moteles_por_region.add(motel);
            }
        }
        return moteles_por_region;
    }

    /**
     * Resolves each offer's motel through getMotel(int, ArrayList); every offer's motel must be
     * present in moteles, since a miss gives null and the region check then fails.
     */
    public static ArrayList<Offers> getOffersByRegion(Region region, ArrayList<Motel> moteles, ArrayList<Offers> offers) {
        ArrayList<Offers> offers_region = new ArrayList<>();
        for (Offers offer : offers) {
            Motel m = getMotel(offer.getMotel(), moteles);
            if (m.getRegion() == region.getCode()) {
                offers_region.add(offer);
            }
        }
        return offers_region;
    }

    /**
     * Stable partition: room types with availability come first, the rest after, each group
     * keeping its input order.
     */
    public static ArrayList<RoomType> sortByPriceAndAvailability(ArrayList<RoomType> roomTypes) {
        ArrayList<RoomType> available = new ArrayList<>();
        ArrayList<RoomType> no_available = new ArrayList<>();
        ArrayList<RoomType> roomsFinal = new ArrayList<>();
        for (RoomType room : roomTypes) {
            if (room.isHasAvailability()) {
                available.add(room);
            } else {
                no_available.add(room);
            }
        }
        roomsFinal.addAll(available);
        roomsFinal.addAll(no_available);
        return roomsFinal;
    }


    /**
     * Returns the first service with the given id, or null.
     */
    public static Service getService(List<Service> services, int serviceId) {
        for (Service service : services) {
            if (service.getId() == serviceId) {
                return service;
            }
        }
        return null;
    }

    /**
     * Collects country names in input order.
     */
    public static ArrayList<String> getCountries(ArrayList<Country> countries) {
        ArrayList<String> array = new ArrayList<>();
        for (Country country : countries) {
            array.add(country.getName());
        }
        return array;
    }

    /**
     * Collects region names in input order, logging each one.
     */
    public static ArrayList<String> getRegiones(ArrayList<Region> regions) {
        ArrayList<String> array = new ArrayList<>();
        for (Region region : regions) {
            Log.d("Region ", region.getName());
            array.add(region.getName());
        }
        return array;
    }

    /**
     * Collects names of the cities whose region code equals region.
     */
    public static ArrayList<String> getCiudades(ArrayList<Ciudad> ciudades, int region) {
        ArrayList<String> array = new ArrayList<>();
        for (Ciudad ciudad : ciudades) {
            if (ciudad.getRegion() == region) {
                array.add(ciudad.getName());
            }
        }
        return array;
    }

    /**
     * Same filter, returning the city objects and taking the code from the given Region.
     */
    public static ArrayList<Ciudad> getArrayCiudades(ArrayList<Ciudad> ciudades, Region region) {
        ArrayList<Ciudad> array = new ArrayList<>();
        for (Ciudad ciudad : ciudades) {
            if (ciudad.getRegion() == region.getCode()) {
                array.add(ciudad);
            }
        }
        return array;
    }

    /**
     * The loop doesn't stop at a match, so when several cities share the id the last one wins; a
     * miss returns a newly built Ciudad.
     */
    public static Ciudad getCiudad(ArrayList<Ciudad> array, int id) {
        Ciudad ciudad_return = new Ciudad();
        for (Ciudad ciudad : array) {
            if (ciudad.getCode() == id) {
                ciudad_return = ciudad;
            }
        }
        return ciudad_return;
    }

    /**
     * Same last-match rule by exact name; every city in the list must have a non-null name.
     */
    public static Ciudad getCiudad(ArrayList<Ciudad> array, String lugar) {
        Ciudad ciudad_return = new Ciudad();
        for (Ciudad ciudad : array) {
            if (ciudad.getName().equals(lugar)) {
                ciudad_return = ciudad;
            }
        }
        return ciudad_return;
    }

    /**
     * Straight-line distance in meters from Location.distanceTo, boxed to Float.
     */
    public static Float getDistance(Location location_propio, Location location_otro) {
        return location_propio.distanceTo(location_otro);
    }

    /**
     * Matches on the room type's motel code, so this gives the first room type listed for that
     * motel, or a newly built RoomType when none exists.
     */
    public static RoomType getRoomType(ArrayList<RoomType> array, int code) {
        RoomType room_type = new RoomType();
        for (RoomType roomType : array) {
            if (roomType.getMotel() == code) {
                room_type = roomType;
                break;
            }
        }
        return room_type;
    }

    /**
     * Needs both the motel code and the room type code to match; a miss returns a newly built
     * RoomType.
     */
    public static RoomType getRoomType(ArrayList<RoomType> array, int motel, int code) {
        RoomType room_type = new RoomType();
        for (RoomType roomType : array) {
            if (roomType.getMotel() == motel && roomType.getCode() == code) {
                room_type = roomType;
                break;
            }
        }
        return room_type;
    }

    /**
     * All room types of the given motel, in input order; used by getMotelByPrecio.
     */
    public static ArrayList<RoomType> getRoomsType(ArrayList<RoomType> array, int code) {
        ArrayList<RoomType> room_type = new ArrayList<>();
        for (RoomType roomType : array) {
            if (roomType.getMotel() == code) {
                room_type.add(roomType);
            }
        }
        return room_type;
    }

    /**
     * First price with the given code, or a newly built Precio.
     */
    public static Precio getRoomPrice(ArrayList<Precio> array, int code) {
        Precio precio_room = new Precio();
        for (Precio precio : array) {
            if (precio.getCode() == code) {
                precio_room = precio;
                break;
            }
        }
        return precio_room;
    }

    /**
     * Realm query on the "code" field; findFirst returns null when no stored motel has that code.
     */
    public static Motel getMotel(Realm realm, int motel) {
        return realm.where(Motel.class).equalTo("code", motel).findFirst();
    }

    /**
     * Linear search of the in-memory list; null on a miss.
     */
    public static Motel getMotel(int code, ArrayList<Motel> motels) {
        for (Motel motel : motels) {
            if (motel.getCode() == code) {
                return motel;
            }
        }
        return null;
    }

    /**
     * Looks up each code in turn, so the result has the same size and order as the code list, with
     * a null entry for each code not found.
     */
    public static ArrayList<Motel> getMotel(ArrayList<Integer> code, ArrayList<Motel> motels) {
        ArrayList<Motel> moteles = new ArrayList<>();
        for (int motel : code) {
            moteles.add(getMotel(motel, motels));
        }
        return moteles;
    }


    /**
     * All offers of one motel, in input order.
     */
    public static ArrayList<Offers> getOffers(ArrayList<Offers> array, int code) {
        ArrayList<Offers> offers = new ArrayList<>();
        for (Offers offer : array) {
            if (offer.getMotel() == code) {
                offers.add(offer);
            }
        }
        return offers;
    }

    /**
     * Prices that match both the motel and the room type.
     */
    public static ArrayList<Precio> getPrecios(ArrayList<Precio> array, int motel, int room_type) {
        ArrayList<Precio> precios = new ArrayList<>();
        for (Precio precio : array) {
            if (precio.getRoomType() == room_type && precio.getMotel() == motel) {
                precios.add(precio);
            }
        }
        return precios;
    }

    /**
     * Keeps a motel's day prices whose end time is still ahead of hora_salida; when hora_salida is
     * the empty string the current time is used, zero-padded so 9:05 becomes "09:05". room_type
     * above 0 limits the result to that room type, while 0 or below keeps every room type.
     */
    public static ArrayList<PrecioPorDia> getPreciosPorDia(ArrayList<PrecioPorDia> array, int motel, int room_type, String hora_salida) {
        ArrayList<PrecioPorDia> precios = new ArrayList<>();
        Calendar datetime = Calendar.getInstance();
        String hora = datetime.get(Calendar.HOUR_OF_DAY) + "";
        String minuto = datetime.get(Calendar.MINUTE) + "";
        if(datetime.get(Calendar.HOUR_OF_DAY)< 10){
            hora = "0"+hora;
        }
        if(datetime.get(Calendar.MINUTE)< 10){
            minuto = "0"+minuto;
        }
        if(hora_salida.equals("")){
            hora_salida = hora +":"+ minuto;
        }

        for (PrecioPorDia precio : array) {
            // Only the first five characters of the end time are compared, so each end time must
            // hold at least "HH:mm". The check stays within one day: an end time of "01:00" counts
            // as before "23:00" and is dropped.
            if(precio.getMotel() == motel && checktimings(hora_salida,precio.getEndTime().substring(0,5))){
                if(room_type > 0) {
                    if (precio.getRoomType() == room_type) {
                        precios.add(precio);
                        Log.e("PEPEPE",precio.getRoomType()+" ("+precio.getHours()+"h) => "+ precio.getRealPrice() + " = "+precio.getStartTime()+ " - "+precio.getEndTime());
                    }
                }else{
                    precios.add(precio);
                    Log.e("PEPEPE",precio.getRoomType()+" ("+precio.getHours()+"h) => "+ precio.getRealPrice() + " = "+precio.getStartTime()+ " - "+precio.getEndTime());
                }
            }
        }
        return precios;
    }

    /**
     * Returns the first price of the motel with the given price code, or null; the match uses only
     * the motel and the price code.
     */
    public static PrecioPorDia getPreciosPorDiaID(ArrayList<PrecioPorDia> array, int motelCode, int room_type, int id) {
        PrecioPorDia pp = null;
        Calendar datetime = Calendar.getInstance();
        String hora = datetime.get(Calendar.HOUR_OF_DAY) + "";
        String minuto = datetime.get(Calendar.MINUTE) + "";
        hora = datetime.get(Calendar.HOUR_OF_DAY)+"";
        minuto = datetime.get(Calendar.MINUTE)+"";

        for (PrecioPorDia precio : array) {
            if(precio.getMotel() == motelCode){
                if(precio.getCode() == id){
                    pp = precio;
                    break;
                }
            }
        }
        return pp;
    }

    /**
     * Same motel and room-type filter as getPreciosPorDia, but without any time check.
     */
    public static ArrayList<PrecioPorDia> getPreciosPorDiaRoomType(ArrayList<PrecioPorDia> array, int motel, int room_type) {
        ArrayList<PrecioPorDia> precios = new ArrayList<>();
        Calendar datetime = Calendar.getInstance();
        String hora = datetime.get(Calendar.HOUR_OF_DAY) + "";
        String minuto = datetime.get(Calendar.MINUTE) + "";
        hora = datetime.get(Calendar.HOUR_OF_DAY)+"";
        minuto = datetime.get(Calendar.MINUTE)+"";

        for (PrecioPorDia precio : array) {
            if(precio.getMotel() == motel){
                if(room_type > 0) {
                    if (precio.getRoomType() == room_type) {
                        precios.add(precio);
                    }
                }else{
                    precios.add(precio);
                }
            }
        }
        return precios;
    }

    /**
     * Parses both texts as HH:mm and returns true only when from is strictly earlier: "10:30" to
     * "12:00" gives true, equal times give false. SimpleDateFormat is lenient by default, so
     * "24:30" rolls into the next day and compares later than "23:59". Unparseable text prints the
     * stack trace and gives false.
     */
    public static boolean checktimings(String from, String to) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        boolean isValid = false;
        try {

            Date startTime = sdf.parse(from);
            Date endTime = sdf.parse(to);
            if(startTime.before(endTime)) {
                isValid = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * Filters motels by the price of their cheapest room type.
     */
    public static ArrayList<Motel> getMotelByPrecio(ArrayList<Motel> motels,
                                                    ArrayList<RoomType> room_types,
                                                    int precio_inicial,
                                                    int precio_final) {
        ArrayList<Motel> moteles_por_precio = new ArrayList<>();
        //aqui ordenara los room_types por precio de menor a mayor
        if(precio_inicial == 0 && precio_final == 0){
            for (Motel m : motels) {
                ArrayList<RoomType> room_type = getRoomsType(room_types, m.getCode());
                if (room_type.size() == 0) {
                    moteles_por_precio.add(m);
                }
            }
        }else{
            for (Motel m : motels) {
                ArrayList<RoomType> room_type = getRoomsType(room_types, m.getCode());
                // getRoomsType returns a new list, so sorting it never reorders the caller's room
                // types; after the sort index 0 holds the cheapest real price.
                Collections.sort(room_type, new ComparadorRoomType());
                if (room_type.size() > 0) {
                    // Both bounds are inclusive: a cheapest room at 15000 passes a 10000 to 20000
                    // range, and motels without room types are left out.
                    if (room_type.get(0).getRealPrice() >= precio_inicial &&
                            room_type.get(0).getRealPrice() <= precio_final) {
                        moteles_por_precio.add(m);
                    }
                }
            }
        }
        return moteles_por_precio;
    }

    /**
     * Keeps motels whose rating lies within the inclusive bounds, in input order.
     */
    public static ArrayList<Motel> getMotelByValoracion(ArrayList<Motel> motels, int prom_inicial, int prom_final) {
        ArrayList<Motel> moteles_por_valoracion = new ArrayList<>();
        for (Motel m : motels) {
            if (m.getRating() >= prom_inicial && m.getRating() <= prom_final) {
                moteles_por_valoracion.add(m);
            }
        }
        return moteles_por_valoracion;
    }

    /**
     * Treats services as a bit mask and keeps a motel only if it has every requested bit: a motel
     * with 11 (bits 1, 2 and 8) passes a request of 3 but not 4. A request of 0 keeps every motel.
     */
    public static ArrayList<Motel> getMotelByServicio(ArrayList<Motel> motels, int service) {
        ArrayList<Motel> motelServices = new ArrayList<>();
        for (Motel motel : motels) {
            if ((motel.getServices() & service) == service) {
                motelServices.add(motel);
            }
        }
        return motelServices;
    }

    /**
     * All service links for one service id.
     */
    public static List<MotelService> getMotelServiceByService(List<MotelService> motelServices, int serviceId) {
        List<MotelService> motels = new ArrayList<>();
        for (MotelService motelService : motelServices) {
            if (motelService.getServiceId() == serviceId) {
                motels.add(motelService);
            }
        }
        return motels;
    }

    /**
     * A null link list gives an empty result. Each link adds its motel once, so the result follows
     * the order of the links, not of moteles, and costs links times motels comparisons.
     */
    public static ArrayList<Motel> getMotelsByService(List<MotelService> motelServices, List<Motel> moteles) {
        ArrayList<Motel> allMotelsService = new ArrayList<>();
        if (motelServices == null) {
            return allMotelsService;
        }
        for (MotelService motelService : motelServices) {
            for (Motel motel : moteles) {
                if (motel.getCode() == motelService.getMotelId() && !allMotelsService.contains(motel)) {
                    allMotelsService.add(motel);
                }
            }
        }
        return allMotelsService;
    }

    /**
     * Picks the region of the motel nearest to the user. It first writes each motel's distance,
     * then sorts the caller's list in place by distance, so the list stays reordered afterwards.
     * An empty motel list throws at get(0); a region code with no match returns a newly built
     * Region.
     */
    public static Region getRegion(ArrayList<Motel> array_moteles, ArrayList<Region> array_regiones, Location user_location) {
        Region region = new Region();
        for (Motel motel : array_moteles) {
            // The provider text only labels the Location; just its coordinates are used.
            Location location_motel = new Location("m");
            location_motel.setLongitude(motel.getLongitud());
            location_motel.setLatitude(motel.getLatitud());
            motel.setDistance(Util.getDistance(user_location, location_motel));
        }
        Collections.sort(array_moteles, new ComparadorDistanciaMotel());
        for (Region regione : array_regiones) {
            if (regione.getCode() == array_moteles.get(0).getRegion()) {
                region = regione;
                break;
            }
        }
        return region;
    }

    /**
     * Same nearest-motel search, also looking up that motel's city by locality code. Returns an
     * untyped list with the Region at index 0 and the Ciudad at index 1, each a newly built
     * default when not found, so callers must cast by position.
     */
    public static ArrayList getRegion(ArrayList<Motel> array_moteles, ArrayList<Region> array_regiones, ArrayList<Ciudad> array_ciudades, Location user_location) {
        Region region = new Region();
        Ciudad ciudad = new Ciudad();
        ArrayList data = new ArrayList();

        for (Motel motel : array_moteles) {
            Location location_motel = new Location("m");
            location_motel.setLongitude(motel.getLongitud());
            location_motel.setLatitude(motel.getLatitud());
            motel.setDistance(Util.getDistance(user_location, location_motel));
        }
        Collections.sort(array_moteles, new ComparadorDistanciaMotel());
        for (Region regione : array_regiones) {
            if (regione.getCode() == array_moteles.get(0).getRegion()) {
                region = regione;
                break;
            }
        }

        for (Ciudad ciudade : array_ciudades) {
            if (ciudade.getCode() == array_moteles.get(0).getLocality()) {
                ciudad = ciudade;
                break;
            }
        }
        data.add(region);
        data.add(ciudad);
        return data;
    }



    /**
     * Short and long toast wrappers; they must run on the main thread like any Toast.
     */
    public static void showShortToast(Context context, String message){
        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message){
        Toast.makeText(context,message,Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a snackbar that stays until dismissed or its action is tapped, with the action text
     * tinted by the app's primaryColor resource.
     */
    public static void showSnackbar(Context context, View v, String message, String actionText, View.OnClickListener listener){
        Snackbar.make(v,
                message,
                Snackbar.LENGTH_INDEFINITE).setActionTextColor(
                ContextCompat.getColor(context, R.color.primaryColor))
                .setAction(actionText,
                        listener).show();
    }

    /**
     * Fixed error snackbar whose action retries through the given listener.
     */
    public static void showSnackBarError(Context context, View v, View.OnClickListener listener){
        Util.showSnackbar(context,
                v,
                "¡Ups! Ocurrió un error",
                "Reintentar",
                listener);
    }

    /**
     * Logs the text, then writes it to fileName at the root of external storage, but only when
     * that file doesn't already exist; an existing file is left as it is. IOException is printed
     * and swallowed.
     */
    public static void writeToFile(String fileName, String text) {
        Log.e("writeToFile",text);
        String currentDate = new SimpleDateFormat(
                "dd-MM-yyyy", Locale.getDefault()).format(new Date());
        String currentTime = new SimpleDateFormat(
                "HH:mm:ss", Locale.getDefault()).format(new Date());
        String currentTime2 = new SimpleDateFormat(
                "HHmmss", Locale.getDefault()).format(new Date());
        File sdCard = Environment.getExternalStorageDirectory();

        File dir = new File(sdCard.getAbsolutePath() );
        dir.mkdir();

        File file = new File(dir, fileName);

        if(!file.exists()){
            try {
                file.createNewFile();
                FileWriter fstream = new FileWriter(file.getAbsoluteFile(), true);
                BufferedWriter out = new BufferedWriter(fstream);
                out.write(text);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Ranks higher listing priority first, then lower performance tier, then featured before
     * non-featured, then nearer distance: two motels with priority 2 and tiers 1 and 3 put tier 1
     * first. ComparisonChain stops comparing after the first non-zero key, so distances are
     * compared only when the earlier keys tie.
     */
    public static class ComparadorPrioridadPerformance implements Comparator<Motel> {
        @Override
        public int compare(Motel m1, Motel m2) {
            boolean m1feat = m1.getFeatured();
            boolean m2feat = m2.getFeatured();
            return ComparisonChain.start()
                .compare(m2.getListingPriority(), m1.getListingPriority())
                .compare(m1.getPerformanceTier(), m2.getPerformanceTier())
                .compare(m2feat?1:0, m1feat?1:0)
                .compare(m1.getDistance(), m2.getDistance())
                .result();
        }
    }

    /**
     * Ascending distance; every distance must be set, since a null distance throws during
     * compareTo.
     */
    public static class ComparadorDistanciaMotel implements Comparator<Motel> {
        @Override
        public int compare(Motel m1, Motel m2) {
            return m1.getDistance().compareTo(m2.getDistance());
        }
    }

    /**
     * Higher rating first; equal ratings put the motel with more comments first.
     */
    public static class ComparadorValoracionMotel implements Comparator<Motel> {
        @Override
        public int compare(Motel m1, Motel m2) {
            int rc = Double.valueOf(m2.getRating()).compareTo(Double.valueOf(m1.getRating()));
            if (rc == 0) {
                rc = Integer.valueOf(m2.getComments()).compareTo(Integer.valueOf(m1.getComments()));
            }
            return rc;
        }
    }

    /**
     * Ascending minimum price by subtraction: 8000 against 12000 gives -4000, so 8000 comes first.
     */
    public static class ComparadorPrecioMenorMotel implements Comparator<Motel> {
        @Override
        public int compare(Motel m1, Motel m2) {
            return m1.getMinPrice() - m2.getMinPrice();
        }
    }

    /**
     * Reverse of the above, putting the highest minimum price first.
     */
    public static class ComparadorPrecioMayorMotel implements Comparator<Motel> {
        @Override
        public int compare(Motel m1, Motel m2) {
            return m2.getMinPrice() - m1.getMinPrice();
        }
    }

    /**
     * Ascending real price; getMotelByPrecio relies on this to place the cheapest room type at
     * index 0.
     */
    public static class ComparadorRoomType implements Comparator<RoomType> {
        @Override
        public int compare(RoomType m1, RoomType m2) {
            return Integer.valueOf(m1.getRealPrice()).compareTo(Integer.valueOf(m2.getRealPrice()));
        }
    }

    /**
     * Ascending price for Precio objects.
     */
    public static class ComparadorPrecios implements Comparator<Precio> {
        @Override
        public int compare(Precio m1, Precio m2) {
            return Integer.valueOf(m1.getPrice()).compareTo(Integer.valueOf(m2.getPrice()));
        }
    }

    /**
     * Ascending region distance; each distance must be set.
     */
    public static class ComparadorDistanciaRegion implements Comparator<Region> {
        @Override
        public int compare(Region m1, Region m2) {
            return m1.getDistance().compareTo(m2.getDistance());
        }
    }

    /**
     * Higher performance tier first, which is the reverse of the tier key inside
     * ComparadorPrioridadPerformance.
     */
    public static class ComparadorPerformanceTier implements Comparator<Motel> {
        @Override
        public int compare(Motel m1, Motel m2) {
            return m2.getPerformanceTier() - m1.getPerformanceTier();
        }
    }

    /**
     * Higher listing priority first, matching the first key of ComparadorPrioridadPerformance.
     */
    public static class ComparadorListingPriority implements Comparator<Motel> {
        @Override
        public int compare(Motel m1, Motel m2) {
            return m2.getListingPriority() - m1.getListingPriority();
        }
    }
}
