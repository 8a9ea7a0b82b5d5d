/*
 * Serializable payload identifying a group to refresh by _id, which the constructor stores as
 * given.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import java.io.Serializable;

public class RefreshGroupEntity implements Serializable {

  private static final long serialVersionUID = 4902367532517199778L;

  public String _id; //组ID

  public RefreshGroupEntity(String Id) {
    this._id = Id;
  }

}
