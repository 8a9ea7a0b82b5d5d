/*
 * Models the response after creating a post: a code, plus the created post with its res and meta.
 * data starts as an empty SingleForum, so it is not null before it is filled. The outer class does
 * not implement Serializable, while its nested types do.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;
import java.util.ArrayList;

public class ForumNewlyCreateTemplate {
    public int code;
    public SingleForum data = new SingleForum();

    public static class SingleForum implements Serializable {
        public String _id;
        public ForumResPart res;
        public ForumMetaPart meta;
    }

    public static class ForumResPart implements Serializable {
        public String ava;
        public String cts;
        public int flr;
        public String nick;
        public ForumContent content = new ForumContent();
        public String ttl;
        public int rply;
        public String rts;
        public String thmb;
        /**
         * A quoted post is nested as another SingleForum of the same shape.
         */
        public SingleForum ref;
    }

    public static class ForumMetaPart implements Serializable {
        public int boid;
        public boolean isnew;
        public String rid;
        public boolean sel;
        public boolean top;
        public String uid;
        public boolean lock;
    }

    public static class ForumContent implements Serializable {
        /**
         * No access modifier, so only classes in this package can read sct.
         */
        ArrayList<Forumsct> sct = new ArrayList<>();
    }

    public static class Forumsct implements Serializable {
        public String typ;
        public String data;
        public boolean p;
    }
}
