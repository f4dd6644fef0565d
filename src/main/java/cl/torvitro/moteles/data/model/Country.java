/*
 * Country record stored by Realm, keyed by code and made parcelable through Parceler's bean mode.
 * Each public getter and setter goes through the matching realmGet$ or realmSet$ method instead of
 * touching the field. Here those methods simply read and write the plain fields, so a subclass
 * that overrides them changes every access path, including the constructors. Country$$Parcelable
 * reads and writes it only through the public accessors.
 */
package cl.torvitro.moteles.data.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.cl_torvitro_moteles_data_model_CountryRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import org.parceler.Parcel;

/**
 * Bean mode makes Parceler use the getters and setters; listing CountryRealmProxy lets that
 * subclass go through the same Country wrapper.
 */
@Parcel(analyze = Country.class, implementations = CountryRealmProxy.class, value = Parcel.Serialization.BEAN)
public class Country extends RealmObject implements cl_torvitro_moteles_data_model_CountryRealmProxyInterface {

    /**
     * Realm primary key, so two stored countries must not share a code.
     */
    @PrimaryKey
    private int code;
    private String name;
    private String api;
    private String accountApi;
    private String motelImages;
    private String servicesImages;
    private boolean active;

    /**
     * No-argument constructor; the parcel read path builds every Country with it before calling
     * the setters.
     */
    public Country(){
        // Managed Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Fills all seven fields through the realmSet$ methods after the proxy context step, so a
     * proxy subclass receives the values through its own setters.
     */
    public Country(
            int code, String name, String api, String accountApi,
            String motelImages, String servicesImages, boolean active) {

        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$code(code);
        realmSet$name(name);
        realmSet$api(api);
        realmSet$accountApi(accountApi);
        realmSet$motelImages(motelImages);
        realmSet$servicesImages(servicesImages);
        realmSet$active(active);
    }

    public String getAccountApi() {
        return realmGet$accountApi();
    }

    public void setAccountApi(String accountApi) {
        realmSet$accountApi(accountApi);
    }

    public int getCode() {
        return realmGet$code();
    }

    public void setCode(int code) {
        realmSet$code(code);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getApi() {
        return realmGet$api();
    }

    public void setApi(String api) {
        realmSet$api(api);
    }

    public String getMotelImages() {
        return realmGet$motelImages();
    }

    public void setMotelImages(String motelImages) {
        realmSet$motelImages(motelImages);
    }

    public String getServicesImages() {
        return realmGet$servicesImages();
    }

    public void setServicesImages(String servicesImages) {
        realmSet$servicesImages(servicesImages);
    }

    /**
     * Returns the stored flag, which a parcel carries as 1 or 0.
     */
    public boolean isActive() {
        return realmGet$active();
    }

    public void setActive(boolean active) {
        realmSet$active(active);
    }

    /**
     * Here these realmGet$ and realmSet$ methods only read and assign the backing fields.
     */
    @Override
    public String realmGet$accountApi() {
        return accountApi;
    }

    @Override
    public boolean realmGet$active() {
        return active;
    }

    @Override
    public String realmGet$api() {
        return api;
    }

    @Override
    public int realmGet$code() {
        return code;
    }

    @Override
    public String realmGet$motelImages() {
        return motelImages;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$servicesImages() {
        return servicesImages;
    }

    @Override
    public void realmSet$accountApi(String accountApi) {
        this.accountApi = accountApi;
    }

    @Override
    public void realmSet$active(boolean active) {
        this.active = active;
    }

    @Override
    public void realmSet$api(String api) {
        this.api = api;
    }

    @Override
    public void realmSet$code(int code) {
        this.code = code;
    }

    @Override
    public void realmSet$motelImages(String motelImages) {
        this.motelImages = motelImages;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$servicesImages(String servicesImages) {
        this.servicesImages = servicesImages;
    }
}
