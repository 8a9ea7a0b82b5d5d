/*
 * Callback contract for audio focus gain and loss notifications.
 */
package com.alvetro.niuwa.module.audio;

public interface MusicFocusable {
    
    public void onGainedAudioFocus();
    
    public void onLostAudioFocus(boolean canDuck);
}
