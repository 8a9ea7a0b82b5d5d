/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer; Maven Central serves only the 2.x
 * API): a small player of one audio track that hands the work to android.media.MediaPlayer.
 */
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

/**
 * The audio track of a source, as handed to {@link ExoPlayer#prepare}.
 */
public class MediaCodecAudioTrackRenderer {

    /** Message for {@link ExoPlayer#sendMessage}: the volume, a Float from 0 to 1. */
    public static final int MSG_SET_VOLUME = 1;

    final ExtractorSampleSource source;

    /**
     * The selector is ignored in this stub; in ExoPlayer 1.x it chooses the decoder.
     */
    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, MediaCodecSelector selector) {
        this.source = source;
    }
}
