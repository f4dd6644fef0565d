/*
 * Holds one price offer as a Realm-persisted record with exactly the same fields and accessors as
 * Precio, but in its own Realm table. A Precio and a PrecioPorDia with the same Code therefore
 * never collide, and one cannot be stored as the other without copying each field. Code is the
 * primary key of this table, and every field is stored as given with no computation between them.
 * Serializable allows Java serialization of instances.
 */
package cl.torvitro.moteles.objeto;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

/**
 * Realm requires a public no-argument constructor, and the implicit default one serves here since
 * none is declared.
 */
public class PrecioPorDia extends RealmObject implements Serializable {

    /**
     * Column names follow the field names as written, so renaming one changes this table's schema
     * and needs a Realm migration, independently of Precio.
     */
    private String checkOut;
    private int Motel;
    /**
     * Unset, the int key is 0. Two unkeyed instances therefore clash on insert, or the second
     * replaces the first on an update-style save.
     */
    @PrimaryKey
    private int Code;
    private String OfferDescription;
    private int RoomType;
    private String MotelName;
    private String RoomTypeName;
    private int Hours;
    private int Price;
    /**
     * StampsDiscount and Discount sit beside Price and RealPrice as separate ints, and no
     * arithmetic links them in this class.
     */
    private int StampsDiscount;
    private int Discount;
    private int RealPrice;
    private int BookingWait;
    /**
     * StartTime and EndTime are free-form strings, so ordering or comparing them is left to
     * callers.
     */
    private String StartTime;
    private String EndTime;
    private String PaymentMode;
    private String PaymentMethod;
    private String PaymentFlow;
    private int Priority;
    private String Title;
    private String Subtitle;

    public String getCheckOut() {
        return checkOut;
    }

    public void setCheckOut(String checkOut) {
        this.checkOut = checkOut;
    }

    public int getMotel() {
        return Motel;
    }

    public void setMotel(int motel) {
        this.Motel = motel;
    }

    public int getCode() {
        return Code;
    }

    /**
     * Setters on a managed instance need an open write transaction, and Realm refuses a new
     * primary key once the object is managed.
     */
    public void setCode(int code) {
        this.Code = code;
    }

    public String getOfferDescription() {
        return OfferDescription;
    }

    public void setOfferDescription(String offerDescription) {
        this.OfferDescription = offerDescription;
    }

    public int getRoomType() {
        return RoomType;
    }

    public void setRoomType(int roomType) {
        this.RoomType = roomType;
    }

    public String getMotelName() {
        return MotelName;
    }

    public void setMotelName(String motelName) {
        this.MotelName = motelName;
    }

    public String getRoomTypeName() {
        return RoomTypeName;
    }

    public void setRoomTypeName(String roomTypeName) {
        this.RoomTypeName = roomTypeName;
    }

    public int getHours() {
        return Hours;
    }

    public void setHours(int hours) {
        this.Hours = hours;
    }

    public int getPrice() {
        return Price;
    }

    public void setPrice(int price) {
        this.Price = price;
    }

    public int getStampsDiscount() {
        return StampsDiscount;
    }

    public void setStampsDiscount(int stampsDiscount) {
        this.StampsDiscount = stampsDiscount;
    }

    public int getDiscount() {
        return Discount;
    }

    public void setDiscount(int discount) {
        this.Discount = discount;
    }

    public int getRealPrice() {
        return RealPrice;
    }

    public void setRealPrice(int realPrice) {
        this.RealPrice = realPrice;
    }

    public int getBookingWait() {
        return BookingWait;
    }

    public void setBookingWait(int bookingWait) {
        this.BookingWait = bookingWait;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        this.StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        this.EndTime = endTime;
    }

    public String getPaymentMode() {
        return PaymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.PaymentMode = paymentMode;
    }

    public String getPaymentMethod() {
        return PaymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.PaymentMethod = paymentMethod;
    }

    public String getPaymentFlow() {
        return PaymentFlow;
    }

    public void setPaymentFlow(String paymentFlow) {
        this.PaymentFlow = paymentFlow;
    }

    public int getPriority() {
        return Priority;
    }

    public void setPriority(int priority) {
        this.Priority = priority;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getSubtitle() {
        return Subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.Subtitle = subtitle;
    }
}
