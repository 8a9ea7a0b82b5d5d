/*
 * Checks microphone access by opening an AudioRecord with the static capture settings, starting it
 * and reading one small buffer. Access is reported only when that read returns a positive byte
 * count, and bufferSize is overwritten on every call.
 */
package com.alvetro.niuwa.common.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioPermissionChecker {

    private static final String TAG = "AudioPermissionCheckUt";

    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRate = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int bufferSize = 0;

    public static boolean checkAudioPermission(Context context) {

        bufferSize = 0;
        // If these settings are unsupported, this returns an error value instead of a size, and a
        // constructor failure below makes the method return false.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

        AudioRecord record;
        try {
            record = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // A failed start is only logged; the recording-state check below decides the result.
        try {
            record.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        boolean hasPermission = false;
        if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            byte[] data = new byte[1024];
            int readSize = record.read(data, 0, data.length);
            record.stop();
            // a denied permission makes the read fail or return nothing
            if (readSize != AudioRecord.ERROR_INVALID_OPERATION && readSize > 0) {
                hasPermission = true;
            }
        }
        // Release runs whether or not recording started, so the native recorder is freed on every
        // path past construction.
        record.release();

        return hasPermission;
    }
}
