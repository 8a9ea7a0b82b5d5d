/*
 * Holds a serializable course entrance response: a status code and a data block whose categories
 * come grouped as a list of lists. hasData checks data and then asks the data block about its
 * outer list. Each category reads the prefix of its target string to tell a story lesson from a
 * lesson.
 */
package com.alvetro.niuwa.logic.network.json;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Course Entrance templates
 */
public class CourseEntranceTemplete implements Serializable {

    private static final long serialVersionUID = -2613790371954847225L;

    public Data data;

    public int code;

    // ------------------------------------------------------------------------------------
    public static class Data implements Serializable {

        private static final long serialVersionUID = 5983604147218533931L;
        public String _id;
        /**
         * hasCourseCat checks only this outer list, so an outer list that holds one empty inner
         * list still counts as having categories.
         */
        public ArrayList<ArrayList<CourseCat>> course_cat;

        public boolean hasCourseCat() {
            boolean result = false;

            if (!CollectionUtils.isEmpty(this.course_cat)) {
                result = true;
            }

            return result;
        }
    }

    // ------------------------------------------------------------------------------------
    public static class CourseCat implements Serializable {

        private static final long serialVersionUID = -9178645849661195349L;
        public ArrayList<Age> age;
        public String cat;
        public String ttl;
        public String thmb;
        public String courseid;
        public String desc;
        public String icon;
        public String bicon;
        public String target;

        public boolean isStoryLesson() {
            return null != target && target.startsWith("JLGL://story_lessons");
        }

        public boolean isLesson() {
            return null != target && target.startsWith("JLGL://lessons");
        }
    }

    // ------------------------------------------------------------------------------------
    public boolean hasData() {
        boolean result = false;

        if (this.data != null && this.data.hasCourseCat()) {
            result = true;
        }
        return result;
    }

}
