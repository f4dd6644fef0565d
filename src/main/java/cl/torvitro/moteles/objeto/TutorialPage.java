/*
 * Holds the title, subtitle and background Drawable of one tutorial page; the constructor sets all
 * three, and the getters only read them back because nothing else changes them.
 */
package cl.torvitro.moteles.objeto;

import android.graphics.drawable.Drawable;

/**
 * One page of the first-run tutorial: title, subtitle and background picture.
 */
public class TutorialPage {

    private String title;
    private String subtitle;
    private Drawable image;

    public TutorialPage(String title, String subtitle, Drawable image) {
        this.title = title;
        this.subtitle = subtitle;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Drawable getImage() {
        return image;
    }
}
