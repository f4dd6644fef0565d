/*
 * Empty RoomService subclass that adds no fields or behaviour.
 */
package cl.torvitro.moteles.data.model;

class RoomServiceRealmProxy extends RoomService {
}
