/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer; Maven Central serves only the 2.x
 * API): a small player of one audio track that hands the work to android.media.MediaPlayer.
 */
package com.google.android.exoplayer.upstream;

import android.content.Context;

/**
 * Reads http(s), file and content uris, sending the given user agent over http.
 */
public class DefaultUriDataSource implements DataSource {

    public final Context context;
    public final String userAgent;

    /**
     * Ignores transferListener and allowCrossProtocolRedirects, which ExoPlayer 1.x uses.
     */
    public DefaultUriDataSource(Context context, Object transferListener, String userAgent,
                                boolean allowCrossProtocolRedirects) {
        this.context = context;
        this.userAgent = userAgent;
    }
}
