/*
 * Stand-in for Google Directions (not reachable from tests), in the public answer format that the
 * app's route code reads (status, routes[0].overview_polyline.points, routes[0].legs[0].duration and
 * distance): the route is a straight line from origin to destination, driven at 30 km/h.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Directions {

    static final double SPEED = 30 / 3.6;
    private static final int SEGMENTS = 10;

    private Directions() {
    }

    /** The answer for origin and destination given as "lat,lng". */
    static JSONObject route(String origin, String destination) throws JSONException {
        double[] a = latLng(origin);
        double[] b = latLng(destination);
        // Anything other than two numbers within range, such as a place name or an address, gets
        // INVALID_REQUEST here, whereas Google Directions geocodes such text and routes to it.
        if (a == null || b == null) {
            return new JSONObject().put("status", "INVALID_REQUEST").put("routes", new JSONArray())
                    .put("error_message", "origin and destination must be given as lat,lng");
        }
        int metres = (int) Math.round(distance(a, b));
        int seconds = Math.max(60, (int) Math.round(metres / SPEED));
        List<double[]> line = new ArrayList<>();
        for (int i = 0; i <= SEGMENTS; i++) {
            line.add(new double[] {a[0] + (b[0] - a[0]) * i / SEGMENTS, a[1] + (b[1] - a[1]) * i / SEGMENTS});
        }
        JSONObject polyline = new JSONObject().put("points", encode(line));
        JSONObject dist = new JSONObject().put("text", metres < 1000 ? metres + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000.0)).put("value", metres);
        JSONObject time = new JSONObject().put("text", duration(seconds)).put("value", seconds);
        JSONObject step = new JSONObject().put("distance", dist).put("duration", time).put("start_location", loc(a))
                .put("end_location", loc(b)).put("polyline", polyline).put("travel_mode", "DRIVING")
                .put("html_instructions", "Dirígete al destino");
        JSONObject leg = new JSONObject().put("distance", dist).put("duration", time).put("start_location", loc(a))
                .put("end_location", loc(b)).put("start_address", "").put("end_address", "").put("steps", new JSONArray().put(step));
        JSONObject bounds = new JSONObject().put("northeast", loc(new double[] {Math.max(a[0], b[0]), Math.max(a[1], b[1])}))
                .put("southwest", loc(new double[] {Math.min(a[0], b[0]), Math.min(a[1], b[1])}));
        JSONObject route = new JSONObject().put("summary", "Línea recta").put("bounds", bounds).put("overview_polyline", polyline)
                .put("legs", new JSONArray().put(leg)).put("warnings", new JSONArray()).put("waypoint_order", new JSONArray())
                .put("copyrights", "Stand-in");
        // The geocoded_waypoints list stays empty and the leg's start and end addresses are blank,
        // unlike Google, which gives a geocoder status for each waypoint and the resolved
        // addresses.
        return new JSONObject().put("geocoded_waypoints", new JSONArray()).put("routes", new JSONArray().put(route)).put("status", "OK");
    }

    private static double[] latLng(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        try {
            double[] v = {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
            return parts.length == 2 && Math.abs(v[0]) <= 90 && Math.abs(v[1]) <= 180 ? v : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JSONObject loc(double[] p) throws JSONException {
        return new JSONObject().put("lat", p[0]).put("lng", p[1]);
    }

    /** Great-circle distance in metres. */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static String duration(int seconds) {
        int minutes = Math.max(1, (seconds + 30) / 60);
        String m = (minutes % 60) + ((minutes % 60) == 1 ? " min" : " mins");
        return minutes < 60 ? m : (minutes / 60) + (minutes / 60 == 1 ? " hour " : " hours ") + m;
    }

    /** Encoded polyline format: each coordinate as a delta of 1e-5 degrees, in 5-bit chunks offset by 63. */
    static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            chunk(sb, lat - lastLat);
            chunk(sb, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void chunk(StringBuilder sb, long delta) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
