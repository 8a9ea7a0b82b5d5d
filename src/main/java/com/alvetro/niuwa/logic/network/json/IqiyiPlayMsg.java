/*
 * Data holder for one JSON message. The outer fields name the message kind, control and version,
 * and value carries the payload. Outgoing fields have setters only, and the reply's result has a
 * getter only.
 */
package com.alvetro.niuwa.logic.network.json;

/**
 * The play message sent to an iQiyi DLNA device, and its reply (value.result).
 */
public class IqiyiPlayMsg {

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

    public ValueBean getValue() {
        return value;
    }

    public void setValue(ValueBean value) {
        this.value = value;
    }

    public static class ValueBean {
        private String url;
        private String title;
        private String session;
        private String source;
        private String history;
        /**
         * This field has no setter, so it is false on a message built here. It only holds the
         * device's answer once a reply is parsed into this class.
         */
        private boolean result;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSession(String session) {
            this.session = session;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setHistory(String history) {
            this.history = history;
        }

        public boolean isResult() {
            return result;
        }
    }
}
