/*
 * Listener for interaction events: a gained result id, start and stop, per-answer scoring keyed by
 * an int yuanKey, and score reporting keyed by string ids.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget;

public interface InteractListener {
    void onGainResult(String resultId);

    void onStartInteract();

    void onStopInteract();

    void onScoreAnswer(int yuanKey, String answer);

    void reportInteractScoreToServer(String courseId, String lessonId, String yuanKey, String score);

    void resetShowSpeakFlag(boolean flag);

}
