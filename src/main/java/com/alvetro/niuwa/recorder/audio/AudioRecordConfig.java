/*
 * Holds the settings and output files for one audio recording. The constructor derives a .raw file
 * and an .mp3 file in one directory from a single base name and keeps the caller's bit rate and
 * quality. It then fixes the capture format through initDefaults, so the format getters return
 * 44100 Hz, mono, 16-bit samples, PCM_16BIT and encoding 1, and no setter changes them. Start time
 * and recorded seconds are the only values that can change later, through their setters.
 */
package com.alvetro.niuwa.recorder.audio;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.storage.StorageUtils;

import java.io.File;

public abstract class AudioRecordConfig {

    protected static final int CHANNEL_MONO = 1;
    public static final int SAMPLE_RATE_44100 = 44100;
    protected static final int SAMPLE_RATE_22050 = 22050;
    public static final int SAMPLE_RATE_16000 = 16000;
    protected static final int SAMPLE_RATE_11025 = 11025;
    public static final int SAMPLE_RATE_8000 = 8000;
    public static final int SAMPLE_RATE_DEFAULT_BITS = 32;
    protected static final int BITS_PER_SAMPLE_16 = 16;
    protected static final int ENCODING_1 = 1;
    protected static final int ENCODING_2 = 2;
    protected static final int ENCODING_3 = 3;
    protected static final int ENCODING_4 = 4;
    protected static final int ENCODING_5 = 5;
    protected static final int ENCODING_6 = 6;
    protected static final int ENCODING_7 = 7;
    protected static final int ENCODING_8 = 8;
    protected static final int ENCODING_9 = 9;
    protected static final int ENCODING_10 = 10;

    public static final int DEFAULT_AUDIO_QUALITY = 1;
    public static final int DEFAULT_CHANNEL_COUNT = 1;
    public static final int DEFAULT_BIT_RATE = 32;
    protected static final int BIT_RATE_48 = 48;
    protected static final int BIT_RATE_64 = 64;
    protected static final int BIT_RATE_96 = 96;
    protected static final int BIT_RATE_128 = 128;


    /**
     * Lists the five rate constants above, ordered from highest to lowest.
     */
    public static final int[] SAMPLE_RATES = {SAMPLE_RATE_44100, SAMPLE_RATE_22050, SAMPLE_RATE_16000,
            SAMPLE_RATE_11025, SAMPLE_RATE_8000};

    protected static final PCMFormat DEFAULT_PCM_FORMAT = PCMFormat.PCM_16BIT;

    private int sampleRate;
    private int channelCount;
    private int bitsPerSample;
    private PCMFormat pcmFormat;
    private int encodingType;

    /**
     * -1 marks a recording that has not been given a start time yet; setStartTime replaces it.
     */
    private long startTime = -1;
    private long recordSecs;

    private int audioQuality;
    private int bitRate;

    private File rawFile;
    private File mp3File;

    /**
     * Both files share the base name, so "take1" with storage path P gives P/take1.raw and
     * P/take1.mp3; the name is used as given, with no check for null, empty or an existing
     * extension.
     */
    public AudioRecordConfig(String outfileName, String storagePath, int bitRate, int audioQuality) {
        String outRawFileName = outfileName + ".raw";
        String outMp3FileName = outfileName + ".mp3";
        rawFile = new File(storagePath, outRawFileName);
        mp3File = new File(storagePath, outMp3FileName);
        this.bitRate = bitRate;
        this.audioQuality = audioQuality;
        // Runs last, so the fixed format values are in place before any subclass constructor
        // continues.
        initDefaults();
    }

    public File getRawFile() {
        return rawFile;
    }


    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getRecordSecs() {
        return recordSecs;
    }

    public void setRecordSecs(long recordSecs) {
        this.recordSecs = recordSecs;
    }

    public File getMp3File() {
        return mp3File;
    }

    public int getBitRate() {
        return bitRate;
    }

    public int getAudioQuality() {
        return audioQuality;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public PCMFormat getPcmFormat() {
        return pcmFormat;
    }

    public int getEncodingType() {
        return encodingType;
    }

    /**
     * Private and called only from the constructor, so a subclass cannot choose a different sample
     * rate, channel count or sample size.
     */
    private void initDefaults() {
        sampleRate = AudioRecordConfig.SAMPLE_RATE_44100;
        channelCount = AudioRecordConfig.CHANNEL_MONO;
        bitsPerSample = AudioRecordConfig.BITS_PER_SAMPLE_16;

        pcmFormat = DEFAULT_PCM_FORMAT;

        encodingType = AudioRecordConfig.ENCODING_1;
    }

    /**
     * Evaluated once when the class is initialized, so AppContext must already hold a context
     * before any config class is first used.
     */
    public static final String DEFAULT_STORAGE_PATH = StorageUtils.getStorageDir(AppContext.getContext()).getAbsolutePath();

}
