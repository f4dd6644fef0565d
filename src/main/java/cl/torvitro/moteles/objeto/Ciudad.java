/*
 * Serializable city record stored in Realm, keyed by an int code and holding a region number, a
 * name, boxed latitude and longitude, and a count. The public accessors go through
 * realmGet$/realmSet$ methods, so a Realm proxy can supply stored values while a plain instance
 * uses its own fields.
 */
package cl.torvitro.moteles.objeto;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.cl_torvitro_moteles_objeto_CiudadRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class Ciudad extends RealmObject implements Serializable,
        cl_torvitro_moteles_objeto_CiudadRealmProxyInterface {
    /**
     * Realm primary key: no two stored Ciudad objects can share a code.
     */
    @PrimaryKey
    private int code;

    private int region;
    private String name;
    /**
     * Coordinates are boxed Doubles, so they can be null; a caller that unboxes a null getter
     * result into a double gets a NullPointerException.
     */
    private Double latitud;
    private Double longitud;
    /**
     * The count is an int that defaults to 0 and is only ever assigned, never computed, in this
     * class.
     */
    private int count;

    /**
     * Constructor obligatorio de esta clase por estar dentro de una BD REALM
     */
    public Ciudad(){
        // Only a Realm proxy instance takes this branch to receive its Realm context, while a
        // plain new Ciudad skips it.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    // Getters and Setters
    public int getRegion(){
        return this.realmGet$region();
    }

    public void setRegion(int valor){
        this.realmSet$region(valor);
    }


    public int getCode(){
        return this.realmGet$code();
    }

    public void setCode(int valor){
        this.realmSet$code(valor);
    }

    public String getName(){
        return this.realmGet$name();
    }

    public void setName(String valor){
        this.realmSet$name(valor);
    }

    /**
     * Returns the boxed value unchanged, null included.
     */
    public Double getLatitud(){
        return this.realmGet$latitud();
    }

    public void setLatitud(Double valor){
        this.realmSet$latitud(valor);
    }

    public Double getLongitud(){
        return this.realmGet$longitud();
    }

    public void setLongitud(Double valor){
        this.realmSet$longitud(valor);
    }

    public int getCount(){
        return this.realmGet$count();
    }

    public void setCount(int valor){
        this.realmSet$count(valor);
    }


    @Override
    public int realmGet$code() {
        return code;
    }

    @Override
    public int realmGet$count() {
        return count;
    }

    @Override
    public Double realmGet$latitud() {
        return latitud;
    }

    @Override
    public Double realmGet$longitud() {
        return longitud;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$region() {
        return region;
    }

    /**
     * As with every realm setter here, the assignment is unchecked, so any code, count or null
     * coordinate is stored as given.
     */
    @Override
    public void realmSet$code(int code) {
        this.code = code;
    }

    @Override
    public void realmSet$count(int count) {
        this.count = count;
    }

    @Override
    public void realmSet$latitud(Double latitud) {
        this.latitud = latitud;
    }

    @Override
    public void realmSet$longitud(Double longitud) {
        this.longitud = longitud;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$region(int region) {
        this.region = region;
    }
}
