/*
 * Stand-in for Realm's (io.realm) RealmQuery. Realm's native library is built for Android only and
 * no served package does its work, so this project keeps its own in-memory Realm (see Realm).
 * Conditions name the model's stored fields and must all match; and() only joins them. Each
 * equalTo adds its condition to this query and returns it. A field that is not stored, or whose
 * type differs from the value's, throws IllegalArgumentException, as in Realm.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value, String.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value, Integer.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value, Boolean.class);
    }

    public RealmQuery<E> and() {
        return this;
    }

    public long count() {
        return matches().size();
    }

    /** Live results: they run this query again after the Realm changes. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    /** The first match in insertion order (the stored object itself), or null. */
    public E findFirst() {
        for (RealmObject object : realm.rows(clazz)) {
            if (matches(object)) {
                return clazz.cast(object);
            }
        }
        return null;
    }

    List<E> matches() {
        List<E> found = new ArrayList<>();
        for (RealmObject object : realm.rows(clazz)) {
            if (matches(object)) {
                found.add(clazz.cast(object));
            }
        }
        return found;
    }

    private boolean matches(RealmObject object) {
        for (int i = 0; i < fields.size(); i++) {
            Object value = Realm.get(fields.get(i), object);
            if (value == null ? values.get(i) != null : !value.equals(values.get(i))) {
                return false;
            }
        }
        return true;
    }

    private RealmQuery<E> condition(String fieldName, Object value, Class<?> valueType) {
        Field field = Realm.field(clazz, fieldName);
        Class<?> type = field.getType() == int.class ? Integer.class
                : field.getType() == boolean.class ? Boolean.class : field.getType();
        if (type != valueType) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is a " + field.getType().getSimpleName()
                    + ", not a " + valueType.getSimpleName());
        }
        fields.add(field);
        values.add(value);
        return this;
    }
}
