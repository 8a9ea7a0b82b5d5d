/*
 * Keeps favourite audio entries in memory as a list plus a map from resource id to list position,
 * so lookups by id avoid a scan. setItems replaces both at once, addItem appends only ids not yet
 * seen, and getItem and toAudioDataList read under the static lock. Every index in the map must
 * match the entry's position in the list. That holds because entries are only appended or the
 * whole list is rebuilt.
 */
package com.alvetro.niuwa.logic.cache.memory;

import com.alvetro.niuwa.logic.db.tables.AudioFavorite;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 音频缓存
 *
 */
public class AudioCache {

    private static final String TAG = AudioCache.class.getSimpleName();

    private ArrayList<AudioFavorite> items = new ArrayList<>();
    /**
     * Maps getResId() to a position in items; if a list passed to setItems repeats an id, the
     * later position wins.
     */
    private Map<String, Integer> indexById = new HashMap<>();

    private static final byte[] LOCK = new byte[0];

    /**
     * A null argument is ignored and the current contents stay; otherwise the given list object
     * itself becomes the backing list and the index is rebuilt from it.
     */
    public void setItems(ArrayList<AudioFavorite> newItems) {
        synchronized (LOCK) {
            if (newItems != null) {
                items.clear();
                indexById.clear();
                items = newItems;
                buildIndex(items);
            }
        }
    }

    private void buildIndex(ArrayList<AudioFavorite> items) {
        for (int i = 0; i < items.size(); i++) {
            AudioFavorite bean = items.get(i);
            indexById.put(bean.getResId(), i);
        }
    }

    /**
     * Takes no lock itself; the public methods call it while holding LOCK. An unknown id gives -1.
     */
    int indexOf(String id) {
        return indexById.containsKey(id) ? indexById.get(id) : -1;
    }

    public AudioFavorite getItem(String id) {
        synchronized (LOCK) {
            int i = indexOf(id);
            return i == -1 ? null : items.get(i);
        }
    }

    /**
     * A duplicate id is ignored, so the first favourite added for an id stays.
     */
    public void addItem(AudioFavorite item) {
        synchronized (LOCK) {
            String id = item.getResId();
            if (indexOf(id) == -1) {
                items.add(item);
                indexById.put(item.getResId(), items.size() - 1);
            }
        }
    }

    /**
     * Builds a new list on each call, in cache order, holding each favourite's metadata.
     */
    public ArrayList<SingleAudioData> toAudioDataList() {
        synchronized (LOCK) {
            ArrayList<SingleAudioData> datas = new ArrayList<>();
            for (AudioFavorite favorite : items) {
                datas.add(favorite.getMetaData());
            }
            return datas;
        }
    }
}
