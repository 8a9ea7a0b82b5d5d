/*
 * Response wrapper whose Data holds an access_token plus a cookie key and value pair.
 */
package com.alvetro.niuwa.logic.network.json;

public class YzTokenTemplate {

    public int code;

    public Data data;


    public static class Data {
        public String access_token;
        public String cookie_key;
        public String cookie_value;
    }

}
