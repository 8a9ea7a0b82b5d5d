/*
 * Model of a speak-type widget. It adds a list of speak items and a string-to-string
 * result_mapping to the shared widget fields.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 作为练习环节输入控件
 */

public class SpeakWidget extends InteractWidgetBase {

  private static final long serialVersionUID = -5242885755646839227L;

  public ArrayList<InteractSpeakItem> items;

  //对应于result_src的映射
  @SerializedName("result_mapping")
  public HashMap<String, String> resultMapping;

}
