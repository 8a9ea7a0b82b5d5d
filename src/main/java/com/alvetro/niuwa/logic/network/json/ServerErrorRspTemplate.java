/*
 * Holds a server error response as a numeric code and a message.
 */
package com.alvetro.niuwa.logic.network.json;

public class ServerErrorRspTemplate {
    public int code;
    public String msg;
}
