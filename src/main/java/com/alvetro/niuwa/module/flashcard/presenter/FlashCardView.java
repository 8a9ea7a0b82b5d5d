/*
 * UI side of the flash card screen, driven by the presenter. It shows loaded cards in a pager,
 * changes page, reflects network and report results, and supplies the subscription set that holds
 * the presenter's requests.
 */
package com.alvetro.niuwa.module.flashcard.presenter;

import com.alvetro.niuwa.logic.network.json.FlashCardModel;
import com.alvetro.niuwa.logic.network.json.SpeakCardModelTemplete;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;

import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;

public interface FlashCardView {
  void enableButton(boolean enable);

  void updateVPData(ArrayList<FlashCardModel> flashCardModels);

  void onFlashCardPlayComplete(int flashCardIndex);

  void onPrepared();

  void changeVPView(int index);

  void onDoScaleAnimation(int index);

  void onNetworkError();

  void onNetworkResponse();

  /**
   * While this returns true, the presenter skips starting audio on the local player.
   */
  boolean isChannelShowing();

  void onShowLoading();

  void onDismissLoading();

  void onSubCourseReportSucceed(UnitDataTemplate unitData, String subTaskId);

  void onSubCourseReportFailed();

  CompositeSubscription getSubscriptions();

  void onUpdateSpeakCardModelTemplete(SpeakCardModelTemplete speakCardModelTemplete);
}
