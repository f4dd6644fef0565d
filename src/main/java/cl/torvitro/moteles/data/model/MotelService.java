/*
 * Realm-stored record holding a motel id and a service id, keyed by tempId. It is made parcelable
 * through Parceler's bean mode via MotelService$$Parcelable and is also marked Serializable.
 */
package cl.torvitro.moteles.data.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.cl_torvitro_moteles_data_model_MotelServiceRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

import org.parceler.Parcel;

/**
 * Bean mode means Parceler goes through the getters and setters; the listed MotelServiceRealmProxy
 * shares this wrapper.
 */
@Parcel(analyze = MotelService.class, implementations = MotelServiceRealmProxy.class, value = Parcel.Serialization.BEAN)
public class MotelService extends RealmObject implements Serializable,
        cl_torvitro_moteles_data_model_MotelServiceRealmProxyInterface {

    /**
     * Realm primary key: tempId, not motelId or serviceId, must be unique among stored rows.
     */
    @PrimaryKey
    private int tempId;
    private int motelId;
    private int serviceId;

    /**
     * The parcel read path creates each instance with this constructor and then calls the setters.
     */
    public MotelService() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Accessors delegate to realmGet$/realmSet$, which here just read and assign the fields.
     */
    public int getTempId() {
        return realmGet$tempId();
    }

    public void setTempId(int tempId) {
        realmSet$tempId(tempId);
    }

    public int getMotelId() {
        return realmGet$motelId();
    }

    public void setMotelId(int motelId) {
        realmSet$motelId(motelId);
    }

    public int getServiceId() {
        return realmGet$serviceId();
    }

    public void setServiceId(int serviceId) {
        realmSet$serviceId(serviceId);
    }

    @Override
    public int realmGet$motelId() {
        return motelId;
    }

    @Override
    public int realmGet$serviceId() {
        return serviceId;
    }

    @Override
    public int realmGet$tempId() {
        return tempId;
    }

    @Override
    public void realmSet$motelId(int motelId) {
        this.motelId = motelId;
    }

    @Override
    public void realmSet$serviceId(int serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public void realmSet$tempId(int tempId) {
        this.tempId = tempId;
    }
}
