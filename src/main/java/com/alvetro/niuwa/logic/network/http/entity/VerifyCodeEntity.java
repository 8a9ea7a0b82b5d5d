/*
 * Serializable payload holding a target, a code and p, all stored as given by the single
 * constructor.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import java.io.Serializable;

public class VerifyCodeEntity implements Serializable {

  private static final long serialVersionUID = -2112124193061016837L;
  public String target; //手机号或邮箱
  public String code;   //验证码
  public String p;   //参加的小组ID

  public VerifyCodeEntity(String target, String code, String p) {
    this.target = target;
    this.code = code;
    this.p = p;
  }

}
