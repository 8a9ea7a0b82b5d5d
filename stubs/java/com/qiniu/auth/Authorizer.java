/*
 * Stand-in for the Qiniu 6.x SDK's Authorizer: holds the upload token the app's server issued.
 */
package com.qiniu.auth;

public class Authorizer {

    private String uploadToken;

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }
}
