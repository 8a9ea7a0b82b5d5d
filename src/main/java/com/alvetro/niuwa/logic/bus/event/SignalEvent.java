/*
 * Payload-free bus event; only the given eventType distinguishes instances.
 */
package com.alvetro.niuwa.logic.bus.event;

/**
 * 信号事件,只携带事件类型
 */

public class SignalEvent extends BaseEvent {

    public SignalEvent(int eventType) {
        super.eventType = eventType;
    }

}
