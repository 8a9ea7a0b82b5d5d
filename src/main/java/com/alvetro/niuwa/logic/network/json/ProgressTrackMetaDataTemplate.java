/*
 * Carries the values of a progress-tracking request: bid, rid, typ and dur. The object is built
 * either through the constructor or through the static generator, which only forwards its
 * arguments. TYPE_SETS groups the string constants for the tracking type.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

/**
 * @功能：学习进度追踪接口数据封装结构
 **/
public class ProgressTrackMetaDataTemplate implements Serializable {

    private static final long serialVersionUID = -408771585171342741L;
    public String bid;
    public String rid;
    public String typ;
    public long dur;

    public ProgressTrackMetaDataTemplate(String bid, String rid, String typ, long dur) {
        this.bid = bid;
        this.rid = rid;
        this.typ = typ;
        this.dur = dur;
    }

    /**
     * Same as calling the constructor. No argument is checked, so null strings and any dur value
     * pass through unchanged.
     */
    public static ProgressTrackMetaDataTemplate generator(String bid, String rid, String typ , long dur ) {
        ProgressTrackMetaDataTemplate template = new ProgressTrackMetaDataTemplate(bid, rid, typ, dur);
        return template;
    }

    /**
     * 追踪类型集
     * */
    public interface TYPE_SETS {

        String TRACKING_TYPE_AUDIO = "audios";
        String TRACKING_TYPE_FLASH_CARDS = "flashcards";
        String TRACKING_TYPE_STORIES = "stories";
        String TRACKING_TYPE_VIDEO = "videos";
    }

}
