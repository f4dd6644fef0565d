/*
 * Data access for the links between motels and services, queried from either side, with save,
 * delete, detach and bulk removal of all links.
 */
package cl.torvitro.moteles.data.local;

import cl.torvitro.moteles.data.model.MotelService;

import java.util.List;

public interface MotelServiceRepo {

    List<MotelService> getMotelServiceByMotel(int id, boolean detach);

    List<MotelService> getMotelServiceByService(int id, boolean detach);

    void save(final MotelService motelService);

    void delete(final MotelService motelService);

    MotelService detach(MotelService motelService);

    void deleteAll();
}
