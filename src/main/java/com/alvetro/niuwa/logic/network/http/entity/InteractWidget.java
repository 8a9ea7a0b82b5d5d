/*
 * Base model for item-based interactive widgets. It adds an item list, a result item count read
 * from result_item_num, and the correct answers as strings.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InteractWidget extends InteractWidgetBase {

  private static final long serialVersionUID = -9009715660837131064L;

  public ArrayList<InteractWidgetItem> items;

  @SerializedName("result_item_num")
  public int resultItemNum;

  @SerializedName("correct_answers")
  public ArrayList<String> correctAnswers;
}
