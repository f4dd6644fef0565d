/*
 * Serializable filter record stored in Realm, keyed by Id and holding a code, a type, a name and
 * an int lower and upper bound. Its accessors route through realmGet$/realmSet$ methods, so a
 * Realm proxy can supply stored values. compareTo orders filters by name, and a motel list is
 * carried on the instance only, never persisted.
 */
package cl.torvitro.moteles.objeto;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.cl_torvitro_moteles_objeto_FiltroRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.util.ArrayList;

public class Filtro extends RealmObject implements Serializable, Comparable,
        cl_torvitro_moteles_objeto_FiltroRealmProxyInterface {
    /**
     * Realm primary key, unique among stored Filtro objects and separate from Code.
     */
    @PrimaryKey
    private int Id;

    private int Code;
    private String Type;
    private String Name;
    /**
     * Lower and Upper are plain ints; nothing here checks that Lower is not greater than Upper.
     */
    private int Lower;
    private int Upper;

    @Ignore
    private ArrayList<Motel> moteles; // not persisted
    /**
     * Constructor obligatorio de esta clase por estar dentro de una BD REALM
     */
    public Filtro(){
        // Only a Realm proxy instance enters this branch, to receive its Realm context; a plain
        // new Filtro skips it.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getId() {
        return this.realmGet$Id();
    }

    public void setId(int valor) {
        this.realmSet$Id(valor);
    }

    public int getCode() {
        return this.realmGet$Code();
    }

    public void setCode(int valor) {
        this.realmSet$Code(valor);
    }

    public String getType() {
        return this.realmGet$Type();
    }

    public void setType(String valor) {
        this.realmSet$Type(valor);
    }

    public String getName() {
        return this.realmGet$Name();
    }

    public void setName(String valor) {
        this.realmSet$Name(valor);
    }

    public int getLower() {
        return this.realmGet$Lower();
    }

    public void setLower(int valor) {
        this.realmSet$Lower(valor);
    }

    public int getUpper() {
        return this.realmGet$Upper();
    }

    public void setUpper(int valor) {
        this.realmSet$Upper(valor);
    }

    /**
     * Ascending, case-sensitive order by name using String.compareTo: "B" sorts before "a" because
     * 66 is less than 97. A non-Filtro argument throws ClassCastException, and a null name on
     * either side throws NullPointerException.
     */
    @Override
    public int compareTo(Object o) {
        String compareage=((Filtro)o).getName();
        /* For Ascending order*/
        return this.getName().compareTo(compareage);
    }

    /**
     * Returns the stored list reference itself, so the caller's changes modify the list this
     * Filtro holds.
     */
    @SuppressWarnings("unused")
    public ArrayList<Motel> getMoteles() {
        return moteles;
    }


    /**
     * In this class the realm getters return fields directly; a proxy subclass overrides them to
     * read stored values.
     */
    @Override
    public int realmGet$Code() {
        return Code;
    }

    @Override
    public int realmGet$Id() {
        return Id;
    }

    @Override
    public int realmGet$Lower() {
        return Lower;
    }

    @Override
    public String realmGet$Name() {
        return Name;
    }

    @Override
    public String realmGet$Type() {
        return Type;
    }

    @Override
    public int realmGet$Upper() {
        return Upper;
    }

    @Override
    public void realmSet$Code(int valor) {
        Code = valor;
    }

    @Override
    public void realmSet$Id(int valor) {
        Id = valor;
    }

    @Override
    public void realmSet$Lower(int valor) {
        Lower = valor;
    }

    @Override
    public void realmSet$Name(String valor) {
        Name = valor;
    }

    @Override
    public void realmSet$Type(String valor) {
        Type = valor;
    }

    @Override
    public void realmSet$Upper(int valor) {
        Upper = valor;
    }

    /**
     * Keeps the caller's list reference without copying it.
     */
    @SuppressWarnings("unused")
    public void setMoteles(ArrayList<Motel> moteles) {
        this.moteles = moteles;
    }
}
