/*
 * Stores one string key and string value as a row of the local_storage table. toContentValues
 * builds the values for an insert or update, and fromCursor fills both fields from the current
 * cursor row. Both columns are plain TEXT, so no serialization step is involved.
 */
package com.alvetro.niuwa.logic.db.tables;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class LocalStorage implements BaseColumns, DbRecord {
    public static final String tableName = "local_storage";
    public static final String dirType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.jiligua.la." + tableName;
    public static final String itemType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.jiligua.la." + tableName;

    public static final String keyColumn = "key";
    public static final String valueColumn = "value";

    /**
     * The key column is not declared unique, so writing the same key twice yields two rows unless
     * the caller updates or deletes the earlier one.
     */
    public static final String createSql = "CREATE TABLE IF NOT EXISTS " + tableName + " ( " + _ID +
            " INTEGER PRIMARY KEY AUTOINCREMENT, " + keyColumn +
            " TEXT, " + valueColumn + " TEXT);";

    public static final Uri contentUri = Uri.parse("content://com.alvetro.niuwa.provider.ResourceContentProvider/" + tableName);

    private String key;
    private String value;

    public LocalStorage() {

    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(keyColumn, key);
        cv.put(valueColumn, value);
        return cv;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        // Columns are looked up by name, so the cursor's projection must include both key and
        // value; their order in the projection does not matter.
        key = cursor.getString(cursor.getColumnIndex(keyColumn));
        value = cursor.getString(cursor.getColumnIndex(valueColumn));
    }
}
