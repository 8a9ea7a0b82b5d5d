/*
 * Carries a bid set by the constructor; age stays null unless it is assigned afterwards.
 */
package com.alvetro.niuwa.logic.network.json;

public class UnitUnlockEntity {
    public String bid;
    public String age;

    public UnitUnlockEntity(String bid) {
        this.bid = bid;
    }
}
