/*
 * Serializable holder of address fields, all strings: tel, name, city, addr, region, wechatid, zip
 * and nonce.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class KeepAddressTemplete implements Serializable {

    private static final long serialVersionUID = -1156758057253885322L;

    public String tel;
    public String name;
    public String city;
    public String addr;
    public String region;
    public String wechatid;
    public String zip;
    public String nonce;
}
