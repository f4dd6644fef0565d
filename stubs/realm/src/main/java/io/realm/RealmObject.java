/*
 * Stand-in for Realm's (io.realm) RealmObject, the base class of the app's models. Realm's native
 * library is built for Android only and no served package does its work, so this project keeps its
 * own in-memory Realm (see Realm). An object is managed once a Realm stores it; it stays managed
 * after deletion but is then no longer valid. Unmanaged objects are always valid.
 */
package io.realm;

public abstract class RealmObject {

    // The Realm storing this object, null while unmanaged; transient keeps it out of JSON/serial forms.
    transient Realm realm;
    transient boolean deleted;

    public final boolean isManaged() {
        return realm != null;
    }

    public final boolean isValid() {
        return realm == null || !deleted;
    }

    /** Removes this stored object from its Realm, inside a write transaction. */
    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalArgumentException("Only objects stored in a Realm can be deleted from it");
        }
        if (deleted) {
            throw new IllegalStateException("This object was already deleted from the Realm");
        }
        realm.remove(this);
    }
}
