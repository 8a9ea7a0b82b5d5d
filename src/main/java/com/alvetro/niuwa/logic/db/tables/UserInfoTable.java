/*
 * Caches one user's profile, keyed by uid, as a row of user_info_table. toContentValues serializes
 * the GroupMemberTemplate to JSON bytes in the user_meta BLOB column. fromCursor reads the uid and
 * parses those bytes back into a GroupMemberTemplate. The static strings provide the table name,
 * MIME types, content URI and CREATE statement.
 */
package com.alvetro.niuwa.logic.db.tables;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.GroupMemberTemplate;

public class UserInfoTable implements BaseColumns, DbRecord {
    public static final String tableName = "user_info_table";
    public static final String dirType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.jiligua.la." + tableName;
    public static final String itemType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.jiligua.la." + tableName;

    public static final String uidColumn = "uid";
    public static final String userMetaColumn = "user_meta";

    /**
     * uid is not declared unique, so storing the same user twice yields two rows unless the caller
     * updates the existing one instead.
     */
    public static final String createSql = "CREATE TABLE IF NOT EXISTS " + tableName + " ( " + _ID +
            " INTEGER PRIMARY KEY AUTOINCREMENT, " + uidColumn + " TEXT, " + userMetaColumn +
            " BLOB);";

    public static final Uri contentUri = Uri.parse("content://com.alvetro.niuwa.provider.ResourceContentProvider/" + tableName);

    private String uid;
    private GroupMemberTemplate groupMember;

    public UserInfoTable() {

    }

    public GroupMemberTemplate getGroupMember() {
        return groupMember;
    }

    public void setGroupMember(GroupMemberTemplate groupMember) {
        this.groupMember = groupMember;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public ContentValues toContentValues() {
        // _ID is omitted so SQLite assigns it when the row is inserted.
        ContentValues cv = new ContentValues();
        cv.put(uidColumn, uid);
        // Encoded with the default charset, the same one new String uses when reading, so the JSON
        // comes back unchanged.
        cv.put(userMetaColumn, JsonHelper.toJson(groupMember).getBytes());
        return cv;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        uid = cursor.getString(cursor.getColumnIndex(uidColumn));
        // getColumnIndexOrThrow fails at once if user_meta is missing from the projection, and the
        // stored value must be non-null for new String to accept it.
        byte [] b = cursor.getBlob(cursor.getColumnIndexOrThrow(userMetaColumn));
        String jsonBlob = new String(b);
        groupMember = JsonHelper.fromJson(jsonBlob, GroupMemberTemplate.class);
    }
}
