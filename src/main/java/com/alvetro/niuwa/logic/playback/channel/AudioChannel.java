/*
 * Mutable queue state. The caller keeps currentIndex and nextIndex in step with playList, since
 * nothing here bounds them against the list size.
 */
package com.alvetro.niuwa.logic.playback.channel;

import com.alvetro.niuwa.logic.network.json.SingleAudioData;

import java.util.ArrayList;

/**
 * One audio play queue: the channel it comes from (or the single resource rid), its items and the
 * positions of the current and the next item.
 */
public class AudioChannel {

    public String channelId;
    public String channelName;
    public String rid;
    public ArrayList<SingleAudioData> playList;

    /**
     * Both indexes start at 0 and are never checked against playList, so callers must keep them
     * below its size.
     */
    private int currentIndex;
    private int nextIndex;

    /**
     * Starts with an empty queue, filled as the server's items arrive.
     */
    public AudioChannel(String channelId, String rid) {
        this(channelId, rid, new ArrayList<SingleAudioData>());
    }

    public AudioChannel(String channelId, String rid, ArrayList<SingleAudioData> playList) {
        this.channelId = channelId;
        this.rid = rid;
        // The list is stored as given, not copied, so the caller and this queue share the same
        // list.
        this.playList = playList;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getNextIndex() {
        return nextIndex;
    }

    public void setNextIndex(int nextIndex) {
        this.nextIndex = nextIndex;
    }
}
