/*
 * Serializable record of a receiver's name, tel, addr, wechatid, region and zip, all plain strings
 * with no checks.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class Receiver implements Serializable {

    private static final long serialVersionUID = -4707881253285308794L;

    public String name;
    public String tel;
    public String addr;
    public String wechatid;
    public String region;
    public String zip;
}
