/*
 * Request model for uploading many progress records at once: an outer bid and a list of DataPart
 * entries, each with its own bid, rid, typ, dur and ts.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

/**
 * @description: 批量上传进度参数
 */
public class BulkProgressTemplate {

    public String bid;

    /**
     * Starts empty, so entries can be added without creating the list first.
     */
    public ArrayList<DataPart> data = new ArrayList<>();

    public static class DataPart {

        public String bid;
        public String rid;
        public String typ;
        public long dur;
        public String ts;

        @Override
        public String toString() {
            return "BulkProgressTemplate{" +
                    "bid='" + bid + '\'' +
                    ", rid='" + rid + '\'' +
                    ", typ='" + typ + '\'' +
                    ", dur=" + dur +
                    ", ts=" + ts +
                    '}';
        }
    }


}
