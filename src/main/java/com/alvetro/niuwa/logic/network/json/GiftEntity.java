/*
 * Holds a single theme string, which can only be given through the constructor.
 */
package com.alvetro.niuwa.logic.network.json;

public class GiftEntity {

    public GiftEntity(String theme){
        this.theme=theme;
    }

    /**
     * 主题
     */
    public String theme;
}
