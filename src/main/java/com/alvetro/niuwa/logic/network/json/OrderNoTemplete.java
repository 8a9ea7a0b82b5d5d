/*
 * Holds a single order id string, oid.
 */
package com.alvetro.niuwa.logic.network.json;

public class OrderNoTemplete {

    public String oid;
}
