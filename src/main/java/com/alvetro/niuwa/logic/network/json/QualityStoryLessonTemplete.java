/*
 * Holds a response that lists the lessons of a course, with an optional course category in cat.
 * hasCat and hasLessons guard reads of the nested data. Each lesson derives its state from its
 * status string.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 精品课课次列表
 */
public class QualityStoryLessonTemplete implements Serializable {

    private static final long serialVersionUID = 6211269566412275565L;
    public int code;
    public Data data;

    public boolean hasCat() {
        return data != null && data.cat != null;
    }

    /**
     * False when data is null or when CollectionUtils.isEmpty judges the lessons list empty.
     */
    public boolean hasLessons() {
        return data != null && !CollectionUtils.isEmpty(data.lessons);
    }

    public static class Data implements Serializable {
        public CourseEntranceTemplete.CourseCat cat;
        public ArrayList<QualityStoryLesson> lessons;
    }

    public static class QualityStoryLesson implements Serializable {
        public String ttl;
        public String cttl;
        public String burl;
        public String pic;
        public String surl;
        public String status;
        public String index;
        public String _id;
        public String tgt;

        /**
         * The three status checks compare case-insensitively, so "RMB" and "rmb" both count. A
         * null or empty status makes every check false. Because the three strings differ, at most
         * one check is true for a given status.
         */
        public boolean isUnPay() {
            return !TextUtils.isEmpty(status) ? status.equalsIgnoreCase("rmb") : false;
        }

        public boolean isLocked() {
            return !TextUtils.isEmpty(status) ? status.equalsIgnoreCase("lock") : false;
        }

        public boolean isDone() {
            return !TextUtils.isEmpty(status) ? status.equalsIgnoreCase("done") : false;
        }

    }
}
