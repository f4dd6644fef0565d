/*
 * Stand-in for the app's backend (the real per-country PHP API cannot be reached from tests): one
 * country's API, the scripts the app posts to "<country api>/<script>.php", with live state: users
 * and their keys, bookings, comments, subscriptions and contact messages. The catalogue scripts are
 * answered by Catalog. Answers use the envelope the app's parsers read: {"Result":1,"Message":"Ok",...},
 * {"Result":0,"Message":text} for a refusal and {"Result":-1,...} for a key that is not (or no longer)
 * a user's current key.
 */
package backend;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Api {

    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String PAY_URL = "https://payments.example/checkout/v1/redirect?pref_id=";
    static final String EXPIRED = "Tu sesión fue cerrada por otro dispositivo";
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("pending", "active", "confirmation"));
    static final Set<String> FINISHED = new HashSet<>(Arrays.asList("checked", "checked_after_timeout", "checked_by_office"));
    /** Every state the app's BookingService acts on; the control request may set any of them. */
    static final Set<String> STATES = new HashSet<>(Arrays.asList("pending", "active", "confirmation", "rejected",
            "checked", "checked_after_timeout", "checked_by_office", "cancelled", "cancelled_immediately",
            "cancelled_no_response", "cancelled_by_office", "cancelled_after_timeout", "rejected_confirmation",
            "overdue", "timeout"));
    private static final Set<String> USER_SCRIPTS = new HashSet<>(Arrays.asList("change_user.php",
            "change_user_data.php", "register_device.php", "add_booking.php", "get_booking_state.php",
            "change_booking_state.php", "change_booking_register.php", "get_bookings.php", "hide_booking.php",
            "get_last_booking.php", "get_active_booking.php", "get_booking_end_time.php",
            "update_booking_location.php", "update_booking_device.php", "create_payment_for_booking.php",
            "add_comment.php"));

    static final class User {
        int id;
        String type, social = "", name = "", email = "", phone = "", password = "", key = "", device = "", firebase = "";

        JSONObject json() throws JSONException {
            return new JSONObject().put("Id", id).put("Key", key).put("Name", name).put("Email", email)
                    .put("Code", "U" + id).put("Phone", phone);
        }
    }

    static final class Booking {
        int id, motel, roomType, rate, hours, price, wait;
        String code, type, state, message, roomName = "", checkOutTime, name, email, phone, device;
        String payMode = "", payMethod = "", payFlow = "", prefId = "";
        User user;
        LocalDateTime time, validThru, checkIn;
        double lat, lng;
        boolean hidden;
        JSONObject comment;
    }

    final Catalog cat;
    private final String apiKey;
    private final AtomicInteger ids;
    private final Random random = new Random();
    final List<User> users = new ArrayList<>();
    /** Current key → user; a key replaced by a later sign-in is no longer here. */
    private final Map<String, User> keys = new HashMap<>();
    final List<Booking> bookings = new ArrayList<>();
    private final Map<String, JSONObject> subscriptions = new HashMap<>();
    final List<JSONObject> messages = new ArrayList<>();

    Api(Catalog cat, String apiKey, AtomicInteger ids) throws JSONException {
        this.cat = cat;
        this.apiKey = apiKey;
        this.ids = ids;
        for (JSONObject o : Catalog.list(cat.src.getJSONArray("Users"))) {
            User u = newUser("email");
            u.name = o.getString("Name");
            u.email = o.getString("Email");
            u.password = o.getString("Password");
            u.phone = o.getString("Phone");
        }
    }

    static String s(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v.trim();
    }

    static double dbl(Map<String, String> p, String name) {
        try {
            return Double.parseDouble(s(p, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int num(Map<String, String> p, String name) {
        return (int) Math.round(dbl(p, name));
    }

    static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("Result", 0).put("Message", message);
    }

    private static LocalDateTime now() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
    }

    private int param(String name) {
        return Integer.parseInt(cat.param(name));
    }

    /** Answers a script: a JSONObject, an HTML String (get_tyc.php), or null for an unknown script. */
    Object handle(String script, Map<String, String> p) throws JSONException {
        String key = s(p, "key");
        switch (script) {
            case "sign_in.php": return key.equals(apiKey) ? signIn(p) : fail("Clave de aplicación inválida");
            case "sign_up.php": return key.equals(apiKey) ? signUp(p) : fail("Clave de aplicación inválida");
            case "reset_password.php": return key.equals(apiKey) ? resetPassword(s(p, "email")) : fail("Clave de aplicación inválida");
            case "get_tyc.php": return tyc(); // public: the sign-up screen shows it before any sign-in
            default: break;
        }
        User u = keys.get(key);
        // A user's current key opens every script; the api key opens those that need no user.
        if (u == null && !(key.equals(apiKey) && !USER_SCRIPTS.contains(script))) {
            // get_booking_end_time's parser reads Result as the end time: a missing Result is its error.
            return script.equals("get_booking_end_time.php") ? new JSONObject().put("Message", EXPIRED)
                    : new JSONObject().put("Result", -1).put("Message", EXPIRED);
        }
        JSONObject catalogue = cat.answer(script, p);
        if (catalogue != null) {
            return script.equals("get_motels.php") ? withStamps(catalogue, u) : catalogue;
        }
        Booking b = own(u, p.containsKey("booking") ? "booking" : "code", p);
        switch (script) {
            case "get_suscription.php": return subscription(p);
            case "update_suscription.php": return updateSubscription(p);
            case "add_message.php": return addMessage(p);
            case "change_user.php": return changeUser(u, p, true);
            case "change_user_data.php": return changeUser(u, p, false);
            case "register_device.php": u.firebase = s(p, "user_firebase_installation_id"); return Catalog.ok();
            case "add_booking.php": return addBooking(u, p);
            case "get_booking_end_time.php": return endTime(p);
            case "get_bookings.php": return userBookings(u);
            case "get_last_booking.php": return lastBooking(u);
            case "get_active_booking.php": return activeBooking(u);
            case "create_payment_for_booking.php": return payment(u);
            default: break;
        }
        if (!USER_SCRIPTS.contains(script)) {
            return null;
        }
        if (b == null) {
            return fail("Reserva no encontrada");
        }
        switch (script) {
            case "get_booking_state.php": return ok(b);
            case "change_booking_state.php": return changeState(b, s(p, "state"));
            case "change_booking_register.php": b.name = s(p, "name"); b.email = s(p, "email"); return ok(b);
            case "hide_booking.php": b.hidden = true; return Catalog.ok();
            case "update_booking_location.php":
                b.lat = dbl(p, "lat");
                b.lng = dbl(p, "lng");
                return Catalog.ok();
            case "update_booking_device.php": b.device = s(p, "user_device"); return Catalog.ok();
            case "add_comment.php": return addComment(u, b, p);
            default: return null;
        }
    }

    /** A motel's stamps are the user's finished stays there. */
    private JSONObject withStamps(JSONObject answer, User u) throws JSONException {
        for (JSONObject m : Catalog.list(answer.getJSONArray("Motels"))) {
            int stamps = 0;
            for (Booking b : bookings) {
                stamps += b.user == u && b.motel == m.getInt("Id") && FINISHED.contains(b.state) ? 1 : 0;
            }
            m.put("Stamps", stamps);
        }
        return answer;
    }

    // ---- users ----

    private User newUser(String type) {
        User u = new User();
        u.id = users.size() + 1;
        u.type = type;
        users.add(u);
        return u;
    }

    private User emailUser(String email) {
        for (User u : users) {
            if (!u.password.isEmpty() && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private JSONObject signIn(Map<String, String> p) throws JSONException {
        String type = s(p, "type");
        User u = null;
        if (type.equals("anonymous")) {
            u = newUser(type);
        } else if (type.equals("facebook") || type.equals("google")) {
            if (s(p, "social").isEmpty()) {
                return fail("No se recibió la cuenta de " + type);
            }
            for (User x : users) {
                u = type.equals(x.type) && s(p, "social").equals(x.social) ? x : u;
            }
            if (u == null) {
                u = newUser(type);
                u.social = s(p, "social");
                u.name = s(p, "name");
                u.email = s(p, "email");
            }
        } else {
            u = emailUser(s(p, "email"));
            if (u == null || !u.password.equals(s(p, "password"))) {
                return fail("Correo o contraseña incorrectos");
            }
        }
        u.device = s(p, "device");
        keys.remove(u.key);
        u.key = UUID.randomUUID().toString().replace("-", "");
        keys.put(u.key, u);
        return Catalog.ok().put("User", u.json());
    }

    private JSONObject signUp(Map<String, String> p) throws JSONException {
        if (s(p, "email").isEmpty() || s(p, "password").isEmpty()) {
            return fail("Ingresa tu correo y una contraseña");
        }
        if (emailUser(s(p, "email")) != null) {
            return fail("Ya existe una cuenta con el correo " + s(p, "email"));
        }
        User u = newUser("email");
        u.name = s(p, "name");
        u.email = s(p, "email");
        u.password = s(p, "password");
        u.device = s(p, "device");
        return Catalog.ok();
    }

    private JSONObject resetPassword(String email) throws JSONException {
        return emailUser(email) == null ? fail("No hay una cuenta con el correo " + email)
                : Catalog.ok().put("Message", "Te enviamos un correo a " + email + " para cambiar tu contraseña");
    }

    /** change_user.php (name, phone, new password) or change_user_data.php (name, phone, email). */
    private JSONObject changeUser(User u, Map<String, String> p, boolean withPassword) throws JSONException {
        u.name = p.containsKey("name") ? s(p, "name") : u.name;
        u.phone = p.containsKey("phone") ? s(p, "phone") : u.phone;
        if (withPassword && !s(p, "password").isEmpty()) {
            u.password = s(p, "password");
        }
        if (!withPassword && p.containsKey("email")) {
            User other = emailUser(s(p, "email"));
            if (other != null && other != u && !u.password.isEmpty()) {
                return fail("El correo " + s(p, "email") + " pertenece a otra cuenta");
            }
            u.email = s(p, "email");
        }
        return Catalog.ok().put("User", u.json());
    }

    // ---- bookings ----

    private Booking own(User u, String param, Map<String, String> p) {
        for (Booking b : bookings) {
            if (u != null && b.user == u && String.valueOf(b.id).equals(s(p, param))) {
                return refresh(b);
            }
        }
        return null;
    }

    private JSONObject addBooking(User u, Map<String, String> p) throws JSONException {
        JSONObject m = cat.motels.get(num(p, "motel"));
        if (m == null) {
            return fail("El motel no existe");
        }
        if (m.getString("BookingType").equals("not_allowed")) {
            return fail("Este motel no recibe reservas desde la app");
        }
        String type = s(p, "booking_type").isEmpty() ? "express" : s(p, "booking_type");
        if (!m.getBoolean(type.equals("scheduled") ? "ScheduledBookings" : "ExpressBookings")) {
            return fail(type.equals("scheduled") ? "Este motel no recibe reservas para otro día" : "Este motel no recibe reservas para ahora");
        }
        JSONObject rate = cat.rates.get(num(p, "room_price_id"));
        if (rate == null || rate.getInt("MotelId") != m.getInt("Id") || rate.getInt("RoomTypeId") != num(p, "room_type")) {
            rate = null;
            for (JSONObject r : cat.rates.values()) {
                boolean same = r.getInt("MotelId") == m.getInt("Id") && r.getInt("RoomTypeId") == num(p, "room_type") && r.getInt("Hours") == num(p, "hours");
                rate = rate == null && same ? r : rate;
            }
        }
        if (rate == null) {
            return fail("La tarifa elegida no está disponible");
        }
        Booking b = new Booking();
        b.time = now();
        if (type.equals("scheduled")) {
            b.time = parseTime(s(p, "booking_time"));
            if (b.time == null || b.time.isBefore(now().minusMinutes(5))) {
                return fail("Elige una fecha y hora futuras para tu reserva");
            }
        }
        b.id = ids.incrementAndGet();
        b.code = code();
        b.user = u;
        b.type = type;
        setRate(b, rate);
        if (num(p, "stamps") == 1 && m.getBoolean("AllowsStamps")) {
            b.price = Math.max(0, b.price - rate.optInt("StampsDiscount"));
        }
        b.name = s(p, "name");
        b.email = s(p, "email");
        b.phone = s(p, "phone");
        b.device = s(p, "device");
        if (s(p, "with_payment").equals("1")) {
            b.payMode = "pay";
            b.payMethod = s(p, "payment_method");
            b.payFlow = s(p, "payment_flow");
            b.prefId = "PREF-" + b.id + "-" + b.code;
        }
        setState(b, "pending", "", "");
        bookings.add(b);
        return ok(b);
    }

    private void setRate(Booking b, JSONObject rate) throws JSONException {
        b.motel = rate.getInt("MotelId");
        b.roomType = rate.getInt("RoomTypeId");
        b.rate = rate.getInt("Id");
        b.hours = rate.getInt("Hours");
        b.price = rate.getInt("Price");
        b.checkOutTime = rate.optString("CheckOut", "12:00:00");
        b.wait = cat.bookingWait(rate);
    }

    private String code() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(letters.charAt(random.nextInt(letters.length())));
        }
        return sb.toString();
    }

    private static LocalDateTime parseTime(String text) {
        for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "dd-MM-yyyy'T'HH:mm", "dd-MM-yyyy HH:mm"}) {
            try {
                return LocalDateTime.parse(text, DateTimeFormatter.ofPattern(pattern));
            } catch (RuntimeException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /** The end of a stay: start plus hours, or the next check-out time for a night (hours 0). */
    static LocalDateTime end(LocalDateTime start, int hours, String checkOut) {
        if (hours > 0) {
            return start.plusHours(hours);
        }
        LocalDateTime end = start.toLocalDate().atTime(LocalTime.parse(checkOut.isEmpty() ? "12:00:00" : checkOut));
        return end.isAfter(start) ? end : end.plusDays(1);
    }

    /**
     * Sets a state as the office or the user would. Accepting starts the time to arrive (Wait
     * minutes); a pending booking or an offered alternative waits WaitResponse minutes for an answer.
     */
    void setState(Booking b, String state, String room, String message) throws JSONException {
        if (state.equals("active") && !b.state.equals("active")) {
            JSONObject r = cat.rooms.get(b.roomType);
            b.checkIn = b.type.equals("scheduled") ? b.time : now();
            b.validThru = b.checkIn.plusMinutes(b.wait);
            b.roomName = !room.isEmpty() ? room : cat.motels.get(b.motel).getInt("UsesPanelRooms") == 1
                    ? "Habitación " + (100 + b.id % r.getInt("Rooms") + 1) : "";
        } else if (state.equals("pending") || state.equals("confirmation")) {
            b.validThru = now().plusMinutes(param("WaitResponse"));
        }
        b.state = state;
        b.message = !message.isEmpty() ? message : stateMessage(state);
    }

    private static String stateMessage(String state) {
        switch (state) {
            case "pending": return "Esperando la respuesta del motel";
            case "active": return "Tu reserva fue aceptada";
            case "confirmation": return "El motel te ofrece otra opción";
            case "rejected": return "El motel no tiene disponibilidad";
            case "overdue": return "El motel no respondió a tiempo";
            case "cancelled_by_office": return "El motel canceló tu reserva";
            case "cancelled_after_timeout": return "Se acabó el tiempo para llegar al motel";
            default: return state.startsWith("checked") ? "Reserva chequeada" : state.startsWith("cancelled") ? "Reserva cancelada" : state;
        }
    }

    /** Time passing: an unanswered booking becomes overdue, an accepted one not reached in time lapses. */
    private Booking refresh(Booking b) {
        if (now().isAfter(b.validThru)) {
            try {
                if (b.state.equals("pending")) {
                    setState(b, "overdue", "", "");
                } else if (b.state.equals("active")) {
                    setState(b, "cancelled_after_timeout", "", "");
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return b;
    }

    /** The user's answers: cancel, check in, accept or refuse an offered alternative. */
    private JSONObject changeState(Booking b, String state) throws JSONException {
        boolean allowed = state.equals("cancelled") && OPEN.contains(b.state)
                || state.equals("checked") && b.state.equals("active")
                || (state.equals("active") || state.equals("rejected_confirmation")) && b.state.equals("confirmation");
        if (!allowed) {
            return fail("La reserva está en estado " + b.state + " y no se puede cambiar a " + state);
        }
        setState(b, state, "", "");
        return ok(b);
    }

    /** Offers another room (and maybe another motel): the booking shows it in state "confirmation". */
    JSONObject alternative(Booking b, int motel, int roomType, int hours) throws JSONException {
        JSONObject rate = null;
        for (JSONObject r : cat.rates.values()) {
            boolean fits = r.getInt("MotelId") == motel && r.getInt("RoomTypeId") == roomType && !cat.isDayRate(r);
            rate = rate == null && fits || fits && r.getInt("Hours") == hours ? r : rate;
        }
        if (rate == null) {
            return fail("No hay tarifas para la habitación " + roomType + " del motel " + motel);
        }
        setRate(b, rate);
        setState(b, "confirmation", "", "");
        return ok(b);
    }

    JSONObject json(Booking b) throws JSONException {
        JSONObject m = cat.motels.get(b.motel);
        LocalDateTime checkIn = b.checkIn != null ? b.checkIn : b.time;
        JSONObject o = new JSONObject().put("Id", b.id).put("MotelId", b.motel).put("MotelName", m.getString("Name"))
                .put("RoomTypeId", b.roomType).put("RoomTypeName", cat.rooms.get(b.roomType).getString("Name"))
                .put("RoomPriceId", b.rate).put("Hours", b.hours).put("Price", b.price).put("Code", b.code)
                .put("Time", DT.format(b.time)).put("Wait", b.wait).put("Commission", String.valueOf(b.price / 10))
                .put("ValidThru", DT.format(b.validThru))
                .put("TimeOut", Math.max(0, ChronoUnit.SECONDS.between(now(), b.validThru)))
                .put("State", b.state).put("Message", b.message).put("RoomName", b.roomName).put("BookingType", b.type)
                .put("CheckIn", DT.format(checkIn)).put("CheckOut", DT.format(end(checkIn, b.hours, b.checkOutTime)))
                .put("MotelUsesPanelRooms", m.getInt("UsesPanelRooms"));
        if (b.payMode.equals("pay")) {
            o.put("Payment", new JSONObject().put("mp_init_point", PAY_URL + b.prefId).put("preference_id", b.prefId));
        }
        return o;
    }

    private JSONObject ok(Booking b) throws JSONException {
        return Catalog.ok().put("Booking", json(b));
    }

    private JSONObject endTime(Map<String, String> p) throws JSONException {
        LocalDateTime start = parseTime(s(p, "start"));
        if (start == null) {
            return new JSONObject().put("Message", "Fecha de inicio inválida");
        }
        return new JSONObject().put("Result", DT.format(end(start, num(p, "hours"), s(p, "check_out"))));
    }

    /** The user's bookings that are not hidden, newest first, with their comment once there is one. */
    private JSONObject userBookings(User u) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = bookings.size() - 1; i >= 0; i--) {
            Booking b = bookings.get(i);
            if (b.user == u && !b.hidden) {
                JSONObject o = json(refresh(b));
                out.put(b.comment == null ? o : o.put("Comment", Catalog.commentJson(b.comment)));
            }
        }
        return Catalog.ok().put("Bookings", out);
    }

    private JSONObject lastBooking(User u) throws JSONException {
        for (int i = bookings.size() - 1; i >= 0; i--) {
            Booking b = bookings.get(i);
            if (b.user == u && FINISHED.contains(b.state) && b.comment == null && !b.hidden) {
                return ok(b);
            }
        }
        return fail("No tienes reservas por comentar");
    }

    private JSONObject activeBooking(User u) throws JSONException {
        for (int i = bookings.size() - 1; i >= 0; i--) {
            Booking b = bookings.get(i);
            if (b.user == u && refresh(b).state.equals("active") && b.type.equals("express")) {
                return ok(b);
            }
        }
        return fail("No tienes una reserva activa");
    }

    /** The app sends its device id as booking_id: the answer is the user's latest open online-payment booking. */
    private JSONObject payment(User u) throws JSONException {
        Booking found = null;
        for (Booking b : bookings) {
            found = b.user == u && b.payMode.equals("pay") && OPEN.contains(refresh(b).state) ? b : found;
        }
        if (found == null) {
            return fail("No tienes una reserva con pago en línea");
        }
        return new JSONObject().put("Result", "ok").put("Message", "Ok")
                .put("Payment", new JSONObject().put("preference_id", found.prefId).put("init_point", PAY_URL + found.prefId));
    }

    // ---- comments, subscription, contact, terms ----

    private JSONObject addComment(User u, Booking b, Map<String, String> p) throws JSONException {
        int rating = num(p, "rating");
        if (!FINISHED.contains(b.state)) {
            return fail("Solo puedes comentar una reserva terminada");
        } else if (b.comment != null) {
            return fail("Ya comentaste esta reserva");
        } else if (num(p, "motel") > 0 && num(p, "motel") != b.motel) {
            return fail("La reserva no es de ese motel");
        } else if (rating < 1 || rating > 5) {
            return fail("La nota va de 1 a 5");
        }
        String now = DT.format(now());
        b.comment = new JSONObject().put("Id", cat.comments.size() + 1).put("MotelId", b.motel).put("BookingId", b.id)
                .put("UserId", u.id).put("Rating", rating).put("Title", s(p, "title")).put("Review", s(p, "review"))
                .put("Added", now).put("Name", u.name);
        cat.comments.add(b.comment);
        cat.changes.put("Motel", now);
        return new JSONObject().put("Result", 1).put("Message", "¡Gracias por tu comentario!");
    }

    private static String device(Map<String, String> p) {
        return s(p, "device").isEmpty() ? s(p, "user_device") : s(p, "device");
    }

    private JSONObject subscription(Map<String, String> p) throws JSONException {
        JSONObject sub = subscriptions.get(device(p));
        return sub == null ? fail("No existe una suscripción para este dispositivo") : Catalog.ok().put("Suscription", sub);
    }

    private JSONObject updateSubscription(Map<String, String> p) throws JSONException {
        subscriptions.put(device(p), new JSONObject().put("Email", s(p, "email")).put("Enabled", s(p, "enabled").equals("1"))
                .put("Region", s(p, "region")));
        return Catalog.ok();
    }

    private JSONObject addMessage(Map<String, String> p) throws JSONException {
        if (s(p, "name").isEmpty() || s(p, "email").isEmpty() || s(p, "message").isEmpty()) {
            return fail("Completa tu nombre, correo y mensaje");
        }
        messages.add(new JSONObject().put("Type", s(p, "type").isEmpty() ? s(p, "type_form") : s(p, "type"))
                .put("Name", s(p, "name")).put("Email", s(p, "email")).put("Phone", s(p, "phone"))
                .put("Message", s(p, "message")).put("UserId", s(p, "user_id")).put("Added", DT.format(now())));
        return new JSONObject().put("Result", 1).put("Message", "Mensaje enviado");
    }

    private String tyc() {
        return "<html><head><meta charset=\"utf-8\"></head><body><h2>Términos y condiciones (" + cat.name + ")</h2>"
                + "<p>Las reservas se confirman cuando el motel las acepta. Una reserva aceptada se mantiene durante el "
                + "tiempo de espera indicado; pasado ese plazo se anula.</p><p>El pago se realiza en el motel, salvo en "
                + "las tarifas con pago en línea.</p></body></html>";
    }
}
