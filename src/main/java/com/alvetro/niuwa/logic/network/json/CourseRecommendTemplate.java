/*
 * Plain holders that Gson fills from the recommendation response. Fields are private with only
 * getters, so their values come from parsing alone, except BannerBean.pos, which has a setter.
 * getData() leads to DataBean, whose lists give the banners, the middle sections each with its
 * CoursesBean list, and the other categories. Any key missing from the JSON leaves its field null,
 * or false and 0 for primitives, so callers check lists before iterating.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The curated course page: banners on top, course categories with their courses in the middle
 * and the other categories at the bottom.
 */
public class CourseRecommendTemplate {

    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<BannerBean> banner;
        private List<MiddleBean> middle;
        /**
         * Reuses the category type from CourseEntranceTemplete, so the bottom list has the same
         * shape as that page's categories.
         */
        private ArrayList<CourseEntranceTemplete.CourseCat> others;

        public List<BannerBean> getBanner() {
            return banner;
        }

        public List<MiddleBean> getMiddle() {
            return middle;
        }

        public ArrayList<CourseEntranceTemplete.CourseCat> getOthers() {
            return others;
        }
    }

    public static class BannerBean {
        private String thmb;
        private String target;
        /**
         * Position in the banner loop, set by the adapter that shows it.
         */
        private int pos;

        public String getThmb() {
            return thmb;
        }

        public String getTarget() {
            return target;
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }
    }

    public static class MiddleBean {
        private String ttl;
        private String cat;
        private String target;
        private List<CoursesBean> courses;

        public String getTtl() {
            return ttl;
        }

        public String getCat() {
            return cat;
        }

        public String getTarget() {
            return target;
        }

        public List<CoursesBean> getCourses() {
            return courses;
        }

        public static class CoursesBean {
            private String _id;
            private String ttl;
            private String cttl;
            private String cat;
            private String thmb;
            private String status;
            /**
             * How many babies finished the course.
             */
            private String done;
            /**
             * "new" is a Java keyword, so the field takes another name and this annotation maps
             * the key; a missing key leaves false.
             */
            @SerializedName("new")
            private boolean isNew;

            public String get_id() {
                return _id;
            }

            public String getTtl() {
                return ttl;
            }

            public String getCttl() {
                return cttl;
            }

            public String getCat() {
                return cat;
            }

            public String getThmb() {
                return thmb;
            }

            public String getDone() {
                return done;
            }

            public boolean isnew() {
                return isNew;
            }

            /**
             * An exact, case-sensitive match: "play" gives true, while "Play" or null gives false.
             */
            public boolean isPlay() {
                return "play".equals(status);
            }

            /**
             * Same exact match as isPlay, so "LOCK" does not count as locked.
             */
            public boolean isLock() {
                return "lock".equals(status);
            }

            /**
             * Case-insensitive: "RMB" and "rmb" both give true; null or empty gives false through
             * TextUtils.
             */
            public boolean isRmb() {
                return !TextUtils.isEmpty(status) && status.equalsIgnoreCase("rmb");
            }

            /**
             * Also case-insensitive, so "Done" counts; a null status gives false rather than
             * throwing.
             */
            public boolean isDone() {
                return !TextUtils.isEmpty(status) && status.equalsIgnoreCase("done");
            }
        }
    }
}
