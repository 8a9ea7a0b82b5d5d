/*
 * Models a notification list response. Each DataPart joins a sender (FromPart), a resource
 * (ResPart) with its typed content (ContentPart) and metadata (MetaPart). Every part overrides
 * toString, so printing the whole template recurses into each nested part.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;
import java.util.ArrayList;

public class NotificationMessageTemplate implements Serializable {
    public int code;
    /**
     * Starts as an empty list, so when the object is built through its no-arg constructor a
     * response without data iterates and prints as empty rather than null.
     */
    public ArrayList<DataPart> data = new ArrayList<>();

    @Override
    public String toString() {
        return "NotificationMessageTemplate{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }

    public static class MetaPart implements Serializable {
        public int idx;
        public boolean hl;
        public boolean isNew;

        @Override
        public String toString() {
            // Prints only idx; hl and isNew are left out of the string.
            return "MetaPart{" +
                    "idx=" + idx +
                    '}';
        }
    }

    public static class ContentPart implements Serializable {
        public String typ;
        public String data;

        @Override
        public String toString() {
            return "ContentPart{" +
                    "typ='" + typ + '\'' +
                    ", data='" + data + '\'' +
                    '}';
        }
    }

    public static class ResPart implements Serializable {
        public String cts;
        public String tgt;
        public String ttl;
        public ContentPart ctx;

        @Override
        public String toString() {
            return "ResPart{" +
                    "cts='" + cts + '\'' +
                    ", tgt='" + tgt + '\'' +
                    ", ttl='" + ttl + '\'' +
                    ", ctx=" + ctx +
                    '}';
        }
    }

    public static class FromPart implements Serializable {
        public String nick;
        /**
         * Empty by default like data above. The list prints through ArrayList's own toString, for
         * example [a, b].
         */
        public ArrayList<String> tag = new ArrayList<>();
        public String ava;
        public String _id;

        @Override
        public String toString() {
            return "FromPart{" +
                    "nick='" + nick + '\'' +
                    ", tag=" + tag +
                    ", ava='" + ava + '\'' +
                    ", _id='" + _id + '\'' +
                    '}';
        }
    }

    public static class DataPart implements Serializable {
        public FromPart from;
        public String _id;
        public ResPart res;
        public MetaPart meta;

        @Override
        public String toString() {
            return "DataPart{" +
                    "from=" + from +
                    ", _id='" + _id + '\'' +
                    ", res=" + res +
                    ", meta=" + meta +
                    '}';
        }
    }

    /**
     * Integer.MAX_VALUE - 1 equals 2147483646, one below the largest int idx.
     */
    public static final int SYSTEM_BROAD_CAST_IDX = Integer.MAX_VALUE - 1;
}
