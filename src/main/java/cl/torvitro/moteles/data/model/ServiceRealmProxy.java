/*
 * Empty Service subclass that adds no fields or behaviour.
 */
package cl.torvitro.moteles.data.model;

class ServiceRealmProxy extends Service {
}
