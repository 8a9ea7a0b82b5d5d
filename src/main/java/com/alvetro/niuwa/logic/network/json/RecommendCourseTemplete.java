/*
 * Holds a list of recommended courses. hasData guards the list, and each Course derives its state
 * from its status string.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendCourseTemplete implements Serializable{
    private static final long serialVersionUID = -2314744302922868726L;

    public ArrayList<Course> data;

    /**
     * False when data is null or when CollectionUtils.isEmpty judges it empty.
     */
    public boolean hasData() {
        return !CollectionUtils.isEmpty(data);
    }



    public static class Course implements Serializable {
        private static final long serialVersionUID = -777404951604613451L;
        public String ttl;
        public String cat;
        public String status;
        public String cttl;
        public String thmb;
        public String done;
        public String iconttl;
        public String bicon;
        public String _id;
        public String courseid;

        /**
         * isPlay, isLock and isUnPay use case-sensitive equals, so "Play" does not match play. A
         * null or empty status returns false.
         */
        public boolean isPlay() {
            return TextUtils.isEmpty(status) ? false : status.equals("play");
        }

        public boolean isLock() {
            return TextUtils.isEmpty(status) ? false : status.equals("lock");
        }

        public boolean isUnPay() {
            return TextUtils.isEmpty(status) ? false : status.equals("rmb");
        }

        /** 可购买 */
        public boolean isRmb() {
            // Unlike isUnPay, this check ignores case. For example, "RMB" makes this return true
            // while isUnPay returns false.
            return !TextUtils.isEmpty(status) && status.equalsIgnoreCase("rmb");
        }

        /**
         * Ignores case like isRmb; a null or empty status gives false.
         */
        public boolean isDone() {
            return !TextUtils.isEmpty(status) ? status.equalsIgnoreCase("done") : false;
        }
    }
}
