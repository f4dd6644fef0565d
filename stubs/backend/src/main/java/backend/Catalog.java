/*
 * Stand-in for the app's backend (the real per-country PHP API cannot be reached from tests): one
 * country's catalogue, read from catalog.json, and the answers of the catalogue scripts built from
 * it (regions, localities, motels, room types, descriptions, rates, offers, filters, services,
 * parameters, valorations, changes). Comments live here too, since the motels' ratings come from them.
 */
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Catalog {

    final String name;
    final JSONObject src;
    final Map<Integer, JSONObject> motels = new LinkedHashMap<>();
    /** Room type id → room (with "MotelId" added). */
    final Map<Integer, JSONObject> rooms = new LinkedHashMap<>();
    /** Rate id → rate for now or per day (with "MotelId" and "RoomTypeId" added). */
    final Map<Integer, JSONObject> rates = new LinkedHashMap<>();
    final List<JSONObject> comments = new ArrayList<>();
    /** Table name → date of its last change (get_changes). */
    final Map<String, String> changes = new LinkedHashMap<>();
    private final LocalDate loaded = LocalDate.now();

    Catalog(JSONObject src) throws JSONException {
        this.src = src;
        name = src.getString("Name");
        JSONArray ms = src.getJSONArray("Motels");
        for (int i = 0; i < ms.length(); i++) {
            JSONObject m = ms.getJSONObject(i);
            motels.put(m.getInt("Id"), m);
            for (JSONObject r : list(m.getJSONArray("Rooms"))) {
                r.put("MotelId", m.getInt("Id"));
                rooms.put(r.getInt("Id"), r);
                for (String kind : new String[] {"Rates", "DayRates"}) {
                    for (JSONObject p : list(r.optJSONArray(kind))) {
                        p.put("MotelId", m.getInt("Id")).put("RoomTypeId", r.getInt("Id"));
                        rates.put(p.getInt("Id"), p);
                    }
                }
            }
        }
        int id = 1;
        for (JSONObject c : list(src.getJSONArray("Comments"))) {
            comments.add(new JSONObject(c.toString()).put("Id", id++).put("BookingId", 0).put("UserId", 0));
        }
        String now = Api.DT.format(LocalDateTime.now());
        for (String table : new String[] {"Parameter", "Motel", "RoomType", "Price", "Offer", "Region"}) {
            changes.put(table, now);
        }
    }

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("Result", 1).put("Message", "Ok");
    }

    String param(String name) {
        return src.optJSONObject("Parameters").optString(name, "");
    }

    /** The catalogue scripts; null for any other script. */
    JSONObject answer(String script, Map<String, String> p) throws JSONException {
        switch (script) {
            case "get_motels.php": return ok().put("Motels", motelsJson());
            case "get_regions.php": return ok().put("Regions", copy("Regions", "Id", "Lat", "Lng", "Name"));
            case "get_localities.php": return ok().put("Localities", localities());
            case "get_services.php": return ok().put("Services", copy("Services", "Id", "Name", "Image"));
            case "get_prices.php": return ok().put("Prices", copy("PriceFilters", "Code", "Lower", "Upper", "Name"));
            case "get_valorations.php": return ok().put("Valorations", copy("RatingFilters", "Code", "Lower", "Upper", "Name"));
            case "get_motel_services.php": return ok().put("Services", motelServices());
            case "get_room_services.php": return ok().put("Services", roomServices(Api.num(p, "room_id")));
            case "get_room_types.php": return ok().put("RoomTypes", roomTypes());
            case "get_room_descriptions.php": return ok().put("Descriptions", descriptions());
            case "get_parameters.php": return ok().put("Parameters", parameters());
            case "get_room_prices.php": return ok().put("Prices", prices(Api.num(p, "motel"), Api.num(p, "room_type")));
            case "get_room_prices_for_day.php": return ok().put("Prices", dayPrices(p.getOrDefault("booking_time", ""), Api.num(p, "motel")));
            case "get_offers.php": return ok().put("Offers", offers());
            case "get_motel_valorations.php": return ok().put("Motels", valorations());
            case "get_changes.php": return ok().put("Changes", changesJson());
            case "get_comments.php": return ok().put("Comments", commentsOf(Api.num(p, "motel")));
            default: return null;
        }
    }

    private JSONArray copy(String listName, String... keys) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : list(src.getJSONArray(listName))) {
            JSONObject c = new JSONObject();
            for (String k : keys) {
                c.put(k, o.get(k));
            }
            out.put(c);
        }
        return out;
    }

    private JSONArray localities() throws JSONException {
        JSONArray out = copy("Localities", "Id", "RegionId", "Name", "Lat", "Lng");
        for (int i = 0; i < out.length(); i++) {
            int count = 0;
            for (JSONObject m : motels.values()) {
                count += m.getInt("LocalityId") == out.getJSONObject(i).getInt("Id") ? 1 : 0;
            }
            out.getJSONObject(i).put("Count", count);
        }
        return out;
    }

    /** Both key sets the app's two motel parsers read (LocalityId/Locality, IsFeatured/Featured, ...). */
    private JSONArray motelsJson() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject m : motels.values()) {
            JSONObject v = valoration(m.getInt("Id"));
            JSONArray tags = m.getJSONArray("Tags");
            JSONArray records = new JSONArray();
            for (int i = 0; i < tags.length(); i++) {
                records.put(new JSONObject().put("name", tags.getString(i)).put("platforms", "Android"));
            }
            String suite = m.getString("Suite");
            out.put(new JSONObject().put("Id", m.getInt("Id")).put("RegionId", m.getInt("RegionId"))
                    .put("LocalityId", m.getInt("LocalityId")).put("Locality", m.getInt("LocalityId"))
                    .put("Name", m.getString("Name")).put("Address", m.getString("Address"))
                    .put("Description", m.getString("Description")).put("Phone", m.getString("Phone"))
                    .put("BookingPhone", m.getString("BookingPhone")).put("Lat", m.getDouble("Lat")).put("Lng", m.getDouble("Lng"))
                    .put("IsFeatured", m.getBoolean("Featured")).put("Featured", m.getBoolean("Featured"))
                    .put("Services", m.getJSONArray("Services").length()).put("Visibility", 1).put("Images", m.getInt("Images"))
                    .put("ListingPriority", m.getInt("ListingPriority")).put("PerformanceTier", m.getInt("PerformanceTier"))
                    .put("Comments", v.getInt("Comments")).put("Valorations", v.getInt("Comments")).put("Rating", v.getDouble("Rating"))
                    .put("BookingType", m.getString("BookingType")).put("ExpressBookings", m.getBoolean("ExpressBookings"))
                    .put("ScheduledBookings", m.getBoolean("ScheduledBookings"))
                    .put("BookingAnticipationHours", m.getInt("BookingAnticipationHours"))
                    .put("AllowsStamps", m.getBoolean("AllowsStamps"))
                    .put("StampsDiscount", m.getDouble("StampsDiscount"))
                    .put("Updated", changes.get("Motel")).put("ValorationUpdated", v.getString("ValorationUpdated"))
                    .put("HasSuite", !suite.isEmpty()).put("UrlSuite", suite)
                    .put("MotelHasSuite", !suite.isEmpty()).put("MotelUrlSuite", suite)
                    .put("MotelTags", tags).put("MotelTagsRecords", records));
        }
        return out;
    }

    private JSONArray motelServices() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject m : motels.values()) {
            JSONArray s = m.getJSONArray("Services");
            for (int i = 0; i < s.length(); i++) {
                out.put(new JSONObject().put("MotelId", m.getInt("Id")).put("ServiceId", s.getInt(i)));
            }
        }
        return out;
    }

    private JSONArray roomServices(int descriptionId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : rooms.values()) {
            JSONArray s = r.getJSONArray("Services");
            if (descriptionId > 0 && r.getInt("DescriptionId") != descriptionId) {
                continue;
            }
            for (int i = 0; i < s.length(); i++) {
                out.put(new JSONObject().put("RoomDescriptionId", r.getInt("DescriptionId")).put("ServiceId", s.getInt(i)));
            }
        }
        return out;
    }

    /** A room type's price, hours and discount are those of its first rate for now. */
    private JSONArray roomTypes() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : rooms.values()) {
            JSONObject first = r.getJSONArray("Rates").getJSONObject(0);
            int offer = 0;
            for (JSONObject o : list(src.getJSONArray("Offers"))) {
                offer = o.getInt("RoomTypeId") == r.getInt("Id") ? o.getInt("Id") : offer;
            }
            out.put(new JSONObject().put("Id", r.getInt("Id")).put("MotelId", r.getInt("MotelId"))
                    .put("Price", first.getInt("Price")).put("Hours", first.getInt("Hours"))
                    .put("Discount", discount(first)).put("Tariff", tariff(first)).put("OfferId", offer)
                    .put("RoomDescriptionId", r.getInt("DescriptionId")));
        }
        return out;
    }

    private JSONArray descriptions() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : rooms.values()) {
            out.put(new JSONObject().put("Id", r.getInt("DescriptionId")).put("RoomTypeId", r.getInt("Id"))
                    .put("MotelId", r.getInt("MotelId")).put("RoomTypeName", r.getString("Name"))
                    .put("Description", r.getString("Description")).put("Rooms", r.getInt("Rooms"))
                    .put("HasAvailability", true).put("Images", r.getInt("Images")));
        }
        return out;
    }

    /** Numbers go out as text, as the app stores them in its preferences. */
    private JSONArray parameters() throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject ps = src.getJSONObject("Parameters");
        for (java.util.Iterator<String> it = ps.keys(); it.hasNext(); ) {
            String k = it.next();
            out.put(new JSONObject().put("Name", k).put("Value", ps.getString(k)));
        }
        return out;
    }

    static int tariff(JSONObject rate) {
        return rate.optInt("Tariff", rate.optInt("Price"));
    }

    static int discount(JSONObject rate) {
        int t = tariff(rate);
        return t <= 0 ? 0 : Math.round(100f * (t - rate.optInt("Price")) / t);
    }

    /** Minutes the motel waits for a booking of this rate: its own, else the BookingWait parameter. */
    int bookingWait(JSONObject rate) {
        return rate.optInt("BookingWait") > 0 ? rate.optInt("BookingWait") : Integer.parseInt(param("BookingWait"));
    }

    boolean isDayRate(JSONObject rate) {
        return rate.has("StartTime");
    }

    private JSONObject priceJson(JSONObject r) throws JSONException {
        return new JSONObject().put("Id", r.getInt("Id")).put("MotelId", r.getInt("MotelId"))
                .put("RoomTypeId", r.getInt("RoomTypeId")).put("Hours", r.getInt("Hours")).put("Price", r.getInt("Price"))
                .put("StampsDiscount", r.optInt("StampsDiscount")).put("CheckOut", r.optString("CheckOut", ""))
                .put("Discount", discount(r)).put("Tariff", tariff(r))
                .put("PaymentMode", r.optString("PaymentMode", "")).put("PaymentMethod", r.optString("PaymentMethod", ""))
                .put("PaymentFlow", r.optString("PaymentFlow", "")).put("Priority", r.optInt("Priority"))
                .put("Title", r.getString("Title")).put("Subtitle", r.getString("Subtitle"))
                .put("OfferDescription", r.optString("OfferDescription", ""));
    }

    /** Rates for now, of one motel and room type when given (> 0). */
    private JSONArray prices(int motel, int roomType) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : rates.values()) {
            if (!isDayRate(r) && (motel <= 0 || r.getInt("MotelId") == motel) && (roomType <= 0 || r.getInt("RoomTypeId") == roomType)) {
                out.put(priceJson(r).put("BookingWait", bookingWait(r)));
            }
        }
        return out;
    }

    /** Scheduled tariffs: all with an empty booking_time, else those valid on its date's weekday. */
    private JSONArray dayPrices(String bookingTime, int motel) throws JSONException {
        int weekday = 0;
        try {
            weekday = LocalDate.parse(bookingTime.substring(0, Math.min(10, bookingTime.length()))).getDayOfWeek().getValue();
        } catch (RuntimeException e) {
            // no date (or none readable): every day's tariffs
        }
        JSONArray out = new JSONArray();
        for (JSONObject r : rates.values()) {
            JSONArray days = r.optJSONArray("Days");
            boolean onDay = weekday == 0 || days == null || days.toString().matches(".*\\b" + weekday + "\\b.*");
            if (isDayRate(r) && onDay && (motel <= 0 || r.getInt("MotelId") == motel)) {
                out.put(priceJson(r).put("StartTime", r.getString("StartTime")).put("EndTime", r.getString("EndTime")));
            }
        }
        return out;
    }

    /** Offers run from the day the catalogue was loaded for ValidDays days. */
    private JSONArray offers() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : list(src.getJSONArray("Offers"))) {
            out.put(new JSONObject().put("Id", o.getInt("Id")).put("MotelId", o.getInt("MotelId"))
                    .put("Title", o.getString("Title")).put("Start", loaded.toString())
                    .put("Finish", loaded.plusDays(o.getInt("ValidDays")).toString())
                    .put("Description", o.getString("Description")).put("Type", o.getString("Type")));
        }
        return out;
    }

    /** A motel's comment count, average rating (one decimal) and date of its latest comment. */
    JSONObject valoration(int motel) throws JSONException {
        int n = 0;
        double sum = 0;
        String last = "";
        for (JSONObject c : comments) {
            if (c.getInt("MotelId") == motel) {
                n++;
                sum += c.getDouble("Rating");
                last = c.getString("Added").compareTo(last) > 0 ? c.getString("Added") : last;
            }
        }
        return new JSONObject().put("Code", motel).put("Comments", n)
                .put("Rating", n == 0 ? 0.0 : Math.round(10 * sum / n) / 10.0).put("ValorationUpdated", last);
    }

    private JSONArray valorations() throws JSONException {
        JSONArray out = new JSONArray();
        for (int id : motels.keySet()) {
            out.put(valoration(id));
        }
        return out;
    }

    private JSONArray changesJson() throws JSONException {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, String> e : changes.entrySet()) {
            out.put(new JSONObject().put("Table", e.getKey()).put("Date", e.getValue()));
        }
        return out;
    }

    /** A motel's comments, newest first. */
    JSONArray commentsOf(int motel) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JSONObject c = comments.get(i);
            if (c.getInt("MotelId") == motel) {
                out.put(commentJson(c));
            }
        }
        return out;
    }

    static JSONObject commentJson(JSONObject c) throws JSONException {
        return new JSONObject().put("Id", c.getInt("Id")).put("MotelId", c.getInt("MotelId"))
                .put("BookingId", c.getInt("BookingId")).put("Rating", c.getInt("Rating")).put("Title", c.getString("Title"))
                .put("Review", c.getString("Review")).put("Added", c.getString("Added")).put("Name", c.getString("Name"));
    }
}
