/*
 * Mutable video queue state. The caller keeps currentIndex and nextIndex in step with playList,
 * since nothing here bounds them against the list size.
 */
package com.alvetro.niuwa.logic.playback.channel;

import com.alvetro.niuwa.logic.network.json.SingleVideoData;

import java.util.ArrayList;

/**
 * One video play queue: the channel it comes from (or the single resource rid), its items and the
 * positions of the current and the next item.
 */
public class VideoChannel {

    public String channelId;
    public String channelName;
    public String rid;
    public ArrayList<SingleVideoData> playList;

    /**
     * Both indexes start at 0 and are never range-checked here; an empty playList leaves index 0
     * pointing at no item.
     */
    private int currentIndex;
    private int nextIndex;

    /**
     * Starts with an empty queue, filled as the server's items arrive.
     */
    public VideoChannel(String channelId, String rid) {
        this(channelId, rid, new ArrayList<SingleVideoData>());
    }

    public VideoChannel(String channelId, String rid, ArrayList<SingleVideoData> playList) {
        this.channelId = channelId;
        this.rid = rid;
        // The list is kept by reference, so items the caller adds later appear in this queue too.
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
