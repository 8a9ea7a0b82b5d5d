/*
 * Holds a decoded clock-in response. It has a status code and a data block, and the data block
 * carries a list of day records, a top part, a divider and a share progress value. Callers check
 * the has* methods before they read a part, because data and each of its parts may be absent.
 * Every status check compares raw strings exactly, so a null or unknown status makes all of them
 * false.
 */
package com.alvetro.niuwa.logic.network.json;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.util.ArrayList;

/**
 * Clock Record templates
 */
public class ClockingRecordTemplete {

    /**
     * Response status code; no method in this class reads it.
     */
    public int code;
    public Data data;

    // ---------------------------------------------------------------------
    public static class Data {

        /**
         * One entry per record; hasRecord treats a null list and an empty list the same way.
         */
        public ArrayList<ClockingRecordTemplete.Record> record;
        public Top top;
        public Divider divider;
        public Share share;
    }

    // ---------------------------------------------------------------------
    public static class Share {

        public int totalprogress;
    }

    // ---------------------------------------------------------------------
    public static class Top {

        public String status;
        public String rawstatus;
        public String hint;
        public String img;
        public String text;

        /**
         * Tests rawstatus, not status, and calls equals on the literal so a null rawstatus gives
         * false instead of throwing; at most one of the three checks can be true.
         */
        public boolean registerSuccess() {
            return "success".equals(rawstatus);
        }

        public boolean registerFail() {
            return "fail".equals(rawstatus);
        }

        /**
         * True for the "repeat" raw status, which is an outcome apart from both success and fail.
         */
        public boolean hasRegister() {
            return "repeat".equals(rawstatus);
        }
    }

    // ---------------------------------------------------------------------
    public static class Divider {

        public String slogan;
        public String progress;
    }

    public static class Record {

        public String status;

        public ClockingRecordTemplete.Gift gift;

        /**
         * Exact, case-sensitive match, so "Done" or a null status makes all three record checks
         * false.
         */
        public boolean isDone() {
            return "done".equals(status);
        }

        public boolean isUnDone() {
            return "undone".equals(status);
        }

        public boolean isUnAvailable() {
            return "unavailable".equals(status);
        }

        /**
         * Only checks the gift for null; the gift's own fields may still be null.
         */
        public boolean hasGift() {
            return gift != null;
        }
    }

    // ---------------------------------------------------------------------
    public static class Gift {

        public String img;
        public String ttl;
        public String desc;
    }

    // ---------------------------------------------------------------------

    public boolean hasTop() {
        // Each has* method first checks that data is not null, so it can be called on any instance
        // without a prior null check.
        return (data != null && data.top != null);
    }

    public boolean hasDivider() {
        return (data != null && data.divider != null);
    }

    /**
     * Uses CollectionUtils.isEmpty, so a null or an empty record list both give false.
     */
    public boolean hasRecord() {
        return (data != null && !CollectionUtils.isEmpty(data.record));
    }

    public boolean hasShare() {
        return (data != null && data.share != null);
    }

}
