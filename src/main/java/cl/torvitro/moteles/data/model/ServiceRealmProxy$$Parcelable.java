/*
 * Wraps a ServiceRealmProxy and reuses the Service wrapper's parcel logic unchanged.
 */
package cl.torvitro.moteles.data.model;

public class ServiceRealmProxy$$Parcelable extends Service$$Parcelable {

    public ServiceRealmProxy$$Parcelable(cl.torvitro.moteles.data.model.ServiceRealmProxy service) {
        super(service);
    }
}
