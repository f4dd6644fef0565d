/*
 * Plain Serializable review record with three strings (added, title, review text) and three ints
 * (rating, code, motel), each exposed by a direct getter and setter.
 */
package cl.torvitro.moteles.objeto;

import java.io.Serializable;

public class Comment implements Serializable {
    private String Added;
    private String Title;
    private String Review;

    /**
     * No range is enforced, so any int is stored as the rating.
     */
    private int Rating;
    private int Code;
    private int Motel;

    public String getAdded() {
        return Added;
    }

    public void setAdded(String valor) {
        this.Added = valor;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int valor) {
        this.Code = valor;
    }

    public int getMotel() {
        return Motel;
    }

    public void setMotel(int valor) {
        this.Motel = valor;
    }

    public int getRating() {
        return Rating;
    }

    public void setRating(int valor) {
        this.Rating = valor;
    }

    public String getReview() {
        return Review;
    }

    public void setReview(String valor) {
        this.Review = valor;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String valor) {
        this.Title = valor;
    }
}
