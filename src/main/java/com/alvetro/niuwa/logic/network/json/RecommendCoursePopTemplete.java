/*
 * Holds a recommendation popup response: a code, plus a data object with image, text, button,
 * target and range fields.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class RecommendCoursePopTemplete implements Serializable {

    public int code;
    public Data data;

    public class Data {
        public String img;
        public String text;
        public String button;
        public String target;
        public String uuid;
        public String lvl;
        public String startage;
        public String endage;
        /**
         * startts and endts, like startage and endage, are strings, so any numeric comparison must
         * parse them first.
         */
        public String startts;
        public String endts;
    }
}
