/*
 * Static helpers that read and write the app's content-provider tables for offline resources,
 * local file paths, recent plays, favorites and user info, always through the application
 * context's ContentResolver except the favorite deletes. Most one-shot reads query, check the
 * cursor with isCursorValid and close it in finally. Counters return 0 and list readers return
 * null when the query throws or gives no cursor, while an empty table yields 0 or an empty list.
 * Favorite loaders, counts and deletes are scoped to the baby currently chosen in UserInfoManager.
 * History saves delete then insert, then trim the table to the newest MAX_HISTORY_COUNT rows by
 * _id. Offline audio rows share the type value 20481 between the import, the two counters and
 * markInterruptedOfflineAudios.
 */
package com.alvetro.niuwa.logic.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.cache.AudioCache;
import com.alvetro.niuwa.logic.db.tables.AudioFavorite;
import com.alvetro.niuwa.logic.db.tables.AudioRecentPlay;
import com.alvetro.niuwa.logic.db.tables.LocalStorage;
import com.alvetro.niuwa.logic.db.tables.OfflineRes;
import com.alvetro.niuwa.logic.db.tables.UserInfoTable;
import com.alvetro.niuwa.logic.db.tables.VideoFavorite;
import com.alvetro.niuwa.logic.db.tables.VideoRecentPlay;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.GroupMemberTemplate;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.services.SystemMsgService;

import java.io.File;
import java.util.ArrayList;

public class MediaDao {
    public static final String TAG = MediaDao.class.getSimpleName();//TAG
    /**
     * Used by both history saves as the trigger for trimming and as the number of rows kept.
     */
    private static final int MAX_HISTORY_COUNT = 50;//历史播放总量50条


    /**
     * 本地下载音频数据填充
     */
    public static void importCachedAudios() {
        // Reads the cached audios from AudioCache and builds two row lists: OfflineRes rows and
        // LocalStorage key/path rows. Both lists are inserted in bulk only after the loop. An
        // empty cache returns before any insert.
        ArrayList<SingleAudioData> singleAudioDataList = AudioCache.getInstance().getCachedAudios();
        if (singleAudioDataList.size() == 0) {
            return;
        }
        ArrayList<ContentValues> offlineResLst = new ArrayList<ContentValues>();
        ArrayList<ContentValues> keyPathLst = new ArrayList<ContentValues>();
        for (SingleAudioData singleAudioData : singleAudioDataList) {
            OfflineRes offlineRes = new OfflineRes();
            offlineRes.setResId(singleAudioData._id);
            try {
                // Only the first entry of res is used. If an exception is thrown anywhere in this
                // block, the catch swallows it and the loop moves to the next audio. Rows already
                // added for that audio stay in the lists. For example, an empty res list throws
                // here, so nothing is added for that audio.
                File file = new File(singleAudioData.res.get(0).mAudioPath);
                // An existing but zero-length audio file is deleted and its status becomes 4 on
                // both the data object and the row, and no path row is stored. A missing or
                // non-empty file takes the else branch instead.
                if (file.exists() && file.length() == 0) {
                    file.delete();
                    singleAudioData.downloadStatus = 4;
                    offlineRes.setDownloadStatus(4);
                } else {
                    // The path is stored keyed by the audio _id only when it is non-empty. The
                    // status is then copied from the resource entry.
                    if (!TextUtils.isEmpty(singleAudioData.res.get(0).mAudioPath)) {
                        LocalStorage localStorage = new LocalStorage();
                        localStorage.setKey(singleAudioData._id);
                        localStorage.setValue(singleAudioData.res.get(0).mAudioPath);
                        keyPathLst.add(localStorage.toContentValues());
                    }

                    singleAudioData.downloadStatus = singleAudioData.res.get(0).mDownloadStatus;
                    offlineRes.setDownloadStatus(singleAudioData.res.get(0).mDownloadStatus);
                }
                // Set after the status is decided, so the stored metadata carries the same
                // downloadStatus as the row's column, including the 4 assigned above.
                offlineRes.setMetaData(singleAudioData);
                // This is the same type value that countOfflineAudioActive,
                // countCompletedOfflineAudios and markInterruptedOfflineAudios filter on, so the
                // values must stay equal.
                offlineRes.setType(20481);
                offlineResLst.add(offlineRes.toContentValues());

                // Lyric paths are keyed by md5Key of the lrc field rather than by the audio _id. A
                // zero-length lyric file is deleted and gets no path row.
                if (!TextUtils.isEmpty(singleAudioData.res.get(0).mLrcPath)) {
                    File file1 = new File(singleAudioData.res.get(0).mLrcPath);
                    if (file1.exists() && file1.length() == 0) {
                        file1.delete();
                    } else {
                        LocalStorage localStorage = new LocalStorage();
                        localStorage.setKey(StringUtils.md5Key(singleAudioData.res.get(0).lrc));
                        localStorage.setValue(singleAudioData.res.get(0).mLrcPath);
                        keyPathLst.add(localStorage.toContentValues());
                    }
                }
            } catch (Exception e) {
            }


        }
        // Offline rows are inserted before path rows. An empty list is passed as a zero-length
        // array.
        AppContext.getContext().getContentResolver().bulkInsert(OfflineRes.contentUri, offlineResLst.toArray(new ContentValues[0]));
        AppContext.getContext().getContentResolver().bulkInsert(LocalStorage.contentUri, keyPathLst.toArray(new ContentValues[0]));
    }

    /**
     * cursor校验
     */
    public static boolean isCursorValid(Cursor cursor) {
        // Checks null before isClosed, so the finally blocks can call it on a cursor that was
        // never assigned without a NullPointerException.
        return cursor != null && !cursor.isClosed();
    }

    /**
     * 音频收藏列表
     */
    public static CursorLoader newAudioFavoritesLoader(Context context) {
        // The chosen baby id is read once, when the loader is built, so after a baby switch the
        // selection only changes with a new loader.
        String selection = "babyId = ?";
        String[] selectionArgs = new String[]{UserInfoManager.getInstance().getChosenBabyId()};
        CursorLoader cursorLoader = new CursorLoader(context, AudioFavorite.contentUri, null, selection, selectionArgs, null);
        return cursorLoader;
    }

    /**
     * 删除 单条 音频播放历史记录
     */
    public static void deleteAudioHistory(String resId) {
        // Removes every history row with this resId, with no babyId filter.
        String selection = "resId=?";
        String[] selectArgs = new String[]{resId};
        AppContext.getContext().getContentResolver().delete(AudioRecentPlay.contentUri, selection, selectArgs);
    }


    /**
     * 删除 单条 视频记录
     */
    public static void deleteVideoRecentPlay(String resId) {
        String selection = "resId=?";
        String[] selectArgs = new String[]{resId};
        AppContext.getContext().getContentResolver().delete(VideoRecentPlay.contentUri, selection, selectArgs);
    }

    /**
     * 音频历史play list
     */
    public static CursorLoader newAudioHistoryLoader(Context context) {
        // No selection and no sort order, so the provider's default ordering applies.
        CursorLoader cursorLoader = new CursorLoader(context, AudioRecentPlay.contentUri, null, null, null, null);
        return cursorLoader;
    }

    /**
     * 视频历史play list
     */
    public static CursorLoader getVideoRecentPlayLoader(Context context) {
        CursorLoader cursorLoader = new CursorLoader(context, VideoRecentPlay.contentUri, null, null, null, null);
        return cursorLoader;
    }

    /**
     * 音频播放历史记录数量
     */
    public static int countAudioHistory() {
        // Returns the row count. A thrown query, a null cursor and an empty table all give 0, so
        // callers cannot tell these apart.
        Cursor cursor = null;
        try {
            cursor = AppContext.getContext().getContentResolver().query(AudioRecentPlay.contentUri, null, null, null, null);
            if (isCursorValid(cursor)) {
                int count = cursor.getCount();
                return count;
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (isCursorValid(cursor)) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 视频播放历史记录数量
     */
    public static int countVideoHistory() {
        // Same rule as countAudioHistory: 0 on failure and when empty.
        Cursor cursor = null;
        try {
            cursor = AppContext.getContext().getContentResolver().query(VideoRecentPlay.contentUri, null, null, null, null);
            if (isCursorValid(cursor)) {
                int count = cursor.getCount();
                return count;
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (isCursorValid(cursor)) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 获取历史播放list
     */
    public static ArrayList<SingleAudioData> getAudioHistory() {
        // Decodes every history row through AudioRecentPlay.fromCursor and returns its metadata.
        // An empty table gives an empty list; a thrown query or a null cursor gives null.
        Cursor cursor = null;
        try {
            cursor = AppContext.getContext().getContentResolver().query(AudioRecentPlay.contentUri, null, null, null, null);

            if (isCursorValid(cursor)) {
                ArrayList<SingleAudioData> singleAudioDataList = new ArrayList<>();
                // On an empty cursor moveToFirst lands past the end, so isAfterLast is true at
                // once and the body never runs.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    AudioRecentPlay audioRecentPlay = new AudioRecentPlay();
                    audioRecentPlay.fromCursor(cursor);
                    singleAudioDataList.add(audioRecentPlay.getMetaData());
                }
                return singleAudioDataList;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (isCursorValid(cursor)) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 最近视频观看历史list
     */
    public static ArrayList<SingleVideoData> getVideoRecentPlayList() {
        // Same null-versus-empty rule as getAudioHistory.
        Cursor cursor = null;
        try {
            cursor = AppContext.getContext().getContentResolver().query(VideoRecentPlay.contentUri, null, null, null, null);

            if (isCursorValid(cursor)) {
                ArrayList<SingleVideoData> singleVideoDataList = new ArrayList<>();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    VideoRecentPlay videoRecentPlay = new VideoRecentPlay();
                    videoRecentPlay.fromCursor(cursor);
                    singleVideoDataList.add(videoRecentPlay.getMetaData());
                }
                return singleVideoDataList;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (isCursorValid(cursor)) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * 音频收藏列表
     *
     * @return {@link com.alvetro.niuwa.logic.network.json.SingleAudioData}
     */
    public static ArrayList<SingleAudioData> getAudioFavorites() {
        // Same null-versus-empty rule as getAudioHistory.
        Cursor cursor = null;
        try {
            // No babyId selection here, so rows of every baby are returned, unlike
            // newAudioFavoritesLoader and countAudioFavorites.
            cursor = AppContext.getContext().getContentResolver().query(AudioFavorite.contentUri, null, null, null, null);

            if (isCursorValid(cursor)) {
                ArrayList<SingleAudioData> singleAudioDataList = new ArrayList<>();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    AudioRecentPlay audioRecentPlay = new AudioRecentPlay();
                    audioRecentPlay.fromCursor(cursor);
                    singleAudioDataList.add(audioRecentPlay.getMetaData());
                }
                return singleAudioDataList;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (isCursorValid(cursor)) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * 离线资源list
     *
     * @return {@link AbstractResData}
     */
    public static ArrayList<AbstractResData> getOfflineResources() {
        // Rows of every type and status are returned, including status 0, unlike
        // newOfflineLoader. Returns null on failure.
        Cursor cursor = null;
        try {
            cursor = AppContext.getContext().getContentResolver().query(OfflineRes.contentUri, null, null, null, null);

            if (isCursorValid(cursor)) {
                ArrayList<AbstractResData> singleAudioDataList = new ArrayList<>();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    OfflineRes offlineRes = new OfflineRes();
                    // Each row's metadata is returned as AbstractResData, so audio rows and rows
                    // of other types appear together in one list.
                    offlineRes.fromCursor(cursor);
                    singleAudioDataList.add(offlineRes.getMetaData());

                }
                return singleAudioDataList;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (isCursorValid(cursor)) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 视频收藏
     *
     * @return {@link SingleVideoData}
     */
    public static ArrayList<SingleVideoData> getVideoFavoriteList() {
        // Same null-versus-empty rule as getAudioHistory.
        Cursor cursor = null;
        try {
            cursor = AppContext.getContext().getContentResolver().query(VideoFavorite.contentUri, null, null, null, null);

            if (isCursorValid(cursor)) {
                ArrayList<SingleVideoData> singleVideoDataArrayList = new ArrayList<>();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    VideoRecentPlay videoRecentPlay = new VideoRecentPlay();
                    videoRecentPlay.fromCursor(cursor);
                    singleVideoDataArrayList.add(videoRecentPlay.getMetaData());
                }
                return singleVideoDataArrayList;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (isCursorValid(cursor)) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * 音频收藏总量
     */
    public static int countAudioFavorites() {
        // Counts only the chosen baby's favorites, matching newAudioFavoritesLoader.
        String selection = "babyId = ?";
        String[] selectionArgs = new String[]{UserInfoManager.getInstance().getChosenBabyId()};
        Cursor cursor = null;
        try {
            cursor = AppContext.getContext().getContentResolver().query(AudioFavorite.contentUri, null, selection, selectionArgs, null);
            if (isCursorValid(cursor)) {
                int count = cursor.getCount();
                return count;
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (isCursorValid(cursor)) {
                cursor.close();
            }
        }
        return 0;
    }


    /**
     * 本地音频下载总量
     */
    public static int countOfflineAudioActive() {
        // Counts rows of the same type that importCachedAudios writes, with any nonzero status.
        // Status 0 rows are left out, as in newOfflineLoader.
        String selection = "type = ? AND download_status <> 0";
        String[] selectionArgs = new String[]{"20481"};
        Cursor cursor = null;
        try {
            cursor = AppContext.getContext().getContentResolver().query(OfflineRes.contentUri, null, selection, selectionArgs, null);
            if (isCursorValid(cursor)) {
                int count = cursor.getCount();
                return count;
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (isCursorValid(cursor)) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 音频缓存成功总量
     */
    public static int countCompletedOfflineAudios() {
        // In SQLite == compares like =, so only rows whose status is exactly 3 are counted here.
        String selection = "type = ? AND download_status == 3";
        String[] selectionArgs = new String[]{"20481"};
        Cursor cursor = null;
        try {
            cursor = AppContext.getContext().getContentResolver().query(OfflineRes.contentUri, null, selection, selectionArgs, null);
            if (isCursorValid(cursor)) {
                int count = cursor.getCount();
                return count;
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (isCursorValid(cursor)) {
                cursor.close();
            }
        }
        return 0;
    }


    /**
     * 根据_id获取OfflineRes download_status id
     * download_status 不存在 返回 0
     * download_status 存在 返回 0 or other
     */
    public static int getDownloadStatus(String id) {
        // Only the status column is fetched, and only the first matching row is read. The query
        // sits outside the try, so an exception it throws reaches the caller instead of becoming
        // 0.
        String[] projection = new String[]{"download_status"};
        String selection = "resId == ?";
        String[] selectionArgs = new String[]{id + ""};
        Cursor cursor = AppContext.getContext().getContentResolver().query(OfflineRes.contentUri, projection, selection, selectionArgs, null);
        try {
            if (isCursorValid(cursor)) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("download_status");
                    // The value is read as text and parsed. A null or non-numeric value throws,
                    // and the catch turns that into 0, the same result as no row.
                    int downloadStatus = Integer.valueOf(cursor.getString(columnIndex));
                    return downloadStatus;
                }

            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (isCursorValid(cursor)) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 本地各类型cursorloader资源展示list
     */
    public static CursorLoader newOfflineLoader(Context context, int type) {
        // The same filter as countOfflineAudioActive, except that the caller chooses the type.
        // With 20481 this loader shows the rows that method counts.
        String selection = "type = ? AND download_status <> 0";
        String[] selectionArgs = new String[]{type + ""};
        CursorLoader cursorLoader = new CursorLoader(context, OfflineRes.contentUri, null, selection, selectionArgs, null);
        return cursorLoader;
    }

    /**
     * 视频收藏列表
     */
    public static CursorLoader getVideoFavoriteLoader(Context context) {
        // Scoped to the chosen baby, like countVideoFavorites.
        String selection = "babyId = ?";
        String[] selectionArgs = new String[]{UserInfoManager.getInstance().getChosenBabyId()};
        CursorLoader cursorLoader = new CursorLoader(context, VideoFavorite.contentUri, null, selection, selectionArgs, null);
        return cursorLoader;
    }


    /**
     * 视频收藏总量
     */
    public static int countVideoFavorites() {
        // Counts only the chosen baby's video favorites, matching getVideoFavoriteLoader. Failures
        // give 0.
        String selection = "babyId = ?";
        String[] selectionArgs = new String[]{UserInfoManager.getInstance().getChosenBabyId()};
        Cursor cursor = null;
        try {
            cursor = AppContext.getContext().getContentResolver().query(VideoFavorite.contentUri, null, selection, selectionArgs, null);
            if (isCursorValid(cursor)) {
                int count = cursor.getCount();
                return count;
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (isCursorValid(cursor)) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 根据baby_id 和res_id删除 音频收藏
     */
    public static void deleteAudioFavorite(Context context, String resId) {
        // Both conditions must match, so the same resId favorited under another baby is kept. This
        // method uses the caller's context resolver, not AppContext.
        String where = "babyId = ? AND resId = ?";
        String[] selectArgs = new String[]{UserInfoManager.getInstance().getChosenBabyId(), resId};
        context.getContentResolver().delete(AudioFavorite.contentUri, where, selectArgs);
    }

    /**
     * 根据baby_id 和res_id删除 视频收藏
     */
    public static void deleteVideoFavorite(Context context, String resId) {
        String where = "babyId = ? AND resId = ?";
        String[] selectArgs = new String[]{UserInfoManager.getInstance().getChosenBabyId(), resId};
        context.getContentResolver().delete(VideoFavorite.contentUri, where, selectArgs);
    }

    /**
     * 如果下载状态未完成，置为4
     */
    public static void markInterruptedOfflineAudios() {
        // Selects the same rows as countOfflineAudioActive. Rows with status 1 or 2 are rewritten to
        // 4 in both the column and the stored metadata, so the two agree.
        String selection = "type = ? AND download_status <> 0";
        String[] selectionArgs = new String[]{"20481"};
        Cursor cursor = null;
        try {
            cursor = AppContext.getContext().getContentResolver().query(OfflineRes.contentUri, null, selection, selectionArgs, null);
            if (isCursorValid(cursor)) {
                cursor.moveToFirst();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    OfflineRes offlineRes = new OfflineRes();
                    offlineRes.fromCursor(cursor);
                    // Rows with status 3 or 4, or any other value, are left unchanged.
                    if (offlineRes.getDownloadStatus() == 1 || offlineRes.getDownloadStatus() == 2) {
                        offlineRes.setDownloadStatus(4);
                        offlineRes.getMetaData().downloadStatus = 4;
                        String where = "resId = ?";
                        String[] whereArgs = new String[]{offlineRes.getResId() + ""};
                        // The update matches by resId, so it rewrites every row with that resId
                        // while the outer cursor is still open. If an update throws, the empty
                        // catch stops the loop, and rows already rewritten stay changed.
                        AppContext.getContext().getContentResolver().update(OfflineRes.contentUri, offlineRes.toContentValues(), where, whereArgs);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (isCursorValid(cursor)) {
                cursor.close();
            }
        }
    }


    /**
     * 插入or更新 音频
     */
    public static void saveListenRecord(SingleAudioData singleAudioData) {
        // Deleting by resId before the insert keeps one row per audio. A replayed audio is
        // inserted again and becomes the newest row instead of a duplicate. The delete and insert
        // are not guarded, so their exceptions reach the caller.
        ContentResolver contentResolver = AppContext.getContext().getContentResolver();

        {
            String where = "resId = ?";
            String[] selectionArgs = new String[]{singleAudioData._id};
            contentResolver.delete(AudioRecentPlay.contentUri, where, selectionArgs);

            AudioRecentPlay audioRecentPlay = new AudioRecentPlay();
            audioRecentPlay.setResId(singleAudioData._id);
            audioRecentPlay.setMetaData(singleAudioData);
            contentResolver.insert(AudioRecentPlay.contentUri, audioRecentPlay.toContentValues());
        }
        // 只保留50条历史播放记录
        Cursor cursor_query = contentResolver.query(AudioRecentPlay.contentUri, null, null, null, null);

        // Trimming starts only at 50 or more rows. With _ids 1 to 51, the DESC LIMIT 50 query
        // returns 51 down to 2, so the last row gives 2 and "_id < 2" deletes row 1, leaving 50.
        // With exactly 50 rows the delete removes nothing.
        try {
            if (isCursorValid(cursor_query) && cursor_query.getCount() >= MAX_HISTORY_COUNT) {
                // LIMIT is carried inside the sort order string. This works only if the provider
                // puts sortOrder at the end of its SELECT.
                String sortOrder = "_id DESC limit " + MAX_HISTORY_COUNT;
                Cursor cursor_limit = contentResolver.query(AudioRecentPlay.contentUri, null, null, null, sortOrder);
                try {
                    if (isCursorValid(cursor_limit)) {
                        // The result of moveToLast is not checked. If the cursor is empty, getInt
                        // throws and the inner catch skips the trim.
                        cursor_limit.moveToLast();
                        int oldestId = cursor_limit.getInt(cursor_limit.getColumnIndexOrThrow("_id"));
                        String where = "_id < ?";
                        String[] selectionArgs = new String[]{oldestId + ""};
                        contentResolver.delete(AudioRecentPlay.contentUri, where, selectionArgs);
                    }
                } catch (Exception e) {
                } finally {
                    if (isCursorValid(cursor_limit)) {
                        cursor_limit.close();
                    }
                }
            }

        } catch (Exception e) {
        } finally {
            if (isCursorValid(cursor_query)) {
                cursor_query.close();
            }
        }
    }

    /**
     * 插入or更新 视频
     */
    public static void saveVideoHistory(SingleVideoData singleVideoData) {
        ContentResolver contentResolver = AppContext.getContext().getContentResolver();

        {
            // This is the same delete-then-insert as saveListenRecord, but each call is
            // guarded. A failure is logged and shown to the user, then the method carries on, so
            // an insert can follow a failed delete.
            String where = "resId = ?";
            String[] selectionArgs = new String[]{singleVideoData._id};

            try {
                contentResolver.delete(VideoRecentPlay.contentUri, where, selectionArgs);
            } catch (Exception e) {
                CrashReporter.logException(e);
                SystemMsgService.show("\"看\"历史记录添加失败");
            }

            VideoRecentPlay videoRecentPlay = new VideoRecentPlay();
            videoRecentPlay.setResId(singleVideoData._id);
            videoRecentPlay.setMetaData(singleVideoData);

            try {
                contentResolver.insert(VideoRecentPlay.contentUri, videoRecentPlay.toContentValues());
            } catch (Exception e) {
                CrashReporter.logException(e);
                SystemMsgService.show("\"看\"历史记录添加失败");
            }

        }
        // 只保留50条历史播放记录
        Cursor cursor_query = contentResolver.query(VideoRecentPlay.contentUri, null, null, null, null);

        // The count query above sits outside this try, so an exception it throws reaches the
        // caller, while trim failures below are swallowed.
        try {
            if (isCursorValid(cursor_query) && cursor_query.getCount() >= MAX_HISTORY_COUNT) {
                // This is the same trim as in saveListenRecord: keep the newest
                // MAX_HISTORY_COUNT rows by _id and drop the rest.
                String sortOrder = "_id DESC limit " + MAX_HISTORY_COUNT;
                Cursor cursor_limit = contentResolver.query(VideoRecentPlay.contentUri, null, null, null, sortOrder);
                try {
                    if (isCursorValid(cursor_limit)) {
                        cursor_limit.moveToLast();
                        int oldestId = cursor_limit.getInt(cursor_limit.getColumnIndexOrThrow("_id"));
                        String where = "_id < ?";
                        String[] selectionArgs = new String[]{oldestId + ""};
                        contentResolver.delete(VideoRecentPlay.contentUri, where, selectionArgs);
                    }
                } catch (Exception e) {
                } finally {
                    if (isCursorValid(cursor_limit)) {
                        cursor_limit.close();
                    }
                }
            }

        } catch (Exception e) {
        } finally {
            if (isCursorValid(cursor_query)) {
                cursor_query.close();
            }
        }
    }


    /**
     * 插入or更新 userInfo
     */
    public static void saveGroupMember(GroupMemberTemplate groupMemberTemplate) {
        // Replaces any row with the same uid by a delete, then an insert built from the group
        // member. Nothing is caught here, so a failed delete or insert throws to the caller.
        ContentResolver contentResolver = AppContext.getContext().getContentResolver();
        String where = "uid = ?";
        String[] selectionArgs = new String[]{groupMemberTemplate._id};
        contentResolver.delete(UserInfoTable.contentUri, where, selectionArgs);

        UserInfoTable userInfoTable = new UserInfoTable();
        userInfoTable.setUid(groupMemberTemplate._id);
        userInfoTable.setGroupMember(groupMemberTemplate);
        contentResolver.insert(UserInfoTable.contentUri, userInfoTable.toContentValues());
    }
}
