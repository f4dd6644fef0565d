/*
 * Stand-in for the accessor interface that Realm's (io.realm) annotation processor generates for
 * Service. Realm's native library is built for Android only and no served package replaces it, so
 * this project keeps its own Realm; the model still declares these accessors and overrides them.
 */
package io.realm;

public interface cl_torvitro_moteles_data_model_ServiceRealmProxyInterface {
    int realmGet$id();
    String realmGet$image();
    String realmGet$name();
    void realmSet$id(int id);
    void realmSet$image(String image);
    void realmSet$name(String name);
}
