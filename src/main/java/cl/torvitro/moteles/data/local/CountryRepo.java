/*
 * Data access for stored countries, looked up by code or active flag; detach asks for copies
 * independent of the store rather than live records.
 */
package cl.torvitro.moteles.data.local;

import cl.torvitro.moteles.data.model.Country;

import java.util.List;

public interface CountryRepo {
    List<Country> getCountries(boolean detach);

    Country getCountry(int country_id, boolean detach);
    Country getCountry(boolean active, boolean detach);

    void save(final Country country);

    void delete(final Country country);

    Country detach(Country country);
}
