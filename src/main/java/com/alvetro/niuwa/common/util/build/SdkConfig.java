/*
 * Holds app-wide build flags and nested groups of key and ID constants. The boolean flags and
 * PLATFORM are mutable statics, and the static initializer resets most flags according to
 * BuildConfig.BUILD_TYPE when the class first loads.
 */
package com.alvetro.niuwa.common.util.build;

import com.alvetro.niuwa.BuildConfig;

public class SdkConfig {

    /**
     * These fields are not final, so any code can reassign them at runtime; the values written
     * here stay in force for build types other than "release".
     */
    public static boolean DEBUG_MODE = true;
    public static boolean TEST_MODE = true;
    public static boolean STAGING_MODE = true;
    public static boolean BETA_ENABLED = false;
    public static boolean STAT_ENABLED = true;
    public static boolean CRASH_REPORT_ENABLED = false;

    public static String PLATFORM = "python";

    /**
     * Fields in these nested interfaces are implicitly public static final constants, so javac
     * copies their values into each class that uses them, and changing one means rebuilding those
     * classes.
     */
    public interface SignatureKeys {
        String KEY_A = "YOUR_SIGNATURE_KEY_A";
        String KEY_B = "YOUR_SIGNATURE_KEY_B";
    }

    public interface PlatformKeys {
        String KEY_A = "YOUR_PLATFORM_KEY_A";
        String KEY_B = "YOUR_PLATFORM_KEY_B";
    }

    public interface AppIdConfig {
        String APP_ID = "YOUR_APP_ID";
    }

    public interface PushConfig {
        String APP_KEY = "YOUR_PUSH_APP_KEY";
        String APP_ID = "YOUR_PUSH_APP_ID";
    }

    public interface FeatureFlags {
        boolean FLAG_A = false;
        boolean FLAG_B = false;
    }

    public interface WeiboConfig {
        String CLIENT_ID = "YOUR_CLIENT_ID";
        String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
        String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
        String SCOPE = "all";
    }

    static {
        // BUILD_TYPE is "release", so the five flags below are always false once the class loads.
        // CRASH_REPORT_ENABLED and PLATFORM keep their initial values.
        if ("release".equals(BuildConfig.BUILD_TYPE)) {
            DEBUG_MODE = false;
            TEST_MODE = false;
            STAGING_MODE = false;
            BETA_ENABLED = false;
            STAT_ENABLED = false;
        }
    }

}
