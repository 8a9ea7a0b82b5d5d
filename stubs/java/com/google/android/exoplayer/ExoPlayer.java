/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer; Maven Central serves only the 2.x
 * API): a small player of one audio track that hands the work to android.media.MediaPlayer.
 */
package com.google.android.exoplayer;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /** Duration of a track not known yet. */
    long UNKNOWN_TIME = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    final class Factory {

        private Factory() {
        }

        /**
         * Ignores all three arguments in this stub; ExoPlayer 1.x uses them for the renderer count
         * and the buffer thresholds.
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new MediaPlayerExoPlayer();
        }
    }

    void addListener(Listener listener);

    void prepare(MediaCodecAudioTrackRenderer... renderers);

    void sendMessage(MediaCodecAudioTrackRenderer renderer, int messageType, Object message);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    long getDuration();

    long getCurrentPosition();
}
