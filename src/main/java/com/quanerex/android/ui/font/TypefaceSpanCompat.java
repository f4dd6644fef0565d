package com.quanerex.android.ui.font;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that carries a Typeface object, for API levels before 28 (where TypefaceSpan
 * takes only a family name). The style the text already asks for (bold, italic) is faked when the
 * typeface lacks it.
 */
public class TypefaceSpanCompat extends TypefaceSpan {

    private final Typeface typeface;

    public TypefaceSpanCompat(Typeface typeface) {
        super("sans-serif");
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        Typeface old = paint.getTypeface();
        int wanted = old == null ? Typeface.NORMAL : old.getStyle();
        int missing = wanted & ~typeface.getStyle();
        if ((missing & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((missing & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
