/*
 * Holds a token response: a numeric code plus a data object whose tok field carries the token.
 */
package com.alvetro.niuwa.logic.network.json;

/**
 * 用于获取七牛token接口
 */
public class QiNiuTokenTemplate {
    public int code;
    public QiNiuTokenData data;

    public static class QiNiuTokenData {
        public String tok;
    }
}
