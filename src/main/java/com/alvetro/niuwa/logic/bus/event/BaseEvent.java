/*
 * Common base for bus events: each subclass adds its own payload, while the shared eventType code
 * from the EventType constants tells apart events of the same class, since RxBus routes by class
 * alone.
 */
package com.alvetro.niuwa.logic.bus.event;

public abstract class BaseEvent {

    /**
     * Stays 0 unless a subclass constructor assigns it; ClassEvent, TicketEvent and UnitEvent
     * never do, so their instances keep 0.
     */
    public int eventType;

    /**
     * 事件类型编号
     */
    public interface EventType {
        int EVENT_CODE_4096 = 4096;
        int EVENT_CODE_4097 = 4097;
        int EVENT_CODE_4098 = 4098;
        int EVENT_CODE_4099 = 4099;
        int EVENT_CODE_4100 = 4100;
        int EVENT_CODE_4101 = 4101;
        int EVENT_CODE_4102 = 4102;
        int EVENT_CODE_4103 = 4103;

        int EVENT_CODE_4105 = 4105;


        int EVENT_CODE_4112 = 4112;
        int EVENT_CODE_4113 = 4113;
        int EVENT_CODE_4114 = 4114;
        int EVENT_CODE_4115 = 4115;
        int EVENT_CODE_4116 = 4116;
        int EVENT_CODE_4117 = 4117;
        int EVENT_CODE_4118 = 4118;
        int EVENT_CODE_4119 = 4119;
        int EVENT_CODE_4120 = 4120;
        int EVENT_CODE_4121 = 4121;


        int EVENT_CODE_4128 = 4128;
        int EVENT_CODE_4129 = 4129;
        int EVENT_CODE_4130 = 4130;
        int EVENT_CODE_4131 = 4131;
        int EVENT_CODE_4132 = 4132;
        int EVENT_CODE_4133 = 4133;

        int EVENT_CODE_4134 = 4134;
        int EVENT_CODE_4135 = 4135;
        int EVENT_CODE_4136 = 4136;
        int EVENT_CODE_4137 = 4137;


        int EVENT_CODE_4144 = 4144;
        int EVENT_CODE_4145 = 4145;
        int EVENT_CODE_4146 = 4146;
        int EVENT_CODE_4147 = 4147;
        int EVENT_CODE_4148 = 4148;

        int EVENT_CODE_4149 = 4149;
        int EVENT_CODE_4150 = 4150;
        int EVENT_CODE_4151 = 4151;
        int EVENT_CODE_4152 = 4152;
        int EVENT_CODE_4153 = 4153;

        int EVENT_CODE_4160 = 4160;
        int EVENT_CODE_4161 = 4161;
        int EVENT_CODE_4162 = 4162;

        /**
         * Only code below 4096, so it sits outside the numbered runs above.
         */
        int EVENT_CODE_2457 = 2457;
    }

    @Override
    public String toString() {
        // Prints only eventType; PictureEvent overrides this and leaves eventType out, while the
        // other subclasses inherit this form.
        return "BaseEvent{" +
                "eventType=" + eventType +
                '}';
    }
}
