/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer; Maven Central serves only the 2.x
 * API): a small player of one audio track that hands the work to android.media.MediaPlayer.
 */
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
