/*
 * Ties a category string to a motel number as a Realm object, keyed on the category rather than on
 * code or motel.
 */
package cl.torvitro.moteles.objeto;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class MotelCategoria extends RealmObject implements Serializable {

    private int code;
    private int motel;
    /**
     * Primary key: Realm keeps at most one stored row per categoria value, so one category cannot
     * be stored twice.
     */
    @Index
    @PrimaryKey
    private String categoria;

    public MotelCategoria() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getMotel() {
        return motel;
    }

    public void setMotel(int motel) {
        this.motel = motel;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

}
