/*
 * Stand-in for the Weibo SDK's (old com.sina.weibo.sdk auth API) WeiboException.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
