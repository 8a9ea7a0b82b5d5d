/*
 * Serializable payload for joining a group, carrying the group _id and a code exactly as the
 * constructor receives them.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import java.io.Serializable;

public class JoinGroupEntity implements Serializable {

  private static final long serialVersionUID = 1011494917824172156L;

  public String _id; //组ID
  public String code;  //验证码

  public JoinGroupEntity(String Id, String code) {
    this._id = Id;
    this.code = code;
  }

}
