/*
 * Holds one section entry as an id and its text, with a fixed serialVersionUID for Java
 * serialization.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class GameSectionJsonTemplete implements Serializable{
    /**
     * sectionID : BS00
     * text : straight
     */

    private static final long serialVersionUID = -3967146988099022517L;
    /**
     * 每个part开头
     */
    public String sectionID;
    /**
     * 不可读音
     */
    public String text;
}
