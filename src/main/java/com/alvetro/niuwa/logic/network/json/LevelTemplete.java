/*
 * Serializable holder for a bid and an lv string.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class LevelTemplete implements Serializable {

    public String bid;
    public String lv;
}
