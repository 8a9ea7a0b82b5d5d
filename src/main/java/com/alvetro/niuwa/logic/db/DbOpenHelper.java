/*
 * Upgrades the local SQLite schema one version at a time when the stored version is older than the
 * current one. onUpgrade has one guarded block per step. A block runs when the old version is at
 * or below that step's start and the new version is at or above its end, and the blocks run in
 * ascending order, so a jump from 1 to 6 applies all five steps. Steps up to version 4 add TEXT
 * columns with ALTER TABLE statements that the nested holders build from DAO column names. Steps 5
 * and 6 create whole tables through their DAOs.
 */
package com.alvetro.niuwa.logic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alvetro.niuwa.logic.db.daometa.BabyInfoDao;
import com.alvetro.niuwa.logic.db.daometa.DaoMaster;
import com.alvetro.niuwa.logic.db.daometa.PlayRecordDao;
import com.alvetro.niuwa.logic.db.daometa.SplashRecordDao;
import com.alvetro.niuwa.logic.db.daometa.UserInfoDao;

/**
 * 数据库的OpenHelper, 实现数据库的更版升级
 * <p/>
 * 在onUpgrade中处理所有版本号内容的增量更新
 */
public class DbOpenHelper extends DaoMaster.BaseOpenHelper {

    public static final String TAG = DbOpenHelper.class.getSimpleName();
    private static final int VERSION_1 = 1;

    private static final int VERSION_2 = 2;
    private static final int VERSION_3 = 3;
    private static final int VERSION_4 = 4;
    private static final int VERSION_5 = 5;
    private static final int VERSION_6 = 6;

    /**
     * Forwards the context, database name and cursor factory unchanged to the base helper.
     */
    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Blocks run top to bottom in version order. For example, old 3 and new 6 skip the first two
     * blocks and run 3→4, 4→5 and 5→6. A later version needs a new block at the end with the same
     * oldVersion/newVersion guard.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //处理1 -> 2 的升级
        if (oldVersion <= 1 && newVersion >= 2) {
            //处理数据库升级
            db.execSQL(UpgradeV2Sql.ADD_USER_INFO_V2_COLUMN);
            db.execSQL(UpgradeV2Sql.ADD_USER_INFO_V2_SECOND_COLUMN);
            db.execSQL(UpgradeV2Sql.ADD_BABY_INFO_V2_COLUMN);
        }
        // 处理2 -> 3 的升级
        if (oldVersion <= 2 && newVersion >= 3) {
            //处理数据库升级
            db.execSQL(UserInfoV3Sql.ADD_USER_INFO_V3_COLUMN);
        }

        // 处理3 -> 4 的升级
        if (oldVersion <= 3 && newVersion >= 4) {
            //处理数据库升级
            db.execSQL(UserInfoV4Sql.ADD_USER_INFO_V4_COLUMN);
            db.execSQL(UserInfoV4Sql.ADD_USER_INFO_V4_SECOND_COLUMN);
        }

        // 处理4 -> 5 的升级
        if (oldVersion <= 4 && newVersion >= 5) {
            // The true flag asks greenDAO for CREATE TABLE IF NOT EXISTS, so a table that already
            // exists is left unchanged.
            SplashRecordDao.createTable(db, true);
        }

        // 处理5 -> 6 的升级
        if (oldVersion <= 5 && newVersion >= 6) {
            //新增播放记录表
            PlayRecordDao.createTable(db, true);
        }
    }

    //数据库从版本1  -> 2 的升级的升级sql
    private static class UpgradeV2Sql {
        /**
         * The column name comes from the generated DAO property, so the new column matches the
         * name the entity mapping reads and writes.
         */
        static String ADD_USER_INFO_V2_COLUMN =
                "ALTER TABLE USER_INFO ADD COLUMN "
                        + UserInfoDao.Properties.GuaId.columnName
                        + " TEXT";

        static String ADD_USER_INFO_V2_SECOND_COLUMN =
                "ALTER TABLE USER_INFO ADD COLUMN "
                        + UserInfoDao.Properties.Mobile.columnName
                        + " TEXT";

        static String ADD_BABY_INFO_V2_COLUMN =
                "ALTER TABLE BABY_INFO ADD COLUMN "
                        + BabyInfoDao.Properties.Gender.columnName
                        + " TEXT";
    }

    //数据库从版本 2 -> 3 的升级的升级sql
    private static class UserInfoV3Sql {
        static String ADD_USER_INFO_V3_COLUMN =
                "ALTER TABLE USER_INFO ADD COLUMN "
                        + UserInfoDao.Properties.Cts.columnName
                        + " TEXT";
    }

    //数据库从版本 3 -> 4 的升级的升级sql
    private static class UserInfoV4Sql {
        static String ADD_USER_INFO_V4_COLUMN =
                "ALTER TABLE USER_INFO ADD COLUMN "
                        + UserInfoDao.Properties.MemberShipStatus.columnName
                        + " TEXT";

        static String ADD_USER_INFO_V4_SECOND_COLUMN =
                "ALTER TABLE USER_INFO ADD COLUMN "
                        + UserInfoDao.Properties.MemberShipDuets.columnName
                        + " TEXT";
    }
}
