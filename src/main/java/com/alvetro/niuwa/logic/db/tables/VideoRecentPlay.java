/*
 * Maps one recently played video item onto a row of the video_recent_play table and back. The
 * static strings supply the table name, MIME types, content URI, columns and CREATE statement. The
 * instance holds a resource id and its SingleVideoData metadata. toContentValues serializes that
 * metadata to JSON bytes for the BLOB column, and fromCursor parses those bytes back into the same
 * class.
 */
package com.alvetro.niuwa.logic.db.tables;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;

public class VideoRecentPlay implements BaseColumns, DbRecord {
    public static final String tableName = "video_recent_play";
    public static final String dirType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.jiligua.la." + tableName;
    public static final String itemType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.jiligua.la." + tableName;

    public static final String resIdColumn = "resId";
    public static final String blobColumn = "blob";

    /**
     * resId is not unique here, so playing the same item again and inserting again gives a second
     * row rather than replacing the first.
     */
    public static final String createSql = "CREATE TABLE IF NOT EXISTS " + tableName + " ( " + _ID +
            " INTEGER PRIMARY KEY AUTOINCREMENT, " + resIdColumn +
            " TEXT, " + blobColumn + " BLOB);";

    /**
     * AUTOINCREMENT ids only grow, so descending _ID returns the latest inserted plays first.
     */
    public static final String sortOrder = _ID + " DESC";

    public static final Uri contentUri = Uri.parse("content://com.alvetro.niuwa.provider.ResourceContentProvider/" + tableName);

    private String resId;

    private SingleVideoData metaData;

    public VideoRecentPlay() {

    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public SingleVideoData getMetaData() {
        return metaData;
    }

    public void setMetaData(SingleVideoData metaData) {
        this.metaData = metaData;
    }


    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(resIdColumn, resId);
        // The JSON is encoded with the default charset, matching the decoding in fromCursor; _ID
        // is left for SQLite to assign.
        cv.put(blobColumn, JsonHelper.toJson(metaData).getBytes());
        return cv;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        resId = cursor.getString(cursor.getColumnIndex(resIdColumn));
        // The blob must be present and non-null, since it is passed straight to new String and
        // parsed as SingleVideoData.
        byte [] b = cursor.getBlob(cursor.getColumnIndexOrThrow(blobColumn));
        String jsonBlob = new String(b);
        metaData = JsonHelper.fromJson(jsonBlob, SingleVideoData.class);
    }
}
