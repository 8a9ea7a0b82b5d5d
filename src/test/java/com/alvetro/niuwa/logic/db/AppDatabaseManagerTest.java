/*
 * Runs the app database singleton against Robolectric's on-disk SQLite. It covers saving and
 * reloading the signed-in user with babies and groups, play progress per course, splash records,
 * and DbOpenHelper's upgrade from an older schema. Most tests share
 * AppDatabaseManager.getInstance(), so user rows would carry over between tests if tearDown did
 * not clear them. Splash and play records are not cleared there, so tests that depend on them
 * clear them first or use their own ids. Two tests open DbOpenHelper directly on database files of
 * their own so they can close and reopen them, or hand-build an old schema.
 */
package com.alvetro.niuwa.logic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.logic.db.daometa.BabyInfoDao;
import com.alvetro.niuwa.logic.db.daometa.CourseProgress;
import com.alvetro.niuwa.logic.db.daometa.DaoMaster;
import com.alvetro.niuwa.logic.db.daometa.DaoSession;
import com.alvetro.niuwa.logic.db.daometa.GroupInfoDao;
import com.alvetro.niuwa.logic.db.daometa.PlayRecordDao;
import com.alvetro.niuwa.logic.db.daometa.SplashInfo;
import com.alvetro.niuwa.logic.db.daometa.SplashRecordDao;
import com.alvetro.niuwa.logic.db.daometa.UserInfo;
import com.alvetro.niuwa.logic.db.daometa.UserInfoDao;
import com.alvetro.niuwa.logic.network.json.GroupInfoTemplate;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseManagerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // AppContext is given the application before any test reaches the database singleton.
        AppContext.setContext(context);
    }

    /** The next start of the app would take a user left here as signed in. */
    @After
    public void tearDown() {
        AppDatabaseManager.getInstance().clearUserTables();
    }

    /**
     * Builds a server-style user with one baby and one group, deriving every string from the ids
     * so two users can be told apart; for example user("u1", "b1", "g1") has token "tok-u1", u
     * "u-u1" and group title "class g1".
     */
    private static UserInfoTemplate user(String id, String babyId, String groupId) {
        UserInfoTemplate info = new UserInfoTemplate();
        info.data = new UserInfoTemplate.UserData();
        info.data._id = id;
        info.data.nick = "nick-" + id;
        info.data.tok = "tok-" + id;
        info.data.u = "u-" + id;
        info.data.isNew = true;
        info.data.b.add(new UserInfoTemplate.BabyInfoData(babyId, "Tom", "2015-01-01", "mom", "ava", "boy"));
        GroupInfoTemplate.GroupData group = new GroupInfoTemplate.GroupData();
        group._id = groupId;
        group.title = "class " + groupId;
        info.data.groups.add(group);
        return info;
    }

    @Test
    public void aSavedUserWithBabiesAndGroupsComesBackAsTheSignedInUser() {
        AppDatabaseManager db = AppDatabaseManager.getInstance();
        db.saveUserInfo(user("u1", "b1", "g1"));

        // Reads the user back through the template's own loader rather than the manager, so the
        // mapping is checked in both directions: from template to rows and from rows to template.
        UserInfoTemplate loaded = UserInfoTemplate.loadFromDb();
        assertEquals("u-u1", loaded.data.u);
        assertEquals("tok-u1", loaded.data.tok);
        assertEquals("boy", loaded.data.b.get(0).gender);
        assertEquals("class g1", loaded.data.groups.get(0).title);
        // The stored user is attached to its session, so its babies resolve through the DAO.
        assertEquals("b1", db.getUserInfo().getBabies().get(0).getId());
    }

    @Test
    public void everyKindOfColumnSurvivesReopeningTheDatabase() {
        // A database file of its own, opened through DbOpenHelper directly, so this test can close
        // it and open it again without touching the manager's session.
        DbOpenHelper helper = new DbOpenHelper(context, "reopen", null);
        DaoSession session = new DaoMaster(helper.getWritableDatabase()).newSession();
        // Every column is given a distinct value, including the Boolean and Long ones, so a column
        // written or read in the wrong position shows up as a mismatch after reopening.
        session.getUserInfoDao().insert(new UserInfo("u1", "nick", "at", "jt", "ava", "mobile", "1", "u", true,
                "segp", "segtype", "city", "desc", "bg", "a,b", false, "gua", "138", 1L, 2L, 3L, 4L, true,
                "cts", "vip", "9"));
        session.getSplashRecordDao().insert(new SplashInfo("s1", 2, true));
        helper.close();

        // A new helper and a new session, so the values below come from the file and not from
        // entities the first session still holds.
        session = new DaoMaster(new DbOpenHelper(context, "reopen", null).getWritableDatabase()).newSession();
        UserInfo user = session.getUserInfoDao().load("u1");
        assertEquals("jt", user.getJToken());
        assertEquals(Boolean.TRUE, user.getIsNew());
        assertEquals(Boolean.FALSE, user.getKeyGrpTask());
        assertEquals(Long.valueOf(4L), user.getForumFav());
        assertEquals("138", user.getMobile());
        assertEquals("9", user.getMemberShipDuets());
        SplashInfo splash = session.getSplashRecordDao().load("s1");
        assertEquals(Integer.valueOf(2), splash.getTimes());
        assertEquals(Boolean.TRUE, splash.getClicked());
    }

    @Test
    public void savingAnotherUserReplacesTheOldOneAndItsBabies() {
        AppDatabaseManager db = AppDatabaseManager.getInstance();
        db.saveUserInfo(user("u1", "b1", "g1"));
        // The second save must replace the first user rather than sit beside it; the assertions
        // below also show that the first user's babies and groups are gone.
        db.saveUserInfo(user("u2", "b2", "g2"));

        assertEquals("u2", db.getUserInfo().getUid());
        assertEquals(0, db.getBabyInfos("u1").size());
        assertEquals("b2", db.getBabyInfos("u2").get(0).getId());
        assertEquals(0, db.getGroupInfos("u1").size());

        // This is the same call tearDown makes; afterwards neither the manager nor the template
        // loader finds a user.
        db.clearUserTables();
        assertNull(db.getUserInfo());
        assertNull(UserInfoTemplate.loadFromDb());
    }

    @Test
    public void playRecordsAreKeptPerCourseAndReplaced() {
        AppDatabaseManager db = AppDatabaseManager.getInstance();
        // Two saves for "c1": the second replaces the first, so the progress reads "7", not "5",
        // and deleting "c1" leaves "c2" at "1".
        db.savePlayRecord(new CourseProgress("c1", "5"));
        db.savePlayRecord(new CourseProgress("c1", "7"));
        db.savePlayRecord(new CourseProgress("c2", "1"));

        assertEquals("7", db.getPlayRecord("c1").getProgress());
        db.deletePlayRecord("c1");
        assertNull(db.getPlayRecord("c1"));
        assertEquals("1", db.getPlayRecord("c2").getProgress());
    }

    @Test
    public void splashRecordsNotInTheNewListAreRemoved() {
        AppDatabaseManager db = AppDatabaseManager.getInstance();
        // tearDown does not clear splash records, so this test empties them itself before adding
        // "a", "b" and "c".
        db.clearSplashRecords();
        for (String id : Arrays.asList("a", "b", "c")) {
            db.saveSplashRecord(new SplashInfo(id, 1, false));
        }
        List<HomeTemplate.DataBean.Splash> keep = new ArrayList<>();
        for (String id : Arrays.asList("a", "c")) {
            HomeTemplate.DataBean.Splash splash = new HomeTemplate.DataBean.Splash();
            splash._id = id;
            keep.add(splash);
        }
        // Only "a" and "c" are in the new list: "b" is deleted, and the kept rows keep their
        // stored counters, so "c" still has times 1.
        db.removeStaleSplashRecords(keep);

        assertNotNull(db.getSplashRecord("a"));
        assertNull(db.getSplashRecord("b"));
        assertEquals(Integer.valueOf(1), db.getSplashRecord("c").getTimes());
    }

    @Test
    public void upgradingAVersion5DatabaseKeepsItsRowsAndAddsThePlayRecordTable() {
        // Builds an old database by hand: the four older tables are created with the DAOs' own
        // createTable, without the play-record table, and the version is set to 5 so DbOpenHelper
        // treats the next open as an upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("v5").getPath(), null);
        UserInfoDao.createTable(old, false);
        BabyInfoDao.createTable(old, false);
        GroupInfoDao.createTable(old, false);
        SplashRecordDao.createTable(old, false);
        old.execSQL("INSERT INTO USER_INFO (UID, NICK) VALUES (?, ?)", new Object[]{"u9", "old"});
        old.setVersion(5);
        old.close();

        // Opening through DbOpenHelper runs the upgrade from version 5. The row inserted by hand
        // must still load, and the play-record table must now exist and accept an insert.
        DaoSession session = new DaoMaster(new DbOpenHelper(context, "v5", null).getWritableDatabase()).newSession();

        assertEquals("old", session.getUserInfoDao().load("u9").getNick());
        session.getPlayRecordDao().insert(new CourseProgress("c1", "3"));
        assertEquals("3", session.getPlayRecordDao().queryBuilder()
                .where(PlayRecordDao.Properties.Id.eq("c1")).unique().getProgress());
    }
}
