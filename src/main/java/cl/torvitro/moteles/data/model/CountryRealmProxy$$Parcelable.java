/*
 * Wraps a CountryRealmProxy and reuses the Country wrapper's parcel logic unchanged.
 */
package cl.torvitro.moteles.data.model;

public class CountryRealmProxy$$Parcelable extends Country$$Parcelable {

    public CountryRealmProxy$$Parcelable(cl.torvitro.moteles.data.model.CountryRealmProxy country) {
        super(country);
    }
}
