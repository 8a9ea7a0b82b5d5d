/*
 * Serializable payload pairing a courseid with a bid, both stored unchanged by the constructor.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import java.io.Serializable;

public class WeiKeEntity implements Serializable {

  private static final long serialVersionUID = -693029582363852069L;
  public String courseid; //微课ID
  public String bid;  //宝贝ID

  public WeiKeEntity(String courseid, String bid) {
    this.courseid = courseid;
    this.bid = bid;
  }

}
