package com.quanerex.android.ui.font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

/**
 * TypefaceHelper's setter unless another is attached: loads the Font's resource with
 * ResourcesCompat (cached there) and leaves the view or paint as it is when it cannot be loaded.
 *
 * @deprecated
 */
@Deprecated
public class DefaultTypefaceSetter implements TypefaceHelper.TypefaceSetter {

    @Override
    public <T extends TextView> void setTypeface(T view, Font fontAttribute) {
        Typeface typeface = getTypeface(view.getContext(), fontAttribute);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    @Override
    public void setTypeface(Context context, Paint paint, Font fontAttribute) {
        Typeface typeface = getTypeface(context, fontAttribute);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }

    /**
     * @return null when there is no such font.
     */
    @Override
    public Typeface getTypeface(Context context, Font fontAttribute) {
        try {
            return ResourcesCompat.getFont(context, fontAttribute.getResId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
