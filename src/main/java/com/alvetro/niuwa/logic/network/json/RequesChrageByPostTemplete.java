/*
 * Holds channel, oid and comment strings for a charge request.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class RequesChrageByPostTemplete implements Serializable {

    public String channel;
    public String oid;
    public String comment;
}
