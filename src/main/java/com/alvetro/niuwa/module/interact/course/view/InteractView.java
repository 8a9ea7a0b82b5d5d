/*
 * Contract for the screen that hosts an interactive course: it exposes the course id, focus and
 * score, takes result and timeout callbacks, controls the timeout progress bar, loading,
 * transition and mask views, and drives replay, end-of-lesson and exit handling. Implementers also
 * inherit BaseView.
 */
package com.alvetro.niuwa.module.interact.course.view;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidgetBase;

public interface InteractView extends BaseView {
    String getCourseId();

    boolean hasFocus();

    void removeMaskAllView();

    void removeTransition();

    void releaseResAndExit();

    void onGainResult(String phoneId);

    void onTimeOut();

    void notifyInteractLayerTimeOut();

    void showInteractView(InteractWidgetBase interactWidgetBase);

    void onRequestIteractLessonScriptError();

    void onPrepareAdjustVideoSize(int dstWidth, int dstHeight);

    void dismissLoadingProgress();

    void toastReplay();

    void showScoreView();

    int getScoreNum();

    void onEndOfLesson();

    void showReplayDialog();

    void updateTimeOutProgress(int progress);

    void resetTimeOutProgress();

    void hideTimeOutProgress();

    void showTimeOutProgress();

    void setBtnPlay(boolean isPaused);

    void hideTransition();

    void showTransition();
}
