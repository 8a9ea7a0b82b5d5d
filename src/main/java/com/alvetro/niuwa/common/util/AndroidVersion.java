package com.alvetro.niuwa.common.util;

import android.os.Build;

/**
 * Checks of the running Android release.
 */
public class AndroidVersion {

    private static boolean atLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean isAtLeastFroyo() {
        return atLeast(Build.VERSION_CODES.FROYO);
    }

    public static boolean isFroyoOrLater() {
        return isAtLeastFroyo();
    }

    public static boolean isAtLeastGingerbread() {
        return atLeast(Build.VERSION_CODES.GINGERBREAD);
    }

    public static boolean isGingerbreadOrLater() {
        return isAtLeastGingerbread();
    }

    public static boolean hasJellyBean() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean isJellyBeanOrLater() {
        return hasJellyBean();
    }

    public static boolean hasJellyBeanMr2() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    public static boolean isJellyBeanMr2OrLater() {
        return hasJellyBeanMr2();
    }

    public static boolean hasKitKat() {
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    /**
     * ExoPlayer needs the media codec API of Jelly Bean.
     */
    public static boolean useExoPlayer() {
        return hasJellyBean();
    }
}
