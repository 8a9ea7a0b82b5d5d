/*
 * Builds layout parameters, screen measurements and GradientDrawable backgrounds, and classifies
 * the device as a phone by its smallest width in dp. makeBlueTintGradient, makeStoryPageGradient
 * and setRadialGradient all delegate to makeRadialGradient, and setRadialGradient applies the
 * result through CompatibilityHelper. isPhone measures once and caches the width in the shared
 * static sSmallestWidth, so every later call reuses the first activity's metrics.
 */
package com.alvetro.niuwa.module.story.helpers;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.widget.GridView;
import android.widget.RelativeLayout;

import org.jetbrains.annotations.NotNull;

public class LayoutHelper {

    /**
     * Smallest width of the display, which is width/height smaller and so-on.
     * Widths here are measured in dp (density-independent pixels).
     * Negative until it has been computed.
     */
    public static float sSmallestWidth = -1;

    public static RelativeLayout.LayoutParams fillRelativeLayout() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    public static Point getScreenSize(@NotNull Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static GradientDrawable makeBlueTintGradient(float width, float height,
                                                        float progress) {
        // Radius is the mean of the two sides: a 400 by 800 view gives 600.
        float radius = (width + height) / 2.0f;
        // progress times 166 becomes the alpha byte by multiplying by 0x1000000, a shift of 24
        // bits; progress 1.0 gives 0xA657507A, while 0 gives a fully transparent color. Above
        // about 0.77 the alpha passes 127 and the int turns negative, which is still the intended
        // ARGB bit pattern.
        int centerColor = ((int) (166 * progress)) * 0x1000000 + 0x57507A;
        int outerColor = ((int) (166 * progress)) * 0x1000000 + 0x20164D;
        return makeRadialGradient(radius, centerColor, outerColor, 0.5f, 0.45f);
    }

    public static GradientDrawable makeStoryPageGradient(float width, float height) {
        float radius = Math.max(width, height);
        int centerColor = 0xFFFFFFFF;
        int outerColor = 0xFFD3ECEA;
        return makeRadialGradient(radius, centerColor, outerColor, 0.55f, 0.5f);
    }

    public static GradientDrawable makeRadialGradient(float radius,
                                                      int centerColor,
                                                      int outerColor,
                                                      float x,
                                                      float y) {
        // For a radial gradient only the color order matters: the first color sits at the center
        // and the last at the radius.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable
                .Orientation.TL_BR, new int[] {centerColor, outerColor});
        gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradient.setGradientRadius(radius);
        // Center coordinates are fractions of the drawable's bounds, so 0.5 and 0.5 is the middle.
        gradient.setGradientCenter(x, y);
        return gradient;
    }

    public static GradientDrawable makeLinearGradient(int color, boolean upsideDown) {
        // 0xFFFFFF has zero alpha, so the gradient fades from the given color to fully
        // transparent; upsideDown starts the color at the bottom.
        GradientDrawable gradient = new GradientDrawable(upsideDown ?
                GradientDrawable.Orientation.BOTTOM_TOP : GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {color, 0xFFFFFF});
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return gradient;
    }

    public static void setRadialGradient(GridView view, int middleColor, int outerColor) {
        // A view that has not been laid out yet reports width and height 0, which gives a zero
        // radius.
        float radius = Math.max(view.getWidth(), view.getHeight());
        CompatibilityHelper.setBackground(view, makeRadialGradient(
                radius,
                middleColor,
                outerColor,
                0.5f,
                0.5f));
    }

    public static boolean isPhone(Activity activity) {
        // A negative value means not yet measured; after the first call the cached width is reused
        // whatever activity is passed.
        if (sSmallestWidth < 0) {
            // the objective of these lines is to get the smallest width of the device
            // in dp.
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            float density = metrics.density;
            // Example: 1080 by 1920 pixels at density 3.0 gives 360 by 640 dp, so the smallest
            // width is 360 and the device counts as a phone; 600 dp or more does not.
            float dpWidth = width / density;
            float dpHeight = height / density;
            sSmallestWidth = Math.min(dpWidth, dpHeight);
        }

        return sSmallestWidth < 600f;
    }
}
