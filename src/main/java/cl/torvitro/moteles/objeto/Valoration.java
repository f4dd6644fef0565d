/*
 * Mutable holder of four values (two ints, a double and a string), each read and written through a
 * plain getter and setter with no validation; unset fields keep Java's defaults of zero and null.
 */
package cl.torvitro.moteles.objeto;

public class Valoration {


    private int code;
    private int comments;
    private double rating;
    private String valorationUpdated;

    public int getCode() {
        return code;
    }

    public int getComments() {
        return comments;
    }

    public double getRating() {
        return rating;
    }

    public String getValorationUpdated() {
        return valorationUpdated;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setValorationUpdated(String valorationUpdated) {
        this.valorationUpdated = valorationUpdated;
    }
}
