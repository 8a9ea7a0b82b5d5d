/*
 * Gson model of a drag-type interactive widget. On top of the inherited items it adds three
 * string-keyed maps, read from the mapping, result_mapping and target_cap_mapping JSON keys.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class DragWidget extends InteractWidget {
    private static final long serialVersionUID = -3604907928987984803L;

    public HashMap<String, ArrayList<String>> mapping;
    @SerializedName("result_mapping")
    public HashMap<String, HashMap<String, ArrayList<String>>> resultMapping;
    @SerializedName("target_cap_mapping")
    public HashMap<String, Integer> targetCapacity;
}
