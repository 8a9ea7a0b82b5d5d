/*
 * SQLite store for video favourite records, one row per bid, channelID and TS with a count, all
 * kept as TEXT. A single instance is shared through getDatabaseHelper. updateData upserts a row,
 * selectCountByBidAndChannelIDAndTS derives the next count for a key, selectVideoFavData returns
 * every row as VideoFavInfoTemp for upload, and clearData empties the table. Each operation gets
 * its handle from getWritableDatabase.
 */
package com.alvetro.niuwa.module.videofav;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvetro.niuwa.logic.network.json.VideoFavInfoTemp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFavDataBaseHelper extends SQLiteOpenHelper {

    private static final String TAG = VideoFavDataBaseHelper.class.getSimpleName();
    private SQLiteDatabase mDataBase;
    private File mFile;
    private static VideoFavDataBaseHelper mInstance;
    private static final String DATA_BASE_NAME = "videfav.db";
    /**
     * onUpgrade below does nothing, so raising this version keeps existing tables unchanged;
     * resetDatabase is the only drop-and-recreate path.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * count is TEXT, so readers convert it back to an int.
     */
    private static final String CREATE_VIDEO_FAV_TABLE = "CREATE TABLE IF NOT EXISTS videofav ( bid TEXT NOT NULL , channelID TEXT " +
            ", count TEXT,TS TEXT);";
    private static final String VIDEO_FAV_TABLE = "videofav";

    private VideoFavDataBaseHelper(Context context) {
        super(context, DATA_BASE_NAME, null, DATABASE_VERSION);
        mFile = context.getDatabasePath(DATA_BASE_NAME);
    }

    /**
     * Synchronized lazy singleton built from the application context, so passing an Activity does
     * not keep that Activity alive.
     */
    public static synchronized VideoFavDataBaseHelper getDatabaseHelper(Context context) {
        if (mInstance == null) {
            mInstance = new VideoFavDataBaseHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_VIDEO_FAV_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Drops the table and recreates it empty via onCreate, working on the handle the caller passes
     * in.
     */
    public void resetDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + VIDEO_FAV_TABLE);
        onCreate(db);
    }

    public void clearData() {
        String clearSql = "DELETE FROM " + VIDEO_FAV_TABLE;
        getWritableDatabase().execSQL(clearSql);
    }

    /**
     * Upsert keyed on the bid, channelID and TS triple, where a COUNT(*) probe picks update or
     * insert. Example: with a row (b1, c1, 3, t1), the call (b1, c1, 4, t1) sets count to 4, while
     * the same call with t2 inserts a second row.
     */
    public void updateData(String bid, String channelID, String count, String TS) {
        Cursor cursor = null;
        try {

            String sql = "SELECT COUNT(*) FROM " + VIDEO_FAV_TABLE + " WHERE bid = ? AND channelID = ? AND TS = ?";
            // String.valueOf turns a null argument into the text "null", so null keys are stored
            // and matched as that text rather than failing NOT NULL.
            cursor = getWritableDatabase().rawQuery(sql, new String[]{String.valueOf(bid), String.valueOf(channelID), String.valueOf(TS)});

            if (cursor == null) {
                return;
            }

            int num = 0;
            if (cursor.moveToNext()) {
                num = cursor.getInt(0);
            }

            // The update writes channelID and TS back with the same values it matched on, so only
            // count actually changes.
            if (num > 0) {
                String updateSql = "update " + VIDEO_FAV_TABLE + " set channelID = ?,count = ?,TS = ? where bid=? AND channelID = ? AND TS = ?";
                getWritableDatabase().execSQL(updateSql, new Object[]{String.valueOf(channelID), String.valueOf(count), String.valueOf(TS),
                        String.valueOf(bid), String.valueOf(channelID), String.valueOf(TS)});
            } else {
                insertData(bid, channelID, count, TS);
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }


    /**
     * Returns the count to use next for a key. It gives 1 when no row exists or the cursor is
     * null, the stored count plus one when that count is positive, and 0 when the stored count is
     * 0 or the query throws. Example: a stored "4" gives 5.
     */
    public int selectCountByBidAndChannelIDAndTS(String bid, String channelId, String ts) {
        Cursor cursor = null;
        int num =1;
        try {
            String sql = "select count from " + VIDEO_FAV_TABLE + " where bid = ? and channelID=? AND TS = ?";
            cursor = getWritableDatabase().rawQuery(sql, new String[]{String.valueOf(bid), String.valueOf(channelId), String.valueOf(ts)});

            if (cursor == null) {
                return num;
            }

            if(cursor.getCount() == 0) {
                return num;
            }

            num = 0;
            if (cursor.moveToNext()) {
                num = cursor.getInt(0);
            }

            return num > 0 ? num + 1 : 0;
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Returns every row as a VideoFavInfoTemp, mapping channelID to cid, count to cnt and TS to
     * ts. An empty table gives an empty list, and a failed read gives null.
     */
    public List<VideoFavInfoTemp> selectVideoFavData() {
        Cursor c = null;
        try {

            String querySql = "SELECT bid,channelID,count,TS FROM " + VIDEO_FAV_TABLE;
            c = getWritableDatabase().rawQuery(querySql, null);

            if (c == null) {
                return null;
            }

            List<VideoFavInfoTemp> videoFavInfoTemps = new ArrayList<>();
            while (c.moveToNext()) {
                String bid = c.getString(c.getColumnIndex("bid"));
                String channelID = c.getString(c.getColumnIndex("channelID"));
                String count = c.getString(c.getColumnIndex("count"));
                String TS = c.getString(c.getColumnIndex("TS"));
                VideoFavInfoTemp videoFavInfoTemp = new VideoFavInfoTemp();
                videoFavInfoTemp.bid = bid;
                videoFavInfoTemp.cid = channelID;
                // A count that is not an integer throws here; the catch then discards every row
                // read so far and the method returns null.
                videoFavInfoTemp.cnt = Integer.parseInt(count);
                videoFavInfoTemp.ts = TS;
                videoFavInfoTemps.add(videoFavInfoTemp);
            }

            return videoFavInfoTemps;

        } catch (Exception ex) {

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }


    /**
     * Plain insert with no duplicate check; updateData reaches it only after its probe finds no
     * matching row.
     */
    private void insertData(String bid, String channelID, String count, String TS) {
        String insrtSql = "insert into " + VIDEO_FAV_TABLE + "(bid,channelID,count,TS) values (?,?,?,?)";
        getWritableDatabase().execSQL(insrtSql, new Object[]{String.valueOf(bid), String.valueOf(channelID), String.valueOf(count), String.valueOf(TS)});
    }

}
