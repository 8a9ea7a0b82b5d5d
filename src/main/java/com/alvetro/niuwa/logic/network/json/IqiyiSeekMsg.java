/*
 * Data holder for a seek message. It has the same outer fields as the play message, and its value
 * carries only the target position.
 */
package com.alvetro.niuwa.logic.network.json;

/**
 * The seek message sent to an iQiyi DLNA device.
 */
public class IqiyiSeekMsg {

    private String type;
    private String control;
    private String version;
    private ValueBean value;

    public void setType(String type) {
        this.type = type;
    }

    public void setControl(String control) {
        this.control = control;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setValue(ValueBean value) {
        this.value = value;
    }

    public static class ValueBean {
        /**
         * The target position, held as a string rather than a number.
         */
        private String time_stamp;

        public void setTime_stamp(String time_stamp) {
            this.time_stamp = time_stamp;
        }
    }
}
