/*
 * Events a speaking view receives during recording and scoring; ParentSpeakWidget implements them
 * and SpeakViewControl holds one.
 */
package com.alvetro.niuwa.module.speak.view;

import com.alvetro.niuwa.module.speak.model.Result;

public interface SpeakViewUI {
    public void changeVolumeIcon(double volume);
    public void onScoreAnswer(int score, Result result);
    public void onError();
    public void onEvent();
    public void onBeginOfSpeech();
    public void onEndOfSpeech();
    void stopXunFeiRecord();
}
