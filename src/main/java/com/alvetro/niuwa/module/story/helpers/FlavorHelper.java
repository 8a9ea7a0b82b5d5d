/*
 * Exposes build-variant switches as constants and fixed-return methods: only IS_BASE is true,
 * telemetry reports enabled, sharing, ratings requests and favoriting report disabled, and the app
 * id, secret and flavor name are fixed strings.
 */
package com.alvetro.niuwa.module.story.helpers;

/**
 * A quick way of checking current build variant.
 */
public final class FlavorHelper {

    /**
     * These are compile-time constants, so Java inlines them into callers; a changed value reaches
     * callers only when they are recompiled.
     */
    public static final boolean IS_BASE = true;
    public static final boolean IS_EDU = false;
    public static final boolean IS_FABLE = false;
    public static final boolean IS_FINGERPRINT = false;
    public static final boolean IS_ONEBOOK = false;
    public static final boolean IS_CHROME = false;
    public static final boolean IS_KINDLE = false;


    public static boolean isSharingEnabled() {
        return false;
    }

    public static boolean isRatingsRequestsAllowed() {
        return false;
    }

    public static boolean isTelemetryEnabled() {
        return true;
    }

    public static boolean isFavoritingEnabled() {
        return false;
    }

    public static String getAppId() {
        return "YOUR_APP_ID";
    }

    public static String getAppSecret() {
        return "YOUR_APP_SECRET";
    }

    public static String getFlavor() {
        return "alvetro";
    }
}
