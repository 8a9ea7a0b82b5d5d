/*
 * Holds one course progress save: course and subtask ids, an optional screenshot entry, and lists
 * of speaking results and interaction scores, all serializable. Both lists start empty. The has*
 * methods let callers skip empty lists and confirm that both ids are set.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Course Progress Save templates
 */
public class CourseProgressTemplate implements Serializable {

    private static final long serialVersionUID = -2841517294427650518L;
    public String subtaskid;
    public ScreenShot screenshot;
    /**
     * Starts empty rather than null; if it is later set to null, hasSpeakModels still gives false.
     */
    public ArrayList<SpeakModel> speakurl = new ArrayList<>();
    public ArrayList<InteractionModel> interaction = new ArrayList<>();
    public String courseid;
    public String bid;

    // ------------------------------------------------------------------------------------------------
    public static class SpeakModel implements Serializable {

        private static final long serialVersionUID = 4164671528423786173L;
        public String url;
        public String _id;
        /**
         * Kept as text rather than a number, as in InteractionModel.
         */
        public String score;

        @Override
        public String toString() {
            return "SpeakModel{" +
                    "_id='" + _id + '\'' +
                    ", url='" + url + '\'' +
                    ", score='" + score + '\'' +
                    '}';
        }
    }

    // ------------------------------------------------------------------------------------------------
    public static class ScreenShot implements Serializable {

        private static final long serialVersionUID = 2407346742463464972L;
        public String _id;
        /**
         * One screenshot entry can hold several urls under a single id.
         */
        public ArrayList<String> url;
    }

    // ------------------------------------------------------------------------------------------------
    public static class InteractionModel implements Serializable {

        private static final long serialVersionUID = 1876605125637191836L;
        public String _id;
        public String score;

        @Override
        public String toString() {
            return "InteractionModel{" +
                    "_id='" + _id + '\'' +
                    ", score='" + score + '\'' +
                    '}';
        }
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------

    public boolean hasSpeakModels() {
        return !CollectionUtils.isEmpty(speakurl);
    }

    public boolean hasInteractModels() {
        return !CollectionUtils.isEmpty(interaction);
    }

    /**
     * Both ids must be non-null and non-empty; for example courseid "c1" with subtaskid "" gives
     * false.
     */
    public boolean hasCourseIDAndSubID() {
        return !TextUtils.isEmpty(courseid) && !TextUtils.isEmpty(subtaskid);
    }

}
