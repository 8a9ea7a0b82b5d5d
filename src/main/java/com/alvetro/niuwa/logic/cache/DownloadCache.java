/*
 * Keeps downloaded audio and video records in the OfflineRes content provider table, one row per
 * resource id with its download status and full metadata. Lookups run synchronously on the
 * caller's thread through queryById and the list queries. Inserts, updates and deletes are wrapped
 * in runnables and posted to the inherited worker handler. Because of that split, a lookup made
 * right after save or updateStatus can miss the change until the worker has run it. The public
 * methods are thin wrappers that turn metadata objects into rows or read the status column back.
 */
package com.alvetro.niuwa.logic.cache;

import android.database.Cursor;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.db.tables.OfflineRes;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;

import java.util.ArrayList;

import junit.framework.Assert;

public class DownloadCache extends AsyncDbWorker {
    private static final String logTag = DownloadCache.class.getSimpleName();
    /**
     * Built when the class is initialised; each instance starts its own worker thread through the
     * base constructor.
     */
    private static DownloadCache instance = new DownloadCache();
    /**
     * Held by every posted write while it talks to the content resolver.
     */
    private byte[] lock = new byte[0];

    private DownloadCache() {
    }

    public static DownloadCache getInstance() {
        synchronized (DownloadCache.class) {
            if (null == instance) {
                instance = new DownloadCache();
            }
            return instance;
        }
    }


    /**
     * Rows of type 20481 (the type toMeta gives SingleAudioData) with download_status 3. Any
     * exception, including a ClassCastException when a row's metadata is not audio, makes the
     * method return null, while an invalid cursor just gives an empty list.
     */
    ArrayList<SingleAudioData> queryCompletedAudios() {
        String cond = "type = ? AND download_status == ?";
        String[] selectionArgs = {"20481", "3"};

        Cursor cursor = null;
        ArrayList<SingleAudioData> data = new ArrayList<>();

        try {
            cursor = AppContext.getContext().getContentResolver().query(OfflineRes.contentUri, null, cond, selectionArgs, null);

            if (MediaDao.isCursorValid(cursor)) {

                cursor.moveToFirst();

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    OfflineRes item = new OfflineRes();
                    item.fromCursor(cursor);
                    // The cast trusts the type column; a mismatch is caught below and turns the
                    // whole result into null.
                    data.add((SingleAudioData) item.getMetaData());
                }
            }

        } catch (Exception e) {
            return null;
        } finally {
            // The close is guarded by the same validity check used before reading.
            if (MediaDao.isCursorValid(cursor)) {
                cursor.close();
            }
        }

        return data;
    }


    /**
     * All audio rows (type 20481) whatever their status, ordered by _id ascending, returned as raw
     * rows instead of metadata.
     */
    ArrayList<OfflineRes> queryAudioMetas() {

        String cond = "type = ?";
        String[] selectionArgs = {"20481"};
        // This query sits outside the try, so an exception it throws reaches the caller instead of
        // becoming null.
        Cursor cursor = AppContext.getContext().getContentResolver().query(OfflineRes.contentUri, null, cond, selectionArgs, "_id ASC");

        ArrayList<OfflineRes> data = new ArrayList<>();

        try {
            if (MediaDao.isCursorValid(cursor)) {

                cursor.moveToFirst();

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    OfflineRes item = new OfflineRes();
                    item.fromCursor(cursor);
                    data.add(item);
                }
            }


        } catch (Exception e) {
            return null;
        } finally {
            if (MediaDao.isCursorValid(cursor)) {
                cursor.close();
            }
        }

        return data;
    }

    /**
     * Video rows (type 20482) whose status is anything but 0, the value getStatus also reports for
     * a missing row. Errors return null as in queryCompletedAudios.
     */
    ArrayList<SingleVideoData> queryActiveVideos() {

        String cond = "type = ? AND download_status <> ?";
        String[] selectionArgs = {"20482", "0"};

        Cursor cursor = null;
        ArrayList<SingleVideoData> data = new ArrayList<>();

        try {
            cursor = AppContext.getContext().getContentResolver().query(OfflineRes.contentUri, null, cond, selectionArgs, null);

            if (MediaDao.isCursorValid(cursor)) {

                cursor.moveToFirst();

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    OfflineRes item = new OfflineRes();
                    item.fromCursor(cursor);
                    data.add((SingleVideoData) item.getMetaData());
                }
            }

        } catch (Exception e) {
            return null;
        } finally {
            if (MediaDao.isCursorValid(cursor)) {
                cursor.close();
            }
        }
        return data;
    }


    /**
     * Builds a row from metadata: resId and status are copied, and the type is 20481 for audio,
     * 20482 for video, and left unset for any other subclass.
     */
    private OfflineRes toMeta(AbstractResData item) {

        OfflineRes metaData = new OfflineRes();

        metaData.setResId(item._id);
        metaData.setMetaData(item);
        metaData.setDownloadStatus(item.downloadStatus);

        if (item instanceof SingleAudioData) {
            metaData.setType(20481);
        } else if (item instanceof SingleVideoData) {
            metaData.setType(20482);
        }
        return metaData;
    }

    /**
     * Queues the insert; the row is written later on the worker thread, not before this returns.
     */
    void insertAsync(final OfflineRes item) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    handler.removeCallbacks(this);
                    AppContext.getContext().getContentResolver().insert(OfflineRes.contentUri,
                            item.toContentValues());
                }
            }
        });
    }


    /**
     * The delete matches on resId alone, so every row carrying that id is removed.
     */
    void deleteAsync(final OfflineRes item) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    handler.removeCallbacks(this);
                    String cond = "resId = ? ";
                    String[] selectionArgs = {item.getResId()};
                    AppContext.getContext().getContentResolver().delete(OfflineRes.contentUri, cond, selectionArgs);
                }
            }
        });
    }

    /**
     * Returns only the first matching row, or null when nothing matches or the query fails; a null
     * id fails the junit assertion and throws.
     */
    private OfflineRes queryById(String id) {
        Assert.assertNotNull(id);
        String cond = "resId = ?";
        String[] selectionArgs = {id};
        Cursor cursor = null;
        try {
            cursor = AppContext.getContext().getContentResolver().query(OfflineRes.contentUri, null, cond, selectionArgs, null);
            if (MediaDao.isCursorValid(cursor)) {

                cursor.moveToFirst();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    OfflineRes data = new OfflineRes();
                    data.fromCursor(cursor);
                    return data;
                }
            }

        } catch (Exception e) {
            return null;
        } finally {
            if (MediaDao.isCursorValid(cursor)) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * Update by resId first; when it touches zero rows the same values are inserted, so the row
     * exists afterwards either way.
     */
    void upsertAsync(final OfflineRes item) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    handler.removeCallbacks(this);
                    String cond = "resId = ? ";
                    String[] selectionArgs = {item.getResId()};
                    int rows = AppContext.getContext().getContentResolver().update(OfflineRes.contentUri, item.toContentValues(), cond, selectionArgs);
                    if (rows <= 0) {
                        AppContext.getContext().getContentResolver().insert(OfflineRes.contentUri, item.toContentValues());
                    }
                }
            }
        });
    }

    /**
     * A null item fails the assertion; otherwise the insert is only queued, with no check for an
     * existing row.
     */
    public void save(AbstractResData item) {

        Assert.assertNotNull(item);
        OfflineRes metaData = toMeta(item);
        insertAsync(metaData);
    }

    public AbstractResData getResource(String resId) {
        OfflineRes metaData = queryById(resId);
        if (null == metaData) {
            return null;
        } else {
            return metaData.getMetaData();
        }
    }

    /**
     * The existence check runs now, but save or the status change runs later on the worker, so two
     * quick calls for a new id can both see no row and both queue an insert.
     */
    public void saveOrUpdate(AbstractResData data) {

        Assert.assertNotNull(data);

        OfflineRes innerData = queryById(data._id);
        if (null == innerData) {
            save(data);
        } else {
            updateStatus(data._id, data.downloadStatus);
        }
    }

    /**
     * The status is written into both the row column and the embedded metadata so getResource and
     * getStatus agree. Unknown ids are ignored.
     */
    public void updateStatus(String id, int status) {

        OfflineRes data = queryById(id);
        if (null != data) {
            data.setDownloadStatus(status);
            data.getMetaData().downloadStatus = status;
            upsertAsync(data);
        }
    }

    /**
     * Returns 0 when no row exists, so a stored status of 0 and a missing row look the same.
     */
    public int getStatus(String id) {
        OfflineRes data = queryById(id);
        if (null == data) {
            return 0;
        }
        return data.getDownloadStatus();
    }

    /**
     * True only when a row exists and its status is not 0.
     */
    public boolean isStored(String id) {
        return (getStatus(id) != 0);
    }

    /**
     * A missing row or status 0 or 4 allows a download; 1, 2, 3 and any other value block it. For
     * example a row with status 2 gives false, while an id never saved gives true.
     */
    public boolean isDownloadable(String id) {
        boolean res = true;
        OfflineRes data = queryById(id);
        if (null != data) {
            switch (data.getDownloadStatus()) {
                case 0:
                case 4:
                    res = true;
                    break;

                case 1:
                case 2:
                case 3:
                    res = false;
                    break;

                default:
                    res = false;
                    break;
            }

        }
        return res;
    }

    /**
     * Looks the row up first, so an unknown id queues nothing.
     */
    public void remove(String id) {
        OfflineRes data = queryById(id);
        if (null != data) {
            deleteAsync(data);
        }
    }

    public ArrayList<SingleAudioData> getCompletedAudios() {
        return queryCompletedAudios();
    }

    public ArrayList<OfflineRes> getAudioMetas() {
        return queryAudioMetas();
    }

    public ArrayList<SingleVideoData> getActiveVideos() {
        return queryActiveVideos();
    }

    @Override
    public void shutdown() {
        super.shutdown();
    }
}
