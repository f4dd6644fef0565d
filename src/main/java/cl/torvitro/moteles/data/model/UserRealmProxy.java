/*
 * Package-private subclass of User that adds no fields or behaviour.
 */
package cl.torvitro.moteles.data.model;

 class UserRealmProxy
    extends cl.torvitro.moteles.data.model.User {

}
