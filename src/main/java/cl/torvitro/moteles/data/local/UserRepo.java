/*
 * Data access for the stored user record, with save, delete, clear-all and detach to a standalone
 * copy.
 */
package cl.torvitro.moteles.data.local;

import cl.torvitro.moteles.data.model.User;

public interface UserRepo {

    User getUser(boolean detach);

    void save(final User user);

    void delete(final User user);

    void deleteAll();

    User detach(User user);
}
