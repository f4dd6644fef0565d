/*
 * Data access for the links between rooms and services, queried by room id or service id, with
 * save, delete, detach and removal of every link.
 */
package cl.torvitro.moteles.data.local;

import cl.torvitro.moteles.data.model.RoomService;

import java.util.List;

public interface RoomServiceRepo {

    List<RoomService> getRoomServiceByRoom(int id, boolean detach);

    List<RoomService> getRoomServiceByService(int id, boolean detach);

    void save(final RoomService roomService);

    void delete(final RoomService roomService);

    RoomService detach(RoomService roomService);

    void deleteAll();
}
