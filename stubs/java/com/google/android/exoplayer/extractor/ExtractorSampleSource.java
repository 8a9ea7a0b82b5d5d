/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer; Maven Central serves only the 2.x
 * API): a small player of one audio track that hands the work to android.media.MediaPlayer.
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

/**
 * A media file at a uri, read through a data source.
 */
public class ExtractorSampleSource {

    public final Uri uri;
    public final DataSource dataSource;

    /**
     * Ignores the allocator and buffer size, which ExoPlayer 1.x buffers samples with.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
    }
}
