/*
 * Implements country storage on one Realm instance supplied by the caller, which the repository
 * uses but never closes. Queries return live managed objects unless detach is true, in which case
 * copyFromRealm returns plain copies that outlive the Realm. Writes run inside executeTransaction.
 * Because Realm instances are confined to the thread that opened them, every method must be called
 * on that thread.
 */
package cl.torvitro.moteles.data.local;

import cl.torvitro.moteles.data.model.Country;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class RealmCountryRepo implements CountryRepo {

    private static final String TAG = RealmCountryRepo.class.getSimpleName();

    private final Realm realm;

    public RealmCountryRepo(Realm realm) {
        this.realm = realm;
    }

    @Override
    public List<Country> getCountries(boolean detach) {
        RealmResults<Country> countries = realm.where(Country.class)
                .findAll();

        // Without detach the live RealmResults is returned, which stays valid only while the Realm
        // is open and reflects later writes.
        if (detach)
            return realm.copyFromRealm(countries);

        return countries;
    }

    @Override
    public Country getCountry(int country_id, boolean detach) {
        // The int parameter is matched against the "code" field; findFirst yields null when
        // nothing matches, so the copy is skipped for null.
        Country country = realm.where(Country.class)
                .equalTo("code", country_id)
                .findFirst();

        if (detach && country != null)
            country = realm.copyFromRealm(country);

        return country;
    }

    @Override
    public Country getCountry(boolean active, boolean detach) {
        // Returns only the first country whose active flag equals the argument; if several match,
        // which one comes first is not constrained here.
        Country country = realm.where(Country.class)
                .equalTo("active", active)
                .findFirst();

        if (detach && country != null)
            country = realm.copyFromRealm(country);

        return country;
    }

    @Override
    public void save(final Country country) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Inserts the country or, when an entry with the same primary key exists,
                // overwrites it with this object's fields.
                realm.copyToRealmOrUpdate(country);
            }
        });
    }

    @Override
    public void delete(final Country country) {
        // Objects already deleted or from a closed Realm are invalid and are skipped silently.
        if (country.isValid()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    country.deleteFromRealm();
                }
            });
        }
    }

    @Override
    public Country detach(Country country) {
        Country detachedMotel = country;
        // Unmanaged objects are already independent and are returned unchanged; only managed ones
        // are copied out.
        if (country.isManaged()) {
            detachedMotel = realm.copyFromRealm(country);
        }
        return detachedMotel;
    }

}
