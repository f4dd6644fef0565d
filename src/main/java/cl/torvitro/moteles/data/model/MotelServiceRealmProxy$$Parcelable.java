/*
 * Wraps a MotelServiceRealmProxy and reuses the MotelService wrapper's parcel writing and reading
 * unchanged.
 */
package cl.torvitro.moteles.data.model;

public class MotelServiceRealmProxy$$Parcelable extends MotelService$$Parcelable {

    public MotelServiceRealmProxy$$Parcelable(cl.torvitro.moteles.data.model.MotelServiceRealmProxy motelService) {
        super(motelService);
    }
}
