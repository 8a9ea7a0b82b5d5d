/*
 * Keeps the video channel being played, a cache of channels and a weakly held PlaybackListener,
 * with one current index and no next index. loadChannel builds channels "1000" and "-2" from
 * FavoriteCache and MediaDao and leaves others to be fetched through the listener. Fetched videos
 * arrive one at a time in addVideo or as a whole list in setChannelData. When playNext fetches
 * past the end it sets pendingAdvance, and addVideo uses that flag to move onto the new video.
 */
package com.alvetro.niuwa.logic.playback;

import android.os.Bundle;
import android.text.TextUtils;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.cache.FavoriteCache;
import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.logic.playback.channel.VideoChannel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VideoPlayManager extends ChannelManagerBase implements PlayerControl {
    /**
     * Resource id used by resetToDefault and compared with the current video's _id in
     * isDefaultChannel.
     */
    public static final String DEFAULT_CHANNEL_ID = "b67e0d0aadb2400cbe1bba910f06b730";

    /**
     * Bundle keys shared by saveState and restoreState.
     */
    private static final String PLAY_LIST_KEY = "KEY_PLAY_LIST";
    private static final String CHANNEL_NAME_KEY = "KEY_CHANNEL_NAME";
    private static final String CHANNEL_ID_KEY = "KEY_CHANNEL_ID";
    private static final String CHANNEL_RID_KEY = "KEY_CHANNEL_RID";
    private static final String PLAY_INDEX_KEY = "KEY_PLAY_INDEX";

    /**
     * Set when playNext fetches past the last video; cleared by the next addVideo to the current
     * channel, which then moves onto the appended video.
     */
    private boolean pendingAdvance = false;

    private static final String TAG = VideoPlayManager.class.getSimpleName();

    private static VideoPlayManager INSTANCE = new VideoPlayManager();
    private VideoChannel currentChannel;
    private WeakReference<PlaybackListener> listenerRef;
    private Map<String, VideoChannel> channelCache = new HashMap<>();

    /**
     * Does not call restoreLastChannel, so lastChannelId stays null until loadChannel sets it.
     */
    private VideoPlayManager(){

    }

    public static VideoPlayManager getInstance() {
        if(INSTANCE == null) {
            synchronized (VideoPlayManager.class) {
                INSTANCE = new VideoPlayManager();
            }
        }
        return INSTANCE;
    }

    private boolean hasListener() {
        return listenerRef != null && listenerRef.get() != null;
    }

    /**
     * Adds one fetched video to the current channel, matched by channel id, or by _id against rid
     * for a single-resource channel, which then starts at index 0. Other videos are dropped
     * without a callback, and currentChannel must be set before the call.
     */
    public void addVideo(SingleVideoData singleVideoData) {
        if(singleVideoData == null) {
            if(hasListener()) {
                listenerRef.get().onFail();
            }
            return;
        }
        if (singleVideoData.channel.equals(currentChannel.channelId)) {
            currentChannel.playList.add(singleVideoData);
            int size = currentChannel.playList.size();
            if(size == 0) {
                currentChannel.setCurrentIndex(0);
            } else {
                currentChannel.channelName = singleVideoData.channel_name;
                if(pendingAdvance) {
                    int index = currentChannel.getCurrentIndex();
                    // Moves forward only if the index was the last one before this append.
                    // Example: 3 videos at index 2, playNext fetched, append gives size 4; 4-1-1 =
                    // 2 matches, so the index becomes 3.
                    if(currentChannel.getCurrentIndex() == size - 1 - 1) {
                        currentChannel.setCurrentIndex(size - 1);
                    } else {
                        currentChannel.setCurrentIndex(index);
                    }
                    pendingAdvance = false;
                }
            }
            if(hasListener()) {
                listenerRef.get().onReady(currentChannel == null ? "" : currentChannel.channelName);
            }
        } else if (singleVideoData._id.equals(currentChannel.rid)) {
            currentChannel.playList.add(singleVideoData);
            currentChannel.setCurrentIndex(0);
            if(hasListener()) {
                listenerRef.get().onReady(currentChannel == null ? "" : currentChannel.channelName);
            }
        }
    }

    /**
     * Writes nothing when there is no current channel.
     */
    public void saveState(Bundle outState) {
        if(currentChannel != null) {
            outState.putString(CHANNEL_NAME_KEY, currentChannel.channelName);
            outState.putString(CHANNEL_RID_KEY, currentChannel.rid);
            outState.putString(CHANNEL_ID_KEY, currentChannel.channelId);
            outState.putInt(PLAY_INDEX_KEY, currentChannel.getCurrentIndex());
            outState.putParcelableArrayList(PLAY_LIST_KEY, currentChannel.playList);
        }
    }

    /**
     * Restores only when a channel id was saved, caching under rid when present, else under chnId,
     * the same keys loadChannel uses.
     */
    public void restoreState(Bundle savedInstanceState) {
        String chnName = savedInstanceState.getString(CHANNEL_NAME_KEY);
        String chnId = savedInstanceState.getString(CHANNEL_ID_KEY);
        String rid = savedInstanceState.getString(CHANNEL_RID_KEY);
        int index = savedInstanceState.getInt(PLAY_INDEX_KEY, 0);
        ArrayList<SingleVideoData> playList = savedInstanceState.getParcelableArrayList(PLAY_LIST_KEY);
        if (!TextUtils.isEmpty(chnId)) {
            currentChannel = new VideoChannel(chnId, rid, playList);
            currentChannel.setCurrentIndex(index);
            currentChannel.channelName = chnName;
            if(TextUtils.isEmpty(rid)) {
                channelCache.put(chnId, currentChannel);
            } else {
                channelCache.put(rid, currentChannel);
            }
        }
    }

    /**
     * First switches to the cached channel for chnId, if any. At the last video of a server
     * channel it fetches more and lets addVideo advance; otherwise it wraps with modulo. Example:
     * index 4 of 5 goes to 0; an empty list leaves all unchanged.
     */
    @Override
    public void playNext(String chnId) {
        VideoChannel cacheChannel = channelCache.get(chnId);
        if (cacheChannel != null) {
            currentChannel = cacheChannel;
        }
        int currentIndex = getCurrentIndex();
        if(currentIndex == currentChannel.playList.size() - 1 && !"1000".equals(chnId)
                && !"-1".equals(chnId) && !"-2".equals(chnId)) {
            pendingAdvance = true;
            requestFromServer(null, chnId);
        } else if (currentChannel.playList.size() > 0) {
            currentIndex = (currentIndex + 1) % currentChannel.playList.size();
            currentChannel.setCurrentIndex(currentIndex);
            if (hasListener()) {
                listenerRef.get().onReady(currentChannel.channelName);
            }
        }
    }

    private void requestFromServer(String rid, String chnId) {
        if(hasListener()) {
            listenerRef.get().fetchFromServer(rid, chnId);
        }
    }

    /**
     * Steps back one with no wrap-around; from index 0 the index becomes -1, and getCurrentVideo
     * then returns null.
     */
    @Override
    public void playPrevious() {
        int currentIndex = getCurrentIndex();
        currentIndex --;
        currentChannel.setCurrentIndex(currentIndex);
        if(hasListener()) {
            listenerRef.get().onReady(currentChannel.channelName);
        }
    }

    @Override
    public int getPlaylistSize() {
        return currentChannel == null ? 0 : currentChannel.playList.size();
    }

    /**
     * Returns null when there is no channel or the index lies outside the list.
     */
    public SingleVideoData getCurrentVideo() {
        SingleVideoData data = null;
        try {
            int index = currentChannel.getCurrentIndex();
            data = currentChannel.playList.get(index);
        } catch(RuntimeException e) {
        }
        return data;
    }

    @Override
    public int getCurrentIndex() {
        return currentChannel.getCurrentIndex();
    }

    /**
     * Drops cached channels only; currentChannel and its index stay as they are.
     */
    @Override
    public void clearAll() {
        if(channelCache != null) {
            channelCache.clear();
        }
    }

    public void setOnReadyListener(PlaybackListener mOnReadyToPlayListener) {
        listenerRef = new WeakReference<PlaybackListener>(mOnReadyToPlayListener);
    }

    /**
     * expand reuses or creates the channel for chnId and jumps to index even when its list is
     * empty, in which case the tail fetches it. singleRes leaves lastChannelId unchanged.
     */
    public void loadChannel(String rid, String chnId, boolean expand, int index, boolean singleRes) {
        if(!singleRes) {
            lastChannelId = chnId;
        }
        // These two local channels are rebuilt on every call and start at the given index. An
        // empty list ends the call with onPlayListEmpty only while a listener is attached.
        if("1000".equals(chnId)) {
            VideoChannel channel = new VideoChannel(chnId, rid,
                    FavoriteCache.getInstance().getFavorites());
            int size = channel.playList.size();
            if (size == 0 && listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onPlayListEmpty();
                return;
            }
            channel.setCurrentIndex(index);
            channelCache.put(chnId, channel);
            currentChannel = channel;
            currentChannel.channelName = AppContext.getContext().getString(R.string.video_fav_channel_name);
        } else if("-2".equals(chnId)) {
            VideoChannel channel = new VideoChannel(chnId, rid,
                    MediaDao.getVideoRecentPlayList());
            int size = channel.playList.size();
            if (size == 0 && listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onPlayListEmpty();
                return;
            }
            channel.setCurrentIndex(index);
            channelCache.put(chnId, channel);
            currentChannel = channel;
            currentChannel.channelName = AppContext.getContext().getString(R.string.video_rnt_channel_name);
        } else if(expand) {
            VideoChannel channel = channelCache.get(chnId);
            if (channel == null) {
                channel = new VideoChannel(chnId, rid);
                channelCache.put(chnId, channel);
            }
            currentChannel = channel;
            currentChannel.setCurrentIndex(index);
        } else {
            // A resource id always triggers a fetch, even when its channel is cached, and returns
            // before the tail.
            if (!TextUtils.isEmpty(rid)) {
                VideoChannel channel = channelCache.get(rid);
                if (channel == null) {
                    channel = new VideoChannel(null, rid);
                    channelCache.put(rid, channel);
                }
                requestFromServer(rid, chnId);
                currentChannel = channel;
                return;
            } else {
                // get from cache first
                VideoChannel channel = channelCache.get(chnId);
                // A new channel is cached empty and fetched; a cached one jumps to index and goes
                // through the tail.
                if (channel == null) {
                    channel = new VideoChannel(chnId, null);
                    channelCache.put(chnId, channel);

                    currentChannel = channel;
                    requestFromServer(null, chnId);
                    return;
                }
                channel.setCurrentIndex(index);
                currentChannel = channel;
            }
        }
        // Shared tail: an empty list is fetched again, otherwise the listener is told the channel
        // is ready.
        int size = currentChannel.playList.size();
        if(size <= 0) {
            // Playlist empty, fetch from server
            requestFromServer(rid, chnId);
        } else {
            if(listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onReady(currentChannel.channelName);
            }
        }
    }

    /**
     * Stores dataSet itself, not a copy, so later changes to dataSet show in the channel. A new
     * channel takes its name from the first item's channel_name, so dataSet must be non-empty when
     * chnId is not cached yet.
     */
    public void setChannelData(String chnId, ArrayList<SingleVideoData> dataSet) {
        VideoChannel channel = channelCache.get(chnId);
        if (channel == null) {
            channel = new VideoChannel(chnId, null);
            channel.channelName = extractTitle(dataSet.get(0).channel_name);
            channelCache.put(chnId, channel);
        }
        channel.playList = dataSet;
    }

    /**
     * Keeps only the last line of a multi-line title. Example: "A\nB" gives "B"; split drops
     * trailing empty strings, so "A\nB\n" also gives "B".
     */
    private String extractTitle(String title) {
        if(!TextUtils.isEmpty(title) && title.contains("\n")) {
            String[] result = title.split("\n");
            title = result[result.length - 1];
        }
        return title;
    }

    /**
     * Removes only the first video with this id and leaves the current index as it is, while the
     * audio manager's removeAudio rewinds it.
     */
    public void removeVideo(String id) {
        Iterator<? extends AbstractResData> iterator = currentChannel.playList.iterator();
        while (iterator.hasNext()) {
            AbstractResData dataTemp = iterator.next();
            if (dataTemp._id.equals(id)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Switches to the channel of DEFAULT_CHANNEL_ID and requests its content from the server.
     */
    public void resetToDefault() {
        // Builds a single-resource channel: no channel id, DEFAULT_CHANNEL_ID as rid and cache
        // key, fetched by rid.
        VideoChannel channel = new VideoChannel(null, DEFAULT_CHANNEL_ID);
        currentChannel = channel;
        channelCache.put(DEFAULT_CHANNEL_ID, channel);
        requestFromServer(DEFAULT_CHANNEL_ID, null);
    }

    public String getCurrentChannelId() {
        return currentChannel != null ? currentChannel.channelId : null;
    }

    public String getCurrentChannelName() {
        // Passes the name through extractTitle, so only the last line of a multi-line name is
        // returned.
        return currentChannel != null ? extractTitle(currentChannel.channelName) : null;
    }

    @Override
    protected String getCacheKey() {
        return "LAST_VIDEO_CHANNEL";
    }

    /**
     * Removes every matching item, not only the first, from the channel cached under chnId;
     * indices are not adjusted.
     */
    @Override
    protected void removeFromChannel(String chnId, String itemId) {
        VideoChannel videoChannel = channelCache.get(chnId);
        if(videoChannel != null) {
            Iterator<SingleVideoData> iterator = videoChannel.playList.iterator();
            while (iterator.hasNext()) {
                if(iterator.next()._id.equals(itemId)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Removes the channel cached under the key "0".
     */
    public void removeFromCache() {
        if(channelCache != null) {
            channelCache.remove("0");
        }
    }

    /**
     * True only when the current video's _id equals DEFAULT_CHANNEL_ID; the channel's own ids are
     * not checked. A missing video or an empty _id gives false.
     */
    public boolean isDefaultChannel() {
        return getCurrentVideo() != null && !TextUtils.isEmpty(getCurrentVideo()._id)
                ? getCurrentVideo()._id.equals(DEFAULT_CHANNEL_ID) : false;
    }
}
