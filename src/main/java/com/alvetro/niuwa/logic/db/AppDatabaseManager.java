/*
 * Keeps one shared greenDAO session over the "niuwa_user" database and wraps its DAOs for user,
 * baby, group, splash-view and play-progress records. The instance is built when the class loads,
 * and its constructor opens a writable database and caches each DAO for all later calls. The user,
 * baby and group tables hold only the current account: saves empty a table before inserting, and
 * clearUserTables empties all three. Splash and play records are keyed by id and upserted. Each
 * DAO use is guarded by a null check, so reads return null instead of throwing when a DAO is
 * absent.
 */
package com.alvetro.niuwa.logic.db;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.db.daometa.BabyInfo;
import com.alvetro.niuwa.logic.db.daometa.BabyInfoDao;
import com.alvetro.niuwa.logic.db.daometa.CourseProgress;
import com.alvetro.niuwa.logic.db.daometa.DaoMaster;
import com.alvetro.niuwa.logic.db.daometa.DaoSession;
import com.alvetro.niuwa.logic.db.daometa.GroupInfo;
import com.alvetro.niuwa.logic.db.daometa.GroupInfoDao;
import com.alvetro.niuwa.logic.db.daometa.PlayRecordDao;
import com.alvetro.niuwa.logic.db.daometa.SplashInfo;
import com.alvetro.niuwa.logic.db.daometa.SplashRecordDao;
import com.alvetro.niuwa.logic.db.daometa.UserInfo;
import com.alvetro.niuwa.logic.db.daometa.UserInfoDao;
import com.alvetro.niuwa.logic.network.json.GroupInfoTemplate;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;

import java.util.ArrayList;
import java.util.List;

public class AppDatabaseManager {

    /**
     * Built at class load, so the first reference to the class already opens the database through
     * the constructor.
     */
    private static AppDatabaseManager instance = new AppDatabaseManager();

    /**
     * Kept so close() can release the underlying database connection.
     */
    private DaoMaster.DevOpenHelper helper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    private UserInfoDao userInfoDao;
    private BabyInfoDao babyInfoDao;
    private GroupInfoDao groupInfoDao;

    //用户观看机构闪屏的记录表
    private SplashRecordDao splashRecordDao;
    private PlayRecordDao playRecordDao;

    private AppDatabaseManager() {
        initDaos();
    }

    public static AppDatabaseManager getInstance() {
        if (instance == null) {
            instance = new AppDatabaseManager();
        }
        return instance;
    }

    private void initDaos() {
        // Passing a null cursor factory makes the helper use the platform default.
        helper = new DbOpenHelper(AppContext.getContext(), "niuwa_user", null);
        // The database file is opened here, and created or upgraded if needed, the first time the
        // manager is built.
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();

        userInfoDao = daoSession.getUserInfoDao();
        babyInfoDao = daoSession.getBabyInfoDao();
        groupInfoDao = daoSession.getGroupInfoDao();
        splashRecordDao = daoSession.getSplashRecordDao();
        playRecordDao = daoSession.getPlayRecordDao();
    }

    /**
     * Exceptions from closing are reported to CrashReporter and swallowed, so callers never see a
     * failure from this method.
     */
    public void close() {
        if (helper != null) {
            try {
                helper.close();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * Replaces the stored account wholesale, writing the user row, then babies, then groups, each
     * in its own transaction. info.data.b and info.data.groups are iterated directly, so both must
     * be non-null.
     */
    public void saveUserInfo(UserInfoTemplate info) {
        if (info == null || info.data == null) {
            throw new IllegalArgumentException("User info is null.");
        }
        // Tags are flattened into one string for a single column.
        String tag_strs = StringUtils.joinList(info.data.tag);
        // A missing forum object stores zero counters and false for done. A missing membership
        // object stores empty strings, so those columns never receive null from this path.
        UserInfo userInfo = new UserInfo(info.data._id, info.data.nick,
                info.data.access_token, info.data.tok, info.data.ava,
                info.data.typ, info.data.tts, info.data.u, info.data.isNew,
                info.data.userInfoSegP, info.data.userInfoSegType, info.data.city,
                info.data.desc, info.data.bg, tag_strs, info.data.grptask, info.data.guaid,
                info.data.mobile,
                info.data.forum == null ? 0L : info.data.forum.thread,
                info.data.forum == null ? 0L : info.data.forum.reply,
                info.data.forum == null ? 0L : info.data.forum.sel,
                info.data.forum == null ? 0L : info.data.forum.fav,
                info.data.forum == null ? false : info.data.forum.done,
                info.data.cts,
                info.data.membership == null ? "" : info.data.membership.status,
                info.data.membership == null ? "" : info.data.membership.duets);
        if (userInfoDao != null) {
            // Emptying the table first leaves exactly one user row, which getUserInfo returns.
            userInfoDao.deleteAll();
            userInfoDao.insertInTx(userInfo);
        }

        ArrayList<BabyInfo> babyInfoList = new ArrayList<>();
        for (UserInfoTemplate.BabyInfoData babyInfoData : info.data.b) {
            BabyInfo bi = new BabyInfo(babyInfoData._id,
                    babyInfoData.nick, babyInfoData.bd, babyInfoData.prt,
                    babyInfoData.ava, babyInfoData.gender, info.data._id);
            // Each baby carries the owner's user id so getBabyInfos(uid) can find it.
            babyInfoList.add(bi);
        }
        if (babyInfoDao != null) {
            babyInfoDao.deleteAll();
            babyInfoDao.insertInTx(babyInfoList);
        }

        ArrayList<GroupInfo> groupInfoList = new ArrayList<>();
        for (GroupInfoTemplate.GroupData groupDataEach : info.data.groups) {
            // Groups are likewise tagged with the owner's id for getGroupInfos.
            GroupInfo gi = new GroupInfo(groupDataEach._id,
                    groupDataEach.title, info.data._id);
            groupInfoList.add(gi);
        }

        if (groupInfoDao != null) {
            groupInfoDao.deleteAll();
            groupInfoDao.insertInTx(groupInfoList);
        }

    }

    /**
     * Empties the whole group table before inserting, so this one group replaces every group row
     * written earlier by saveUserInfo.
     */
    public void saveGroupInfo(GroupInfoTemplate info, String uid) {
        ArrayList<GroupInfo> groupInfoList = new ArrayList<>();
        GroupInfo gi = new GroupInfo(info.data._id, info.data.title, uid);
        groupInfoList.add(gi);
        if (groupInfoDao != null) {
            groupInfoDao.deleteAll();
            groupInfoDao.insertInTx(groupInfoList);
        }
    }

    public void clearUserTables() {
        if (userInfoDao != null) {
            userInfoDao.deleteAll();
        }

        if (babyInfoDao != null) {
            babyInfoDao.deleteAll();
        }

        if (groupInfoDao != null) {
            groupInfoDao.deleteAll();
        }
    }

    /**
     * Returns the first row from loadAll, or null when the table is empty.
     */
    public UserInfo getUserInfo() {
        UserInfo info = null;
        if (userInfoDao != null) {
            List<UserInfo> infoList = userInfoDao.loadAll();
            if (infoList.size() > 0) {
                info = infoList.get(0);
            }
        }
        return info;
    }

    /**
     * Returns null only when the DAO is missing. A query with no match yields an empty list.
     */
    public List<BabyInfo> getBabyInfos(String uid) {
        List<BabyInfo> infoList = null;
        if (babyInfoDao != null) {
            infoList = babyInfoDao.queryBuilder().
                    where(BabyInfoDao.Properties.Uid.eq(uid)).
                    list();
        }
        return infoList;
    }

    public List<GroupInfo> getGroupInfos(String uid) {
        List<GroupInfo> infoList = null;
        if (groupInfoDao != null) {
            infoList = groupInfoDao.queryBuilder().
                    where(GroupInfoDao.Properties.Uid.eq(uid)).
                    list();
        }
        return infoList;
    }

    /**
     * Upsert keyed on the splash id, so a repeated view overwrites the earlier record.
     */
    public void saveSplashRecord(SplashInfo info) {
        if (splashRecordDao != null) {
            splashRecordDao.insertOrReplace(info);
        }
    }

    /**
     * Performs the same upsert as saveSplashRecord.
     */
    public void replaceSplashRecord(SplashInfo info) {
        if (splashRecordDao != null) {
            splashRecordDao.insertOrReplace(info);
        }
    }

    /**
     * Returns null when no record has this id.
     */
    public SplashInfo getSplashRecord(String id) {
        SplashInfo si = null;
        if (splashRecordDao != null) {
            si = splashRecordDao.queryBuilder().
                    where(SplashRecordDao.Properties.Id.eq(id)).
                    unique();
        }
        return si;
    }

    public void clearSplashRecords() {
        if (splashRecordDao != null) {
            splashRecordDao.deleteAll();
        }
    }

    /**
     * Keeps only records whose ids appear in the current splash list. For example, with incoming
     * ids A and B and stored ids A and C, only C is deleted.
     */
    public void removeStaleSplashRecords(List<HomeTemplate.DataBean.Splash> splash) {
        if (splashRecordDao != null) {
            List<String> siList = new ArrayList<>();
            for (HomeTemplate.DataBean.Splash s : splash) {
                siList.add(s._id);
            }

            List<SplashInfo> records = splashRecordDao.queryBuilder().
                    where(SplashRecordDao.Properties.Id.notIn(siList)).
                    list();
            // All stale rows are removed in one transaction.
            splashRecordDao.deleteInTx(records);
        }
    }

    /**
     * Keyed by course id, so saving again overwrites that course's earlier progress.
     */
    public void savePlayRecord(CourseProgress info) {
        if (playRecordDao != null) {
            playRecordDao.insertOrReplace(info);
        }
    }

    /**
     * Returns null when the course has no stored progress.
     */
    public CourseProgress getPlayRecord(String courseId) {
        CourseProgress result = null;
        if (playRecordDao != null) {
            result = playRecordDao.queryBuilder()
                    .where(PlayRecordDao.Properties.Id.eq(courseId))
                    .unique();
        }
        return result;
    }

    public void deletePlayRecord(String rid) {
        if (playRecordDao != null) {
            // Deletes by primary key. Nothing changes if the id is not stored.
            playRecordDao.deleteByKey(rid);
        }
    }
}
