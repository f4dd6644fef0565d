/*
 * Realm-stored service entry with a name and an image string, keyed by id. It is made parcelable
 * through Parceler's bean mode via Service$$Parcelable and is also marked Serializable.
 */
package cl.torvitro.moteles.data.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.cl_torvitro_moteles_data_model_ServiceRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

import org.parceler.Parcel;

/**
 * Bean mode means Parceler uses the getters and setters; the listed ServiceRealmProxy shares this
 * wrapper.
 */
@Parcel(analyze = Service.class, implementations = ServiceRealmProxy.class, value = Parcel.Serialization.BEAN)
public class Service extends RealmObject implements Serializable,
        cl_torvitro_moteles_data_model_ServiceRealmProxyInterface {

    /**
     * Realm primary key, so each stored service needs a distinct id.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String image;

    /**
     * The parcel read path creates each instance with this constructor, then calls the setters.
     */
    public Service(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Accessors delegate to realmGet$/realmSet$, which here just read and assign the fields.
     */
    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getImage() {
        return realmGet$image();
    }

    public void setImage(String image) {
        realmSet$image(image);
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$image() {
        return image;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }
}
