/*
 * Serializable booking record stored in Realm, holding ids, motel and room data, hours and price,
 * time strings, state and message texts, and a payment link. Each public getX/setX pair forwards
 * to a realmGet$/realmSet$ method instead of touching the field directly. In the shown code, those
 * realm methods are the only place where the fields are read or written. Routing through them lets
 * a Realm proxy subclass, which overrides the realm accessors, serve stored values, while a plain
 * instance keeps values in its own fields. Nothing is validated or converted: values pass through
 * as given.
 */
package cl.torvitro.moteles.objeto;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.cl_torvitro_moteles_objeto_ActiveBookingRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

/**
 * Implementing the Realm proxy interface is what requires the class to supply a
 * realmGet$/realmSet$ pair for every persisted field below.
 */
public class ActiveBooking extends RealmObject implements Serializable,
        cl_torvitro_moteles_objeto_ActiveBookingRealmProxyInterface {
    /**
     * Realm primary key, unique among stored ActiveBooking objects, so saving a second object with
     * an equal Id either fails or overwrites the first, depending on which Realm insert call is
     * used.
     */
    @PrimaryKey
    private int Id;

    /**
     * Booking is kept as a separate int from Id; nothing in this class links or derives one from
     * the other.
     */
    private int Booking;
    private int MotelCode;

    private String MotelName;
    private String Code;
    private String BookingType;
    private String PaymentMode;

    /**
     * Hours and Price are plain ints with no unit or range enforced; on an unmanaged instance they
     * stay 0 until set.
     */
    private int Hours;
    private int Price;

    /**
     * Commission is a String while Price is an int, so any arithmetic combining them needs the
     * caller to parse it first.
     */
    private String Commission;
    /**
     * Time values are kept as raw strings; this class never parses or compares them, so their
     * format is whatever the caller stored.
     */
    private String BookingTime;
    private String ValidThru;
    private String Checkin;
    private String Checkout;
    private int BookingWait;

    private String State;
    private int TimeOut;
    private String Header;
    private String Title;
    private String Message;
    private int DirectActive;
    /**
     * The field name is lower-case, and the public accessors expose it as FlagTrackActive while
     * the Realm accessors keep the field's exact spelling.
     */
    private int flagtrackactive;
    private String PaymentUrl;

    /**
     * The same five room fields, with matching getter and setter names, also appear in Booking.
     */
    private int RoomTypeCode;
    private String RoomTypeName;
    private int RoomPriceCode;
    private int Room;
    private String RoomName;

    /**
     * Constructor obligatorio de esta clase por estar dentro de una BD REALM
     */
    public ActiveBooking() {
        // A proxy instance needs its Realm context injected during construction, whereas an object
        // created with new skips this branch and just holds field values.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads through realmGet$Id rather than the field, so that a proxy override returns the stored
     * key instead of the local field.
     */
    public int getId() {
        return realmGet$Id();
    }

    /**
     * Writes through realmSet$Id; on a managed object, as with every setter here, Realm requires
     * the call to happen inside a write transaction.
     */
    public void setId(int valor) {
        this.realmSet$Id(valor);
    }

    public int getBooking() {
        return this.realmGet$Booking();
    }

    public void setBooking(int valor) {
        this.realmSet$Booking(valor);
    }

    public int getMotelCode() {
        return this.realmGet$MotelCode();
    }

    public void setMotelCode(int valor) {
        this.realmSet$MotelCode(valor);
    }

    public String getBookingType() {
        return this.realmGet$BookingType();
    }

    public void setBookingType(String valor) {
        this.realmSet$BookingType(valor);
    }

    public String getPaymentMode() {
        return this.realmGet$PaymentMode();
    }

    public void setPaymentMode(String valor) {
        this.realmSet$PaymentMode(valor);
    }

    public String getMotelName() {
        return this.realmGet$MotelName();
    }

    public void setMotelName(String valor) {
        this.realmSet$MotelName(valor);
    }

    public int getRoomTypeCode() {
        return this.realmGet$RoomTypeCode();
    }

    public void setRoomTypeCode(int valor) {
        this.realmSet$RoomTypeCode(valor);
    }

    public String getRoomTypeName() {
        return this.realmGet$RoomTypeName();
    }

    public void setRoomTypeName(String valor) {
        this.realmSet$RoomTypeName(valor);
    }

    public int getRoomPriceCode() {
        return this.realmGet$RoomPriceCode();
    }

    public void setRoomPriceCode(int valor) {
        this.realmSet$RoomPriceCode(valor);
    }

    public int getRoom() {
        return this.realmGet$Room();
    }

    public void setRoom(int valor) {
        this.realmSet$Room(valor);
    }

    public int getHours() {
        return this.realmGet$Hours();
    }

    public void setHours(int valor) {
        this.realmSet$Hours(valor);
    }

    /**
     * Returned as an int, so a fractional amount cannot be represented in this field.
     */
    public int getPrice() {
        return this.realmGet$Price();
    }

    public void setPrice(int valor) {
        this.realmSet$Price(valor);
    }

    /**
     * Returned exactly as stored; no numeric conversion happens here.
     */
    public String getCommission() {
        return this.realmGet$Commission();
    }

    public void setCommission(String valor) {
        this.realmSet$Commission(valor);
    }

    public String getCode() {
        return this.realmGet$Code();
    }

    public void setCode(String valor) {
        this.realmSet$Code(valor);
    }

    public String getBookingTime() {
        return this.realmGet$BookingTime();
    }

    public void setBookingTime(String valor) {
        this.realmSet$BookingTime(valor);
    }

    public String getCheckin() {
        return this.realmGet$Checkin();
    }

    public void setCheckin(String valor) {
        this.realmSet$Checkin(valor);
    }

    public String getCheckout() {
        return this.realmGet$Checkout();
    }

    public void setCheckout(String valor) {
        this.realmSet$Checkout(valor);
    }

    public int getBookingWait() {
        return this.realmGet$BookingWait();
    }

    public void setBookingWait(int valor) {
        this.realmSet$BookingWait(valor);
    }

    public String getValidThru() {
        return this.realmGet$ValidThru();
    }

    public void setValidThru(String valor) {
        this.realmSet$ValidThru(valor);
    }

    public int getTimeOut() {
        return this.realmGet$TimeOut();
    }

    public void setTimeOut(int valor) {
        this.realmSet$TimeOut(valor);
    }

    public String getState() {
        return this.realmGet$State();
    }

    public void setState(String valor) {
        this.realmSet$State(valor);
    }

    public String getHeader() {
        return this.realmGet$Header();
    }

    public void setHeader(String valor) {
        this.realmSet$Header(valor);
    }

    public String getTitle() {
        return this.realmGet$Title();
    }

    public void setTitle(String valor) {
        this.realmSet$Title(valor);
    }

    public String getMessage() {
        return this.realmGet$Message();
    }

    public void setMessage(String valor) {
        this.realmSet$Message(valor);
    }

    public int getDirectActive() {
        return this.realmGet$DirectActive();
    }

    public void setDirectActive(int valor) {
        this.realmSet$DirectActive(valor);
    }

    /**
     * Bridges the CamelCase accessor name to the lower-case Realm accessor
     * realmGet$flagtrackactive.
     */
    public int getFlagTrackActive() {
        return this.realmGet$flagtrackactive();
    }

    /**
     * Writes through realmSet$flagtrackactive, so the value follows the same managed or unmanaged
     * path as the other setters.
     */
    public void setFlagTrackActive(int valor) {
        this.realmSet$flagtrackactive(valor);
    }

    public String getPaymentUrl() {
        return this.realmGet$PaymentUrl();
    }

    public void setPaymentUrl(String valor) {
        this.realmSet$PaymentUrl(valor);
    }

    public void setRoomName(String valor) {
        this.realmSet$RoomName(valor);
    }

    public String getRoomName() {
        return this.realmGet$RoomName();
    }


    /**
     * In this class each realm getter returns its field directly; a proxy subclass replaces them
     * to read from the database instead.
     */
    @Override
    public int realmGet$Booking() {
        return Booking;
    }

    @Override
    public String realmGet$BookingTime() {
        return BookingTime;
    }

    @Override
    public String realmGet$BookingType() {
        return BookingType;
    }

    @Override
    public int realmGet$BookingWait() {
        return BookingWait;
    }

    @Override
    public String realmGet$Checkin() {
        return Checkin;
    }

    @Override
    public String realmGet$Checkout() {
        return Checkout;
    }

    @Override
    public String realmGet$Code() {
        return Code;
    }

    @Override
    public String realmGet$Commission() {
        return Commission;
    }

    @Override
    public int realmGet$DirectActive() {
        return DirectActive;
    }

    @Override
    public String realmGet$Header() {
        return Header;
    }

    @Override
    public int realmGet$Hours() {
        return Hours;
    }

    /**
     * The public getId reaches this method, so the primary key is read here for unmanaged objects.
     */
    @Override
    public int realmGet$Id() {
        return Id;
    }

    @Override
    public String realmGet$Message() {
        return Message;
    }

    @Override
    public int realmGet$MotelCode() {
        return MotelCode;
    }

    @Override
    public String realmGet$MotelName() {
        return MotelName;
    }

    @Override
    public String realmGet$PaymentMode() {
        return PaymentMode;
    }

    @Override
    public String realmGet$PaymentUrl() {
        return PaymentUrl;
    }

    @Override
    public int realmGet$Price() {
        return Price;
    }

    @Override
    public int realmGet$Room() {
        return Room;
    }

    @Override
    public String realmGet$RoomName() {
        return RoomName;
    }

    @Override
    public int realmGet$RoomPriceCode() {
        return RoomPriceCode;
    }

    @Override
    public int realmGet$RoomTypeCode() {
        return RoomTypeCode;
    }

    @Override
    public String realmGet$RoomTypeName() {
        return RoomTypeName;
    }

    @Override
    public String realmGet$State() {
        return State;
    }

    @Override
    public int realmGet$TimeOut() {
        return TimeOut;
    }

    @Override
    public String realmGet$Title() {
        return Title;
    }

    @Override
    public String realmGet$ValidThru() {
        return ValidThru;
    }

    @Override
    public int realmGet$flagtrackactive() {
        return flagtrackactive;
    }

    /**
     * Realm setters assign without checks, so null strings and negative or zero ints are stored as
     * given.
     */
    @Override
    public void realmSet$Booking(int valor) {
        this.Booking = valor;
    }

    @Override
    public void realmSet$BookingTime(String valor) {
        this.BookingTime = valor;
    }

    @Override
    public void realmSet$BookingType(String valor) {
        this.BookingType = valor;
    }

    @Override
    public void realmSet$BookingWait(int valor) {
        this.BookingWait = valor;
    }

    @Override
    public void realmSet$Checkin(String valor) {
        this.Checkin = valor;
    }

    @Override
    public void realmSet$Checkout(String valor) {
        this.Checkout = valor;
    }

    @Override
    public void realmSet$Code(String valor) {
        this.Code = valor;
    }

    @Override
    public void realmSet$Commission(String valor) {
        this.Commission = valor;
    }

    @Override
    public void realmSet$DirectActive(int valor) {
        this.DirectActive = valor;
    }

    @Override
    public void realmSet$Header(String valor) {
        this.Header = valor;
    }

    @Override
    public void realmSet$Hours(int valor) {
        this.Hours = valor;
    }

    /**
     * Sets the primary-key field; on an unmanaged object nothing prevents two instances from
     * holding the same Id until they are saved.
     */
    @Override
    public void realmSet$Id(int valor) {
        this.Id = valor;
    }

    @Override
    public void realmSet$Message(String valor) {
        this.Message = valor;
    }

    @Override
    public void realmSet$MotelCode(int valor) {
        this.MotelCode = valor;
    }

    @Override
    public void realmSet$MotelName(String valor) {
        this.MotelName = valor;
    }

    @Override
    public void realmSet$PaymentMode(String valor) {
        this.PaymentMode = valor;
    }

    @Override
    public void realmSet$PaymentUrl(String valor) {
        this.PaymentUrl = valor;
    }

    @Override
    public void realmSet$Price(int valor) {
        this.Price = valor;
    }

    @Override
    public void realmSet$Room(int valor) {
        this.Room = valor;
    }

    @Override
    public void realmSet$RoomName(String valor) {
        this.RoomName = valor;
    }

    @Override
    public void realmSet$RoomPriceCode(int valor) {
        this.RoomPriceCode = valor;
    }

    @Override
    public void realmSet$RoomTypeCode(int valor) {
        this.RoomTypeCode = valor;
    }

    @Override
    public void realmSet$RoomTypeName(String valor) {
        this.RoomTypeName = valor;
    }

    @Override
    public void realmSet$State(String valor) {
        this.State = valor;
    }

    @Override
    public void realmSet$TimeOut(int valor) {
        this.TimeOut = valor;
    }

    @Override
    public void realmSet$Title(String valor) {
        this.Title = valor;
    }

    @Override
    public void realmSet$ValidThru(String valor) {
        this.ValidThru = valor;
    }

    /**
     * The parameter shadows the field, which is why the assignment needs the explicit this.
     */
    @Override
    public void realmSet$flagtrackactive(int flagtrackactive) {
        this.flagtrackactive = flagtrackactive;
    }
}
