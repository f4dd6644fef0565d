/*
 * Empty MotelService subclass that adds no fields or behaviour.
 */
package cl.torvitro.moteles.data.model;

class MotelServiceRealmProxy extends MotelService {
}
