/*
 * Holds a charge response whose data stays a raw Gson JsonObject, so its content is read by key
 * wherever it is handled. The nested classes describe a charge record: String amounts and time
 * values, refunds, a credential with a wx block, and empty metadata and extra types.
 */
package com.alvetro.niuwa.logic.network.json;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;

public class PingPlusPlusChargeTemplete implements Serializable {
    private static final long serialVersionUID = 4668133341596358690L;

    public int code;
    public JsonObject data;

    /**
     * Money and time values are all Strings here, including amount and time_paid, so they need
     * parsing before comparison or math.
     */
    public static class Data implements Serializable {
        public String id;
        public String object;
        public String created;
        public boolean livemode;
        public String paid;
        public String refunded;
        public String channel;
        public String order_no;
        public String client_ip;
        public String app;
        public String amount;
        public String amount_settle;
        public String currency;
        public String subject;
        public String body;
        public String time_paid;
        public String time_expire;
        public String time_settle;
        public String transaction_no;
        public String amount_refunded;
        public String failure_code;
        public String failure_msg;
        public String description;
        public Refunds refunds;
        public Credential credential;
        public MeteData metadata;
        public Extra extra;

    }

    public static class MeteData implements Serializable {
    }

    public static class Extra implements Serializable {

    }

    public static class Refunds implements Serializable {
        public boolean has_more;
        public String object;
        public String url;
        public ArrayList<String> data;

    }

    public static class Credential implements Serializable {
        public String object;
        public WX wx;
    }

    public static class WX implements Serializable {
        public String appId;
        /**
         * The only numeric field in this block; as an int it holds values up to 2147483647.
         */
        public int timeStamp;
        public String nonceStr;
        public String partnerId;
        public String prepayId;
        public String packageValue;
        public String sing;
    }
}
