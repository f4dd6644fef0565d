/*
 * Links a tag and a platform string to a motel number as a Realm object, with one stored row per
 * integer id.
 */
package cl.torvitro.moteles.objeto;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class MotelTag extends RealmObject implements Serializable {

    /**
     * Indexed primary key: each stored tag needs its own id, while motel and tag values may repeat
     * across rows.
     */
    @Index
    @PrimaryKey
    private int id;
    private int motel;
    private String tag;
    private String platform;

    public MotelTag() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMotel() {
        return motel;
    }

    public void setMotel(int motel) {
        this.motel = motel;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }


}
