/*
 * Declares the single PCM sample format the recorder offers, as an enum with one constant.
 */
package com.alvetro.niuwa.recorder.audio;

/**
 * The sample format of recorded PCM: 16-bit samples.
 */
public enum PCMFormat {
    PCM_16BIT
}
