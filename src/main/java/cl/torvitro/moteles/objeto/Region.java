/*
 * Stores a region as a Realm record keyed by code, with a name, coordinates, a count and a
 * distance that callers fill in through the full constructor or the setters.
 */
package cl.torvitro.moteles.objeto;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Region extends RealmObject implements Serializable {

    @PrimaryKey
    private int code;
    private String name;
    // Latitude, longitude and distance are boxed, so they can be null when unset, unlike the int
    // code and count, which default to 0.
    private Double latitud;
    private Double longitud;
    private int count;
    private Float distance;

    // Realm requires this public no-argument constructor to build instances when reading from the
    // database.
    public Region() {
    }

    public Region(int code, String name, Double latitud, Double longitud, int count, Float distance) {
        this.code = code;
        this.name = name;
        this.latitud = latitud;
        this.longitud = longitud;
        this.count = count;
        this.distance = distance;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getLongitud() {
        return longitud;
    }

    public void setLongitud(Double longitud) {
        this.longitud = longitud;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Double getLatitud() {
        return latitud;
    }

    public void setLatitud(Double latitud) {
        this.latitud = latitud;
    }
}
