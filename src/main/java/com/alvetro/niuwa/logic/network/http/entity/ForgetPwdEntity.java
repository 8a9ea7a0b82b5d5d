/*
 * Holds only the email address in a public field, set by the constructor, with a fixed
 * serialVersionUID.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import java.io.Serializable;

/**
 * Asks the server to mail a password reset link to the given address.
 */
public class ForgetPwdEntity implements Serializable {

  private static final long serialVersionUID = -4378214901825562733L;
  public String email;

  public ForgetPwdEntity(String email) {
    this.email = email;
  }
}
