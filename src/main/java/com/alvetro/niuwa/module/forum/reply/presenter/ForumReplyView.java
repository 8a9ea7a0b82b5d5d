/*
 * Callbacks through which ForumReplyPresenter drives the screen: progress, audio recording and
 * playback states and reply outcome, plus the CompositeSubscription that holds the presenter's
 * network calls so the screen can cancel them.
 */
package com.alvetro.niuwa.module.forum.reply.presenter;

import rx.subscriptions.CompositeSubscription;

public interface ForumReplyView {

    void dismissProgress();

    void onShowDeleteAudioDialog();

    void showProgress();

    void onAudioRecordCancel();

    void onAudioPlayError();

    void onAudioPlayComplete();

    void onAudioPlayStart();

    /**
     * audio record relation
     */
    void onShowAudioRecordView();

    void onAudioRecordPlayStop();

    void onAudioRecordPlayStart();

    void onAudioRecordEnd();

    void onAudioRecordStart();

    void onAudioRecording();

    void onUpdateAudioRecordProgress();

    void onReplySuccess(Object data);

    void onReplyFailed();

    CompositeSubscription getSubscriptions();
}
