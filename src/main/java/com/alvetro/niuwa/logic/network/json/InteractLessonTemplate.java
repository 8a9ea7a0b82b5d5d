/*
 * Models an interactive lesson response parsed from JSON: a code and an InteractData holding an
 * entry widget id, package URLs, an _id, a widget dictionary and a jump dictionary. SerializedName
 * maps the JSON keys entry, packages, widget_dict and jump_dict onto the Java names.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidgetBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class InteractLessonTemplate implements Serializable {

    private static final long serialVersionUID = -4898056381525852008L;
    public int code;
    public InteractData data;

    @Override
    public String toString() {
        return "InteractLessonTemplate{" + "code=" + code + ", data=" + data + '}';
    }

    public boolean hasId() {
        // False when data is null or when _id is null or empty, as tested by TextUtils.isEmpty.
        return data != null && !TextUtils.isEmpty(data._id);
    }

    public static class InteractData implements Serializable {
        private static final long serialVersionUID = 5635320883577199018L;

        @SerializedName("entry")
        public String widgetEntryId;

        @SerializedName("packages")
        public ArrayList<String> zipUrls;

        public String _id;


        @SerializedName("widget_dict")
        public HashMap<String, ? super InteractWidgetBase> widgetDict;

        @SerializedName("jump_dict")
        public HashMap<String, HashMap<String, String>> jumpDict;
    }
}
