/*
 * Models a monthly progress response. It holds a start and end, totals, two targets and one
 * DailyModel per day. Each DailyModel has that day's counts and the items done that day.
 */
package com.alvetro.niuwa.logic.network.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MonthlyProgressTemplate {

    public DataPart data;
    public int code;

    public static class DailyModel {
        public int audio;
        public int video;
        public int course;
        public int day;

        public ArrayList<DetailModel> detail = new ArrayList<>();
    }

    public static class DataPart {
        public long start;
        public long end;
        public int totword;
        public int totaudio;
        public int totvideo;
        public int totcourse;

        public ArrayList<DailyModel> month = new ArrayList<>();

        /**
         * The JSON keys contain hyphens, which Java names cannot, so SerializedName maps them onto
         * underscored fields.
         */
        @SerializedName(value = "audios-target")
        public int audios_target;

        @SerializedName(value = "videos-target")
        public int videos_target;
    }

    public static class DetailModel {
        public String typ;
        public String ttl;
        public String _id;
    }
}
