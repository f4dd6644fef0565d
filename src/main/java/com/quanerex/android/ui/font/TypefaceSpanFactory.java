package com.quanerex.android.ui.font;

import android.graphics.Typeface;
import android.os.Build;
import android.text.style.TypefaceSpan;

/**
 * TypefaceSpanFactory. Creates a TypefaceSpan to bundle with a text
 */

public class TypefaceSpanFactory {

    /**
     * Creates a TypefaceSpan from a given Typeface
     *
     * @param typeface the typeface to wrap in the span
     * @return TypefaceSpan
     */
    public TypefaceSpan create(Typeface typeface) {
        //Typeface wrapper in a runtime check.
        if (Build.VERSION.SDK_INT >= 28 /*Build.VERSION_CODES.P*/) {
            // The TypefaceSpan(Typeface) constructor exists only from API 28.
            return new TypefaceSpan(typeface);
        } else {
            // Older versions fall back to the compat subclass, so callers get a TypefaceSpan on
            // every API level.
            return new TypefaceSpanCompat(typeface);
        }
    }
}
