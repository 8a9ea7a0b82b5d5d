/*
 * Serializable payload of editable group fields, keyed by _id.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import java.io.Serializable;

public class ModifyGroupEntity implements Serializable {

  private static final long serialVersionUID = 7914121233763147201L;

  public String _id;
  public String title;
  public String desc;
  public String agech;
  public String ava;
  public boolean verifycode;

  public ModifyGroupEntity(String _id, String title, String desc, String agech, String ava, boolean verifycode) {
    this._id = _id;
    this.title = title;
    this.desc = desc;
    this.agech = agech;
    this.ava = ava;
    this.verifycode = verifycode;
  }

  /**
   * Leaves verifycode at false, the boolean default, so this form cannot tell an unset flag from a
   * false one.
   */
  public ModifyGroupEntity(String _id, String title, String desc, String agech, String ava) {
    this._id = _id;
    this.title = title;
    this.desc = desc;
    this.agech = agech;
    this.ava = ava;
  }

}
