/*
 * Shared string keys for type, what, extra and error-source values, plus integer codes for
 * playback error, completion and prepared.
 */
package com.alvetro.niuwa.module.audio;

public class MediaPlayerIntent {

    public static final String KEY_TYPE = "type";
    public static final String KEY_WHAT = "what";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_ERRORSOURCE = "source";

    public class Types {

        final public static int PLAY_BACK_ERROR = 0;
        final public static int PLAY_BACK_COMPLETE = 1;
        final public static int PLAY_BACK_PREPARED = 2;
    }
}
