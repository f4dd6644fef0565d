/*
 * Plain Serializable booking value with no Realm persistence, carrying motel and room identifiers,
 * hours and price, time strings, state, message, payment link and an optional nested Comment. Each
 * getter returns its field and each setter assigns it directly, with no validation. Its room
 * fields and most booking fields match ActiveBooking by name, but it has no Id key and it adds the
 * comment.
 */
package cl.torvitro.moteles.objeto;

import java.io.Serializable;

public class Booking implements Serializable {
    /**
     * The field shares the class's name; in expressions such as the return in getBooking, the
     * simple name Booking resolves to this int field, not to the type.
     */
    private int Booking;
    private int MotelCode;

    private String MotelName;
    private String Code;
    private String BookingType;
    private String PaymentMode;

    /**
     * Hours and Price are ints with no range enforced and default to 0 when never set.
     */
    private int Hours;
    private int Price;

    /**
     * Time values are plain strings that are never parsed in this class.
     */
    private String BookingTime;
    private String ValidThru;
    private int BookingWait;

    private String State;
    private int TimeOut;
    private String Message;
    private String PaymentUrl;
    /**
     * Comment also implements Serializable, so serializing a Booking carries its comment along;
     * the field may stay null.
     */
    private Comment comment;

    private int RoomTypeCode;
    private String RoomTypeName;
    private int RoomPriceCode;
    private int Room;
    private String RoomName;

    public int getBooking() {
        return Booking;
    }

    public void setBooking(int valor) {
        this.Booking = valor;
    }

    public int getMotelCode() {
        return this.MotelCode;
    }

    public void setMotelCode(int valor) {
        this.MotelCode = valor;
    }

    public String getBookingType() {
        return this.BookingType;
    }

    public void setBookingType(String valor) {
        this.BookingType = valor;
    }

    public String getPaymentMode() {
        return this.PaymentMode;
    }

    public void setPaymentMode(String valor) {
        this.PaymentMode = valor;
    }

    public String getMotelName() {
        return this.MotelName;
    }

    public void setMotelName(String valor) {
        this.MotelName = valor;
    }

    public int getRoomTypeCode() {
        return this.RoomTypeCode;
    }

    public void setRoomTypeCode(int valor) {
        this.RoomTypeCode = valor;
    }

    public String getRoomTypeName() {
        return this.RoomTypeName;
    }

    public void setRoomTypeName(String valor) {
        this.RoomTypeName = valor;
    }

    public int getRoomPriceCode() {
        return this.RoomPriceCode;
    }

    public void setRoomPriceCode(int valor) {
        this.RoomPriceCode = valor;
    }

    public int getRoom() {
        return this.Room;
    }

    public void setRoom(int valor) {
        this.Room = valor;
    }

    public int getHours() {
        return this.Hours;
    }

    public void setHours(int valor) {
        this.Hours = valor;
    }

    public int getPrice() {
        return this.Price;
    }

    public void setPrice(int valor) {
        this.Price = valor;
    }

    public String getCode() {
        return this.Code;
    }

    public void setCode(String valor) {
        this.Code = valor;
    }

    public String getBookingTime() {
        return this.BookingTime;
    }

    public void setBookingTime(String valor) {
        this.BookingTime = valor;
    }

    public int getBookingWait() {
        return this.BookingWait;
    }

    public void setBookingWait(int valor) {
        this.BookingWait = valor;
    }

    public String getValidThru() {
        return this.ValidThru;
    }

    public void setValidThru(String valor) {
        this.ValidThru = valor;
    }

    public int getTimeOut() {
        return this.TimeOut;
    }

    public void setTimeOut(int valor) {
        this.TimeOut = valor;
    }

    public String getState() {
        return this.State;
    }

    public void setState(String valor) {
        this.State = valor;
    }

    public String getMessage() {
        return this.Message;
    }

    public void setMessage(String valor) {
        this.Message = valor;
    }

    public String getPaymentUrl() {
        return this.PaymentUrl;
    }

    public void setPaymentUrl(String valor) {
        this.PaymentUrl = valor;
    }

    /**
     * Stores the reference as given, so later changes to that Comment object show through
     * getComment.
     */
    public void setComment(Comment valor) {
        this.comment = valor;
    }

    @SuppressWarnings("unused")
    public Comment getComment() {
        return this.comment;
    }

    public void setRoomName(String valor) {
        this.RoomName = valor;
    }

    /**
     * Together with setRoomName, this completes the room fields shared with ActiveBooking.
     */
    @SuppressWarnings("unused")
    public String getRoomName() {
        return this.RoomName;
    }
}
