/*
 * Config that records into the default storage directory with the default bit rate and quality.
 */
package com.alvetro.niuwa.recorder.audio;

public class DefaultAudioRecordConfig extends AudioRecordConfig {

    public DefaultAudioRecordConfig(String outfileName) {
        super(outfileName, DEFAULT_STORAGE_PATH, DEFAULT_BIT_RATE, DEFAULT_AUDIO_QUALITY);
    }
}
