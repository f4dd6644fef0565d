package cl.torvitro.moteles.objeto;

import java.io.Serializable;

/**
 * One entry of get_changes.php: the name of a server table and the date it last changed. It is
 * Serializable because BookingService hands lists of it to the activities inside a Bundle.
 */
public class Change implements Serializable {

    private String table;
    private String date;

    public Change() {
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    /**
     * Compared as text with the stored date, so the server's format must stay the same.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
