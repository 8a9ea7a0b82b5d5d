/*
 * Models a list response of forum posts: a code and a list of SingleForum. Each post pairs a res
 * part and a meta part, and the toString methods chain through them for printing. Unlike the
 * detail model, content here is a flat list of entries, each with typ, data and p.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;
import java.util.ArrayList;

public class ForumSets implements Serializable {
    public int code;
    public ArrayList<SingleForum> data = new ArrayList<>();

    @Override
    public String toString() {
        return "ForumSets{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }

    public static class ForumResPart implements Serializable {
        public String nick;
        public String thmb;
        public String ava;
        public String ttl;
        public int flr;
        public int rply;
        public String cts;
        public String rts;
        public String sortts;
        public String tgt;
        public ArrayList<ForumContent> content = new ArrayList<>();
        /**
         * A quoted post uses the same type, so its toString recurses through the quoted post's res
         * and meta.
         */
        public SingleForum ref;

        @Override
        public String toString() {
            // tgt is not printed.
            return "ForumResPart{" +
                    "nick='" + nick + '\'' +
                    ", thmb='" + thmb + '\'' +
                    ", ava='" + ava + '\'' +
                    ", ttl='" + ttl + '\'' +
                    ", flr=" + flr +
                    ", rply=" + rply +
                    ", cts='" + cts + '\'' +
                    ", rts='" + rts + '\'' +
                    ", sortts='" + sortts + '\'' +
                    ", content=" + content +
                    ", ref=" + ref +
                    '}';
        }
    }

    public static class ForumContent implements Serializable {
        public boolean p;
        public String typ;
        public String data;

        @Override
        public String toString() {
            return "p = " + p + ", typ = " + typ + ", data = " + data;
        }
    }

    public static class SingleForum implements Serializable {
        public String _id;
        public ForumResPart res;
        public ForumMetaPart meta;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("_id = ").append(_id);
            sb.append(", res = ").append(res == null ? "" : res.toString());
            sb.append(", meta = ").append(meta == null ? "" : meta.toString());

            return sb.toString();
        }
    }

    public static class ForumMetaPart implements Serializable {
        public boolean isnew;
        public boolean sel;
        public boolean lock;
        public boolean top;
        public int boid;
        public int vcnt;
        public String uid;
        public String rid;
        public String abst;

        @Override
        public String toString() {
            // vcnt and abst are not printed.
            return "ForumMetaPart{" +
                    "isnew=" + isnew +
                    ", sel=" + sel +
                    ", lock=" + lock +
                    ", top=" + top +
                    ", boid=" + boid +
                    ", uid='" + uid + '\'' +
                    ", rid='" + rid + '\'' +
                    '}';
        }
    }
}
