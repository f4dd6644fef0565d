/*
 * Empty Country subclass that adds no fields or behaviour.
 */
package cl.torvitro.moteles.data.model;

class CountryRealmProxy extends Country {
}
