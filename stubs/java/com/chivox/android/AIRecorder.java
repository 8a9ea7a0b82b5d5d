/*
 * Stand-in for the Chivox SDK's recorder: records 16 kHz mono 16-bit audio with AudioRecord on
 * its own thread, hands each chunk to the callback and writes the recording to a WAV file.
 */
package com.chivox.android;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.RandomAccessFile;

public class AIRecorder {

    private static final int SAMPLE_RATE = 16000;

    public interface Callback {
        void onStarted();

        void onStopped();

        void onError();

        void onData(byte[] buf, int length);
    }

    private volatile boolean mRunning;
    private Thread mThread;

    public AIRecorder(Context context) {
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Stops any recording in progress first. Returns -1 when the microphone cannot be opened, after
     * telling the callback.
     */
    public synchronized int start(final String wavPath, final Callback callback) {
        stop();
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final int chunk = Math.max(minSize, SAMPLE_RATE / 10 * 2);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, chunk * 2);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                throw new IllegalStateException("AudioRecord not initialized");
            }
        } catch (Exception e) {
            if (callback != null) callback.onError();
            return -1;
        }
        mRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(record, chunk, wavPath, callback);
            }
        }, "AIRecorder");
        mThread.start();
        return 0;
    }

    /**
     * The recording thread ends after the chunk it is reading and then calls onStopped.
     */
    public synchronized int stop() {
        mRunning = false;
        Thread thread = mThread;
        mThread = null;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return 0;
    }

    private void record(AudioRecord record, int chunk, String wavPath, Callback callback) {
        RandomAccessFile wav = null;
        long dataBytes = 0;
        try {
            if (wavPath != null) {
                File file = new File(wavPath);
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                wav = new RandomAccessFile(file, "rw");
                wav.setLength(0);
                wav.write(new byte[44]);
            }
            record.startRecording();
            if (callback != null) callback.onStarted();
            byte[] buf = new byte[chunk];
            while (mRunning) {
                int n = record.read(buf, 0, buf.length);
                if (n < 0) {
                    if (callback != null) callback.onError();
                    break;
                }
                if (n == 0) continue;
                if (wav != null) wav.write(buf, 0, n);
                dataBytes += n;
                if (callback != null) callback.onData(buf, n);
            }
        } catch (Exception e) {
            if (callback != null) callback.onError();
        } finally {
            mRunning = false;
            try {
                record.stop();
            } catch (Exception ignored) {
            }
            record.release();
            if (wav != null) {
                try {
                    wav.seek(0);
                    wav.write(wavHeader(dataBytes));
                    wav.close();
                } catch (Exception ignored) {
                }
            }
        }
        if (callback != null) callback.onStopped();
    }

    private static byte[] wavHeader(long dataBytes) {
        int byteRate = SAMPLE_RATE * 2;
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        putInt(h, 4, (int) (36 + dataBytes));
        put(h, 8, "WAVEfmt ");
        putInt(h, 16, 16);
        h[20] = 1;
        h[22] = 1;
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        h[32] = 2;
        h[34] = 16;
        put(h, 36, "data");
        putInt(h, 40, (int) dataBytes);
        return h;
    }

    private static void put(byte[] h, int at, String s) {
        for (int i = 0; i < s.length(); i++) h[at + i] = (byte) s.charAt(i);
    }

    private static void putInt(byte[] h, int at, int v) {
        for (int i = 0; i < 4; i++) h[at + i] = (byte) (v >> (8 * i));
    }
}
