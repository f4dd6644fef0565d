/*
 * Wraps a RoomServiceRealmProxy and reuses the RoomService wrapper's parcel logic unchanged.
 */
package cl.torvitro.moteles.data.model;

public class RoomServiceRealmProxy$$Parcelable extends RoomService$$Parcelable {

    public RoomServiceRealmProxy$$Parcelable(cl.torvitro.moteles.data.model.RoomServiceRealmProxy roomService) {
        super(roomService);
    }
}
