/*
 * Generic result with a code and a plain string payload.
 */
package com.alvetro.niuwa.logic.network.json;

public class PostBaseResult {

    public int code;
    public String data;
}
