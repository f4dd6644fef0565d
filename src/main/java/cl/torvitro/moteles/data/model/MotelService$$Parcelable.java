/*
 * Sends a MotelService through an Android Parcel and rebuilds it. writeToParcel and CREATOR each
 * open a fresh IdentityCollection, and the static write and read exchange an int identity key
 * first. A repeated instance is sent as just its key. A new instance is sent as its key followed
 * by motelId, tempId and serviceId as ints, and read takes those three back in the same order.
 */
package cl.torvitro.moteles.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MotelService$$Parcelable implements Parcelable, ParcelWrapper<cl.torvitro.moteles.data.model.MotelService> {

    private cl.torvitro.moteles.data.model.MotelService motelService;

    public MotelService$$Parcelable(cl.torvitro.moteles.data.model.MotelService motelService) {
        this.motelService = motelService;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(motelService, parcel, flags, new IdentityCollection());
    }

    public static void write(cl.torvitro.moteles.data.model.MotelService motelService, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A result of -1 from getKey is treated as meaning this object has not been written yet
        // with this collection.
        int identity = identityMap.getKey(motelService);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The new key is written before the fields so read can register the object under it;
            // e.g. a later write of the same object with this collection emits only that key.
            parcel.writeInt(identityMap.put(motelService));
            parcel.writeInt(motelService.getMotelId());
            parcel.writeInt(motelService.getTempId());
            parcel.writeInt(motelService.getServiceId());
        }
    }

    @Override
    public cl.torvitro.moteles.data.model.MotelService getParcel() {
        return motelService;
    }

    public static final Parcelable.Creator<cl.torvitro.moteles.data.model.MotelService$$Parcelable> CREATOR = new Parcelable.Creator<cl.torvitro.moteles.data.model.MotelService$$Parcelable>() {

        @Override
        public cl.torvitro.moteles.data.model.MotelService$$Parcelable createFromParcel(Parcel parcel) {
            return new cl.torvitro.moteles.data.model.MotelService$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public cl.torvitro.moteles.data.model.MotelService$$Parcelable[] newArray(int size) {
            return new cl.torvitro.moteles.data.model.MotelService$$Parcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static cl.torvitro.moteles.data.model.MotelService read(Parcel parcel, IdentityCollection identityMap) {
        cl.torvitro.moteles.data.model.MotelService motelService;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A key that is only reserved names an object still being built, so reading stops with
            // an exception.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (cl.torvitro.moteles.data.model.MotelService) identityMap.get(identity);
        }
        // Reserves a slot and fills it with the empty object before reading the fields.
        int reservation = identityMap.reserve();
        cl.torvitro.moteles.data.model.MotelService newMotelService = new cl.torvitro.moteles.data.model.MotelService();
        motelService = newMotelService;
        identityMap.put(reservation, motelService);
        // The order must match write: motelId, tempId, serviceId. All three are ints, so swapping
        // either side alone mixes up the ids without any failure.
        motelService.setMotelId(parcel.readInt());
        motelService.setTempId(parcel.readInt());
        motelService.setServiceId(parcel.readInt());
        identityMap.put(identity, newMotelService);
        return newMotelService;
    }
}
