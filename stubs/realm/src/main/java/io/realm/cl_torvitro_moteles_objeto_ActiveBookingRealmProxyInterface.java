/*
 * Stand-in for the accessor interface that Realm's (io.realm) annotation processor generates for
 * ActiveBooking. Realm's native library is built for Android only and no served package replaces it, so
 * this project keeps its own Realm; the model still declares these accessors and overrides them.
 */
package io.realm;

/**
 * Declares 28 accessor pairs, a realmGet$ getter and a realmSet$ setter for each field name, each
 * pair sharing one type (int or String).
 */
public interface cl_torvitro_moteles_objeto_ActiveBookingRealmProxyInterface {
    int realmGet$Booking();
    String realmGet$BookingTime();
    String realmGet$BookingType();
    int realmGet$BookingWait();
    String realmGet$Checkin();
    String realmGet$Checkout();
    String realmGet$Code();
    String realmGet$Commission();
    int realmGet$DirectActive();
    String realmGet$Header();
    int realmGet$Hours();
    int realmGet$Id();
    String realmGet$Message();
    int realmGet$MotelCode();
    String realmGet$MotelName();
    String realmGet$PaymentMode();
    String realmGet$PaymentUrl();
    int realmGet$Price();
    int realmGet$Room();
    String realmGet$RoomName();
    int realmGet$RoomPriceCode();
    int realmGet$RoomTypeCode();
    String realmGet$RoomTypeName();
    String realmGet$State();
    int realmGet$TimeOut();
    String realmGet$Title();
    String realmGet$ValidThru();
    int realmGet$flagtrackactive();
    void realmSet$Booking(int valor);
    void realmSet$BookingTime(String valor);
    void realmSet$BookingType(String valor);
    void realmSet$BookingWait(int valor);
    void realmSet$Checkin(String valor);
    void realmSet$Checkout(String valor);
    void realmSet$Code(String valor);
    void realmSet$Commission(String valor);
    void realmSet$DirectActive(int valor);
    void realmSet$Header(String valor);
    void realmSet$Hours(int valor);
    void realmSet$Id(int valor);
    void realmSet$Message(String valor);
    void realmSet$MotelCode(int valor);
    void realmSet$MotelName(String valor);
    void realmSet$PaymentMode(String valor);
    void realmSet$PaymentUrl(String valor);
    void realmSet$Price(int valor);
    void realmSet$Room(int valor);
    void realmSet$RoomName(String valor);
    void realmSet$RoomPriceCode(int valor);
    void realmSet$RoomTypeCode(int valor);
    void realmSet$RoomTypeName(String valor);
    void realmSet$State(String valor);
    void realmSet$TimeOut(int valor);
    void realmSet$Title(String valor);
    void realmSet$ValidThru(String valor);
    void realmSet$flagtrackactive(int flagtrackactive);
}
