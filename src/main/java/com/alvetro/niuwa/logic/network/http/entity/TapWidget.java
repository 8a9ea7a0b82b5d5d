/*
 * Model of a tap-type widget built on the item-based widget. It adds a result_mapping from string
 * keys to lists of strings.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

/**
 * 本当地TapView 也是一种InteractWidget, 主要是item之间件的一些动画效果不同，以及节点的一些动画效果
 */

public class TapWidget extends InteractWidget {

    private static final long serialVersionUID = -4046222915051270661L;

    //这里存放的是对应result_item_num 排列下的图片关系
    @SerializedName("result_mapping")
    public Map<String, ArrayList<String>> resultMapping;
}
