/*
 * Stand-in for Mob ShareSDK's ShareSDK entry point: hands out a platform by name. No platform
 * SDK is present, so every platform reports that it is not installed (see Platform).
 */
package cn.sharesdk.framework;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
