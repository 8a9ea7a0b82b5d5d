/*
 * Serializable response of a status code and Data. Data is a non-static inner class, so every Data
 * instance is tied to an enclosing WriteTemplete.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;
import java.util.ArrayList;

public class WriteTemplete implements Serializable {
    public int code;
    public Data data;

    public class Data implements Serializable {

        public String _id;
        public ArrayList<String> screentshots;
        public String target;
        public String characters;
    }
}
