/*
 * Holds one splash record as three mutable, nullable wrapper fields: an id string, a play count
 * and a clicked flag, none validated.
 */
package com.alvetro.niuwa.logic.db.daometa;

/**
 * 存储闪屏表数据。
 *
 */
public class SplashInfo {
    // splash_id
    // 闪屏表ID
    private String splashId;
    // 播放次数列
    private Integer times;
    // 点击查看列
    private Boolean clicked;

    public SplashInfo() {

    }

    /**
     * Sets only the id, so times and clicked stay null rather than 0 or false.
     */
    public SplashInfo(String SPLAHS_ID) {
        this.splashId = SPLAHS_ID;
    }

    public SplashInfo(String SPLAHS_ID, Integer TIMES, Boolean CLICKED) {
        this.splashId = SPLAHS_ID;
        this.times = TIMES;
        this.clicked = CLICKED;
    }

    /**
     * splash_id
     * 闪屏表ID
     */
    public String getSplashId() {
        return splashId;
    }

    /**
     * splash_id
     * 闪屏表ID
     */
    public void setSplashId(String SPLAHS_ID) {
        this.splashId = SPLAHS_ID;
    }

    /**
     * 播放次数列
     */
    public Integer getTimes() {
        // Returns null, not zero, when no count was set, so unboxing it into an int throws
        // NullPointerException.
        return times;
    }

    /**
     * 播放次数列
     */
    public void setTimes(Integer TIMES) {
        this.times = TIMES;
    }

    /**
     * 点击查看列
     */
    public Boolean getClicked() {
        // Returns null when unset; callers testing it as a boolean must check for null first.
        return clicked;
    }

    /**
     * 点击查看列
     */
    public void setClicked(Boolean CLICKED) {
        this.clicked = CLICKED;
    }

}
