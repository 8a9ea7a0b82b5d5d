/*
 * Models a hot-subject response: a status code and a list of entries, each with icon, channel,
 * color, title and picture strings.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;
import java.util.ArrayList;

public class HotSubjectTemplete implements Serializable {

    /**
     * code : 0
     * data : [{"icon":"icon","channel":"channel","color":"color","outtitle":"eng","pic":"pic","title":"int"}]
     */

    public int code;
    public ArrayList<Data> data;

    /**
     * Checks only for null, so an empty list still returns true.
     */
    public boolean hasData() {
        return data != null;
    }

    public static class Data implements Serializable {
        /**
         * icon : icon
         * channel : channel
         * color : color
         * outtitle : eng
         * pic : pic
         * title : int
         */

        public String icon;
        public String channel;
        public String color;
        public String outtitle;
        public String pic;
        public String title;
    }
}
