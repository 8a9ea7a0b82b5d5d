/*
 * Carries a bid and an age string, both set by the constructor.
 */
package com.alvetro.niuwa.logic.network.json;

public class SwithAgeEntity {
    public String bid;
    public String age;

    public SwithAgeEntity(String bid, String age) {
        this.bid = bid;
        this.age = age;
    }
}
