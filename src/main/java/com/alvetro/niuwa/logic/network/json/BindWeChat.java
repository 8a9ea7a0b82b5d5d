/*
 * Serializable payload carrying the code passed to the constructor.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class BindWeChat implements Serializable {

  private static final long serialVersionUID = 158783621898962147L;

  public BindWeChat(String code) {
    this.code = code;
  }
  public String code;
}
