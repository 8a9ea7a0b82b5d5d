/*
 * Holds downloaded audio and video records in memory, indexed by id, and filters them into lists
 * of finished media. setItems rebuilds the list and index, addItem appends new ids, and takeItem
 * fetches an entry and resets its download status. The two list methods pick records by type and
 * status. All public access goes through one static lock, which every instance of the class
 * shares.
 */
package com.alvetro.niuwa.logic.cache.memory;

import com.alvetro.niuwa.logic.db.tables.OfflineRes;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载在本地的音视频缓存
 *
 */
public class MediaCache {
    private static final String TAG = MediaCache.class.getSimpleName();
    private ArrayList<OfflineRes> items = new ArrayList<>();
    private Map<String, Integer> indexById = new HashMap<>();

    private static final byte[] LOCK = new byte[0];

    public void setItems(ArrayList<OfflineRes> newItems) {
        synchronized (LOCK) {
            if (newItems != null) {
                items.clear();
                indexById.clear();
                items = newItems;
                buildIndex(items);
            }
        }
    }

    /**
     * Keys each record by its metadata _id and maps it to its position in items, so the index
     * matches the list after every rebuild.
     */
    private void buildIndex(ArrayList<OfflineRes> items) {
        for (int i = 0; i < items.size(); i++) {
            OfflineRes offlineRes = items.get(i);
            indexById.put(offlineRes.getMetaData()._id, i);
        }
    }

    /**
     * Called only while LOCK is held by the public methods; an id not in the map gives -1.
     */
    int indexOf(String id) {
        return indexById.containsKey(id) ? indexById.get(id) : -1;
    }

    public OfflineRes getItem(String id) {
        synchronized (LOCK) {
            int i = indexOf(id);
            return i == -1 ? null : items.get(i);
        }
    }

    /**
     * Calls getItem while already holding LOCK, which Java's reentrant synchronized allows. A
     * found entry has its download status set to 0 before it is returned, and a missing id returns
     * null with nothing changed.
     */
    public OfflineRes takeItem(String id) {
        synchronized (LOCK) {
            OfflineRes offlineRes = getItem(id);
            if (offlineRes != null)
                offlineRes.setDownloadStatus(0);
            return offlineRes;
        }
    }

    /**
     * A duplicate id is ignored, so the first record added under an id stays in place; a new
     * record's index is its position at the end of the list.
     */
    public void addItem(OfflineRes item) {
        synchronized (LOCK) {
            String id = item.getResId();
            if (indexOf(id) == -1) {
                items.add(item);
                indexById.put(id, items.size() - 1);
            }
        }
    }

    /**
     * The cast relies on type 20482 entries carrying SingleVideoData metadata; any other metadata
     * class there would throw ClassCastException.
     */
    public ArrayList<SingleVideoData> toVideoDataList() {
        synchronized (LOCK) {
            ArrayList<SingleVideoData> datas = new ArrayList<>();
            for (OfflineRes offlineRes : items) {
                // video entries (type 20482) with download status 3
                if (offlineRes.getType() == 20482
                        && offlineRes.getDownloadStatus() == 3)
                    datas.add((SingleVideoData) offlineRes.getMetaData());
            }
            return datas;
        }
    }

    /**
     * Same filter as toVideoDataList but for type 20481, casting metadata to SingleAudioData; a
     * new list is built on each call.
     */
    public ArrayList<SingleAudioData> toAudioDataList() {
        synchronized (LOCK) {
            ArrayList<SingleAudioData> datas = new ArrayList<>();
            for (OfflineRes offlineRes : items) {
                // audio entries (type 20481) with download status 3
                if (offlineRes.getType() == 20481
                        && offlineRes.getDownloadStatus() == 3)
                    datas.add((SingleAudioData) offlineRes.getMetaData());
            }
            return datas;
        }
    }

}
