/*
 * Models the response for a forum thread detail: a code, plus data holding the root post and the
 * list of its posts. Each post pairs an _id with a meta part (flags and counters) and a res part
 * (author, texts and content sections). The toString methods call down through the nesting, so
 * printing one post prints its whole tree. These nested types share their names with the ones in
 * the post-creation template but are separate classes.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;
import java.util.ArrayList;

public class ForumDetailSets implements Serializable {
    public int code;
    public DataPart data;

    public static class DataPart implements Serializable {
        public SingleForum root;
        /**
         * Starts as an empty list rather than null, while root has no default and may be null.
         */
        public ArrayList<SingleForum> posts = new ArrayList<>();
    }
    public static class SingleForum implements Serializable {
        public String _id;
        public ForumMetaPart meta;
        public ForumResPart res;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("_id = ").append(_id);
            // A missing res or meta prints as an empty string instead of "null".
            sb.append(", res = ").append(res == null ? "" : res.toString());
            sb.append(", meta = ").append(meta == null ? "" : meta.toString());

            return sb.toString();
        }
    }

    public static class ForumResPart implements Serializable {
        public String nick;
        public ForumContentPart content;
        public String cts;
        public String ttl;
        public int flr;
        public String thmb;
        public String ava;
        public ArrayList<String> tag = new ArrayList<>();
        public String rts;
        public int rply;
        public String html;
        public String abst;
        public String rootuid;
        public String city;

        @Override
        public String toString() {
            // rootuid and city are left out of this text.
            return "ForumResPart{" +
                    "nick='" + nick + '\'' +
                    ", content=" + content +
                    ", cts='" + cts + '\'' +
                    ", ttl='" + ttl + '\'' +
                    ", flr=" + flr +
                    ", thmb='" + thmb + '\'' +
                    ", ava='" + ava + '\'' +
                    ", tag=" + tag +
                    ", rts='" + rts + '\'' +
                    ", rply=" + rply +
                    ", html='" + html + '\'' +
                    ", abst='" + abst + '\'' +
                    '}';
        }
    }

    public static class ForumContentPart implements Serializable {
        /**
         * A String here, whereas the creation template uses an int typ.
         */
        public String typ;
        public ArrayList<ForumSctPart> sct = new ArrayList<>();

        @Override
        public String toString() {
            // There is no separator after "sct", so the output reads like "typ = 0, sct[typ =
            // text-content, data = hi, url = ]".
            return "typ = " + typ +", sct" + sct.toString();
        }
    }

    public static class ForumSctPart implements Serializable {
        public String typ;
        public String data;
        public String url;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            sb.append("typ = ").append(typ);
            sb.append(", data = ").append(data);
            sb.append(", url = ").append(url);

            return sb.toString();
        }
    }

    public static class ForumMetaPart implements Serializable {
        public boolean isnew;
        public boolean sel;
        public boolean top;
        public int boid;
        public String uid;
        public String rid;
        public boolean lock;
        public int vcnt;
        public int zancnt;
        public boolean zan;
        public boolean fav;
        public boolean del;

        @Override
        public String toString() {
            return "ForumMetaPart{" +
                    "isnew=" + isnew +
                    ", sel=" + sel +
                    ", top=" + top +
                    ", boid=" + boid +
                    ", uid='" + uid + '\'' +
                    ", rid='" + rid + '\'' +
                    ", lock=" + lock +
                    ", vcnt=" + vcnt +
                    ", zancnt=" + zancnt +
                    ", zan=" + zan +
                    ", fav=" + fav +
                    ", del=" + del +
                    '}';
        }
    }
}
