/*
 * Holds app-wide configuration as public static, non-final strings: key placeholders, backend
 * script names and the Google Directions endpoint. It also has backendUrl, which points absolute
 * https URLs at an optional other host. Because nothing here is final, any code can reassign a
 * value at runtime, and every later reader sees the new value.
 */
package cl.torvitro.moteles.util;

public class Constantes {

    //Keys
    public static String apiKey = "YOUR_API_KEY";
    public static String mercadoPagoKeyCL = "YOUR_MERCADOPAGO_PUBLIC_KEY_CL";
    public static String mercadoPagoKeyCO = "YOUR_MERCADOPAGO_PUBLIC_KEY_CO";
    public static String apiKeyGoogle = "YOUR_GOOGLE_API_KEY";

    //Actividad principal
    public static String getUserBooking = "get_bookings.php";
    public static String getLastBooking = "get_last_booking.php";
    public static String getActiveBooking = "get_active_booking.php";
    public static String changeBookingState = "change_booking_state.php";
    public static String getBookingState = "get_booking_state.php";
    public static String getBookingEndTime = "get_booking_end_time.php";
    public static String addComment = "add_comment.php";
    public static String updateBookingDevice = "update_booking_device.php";
    public static String updateBookingLocation = "update_booking_location.php";
    public static String addBooking = "add_booking.php";
    public static String registerDevice = "register_device.php";
    public static String changeUserData = "change_user_data.php";
    public static String resetPassword = "reset_password.php";
    public static String signIn = "sign_in.php";
    public static String signUp = "sign_up.php";
    public static String hideUserBooking = "hide_booking.php";
    public static String addUserInfoBooking = "change_booking_register.php";
    public static String getChanges = "get_changes.php";
    public static String contactMessage = "add_message.php";
    public static String mercadopago_addpaymment = "create_payment_for_booking.php";

    //Direccion filtro
    public static String getDireccion = "https://maps.googleapis.com/maps/api/directions/json";
    public static String getMotels = "get_motels.php";
    public static String getMotelValorations = "get_motel_valorations.php";
    public static String getMotelServices = "get_motel_services.php";
    public static String getComments = "get_comments.php";
    public static String getPrecios = "get_room_prices.php";
    public static String getPreciosPorDia = "get_room_prices_for_day.php";
    public static String getServices = "get_services.php";
    public static String getRoomTypes = "get_room_types.php";
    public static String getRoomDescriptions = "get_room_descriptions.php";
    public static String getRoomServices = "get_room_services.php";

    public static String getCiudades = "get_localities.php";

    //Actividad filtro
    public static String getRegiones = "get_regions.php";
    public static String getFiltroPrecio = "get_prices.php";
    /**
     * Holds the same script name as getServices.
     */
    public static String getFiltroServicio = "get_services.php";
    public static String getFiltroValoracion = "get_valorations.php";
    public static String getSuscripcion = "get_suscription.php";
    public static String updateSuscripcion = "update_suscription.php";

    //Actividad perfil
    public static String updateProfile = "change_user.php";

    public static String getParameters = "get_parameters.php";
    public static String getTerminosCondiciones = "get_tyc.php";
    public static String getOffers = "get_offers.php";

    /**
     * When set (e.g. "http://127.0.0.1:8080/", ending in "/"), backendUrl sends every built-in
     * https URL to that server instead: "https://host/path" becomes backendHost + "host/path".
     * Set it before the Realm file is first created (MotelApplication seeds the countries' URLs
     * once) for the backend and image bases; the Directions URL is rewritten at each call.
     */
    public static String backendHost = null;

    public static String backendUrl(String url) {
        if (backendHost == null || !url.startsWith("https://")) {
            return url;
        }
        // Only the 8-character scheme prefix is cut off, so the original host becomes the first
        // path segment on backendHost.
        return backendHost + url.substring("https://".length());
    }
}
