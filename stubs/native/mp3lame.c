/*
 * Stand-in for the app's native mp3lame library (libmp3lame.so with the JNI methods of
 * com.alvetro.niuwa.recorder.audio.Mp3Conveter), which the project does not hold. This is JNI glue
 * over Debian's LAME (libmp3lame-dev): it turns a file of raw 16-bit PCM samples into an MP3
 * file. The samples are read big-endian, the order in which AudioRecorder writes them
 * (DataOutputStream.writeShort). Built by scripts/native.sh.
 * link: -lmp3lame
 */
#include <jni.h>
#include <stdio.h>
#include <lame/lame.h>

#define PCM_SAMPLES 8192
#define MP3_BUFFER (PCM_SAMPLES * 5 / 4 + 7200)

static lame_global_flags *encoder = NULL;
static int channels = 1;

JNIEXPORT void JNICALL
Java_com_alvetro_niuwa_recorder_audio_Mp3Conveter_initEncoder(JNIEnv *env, jobject thiz, jint numChannels,
        jint sampleRate, jint bitRate, jint mode, jint quality) {
    if (encoder != NULL) {
        lame_close(encoder);
    }
    channels = numChannels;
    encoder = lame_init();
    lame_set_num_channels(encoder, numChannels);
    lame_set_in_samplerate(encoder, sampleRate);
    lame_set_out_samplerate(encoder, sampleRate);
    lame_set_brate(encoder, bitRate);
    lame_set_mode(encoder, (MPEG_mode) mode);
    lame_set_quality(encoder, quality);
    lame_init_params(encoder);
}

JNIEXPORT void JNICALL
Java_com_alvetro_niuwa_recorder_audio_Mp3Conveter_encodeFile(JNIEnv *env, jobject thiz, jstring audioFilePath,
        jstring mp3FilePath) {
    if (encoder == NULL) {
        return;
    }
    const char *in_path = (*env)->GetStringUTFChars(env, audioFilePath, NULL);
    const char *out_path = (*env)->GetStringUTFChars(env, mp3FilePath, NULL);
    FILE *in = fopen(in_path, "rb");
    FILE *out = in != NULL ? fopen(out_path, "wb") : NULL;
    if (in != NULL && out != NULL) {
        short pcm[PCM_SAMPLES];
        unsigned char mp3[MP3_BUFFER];
        size_t read;
        int written;
        while ((read = fread(pcm, sizeof(short), PCM_SAMPLES, in)) > 0) {
            for (size_t i = 0; i < read; i++) {
                unsigned short u = (unsigned short) pcm[i];
                pcm[i] = (short) ((u >> 8) | (u << 8));
            }
            if (channels == 2) {
                written = lame_encode_buffer_interleaved(encoder, pcm, (int) (read / 2), mp3, MP3_BUFFER);
            } else {
                written = lame_encode_buffer(encoder, pcm, pcm, (int) read, mp3, MP3_BUFFER);
            }
            if (written > 0) {
                fwrite(mp3, 1, (size_t) written, out);
            }
        }
        written = lame_encode_flush(encoder, mp3, MP3_BUFFER);
        if (written > 0) {
            fwrite(mp3, 1, (size_t) written, out);
        }
    }
    if (in != NULL) {
        fclose(in);
    }
    if (out != NULL) {
        fclose(out);
    }
    (*env)->ReleaseStringUTFChars(env, audioFilePath, in_path);
    (*env)->ReleaseStringUTFChars(env, mp3FilePath, out_path);
}

JNIEXPORT void JNICALL
Java_com_alvetro_niuwa_recorder_audio_Mp3Conveter_destroyEncoder(JNIEnv *env, jobject thiz) {
    if (encoder != NULL) {
        lame_close(encoder);
        encoder = NULL;
    }
}
