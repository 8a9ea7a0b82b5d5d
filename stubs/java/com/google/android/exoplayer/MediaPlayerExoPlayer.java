/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer; Maven Central serves only the 2.x
 * API): a small player of one audio track that hands the work to android.media.MediaPlayer.
 */
package com.google.android.exoplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player behind {@link ExoPlayer.Factory}: the source of the first renderer goes to a
 * MediaPlayer, and its events come back as ExoPlayer states (preparing, ready, ended) or errors.
 */
final class MediaPlayerExoPlayer implements ExoPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mPlayer;
    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private long mPendingSeekMs = -1;

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void prepare(MediaCodecAudioTrackRenderer... renderers) {
        stop();
        // Only the first renderer is played and any others are ignored, whereas ExoPlayer 1.x
        // drives every renderer it is given.
        if (renderers.length == 0 || renderers[0].source == null) {
            return;
        }
        MediaCodecAudioTrackRenderer renderer = renderers[0];
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            if (renderer.source.dataSource instanceof DefaultUriDataSource) {
                DefaultUriDataSource dataSource = (DefaultUriDataSource) renderer.source.dataSource;
                Map<String, String> headers = new HashMap<>();
                if (dataSource.userAgent != null) {
                    headers.put("User-Agent", dataSource.userAgent);
                }
                mPlayer.setDataSource(dataSource.context, renderer.source.uri, headers);
            } else {
                mPlayer.setDataSource(renderer.source.uri.toString());
            }
            setState(STATE_PREPARING);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            fail(e);
        }
    }

    @Override
    public void sendMessage(MediaCodecAudioTrackRenderer renderer, int messageType, Object message) {
        if (messageType == MediaCodecAudioTrackRenderer.MSG_SET_VOLUME && mPlayer != null) {
            float volume = (Float) message;
            mPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        mPlayWhenReady = playWhenReady;
        if (mState == STATE_READY) {
            if (playWhenReady) {
                mPlayer.start();
            } else {
                mPlayer.pause();
            }
        }
        for (Listener listener : mListeners) {
            listener.onPlayWhenReadyCommitted();
        }
        notifyState();
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        if (mState == STATE_READY || mState == STATE_ENDED) {
            mPlayer.seekTo((int) positionMs);
            if (mState == STATE_ENDED) {
                setState(STATE_READY);
                if (mPlayWhenReady) {
                    mPlayer.start();
                }
            }
        } else {
            mPendingSeekMs = positionMs;
        }
    }

    @Override
    public void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPendingSeekMs = -1;
        if (mState != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    @Override
    public void release() {
        stop();
        mListeners.clear();
    }

    @Override
    public long getDuration() {
        return mState == STATE_READY || mState == STATE_ENDED ? mPlayer.getDuration() : UNKNOWN_TIME;
    }

    @Override
    public long getCurrentPosition() {
        return mState == STATE_READY || mState == STATE_ENDED ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mPendingSeekMs > 0) {
            mp.seekTo((int) mPendingSeekMs);
        }
        mPendingSeekMs = -1;
        if (mPlayWhenReady) {
            mp.start();
        }
        // Goes from preparing straight to ready and never reports STATE_BUFFERING, whereas
        // ExoPlayer 1.x reports buffering while it loads.
        setState(STATE_READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra));
        return true;
    }

    private void fail(Exception e) {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mState = STATE_IDLE;
        ExoPlaybackException error = e instanceof ExoPlaybackException ? (ExoPlaybackException) e
                : new ExoPlaybackException(e);
        for (Listener listener : mListeners) {
            listener.onPlayerError(error);
        }
    }

    private void setState(int state) {
        mState = state;
        notifyState();
    }

    private void notifyState() {
        for (Listener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, mState);
        }
    }
}
