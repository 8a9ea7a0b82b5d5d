/*
 * Stand-in for Mob ShareSDK's SinaWeibo platform: only its name, used with ShareSDK.getPlatform.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
