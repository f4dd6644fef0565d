/*
 * Stand-in for the accessor interface that Realm's (io.realm) annotation processor generates for
 * Country. Realm's native library is built for Android only and no served package replaces it, so
 * this project keeps its own Realm; the model still declares these accessors and overrides them.
 */
package io.realm;

public interface cl_torvitro_moteles_data_model_CountryRealmProxyInterface {
    String realmGet$accountApi();
    boolean realmGet$active();
    String realmGet$api();
    int realmGet$code();
    String realmGet$motelImages();
    String realmGet$name();
    String realmGet$servicesImages();
    void realmSet$accountApi(String accountApi);
    void realmSet$active(boolean active);
    void realmSet$api(String api);
    void realmSet$code(int code);
    void realmSet$motelImages(String motelImages);
    void realmSet$name(String name);
    void realmSet$servicesImages(String servicesImages);
}
