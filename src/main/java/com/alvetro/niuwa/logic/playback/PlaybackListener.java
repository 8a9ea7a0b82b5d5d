/*
 * Callbacks through which a play manager reports ready, failure, fetch-needed and empty-list
 * events.
 */
package com.alvetro.niuwa.logic.playback;

public interface PlaybackListener {
    void onReady(String channelName);
    void onFail();
    void fetchFromServer(String rid, String chnId);
    void onPlayListEmpty();
}
