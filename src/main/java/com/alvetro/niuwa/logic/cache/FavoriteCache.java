/*
 * Stores video favourites per baby in the VideoFavorite content provider table, each row holding a
 * resource id, a baby id and the video metadata. Reads run on the caller's thread and take the
 * same lock that the posted writes hold, so a read waits for a write already in progress but not
 * for writes still queued. Most methods scope rows to UserInfoManager's chosen baby id, read at
 * the moment the query or posted runnable runs. replaceAll instead wipes the table and refills it
 * from a server list for a given baby id.
 */
package com.alvetro.niuwa.logic.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.db.tables.VideoFavorite;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.module.video.presenter.VideoPresenter;

import java.util.ArrayList;
import java.util.Collections;

import junit.framework.Assert;

public class FavoriteCache extends AsyncDbWorker {
    private static final String logTag = VideoFavorite.class.getSimpleName();
    /**
     * Built at class initialisation, which also starts this cache's own worker thread.
     */
    private static FavoriteCache instance = new FavoriteCache();
    private byte[] lock = new byte[0];

    private FavoriteCache() {
    }

    public static FavoriteCache getInstance() {
        synchronized (FavoriteCache.class) {
            if (null == instance) {
                instance = new FavoriteCache();
            }
            return instance;
        }
    }

    /**
     * Posts a full replace: the caller's list is reversed in place and read only when the runnable
     * runs, so for a list A, B, C the rows go in as C, B, A, all tagged with bid. Nothing is
     * written while VideoPresenter.CHANNEL_SELECTION_STATE is true.
     */
    public void replaceAll(final ArrayList<SingleVideoData> list, final String bid) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);
                synchronized (lock) {
                    ArrayList<ContentValues> contentValuesList = new ArrayList<>();
                    Collections.reverse(list);
                    for (SingleVideoData data : list) {
                        VideoFavorite metaData = new VideoFavorite();
                        metaData.setResId(data._id);
                        metaData.setMetaData(data);
                        metaData.setBabyId(bid);
                        contentValuesList.add(metaData.toContentValues());
                    }
                    try {
                        if (!VideoPresenter.CHANNEL_SELECTION_STATE.get()) {
                            // A null selection deletes every row in the table, for all baby ids,
                            // before the bulk insert.
                            AppContext.getContext().getContentResolver().delete(VideoFavorite.contentUri, null, null);
                            AppContext.getContext().getContentResolver().bulkInsert(VideoFavorite.contentUri, contentValuesList.toArray(new ContentValues[]{}));
                        }
                    } catch (Exception e) {
                        // Failures are logged and swallowed, so the caller never learns the
                        // replace did not happen.
                        CrashReporter.logException(e);
                    }
                }
            }
        });
    }


    /**
     * Holding the lock makes this read wait for any write the worker is running. The query sits
     * outside the try, so its exceptions reach the caller, while failures during reading return
     * null.
     */
    ArrayList<SingleVideoData> loadFavorites() {
        synchronized (lock) {
            String cond = "babyId = ? ";
            String[] selectionArgs = {UserInfoManager.getInstance().getChosenBabyId()};
            Cursor cursor = AppContext.getContext().getContentResolver().query(VideoFavorite.contentUri, null, cond, selectionArgs, null);
            ArrayList<SingleVideoData> videoFavList = new ArrayList<>();
            try {
                if (MediaDao.isCursorValid(cursor)) {

                    cursor.moveToFirst();

                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        VideoFavorite item = new VideoFavorite();
                        item.fromCursor(cursor);
                        videoFavList.add(item.getMetaData());
                    }
                }


            } catch (Exception e) {
                return null;
            } finally {
                if (MediaDao.isCursorValid(cursor)) {
                    cursor.close();
                }
            }
            return videoFavList;
        }
    }

    /**
     * Casts straight to SingleVideoData, so any other subclass throws ClassCastException here.
     */
    private ContentValues toValues(AbstractResData item) {
        VideoFavorite metaData = new VideoFavorite();
        metaData.setBabyId(UserInfoManager.getInstance().getChosenBabyId());
        metaData.setResId(item._id);
        metaData.setMetaData((SingleVideoData) (item));

        return metaData.toContentValues();
    }

    void insertAsync(final VideoFavorite item) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    handler.removeCallbacks(this);
                    AppContext.getContext().getContentResolver().insert(VideoFavorite.contentUri,
                            item.toContentValues());
                }
            }
        });
    }


    /**
     * The baby id is read when the runnable runs, so a change of chosen baby before then scopes
     * the delete to the new one.
     */
    void deleteAsync(final String id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    handler.removeCallbacks(this);
                    String cond = "resId = ? AND babyId = ?";
                    String[] selectionArgs = {id, (UserInfoManager.getInstance().getChosenBabyId())};
                    AppContext.getContext().getContentResolver().delete(VideoFavorite.contentUri, cond, selectionArgs);
                }
            }
        });
    }


    /**
     * Update for this resource and the chosen baby; when no row changes, the values are inserted
     * instead.
     */
    void upsertAsync(final VideoFavorite item) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    handler.removeCallbacks(this);
                    String cond = "resId = ? AND babyId = ?";
                    String[] selectionArgs = {item.getResId(), (UserInfoManager.getInstance().getChosenBabyId())};
                    int rows = AppContext.getContext().getContentResolver().update(VideoFavorite.contentUri, item.toContentValues(), cond, selectionArgs);
                    if (rows <= 0) {
                        AppContext.getContext().getContentResolver().insert(VideoFavorite.contentUri, item.toContentValues());
                    }
                }
            }
        });
    }

    /**
     * First row for the chosen baby and this id, or null when there is none or the query fails; a
     * null id fails the assertion.
     */
    private VideoFavorite queryByResId(String id) {
        Assert.assertNotNull(id);

        String cond = "babyId = ? AND resId = ?";
        String[] selectionArgs = {UserInfoManager.getInstance().getChosenBabyId(), id};
        Cursor cursor = null;
        try {
            cursor = AppContext.getContext().getContentResolver().query(VideoFavorite.contentUri, null, cond, selectionArgs, null);
            if (MediaDao.isCursorValid(cursor)) {

                cursor.moveToFirst();

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    VideoFavorite data = new VideoFavorite();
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
     * Like toValues, the cast accepts only SingleVideoData, and the baby id is taken at call time.
     */
    private VideoFavorite toMeta(AbstractResData item) {

        VideoFavorite metaData = new VideoFavorite();

        metaData.setResId(item._id);
        metaData.setMetaData((SingleVideoData) item);
        metaData.setBabyId(UserInfoManager.getInstance().getChosenBabyId());

        return metaData;

    }

    /**
     * Queues a plain insert without checking isFavorite, so adding an id twice sends two inserts.
     */
    public void add(AbstractResData item) {

        Assert.assertNotNull(item);
        VideoFavorite metaData = toMeta(item);
        insertAsync(metaData);
    }


    /**
     * Checks only the chosen baby's rows, synchronously, so a favourite just added may not show
     * until its insert has run.
     */
    public boolean isFavorite(String id) {
        VideoFavorite data = queryByResId(id);
        return null != data;
    }

    /**
     * Queues the delete with no lookup, unlike DownloadCache.remove.
     */
    public void remove(String id) {
        deleteAsync(id);
    }

    public ArrayList<SingleVideoData> getFavorites() {
        return loadFavorites();
    }
}
