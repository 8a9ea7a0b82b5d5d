/*
 * Keeps the favourite-audio list per chosen baby in the AudioFavorite content provider, with an
 * in-memory list filled from a legacy JSON file. Reads run on the caller's thread. Writes are
 * wrapped in Runnables and posted to the handler inherited from AsyncDbWorker, so they return
 * before the database changes. Reads and writes synchronize on the same lock object, so a read
 * never interleaves with a queued write. The one-time migration goes from migrate to
 * migrateFromFile to importJson, and ends in memCache, whose contents getCachedAudios exposes.
 */
package com.alvetro.niuwa.logic.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.db.tables.AudioFavorite;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.AudioDataSetsTemplate;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.module.audio.presenter.AudioPresenter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioCache extends AsyncDbWorker {

    private static final String TAG = AudioCache.class.getSimpleName();
    private static AudioCache instance = new AudioCache();
    /**
     * The in-memory cache with the same simple name, written by importJson and read by
     * getCachedAudios. It is never backed by the database.
     */
    private com.alvetro.niuwa.logic.cache.memory.AudioCache memCache = new com.alvetro.niuwa.logic.cache.memory.AudioCache();
    /**
     * An empty array used only as a monitor. It is shared by queryAudioList and every posted
     * write, except the migration.
     */
    private byte[] lock = new byte[0];

    private AudioCache() {

    }

    /**
     * Defers the file read to the handler, so migrate returns at once.
     */
    private void scheduleMigration() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Drops any still-queued posting of this same Runnable instance before the work
                // runs. The write Runnables below do the same.
                handler.removeCallbacks(this);
                migrateFromFile();
            }
        });
    }

    @Override
    public void shutdown() {
        super.shutdown();
    }

    /**
     * Returns the chosen baby's favourites in cursor order. It returns an empty list when the
     * cursor is invalid or has no rows, and null when reading a row throws. Callers must handle
     * both cases.
     */
    ArrayList<SingleAudioData> queryAudioList() {
        synchronized (lock) {
            String selection = "babyId = ? ";
            // The baby id is read at call time, so switching babies changes what later queries
            // return.
            String[] selectionArgs = new String[]{UserInfoManager.getInstance().getChosenBabyId()};
            Cursor cursor = AppContext.getContext().getContentResolver().query(
                    AudioFavorite.contentUri,
                    null,
                    selection,
                    selectionArgs,
                    null);
            ArrayList<SingleAudioData> mAudioFavList = new ArrayList<>();
            try {
                if (MediaDao.isCursorValid(cursor)) {
                    cursor.moveToFirst();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        AudioFavorite item = new AudioFavorite();
                        item.fromCursor(cursor);
                        mAudioFavList.add(item.getMetaData());
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                return null;
            } finally {
                // The cursor is closed only when isCursorValid accepts it.
                if (MediaDao.isCursorValid(cursor)) {
                    cursor.close();
                }
            }
            return mAudioFavList;
        }
    }

    /**
     * Plain insert with no existence check. Whether a duplicate resId and babyId pair is rejected
     * or doubled depends on the provider.
     */
    void insertAsync(final AudioFavorite item) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    handler.removeCallbacks(this);
                    AppContext.getContext().getContentResolver().insert(
                            AudioFavorite.contentUri,
                            item.toContentValues());
                }
            }
        });
    }

    void deleteByResIdAsync(final String resId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    handler.removeCallbacks(this);
                    String selection = "resId = ? AND babyId = ?";
                    // The delete is scoped to the current baby, so the same resId favourited under
                    // another baby survives.
                    String[] selectionArgs = new String[]{resId, UserInfoManager.getInstance().getChosenBabyId()};
                    AppContext.getContext().getContentResolver().delete(
                            AudioFavorite.contentUri,
                            selection,
                            selectionArgs
                    );
                }
            }
        });
    }

    /**
     * Update first, then insert only if no row matched. For example, an existing resId updates one
     * row and skips the insert, while a new resId updates zero rows and is inserted.
     */
    void upsertAsync(final AudioFavorite item) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    handler.removeCallbacks(this);
                    String where = "resId = ? AND babyId = ?";
                    String[] selectionArgs = new String[]{item.getResId(), UserInfoManager.getInstance().getChosenBabyId()};
                    int row = AppContext.getContext().getContentResolver().update(
                            AudioFavorite.contentUri,
                            item.toContentValues(),
                            where,
                            selectionArgs
                    );
                    if (row <= 0) {
                        AppContext.getContext().getContentResolver().insert(
                                AudioFavorite.contentUri,
                                item.toContentValues()
                        );
                    }
                }
            }
        });
    }

    /**
     * Returns the first row matching the chosen baby and resId, or null when there is no match,
     * the cursor is invalid, or the query throws. Unlike queryAudioList, it does not take the
     * lock.
     */
    private AudioFavorite queryByResId(String id) {
        Assert.assertNotNull(id);
        String selection = "babyId = ? AND resId = ?";
        String[] selectionArgs = new String[]{UserInfoManager.getInstance().getChosenBabyId(), id};
        Cursor cursor = null;
        try {
            cursor = AppContext.getContext().getContentResolver().query(
                    AudioFavorite.contentUri,
                    null,
                    selection,
                    selectionArgs,
                    null
            );
            if (MediaDao.isCursorValid(cursor)) {
                cursor.moveToFirst();
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    AudioFavorite item = new AudioFavorite();
                    item.fromCursor(cursor);
                    return item;
                }
            }
        } catch (Exception e) {

        } finally {
            if (MediaDao.isCursorValid(cursor)) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The instance field is created eagerly at class load. The synchronized block guards
     * re-creation if it is ever null.
     */
    public static AudioCache getInstance() {
        synchronized (AudioCache.class) {
            if (instance == null) {
                instance = new AudioCache();
            }
            return instance;
        }
    }

    /**
     * The cast means any AbstractResData that is not a SingleAudioData throws ClassCastException
     * here, before anything is posted.
     */
    private AudioFavorite toMetaData(AbstractResData item) {
        AudioFavorite metaData = new AudioFavorite();
        metaData.setResId(item._id);
        metaData.setMetaData((SingleAudioData) item);
        metaData.setBabyId(UserInfoManager.getInstance().getChosenBabyId());
        return metaData;
    }

    /**
     * Returns right after posting. A following isFavored call can still see the old state.
     */
    public void save(AbstractResData data) {
        Assert.assertNotNull(data);
        final AudioFavorite metaData = toMetaData(data);
        insertAsync(metaData);
    }

    /**
     * Uses the babyId argument, not the chosen baby, for the new rows.
     */
    public void replaceAll(final ArrayList<SingleAudioData> list, final String babyId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    handler.removeCallbacks(this);
                    ArrayList<ContentValues> contentValuesList = new ArrayList<>();
                    // Reverses the caller's list in place, so the caller sees it reversed after
                    // this Runnable runs. Rows are built in that reversed order.
                    Collections.reverse(list);
                    for (SingleAudioData data : list) {
                        AudioFavorite metaData = new AudioFavorite();
                        metaData.setResId(data._id);
                        metaData.setMetaData(data);
                        metaData.setBabyId(babyId);
                        contentValuesList.add(metaData.toContentValues());
                    }

                    // The flag is read when the Runnable runs, not when replaceAll is called.
                    if (!AudioPresenter.CHANNEL_SELECTION_STATE.get()) {
                        // 如果不是由频道选择引发的代码流，则删除所有后重新写入
                        AppContext.getContext().getContentResolver().delete(
                                AudioFavorite.contentUri, null, null
                        );
                        // The delete just before this passes no selection, so it clears every
                        // baby's rows before the bulk insert writes only this baby's list.
                        AppContext.getContext().getContentResolver().bulkInsert(
                                AudioFavorite.contentUri,
                                contentValuesList.toArray(new ContentValues[0])
                        );
                    }
                }
            }
        });
    }

    public void migrate() {
        // When the MIGRATION preference is absent or false, each call schedules another file
        // import.
        boolean hasMigrate = PrefsUtils.getBoolean("MIGRATION", false);
        if (!hasMigrate) {
            scheduleMigration();
        }
    }

    public boolean isFavored(String id) {
        AudioFavorite data = queryByResId(id);
        return data != null;
    }

    public void deleteByResId(String id) {
        deleteByResIdAsync(id);
    }

    public ArrayList<SingleAudioData> getAudioList() {
        return queryAudioList();
    }

    /**
     * This reflects only what importJson loaded, not the database.
     */
    public ArrayList<SingleAudioData> getCachedAudios() {
        return memCache.toAudioDataList();
    }

    /**
     * Reads the private app file "audio" in 1024-byte chunks, and decodes it with the platform
     * default charset through ByteArrayOutputStream.toString(). A missing file or a read error is
     * swallowed, and nothing is imported.
     */
    private void migrateFromFile() {
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            fis = AppContext.getContext().openFileInput("audio");
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            if (baos != null) {
                String audioRecord = baos.toString();
                // An empty file skips parsing entirely.
                if (!TextUtils.isEmpty(audioRecord)) {
                    importJson(audioRecord);
                }
            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(baos);
        }
    }

    /**
     * Expects a top-level object whose every value is an array of audio items. A key whose value
     * is not an array throws JSONException, which ends the loop and skips the remaining keys.
     */
    private void importJson(String audioRecord) {
        try {
            JSONObject jo = new JSONObject(audioRecord);
            Iterator<String> iterator = jo.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONArray ja = jo.getJSONArray(key);
                // Rewraps each array so it matches the template's data field. For example, the key
                // "x" mapped to [a,b] becomes "{data:[a,b]}".
                String json = "{" + "data:" + ja.toString() + "}";
                AudioDataSetsTemplate template = JsonHelper.fromJson(json, AudioDataSetsTemplate.class);
                // A null template, from JsonHelper failing to parse, skips that key only.
                if (template != null) {
                    ArrayList<AudioFavorite> dataList = new ArrayList<>();
                    for (SingleAudioData data : template.data) {
                        // These items get no baby id, unlike toMetaData.
                        AudioFavorite item = new AudioFavorite();
                        item.setMetaData(data);
                        item.setResId(data._id);
                        dataList.add(item);
                    }
                    // Called once per key, each time with that key's items only.
                    memCache.setItems(dataList);
                }
            }
        } catch (JSONException e) {

        }
    }
}
