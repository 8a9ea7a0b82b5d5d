/*
 * Serializable payload pairing an _id with a bid, both stored by the constructor as given, null
 * included.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import java.io.Serializable;

public class FavDataEntity implements Serializable {

  private static final long serialVersionUID = 1751102366008943022L;

  public String _id;
  public String bid;  //宝贝ID

  public FavDataEntity(String Id, String bid) {
    this._id = Id;
    this.bid = bid;
  }

}
