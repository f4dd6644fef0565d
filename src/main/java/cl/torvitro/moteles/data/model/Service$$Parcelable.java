/*
 * Sends a Service through an Android Parcel and rebuilds it. writeToParcel and CREATOR each open a
 * fresh IdentityCollection, and the static write and read exchange an int identity key first. A
 * repeated instance is sent as just its key. A new instance is sent as its key, then image and
 * name as strings and id as an int, which read consumes in the same order.
 */
package cl.torvitro.moteles.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Service$$Parcelable implements Parcelable, ParcelWrapper<cl.torvitro.moteles.data.model.Service> {

    private cl.torvitro.moteles.data.model.Service service;

    public Service$$Parcelable(cl.torvitro.moteles.data.model.Service service) {
        this.service = service;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(service, parcel, flags, new IdentityCollection());
    }

    public static void write(cl.torvitro.moteles.data.model.Service service, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A result of -1 from getKey is treated as meaning this object has not been written yet
        // with this collection.
        int identity = identityMap.getKey(service);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The key precedes the fields so read can register the object under it; a later write
            // of the same object with this collection emits only that key.
            parcel.writeInt(identityMap.put(service));
            parcel.writeString(service.getImage());
            parcel.writeString(service.getName());
            parcel.writeInt(service.getId());
        }
    }

    @Override
    public cl.torvitro.moteles.data.model.Service getParcel() {
        return service;
    }

    public static final Parcelable.Creator<cl.torvitro.moteles.data.model.Service$$Parcelable> CREATOR = new Parcelable.Creator<cl.torvitro.moteles.data.model.Service$$Parcelable>() {

        @Override
        public cl.torvitro.moteles.data.model.Service$$Parcelable createFromParcel(Parcel parcel) {
            return new cl.torvitro.moteles.data.model.Service$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public cl.torvitro.moteles.data.model.Service$$Parcelable[] newArray(int size) {
            return new cl.torvitro.moteles.data.model.Service$$Parcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static cl.torvitro.moteles.data.model.Service read(Parcel parcel, IdentityCollection identityMap) {
        cl.torvitro.moteles.data.model.Service service;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A key that is only reserved names an object still being built, so reading stops with
            // an exception.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (cl.torvitro.moteles.data.model.Service) identityMap.get(identity);
        }
        // Reserves a slot and fills it with the empty object before reading the fields.
        int reservation = identityMap.reserve();
        cl.torvitro.moteles.data.model.Service newService = new cl.torvitro.moteles.data.model.Service();
        service = newService;
        identityMap.put(reservation, service);
        // The order must match write: image, name, id; swapping the two strings on one side alone
        // would exchange them silently.
        service.setImage(parcel.readString());
        service.setName(parcel.readString());
        service.setId(parcel.readInt());
        identityMap.put(identity, newService);
        return newService;
    }
}
