/*
 * Stand-in for Mob ShareSDK's WXMediaMessage: a message that WeChat hands to the app. WeChat is
 * not present, so none ever arrives.
 */
package cn.sharesdk.wechat.utils;

/**
 * Unlike ShareSDK's class, this one carries no title, description, thumbnail or media object.
 */
public class WXMediaMessage {
}
