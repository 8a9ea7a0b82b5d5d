/*
 * Serializable result that pairs a characters string with a list of screenshot strings. toString
 * prints both, showing the list through its own toString.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;
import java.util.ArrayList;

public class WriteResult implements Serializable {
    public String characters;
    public ArrayList<String> screenshots;

    @Override
    public String toString() {
        return "WriteResult{" +
                "characters='" + characters + '\'' +
                ", screenshots=" + screenshots +
                '}';
    }
}
