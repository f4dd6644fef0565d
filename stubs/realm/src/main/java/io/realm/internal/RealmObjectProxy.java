/*
 * Stand-in for Realm's (io.realm) RealmObjectProxy, the interface of the managed subclasses that
 * Realm's bytecode tools generate. Realm's native library is built for Android only and no served
 * package replaces it, so this project keeps its own in-memory Realm, which stores the models'
 * own instances: no class implements this, and the models' "instanceof RealmObjectProxy" checks
 * stay false.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
