/*
 * Adds a grpshare flag to the group payload. Both constructors set gid directly, leave uid null,
 * and grpshare defaults to false.
 */
package com.alvetro.niuwa.logic.network.http.entity;

public class GroupInfoEntity extends GroupInfoBaseEntity {

  private static final long serialVersionUID = 6499725474058432558L;

  public boolean grpshare; // 是否分享创建的学习组

  public GroupInfoEntity(String gid) {
    this.gid = gid;
  }

  public GroupInfoEntity(String gid, boolean _do) {
    this.gid = gid;
    this.grpshare = _do;
  }

}
