/*
 * Stand-in for Realm's (io.realm) RealmResults. Realm's native library is built for Android only
 * and no served package does its work, so this project keeps its own in-memory Realm (see Realm).
 * A read-only List of the stored objects that match its query, run again whenever the Realm has
 * changed since (a store, a delete, a commit or a rollback), so the results stay live like Realm's.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private List<E> rows;
    private long version = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private List<E> rows() {
        if (version != query.realm.version) {
            rows = query.matches();
            version = query.realm.version;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Deletes every object in these results, inside a write transaction; true if there were any. */
    public boolean deleteAllFromRealm() {
        List<E> all = new ArrayList<>(rows());
        for (E object : all) {
            object.deleteFromRealm();
        }
        return !all.isEmpty();
    }
}
