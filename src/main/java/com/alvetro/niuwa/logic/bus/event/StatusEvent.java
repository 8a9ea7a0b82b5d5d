/*
 * Event with no payload; subscribers branch on its constructor-supplied eventType.
 */
package com.alvetro.niuwa.logic.bus.event;

/**
 * 状态事件,只携带事件类型
 */

public class StatusEvent extends BaseEvent{

    public StatusEvent(int eventType) {
        super.eventType = eventType;
    }
}
