/*
 * Serializable group payload holding a gid and a uid. The three constructors let callers fill
 * neither, only gid, or both.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import java.io.Serializable;

public class GroupInfoBaseEntity implements Serializable {

  private static final long serialVersionUID = 6499725474058432558L;

  public String gid; //组ID
  public String uid;

  public GroupInfoBaseEntity() {

  }

  public GroupInfoBaseEntity(String gid) {
    this.gid = gid;
  }

  public GroupInfoBaseEntity(String gid, String uid) {
    this.gid = gid;
    this.uid = uid;
  }

}
