/*
 * Wraps a SoundPool of up to 10 streams on the music stream. The constructor records the current
 * music volume as a fraction of its maximum and builds the pool. loadSound turns a raw resource id
 * into a pool sound id, playSound plays that sound once at the recorded ratio, and release frees
 * the pool. Exceptions are swallowed: a failed load returns INVALID_SOUND_ID, which playSound
 * ignores.
 */
package com.alvetro.niuwa.logic.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.alvetro.niuwa.AppContext;

import java.lang.ref.WeakReference;

public class SoundPlayer {
    public static final int INVALID_SOUND_ID = -1;
    private static final String TAG = SoundPlayer.class.getSimpleName();
    private SoundPool soundPool;
    private float currentVolume;
    private float maxVolume;
    private float volumeRatio;
    /**
     * The context is held weakly; once it has been collected, loadSound returns INVALID_SOUND_ID.
     */
    private WeakReference<Context> contextRef;

    public SoundPlayer(Context context) {
        contextRef = new WeakReference<Context>(context);
        if (contextRef.get() == null) {
            throw new RuntimeException("Sound Pool initialize error.");
        }
        initSoundPool(contextRef.get());
    }


    private void initSoundPool(Context context) {
        AudioManager am = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Float fields avoid integer division, for example 6 of 15 gives 0.4. The ratio is taken
        // once, so later changes to the system volume do not affect playback.
        volumeRatio = currentVolume / maxVolume;
        try {
            // If construction throws, soundPool stays null and the other methods do nothing.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        } catch (Exception e) {
        }
    }

    public int loadSound(int soundResId) {
        int soundID = INVALID_SOUND_ID;
        if (soundPool != null && contextRef.get() != null) {
            try {
                soundID = soundPool.load(contextRef.get(), soundResId, 1);
            } catch (Exception e) {
            }
        }
        return soundID;
    }

    public void playSound(int soundId) {
        if (soundId != INVALID_SOUND_ID && soundPool != null) {
            try {
                // Same volume on both channels, priority 1, loop 0 (play once) and normal rate 1f.
                soundPool.play(soundId, volumeRatio, volumeRatio, 1, 0, 1f);
            } catch (Exception e) {
            }
        }
    }

    public void release() {
        if (soundPool != null) {
            try {
                soundPool.release();
            } catch (Exception e) {
            }
        }
    }

}
