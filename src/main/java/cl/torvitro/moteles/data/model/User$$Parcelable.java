/*
 * Wraps a User so it can travel through an Android Parcel, and rebuilds one from a Parcel.
 * writeToParcel and CREATOR each start a fresh IdentityCollection and hand off to the static write
 * and read methods, which other wrappers can call with a shared collection. write and read must
 * keep the same field order. A User already seen in the collection is sent as its integer key
 * alone, so repeated references come back as one shared instance.
 */
package cl.torvitro.moteles.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class User$$Parcelable
    implements Parcelable, ParcelWrapper<cl.torvitro.moteles.data.model.User>
{

    /**
     * The wrapped User, set once by the constructor and returned by getParcel.
     */
    private cl.torvitro.moteles.data.model.User user$$0;
    public final static  android.os.Parcelable.Creator<User$$Parcelable> CREATOR = new Creator<User$$Parcelable>() {


        @Override
        public cl.torvitro.moteles.data.model.User$$Parcelable createFromParcel(android.os.Parcel parcel$$2) {
            return new cl.torvitro.moteles.data.model.User$$Parcelable(cl.torvitro.moteles.data.model.User$$Parcelable.read(parcel$$2, new org.parceler.IdentityCollection()));
        }

        @Override
        public cl.torvitro.moteles.data.model.User$$Parcelable[] newArray(int size$$0) {
            return new cl.torvitro.moteles.data.model.User$$Parcelable[size$$0] ;
        }

    }
    ;

    public User$$Parcelable(cl.torvitro.moteles.data.model.User user$$2) {
        user$$0 = user$$2;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$3, int flags) {
        cl.torvitro.moteles.data.model.User$$Parcelable.write(user$$0, parcel$$3, flags, new org.parceler.IdentityCollection());
    }

    public static void write(cl.torvitro.moteles.data.model.User user$$3, android.os.Parcel parcel$$4, int flags$$4, org.parceler.IdentityCollection identityMap$$4) {
        // getKey returns -1 when this User has not been written yet in this pass; otherwise only
        // the earlier key is written, and read resolves it to the same object.
        int key$$19 = identityMap$$4 .getKey(user$$3);
        if (key$$19 != (-1)) {
            parcel$$4 .writeInt((key$$19));
        } else {
            // The key from put is written ahead of the fields, and the field order below must
            // match the setter order in read exactly.
            parcel$$4 .writeInt(identityMap$$4 .put(user$$3));
            parcel$$4 .writeString(user$$3 .getPassword());
            parcel$$4 .writeString(user$$3 .getCode());
            parcel$$4 .writeString(user$$3 .getPhone());
            parcel$$4 .writeString(user$$3 .getName());
            parcel$$4 .writeInt(user$$3 .getId());
            parcel$$4 .writeString(user$$3 .getType());
            parcel$$4 .writeString(user$$3 .getEmail());
            parcel$$4 .writeString(user$$3 .getKey());
        }
    }

    @Override
    public cl.torvitro.moteles.data.model.User getParcel() {
        return user$$0;
    }

    public static cl.torvitro.moteles.data.model.User read(android.os.Parcel parcel$$0, org.parceler.IdentityCollection identityMap$$0) {
        int key$$0 = parcel$$0 .readInt();
        if (identityMap$$0 .containsKey(key$$0)) {
            // A reserved key marks an object whose read is still in progress, which this method
            // treats as a loop and stops with an exception.
            if (identityMap$$0 .isReserved(key$$0)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return ((cl.torvitro.moteles.data.model.User) identityMap$$0 .get(key$$0));
            }
        } else {
            // The new instance is registered before its fields are read, then stored again under
            // the key taken from the parcel so later back-references find it.
            int realKey$$0 = identityMap$$0 .reserve();
            cl.torvitro.moteles.data.model.User user$$1 = new cl.torvitro.moteles.data.model.User();
            identityMap$$0 .put(realKey$$0, user$$1);
            user$$1 .setPassword(parcel$$0 .readString());
            user$$1 .setCode(parcel$$0 .readString());
            user$$1 .setPhone(parcel$$0 .readString());
            user$$1 .setName(parcel$$0 .readString());
            user$$1 .setId(parcel$$0 .readInt());
            user$$1 .setType(parcel$$0 .readString());
            user$$1 .setEmail(parcel$$0 .readString());
            user$$1 .setKey(parcel$$0 .readString());
            identityMap$$0 .put(key$$0, user$$1);
            return user$$1;
        }
    }

}
