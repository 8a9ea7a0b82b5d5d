/*
 * Creates a Typeface from a font file in the app's assets on every call and keeps the latest one
 * in a static field.
 */
package com.alvetro.niuwa.common.util;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceLoader {
    private static Typeface typeface;

    public static Typeface loadTypeface(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Ping Hei Text.ttf");
        return typeface;
    }
}
