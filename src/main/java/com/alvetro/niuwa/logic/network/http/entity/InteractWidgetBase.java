/*
 * Gson model of the fields that all interactive widgets share, parsed under the JSON keys named by
 * SerializedName, such as type, video_src and interact_dur. isSpeakWidget tests only the type
 * field.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

//所有互动控件共有的
public class InteractWidgetBase implements Serializable {

  private static final long serialVersionUID = -975880153363956059L;
  public String id;
  public boolean transition;

  @SerializedName("type")
  public String widgetType;

  @SerializedName("video_src")
  public String videoSrc;

  @SerializedName("interact_dur")
  public long interactMaxDur; //互动画面对应的最大时长

  @SerializedName("opening")
  public String openingSrc;

  @SerializedName("ending")
  public String endingSrc;

  @SerializedName("result_count")
  public int resultCount;

  @SerializedName("result_src")
  public Map<String, String> resultSrc;

  @SerializedName("spec_content")
  public ArrayList<String> specContent;

  /**
   * Returns true only when type equals "speak" in any letter case. A null or empty type gives
   * false instead of throwing.
   */
  public boolean isSpeakWidget() {
    if (!TextUtils.isEmpty(widgetType)) {
      return widgetType.equalsIgnoreCase("speak");
    }
    return false;
  }
}
