/*
 * Holds a reviews response nested four levels deep. data carries cur and total counters and one
 * lesson; the lesson carries one review; the review points to a resource by typ and _id. No level
 * is checked, so any object reference may be null and readers must test each one.
 */
package com.alvetro.niuwa.logic.network.json;

public class ReviewsTemplate {

    public int code;
    public Data data;

    public static class Data {

        public Lesson lesson;

        public int cur;

        public int total;

        public static class Lesson {
            public String ttl;
            public String thmb;
            public Review review;
            public String _id;
            public String status;

            public static class Review {
                public String typ;
                public String desc;
                public Resource resource;
                public String _id;

                public static class Resource {
                    public String typ;
                    public String _id;
                }
            }
        }
    }


}
