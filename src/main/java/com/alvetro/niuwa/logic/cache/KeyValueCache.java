/*
 * Stores string values by string key in the LocalStorage content provider. get reads synchronously
 * on the caller's thread. put, remove and save each post a Runnable to the handler inherited from
 * AsyncDbWorker, so their effects land later. The three writers serialize on a static lock, but
 * get does not take it. save is an update-or-insert, while put is a bare insert.
 */
package com.alvetro.niuwa.logic.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.db.tables.LocalStorage;

public class KeyValueCache extends AsyncDbWorker {

    private static final String TAG = KeyValueCache.class.getSimpleName();
    /**
     * Static monitor for the posted writes, so it is shared even if getInstance ever re-creates
     * the instance.
     */
    private  static final byte[] LOCK = new byte[0];
    private static KeyValueCache instance = new KeyValueCache();

    /**
     * Returns the value from the first row with this key, or null when there is no row, the cursor
     * is invalid, or the query throws. A stored null value and a missing key look the same to
     * callers.
     */
    String queryValue(String key) {
        String selection = "key = ?";
        String[] selectionArgs = new String[]{key};
        Cursor cursor = null;
        try {
            cursor = AppContext.getContext().getContentResolver().query(
                    LocalStorage.contentUri,
                    null,
                    selection,
                    selectionArgs,
                    null
            );

            if (MediaDao.isCursorValid(cursor)) {
                cursor.moveToFirst();
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    LocalStorage item = new LocalStorage();
                    item.fromCursor(cursor);
                    return item.getValue();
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

    public static KeyValueCache getInstance() {
        synchronized (KeyValueCache.class) {
            if (instance == null) {
                instance = new KeyValueCache();
            }
            return instance;
        }
    }

    /**
     * Builds provider values through LocalStorage, so its column mapping applies to every write
     * path.
     */
    private ContentValues toValues(String key, String value) {
        LocalStorage metaData = new LocalStorage();
        metaData.setKey(key);
        metaData.setValue(value);
        return metaData.toContentValues();
    }

    /**
     * Inserts without checking for an existing key. Any provider exception, such as a constraint
     * failure, is swallowed.
     */
    void putAsync(final String key, final String value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    try {
                        handler.removeCallbacks(this);
                        AppContext.getContext().getContentResolver().insert(
                                LocalStorage.contentUri,
                                toValues(key, value)
                        );
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Deletes every row with this key. Failures are swallowed, so a failed remove leaves the old
     * value readable.
     */
    void removeAsync(final String key) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    handler.removeCallbacks(this);
                    String selection = "key = ? ";
                    String[] selectionArgs = new String[]{key};
                    try {
                        AppContext.getContext().getContentResolver().delete(
                                LocalStorage.contentUri,
                                selection,
                                selectionArgs
                        );
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Updates the rows with this key. If none match, it inserts instead, so one call covers both a
     * new key and an existing one.
     */
    void updateAsync(final String key, final String value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    handler.removeCallbacks(this);
                    String where = "key = ? ";
                    String[] selectionArgs = new String[]{key};
                    int row = AppContext.getContext().getContentResolver().update(
                            LocalStorage.contentUri,
                            toValues(key, value),
                            where,
                            selectionArgs
                    );
                    // A row count of zero or less means the key is absent, so the insert path
                    // runs.
                    if (row <= 0) {
                        try {
                            AppContext.getContext().getContentResolver().insert(
                                    LocalStorage.contentUri,
                                    toValues(key, value)
                            );
                        } catch (Exception e) {

                        }
                    }
                }
            }
        });
    }

    private KeyValueCache() {

    }

    public void put(String key, String value) {
        putAsync(key, value);
    }

    public void remove(String key) {
        removeAsync(key);
    }

    /**
     * Prefer this over put when the key may already exist.
     */
    public void save(String key, String value) {
        updateAsync(key, value);
    }

    public String get(String key) {
        return queryValue(key);
    }

}
