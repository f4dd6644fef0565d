/*
 * Stand-in for the accessor interface that Realm's (io.realm) annotation processor generates for
 * Filtro. Realm's native library is built for Android only and no served package replaces it, so
 * this project keeps its own Realm; the model still declares these accessors and overrides them.
 */
package io.realm;

public interface cl_torvitro_moteles_objeto_FiltroRealmProxyInterface {
    int realmGet$Code();
    int realmGet$Id();
    int realmGet$Lower();
    String realmGet$Name();
    String realmGet$Type();
    int realmGet$Upper();
    void realmSet$Code(int valor);
    void realmSet$Id(int valor);
    void realmSet$Lower(int valor);
    void realmSet$Name(String valor);
    void realmSet$Type(String valor);
    void realmSet$Upper(int valor);
}
