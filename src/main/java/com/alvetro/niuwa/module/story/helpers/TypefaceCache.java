/*
 * Lazily loads the Roboto Black font from assets once and reuses it.
 */
package com.alvetro.niuwa.module.story.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceCache {

    private static Typeface sRobotoBlack;

    public static Typeface getRobotoBlack(Context context) {
        // Only the first caller's context is used to read the asset.
        if (sRobotoBlack == null) {
            sRobotoBlack = Typeface.createFromAsset(context.getAssets(), "Roboto-Black.ttf");
        }

        return sRobotoBlack;
    }
}
