/*
 * Keeps the audio channel being played, a cache of channels and a weakly held PlaybackListener.
 * loadChannel picks or builds the current channel: ids "-1", "1000" and "-2" are filled from
 * completed downloads, AudioCache and MediaDao history, while other channels start empty and ask
 * the listener to fetch from the server, after which enqueuePlayList or addAudio appends the
 * results. playNext, playPrevious and removeAudio move the current and next indices, which
 * getCurrentAudio and getNextAudio read. saveState and restoreState carry the current channel
 * across a Bundle.
 */
package com.alvetro.niuwa.logic.playback;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.logic.cache.AudioCache;
import com.alvetro.niuwa.logic.cache.DownloadCache;
import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.playback.channel.AudioChannel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AudioPlayManager extends ChannelManagerBase implements PlayerControl {

    /**
     * Bundle keys shared by saveState and restoreState; both must use the same names.
     */
    private static final String PLAY_LIST_KEY = "KEY_PLAY_LIST";
    private static final String CHANNEL_NAME_KEY = "KEY_CHANNEL_NAME";
    private static final String CHANNEL_ID_KEY = "KEY_CHANNEL_ID";
    private static final String CHANNEL_RID_KEY = "KEY_CHANNEL_RID";
    private static final String PLAY_INDEX_KEY = "KEY_PLAY_INDEX";

    private static final String TAG = AudioPlayManager.class.getSimpleName();

    private static AudioPlayManager INSTANCE = new AudioPlayManager();
    /**
     * Several methods dereference this without a null check, so loadChannel or restoreState must
     * run before them.
     */
    private AudioChannel currentChannel;
    /**
     * Held weakly so this singleton does not keep the listener alive; each callback first checks
     * hasListener and is skipped once the listener is gone.
     */
    private WeakReference<PlaybackListener> listenerRef;
    /**
     * Channels keyed by channel id, or by resource id for single-resource channels, so returning
     * to a channel reuses its list and position.
     */
    private Map<String, AudioChannel> channelCache = new HashMap<>();

    private AudioPlayManager(){
        // Reads lastChannelId from preferences through ChannelManagerBase; this calls the
        // overridden getCacheKey during construction, so that method must not rely on instance
        // fields.
        restoreLastChannel();
    }

    public static AudioPlayManager getInstance() {
        if(INSTANCE == null) {
            synchronized (AudioPlayManager.class) {
                INSTANCE = new AudioPlayManager();
            }
        }
        return INSTANCE;
    }

    private boolean hasListener() {
        return listenerRef != null && listenerRef.get() != null;
    }

    /**
     * The first item chooses the target: if its channel matches channelId the items extend the
     * list, and if its _id matches rid they fill a single-resource channel from index 0. Otherwise
     * nothing is added and the listener is not called; an empty list reports onFail.
     */
    public void enqueuePlayList(ArrayList<SingleAudioData> data) {
        ArrayList<SingleAudioData> playList = new ArrayList<SingleAudioData>(data);
        if(playList.size() == 0) {
            if(hasListener()) {
                listenerRef.get().onFail();
            }
            return;
        }
        SingleAudioData item = playList.get(0);
        if (item != null && item.channel.equals(currentChannel.channelId)) {
            currentChannel.playList.addAll(playList);
            int size = currentChannel.playList.size();
            if(size == 0) {
                currentChannel.setCurrentIndex(0);
                currentChannel.setNextIndex(0);
            } else {
                currentChannel.channelName = item.channel_name;
                int index = currentChannel.getCurrentIndex();
                // Advances only when the current item was the last before this append. Example: 5
                // items at index 4, append 3, size 8; 8-3-1 = 4 matches, so current becomes 5 and
                // next 6. Otherwise the position is kept and next is index + 1.
                if(index == size - playList.size() - 1) {
                    currentChannel.setCurrentIndex(size - playList.size());
                    currentChannel.setNextIndex(size - playList.size() + 1);
                } else {
                    currentChannel.setCurrentIndex(index);
                    currentChannel.setNextIndex(index + 1);
                }
            }
            if(hasListener()) {
                listenerRef.get().onReady(currentChannel == null ? "" : currentChannel.channelName);
            }
        } else if (item != null && item._id.equals(currentChannel.rid)) {
            currentChannel.playList.addAll(playList);
            currentChannel.setCurrentIndex(0);
            currentChannel.setNextIndex(0);
            if(hasListener()) {
                listenerRef.get().onReady(currentChannel == null ? "" : currentChannel.channelName);
            }
        }
    }

    public void addAudio(SingleAudioData singleAudioData) {
        ArrayList<SingleAudioData> playList = new ArrayList<SingleAudioData>();
        playList.add(singleAudioData);
        enqueuePlayList(playList);
    }

    /**
     * Selects the current channel for chnId, or for rid when rid names a single resource, then
     * reports onReady or asks the listener to fetch; singleRes leaves lastChannelId unchanged.
     */
    public void loadChannel(String rid, String chnId, int index, boolean singleRes) {
        if(!singleRes) {
            lastChannelId = chnId;
        }
        // Channel built from DownloadCache's completed audios: with no rid, a cached channel is
        // reused and steps to the item after the current one. Otherwise the list is rebuilt and
        // seeks to rid.
        if ("-1".equals(chnId)) {
            currentChannel = channelCache.get(chnId);
            int idx = 0;
            if(currentChannel != null && rid == null) {
                idx = currentChannel.getCurrentIndex() + 1;
            } else {
                currentChannel = new AudioChannel(chnId, rid,
                        DownloadCache.getInstance().getCompletedAudios());
                if (rid != null) {
                    // If rid is not in the list, idx ends equal to size and the modulo below wraps
                    // it. Example: 4 items with no match give current 0 and next 1.
                    for(idx = 0; idx < currentChannel.playList.size(); idx++) {
                        SingleAudioData data = currentChannel.playList.get(idx);
                        if (data._id.equals(rid)) {
                            break;
                        }
                    }
                }
            }
            int size = currentChannel.playList.size();
            // An empty list is reported and ends the call only while a listener is attached;
            // without one, the method goes on with index 0.
            if(size == 0 && hasListener()) {
                listenerRef.get().onPlayListEmpty();
                return;
            }
            // Modulo keeps an advanced index inside the list. Example: index 2 + 1 = 3 in a 3-item
            // list becomes 0, with next 1.
            currentChannel.setCurrentIndex(size == 0 ? 0 : idx % currentChannel.playList.size());
            if (currentChannel.playList.size() == 0) {
            } else {
                currentChannel.setNextIndex(size == 0 ? 0 : (idx + 1) % currentChannel.playList.size());
            }
            channelCache.put(chnId, currentChannel);
            currentChannel.channelName = AppContext.getContext().getString(R.string.audio_offline_channel_name);
            if(hasListener()) {
                listenerRef.get().onReady(currentChannel.channelName);
            }
        } else if ("1000".equals(chnId)){
            currentChannel = channelCache.get(chnId);
            int idx = index;
            if(rid != null) {
                if(currentChannel == null) {
                    currentChannel = new AudioChannel(chnId, rid,
                            AudioCache.getInstance().getAudioList());
                }
            } else if(currentChannel != null) {
                idx = currentChannel.getCurrentIndex() + 1;
            } else {
                currentChannel = new AudioChannel(chnId, null,
                        AudioCache.getInstance().getAudioList());
            }
            int size = currentChannel.playList.size();
            if(size == 0 && hasListener()) {
                listenerRef.get().onPlayListEmpty();
                return;
            }
            currentChannel.setCurrentIndex(size == 0 ? 0 : idx % currentChannel.playList.size());
            if (currentChannel.playList.size() == 0) {
            } else {
                currentChannel.setNextIndex(size == 0 ? 0 : (idx + 1) % currentChannel.playList.size());
            }
            channelCache.put(chnId, currentChannel);
            currentChannel.channelName = AppContext.getContext().getString(R.string.audio_fav_channel_name);
            if(hasListener()) {
                listenerRef.get().onReady(currentChannel.channelName);
            }
        } else if("-2".equals(chnId)) {
            currentChannel = channelCache.get(chnId);
            int idx = index;
            if (rid != null) {
                if (currentChannel == null) {
                    currentChannel = new AudioChannel(chnId, rid,
                            MediaDao.getAudioHistory());
                }
            } else if (currentChannel != null) {
                idx = currentChannel.getCurrentIndex() + 1;
            } else {
                currentChannel = new AudioChannel(chnId, rid,
                        MediaDao.getAudioHistory());
            }
            int size = currentChannel.playList.size();
            if (size == 0 && hasListener()) {
                listenerRef.get().onPlayListEmpty();
                return;
            }
            currentChannel.setCurrentIndex(size == 0 ? 0 : idx % currentChannel.playList.size());
            if (currentChannel.playList.size() == 0) {
            } else {
                currentChannel.setNextIndex(size == 0 ? 0 : (idx + 1) % currentChannel.playList.size());
            }
            channelCache.put(chnId, currentChannel);
            currentChannel.channelName = AppContext.getContext().getString(R.string.audio_rnt_channel_name);
            if (hasListener()) {
                listenerRef.get().onReady(currentChannel.channelName);
            }
        } else if (TextUtils.isEmpty(rid)) {
            currentChannel = channelCache.get(chnId);
            if (currentChannel == null) {
                currentChannel = new AudioChannel(chnId, null);
                channelCache.put(chnId, currentChannel);
                requestFromServer(null, chnId);
                return;
            }
        } else {
            currentChannel = channelCache.get(rid);
            if (currentChannel == null) {
                currentChannel = new AudioChannel(null, rid);
                channelCache.put(rid, currentChannel);
                requestFromServer(rid, chnId);
                return;
            }
        }
        // Shared tail for every branch that did not return, the three local ones included. A
        // cached channel whose list is empty is fetched again.
        int size = currentChannel.playList.size();
        if(size <= 0) {
            // Playlist empty, fetch from server
            requestFromServer(rid, chnId);
        } else if(hasListener()) {
            listenerRef.get().onReady(currentChannel == null ? "" : currentChannel.channelName);
        }
    }

    /**
     * At the last item of a server channel, or with its list empty, asks for more instead of
     * moving; enqueuePlayList then advances into the appended items. The ids "-1", "1000" and "-2"
     * wrap instead. Example: index 2 of 3 goes to 0, with next 1.
     */
    @Override
    public void playNext(String chnId) {
        int currentIndex = getCurrentIndex();
        if((currentIndex == currentChannel.playList.size() - 1 || currentChannel.playList.size() == 0)
            && !"-1".equals(chnId) && !"1000".equals(chnId)
            && !"-2".equals(chnId)) {
            requestFromServer(null, chnId);
        } else {
            currentIndex = (currentIndex + 1) % currentChannel.playList.size();
            currentChannel.setCurrentIndex(currentIndex);
            currentChannel.setNextIndex((currentIndex + 1) % currentChannel.playList.size());
            if(hasListener()) {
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
     * Steps back one with no wrap-around, so callers keep the index above 0. From index 0 it
     * becomes -1, and getCurrentAudio then returns null.
     */
    @Override
    public void playPrevious() {
        int currentIndex = getCurrentIndex();
        currentIndex --;
        currentChannel.setCurrentIndex(currentIndex);
        currentChannel.setNextIndex(currentIndex - 1);
        if(hasListener()) {
            listenerRef.get().onReady(currentChannel.channelName);
        }
    }

    @Override
    public int getPlaylistSize() {
        return currentChannel == null ? 0 : currentChannel.playList.size();
    }

    @Override
    public int getCurrentIndex() {
        return currentChannel.getCurrentIndex();
    }

    /**
     * Drops every cached channel but keeps currentChannel, rewinding it to index 0; its next index
     * is left as it was.
     */
    @Override
    public void clearAll() {
        if(channelCache != null) {
            channelCache.clear();
        }

        if(currentChannel != null) {
            currentChannel.setCurrentIndex(0);
        }
    }

    /**
     * Replaces any earlier listener; only a weak reference is kept, so the caller must hold the
     * listener itself.
     */
    public void setOnReadyListener(PlaybackListener mOnReadyToPlayListener) {
        listenerRef = new WeakReference<PlaybackListener>(mOnReadyToPlayListener);
    }

    /**
     * Returns null rather than throwing when there is no channel or the index lies outside the
     * list.
     */
    public SingleAudioData getCurrentAudio() {
        SingleAudioData data = null;
        try {
            int index = currentChannel.getCurrentIndex();
            data = currentChannel.playList.get(index);
        } catch(RuntimeException e) {
        }
        return data;
    }

    /**
     * Same null-on-failure rule as getCurrentAudio, read through the next index.
     */
    public SingleAudioData getNextAudio() {
        SingleAudioData data = null;
        try {
            int index = currentChannel.getNextIndex();
            data = currentChannel.playList.get(index);
        } catch(RuntimeException e) {
        }
        return data;
    }

    /**
     * Steps the index back before removing the first item with this id, so the next playNext lands
     * on the item after it. Example: [A, B, C] at index 1; removing B leaves [A, C] at index 0,
     * and playNext moves to C.
     */
    public void removeAudio(String id) {
        rewindIndex();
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
     * Leaves index 0 and empty lists untouched, so this step never takes the index below 0.
     */
    private void rewindIndex() {
        int index = currentChannel.getCurrentIndex();
        int size = currentChannel.playList.size();
        if(size > 0 && index != 0) {
            index--;
            currentChannel.setCurrentIndex(index);
        }
    }

    /**
     * Writes nothing when there is no current channel.
     */
    public void saveState(Bundle outState) {
        if(currentChannel != null) {
            CrashReporter.logMessage(Log.WARN, TAG, "[onSaveInstanceState]");
            outState.putString(CHANNEL_NAME_KEY, currentChannel.channelName);
            outState.putString(CHANNEL_ID_KEY, currentChannel.channelId);
            CrashReporter.logMessage(Log.WARN, TAG, "[onSaveInstanceState]" + " chnName = "
                    + currentChannel.channelName + ", chnId = " + currentChannel.channelId);
            outState.putString(CHANNEL_RID_KEY, currentChannel.rid);
            outState.putInt(PLAY_INDEX_KEY, currentChannel.getCurrentIndex());
            CrashReporter.logMessage(Log.WARN, TAG, "[onSaveInstanceState]" + " rid = "
                    + currentChannel.rid + ", index = " + currentChannel.getCurrentIndex());
            CrashReporter.logMessage(Log.WARN, TAG, "[onSaveInstanceState]");
            outState.putParcelableArrayList(PLAY_LIST_KEY, currentChannel.playList);
        }
    }

    /**
     * Rebuilds only when a channel id was saved, so a single-resource channel, whose channel id is
     * null, is not restored. It is cached under rid when present, else under chnId, as loadChannel
     * does; the next index is not restored.
     */
    public void restoreState(Bundle savedInstanceState) {
        CrashReporter.logMessage(Log.WARN, TAG, "[onRestoreInstanceState]");
        String chnName = savedInstanceState.getString(CHANNEL_NAME_KEY);
        String chnId = savedInstanceState.getString(CHANNEL_ID_KEY);
        CrashReporter.logMessage(Log.WARN, TAG, "[onRestoreInstanceState]" + " chnName = "
                + chnName + ", chnId = " + chnId);
        String rid = savedInstanceState.getString(CHANNEL_RID_KEY);
        int index = savedInstanceState.getInt(PLAY_INDEX_KEY, 0);
        CrashReporter.logMessage(Log.WARN, TAG, "[onRestoreInstanceState]" + " rid = "
                + rid + ", index = " + index);
        ArrayList<SingleAudioData> playList = savedInstanceState.getParcelableArrayList(PLAY_LIST_KEY);
        CrashReporter.logMessage(Log.WARN, TAG, "[onRestoreInstanceState]" + " playList.size = "
                + (playList == null ? 0 : playList.size()));
        if (!TextUtils.isEmpty(chnId)) {
            currentChannel = new AudioChannel(chnId, rid, playList);
            currentChannel.setCurrentIndex(index);
            currentChannel.channelName = chnName;
            if(TextUtils.isEmpty(rid)){
                channelCache.put(chnId, currentChannel);
            } else {
                channelCache.put(rid, currentChannel);
            }
        }
    }

    public String getCurrentChannelId() {
        return currentChannel != null ? currentChannel.channelId : null;
    }

    public String getCurrentChannelName() {
        return currentChannel != null ? currentChannel.channelName : null;
    }

    /**
     * Preference key under which ChannelManagerBase saves and restores lastChannelId.
     */
    @Override
    protected String getCacheKey() {
        return "LAST_AUDIO_CHANNEL";
    }

    /**
     * Removes every item with itemId from the channel cached under chnId, while removeAudio stops
     * at the first; indices are not adjusted.
     */
    @Override
    protected void removeFromChannel(String chnId, String itemId) {
        AudioChannel audioChannel = channelCache.get(chnId);
        if(audioChannel != null) {
            Iterator<SingleAudioData> iterator = audioChannel.playList.iterator();
            while (iterator.hasNext()) {
                if(iterator.next()._id.equals(itemId)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Takes a deleted download out of the cached offline channel ("-1").
     */
    public void removeOfflineAudio(String id) {
        removeFromChannel("-1", id);
    }
}
