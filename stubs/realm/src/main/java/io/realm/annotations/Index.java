/*
 * Stand-in for Realm's (io.realm) @Index. Realm's native library is built for Android only and no
 * served package replaces it, so this project keeps its own in-memory Realm.
 * Marks a field Realm would index. The in-memory stand-in scans, so this changes nothing.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Index {
}
