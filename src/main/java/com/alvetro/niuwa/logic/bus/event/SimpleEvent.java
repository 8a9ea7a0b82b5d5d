/*
 * Payload-free event, identified only by the eventType passed in.
 */
package com.alvetro.niuwa.logic.bus.event;

/**
 * 简单事件,只携带事件类型
 */

public class SimpleEvent extends BaseEvent{

    public SimpleEvent(int eventType) {
        super.eventType = eventType;
    }
}
