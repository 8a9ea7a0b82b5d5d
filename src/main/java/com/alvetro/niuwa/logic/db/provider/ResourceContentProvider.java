package com.alvetro.niuwa.logic.db.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.db.tables.AudioFavorite;
import com.alvetro.niuwa.logic.db.tables.AudioRecentPlay;
import com.alvetro.niuwa.logic.db.tables.LocalStorage;
import com.alvetro.niuwa.logic.db.tables.OfflineRes;
import com.alvetro.niuwa.logic.db.tables.UserInfoTable;
import com.alvetro.niuwa.logic.db.tables.VideoFavorite;
import com.alvetro.niuwa.logic.db.tables.VideoRecentPlay;

public class ResourceContentProvider extends ContentProvider {

    private static final String logTag = ResourceContentProvider.class.getSimpleName();

    public static final String packagePrefix = "com.alvetro.niuwa";
    /**
     * Every pattern registered in onCreate sits under this authority, so uriMatcher.match returns
     * NO_MATCH for any URI that carries a different authority.
     */
    public static final String providerAuthority = packagePrefix + ".provider.ResourceContentProvider";
    public static final String databaseName = "niu_wa";
    public static final String userName = "niuwa_user";
    /**
     * SQLiteOpenHelper stores this number in the database file; raising it makes the next open
     * call DatabaseHelper.onUpgrade with the stored and new numbers.
     */
    public static final int databaseVersion = 5;

    /**
     * uriMatcher.match returns one of these codes, and the code selects a case in getType, query,
     * insert, update, delete and bulkInsert. The codes must stay distinct from each other and from
     * UriMatcher.NO_MATCH (-1), or two URIs would land in the same case. A Dir code addresses a
     * whole table; an Item code addresses one row by the URI's last path segment.
     */
    private static final int audioFavDirMatch = 1;
    private static final int audioFavItemMatch = 2;
    private static final int offlineResDirMatch = 3;
    private static final int offlineResItemMatch = 4;
    private static final int videoFavDirMatch = 5;
    private static final int videoFavItemMatch = 6;

    private static final int offlineResDirAlias = 3;
    private static final int offlineResItemAlias = 4;
    private static final int audioFavDirAlias = 1;
    private static final int audioFavItemAlias = 2;
    private static final int videoFavDirAlias = 5;

    private static final int localStorageDirMatch = 9;
    private static final int localStorageItemMatch = 16;

    private static final int audioRecentDirMatch = 17;
    private static final int audioRecentItemMatch = 18;
    private static final int videoRecentDirMatch = 19;
    private static final int videoRecentItemMatch = 20;

    private static final int userInfoDirMatch = 21;
    private static final int userInfoItemMatch = 22;

    /**
     * Although the field is static, it is rebuilt in each onCreate, and every switch reads it, so
     * no method works before onCreate has run.
     */
    private static UriMatcher uriMatcher;

    /**
     * Created in onCreate; every query and write opens its database through this one helper.
     */
    private DatabaseHelper dbHelper;

    @Override
    public String getType(Uri uri) {
        String type = "";
        switch (uriMatcher.match(uri)) {
            case audioFavDirMatch:
                type = "vnd.android.cursor.dir/vnd.jiligua.la.audio_fav";
                break;
            case audioFavItemMatch:
                type = "vnd.android.cursor.item/vnd.jiligua.la.audio_fav";
                break;
            case videoFavDirMatch:
                type = "vnd.android.cursor.dir/vnd.jiligua.la.video_fav";
                break;
            case videoFavItemMatch:
                type = "vnd.android.cursor.item/vnd.jiligua.la.video_fav";
                break;
            case offlineResDirMatch:
                type = "vnd.android.cursor.dir/vnd.jiligua.la.offline_res";
                break;
            case offlineResItemMatch:
                type = "vnd.android.cursor.item/vnd.jiligua.la.offline_res";
                break;
            case localStorageDirMatch:
                type = "vnd.android.cursor.dir/vnd.jiligua.la.local_storage";
                break;
            case localStorageItemMatch:
                type = "vnd.android.cursor.item/vnd.jiligua.la.local_storage";
                break;

            case audioRecentDirMatch:
                type = "vnd.android.cursor.dir/vnd.jiligua.la.audio_recent_play";
                break;
            case audioRecentItemMatch:
                type = "vnd.android.cursor.item/vnd.jiligua.la.audio_recent_play";
                break;
            case videoRecentDirMatch:
                type = "vnd.android.cursor.dir/vnd.jiligua.la.video_recent_play";
                break;
            case videoRecentItemMatch:
                type = "vnd.android.cursor.item/vnd.jiligua.la.video_recent_play";
                break;
            case userInfoDirMatch:
                type = "vnd.android.cursor.dir/vnd.jiligua.la.user_info_table";
                break;
            case userInfoItemMatch:
                type = "vnd.android.cursor.item/vnd.jiligua.la.user_info_table";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return type;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(providerAuthority, "audio_fav",
                audioFavDirMatch);

        // The "*" matches any single text segment. For example, .../audio_fav/42 gives
        // audioFavItemMatch, and getPathSegments() is ["audio_fav", "42"], so get(1) is "42".
        uriMatcher.addURI(providerAuthority, "audio_fav/*",
                audioFavItemMatch);

        uriMatcher.addURI(providerAuthority, "offline_res",
                offlineResDirMatch);

        uriMatcher.addURI(providerAuthority, "offline_res/*",
                offlineResItemMatch);

        uriMatcher.addURI(providerAuthority, "video_fav",
                videoFavDirMatch);

        uriMatcher.addURI(providerAuthority, "video_fav/*",
                videoFavItemMatch);

        uriMatcher.addURI(providerAuthority, "local_storage",
                localStorageDirMatch);

        uriMatcher.addURI(providerAuthority, "local_storage/*",
                localStorageItemMatch);

        uriMatcher.addURI(providerAuthority, "audio_recent_play",
                audioRecentDirMatch);

        uriMatcher.addURI(providerAuthority, "audio_recent_play/*",
                audioRecentItemMatch);

        uriMatcher.addURI(providerAuthority, "video_recent_play",
                videoRecentDirMatch);

        uriMatcher.addURI(providerAuthority, "video_recent_play/*",
                videoRecentItemMatch);

        uriMatcher.addURI(providerAuthority, "user_info_table",
                userInfoDirMatch);

        uriMatcher.addURI(providerAuthority, "user_info_table/*",
                userInfoItemMatch);

        boolean result = true;
        // Opening the database here runs DatabaseHelper.onCreate on a fresh install, or onUpgrade
        // when the stored version is lower, at provider start instead of at the first query.
        if (dbHelper.getWritableDatabase() == null) {
            result = false;
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case audioFavDirMatch:
                qb.setTables("audio_fav");
                // Only a null or empty sortOrder is replaced. Because _id is AUTOINCREMENT and
                // grows with each insert, "_id DESC" lists the newest rows first.
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id DESC";
                }
                break;
            case audioFavItemMatch:
                qb.setTables("audio_fav");
                // sqlEscapeString wraps the segment in single quotes and doubles any quote inside
                // it, so "42" becomes '42' and the filter reads _id = '42'. SQLite applies the
                // INTEGER column's affinity to the quoted text, so the filter still matches row
                // 42.
                qb.appendWhere("_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id DESC";
                }
                break;
            case videoFavDirMatch:
                qb.setTables("video_fav");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id DESC";
                }
                break;
            case videoFavItemMatch:
                qb.setTables("video_fav");
                qb.appendWhere("_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id DESC";
                }
                break;
            case offlineResDirMatch:
                qb.setTables("offline_res");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id DESC";
                }
                break;
            case offlineResItemMatch:
                qb.setTables("offline_res");
                qb.appendWhere("_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id DESC";
                }
                break;
            // No default order is set for local_storage or user_info_table, so rows come back in
            // SQLite's own order unless the caller passes sortOrder.
            case localStorageDirMatch:
                qb.setTables("local_storage");
                break;
            case localStorageItemMatch:
                qb.setTables("local_storage");
                qb.appendWhere("_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            case audioRecentDirMatch:
                qb.setTables("audio_recent_play");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id DESC";
                }
                break;
            case audioRecentItemMatch:
                qb.setTables("audio_recent_play");
                qb.appendWhere("_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id DESC";
                }
                break;
            case videoRecentDirMatch:
                qb.setTables("video_recent_play");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id DESC";
                }
                break;
            case videoRecentItemMatch:
                qb.setTables("video_recent_play");
                qb.appendWhere("_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id DESC";
                }
                break;
            case userInfoDirMatch:
                qb.setTables("user_info_table");
                break;
            case userInfoItemMatch:
                qb.setTables("user_info_table");
                qb.appendWhere("_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
        }

        // Queries only read, so a readable handle from the same helper suffices.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Do this for every query
        Cursor cursor = qb.query(db, projection, selection, selectionArgs, null,
                null, sortOrder);
        if (MediaDao.isCursorValid(cursor))
            // Tell the cursor what uri to watch, so it knows when its source
            // data changes
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Inserts one row, appends the new rowid to the table's content URI, notifies observers of
     * that row URI and returns it. For example, rowid 7 gives contentUri/7. nullColumnHack names a
     * column that Android sets to NULL when contentValues is empty, because SQLite cannot insert a
     * row that has no columns. db.insert returns -1 on failure, which is turned into an
     * SQLException that names the requested URI.
     */
    private Uri insertRow(SQLiteDatabase db, Uri uri,
            ContentValues contentValues, String tableName, String nullColumnHack,
            Uri contentUri) {
        long rowId = db.insert(tableName, nullColumnHack, contentValues);
        if (rowId > 0) {
            Uri _uri = ContentUris.withAppendedId(contentUri, rowId);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        } else
            throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues contentValues;
        // A null argument becomes an empty set of values; insertRow's null-column hack then still
        // yields a row with only _id and the hack column filled.
        if (values != null) {
            contentValues = new ContentValues(values);
        } else {
            contentValues = new ContentValues();
        }

        Uri _uri;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only directory URIs accept inserts, because SQLite assigns the new row's _id. An item
        // URI or an unmatched URI falls to default and throws.
        switch (uriMatcher.match(uri)) {
            case audioFavDirMatch:
                _uri = insertRow(db, uri, contentValues, "audio_fav",
                        "resId", AudioFavorite.contentUri);
                break;
            case videoFavDirMatch:
                _uri = insertRow(db, uri, contentValues, "video_fav",
                        "resId", VideoFavorite.contentUri);
                break;
            case offlineResDirMatch:
                _uri = insertRow(db, uri, contentValues, "offline_res",
                        "resId", OfflineRes.contentUri);
                break;
            case localStorageDirMatch:
                _uri = insertRow(db, uri, contentValues, "local_storage",
                        "key", LocalStorage.contentUri);
                break;
            case audioRecentDirMatch:
                _uri = insertRow(db, uri, contentValues, "audio_recent_play",
                        "resId", AudioRecentPlay.contentUri);
                break;
            case videoRecentDirMatch:
                _uri = insertRow(db, uri, contentValues, "video_recent_play",
                        "resId", VideoRecentPlay.contentUri);
                break;
            case userInfoDirMatch:
                _uri = insertRow(db, uri, contentValues, "user_info_table",
                        "uid", UserInfoTable.contentUri);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return _uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case audioFavDirMatch:
                // With a null selection, SQLiteDatabase.update changes every row in the table.
                count = db.update("audio_fav", values, selection,
                        selectionArgs);
                break;
            case audioFavItemMatch:
                String audioFavId = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                // The id is escaped, so quotes in the segment stay inside the string literal.
                // selectionArgs still bind only to "?" placeholders in the caller's selection,
                // because the id is written in as a literal.
                count = db.update("audio_fav", values, "_id = "
                        + audioFavId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                                + ')' : ""), selectionArgs);
                break;
            case videoFavDirMatch:
                count = db.update("video_fav", values, selection,
                        selectionArgs);
                break;
            case videoFavItemMatch:
                String videoFavId = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                count = db.update("video_fav", values, "_id = "
                        + videoFavId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                                + ')' : ""), selectionArgs);
                break;
            case offlineResDirMatch:
                count = db.update("offline_res", values, selection,
                        selectionArgs);
                break;
            case offlineResItemMatch:
                String OfflineResId = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                count = db.update("offline_res", values, "_id = "
                        + OfflineResId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                                + ')' : ""), selectionArgs);
                break;
            
            case localStorageDirMatch:
                count = db.update("local_storage", values, selection,
                        selectionArgs);
                break;
            case localStorageItemMatch:
                String localStorageId = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                count = db.update("local_storage", values, "_id = "
                        + localStorageId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                                + ')' : ""), selectionArgs);
                break;
            case audioRecentDirMatch:
                count = db.update("audio_recent_play", values, selection,
                        selectionArgs);
                break;
            case audioRecentItemMatch:
                String _audioRecentId = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                count = db.update("audio_recent_play", values, "_id = "
                        + _audioRecentId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : ""), selectionArgs);
                break;
            case videoRecentDirMatch:
                count = db.update("video_recent_play", values, selection,
                        selectionArgs);
                break;
            case videoRecentItemMatch:
                String _videoRecentId = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                count = db.update("video_recent_play", values, "_id = "
                        + _videoRecentId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : ""), selectionArgs);
                break;
            case userInfoDirMatch:
                count = db.update("user_info_table", values, selection,
                        selectionArgs);
                break;
            case userInfoItemMatch:
                String _userInfoID = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                count = db.update("user_info_table", values, "_id = "
                        + _userInfoID
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : ""), selectionArgs);
                break;
        }
        // Observers of the request URI are notified after every call, even when count is 0. A URI
        // that matches no case writes nothing and returns 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case audioFavDirMatch:
                // With a null selection, SQLiteDatabase.delete removes every row of the table.
                count = db.delete("audio_fav", selection,
                        selectionArgs);
                break;
            case audioFavItemMatch:
                String audioFavId = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                // The caller's selection can only narrow the item's row, for example "_id = '5'
                // AND (resId = ?)". It cannot reach other rows.
                count = db.delete("audio_fav", "_id = " + audioFavId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                                + ')' : ""), selectionArgs);
                break;
            case videoFavDirMatch:
                count = db.delete("video_fav", selection,
                        selectionArgs);
                break;
            case videoFavItemMatch:
                String videoFavId = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                count = db.delete("video_fav", "_id = " + videoFavId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                                + ')' : ""), selectionArgs);
                break;
            case offlineResDirMatch:
                count = db.delete("offline_res", selection,
                        selectionArgs);
                break;
            case offlineResItemMatch:
                String OfflineResId = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                count = db.delete("offline_res", "_id = " + OfflineResId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                                + ')' : ""), selectionArgs);
                break;
            case localStorageDirMatch:
                count = db.delete("local_storage", selection,
                        selectionArgs);
                break;
            case localStorageItemMatch:
                String localStorageId = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                count = db.delete("local_storage", "_id = "
                        + localStorageId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : ""), selectionArgs);
                break;
            case audioRecentDirMatch:
                count = db.delete("audio_recent_play", selection,
                        selectionArgs);
                break;
            case audioRecentItemMatch:
                String _audioRecentId = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                count = db.delete("audio_recent_play", "_id = "
                        + _audioRecentId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : ""), selectionArgs);
                break;
            case videoRecentDirMatch:
                count = db.delete("video_recent_play", selection,
                        selectionArgs);
                break;
            case videoRecentItemMatch:
                String _videoRecentId = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                count = db.delete("video_recent_play", "_id = "
                        + _videoRecentId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : ""), selectionArgs);
                break;
            case userInfoDirMatch:
                count = db.delete("user_info_table", selection,
                        selectionArgs);
                break;
            case userInfoItemMatch:
                String _userInfoId = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                count = db.delete("user_info_table", "_id = "
                        + _userInfoId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                        + ')' : ""), selectionArgs);
                break;
        }
        // As in update, the notification goes out after every call, whether or not any rows were
        // deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String tabelName;
        switch (uriMatcher.match(uri)) {
            case audioFavDirMatch:
                tabelName = "audio_fav";
                break;
            case videoFavDirMatch:
                tabelName = "video_fav";
                break;
            case offlineResDirMatch:
                tabelName = "offline_res";
                break;
            case localStorageDirMatch:
                tabelName = "local_storage";
                break;
            case audioRecentDirMatch:
                tabelName = "audio_recent_play";
                break;
            case videoRecentDirMatch:
                tabelName = "video_recent_play";
                break;
            case userInfoDirMatch:
                tabelName = "user_info_table";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        // Grouping the inserts means either every row is kept or, if any insert throws,
        // endTransaction rolls all of them back.
        sqlDB.beginTransaction();

        try {
            for (ContentValues cv : values) {
                // Unlike insert, no null-column hack is passed here. The values go in as given,
                // and insertOrThrow raises an SQLException on failure instead of returning -1.
                long newID = sqlDB.insertOrThrow(tabelName, null, cv);

                // A non-positive id also aborts the loop. The exception skips
                // setTransactionSuccessful, so the finally block rolls back the rows already
                // inserted.
                if (newID <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            // The transaction must be marked successful before endTransaction in the finally
            // block, which commits it. For an empty array the loop does nothing, the commit is
            // empty, observers are still notified and 0 is returned.
            sqlDB.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            return values.length;
        } finally {
            // Running in finally closes the transaction on both paths: a commit after
            // setTransactionSuccessful, a rollback after an exception.
            sqlDB.endTransaction();
        }
    }

    /**
     * SQLiteOpenHelper opens the file databaseName at databaseVersion. It calls onCreate when the
     * file has no schema yet and onUpgrade when the stored version is lower.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, databaseName, null, databaseVersion);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "CREATE TABLE IF NOT EXISTS audio_fav ( _id INTEGER PRIMARY KEY AUTOINCREMENT, babyId TEXT, resId TEXT, blob BLOB);";
            db.execSQL(sql);

            String sql1 = "CREATE TABLE IF NOT EXISTS video_fav ( _id INTEGER PRIMARY KEY AUTOINCREMENT, babyId TEXT, resId TEXT, blob BLOB);";
            db.execSQL(sql1);

            String sql2 = "CREATE TABLE IF NOT EXISTS offline_res ( _id INTEGER PRIMARY KEY AUTOINCREMENT, resId TEXT, download_status TEXT, type INTEGER, blob BLOB);";
            db.execSQL(sql2);

            String sql3 = "CREATE TABLE IF NOT EXISTS local_storage ( _id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT);";
            db.execSQL(sql3);

            String sql4 = "CREATE TABLE IF NOT EXISTS audio_recent_play ( _id INTEGER PRIMARY KEY AUTOINCREMENT, resId TEXT, blob BLOB);";
            db.execSQL(sql4);

            String sql5 = "CREATE TABLE IF NOT EXISTS video_recent_play ( _id INTEGER PRIMARY KEY AUTOINCREMENT, resId TEXT, blob BLOB);";
            db.execSQL(sql5);

            String sql7 = "CREATE TABLE IF NOT EXISTS user_info_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, user_meta BLOB);";
            db.execSQL(sql7);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion == 1 && newVersion == 2) {
                db.execSQL("delete from audio_fav");
                db.execSQL("delete from video_fav");
            }
            // IF NOT EXISTS lets this run for any upgrade that ends at version 3 or above, even
            // when the tables already exist.
            if (newVersion >= 3) {
                String sql4 = "CREATE TABLE IF NOT EXISTS audio_recent_play ( _id INTEGER PRIMARY KEY AUTOINCREMENT, resId TEXT, blob BLOB);";
                db.execSQL(sql4);

                String sql5 = "CREATE TABLE IF NOT EXISTS video_recent_play ( _id INTEGER PRIMARY KEY AUTOINCREMENT, resId TEXT, blob BLOB);";
                db.execSQL(sql5);
            }
            if (newVersion >= 4) {
                String sql7 = "CREATE TABLE IF NOT EXISTS user_info_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, user_meta BLOB);";
                db.execSQL(sql7);
            }
            // Whenever an upgrade crosses into version 5, for example 4 to 5, every
            // user_info_table row is removed. From 3 to 5 the table was only just created above,
            // so the delete finds nothing.
            if (oldVersion <= 4 && newVersion >= 5) {
                db.execSQL("delete from user_info_table");
            }
        }
    }

    public interface TypeCodes {
        public static final int primaryCode = 1;
        public static final int secondaryCode = 1;
    }
}
