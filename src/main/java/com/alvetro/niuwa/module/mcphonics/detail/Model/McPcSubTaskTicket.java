/*
 * Carries one sub-task of a lesson between screens: the lesson, an index into its subs, a resource
 * id, a type, and an optional map of section scores. Instances come only from Builder.build(); the
 * score map is not part of the builder and must be attached afterwards with setSectionScoreMap.
 * Callers use getSub() and getSectionScoreMap() to read what was completed.
 */
package com.alvetro.niuwa.module.mcphonics.detail.Model;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.logic.network.json.SectionCompleteTemplete;

import java.io.Serializable;
import java.util.Map;

public class McPcSubTaskTicket implements Serializable {

    public Lessons lesson;
    public int position;
    public String resId;
    public String type;
    private static final long serialVersionUID = -7761821578551377354L;
    /**
     * The Builder does not fill this in, so it stays null until setSectionScoreMap is called after
     * build.
     */
    public Map<String, SectionCompleteTemplete> mSectionScoreMap;

    public Lessons getLesson() {
        return lesson;
    }

    public int getPosition() {
        return position;
    }

    public String getResId() {
        return resId;
    }

    public Map<String, SectionCompleteTemplete> getSectionScoreMap() {
        return mSectionScoreMap;
    }

    public void setSectionScoreMap(Map<String, SectionCompleteTemplete> sectionScoreMap) {
        mSectionScoreMap = sectionScoreMap;
    }

    /**
     * True only when a lesson is present and its subs list is non-empty by CollectionUtils.
     */
    public boolean hasSubs() {
        return lesson != null && !CollectionUtils.isEmpty(lesson.subs);
    }

    /**
     * Reads the sub at position, and any exception is swallowed so null comes back. That covers a
     * null lesson, null subs, or an out-of-range index such as position 3 with two subs. Callers
     * must null-check the result.
     */
    public Lessons.SubsBean getSub() {
        Lessons.SubsBean sub = null;
        try {
            sub = lesson.subs.get(position);
        } catch (Exception e) {
        }
        return sub;
    }

    /**
     * Private, so build() is the only way to create one; the builder's redId becomes resId here.
     */
    private McPcSubTaskTicket(Builder builder) {
        lesson = builder.lesson;
        position = builder.position;
        resId = builder.redId;
        type = builder.type;
    }


    public static class Builder implements Serializable {
        private Lessons lesson = null;
        private int position;
        public String type;
        private String redId;


        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setLessons(Lessons lessons) {
            lesson = lessons;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setRedId(String redId) {
            this.redId = redId;
            return this;
        }

        public McPcSubTaskTicket build() {
            return new McPcSubTaskTicket(this);
        }

    }

}
