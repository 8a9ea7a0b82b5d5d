/*
 * Owns one SimpleMediaPlayer for the landscape video screen, creates it in the constructor, and
 * registers itself as its completion, error and prepared listener. These callbacks currently do
 * nothing. The player is destroyed and set to null when the surface goes away and rebuilt in
 * surfaceCreated, and every other method does nothing while it is null.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import android.view.SurfaceHolder;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;

public class LandScapeVideoPresenter extends BasePresenter<LandScapeUI> implements SimpleMediaPlayer.OnCompleteListener, SimpleMediaPlayer.OnErrorListener, SimpleMediaPlayer.OnPreparedListener {
    private SimpleMediaPlayer mMediaPlayer ;
    public LandScapeVideoPresenter() {
        mMediaPlayer = new SimpleMediaPlayer();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new SimpleMediaPlayer();
        }
    }

    public void setOnPrepareListener() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setMediaPlayerListener(this, this, this);
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(int what) {

    }

    @Override
    public void onPrepared() {

    }

    public void surfaceDestoryed(SurfaceHolder holder) {
        if (mMediaPlayer != null) {
            mMediaPlayer.onDestroy();
        }
        // Clearing the reference is what lets surfaceCreated build a fresh player for the next
        // surface.
        mMediaPlayer = null;
    }

    /**
     * There is no separate prepare step: start is handed the URL directly.
     */
    public void setDataSource(String videoUrl) {
        if (mMediaPlayer != null) {
            mMediaPlayer.start(videoUrl);
        }
    }

}
