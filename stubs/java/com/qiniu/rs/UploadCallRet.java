/*
 * Stand-in for the Qiniu 6.x SDK's UploadCallRet: a successful upload answer and the key the file
 * is stored under.
 */
package com.qiniu.rs;

public class UploadCallRet extends CallRet {

    private final String key;

    public UploadCallRet(int statusCode, String response, String key) {
        super(statusCode, response);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
