/*
 * Records mono 16-bit PCM from the microphone into a raw file, then encodes that file to MP3 with
 * the native encoder. start() opens an AudioRecord and launches two threads: a writer that copies
 * samples to the raw file, and a watcher that polls the file size every 500 ms and discards the
 * recording if the file stops growing. stop() or a discard tears these down in order and joins the
 * writer so the raw file is complete, then runs an EncodeTask on the raw and MP3 paths.
 * encodePending and destroyAfterEncode, guarded by the recorder's own lock, let release() delay
 * destroying the encoder until an in-flight encode ends. setConfig must be called before start().
 */
package com.alvetro.niuwa.recorder.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.AndroidVersion;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.logic.image.AsyncTask;
import com.alvetro.niuwa.logic.nativelib.Mp3LibChecker;
import com.alvetro.niuwa.module.audio.AudioFocusHelper;
import com.alvetro.niuwa.module.audio.MusicFocusable;
import com.alvetro.niuwa.module.speak.presenter.SpeakView;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 音频录制
 */
public class AudioRecorder implements MusicFocusable {

    //录音采样率
    public static final int SAMPLE_RATE = 16000;
    //录音
    private AudioRecord audioRecord = null;
    //缓冲区大小
    private int bufferSize = 0;
    //录音时的存储数据数组
    private short[] audioBuffer;
    //获取频率
    private int actualSampleRate;
    //是否在录音
    private boolean recording = false;

    private static final String LOG_TAG = "MyAudioRecorder";

    /**
     * requestAudioFocus and abandonAudioFocus move the state only between FOCUS_NONE and
     * FOCUS_HELD.
     */
    private static final int FOCUS_NONE = 0;
    private static final int FOCUS_DUCKED = 1;
    private static final int FOCUS_HELD = 2;

    //状态
    private int focusState = FOCUS_NONE;
    //是否被释放
    private boolean released = false;
    //是否停止
    private AtomicBoolean stopRequested = new AtomicBoolean(false);
    private boolean active = true;
    //转换为mp3压缩数据
    private Mp3Conveter mp3Encoder;
    /**
     * True from just before an EncodeTask is queued until its background step finishes; read and
     * written only while holding this recorder's lock.
     */
    private boolean encodePending = false;
    /**
     * Set by release() while an encode is pending, so that EncodeTask destroys the encoder after
     * encoding instead.
     */
    private boolean destroyAfterEncode = false;
    //音频焦点管理
    private AudioFocusHelper focusHelper = AudioFocusHelper.getInstance();
    //录音监听
    private RecordListener listener;
    //传入上层的音频数据参数
    private AudioRecordConfig config;

    private File encodedFile;
    private File rawFile;

    /**
     * Bound to watchThread's looper in start(); size checks are posted through it and removed in
     * stopWatchThread.
     */
    private Handler handler;
    private FileWatchThread watchThread;
    private WriterThread writerThread;

    private SpeakView speakView;

    /**
     * Also registers this recorder as the focus listener on the shared AudioFocusHelper singleton,
     * which release() undoes.
     */
    public AudioRecorder() {
        //获取录音缓冲区的最小大小
        focusHelper.initialize(AppContext.getContext());
        focusHelper.setFocusableListener(this);
        // The minimum size is taken for 44100 Hz, not the configured rate. It is reused as the
        // AudioRecord buffer size and as the sample count for audioBuffer and measureVolume.
        bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code on failure, in which case audioBuffer
        // stays null.
        if (bufferSize >= 0) {
            //建立缓冲区
            audioBuffer = new short[bufferSize];
        }
    }

    public void setConfig(AudioRecordConfig config) {
        this.config = config;
    }


    public boolean isRecording() {
        return this.recording;
    }

    /**
     * 初始化录音器
     */
    private void initRecorder() {
        // A new AudioRecord is built on every start with the config's rate; the state check in
        // start() catches a construction that did not initialize.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, config.getSampleRate(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        //indicate if the so file exists
        if (Mp3LibChecker.getInstance().isLibAvailable()) {
            // mp3Encoder stays null when the native library is unavailable, and EncodeTask then
            // skips the encode call.
            mp3Encoder = new Mp3Conveter(config.getSampleRate(), config.getBitRate(), config.getAudioQuality());
        }
    }


    /**
     * Create supported instance AudioRecord or return null
     */
    private AudioRecord createSupportedRecorder() {
        final int channelConfig = AudioFormat.CHANNEL_IN_MONO; //设置录制声道，MONO:表示为单声道；STEREO:为立体声
        final int audioFormat = AudioFormat.ENCODING_PCM_16BIT; //音频采样格式
        // Tries each rate in order and returns the first one that yields a valid buffer size and
        // an initialized recorder, also sizing audioBuffer and storing the rate in
        // actualSampleRate. An exception moves on to the next rate, and null means no rate worked.
        for (final int rate : AudioRecordConfig.SAMPLE_RATES) {
            try {
                final int size = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
                if (size == AudioRecord.ERROR_BAD_VALUE) {
                    continue;
                }
                final AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfig, audioFormat, size);
                if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                    continue;
                }
                audioBuffer = new short[size];
                actualSampleRate = rate;
                return recorder;
            } catch (final Exception e) {
            }
        }
        return null;
    }

    /**
     * 开启录制
     */
    public void start() {
        // A second start while already recording does nothing.
        if (!recording) {
            requestAudioFocus();
            initRecorder();
            if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                // recording must be true before the writer starts, because its read loop exits as
                // soon as the flag is false.
                recording = true;
                // Clears any silence timer left from an earlier recording, so measureVolume cannot
                // stop this one early.
                silenceStartMillis = 0;
                // Cleared so the writer does not treat a stop from the previous session as
                // pending.
                stopRequested.set(false);
                audioRecord.startRecording();
                rawFile = config.getRawFile();
                startWriter(rawFile);
                watchThread = new FileWatchThread(this);
                watchThread.start();
                // HandlerThread.getLooper blocks until the looper is ready, so the handler can be
                // built right after start().
                handler = new Handler(watchThread.getLooper(), watchThread);
                // The first check runs at once and records the baseline size; later checks
                // reschedule themselves every 500 ms.
                handler.sendEmptyMessage(MSG_CHECK_FILE_SIZE);
                active = true;
            }
        }
    }

    private boolean isStopping() {
        return false;
    }


    private long silenceStartMillis = 0;

    private void reset() {

    }

    private void startWriter(final File outputFile) {
        writerThread = new WriterThread(this, outputFile);
        writerThread.start();
    }

    /**
     * 停止录制
     */
    public void stop() {
        finishRecording(false);
    }

    /**
     * Shared teardown for stop and discard. The SpeakView grade is computed first on every call,
     * even when nothing is recording; everything after that runs only while recording.
     */
    private void finishRecording(boolean discard) {
        if (speakView != null) {
            speakView.calculateGrade();
        }
        if (audioRecord != null && recording) {
            abandonAudioFocus();
            try {
                audioRecord.stop();
                stopWatchThread();
                 //先关闭文件写入线程
                releaseRecorder();
                // join waits for the writer's finally block, which flushes and closes the raw
                // file. releaseRecorder has already cleared recording and interrupted the writer,
                // so the wait ends after at most one more read.
                if (writerThread != null) {
                    writerThread.join();
                }
                encodedFile = config.getMp3File();
                // Discard path: the MP3 file is deleted, the recorded length is set to zero and
                // the listener gets onRecordError. The finally block makes the last two happen
                // even if the delete throws.
                if (discard) {
                    try {
                        if (encodedFile != null) {
                            encodedFile.delete();
                        }
                    } finally {
                        config.setRecordSecs(0L);
                        if (listener != null) {
                            listener.onRecordError();
                        }
                    }
                } else {
                    String rawFilePath = rawFile.getAbsolutePath();
                    String encodedFilePath = encodedFile.getAbsolutePath();
                    String[] params = {rawFilePath, encodedFilePath};
                    //开启异步线程 进行转换
                    EncodeTask task = new EncodeTask(this);
                    // The flag is set under the lock before the task is queued, so a release()
                    // that runs meanwhile sees it and leaves destroying the encoder to the task.
                    synchronized (this) {
                        encodePending = true;
                    }
                    task.execute(params);
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
            active = false;
        }
    }

    private void stopWatchThread() {
        try {
            // Pending size checks are removed first so no further check runs. On API 18 and later,
            // quitSafely still lets messages already due finish; older versions quit at once.
            if (AndroidVersion.hasJellyBeanMr2()) {
                handler.removeCallbacksAndMessages(null);
                watchThread.quitSafely();
            } else {
                handler.removeCallbacksAndMessages(null);
                watchThread.quit();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Called from the watch thread when the raw file stops growing, so the whole teardown then
     * runs on that thread.
     */
    private void discardRecording() {
        finishRecording(true);
    }

    /**
     * Stops and frees the AudioRecord and signals the writer: recording=false ends its loop,
     * stopRequested makes it exit after its next read, and the interrupt cuts its wait short. It
     * neither joins the writer nor encodes, and a later finishRecording then sees recording false
     * and does nothing.
     */
    public void releaseRecorder() {
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            released = false;
            recording = false;
            stopRequested.set(true);
            if (writerThread != null) {
                try {
                    writerThread.interrupt();
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public void onGainedAudioFocus() {

    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {

    }

    //abandon audio focus
    void abandonAudioFocus() {
        // focusState changes only when the helper reports success, so a failed abandon leaves
        // FOCUS_HELD and a later call retries it.
        if (focusState == FOCUS_HELD && focusHelper != null && focusHelper.abandonFocus()) {
            focusState = FOCUS_NONE;
        }
    }

    //request audio focus
    void requestAudioFocus() {
        // Skipped while focus is already held; a failed request leaves the state unchanged.
        if (focusState != FOCUS_HELD && focusHelper != null && focusHelper.requestFocus()) {
            focusState = FOCUS_HELD;
        }
    }

    //释放掉对象
    public void release() {
        AudioFocusHelper.getInstance().setFocusableListener(null);
        if (audioRecord != null) {
            // A recording still in progress is discarded, not encoded.
            if (isRecording()) {
                finishRecording(true);
            }
        }
        if (mp3Encoder != null) {
            // Uses the same lock as EncodeTask.doInBackground. For a given call, either the
            // encoder is destroyed here, or the pending task destroys it once encoding is done.
            synchronized (this) {
                if (encodePending) {
                    destroyAfterEncode = true;
                } else {
                    mp3Encoder.destroyEncoder();
                }
            }
        }
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }


    private static final String FILE_WRITER_HEAD_NAME = "FSC_THREAD";
    /**
     * Only a message id for the watch handler; it is matched by the case in handleMessage.
     */
    private static final int MSG_CHECK_FILE_SIZE = 4096;

    /**
     * Polls the raw file size on its own looper thread. It holds the recorder weakly, so a pending
     * check does not keep a dropped recorder alive.
     */
    private static class FileWatchThread extends HandlerThread implements Handler.Callback {

        private static final String TAG = FileWatchThread.class.getSimpleName();

        public FileWatchThread(AudioRecorder audioRecorder) {
            super(FILE_WRITER_HEAD_NAME, Thread.NORM_PRIORITY);
            recorderRef = new WeakReference<>(audioRecorder);
        }

        private long lastFileSize = -1;
        private int unchangedCount = 0;
        private WeakReference<AudioRecorder> recorderRef;

        /**
         * Resets the counters when the looper starts, before any check runs.
         */
        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            lastFileSize = -1;
            unchangedCount = 0;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Returns false, leaving the message unhandled, once the recorder has been collected.
            if (recorderRef != null && recorderRef.get() != null) {
                switch (msg.what) {
                    case MSG_CHECK_FILE_SIZE:
                        // When the file is missing or recording has ended, no new check is posted,
                        // so polling stops by itself.
                        if (recorderRef.get().rawFile != null && recorderRef.get().rawFile.exists() && recorderRef.get().isRecording()) {
                            long size = recorderRef.get().rawFile.length();
                            if (lastFileSize == -1) {
                                lastFileSize = size;
                                recorderRef.get().handler.sendEmptyMessageDelayed(MSG_CHECK_FILE_SIZE, 500);
                            } else if (lastFileSize == size) {
                                // Checks run every 500 ms. lastFileSize keeps the first reading and
                                // the file only grows, so the count rises only until the file first
                                // grows: three checks in a row without growth discard the recording.
                                unchangedCount++;
                                if (unchangedCount >= 3) {
                                    // Runs the full discard teardown on this thread, including
                                    // quitting this thread's own looper.
                                    recorderRef.get().discardRecording();
                                } else {
                                    recorderRef.get().handler.sendEmptyMessageDelayed(MSG_CHECK_FILE_SIZE, 500);
                                }
                            } else {
                                // Growth only reschedules the check; neither the baseline nor the
                                // counter is updated here.
                                recorderRef.get().handler.sendEmptyMessageDelayed(MSG_CHECK_FILE_SIZE, 500);
                            }
                        }
                        return true;
                }
            }
            return false;
        }
    }


    private boolean wasLoud;

    /**
     * Reads a block straight from the AudioRecord, so these samples are consumed alongside the
     * writer thread's reads; a started recorder is required.
     */
    public Object measureVolume() {
        short[] audioData = new short[bufferSize];
        int bufferReadResult = audioRecord.read(audioData, 0, bufferSize);
        long v = 0;
        // 将buffer内容取出，进行平方和运算
        for (int i = 0; i < audioData.length; i++) {
            // Each square fits in an int, since 32768 squared is about 1.07e9, and the long sum
            // cannot overflow. Slots beyond bufferReadResult stay zero and add nothing.
            v += audioData[i] * audioData[i];
        }
        // 平方和除以数据总长度，得到音量大小。
        double mean = v / (double) bufferReadResult;
        // Decibels relative to a unit mean square. A steady amplitude of 1000 gives a mean of 1e6
        // and 60, above the 50 threshold; an amplitude of 100 gives 1e4 and 40.
        double volume = 10 * Math.log10(mean);


        if (volume > 50) {
            wasLoud = true;
        } else {
            // The first quiet reading after a loud one starts the silence timer; later quiet
            // readings keep that start time.
            if (wasLoud) {
                silenceStartMillis = System.currentTimeMillis();
            }
            // Before the first loud reading the timer is still 0, so silence alone never stops a
            // recording that has not yet been loud.
            if (silenceStartMillis != 0) {
                long silence_millis = System.currentTimeMillis() - silenceStartMillis;
                // Example: after a loud reading, quiet calls at 0 ms and at 2100 ms stop the
                // recording on the second call. A loud reading in between restarts the timer at
                // the next drop.
                if (silence_millis >= 2000) {
                    stop();
                }
            }
            wasLoud = false;
        }
        return volume;
    }

    /**
     * File writer thread
     */
    private static class WriterThread extends Thread {

        /**
         * Holds the recorder weakly and reads its audioRecord, audioBuffer, recording and
         * stopRequested fields directly on each pass.
         */
        public WriterThread(AudioRecorder ref, File outputFile) {
            recorderRef = new WeakReference<>(ref);
            this.outputFile = outputFile;
        }

        private WeakReference<AudioRecorder> recorderRef;
        private File outputFile;

        @Override
        public void run() {
            super.run();

            if (recorderRef != null && recorderRef.get() != null) {
                DataOutputStream output = null;
                try {
                    output = new DataOutputStream(
                            new BufferedOutputStream(new FileOutputStream(outputFile))
                    );
                    // The loop ends when recording goes false, the recorder is collected, a read
                    // yields no data, or a stop was requested.
                    while (recorderRef != null && recorderRef.get() != null && recorderRef.get().recording) {
                        final int size = recorderRef.get().audioRecord.read(recorderRef.get().audioBuffer, 0, recorderRef.get().audioBuffer.length);

                        // A read of zero, or a negative AudioRecord error code, ends the loop.
                        if (size <= 0) {
                            break;
                        }

                        // On a requested stop, the block just read is not written. The thread
                        // sleeps up to 3 s, returning at once if releaseRecorder has already
                        // interrupted it, and then exits.
                        if (recorderRef.get().stopRequested.get()) {
                            try {
                                sleep(3000L);
                            } catch (final InterruptedException ignored) {
                                CrashReporter.logException(ignored);
                            }
                            break;
                        }
                        for (int i = 0; i < size; i++) {
                            // DataOutputStream writes each sample high byte first, so the raw file
                            // holds big-endian 16-bit PCM at two bytes per sample.
                            output.writeShort(recorderRef.get().audioBuffer[i]);
                        }
                    }
                } catch (final Exception e) {

                } finally {
                    // Flush and close run on every exit path, so the join in finishRecording
                    // returns only after the raw file is complete.
                    if (output != null) {
                        try {
                            output.flush();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                output.close();
                            } catch (final IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Its calculateGrade runs at the start of every finishRecording.
     */
    public void setSpeakView(SpeakView speakView) {
        this.speakView = speakView;
    }

    /**
     * 异步转码任务
     */
    static class EncodeTask extends AsyncTask<String, Void, Integer> {

        private WeakReference<AudioRecorder> recorderRef;

        public EncodeTask(AudioRecorder mAudioRecorder) {
            recorderRef = new WeakReference<>(mAudioRecorder);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (recorderRef != null && recorderRef.get() != null) {
                // listener is called without a null check, so setRecordListener must be called
                // before a recording is encoded.
                recorderRef.get().listener.onRecordStart();
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (recorderRef != null && recorderRef.get() != null) {
                recorderRef.get().listener.onRecordStop();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            String rawFilePath = params[0];
            String encodeFilePath = params[1];
            // Encoding is skipped when the recorder has been collected or no encoder was created.
            if (recorderRef != null && recorderRef.get() != null && recorderRef.get().mp3Encoder != null) {
                recorderRef.get().mp3Encoder.encodeFile(rawFilePath, encodeFilePath);
            }
            AudioRecorder recorder = recorderRef != null ? recorderRef.get() : null;
            if (recorder != null) {
                // Clears encodePending under the recorder's lock. If release() asked for it
                // meanwhile, the encoder is destroyed here, after the encode has finished.
                synchronized (recorder) {
                    recorder.encodePending = false;
                    if (recorder.destroyAfterEncode && recorder.mp3Encoder != null) {
                        recorder.destroyAfterEncode = false;
                        recorder.mp3Encoder.destroyEncoder();
                    }
                }
            }
            // The result is always 1 and carries no status.
            return 1;
        }
    }
}
