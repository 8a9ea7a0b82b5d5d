/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer; Maven Central serves only the 2.x
 * API): a small player of one audio track that hands the work to android.media.MediaPlayer.
 */
package com.google.android.exoplayer.upstream;

/**
 * Where the bytes of a source come from.
 */
public interface DataSource {
}
