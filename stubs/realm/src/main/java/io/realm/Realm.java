/*
 * Stand-in for Realm (io.realm.Realm). Realm's native library is built for Android only and does
 * not load on the JVM (Robolectric tests), and no served package does its work, so this project
 * keeps its own Realm, in memory.
 *
 * One Realm object per Realm file is the store of that file: every getDefaultInstance() of the
 * configuration returns it, as Realm returns its cached instance on a thread. It holds the model
 * objects themselves, per class in insertion order and keyed by the @PrimaryKey field. Objects
 * found through where() are those stored ("managed") instances, so setters called on them change
 * what is stored. copyToRealmOrUpdate stores a copy of an unmanaged object (or copies its values
 * onto the stored object with the same key) and returns the stored one; copyFromRealm returns
 * unmanaged copies. The fields that the model classes declare are stored, copied and queried,
 * except static, transient and @Ignore ones.
 *
 * The stores last as long as the process, but Realm.init with another Application drops them all,
 * so each Application (each Robolectric test) starts empty, like a fresh install; initialData runs
 * when a file's store is created. Writes need a write transaction, one at a time per file, as in
 * Realm; cancelTransaction rolls back everything since beginTransaction, setter changes on stored
 * objects included. There are no thread checks.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    /** Work run inside a write transaction, by executeTransaction or as initial data. */
    public interface Transaction {
        void execute(Realm realm);
    }

    /** The stored fields of a model class, its primary key and its no-argument constructor. */
    private static final class Schema {
        final List<Field> fields = new ArrayList<>();
        Field key;
        Constructor<?> constructor;
    }

    private static final Map<String, Realm> FILES = new HashMap<>();
    private static final Map<Class<?>, Schema> SCHEMAS = new HashMap<>();
    private static WeakReference<Context> initContext;
    private static RealmConfiguration defaultConfiguration;

    private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
    // Tables and values as they were at beginTransaction; null outside a write transaction.
    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> savedTables;
    private Map<RealmObject, RealmObject> savedValues;
    private int openCount;
    // Counts changes, so that RealmResults know when to run their query again.
    long version;

    private Realm() {
    }

    /** A new Application context drops every store and resets the default configuration. */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (initContext == null || initContext.get() != app) {
            FILES.clear();
            initContext = new WeakReference<>(app);
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    static synchronized boolean isInitialized() {
        return initContext != null;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        }
        Realm realm = FILES.get(defaultConfiguration.fileName);
        if (realm == null) {
            realm = new Realm();
            FILES.put(defaultConfiguration.fileName, realm);
            if (defaultConfiguration.initialData != null) {
                realm.executeTransaction(defaultConfiguration.initialData);
            }
        }
        realm.openCount++;
        return realm;
    }

    /** Releases one getDefaultInstance(). Closing the last one rolls back an unfinished write. */
    public void close() {
        if (openCount > 0 && --openCount == 0 && isInTransaction()) {
            cancelTransaction();
        }
    }

    public boolean isInTransaction() {
        return savedValues != null;
    }

    public void beginTransaction() {
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        savedTables = new HashMap<>();
        savedValues = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : tables.entrySet()) {
            savedTables.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
            for (RealmObject object : table.getValue().values()) {
                savedValues.put(object, copy(object));
            }
        }
    }

    public void commitTransaction() {
        checkInTransaction();
        savedTables = null;
        savedValues = null;
        version++;
    }

    /** Puts back the tables and every stored object's values; objects added since become invalid. */
    public void cancelTransaction() {
        checkInTransaction();
        for (LinkedHashMap<Object, RealmObject> table : tables.values()) {
            for (RealmObject object : table.values()) {
                object.deleted = true;
            }
        }
        for (Map.Entry<RealmObject, RealmObject> saved : savedValues.entrySet()) {
            copyValues(saved.getValue(), saved.getKey());
            saved.getKey().deleted = false;
        }
        tables.clear();
        tables.putAll(savedTables);
        savedTables = null;
        savedValues = null;
        version++;
    }

    /** Commits when transaction returns, cancels and rethrows when it throws. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        if (isInTransaction()) {
            commitTransaction();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Inserts a copy, or updates the stored object with the same primary key; returns the stored one. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm");
        }
        checkInTransaction();
        if (object.realm == this && !object.deleted) {
            return object;
        }
        Schema schema = schema(object.getClass());
        if (schema.key == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no @PrimaryKey");
        }
        LinkedHashMap<Object, RealmObject> table = tables.get(object.getClass());
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(object.getClass(), table);
        }
        Object key = get(schema.key, object);
        RealmObject stored = table.get(key);
        if (stored == null) {
            stored = newInstance(object.getClass());
            stored.realm = this;
            table.put(key, stored);
        }
        copyValues(object, stored);
        version++;
        return (E) stored;
    }

    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        if (!realmObject.isManaged() || !realmObject.isValid()) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm");
        }
        return copy(realmObject);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    /** Deletes every stored object of the class. */
    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        LinkedHashMap<Object, RealmObject> table = tables.remove(clazz);
        if (table != null) {
            for (RealmObject object : table.values()) {
                object.deleted = true;
            }
        }
        version++;
    }

    void remove(RealmObject object) {
        checkInTransaction();
        LinkedHashMap<Object, RealmObject> table = tables.get(object.getClass());
        if (table != null) {
            for (Iterator<RealmObject> it = table.values().iterator(); it.hasNext(); ) {
                if (it.next() == object) {
                    it.remove();
                }
            }
        }
        object.deleted = true;
        version++;
    }

    Collection<RealmObject> rows(Class<?> clazz) {
        LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
        return table == null ? Collections.<RealmObject>emptyList() : table.values();
    }

    private void checkInTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Cannot modify Realm data outside of a write transaction");
        }
    }

    /** The stored field of that name, from the class or its superclasses below RealmObject. */
    static Field field(Class<?> clazz, String name) {
        for (Field field : schema(clazz).fields) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' is not stored in " + clazz.getSimpleName());
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized Schema schema(Class<?> clazz) {
        Schema schema = SCHEMAS.get(clazz);
        if (schema == null) {
            schema = new Schema();
            for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    schema.fields.add(field);
                    if (field.isAnnotationPresent(PrimaryKey.class)) {
                        schema.key = field;
                    }
                }
            }
            SCHEMAS.put(clazz, schema);
        }
        return schema;
    }

    private static RealmObject newInstance(Class<?> clazz) {
        Schema schema = schema(clazz);
        try {
            if (schema.constructor == null) {
                schema.constructor = clazz.getDeclaredConstructor();
                schema.constructor.setAccessible(true);
            }
            return (RealmObject) schema.constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a constructor without arguments", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copy(E from) {
        E to = (E) newInstance(from.getClass());
        copyValues(from, to);
        return to;
    }

    private static void copyValues(RealmObject from, RealmObject to) {
        try {
            for (Field field : schema(from.getClass()).fields) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
