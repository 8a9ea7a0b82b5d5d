/*
 * Holds a serializable course detail response. Its data block has a list of courses, one category
 * with its age entries, and channel, category id and page. Each course reports its state through a
 * status string, and hasData and hasAgeData report whether the course list and the age list hold
 * entries.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Course Model Details Templates
 */
public class CourseDetailTemplete implements java.io.Serializable {

    public Data data;


    // --------------------------------------------------------------------------------------------
    public static class Data implements Serializable {
        public ArrayList<Course> courses;
        public Cat cat;
        public String channel;
        public String catid;
        public int page;
    }

    // --------------------------------------------------------------------------------------------
    public static class Course implements Serializable {
        public String cat;
        public String thmb;
        public String _id;
        public String cttl;
        public String ttl;
        /**
         * A separate string field; isDone reads status, not this field.
         */
        public String done;
        public String status;

        /**
         * Each status check returns false for a null or empty status before it compares. isPlay
         * and isLock match case-sensitively, while isRmb and isDone ignore case, so "DONE" counts
         * as done but "PLAY" does not count as play.
         */
        public boolean isPlay() {
            return TextUtils.isEmpty(this.status) ? false : this.status.equals("play");
        }

        public boolean isLock() {
            return TextUtils.isEmpty(this.status) ? false : this.status.equals("lock");
        }

        public boolean isRmb() {
            return TextUtils.isEmpty(this.status) ? false : this.status.equalsIgnoreCase("rmb");
        }

        public boolean isDone() {
            return TextUtils.isEmpty(this.status) ? false : this.status.equalsIgnoreCase("done");
        }

    }


    // --------------------------------------------------------------------------------------------
    public static class Cat implements Serializable {

        public String cat;
        public String ttl;

        public List<Age> age;

        public String sel;
        public String desc;
        public String icon;
        public String bicon;

    }

    /**
     * True only when data is not null and its course list is neither null nor empty.
     */
    public boolean hasData() {
        boolean result = false;

        if (this.data != null && !CollectionUtils.isEmpty(this.data.courses)) {
            result = true;
        }
        return result;
    }

    /**
     * A null data or cat throws a NullPointerException inside the try, and the empty catch turns
     * it into false. So false means the age list is missing or empty somewhere along data, cat and
     * age.
     */
    public boolean hasAgeData() {
        boolean result = false;
        try {
            if (!CollectionUtils.isEmpty(this.data.cat.age)) {
                result = true;
            }
        } catch (Exception e) {
        }

        return result;
    }
}
