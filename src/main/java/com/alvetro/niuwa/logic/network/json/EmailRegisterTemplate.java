/*
 * Holds the five strings of an email registration request in one serializable object.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class EmailRegisterTemplate implements Serializable {
    public String u;
    public String p;
    public String typ;
    public String nick;
    public String ava;

    /**
     * Forwards its five arguments, in the same order, to the constructor; it adds no checks, so
     * null values pass through unchanged.
     */
    public static EmailRegisterTemplate generator(String u, String p, String typ, String nick, String ava) {
        EmailRegisterTemplate templete = new EmailRegisterTemplate(u, p, typ, nick, ava);
        return templete;
    }

    public EmailRegisterTemplate(String u, String p, String typ, String nick, String ava) {
        this.u = u;
        this.p = p;
        this.typ = typ;
        this.nick = nick;
        this.ava = ava;
    }
}
