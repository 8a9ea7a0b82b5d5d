/*
 * Event with an eventType from the constructor and a string source that stays null until setSource
 * is called, so subscribers must allow for its absence.
 */
package com.alvetro.niuwa.logic.bus.event;

/**
 * RxBus 事件总线 事件,针对一些需要携带String字段的情况
 */

public class SourceEvent extends BaseEvent {
    private String source;

    public SourceEvent(int eventType) {
        super.eventType = eventType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public interface GlobeTheme {
        String GLOBE_THEME = "globe";
    }
}
