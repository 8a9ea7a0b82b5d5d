/*
 * Holds a course channel listing: a status code and a data block with channels, courses,
 * categories and their age ranges, plus channel, category id and page. Every list starts as an
 * empty list rather than null, and each channel, category and age item carries a boolean sel flag.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

public class CourseChannelModelTemplate {

    public int code;
    public DataModel data;

    public static class DataModel {
        public ArrayList<CourseChannel> ch = new ArrayList<>();
        public ArrayList<CourseTemplate> courses = new ArrayList<>();
        public String channel;
        public String catid;
        public int page;
        public ArrayList<CourseCat> cat = new ArrayList<>();
    }

    public static class CourseChannel {
        public String channel;
        public String ttl;
        public String thmb;
        public boolean sel;
    }

    public static class CourseCat {
        public ArrayList<CourseAge> age = new ArrayList<>();
        public String cat;
        public String ttl;
        public String thmb;
        public String desc;
        public boolean sel;
    }

    public static class CourseAge {
        public int minage;
        public int maxage;
        public String thmb;
        public String ttl;
        public String channel;
        public boolean sel;
    }

}
