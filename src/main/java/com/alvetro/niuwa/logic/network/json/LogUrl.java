/*
 * Single-field holder whose url is set once, through the constructor.
 */
package com.alvetro.niuwa.logic.network.json;

/**
 * The feedback report sent to the server: the address of the uploaded log archive.
 */
public class LogUrl {

    public String url;

    public LogUrl(String url) {
        this.url = url;
    }
}
