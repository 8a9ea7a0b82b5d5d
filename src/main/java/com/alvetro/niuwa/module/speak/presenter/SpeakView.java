/*
 * Callback contract that the speaking screen implements for the presenter. The presenter reports
 * recording, playback, encoding and upload events, most of them by sentence index. It also reads
 * the screen's subscription container and FragmentManager.
 */
package com.alvetro.niuwa.module.speak.presenter;

import android.support.v4.app.FragmentManager;

import com.alvetro.niuwa.logic.network.json.SpeakCardModelTemplete;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;

import rx.subscriptions.CompositeSubscription;

public interface SpeakView {
    /**
     * The presenter adds its progress request here, so the screen can cancel it.
     */
    CompositeSubscription getSubscriptions();

    FragmentManager getFragmentMgr();

    void onAudioRecordStart();

    void onAudioRecordStop();

    void onAudioRecordCancel(int index);

    void onRecordPlayStart(int index);

    void onRecordPlayStop(int index);

    void onRecordPlayPrepared(int index);

    void onRecordPlayComplete(int index);

    void onRecordPlayError(int index);

    void onVideoPlayPrepared();

    void onVideoCheckPause();

    void onVideoPlayResume();

    void onVideoPlayPaused();

    void onVideoPlayError(int what);

    void onVideoPlayComplete();

    void onVideoSizeChanged(int videoWidth, int videoHeight);

    void initSpeachVp(SpeakCardModelTemplete speakCardModel);

    void calculateGrade();

    /**
     * Called by the presenter when the recorder reports an error.
     */
    void cancelCurrentAudioRecord();

    void onUpLoadStart();

    void onUpLoadProgress(int progress);

    /**
     * The presenter also calls this after a failed progress post, just before onFinishSubTask.
     */
    void onUpLoadSucceed();

    void onUpLoadFailed();

    void onFinishSubTask();

    void onEncodeStart();

    void onEncodeEnd();

    void onEncodePermissionError();

    void onStartVideoRecord();

    void onStartDownloadVideo();

    void onDownloadVideoFailed();

    void onDownloadVideoSuccess(String path);

    void onDownloadVideoProgress(int progress);

    void playFlashCard(SimpleMediaPlayer mediaPlayer, String imgUrl);
}
