/*
 * Models a roadmap response and wraps it in null-safe queries. The outer helpers follow data, then
 * meta, then status or metric, and return a default when any link is null. Callers can therefore
 * ask for counts and flags without checking each level. Roadmap items and unitroadmap units share
 * the RoadmapBean shape, and getUnitRoadMapById links an item to its unit. RoadmapBean also
 * carries layout ratio and width constants beside its status and progress helpers.
 */
package com.alvetro.niuwa.logic.network.json;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.module.NewRoadMap.Group;

import java.io.Serializable;
import java.util.List;

public class McTemplete implements Serializable {

    private static final long serialVersionUID = -889982421276121040L;

    public int code;
    public DataBean data;

    /**
     * Case-insensitive here, unlike DataBean.isPlanA, so a plan of "a" counts as plan A only
     * through this method.
     */
    public boolean isPlanA() {
        return data != null && data.plan != null && data.plan.equalsIgnoreCase("A");
    }

    public boolean hasRoadsign() {
        return data != null && data.roadsign != null;
    }

    /**
     * Returns the int cur widened to float, so 3 becomes 3.0f. It returns 0.0f when data, meta or
     * status is null, and only hasCurCourseNum tells that case apart from a real zero.
     */
    public float getCurCourseNum() {
        if (data != null && data.meta != null && data.meta.status != null) {
            return data.meta.status.cur;
        }
        return 0.0f;
    }

    public float getCurTotalNum() {
        if (data != null && data.meta != null && data.meta.status != null) {
            return data.meta.status.total;
        }
        return 0.0f;
    }

    /**
     * True only for a strictly positive count, so a zero cur and a missing status both give false.
     */
    public boolean hasCurCourseNum() {
        return (data != null && data.meta != null && data.meta.status != null && data.meta.status.cur > 0);
    }

    public boolean hasTotalCourseNum() {
        return (data != null && data.meta != null && data.meta.status != null && data.meta.status.total > 0);
    }

    /**
     * Checks presence only: an empty words string still counts, since only null is tested.
     */
    public boolean hasWord() {
        return data != null && data.meta != null && data.meta.metric != null && data.meta.metric.words != null;
    }

    public boolean hasSpeak() {
        return data != null && data.meta != null && data.meta.metric != null && data.meta.metric.sentences != null;
    }

    public boolean hasPhonics() {
        return data != null && data.meta != null && data.meta.metric != null && data.meta.metric.phonics != null;
    }

    /**
     * Returns null when data is absent. hasRoadMapData applies CollectionUtils.isEmpty to the same
     * list for a combined check.
     */
    public List<RoadmapBean> getRoadMapData() {
        return data == null ? null : data.roadmap;
    }

    public List<DataBean.UnitRoadMap> getUnitRoadMap() {
        return data == null ? null : data.unitroadmap;
    }

    public boolean hasRoadMapData() {
        return data != null && !CollectionUtils.isEmpty(data.roadmap);
    }

    public boolean hasUnitRoadMapData() {
        return data != null && !CollectionUtils.isEmpty(data.unitroadmap);
    }

    public boolean hasBranch() {
        return data != null && data.branch != null;
    }

    /**
     * Finds the unit whose id equals the parent id ({@code prt}) of the given roadmap item.
     */
    public DataBean.UnitRoadMap getUnitRoadMapById(RoadmapBean content) {
        DataBean.UnitRoadMap temp = null;
        // getUnitRoadMap returns null when data is null, and the loop reads that result directly.
        // Callers must therefore check hasUnitRoadMapData first. content.prt must also be
        // non-null, because equals is called on it.
        for (DataBean.UnitRoadMap r :
                getUnitRoadMap()) {
            if (content.prt.equals(r._id)) {
                temp = r;
                // Stops at the first match, so with duplicate ids the earliest unit wins; temp
                // stays null when nothing matches.
                break;
            }
        }
        return temp;
    }

    public static class DataBean implements Serializable {


        private static final long serialVersionUID = -6912027368324251870L;

        public String audiochannel;
        public String buy;

        public String buywechatclass;

        public MetaBean meta;
        public boolean practice;
        public String roadsign;
        public String videointro;
        public String lv;

        public String plan;


        public List<RoadmapBean> roadmap;
        public List<UnitRoadMap> unitroadmap;

        public Branch branch;

        public boolean show;
        public boolean autopay;


        /**
         * Case-insensitive comparisons on buy, following the same rules as in Lessons.
         */
        public boolean isBuy1V1() {
            return "buy1v1".equalsIgnoreCase(buy);
        }

        public boolean isBuyRoadMap() {
            return "buyroadmap".equalsIgnoreCase(buy);
        }

        public boolean isPlanA() {
            return "A".equals(plan);
        }

        public static class MetaBean implements Serializable {

            private static final long serialVersionUID = 1722167696742583719L;

            public MetricBean metric;
            public StatusBean status;
        }

        /**
         * Adds nothing to RoadmapBean, so a unit has the same fields, helpers and constants as a
         * roadmap item.
         */
        public static class UnitRoadMap extends RoadmapBean {
        }

        public static class Branch implements Serializable {
            public String tgt;
            public String thmb;
            public String ttl;
        }

    }

    public static class StatusBean implements Serializable {

        private static final long serialVersionUID = 4191151600504528997L;

        public int cur;
        public int total;
    }

    public static class MetricBean implements Serializable {

        private static final long serialVersionUID = 8363540314156418708L;

        public String words;
        public String sentences;
        public String phonics;
    }

    public static class RoadmapBean implements Serializable {

        private static final long serialVersionUID = -3836667062527348535L;

        public String _id;
        public String prt;

        public String ttl;
        public String thmb;
        public String progress;
        public String status;
        public String tag;
        public Group group;

        public boolean pay;

        public static final float HEADERRATIO = 0.2f;

        public static final float NormalItemRatio = 0.24f;

        public static final float CurrentItemRatio = 0.28f;

        public static final float StickViewItemRatio = 0.42f;

        /**
         * Aliases CurrentItemRatio, so changing 0.28f there changes both values.
         */
        public static final float DividerItemRatio = CurrentItemRatio;

        public static final int footerWidth = 340;

        public static final int leftDotContainerWidth = 42;

        public static final int rightDotContainerWidth = 36;

        /**
         * Group edges come from tag and are compared exactly. setTag lets code mark an item as
         * header or footer after parsing.
         */
        public boolean isGroupHeader() {
            return "header".equals(tag);
        }

        public boolean isGroupFooter() {
            return "footer".equals(tag);
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * Status and progress checks ignore case, so "Current" and "CURRENT" both match; null
         * gives false.
         */
        public boolean isCurrent() {
            return "current".equalsIgnoreCase(status);
        }

        public boolean isLocked() {
            return "locked".equalsIgnoreCase(status);
        }

        public boolean isOneVOne() {
            return "oneVone".equalsIgnoreCase(status);
        }


        public boolean isCompleted() {
            return "completed".equalsIgnoreCase(status);
        }

        public boolean isStop() {
            return "stop".equalsIgnoreCase(status);
        }

        public boolean enablePay() {
            return pay;

        }

        public boolean isPerfectStatus() {
            return "perfect".equalsIgnoreCase(progress);
        }

        public boolean isNormalStatus() {
            return "normal".equalsIgnoreCase(progress);
        }

    }
}
