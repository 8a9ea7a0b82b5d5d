/*
 * Result whose data maps to an empty type, so only code carries readable content.
 */
package com.alvetro.niuwa.logic.network.json;

public class PostResult {

    public int code;
    public DataBean data;

    public static class DataBean {
    }
}
