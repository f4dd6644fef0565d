/*
 * Data access for stored motels by id or active flag, with detach asking for copies separate from
 * the store.
 */
package cl.torvitro.moteles.data.local;

import cl.torvitro.moteles.objeto.Motel;

import java.util.List;

public interface MotelRepo {

    List<Motel> getMotels(boolean detach);
    Motel getMotel(int motel_id, boolean detach);
    Motel getMotel(boolean active, boolean detach);

    void save(final Motel motel);

    void delete(final Motel motel);

    Motel detach(Motel motel);
}
