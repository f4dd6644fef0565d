/*
 * Stand-in for Realm's (io.realm) @PrimaryKey. Realm's native library is built for Android only and no
 * served package replaces it, so this project keeps its own in-memory Realm.
 * Marks the key field: copyToRealmOrUpdate finds the stored object to update by it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
