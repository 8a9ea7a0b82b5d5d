/*
 * Reply model holding a code and one SingleAudioData entry.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class AudioDataTemplate implements Serializable {

  public int code;
  public SingleAudioData data;
}
