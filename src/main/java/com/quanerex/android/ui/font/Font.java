package com.quanerex.android.ui.font;

import androidx.annotation.FontRes;

/**
 * Names a font of the app's res/font folder, for TypefaceHelper.
 *
 * @deprecated
 */
@Deprecated
public final class Font {

    @FontRes
    private final int resId;

    public Font(@FontRes int resId) {
        this.resId = resId;
    }

    @FontRes
    public int getResId() {
        return resId;
    }
}
