/*
 * Stand-in for the accessor interface that Realm's (io.realm) annotation processor generates for
 * MotelService. Realm's native library is built for Android only and no served package replaces it, so
 * this project keeps its own Realm; the model still declares these accessors and overrides them.
 */
package io.realm;

public interface cl_torvitro_moteles_data_model_MotelServiceRealmProxyInterface {
    int realmGet$motelId();
    int realmGet$serviceId();
    int realmGet$tempId();
    void realmSet$motelId(int motelId);
    void realmSet$serviceId(int serviceId);
    void realmSet$tempId(int tempId);
}
