/*
 * Records one resource kept for offline use as a row of the offline_res table: its id, a numeric
 * download status, a numeric type and metadata stored as JSON bytes. toContentValues writes all
 * four. fromCursor reads them back and uses the type to decide which metadata class to parse into.
 * For that reason the type must be set to match the metadata before a row is written, or the
 * metadata cannot be restored.
 */
package com.alvetro.niuwa.logic.db.tables;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;

public class OfflineRes implements BaseColumns, DbRecord {
    public static final String tableName = "offline_res";
    public static final String dirType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.jiligua.la." + tableName;
    public static final String itemType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.jiligua.la." + tableName;

    public static final String resIdColumn = "resId";
    public static final String downloadStatusColumn = "download_status";
    public static final String typeColumn = "type";
    public static final String blobColumn = "blob";

    /**
     * download_status is declared TEXT while the field is an int, so SQLite keeps the number as
     * text and fromCursor has to parse it back.
     */
    public static final String createSql = "CREATE TABLE IF NOT EXISTS " + tableName + " ( " + _ID +
            " INTEGER PRIMARY KEY AUTOINCREMENT, " + resIdColumn +
            " TEXT, " + downloadStatusColumn + " TEXT, " + typeColumn +
            " INTEGER, " + blobColumn + " BLOB);";

    /**
     * AUTOINCREMENT ids only grow, so DESC lists the newest inserted rows first and ASC keeps
     * insertion order.
     */
    public static final String sortOrderDesc = _ID + " DESC";
    public static final String sortOrderAsc = _ID + " ASC";

    public static final Uri contentUri = Uri.parse("content://com.alvetro.niuwa.provider.ResourceContentProvider/" + tableName);

    private static final String tag = OfflineRes.class.getSimpleName();

    private String resId;
    private int downloadStatus = 0;
    private int type;

    private AbstractResData metaData;

    public OfflineRes() {

    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public AbstractResData getMetaData() {
        return metaData;
    }

    public void setMetaData(AbstractResData metaData) {
        this.metaData = metaData;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(resIdColumn, resId);
        cv.put(downloadStatusColumn, downloadStatus);
        cv.put(typeColumn, type);
        // Whichever subclass metaData holds is serialized here; only the type column later tells
        // readers which class the JSON belongs to.
        cv.put(blobColumn, JsonHelper.toJson(metaData).getBytes());
        return cv;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        resId = cursor.getString(cursor.getColumnIndex(resIdColumn));
        String dlStatus = cursor.getString(cursor.getColumnIndex(downloadStatusColumn));
        // The stored text must be a decimal integer such as "0"; any other text makes
        // Integer.valueOf throw NumberFormatException.
        downloadStatus = Integer.valueOf(dlStatus);
        type = cursor.getInt(cursor.getColumnIndex(typeColumn));
        byte [] b = cursor.getBlob(cursor.getColumnIndexOrThrow(blobColumn));
        // metaData is assigned only for the two type values tested below; any other type leaves it
        // unchanged, which is null on a freshly constructed record.
        String jsonBlob = new String(b);
        // 20481 marks an audio resource, 20482 a video resource
        if (type == 20481) {
            metaData = JsonHelper.fromJson(jsonBlob, SingleAudioData.class);
        } else if (type == 20482) {
            metaData = JsonHelper.fromJson(jsonBlob, SingleVideoData.class);
        }
    }
}
