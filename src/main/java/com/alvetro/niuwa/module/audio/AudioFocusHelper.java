/*
 * Process-wide singleton wrapping the system AudioManager: initialize must run first to obtain the
 * manager, after which music-stream focus can be requested or abandoned and the volume stepped.
 * The helper registers itself as the focus listener, so focus changes arrive at onAudioFocusChange
 * and are forwarded to the one MusicFocusable set through setFocusableListener.
 */
package com.alvetro.niuwa.module.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * 封装Android的 音频焦点管理;
 *
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private static AudioFocusHelper INSTANCE = new AudioFocusHelper();

    /**
     * Null until initialize runs; requestFocus, abandonFocus and both volume methods dereference
     * it.
     */
    AudioManager mAM;
    MusicFocusable mFocusable;

    private AudioFocusHelper() {}

    public static AudioFocusHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 必须在使用前调用, 传递非空上下文 Context;
     *
     * @param ctx 非空上下文;
     */
    public void initialize(Context ctx) {
        mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 设置变更回调;
     *
     * @param focusable 需要传递该回调否则收不到变更消息;
     */
    public void setFocusableListener(MusicFocusable focusable) {
        if (mFocusable != focusable) {
            mFocusable = focusable;
        }
    }

    /**
     * 请求焦点;
     *
     * @return 是否申请成功; 并没有check是否有重复申请;
     */
    public boolean requestFocus() {
        // Both this and abandonFocus compare against 1, the value of AUDIOFOCUS_REQUEST_GRANTED.
        return 1 == mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public boolean abandonFocus() {
        return 1 == mAM.abandonAudioFocus(this);
    }

    /**
     * 将焦点变化转发给 {@link MusicFocusable};
     *
     * @param focusChange 焦点当前状态;
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        // With no listener set, every focus change is dropped.
        if (mFocusable != null) {

            switch (focusChange) {

                case AudioManager.AUDIOFOCUS_GAIN:
                    mFocusable.onGainedAudioFocus();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    mFocusable.onLostAudioFocus(false);
                    break;

                // Both transient losses report true while a permanent loss reports false; any
                // other code is ignored.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    //Fall through
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    mFocusable.onLostAudioFocus(true);
                    break;
            }
        }
    }

    public void raiseVolume() {
        // FLAG_SHOW_UI makes the system show its volume panel on each step.
        mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    public void lowerVolume() {
        mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }
}
