/*
 * Serializable body carrying a single itemid string.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class PostStoryTemplete implements Serializable {

    private static final long serialVersionUID = -7315184217757482267L;

    public String itemid;

}
