/*
 * Turns a JSON bridge request into a method name and an optional string argument. The raw text is
 * kept for toString, equals and hashCode. Parsing runs in the constructor. valid becomes true only
 * when the method, types and args keys are all read without an exception. Null or malformed input
 * leaves valid false and method null.
 */
package com.youzan.androidsdk.basic.web.bridge;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BridgeMessage {
    /**
     * 请求是否合法
     */
    private boolean valid = false;
    /**
     * 请求参数
     */
    private String data;
    /**
     * 请求方法
     */
    private String method;
    /**
     * 客户端请求原始数据
     */
    private String raw;

    public BridgeMessage(String json) {
        parse(json);
    }

    public boolean isValid() {
        return valid;
    }

    private void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getData() {
        return data;
    }

    private void setData(String data) {
        this.data = data;
    }

    public String getMethod() {
        return method;
    }

    private void setMethod(String method) {
        this.method = method;
    }

    /**
     * Example: {"method":"m","types":["string"],"args":["x"]} gives method m, data x and valid
     * true. With types ["number"], data stays null but valid is still true.
     */
    private void parse(String json) {
        raw = json;

        if (json != null) {
            try {
                JSONObject message = new JSONObject(json);
                // getJSONArray and getString throw when a key is missing or has the wrong type,
                // which skips setValid.
                JSONArray argsTypes = message.getJSONArray("types");
                JSONArray argsData = message.getJSONArray("args");

                /* method */
                setMethod(message.getString("method"));

                /* data */
                String argsType = null;
                if (argsTypes.length() > 0) {
                    argsType = argsTypes.getString(0);
                }
                if ("string".equalsIgnoreCase(argsType) && argsData.length() > 0) {
                    // Set only when the first type is "string" in any letter case and args has an
                    // entry; data stays null otherwise.
                    String value = argsData.optString(0);
                    setData(value);
                }

                setValid(true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public String toString() {
        return raw;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BridgeMessage that = (BridgeMessage) o;

        // Equality depends only on the raw strings (equal, or both null), not on the parse result.
        return !(raw != null ? !raw.equals(that.raw) : that.raw != null);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null raw, matching equals.
        return raw != null ? raw.hashCode() : 0;
    }
}
