/*
 * Describes one lesson and its ordered sub-items as Serializable objects. The lesson-level helpers
 * read the buy and status strings. SubsBean classifies each sub-item in three ways: by its own
 * status, by its own typ, and by the typ of its nested resource.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Lessons implements Serializable {


    private static final long serialVersionUID = 2911647439319989315L;

    public String _id;
    public String buy;
    public String desc;
    public int doneusers;
    public String ttl;


    public String audio;
    public List<SubsBean> subs;
    public String thmb;
    public boolean pay;

    public float score;
    public String status;

    /**
     * Case-insensitive, so "BUY1V1" also matches; isComplete below is case-sensitive.
     */
    public boolean isBuy1V1() {
        return "buy1v1".equalsIgnoreCase(buy);
    }

    public boolean isBuyRoadMap() {
        return "buyroadmap".equalsIgnoreCase(buy);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as having no id.
     */
    public boolean hasLessonID() {
        return !TextUtils.isEmpty(_id);
    }

    public boolean isComplete() {
        return "completed".equals(status);
    }

    public static class SubsBean implements Serializable {

        private static final long serialVersionUID = 9132538088655624435L;

        public String _id;

        public String desc;


        public String tgt;


        public ResourceBean resource;

        public String status;

        public String typ;
        public int rating;

        /**
         * -1 marks a missing rating. A rating absent from the JSON stays at the int default 0, so
         * it counts as rated.
         */
        public boolean hasRating() {
            return rating != -1;
        }

        public boolean hasResId() {
            return resource != null && !TextUtils.isEmpty(resource._id);
        }

        public boolean isCurrent() {
            return "current".equals(status);
        }

        public boolean isSpecial() {
            return "special".equals(status);
        }

        public boolean isCompleted() {
            return "completed".equals(status);
        }


        public boolean isLocked() {
            return "locked".equals(status);
        }

        /**
         * Each resource-based check returns false when resource is null, so a sub-item without a
         * resource is never classed as a game, video, pronounce, header or footer item.
         */
        public boolean isTapGame() {
            return resource != null && "tap".equals(resource.typ);
        }

        /**
         * These typ checks read the sub-item's own typ, not resource.typ.
         */
        public boolean isMcWatch() {
            return "watch".equals(typ);
        }

        public boolean isSongWatch() {
            return "songwatch".equals(typ);
        }

        public boolean isFunWatch() {
            return "funwatch".equals(typ);
        }

        public boolean isVideo() {
            return resource != null && "video".equals(resource.typ);
        }

        public boolean isTalkGame() {
            return resource != null && "talk".equals(resource.typ);
        }

        public boolean isAlphabetGame() {
            return resource != null && "alphabet".equals(resource.typ);
        }

        public boolean isInteractionGame() {
            return resource != null && "interaction".equals(resource.typ);
        }

        public boolean isDragGame() {
            return resource != null && "drag".equals(resource.typ);
        }

        public boolean isHitGame() {
            return resource != null && "hit".equals(resource.typ);
        }

        public boolean isPronounce() {
            return resource != null && "pronounce".equals(resource.typ);
        }

        /**
         * Compares resource.typ, not status or typ, against the HEADER and FOOTER constants.
         */
        public boolean isHeader() { return resource != null && HEADER.equals(resource.typ); }

        public boolean isFooter() { return resource != null && FOOTER.equals(resource.typ); }

        public static final String HEADER = "header";
        public static final String FOOTER = "footer";
        public static final String SPECIAL = "special";

        /**
         * Covers five resource types: tap, talk, alphabet, drag and hit. Interaction, video and
         * pronounce resources give false.
         */
        public boolean isGame() {
            return isTapGame() || isTalkGame() || isAlphabetGame() || isDragGame() || isHitGame();
        }

        public static class ResourceBean implements Serializable {

            private static final long serialVersionUID = 1686758552010163624L;
            public String _id;
            public ArrayList<String> packages;

            public String tgt;
            public String typ;
        }

    }
}
