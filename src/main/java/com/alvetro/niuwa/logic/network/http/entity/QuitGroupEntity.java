/*
 * Serializable payload naming the group to quit by its _id, which the constructor sets once.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import java.io.Serializable;

public class QuitGroupEntity implements Serializable {

  private static final long serialVersionUID = -7127707165904009241L;

  public String _id;

  public QuitGroupEntity(String Id) {
    this._id = Id;
  }

}
