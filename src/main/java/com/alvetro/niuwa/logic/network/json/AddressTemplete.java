/*
 * Serializable model of an address reply whose fields live in a nested Data object. Each
 * has-method returns true only when data exists and the matching string is non-null and non-empty.
 * Callers can therefore test any field without checking data for null first.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import java.io.Serializable;

public class AddressTemplete implements Serializable {

  private static final long serialVersionUID = -1156758057253885322L;

  public Data data;

  public boolean hasName() {
    return data != null && !TextUtils.isEmpty(data.name);
  }

  public boolean hasMobile() {
    return data != null && !TextUtils.isEmpty(data.tel);
  }

  public boolean hasAddr() {
    return data != null && !TextUtils.isEmpty(data.addr);
  }

  public boolean hasZip() {
    return data != null && !TextUtils.isEmpty(data.zip);
  }

  public boolean hasWechatId() {
    return data != null && !TextUtils.isEmpty(data.wechatid);
  }

  public boolean hasNonce() {
    return data != null && !TextUtils.isEmpty(data.nonce);
  }

  public boolean hasRegion() {
    return data != null && !TextUtils.isEmpty(data.region);
  }

  /**
   * Values are kept as parsed. A whitespace-only string counts as present, because
   * TextUtils.isEmpty checks only for null and zero length.
   */
  public static class Data implements Serializable {

    private static final long serialVersionUID = -2193808769127781527L;

    public String name;

    public String addr;

    public String nonce;
    public String wechatid;

    public String zip;

    public String tel;

    public String region;
  }
}
