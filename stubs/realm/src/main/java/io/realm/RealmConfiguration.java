/*
 * Stand-in for Realm's (io.realm) RealmConfiguration. Realm's native library is built for Android
 * only and no served package does its work, so this project keeps its own in-memory Realm (see
 * Realm). A configuration names the Realm file whose store it opens and the initial data written
 * when that store is created. Stores start empty in each process, so there is never an older file
 * to migrate: schemaVersion and deleteRealmIfMigrationNeeded change nothing; nor does
 * allowWritesOnUiThread, as the stand-in makes no thread checks.
 */
package io.realm;

public class RealmConfiguration {

    // The builder has no name(): every configuration opens Realm's default file.
    final String fileName = "default.realm";
    final Realm.Transaction initialData;

    private RealmConfiguration(Builder builder) {
        initialData = builder.initialData;
    }

    public static class Builder {

        private Realm.Transaction initialData;

        public Builder() {
            if (!Realm.isInitialized()) {
                throw new IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration");
            }
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 or higher");
            }
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allowWritesOnUiThread) {
            return this;
        }

        public Builder initialData(Realm.Transaction transaction) {
            initialData = transaction;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
