/*
 * Holds a string code and a nested LoginData with four text strings; every field is private and no
 * code in this class sets it.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class TVLoginModel implements Serializable {

    private String code;
    private LoginData data;

    class LoginData implements Serializable {
        private String firstText;
        private String secondText;
        private String thirdText;
        private String fourthText;
    }
}
