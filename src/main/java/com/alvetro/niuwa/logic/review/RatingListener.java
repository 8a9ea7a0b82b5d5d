/*
 * Callback type that passes an integer rating result; ReviewDialogBuilder accepts one when
 * building the dialog.
 */
package com.alvetro.niuwa.logic.review;

public interface RatingListener {

  void onRatingResult(int result);

}
