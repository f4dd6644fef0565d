/*
 * Stand-in for Realm's (io.realm) @Ignore. Realm's native library is built for Android only and no
 * served package replaces it, so this project keeps its own in-memory Realm.
 * Marks a field that is not stored: copies into and out of the store leave it unset, and
 * queries cannot name it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
