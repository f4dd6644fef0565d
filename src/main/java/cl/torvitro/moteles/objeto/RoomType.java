/*
 * Describes a room type as a Realm record keyed by Id. It holds availability and offer flags,
 * price figures and the motel it belongs to, all set and read through plain accessors with no
 * derived values.
 */
package cl.torvitro.moteles.objeto;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class RoomType extends RealmObject implements Serializable {

    /**
     * Id, not Code, is the primary key here, so several RoomType rows may share the same Code or
     * Motel value.
     */
    @PrimaryKey
    private int Id;
    private int RoomTypeDescriptionId;
    private int OfferId;
    private int Images;
    /**
     * Boolean columns default to false, so an instance never given these flags reads
     * HasAvailability and HasOffer as false.
     */
    private boolean HasAvailability;
    private int Rooms;
    private boolean HasOffer;
    /**
     * RealPrice, Discount, Hours and Price are stored as given, and none is computed from another
     * in this class.
     */
    private int RealPrice;
    private int Discount;
    private int Hours;
    private int Price;
    private String Name;
    private String Description;
    /**
     * Motel holds a plain int rather than a Realm link, so nothing here keeps it pointing at an
     * existing record.
     */
    private int Motel;
    private int Code;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public int getRoomTypeDescriptionId() {
        return RoomTypeDescriptionId;
    }

    public void setRoomTypeDescriptionId(int roomTypeDescriptionId) {
        this.RoomTypeDescriptionId = roomTypeDescriptionId;
    }

    public int getOfferId() {
        return OfferId;
    }

    public void setOfferId(int offerId) {
        this.OfferId = offerId;
    }

    public int getImages() {
        return Images;
    }

    public void setImages(int images) {
        this.Images = images;
    }

    /**
     * Boolean accessors use the is prefix, giving isHasAvailability and isHasOffer rather than
     * getHas names.
     */
    public boolean isHasAvailability() {
        return HasAvailability;
    }

    public void setHasAvailability(boolean hasAvailability) {
        this.HasAvailability = hasAvailability;
    }

    public int getRooms() {
        return Rooms;
    }

    public void setRooms(int rooms) {
        this.Rooms = rooms;
    }

    public boolean isHasOffer() {
        return HasOffer;
    }

    public void setHasOffer(boolean hasOffer) {
        this.HasOffer = hasOffer;
    }

    public int getRealPrice() {
        return RealPrice;
    }

    public void setRealPrice(int realPrice) {
        this.RealPrice = realPrice;
    }

    public int getDiscount() {
        return Discount;
    }

    public void setDiscount(int discount) {
        this.Discount = discount;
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

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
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

    public void setCode(int code) {
        this.Code = code;
    }
}
