/*
 * Holds a response code and a data block with nick, ava and _id strings.
 */
package com.alvetro.niuwa.logic.network.json;

public class UserImInfoTemplate {
    public int code;
    public DataPart data;

    public static class DataPart {
        public String nick;
        public String ava;
        public String _id;
    }
}
