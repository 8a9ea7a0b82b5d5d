/*
 * Models an interactive lesson bundle response: a code, a Data summary with titles, prices and
 * counts kept as strings, and a list of Detail entries, each with its own price and a paid flag.
 */
package com.alvetro.niuwa.logic.network.json;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.Serializable;
import java.util.List;

/*-
Desc: 互动课程
*/

public class InteractLessonBundleTemplete implements Serializable {

    private static final long serialVersionUID = 8872856420570439006L;

    public int code;
    public Data data;

    public boolean hasData() {
        return data != null;
    }

    /**
     * Requires a payload and a detail list that CollectionUtils.isEmpty does not report as empty;
     * null data short-circuits before data.detail is read.
     */
    public boolean hasDetail() {
        return data != null && !CollectionUtils.isEmpty(data.detail);
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = -986626223074233369L;

        public String _id;
        public String ttl;
        public String cttl;
        public String desc;
        public String banner;
        /**
         * Prices arrive as strings, so any arithmetic on them needs parsing first.
         */
        public String totalprice;
        public String oritotalprice;
        public String totalcount;
        public String hascount;
        public String target;
        public String itemid;
        public String discount;
        public String hint;
        public List<Detail> detail;
    }

    public class Detail implements Serializable {

        private static final long serialVersionUID = -6414383296854138983L;

        public String _id;
        public String ttl;
        public String cttl;
        public String price;
        public String oriprice;
        public String thmb;
        public boolean paid;
    }
}
