/*
 * Stand-in for the app's backend, which tests cannot reach: the per-country PHP APIs, the image host
 * and Google Directions, served on 127.0.0.1 from catalog.json with live state (fresh at every start).
 * The app's test setting rewrites every "https://<host>/<path>" URL to "<baseUrl><host>/<path>", so
 * requests arrive as:
 *   /co-backend.example/api/v3/<script>.php (also /api/v1/)   Colombia's API
 *   /cl-backend.example/v4/<script>.php (also /v2/)           Chile's API
 *   /media-host.example/{co,cl}/images/motel/<motel>.jpg, .../motel/<motel>_<roomType>_<n>.jpg and
 *   /media-host.example/{co,cl}/images/service/<service Image>  a plain PNG (404 for an unknown motel/room/n)
 *   /maps.googleapis.com/maps/api/directions/json?origin=lat,lng&destination=lat,lng   see Directions
 *   /payments.example/..., /web.example/...                   a plain HTML page (payment link, suite page)
 * Scripts read form POST bodies (also query strings and multipart) and answer 200 (404 for an unknown path).
 *
 * Control requests, the motel office's part (GET or POST; parameters in the query or a form body):
 *   /control/booking?code=<Id or Code>&state=<state>[&room=<room name>][&message=<text>]
 *       sets the state as the office would: active (accepts; starts the Wait minutes to arrive; room
 *       defaults to "Habitación N" where the motel uses panel rooms), rejected, cancelled_by_office,
 *       checked_by_office, overdue, cancelled_after_timeout, ... (any state in Api.STATES).
 *   /control/alternative?code=<Id or Code>&motel=<motel id>&room_type=<room type id>[&hours=<h>]
 *       offers another room, in the same or another motel, at its rate for those hours (else its first
 *       rate for now): state "confirmation" with the offer in MotelId/RoomTypeId/RoomPriceId/Hours/Price.
 *   /control/state
 *       both countries' users (with their current Key), bookings (with location) and contact messages.
 * Each answers {"Result":1,"Message":"Ok",...} or {"Result":0,"Message":why}.
 * Time moves bookings too: pending for WaitResponse minutes → overdue; active past ValidThru →
 * cancelled_after_timeout.
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {

    private static final Pattern MOTEL_IMAGE = Pattern.compile("(\\d+)(?:_(\\d+)_(\\d+))?\\.jpg");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Api> apis = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    private BackendServer(int port) throws IOException, JSONException {
        JSONObject catalog = new JSONObject(new String(readAll(BackendServer.class.getResourceAsStream("catalog.json")), StandardCharsets.UTF_8));
        AtomicInteger bookingIds = new AtomicInteger(1000);
        for (String country : new String[] {"cl", "co"}) {
            Catalog cat = new Catalog(catalog.getJSONObject("Countries").getJSONObject(country));
            apis.put(country, new Api(cat, catalog.getString("ApiKey"), bookingIds));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts on a free loopback port, with state fresh from the catalogue. */
    public static BackendServer start() {
        return start(0);
    }

    static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("The backend stand-in did not start", e);
        }
    }

    /** E.g. "http://127.0.0.1:PORT/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Starts (on the port given as the first argument, else a free one), prints the base URL and runs until killed. */
    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        System.out.flush();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            Object answer;
            synchronized (this) {
                answer = route(path, p);
            }
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) answer);
            } else {
                String type = answer instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
                send(ex, 200, type, answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String path, Map<String, String> p) throws IOException, JSONException {
        String[] seg = path.split("/");
        String last = seg.length == 0 ? "" : seg[seg.length - 1];
        if (path.matches("/co-backend\\.example/api/v[13]/[a-z_]+\\.php")) {
            return apis.get("co").handle(last, p);
        } else if (path.matches("/cl-backend\\.example/v[24]/[a-z_]+\\.php")) {
            return apis.get("cl").handle(last, p);
        } else if (path.matches("/media-host\\.example/(co|cl)/images/(motel|service)/[^/]+")) {
            return image(apis.get(seg[2]).cat, seg[4], last);
        } else if (path.equals("/maps.googleapis.com/maps/api/directions/json")) {
            return Directions.route(p.get("origin"), p.get("destination"));
        } else if (path.startsWith("/payments.example/") || path.startsWith("/web.example/")) {
            return "<html><head><meta charset=\"utf-8\"></head><body><h2>Página de prueba</h2><p>" + path
                    + "</p><p>" + p + "</p><p>Nada se cobra aquí.</p></body></html>";
        } else if (path.startsWith("/control/")) {
            return control(last, p);
        }
        return null;
    }

    private byte[] image(Catalog cat, String kind, String file) throws IOException, JSONException {
        if (kind.equals("service")) {
            // Both countries' apps take service images from the /cl/ base.
            for (Api api : apis.values()) {
                for (JSONObject s : Catalog.list(api.cat.src.getJSONArray("Services"))) {
                    if (s.getString("Image").equals(file)) {
                        return png("service", 0x388E3C, 64, 64);
                    }
                }
            }
            return null;
        }
        Matcher m = MOTEL_IMAGE.matcher(file);
        JSONObject motel = m.matches() ? cat.motels.get(Integer.parseInt(m.group(1))) : null;
        if (motel == null) {
            return null;
        } else if (m.group(2) == null) {
            return png("motel", 0x7B1FA2, 320, 200);
        }
        JSONObject room = cat.rooms.get(Integer.parseInt(m.group(2)));
        int n = Integer.parseInt(m.group(3));
        boolean exists = room != null && room.getInt("MotelId") == motel.getInt("Id") && n >= 1 && n <= room.getInt("Images");
        return exists ? png("room", 0xD81B60, 320, 200) : null;
    }

    private byte[] png(String kind, int rgb, int width, int height) throws IOException {
        if (!images.containsKey(kind)) {
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[width * height];
            Arrays.fill(pixels, rgb);
            img.setRGB(0, 0, width, height, pixels, 0, width);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(kind, out.toByteArray());
        }
        return images.get(kind);
    }

    private JSONObject control(String name, Map<String, String> p) throws JSONException {
        if (name.equals("state")) {
            JSONObject countries = new JSONObject();
            for (Map.Entry<String, Api> e : apis.entrySet()) {
                countries.put(e.getKey(), state(e.getValue()));
            }
            return Catalog.ok().put("Countries", countries);
        } else if (!name.equals("booking") && !name.equals("alternative")) {
            return null;
        }
        String code = Api.s(p, "code");
        for (Api api : apis.values()) {
            for (Api.Booking b : api.bookings) {
                if (String.valueOf(b.id).equals(code) || b.code.equalsIgnoreCase(code)) {
                    if (name.equals("alternative")) {
                        return api.alternative(b, Api.num(p, "motel"), Api.num(p, "room_type"), Api.num(p, "hours"));
                    } else if (!Api.STATES.contains(Api.s(p, "state"))) {
                        return Api.fail("Estado desconocido: " + Api.s(p, "state") + "; los estados son " + Api.STATES);
                    }
                    api.setState(b, Api.s(p, "state"), Api.s(p, "room"), Api.s(p, "message"));
                    return Catalog.ok().put("Booking", api.json(b));
                }
            }
        }
        return Api.fail("No hay una reserva con el código " + code);
    }

    private static JSONObject state(Api api) throws JSONException {
        JSONArray users = new JSONArray();
        for (Api.User u : api.users) {
            users.put(u.json().put("Type", u.type).put("Social", u.social).put("Firebase", u.firebase));
        }
        JSONArray bookings = new JSONArray();
        for (Api.Booking b : api.bookings) {
            bookings.put(api.json(b).put("UserId", b.user.id).put("Name", b.name).put("Email", b.email).put("Phone", b.phone)
                    .put("Lat", b.lat).put("Lng", b.lng).put("Hidden", b.hidden));
        }
        return new JSONObject().put("Users", users).put("Bookings", bookings).put("Messages", new JSONArray(api.messages));
    }

    /** Query string plus the body: a form (or plain pairs) or multipart/form-data. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : text.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split > 0 && m.find() && m.start() < split) {
                    String value = part.substring(split + 4).replaceAll("\r\n$", "");
                    p.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void form(String text, Map<String, String> p) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
