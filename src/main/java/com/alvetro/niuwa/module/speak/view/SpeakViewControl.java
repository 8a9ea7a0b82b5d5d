/*
 * Keeps the context, the speaking view and the callback passed in by setInteractListener, and
 * records detachment in a flag set by onDetach. The record limit is one minute, 60 000 ms, and
 * getCurrentSaveAudioFilePath returns an empty string.
 */
package com.alvetro.niuwa.module.speak.view;

import android.content.Context;

public class SpeakViewControl {

    private long mRecDuration;
    private SpeakViewWidget.CallBack mCallBack;
    private Context mContext;
    private final SpeakViewUI mSpeakViewUI;
    boolean isDetached = false;
    public static final String TAG = SpeakViewControl.class.getSimpleName();
    private static final int MAX_RECORD_DUR = 1 * 60 * 1000;
    private float mScoreFloat;
    private int mScoreInt;

    public SpeakViewControl(Context context, SpeakViewUI speakView) {
        mRecDuration = MAX_RECORD_DUR;
        mContext = context;
        mSpeakViewUI = speakView;
    }

    public void setInteractListener(SpeakViewWidget.CallBack callBack) {
        mCallBack = callBack;
    }

    public void onDetach() {
        isDetached = true;
    }

    public String getCurrentSaveAudioFilePath() {
        return "";
    }
}
