/*
 * Lets a UserRealmProxy be parcelled by reusing the User wrapper's write and read.
 */
package cl.torvitro.moteles.data.model;

public class UserRealmProxy$$Parcelable
    extends cl.torvitro.moteles.data.model.User$$Parcelable {

    public UserRealmProxy$$Parcelable(cl.torvitro.moteles.data.model.UserRealmProxy user$$2) {
        super(user$$2);
    }

}
