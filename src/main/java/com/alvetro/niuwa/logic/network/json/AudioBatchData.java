/*
 * Holds a list of ids that starts empty rather than null.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

public class AudioBatchData {

  public ArrayList<String> ids = new ArrayList<>();

}
