/*
 * Serializable reply model: a code plus a list of SingleAudioData that starts empty.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;
import java.util.ArrayList;

public class AudioDataSetsTemplate implements Serializable {

  private static final long serialVersionUID = 3249344680249181399L;

  public int code;
  public ArrayList<SingleAudioData> data = new ArrayList<>();

}
