/*
 * Holds channel and oid strings for a charge request.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class RequesChrageByPostWeChatTemplete implements Serializable {
    public String channel;
    public String oid;
}
