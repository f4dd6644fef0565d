/*
 * Sends a RoomService through an Android Parcel and rebuilds it. writeToParcel and CREATOR each
 * open a fresh IdentityCollection, and the static write and read exchange an int identity key
 * first. A repeated instance is sent as just its key. A new instance is sent as its key followed
 * by tempId, serviceId and roomId as ints, and read takes them back in that order.
 */
package cl.torvitro.moteles.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RoomService$$Parcelable implements Parcelable, ParcelWrapper<cl.torvitro.moteles.data.model.RoomService> {

    private cl.torvitro.moteles.data.model.RoomService roomService;

    public RoomService$$Parcelable(cl.torvitro.moteles.data.model.RoomService roomService) {
        this.roomService = roomService;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(roomService, parcel, flags, new IdentityCollection());
    }

    public static void write(cl.torvitro.moteles.data.model.RoomService roomService, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A result of -1 from getKey is treated as meaning this object has not been written yet
        // with this collection.
        int identity = identityMap.getKey(roomService);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The key goes out before the fields so read can register the object under it; e.g. a
            // later write of the same object with this collection emits only that key.
            parcel.writeInt(identityMap.put(roomService));
            parcel.writeInt(roomService.getTempId());
            parcel.writeInt(roomService.getServiceId());
            parcel.writeInt(roomService.getRoomId());
        }
    }

    @Override
    public cl.torvitro.moteles.data.model.RoomService getParcel() {
        return roomService;
    }

    public static final Parcelable.Creator<cl.torvitro.moteles.data.model.RoomService$$Parcelable> CREATOR = new Parcelable.Creator<cl.torvitro.moteles.data.model.RoomService$$Parcelable>() {

        @Override
        public cl.torvitro.moteles.data.model.RoomService$$Parcelable createFromParcel(Parcel parcel) {
            return new cl.torvitro.moteles.data.model.RoomService$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public cl.torvitro.moteles.data.model.RoomService$$Parcelable[] newArray(int size) {
            return new cl.torvitro.moteles.data.model.RoomService$$Parcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static cl.torvitro.moteles.data.model.RoomService read(Parcel parcel, IdentityCollection identityMap) {
        cl.torvitro.moteles.data.model.RoomService roomService;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A key that is only reserved names an object still being built, so reading stops with
            // an exception.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (cl.torvitro.moteles.data.model.RoomService) identityMap.get(identity);
        }
        // Reserves a slot and fills it with the empty object before any field is read.
        int reservation = identityMap.reserve();
        cl.torvitro.moteles.data.model.RoomService newRoomService = new cl.torvitro.moteles.data.model.RoomService();
        roomService = newRoomService;
        identityMap.put(reservation, roomService);
        // The order must match write: tempId, serviceId, roomId. All are ints, so a mismatch
        // silently swaps ids instead of failing.
        roomService.setTempId(parcel.readInt());
        roomService.setServiceId(parcel.readInt());
        roomService.setRoomId(parcel.readInt());
        identityMap.put(identity, newRoomService);
        return newRoomService;
    }
}
