/*
 * Playback event callbacks for a render session: start, stop, failure, success, connection
 * changes, pause toggles, seek results, progress with duration, and mirror icon refresh.
 */
package com.alvetro.niuwa.module.video.render.listener;

public interface IRenderPlayBackListener {
    void onRenderPlayStart();

    void onRenderPlayStop();

    void onRenderPlayFailed();

    void onRenderPlaySucceed();

    void onRenderPlayConnected();

    void onRenderPlayDisConnected();

    void onRenderPauseOrStart(boolean isPause);

    void onRenderPlaySeekSucceed();

    void onUpdatePlayProgress(int progress,int duration);

    void onUpdateMirrorIcon();
}
