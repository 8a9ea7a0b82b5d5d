/*
 * Holds one speaking section: an id and a list of pronunciation strings.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;
import java.util.List;

public class GameSpeakSectionJsonTemplete implements Serializable{

    /**
     * sectionID : BS00
     */
    private static final long serialVersionUID = 7441650756053050488L;
    /**
     * 每个part开头
     */
    public String sectionID;
    /**
     * Has no initializer, so it stays null unless it is set.
     */
    public List<String> pron;
}
