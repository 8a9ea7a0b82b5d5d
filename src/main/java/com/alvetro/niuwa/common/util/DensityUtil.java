package com.alvetro.niuwa.common.util;

import android.util.DisplayMetrics;

import com.alvetro.niuwa.AppContext;

/**
 * dp, px and sp conversions against the application's display metrics. The dp names all give the
 * same rounded pixel size.
 */
public class DensityUtil {

    private static DisplayMetrics getMetrics() {
        return AppContext.getContext().getResources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        float px = dp * getMetrics().density;
        return (int) (px >= 0 ? px + 0.5f : px - 0.5f);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int toPx(float dp) {
        return dpToPx(dp);
    }

    public static int pxToSp(float px) {
        return (int) (px / getMetrics().scaledDensity + 0.5f);
    }
}
