/*
 * Describes one offer as a Realm object keyed by Code, holding title, description, type, start and
 * finish as strings and the motel as an int.
 */
package cl.torvitro.moteles.objeto;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class Offers extends RealmObject implements Serializable {


    /**
     * Primary key: only one stored Offers row can exist per Code value.
     */
    @PrimaryKey
    private int Code;
    private String Title;
    private int Motel;
    private String Description;
    /**
     * Start and Finish are plain strings, so nothing here parses, checks or orders them as dates.
     */
    private String Finish;
    private String Type;
    private String Start;

    public Offers() {
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        // The field names are capitalized, so the lowercase parameter does not shadow them and no
        // this prefix is needed.
        Code = code;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getMotel() {
        return Motel;
    }

    public void setMotel(int motel) {
        Motel = motel;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getFinish() {
        return Finish;
    }

    public void setFinish(String finish) {
        Finish = finish;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getStart() {
        return Start;
    }

    public void setStart(String start) {
        Start = start;
    }
}
