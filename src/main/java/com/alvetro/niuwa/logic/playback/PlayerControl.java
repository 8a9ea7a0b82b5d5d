/*
 * Navigation and size queries shared by the audio and video play managers.
 */
package com.alvetro.niuwa.logic.playback;

public interface PlayerControl {
    void playNext(String chnId);
    void playPrevious();
    int getPlaylistSize();
    int getCurrentIndex();
    void clearAll();
}
