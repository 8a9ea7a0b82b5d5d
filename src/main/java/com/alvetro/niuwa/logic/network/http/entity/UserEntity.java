/*
 * Six public String fields that the constructor sets in one call. A caller passes null for any
 * field that should stay unchanged.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import java.io.Serializable;

/**
 * The user fields sent when a profile changes. Only the fields that are set are sent, since Gson
 * leaves out null values.
 */
public class UserEntity implements Serializable {

  private static final long serialVersionUID = 3391853405112746183L;
  public String nick; //昵称
  public String ava;  //头像地址
  public String p;    //密码
  public String city; //所在城市
  public String bg;   //背景图片地址
  public String desc; //个人描述

  /**
   * The arguments follow the field order, so swapping two strings compiles but sends the wrong
   * values.
   */
  public UserEntity(String nick, String ava, String p, String city, String bg, String desc) {
    this.nick = nick;
    this.ava = ava;
    this.p = p;
    this.city = city;
    this.bg = bg;
    this.desc = desc;
  }
}
