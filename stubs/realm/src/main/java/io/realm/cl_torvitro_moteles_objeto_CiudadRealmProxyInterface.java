/*
 * Stand-in for the accessor interface that Realm's (io.realm) annotation processor generates for
 * Ciudad. Realm's native library is built for Android only and no served package replaces it, so
 * this project keeps its own Realm; the model still declares these accessors and overrides them.
 */
package io.realm;

public interface cl_torvitro_moteles_objeto_CiudadRealmProxyInterface {
    int realmGet$code();
    int realmGet$count();
    Double realmGet$latitud();
    Double realmGet$longitud();
    String realmGet$name();
    int realmGet$region();
    void realmSet$code(int code);
    void realmSet$count(int count);
    void realmSet$latitud(Double latitud);
    void realmSet$longitud(Double longitud);
    void realmSet$name(String name);
    void realmSet$region(int region);
}
