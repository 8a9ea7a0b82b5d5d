/*
 * Host side of DragViewCtrlr: it receives match results, supplies a Context for loading sounds and
 * resolves sound paths.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.drag;

import android.content.Context;

public interface IDragView {
    void onMatchResult(String jumpId);
    Context getCurrentContext();
    String getDragDuringMusic(String picShape);
    void reportScore(String courseId, String lessonId, String dragScore);
}
