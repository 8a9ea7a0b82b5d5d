/*
 * Adds three public fields to the common widget item base and inherits its Serializable contract
 * and version handling.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import com.alvetro.niuwa.logic.network.json.Pronunciation;

import java.io.Serializable;

/**
 * One sentence of a speak widget: the text to read, its language and, for scored reading, the
 * words with their pronunciation.
 */
public class InteractSpeakItem extends InteractWidgetItemBase implements Serializable {

  private static final long serialVersionUID = -6514983125836617711L;

  public String content;

  public String language;

  /**
   * May be null, for example when the sentence is not scored.
   */
  public Pronunciation pronunciation;
}
