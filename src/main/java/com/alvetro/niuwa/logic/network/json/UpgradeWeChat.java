/*
 * Carries a code and a mode string, both set by the constructor.
 */
package com.alvetro.niuwa.logic.network.json;

public class UpgradeWeChat {
    public String code;
    public String mode;

    public UpgradeWeChat(String code, String mode) {
        this.code = code;
        this.mode = mode;
    }
}
