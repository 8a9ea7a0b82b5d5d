/*
 * Holds a speaking-card response made of a numeric code and a data block, whose sentences list
 * holds entries with audio, picture, word and score strings. Every type is Serializable, so a
 * parsed response can be passed whole. hasSentences returns false when data is null or its
 * sentence list is empty.
 */
package com.alvetro.niuwa.logic.network.json;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class SpeakCardModelTemplete implements Serializable {
    public int code;
    public DataPart data;

    public boolean hasSentences(){
        return data != null && !CollectionUtils.isEmpty(data.sentences);
    }

    public static class DataPart implements Serializable {
        public String typ;
        public String videourl;
        public String cts;
        public boolean noscore;
        public String _id;
        public ArrayList<SpeakSentence> sentences;
    }

    public static class SpeakSentence implements Serializable {
        public String audio;
        public String audiourl;
        public String word;
        public String pic;
        public String cword;
        public String clr;
        public String score;
        public String _id;
    }
}
