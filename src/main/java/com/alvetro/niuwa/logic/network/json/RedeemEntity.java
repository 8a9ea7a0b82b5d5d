/*
 * Wraps a single code string, set once through the constructor.
 */
package com.alvetro.niuwa.logic.network.json;

public class RedeemEntity {
    public String code;

    public RedeemEntity(String code) {
        this.code = code;
    }
}
