/*
 * Serializable holder for an order's address fields, tied to the order through oid.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class OrderAddressTemplete implements Serializable {

    private static final long serialVersionUID = -3272008704860340257L;
    public String region;
    public String name;
    public String addr;
    public String tel;
    public String oid;

}
