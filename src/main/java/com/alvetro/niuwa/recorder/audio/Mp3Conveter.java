/*
 * Java side of the native mp3lame encoder: the constructor sets up a mono encoder, encodeFile
 * converts a raw audio file to MP3, and destroyEncoder frees the encoder.
 */
package com.alvetro.niuwa.recorder.audio;

/**
 * mp3转码
 */
public class Mp3Conveter {

    static {
        // Loaded once when the class initializes; if the library is missing, this fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("mp3lame");
    }

    public static final int DEFAULT_SAMPLE_RATE = 16000;
    public static final int DEFAULT_BIT_RATE = 8;
    public static final int DEFAULT_QUALITY = 5;
    public static final int MONO_CHANNELS = 1;
    public static final int MONO_MODE = 1;


    /**
     * Channel count and mode are fixed to 1; only the rate, bit rate and quality come from the
     * caller.
     */
    public Mp3Conveter(int sampleRate, int bitRate, int quality) {
        initEncoder(MONO_CHANNELS, sampleRate, bitRate, MONO_MODE,  quality);
    }

    /**
     * 初始化编码器
     */
    public native void initEncoder(int numChannels , int sampleRate , int bitRate , int mode , int quality);

    /**
     * 将音频文件转码为mp3格式
     */
    public native void encodeFile(String audioFilePath, String mp3FilePath);


    /**
     * 关闭编码器
     */
    public native void destroyEncoder();


}
