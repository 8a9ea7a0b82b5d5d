/*
 * Callbacks an interaction widget answers: a matched result, a timeout, and showing, hiding,
 * resetting or advancing its timeout progress.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget;

public interface InterViewAction {
    void onMatchResult(String phoneId);
    void onInteractTimeOut();
    void resetTimeOutProgress();
    void showTimeOutProgress();
    void updateTimeOutProgress(int progress);
    void hideTimeOutProgress();
}
