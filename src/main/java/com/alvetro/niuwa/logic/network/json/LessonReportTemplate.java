/*
 * Models a lesson-report summary response: a code and one data object. That object groups progress
 * counters for mc and ph, a clock-in streak record, metric totals and per-activity record counts.
 * Every nested type is a plain field holder filled by deserialization, and only Clockin adds
 * logic.
 */
package com.alvetro.niuwa.logic.network.json;

public class LessonReportTemplate {

    public int code;

    public DataBean data;

    public static class DataBean {

        public McBean mc;

        public PhBean ph;

        public Clockin clockin;

        public MetricBean metric;

        public RecordBean record;

        public static class McBean {
            public String target;
            public int allsongs;
            public int allwords;
            public int songs;
            public String lv;
            public int total;
            public int allsentences;
            public int sentences;
            public int cur;
            public int words;
        }

        public static class PhBean {
            public String target;
            public int allphonics;
            public String lv;
            public int total;
            public int cur;
            public int phonics;
        }

        public static class Clockin {
            public int continuousprogress;
            public String status;
            public int totalprogress;
            public boolean notif;

            /**
             * True only for the exact string "done"; a null or differently cased status reads as
             * not clocked in.
             */
            public boolean isClockin(){
                return "done".equals(status);
            }
        }

        public static class MetricBean {
            public int phonics;
            public int songs;
            public int sentences;
            public int words;
        }

        public static class RecordBean {
            public int watch;
            public int flashcard;
            public int story;
            public int listen;
        }
    }
}
