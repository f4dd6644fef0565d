package cl.torvitro.moteles.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cl.torvitro.moteles.data.local.RealmCountryRepo;
import cl.torvitro.moteles.data.local.RealmUserRepo;
import cl.torvitro.moteles.data.model.Country;
import cl.torvitro.moteles.data.model.User;
import io.realm.Realm;

/** RealmCountryRepo and RealmUserRepo over the app's Realm. */
public class RealmReposTest extends DataTest {

    @Test
    public void countryRepoFindsSavesDetachesAndDeletes() {
        Realm realm = chile();
        RealmCountryRepo repo = new RealmCountryRepo(realm);
        Country chile = repo.getCountry(true, false);
        assertEquals(2, chile.getCode());
        assertTrue(chile.isManaged());
        assertNull(repo.getCountry(3, true));

        Country colombia = repo.getCountry(1, true);
        assertFalse(colombia.isManaged());
        colombia.setActive(true);
        assertFalse(repo.getCountry(1, false).isActive());
        repo.save(colombia);
        assertTrue(repo.getCountry(1, false).isActive());
        assertEquals(2, repo.getCountries(false).size());

        Country detached = repo.detach(chile);
        assertFalse(detached.isManaged());
        repo.delete(chile);
        assertFalse(chile.isValid());
        repo.delete(chile);
        assertEquals(1, repo.getCountries(true).size());
        assertEquals("Chile", detached.getName());
    }

    @Test
    public void userRepoKeepsTheSignedInUser() {
        RealmUserRepo repo = new RealmUserRepo(chile());
        assertNull(repo.getUser(true));
        repo.save(user(7, "Ana"));
        User stored = repo.getUser(false);
        assertTrue(stored.isManaged());
        repo.save(user(7, "Eva"));
        assertEquals("Eva", stored.getName());
        User copy = repo.getUser(true);
        assertFalse(copy.isManaged());
        assertFalse(repo.detach(stored).isManaged());

        repo.deleteAll();
        assertNull(repo.getUser(false));
        assertFalse(stored.isValid());
        assertEquals("Eva", copy.getName());
        repo.save(copy);
        repo.delete(repo.getUser(false));
        assertNull(repo.getUser(true));
    }

    private static User user(int id, String name) {
        User user = new User();
        user.setId(id);
        user.setName(name);
        return user;
    }
}
