/*
 * Bus event reporting a picture result: the URL, a success flag and a picture type, plus the
 * caller-supplied eventType so subscribers can tell picture events apart. Fields have getters
 * only, so an instance does not change after construction.
 */
package com.alvetro.niuwa.logic.bus.event;

/**
 * 图片事件,携带图片地址、是否成功与图片类型
 */

public class PictureEvent extends BaseEvent {

    private String picUrl;

    private boolean succeed;

    private int picType;


    public PictureEvent(String picUrl, boolean succeed, int picType, int eventType) {
        this.picUrl = picUrl;
        this.succeed = succeed;
        this.picType = picType;
        this.eventType = eventType;
    }

    public int getPicType() {
        return picType;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public boolean isSucceed() {
        return succeed;
    }

    @Override
    public String toString() {
        return "PictureEvent{" +
                "picUrl='" + picUrl + '\'' +
                ", succeed=" + succeed +
                ", picType=" + picType +
                '}';
    }
}
