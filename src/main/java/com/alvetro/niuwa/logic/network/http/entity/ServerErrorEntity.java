/*
 * Gson model of an error reply: a numeric code, and a message read from either the msg key or the
 * err key.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 服务器异常信息的模型类.
 */
public class ServerErrorEntity implements Serializable {

  private static final long serialVersionUID = -5695847657242817822L;
  public int code;
  @SerializedName(value = "msg", alternate = {"err"})
  public String msg;

  @Override
  public String toString() {
    // msg is wrapped in quotes, so a null message prints as 'null' inside quotes.
    return "ServerErrorRsp{" +
        "code=" + code +
        ", msg='" + msg + '\'' +
        '}';
  }
}
