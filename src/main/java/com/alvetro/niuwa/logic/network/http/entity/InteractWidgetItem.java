/*
 * Model of one item inside an interactive widget: its position, size, sound, draggable flag, and
 * optional appearance pairs for thumbnail and border color. Point and Appearance are nested value
 * types. The getters unwrap an Appearance and return null when it is absent. The three
 * Expose-annotated fields are marked not to serialize or deserialize, which Gson honors only when
 * it is built to respect Expose.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class InteractWidgetItem extends InteractWidgetItemBase implements Serializable {

  private static final long serialVersionUID = -324997813452856615L;

  public String id;

  public float X;

  public float Y;

  public float width;

  public float height;

  @SerializedName("border_color")
  public Appearance borderColor;

  @SerializedName("thumb")
  public Appearance itemThumb;

  public String sound;

  public Point absPos;

  public Point size;

  public boolean draggable;

  @Expose(serialize = false, deserialize = false)
  public Map<String, InteractWidgetItem> targetMap = new HashMap<>();

  /**
   * 对于tap item 需要一个指向当前的tar，对于drag item没有作用
   */
  @Expose(serialize = false, deserialize = false)
  public InteractWidgetItem curTar;

  /**
   * 对应于View里边的tag；
   * 可以是噢给children_id，也可以是resultResId
   */
  @Expose(serialize = false, deserialize = false)
  public int attachedViewId;

  public static class Point implements Serializable {

    private static final long serialVersionUID = 2111923352450637550L;
    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
      this.x = x;
      this.y = y;
    }
  }

  public static class Appearance implements Serializable {

    private static final long serialVersionUID = 8933461276317383331L;

    public String normal;
    public String selected;
  }

  /**
   * Returns null when the thumb appearance is missing, so callers cannot tell an absent thumb from
   * one with no normal value.
   */
  public String getItemThumbNormal() {
    return itemThumb == null ? null : itemThumb.normal;
  }

  public String getItemThumbSelected() {
    return itemThumb == null ? null : itemThumb.selected;
  }

  public String getBorderColorNormal() {
    return borderColor == null ? null : borderColor.normal;
  }

  public String getBorderColorSelected() {
    return borderColor == null ? null : borderColor.selected;
  }

}
