/*
 * Stand-in for the Qiniu 6.x SDK's CallRet: the HTTP status and body of an upload answer.
 */
package com.qiniu.rs;

public class CallRet {

    private final int statusCode;
    private final String response;

    public CallRet(int statusCode, String response) {
        this.statusCode = statusCode;
        this.response = response;
    }
}
