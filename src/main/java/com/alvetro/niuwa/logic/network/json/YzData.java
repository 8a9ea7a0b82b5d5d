/*
 * Serializable response wrapper whose data part carries a single url string.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class YzData implements Serializable {

    public int code;

    public DataPart data;

    public static class DataPart implements Serializable {
        public String url;
    }
}
