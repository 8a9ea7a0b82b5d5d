/*
 * Models a response holding a code and data with a url, a key and a list of package names.
 * serialVersionUIDs are fixed on both classes.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;
import java.util.ArrayList;

public class GameTemplete implements Serializable {

    private static final long serialVersionUID = 9445320157395485L;
    public int code;
    public DataBean data;

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = -8114264085406981212L;
        public String url;
        public String key;
        /**
         * Has no initializer, so it is null when it is not set.
         */
        public ArrayList<String> packages;
    }
}
