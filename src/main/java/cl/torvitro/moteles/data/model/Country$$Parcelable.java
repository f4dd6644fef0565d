/*
 * Flattens a Country into an Android Parcel and rebuilds it, so it can travel through the
 * Parcelable contract. writeToParcel and CREATOR each start a fresh IdentityCollection and pass it
 * to the static write and read methods. These exchange an int identity key first. An instance
 * already in the collection is sent as that key alone, and a new one as its key followed by its
 * seven fields. read must consume the fields in exactly the order write emits them.
 */
package cl.torvitro.moteles.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Country$$Parcelable implements Parcelable, ParcelWrapper<cl.torvitro.moteles.data.model.Country> {

    /**
     * The wrapped instance; writeToParcel sends it and getParcel hands it back unchanged.
     */
    private cl.torvitro.moteles.data.model.Country country;

    public Country$$Parcelable(cl.torvitro.moteles.data.model.Country country) {
        this.country = country;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(country, parcel, flags, new IdentityCollection());
    }

    public static void write(cl.torvitro.moteles.data.model.Country country, Parcel parcel, int flags, IdentityCollection identityMap) {
        // The code treats -1 as meaning this object has not been written yet with this collection.
        int identity = identityMap.getKey(country);
        if (identity != -1) {
            // The object was already sent with the same collection, so only its key goes out; e.g.
            // a second write of an instance stored under key k emits just k.
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(country));
            parcel.writeString(country.getAccountApi());
            parcel.writeString(country.getMotelImages());
            parcel.writeInt(country.getCode());
            parcel.writeString(country.getServicesImages());
            parcel.writeString(country.getName());
            // Booleans travel as an int, 1 for true and 0 for false.
            if (country.isActive()) {
                parcel.writeInt(1);
            } else {
                parcel.writeInt(0);
            }
            parcel.writeString(country.getApi());
        }
    }

    @Override
    public cl.torvitro.moteles.data.model.Country getParcel() {
        return country;
    }

    public static final Parcelable.Creator<cl.torvitro.moteles.data.model.Country$$Parcelable> CREATOR = new Parcelable.Creator<cl.torvitro.moteles.data.model.Country$$Parcelable>() {

        @Override
        public cl.torvitro.moteles.data.model.Country$$Parcelable createFromParcel(Parcel parcel) {
            return new cl.torvitro.moteles.data.model.Country$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public cl.torvitro.moteles.data.model.Country$$Parcelable[] newArray(int size) {
            return new cl.torvitro.moteles.data.model.Country$$Parcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static cl.torvitro.moteles.data.model.Country read(Parcel parcel, IdentityCollection identityMap) {
        cl.torvitro.moteles.data.model.Country country;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A key that is still only reserved names an instance that is not finished, so reading
            // stops with an exception instead of returning it.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (cl.torvitro.moteles.data.model.Country) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        cl.torvitro.moteles.data.model.Country newCountry = new cl.torvitro.moteles.data.model.Country();
        country = newCountry;
        identityMap.put(reservation, country);
        // Same order as write: accountApi, motelImages, code, servicesImages, name, active, api;
        // changing either side alone shifts every later value.
        country.setAccountApi(parcel.readString());
        country.setMotelImages(parcel.readString());
        country.setCode(parcel.readInt());
        country.setServicesImages(parcel.readString());
        country.setName(parcel.readString());
        boolean active = parcel.readInt() == 1;
        country.setActive(active);
        country.setApi(parcel.readString());
        identityMap.put(identity, newCountry);
        return newCountry;
    }
}
