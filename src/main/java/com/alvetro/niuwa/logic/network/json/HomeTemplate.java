/*
 * Models the home screen response: a status code and a DataBean. The DataBean groups progress
 * blocks for the roadmap and two level-based sections, a daily sentence, a status-driven icon,
 * notification flags, curated entries, course banners, splash screens, metric labels and skins.
 * Nested classes are plain field holders for JSON mapping. The few methods only test for presence
 * or map a status string to a state.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.List;

public class HomeTemplate {

    public int code;
    public DataBean data;

    public static class DataBean {

        public RoadmapBean roadmap;
        public McBean mc;
        public PhBean ph;
        public String dailysentence;
        /**
         * Refers to the nested DataBean.Guavatar below, which shadows the top-level Guavatar class
         * of the same package; this one carries a status string, not a gift.
         */
        public Guavatar guavatar;
        public boolean clockinnotif;
        public Curatedentry curatedentry;
        public CourseList courselist;
        public List<Splash> splash;

        public static class Splash {

            public String _id;
            public long startts;
            public long endts;
            public String img;
            public String url;
            public String path;
            public boolean clicked;
            public int startage;
            public int endage;
            public int showTimes;
            public int showcnt;
        }

        public MetricBean metric;
        public boolean homenotif;
        public List<Skin> skin;


        public static class RoadmapBean {

            public int cur;
            public int total;
            public String ttl;
            public String url;
        }

        public static class McBean {

            public int cur;
            public int total;
            public String lv;
            public String ttl;
            public String url;

        }

        public static class PhBean {

            public int cur;
            public int total;
            public String lv;
            public String ttl;
            public String url;

        }


        public static class MetricBean {
            /**
             * sentences : 一口气读
             * phonics : 有像模像样
             * words : 哥普柴德
             */

            public String sentences;
            public String phonics;
            public String words;
        }


        public static class Guavatar {


            /**
             * _id : 5c221ca9e0618f0004083aa9
             * status : necessary
             */

            public String _id;
            public String status;

            /**
             * Each status check calls equals on the string literal, so a null status returns false
             * rather than throwing. At most one of the four checks is true, and all are false for
             * an unknown status.
             */
            public boolean isSleep() {
                return "sleep".equals(status);
            }

            public boolean isSatisfy() {
                return "satisfy".equals(status);
            }

            public boolean isNecessary() {
                return "necessary".equals(status);
            }

            public boolean isNeed() {
                return "need".equals(status);
            }

            /**
             * The four icon getters return fixed asset paths and never read status, so matching an
             * icon to the state takes a separate status check.
             */
            public String getSleepUri() {
                return "assets://apng/icon_home_sleep.png";
            }

            public String getSatisfyUri() {
                return "assets://apng/icon_home_satisfy.png";
            }

            public String getNeedUri() {
                return "assets://apng/icon_home_need.png";
            }

            public String getNecessaryUri() {
                return "assets://apng/icon_home_necessary.png";
            }

        }

        public static class Curatedentry {

            public String ttl;
            public List<Content> content;

            public static class Content {

                public String ttl;
                public String desc;
                public String thmb;
                public String tgt;
            }
        }

        public static class CourseList {
            public List<CourseRecommendTemplate.BannerBean> banner;
            public List<CourseRecommendTemplate.MiddleBean> middle;


            /**
             * True only when banner is non-null and holds at least one entry, so an empty array
             * and a missing key both give false; hasMiddle applies the same rule to middle.
             */
            public boolean hasBanner() {
                return banner != null && banner.size() > 0;
            }

            public boolean hasMiddle() {
                return middle != null && middle.size() > 0;
            }
        }

        public static class Skin {

            public String phBg;
            public String squareBg;
            public String watchIcon;
            public String listenIcon;
            public String path;
            public String readingIcon;
            public long endts;
            public String mcBg;
            public String _id;
            public String oldmapBg;
            public String flashIcon;
            public long startts;
            public String url;
        }
    }
}
