package com.quanerex.android.ui.font;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

/**
 * Helper to expose the typeface functionality through a replaceable {@link TypefaceSetter}.
 *
 * @deprecated
 */
@Deprecated
public final class TypefaceHelper {

    /**
     * Every static method delegates here, so a setter stored by attachTypefaceSetter replaces this
     * default for all later calls in the process.
     */
    private static TypefaceSetter typefaceSetter = new DefaultTypefaceSetter();

    /**
     * Static-only entry point; never instantiated.
     */
    private TypefaceHelper() {
    }

    /**
     * Sets the Typeface on TextView.
     *
     * @param view          the TextView.
     * @param fontAttribute the Font to be used.
     * @deprecated
     */
    @Deprecated
    public static <T extends TextView> void setTypeface(T view, Font fontAttribute) {
        typefaceSetter.setTypeface(view, fontAttribute);
    }

    /**
     * Sets the Typeface on Paint.
     *
     * @param context       the context.
     * @param paint         the paint on where the typeface is set.
     * @param fontAttribute the font to be used.
     * @deprecated
     */
    @Deprecated
    public static void setTypeface(Context context, Paint paint, Font fontAttribute) {
        typefaceSetter.setTypeface(context, paint, fontAttribute);
    }

    /**
     * Retrieve the typeface font using a callback.
     *
     * @param context       the context.
     * @param fontAttribute the typeface to be used.
     * @param fontCallback  the callback.
     * @deprecated
     */
    @Deprecated
    public static void getTypeface(Context context, Font fontAttribute, ResourcesCompat.FontCallback fontCallback) {
        Typeface typeface = getFontTypeface(context, fontAttribute);
        // The callback runs synchronously before this method returns. A null typeface from the
        // attached setter is reported as failure with fixed reason code 1 and never reaches
        // onFontRetrieved.
        if (typeface == null) {
            fontCallback.onFontRetrievalFailed(1);
        } else {
            fontCallback.onFontRetrieved(typeface);
        }
    }

    /**
     * Retrieve the typeface not async.
     *
     * @param context       the context.
     * @param fontAttribute the font to be used.
     * @return the typeface of the given fontAttribute.
     * @deprecated
     */
    @Deprecated
    public static Typeface getFontTypeface(Context context, Font fontAttribute) {
        // May return null; getTypeface above treats that as a retrieval failure.
        return typefaceSetter.getTypeface(context, fontAttribute);
    }

    /**
     * Sets the TypefaceSetter
     *
     * @param typefaceSetter the setter
     * @deprecated
     */
    @Deprecated
    public static void attachTypefaceSetter(TypefaceSetter typefaceSetter) {
        // No null check: storing null makes every later call throw NullPointerException.
        TypefaceHelper.typefaceSetter = typefaceSetter;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public interface TypefaceSetter {

        <T extends TextView> void setTypeface(T view, Font fontAttribute);

        void setTypeface(Context context, Paint paint, Font fontAttribute);

        Typeface getTypeface(Context context, Font fontAttribute);
    }
}
