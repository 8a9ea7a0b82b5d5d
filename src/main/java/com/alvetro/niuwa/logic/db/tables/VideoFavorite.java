/*
 * Maps one favorited video item, linked to a baby id, onto a row of the video_fav table and back.
 * The static strings supply the table name, MIME types, content URI, column names and CREATE
 * statement that a provider can use. toContentValues and fromCursor convert the three instance
 * fields to and from a row. The video metadata is stored as JSON bytes in a BLOB column, so
 * writing and reading must agree on the charset and on SingleVideoData as the target class.
 */
package com.alvetro.niuwa.logic.db.tables;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;

public class VideoFavorite implements BaseColumns, DbRecord {
    public static final String tableName = "video_fav";
    public static final String dirType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.jiligua.la." + tableName;
    public static final String itemType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.jiligua.la." + tableName;

    public static final String resIdColumn = "resId";
    public static final String blobColumn = "blob";
    public static final String babyIdColumn = "babyId";

    /**
     * No column is declared unique, so the same babyId and resId pair can end up in more than one
     * row unless the caller checks first.
     */
    public static final String createSql = "CREATE TABLE IF NOT EXISTS " + tableName + " ( " + _ID +
            " INTEGER PRIMARY KEY AUTOINCREMENT, " + babyIdColumn + " TEXT, " + resIdColumn +
            " TEXT, " + blobColumn + " BLOB);";

    /**
     * AUTOINCREMENT ids only grow and are never reused, so descending _ID lists the most recently
     * saved favorites first.
     */
    public static final String sortOrder = _ID + " DESC";

    public static final Uri contentUri = Uri.parse("content://com.alvetro.niuwa.provider.ResourceContentProvider/" + tableName);

    private String resId;
    private String babyId;

    private SingleVideoData metaData;

    public VideoFavorite() {

    }

    public String getBabyId() {
        return babyId;
    }

    public void setBabyId(String babyId) {
        this.babyId = babyId;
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
        // _ID is not put into the values, so SQLite assigns it on insert.
        ContentValues cv = new ContentValues();
        cv.put(resIdColumn, resId);
        cv.put(babyIdColumn, babyId);
        // getBytes uses the platform default charset, the same one new String uses in fromCursor,
        // so the JSON round-trips unchanged.
        cv.put(blobColumn, JsonHelper.toJson(metaData).getBytes());
        return cv;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        resId = cursor.getString(cursor.getColumnIndex(resIdColumn));
        babyId = cursor.getString(cursor.getColumnIndex(babyIdColumn));
        // getColumnIndexOrThrow fails at once if the cursor's projection lacks the blob column;
        // the stored blob must also be non-null for new String to accept it.
        byte [] b = cursor.getBlob(cursor.getColumnIndexOrThrow(blobColumn));
        String jsonBlob = new String(b);
        metaData = JsonHelper.fromJson(jsonBlob, SingleVideoData.class);
    }
}
