package cl.torvitro.moteles.data.local;

import cl.torvitro.moteles.data.model.User;

import io.realm.Realm;

/**
 * Realm storage of the signed-in user. Only one user is kept: sign-in flows call deleteAll()
 * before save().
 */
public class RealmUserRepo implements UserRepo {

    private final Realm realm;

    public RealmUserRepo(Realm realm) {
        this.realm = realm;
    }

    @Override
    public User getUser(boolean detach) {
        // The first stored user, or null when nobody is signed in.
        User user = realm.where(User.class)
                .findFirst();

        if (detach && user != null)
            user = realm.copyFromRealm(user);

        return user;
    }

    @Override
    public void save(final User user) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Inserts, or overwrites the user with the same id.
                realm.copyToRealmOrUpdate(user);
            }
        });
    }

    @Override
    public void delete(final User user) {
        // Skips objects that were already deleted or that belong to a closed Realm.
        if (user.isValid()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    user.deleteFromRealm();
                }
            });
        }
    }

    @Override
    public void deleteAll() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(User.class);
            }
        });
    }

    @Override
    public User detach(User user) {
        User detachedUser = user;
        if (user.isManaged()) {
            detachedUser = realm.copyFromRealm(user);
        }
        return detachedUser;
    }

}
